package unnamed;

import java.util.Date;

/**
 * Sync data: part number, total parts, node sequence, last server modification and a batch.
 * Starts at zero and null, and the setters store values as given, without checks.
 */
public class Stats {
    private int part = 0;
    private int totalParts = 0;
    private long nodeSequence = 0L;
    private Date lastServerModified = null;
    private Batch batch = null;

    public int getPart() {
        return this.part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public void setNodeSequence(long nodeSequence) {
        this.nodeSequence = nodeSequence;
    }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    public void setLastServerModified(Date lastServerModified) {
        this.lastServerModified = lastServerModified;
    }

    public int getTotalParts() {
        return this.totalParts;
    }

    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public long getNodeSequence() {
        return this.nodeSequence;
    }

    public Date getLastServerModified() {
        return this.lastServerModified;
    }

    public Batch getBatch() {
        return this.batch;
    }
}
