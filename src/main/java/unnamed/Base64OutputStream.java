package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p/>
 * A FilterOutputStream that encodes the bytes using BASE64 encoding.
 * <p/>
 * All other methods are passed through.  The breakLines property
 * can be set to break the ouput into 76 character lines.
 * <p/>
 */
public class Base64OutputStream extends FilterOutputStream {

    /** The BASE64 alphabet, followed by the padding character '='. */
    public static final byte[] ALPHABET =
            { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
              81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101,
              102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113,
              114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51,
              52, 53, 54, 55, 56, 57, 43, 47, 61 };

    /**
     * Creates an <TT>Base64OutputStream</TT> that output BASE64
     * characters before they pass through to <TT>out</TT>.
     *
     * @param out The OutputStream to which data is written.
     * @throws NullPointerException if <tt>out</tt> is null.
     */
    public Base64OutputStream(OutputStream out) {
        // The superclass constructor has to run first, so the null check follows it; without the
        // check a null stream would only fail on the first write.
        super(out);

        if (out == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Set whether to break the output into 76 characters lines.
     *
     * @param breakLines a boolean indicating whether to break lines
     */
    public void setBreakLines(boolean breakLines) {
        this.breakLines = breakLines;
    }

    /**
     * Writes the final '=' characters and closes the stream.
     */
    public void close() throws IOException {
        // Only a pending group of 1 or 2 bytes produces output here; with nothing pending, close
        // writes no padding.
        encodePadding();
        out.close();
    }

    /**
     * Flushes the underlying stream.  If <tt>finishOnFlush</tt> is
     * true, also writes the '=' symbols to finish the output, and
     * resets the internal state.
     */
    public void flush() throws IOException {
        // When set, flush ends the encoded data as if at close, so later writes start a fresh
        // sequence of 3-byte groups and a fresh line count.
        if (finishOnFlush) {
            encodePadding();
            bufferedCount = 0;
            accu = 0;
            lineLen = 0;
        }
        out.flush();
    }

    /**
     * Writes one byte to the stream.
     *
     * @param b the byte to write
     */
    public void write(int b) throws IOException {
        // The next byte enters the low 8 bits of the accumulator. After three calls with 1, 2 and
        // 3 the low 24 bits hold 0x010203.
        accu = ((b & 0xff) | (accu << 8));
        bufferedCount += 1;
        if (bufferedCount == 3)
            encodeBlock();
    }

    /**
     * Writes an array of bytes to the stream.
     *
     * @param buffer the array of bytes to write
     */
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    /**
     * Writes an array of bytes to the stream, starting from <tt>offset</tt>.
     *
     * @param buffer the array of bytes to be mapped to the stream
     * @param offset the starting position of the buffer array
     * @param len the number of bytes to be mapped
     */
    public void write(byte[] buffer, int offset, int len) throws IOException {
        // if I don't have enough bytes to encode a block, then write as much
        // as we can until I can fill up the accumulator
        while (bufferedCount < 3 && len > 0) {
            // Bytes left over from earlier calls are topped up first, so the 3-byte grouping
            // carries on across separate write calls.
            accu = ((buffer[offset] & 0xff) | (accu << 8));
            bufferedCount += 1;
            len--;
            offset++;
        }

        // if accumulated values with the ones in buffer, if valid, encode
        if (bufferedCount == 3)
            encodeBlock();

        // for rest of buffer encode blocks of 3 bytes at a time;
        // the trailing bytes, if any, are accumulated if valid
        while (len >= 3) {
            // Only the low 24 bits are read below. Bits left above them by the previous group are
            // masked off and later shift out of the int.
            accu = ((buffer[offset] & 0xff) | (accu << 8));
            accu = ((buffer[offset + 1] & 0xff) | (accu << 8));
            accu = ((buffer[offset + 2] & 0xff) | (accu << 8));
            quadBuffer[3] = ALPHABET[accu & 0x3F];
            accu >>= 6;
            quadBuffer[2] = ALPHABET[accu & 0x3F];
            accu >>= 6;
            quadBuffer[1] = ALPHABET[accu & 0x3F];
            accu >>= 6;
            quadBuffer[0] = ALPHABET[accu & 0x3F];
            out.write(quadBuffer);
            lineLen += 4;
            // lineLen grows by 4 from 0, so it reaches 76 exactly, after 19 groups. The count
            // resets even when breakLines is false.
            if (lineLen == 76) {
                if (breakLines) {
                    out.write(lineSeparatorBytes);
                }
                lineLen = 0;
            }
            len -= 3;
            offset += 3;
        }

        // populate the accumulator with rest of buffer data sufficient
        // for them to be encoded
        while (bufferedCount < 3 && len > 0) {
            // Fewer than 3 bytes remain here, and bufferedCount is 0, so all of them fit in the
            // accumulator.
            accu = ((buffer[offset] & 0xff) | (accu << 8));
            bufferedCount++;
            len--;
            offset++;
        }

    }

    /**
     * Internal method to encode a full block of 3 bytes.
     */
    private void encodeBlock() throws IOException {
        // The last character comes from the lowest 6 bits. For accu 0x010203 the indices are 0,
        // 16, 8 and 3.
        quadBuffer[3] = ALPHABET[accu & 0x3F];
        accu >>= 6;
        quadBuffer[2] = ALPHABET[accu & 0x3F];
        accu >>= 6;
        quadBuffer[1] = ALPHABET[accu & 0x3F];
        accu >>= 6;
        quadBuffer[0] = ALPHABET[accu & 0x3F];
        bufferedCount = 0;
        accu = 0;
        out.write(quadBuffer);
        lineLen += 4;
        if (lineLen == 76) {
            if (breakLines) {
                out.write(lineSeparatorBytes);
            }
            lineLen = 0;
        }
    }

    /**
     * Internal method to accomplish insert padding and enconding at the
     * end of the conversion.
     */
    private void encodePadding() throws IOException {
        switch(bufferedCount) {
            case 0:
                return;
            case 1:
                // One byte is 8 bits. Shifting left by 4 gives 12 bits, which is two 6-bit indices
                // and then two '=' characters. For 0xFF this gives 0xFF0, so the indices are 63
                // and 48.
                accu <<= 4;
                quadBuffer[2] = '=';
                quadBuffer[1] = ALPHABET[accu & 0x3F];
                accu >>= 6;
                quadBuffer[0] = ALPHABET[accu & 0x3F];
                break;
            case 2:
                // Two bytes are 16 bits. Shifting left by 2 gives 18 bits, which is three indices
                // and then one '='.
                accu <<= 2;
                quadBuffer[2] = ALPHABET[accu & 0x3F];
                accu >>= 6;
                quadBuffer[1] = ALPHABET[accu & 0x3F];
                accu >>= 6;
                quadBuffer[0] = ALPHABET[accu & 0x3F];
        }
        quadBuffer[3] = '=';
        out.write(quadBuffer);
        lineLen += 4;
        if (lineLen == 76) {
            if (breakLines) {
                out.write(lineSeparatorBytes);
            }
            lineLen = 0;
        }
        // Clearing the state means a second close or flush finds nothing pending and writes no
        // more padding.
        bufferedCount = 0;
        accu = 0;
    }

    /** Whether to break the output into 76 character lines. */
    private boolean breakLines = true;
    private boolean finishOnFlush = false;
    private int bufferedCount = 0;
    private int accu = 0;
    private int lineLen = 0;
    /**
     * The separator is taken from the platform and encoded with the default charset.
     */
    private byte[] lineSeparatorBytes = System.getProperty("line.separator")
                                                              .getBytes();
    private byte[] quadBuffer = new byte[4];

}
