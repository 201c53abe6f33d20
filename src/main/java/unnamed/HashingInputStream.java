package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that feeds every byte read into an MD5 digest.
 */
public class HashingInputStream extends FilterInputStream {

    private final Md5Digest digest = new Md5Digest();

    public HashingInputStream(InputStream stream) {
        super(stream);
    }

    public int read() throws IOException {
        int c = super.read();
        if (c != -1) digest.updateInt(c);
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) digest.updateRange(b, off, n);
        return n;
    }

    /** Returns the digest of all bytes read so far. */
    public byte[] getDigest() {
        return digest.digest();
    }
}
