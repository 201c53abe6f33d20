/*
 * Encodes bytes on their way to a wrapped stream by XORing each one with a repeating key indexed
 * by stream position. Because XOR with the same key byte undoes itself, the matching input stream
 * restores the data. Each write advances the position before encoding; with no key, bytes pass
 * unchanged.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that encodes each byte by XOR with a repeating key.
 */
public class KeyedOutputStream extends FilterOutputStream {

    private int count = 0;

    private int[] key = null;

    private int[] table = null;

    private int position = -1;

    private int keyIndex = -9999;

    private int lastValue = -9999;

    private int keyLength = -9999;

    public KeyedOutputStream(OutputStream stream) {
        super(stream);
        if (stream == null) {
            throw new NullPointerException();
        }
    }

    private int encode(int c) {
        if (table != null) {
            return table[c];
        }
		return key != null ? ((c & 0xFF) ^ (key[nextKeyIndex(position)] & 0xFF)) & 0xFF : c;
    }

    /**
     * Consecutive positions advance and wrap. Any other position, including the first after
     * setKey, uses pos % keyLength, so the key must be non-empty.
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

    public void setKey(int[] pKey) {
        table = null;
        key = pKey;
        keyIndex = -9999;
        lastValue = -9999;
        keyLength = pKey.length;
    }

    @Override
    public void close() throws IOException {
        // A failed flush is ignored so that the wrapped stream still gets closed.
        try {
            flush();
        } catch (IOException ignored) {
        }
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int value) throws IOException {
        position++;
        out.write(encode(value));
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int off, int len) throws IOException {
        if (off > buffer.length || off < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else if (len < 0 || len > buffer.length - off) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int index = off;
        while (index < off+len) {
            position++;
            // Encoding happens in place, so the caller's array holds the encoded bytes after this
            // call. Bounds are checked first, so a rejected call counts no positions.
            buffer[index] = (byte)(encode(buffer[index]) & 0xFF);
            index++;
        }
        out.write(buffer, off, len);
    }

}
