package unnamed;

import java.util.Date;

/**
 * Holds counts, a byte total, a timestamp and a batch. Starts at zero and null, and the setters
 * store values as given, without checks.
 */
public class Stats {
    private int count = 0;
    private int errors = 0;
    private long bytes = 0L;
    private Date timestamp = null;
    private Batch batch = null;

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getErrors() {
        return this.errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public long getBytes() {
        return this.bytes;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public Batch getBatch() {
        return this.batch;
    }
}
