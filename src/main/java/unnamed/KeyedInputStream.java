/*
 * Decodes bytes from a wrapped stream by XORing each one with a key byte picked from that byte's
 * position in the stream, so a repeating key stays lined up even after skips. Each read path
 * advances a shared position counter, which starts at -1 so the first byte is position 0, before
 * decoding. Without a key, bytes pass through unchanged.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that decodes each byte by XOR with a repeating key.
 */
public class KeyedInputStream extends FilterInputStream {

    private int[] key = null;

    private int[] table = null;

    private int position = -1;

    private int keyIndex = -9999;

    private int lastValue = -9999;

    private int keyLength = -9999;

    public KeyedInputStream(InputStream stream) {
        super(stream);
        if (stream == null) {
            throw new NullPointerException();
        }
    }

    private int decode(int c) {
        if (table != null) {
            return table[c];
        }
        return key != null ? ((c & 0xFF) ^ (key[nextKeyIndex(position)] & 0xFF)) & 0xFF : c;
    }

    /**
     * For consecutive positions the index just advances and wraps, with no division. After a gap
     * it is recomputed as pos % keyLength. With a 3-entry key, positions 0 to 3 give 0, 1, 2, 0;
     * after a skip to position 9 the index is 9 % 3 = 0.
     */
    private final int nextKeyIndex(int pos) {
        if (lastValue == pos - 1) {
            lastValue = pos;
            if (++keyIndex >= keyLength) keyIndex = 0;
            return keyIndex;
        }
        lastValue = pos;
        keyIndex = (pos % keyLength);
        return keyIndex;
    }

    /**
     * The -9999 resets force the next lookup through the modulo branch. The key must be non-empty,
     * or that first modulo divides by zero.
     */
    public void setKey(int[] pKey) {
        table = null;
        key = pKey;
        keyIndex = -9999;
        lastValue = -9999;
        keyLength = pKey.length;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

     @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public void mark(int readLimit) {
        throw new RuntimeException("Mark not supported.");
    }

    @Override
    public boolean markSupported() {
        return (false);
    }

    @Override
    public int read() throws IOException {
        int c = in.read();
        if (c < 0 || c > 255) {
            return -1;
        }
        position++;
        return decode(c);

    }

    @Override
    public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        // At end of stream len is -1, so end lies below off, the loop is skipped and -1 is
        // returned.
        len = in.read(buffer, off, len);
        int end = off + len;
        while (off < end) {
            position++;
            buffer[off] = (byte) (decode(buffer[off]) & 0xFF);
            off++;
        }
        return len;
    }

    @Override
    public void reset() {
        throw new RuntimeException("Mark not supported.");
    }

    @Override
    public long skip(long count) throws IOException {
        long n = in.skip(count);
        position += n;
        return n;
    }


}
