package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * <p>
 * A reader that takes care about UTF-8 character boundaries: when a read
 * ends inside a UTF-8 byte sequence, the remaining bytes of that sequence are
 * read as well. The bytes are translated to java Unicode and decoded chars
 * exceeding the caller's request are kept in an internal buffer that will
 * provide the characters to the caller until it gets exhausted.
 * </p>
 */
public class Utf8AwareReader extends Reader {

    /**
     * The default charset to be used after instantiation (UTF-8).
     */
    private String charsetName = "utf-8";

    /**
     * Whether the current charset is UTF-8 or not.
     */
    private boolean isUtf8 = true;

    /**
     * Buffer of the bytes read from the source.
     */
    private byte[] byteBuffer = null;

    /**
     * Held buffer of unread chars.
     */
    private char[] pendingChars = null;

    /**
     * The underling input stream.
     */
    private final InputStream source;

    /**
     * Last reading index in pendingChars.
     */
    private int pendingCharIndex = 0;

    /**
     * The chars decoder.
     */
    private InputStreamReader charDecoder = null;

    /**
     * Create a new Utf8 aware reader from the supplied <code>InputStream</code>
     * .
     * 
     * <p>
     * By default the charset is set to UTF-8.
     * </p>
     * 
     * @param source The <code>InputStream</code> underling the reader.
     */
    public Utf8AwareReader(InputStream source) {

        super();

        if (source == null) {
            throw new NullPointerException();
        }

        this.source = (InputStream) source;
    }

    /**
     * Transform as "unsigned byte" the byte passed.
     * 
     * @param b Byte to be transformed.
     * @return The byte as unsigned.
     */
    private final static int toUnsigned(byte b) {

        return (int) ((int) b & 0xff);
    }

    /**
     * Set the charset.
     * 
     * @param charsetName <code>String</code> charset name.
     */
    public void setCharset(String charsetName) {

        this.charsetName = charsetName;
        // Only the name "utf-8", in any case, turns on completion of multi-byte sequences. Aliases
        // leave it off.
        this.isUtf8 = "utf-8".equalsIgnoreCase(charsetName);
    }

    /**
     * Close the underlying input stream.
     */
    @Override
    public void close() throws IOException {

        // Only the byte source is closed. Pending chars stay held.
        source.close();
    }

    /**
     * Read chars, taking care of possible multiple bytes characters in UTF-8
     * transparency.
     * 
     * If the last UTF-8 byte read starts a multi-byte character, up to 5
     * additional bytes are read to complete it. Decoded chars that do not
     * fit in the caller buffer are kept in an internal buffer and returned
     * by the next calls.
     * 
     * @param cbuf <code>char[]</code> destination buffer
     * @param off <code>int</code> offset in the destination buffer
     * @param len <code>int</code> maximum number of chars to read
     * @return <code>int</code> number of chars read, or -1 at end of stream
     * @throws IOException - IO, Stream errors etc.
     */
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {

        // A user asking 0 chars must receive an empty array...
        if (len == 0) {
            // A request for zero chars returns 0 without touching the source.
            return 0;
        }

        // I do have pending chars that were not consumed ?
        if (pendingChars != null) {

            // Yes, I do. Are some of them still unread ?
            if (pendingChars.length > pendingCharIndex) {

                // Do all of them fit in the caller buffer ?
                if (pendingChars.length <= len && len > 1) {

                    // Yes, they do. Consume all pending chars and set null buffer.
                    int l = pendingChars.length - pendingCharIndex;
                    System.arraycopy(pendingChars, pendingCharIndex, cbuf, off, l);
                    pendingChars = null;
                    return l;

                }

                // No, they dont. Just return one char from the pending ones.
                cbuf[off] = pendingChars[pendingCharIndex++];
                // When the pending chars do not all fit, they are handed out one per call.
                return 1;

            }

            // No, they arent. Set the pending chars to null.
            pendingChars = null;

        }

        // Room for the extra bytes needed to complete a possible
        // UTF8 character.
        if (byteBuffer == null || byteBuffer.length - 10 != len) {
            // At most len bytes are read and at most 5 are appended, so len + 10 always has room.
            // The buffer is reallocated whenever len changes.
            byteBuffer = new byte[len + 10];
        }

        int n = (int) source.read(byteBuffer, 0, len);
        if (n < 0) {
            // End of stream is passed on as -1.
            return n;
        }
        if (isUtf8) {
            // The last byte is checked. A lead byte 110xxxxx adds 1 byte, 1110xxxx adds 2,
            // and so on up to 111110xx, which adds 5. For example, a last byte of 0xE2 pulls in 2
            // more bytes. A trailing continuation byte 10xxxxxx is completed from its lead byte.
            if ((toUnsigned(byteBuffer[n - 1]) & 0xc0) == 0x80) {
                int lead = n - 1;
                while (lead > 0 && n - lead < 6 && (toUnsigned(byteBuffer[lead]) & 0xc0) == 0x80) {
                    lead--;
                }
                int size = Integer.numberOfLeadingZeros(~(toUnsigned(byteBuffer[lead]) << 24));
                while (size <= 6 && n - lead < size) {
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                }
            }
            if ((toUnsigned(byteBuffer[n - 1]) & 0x80) == 0x80) {
                if ((toUnsigned(byteBuffer[n - 1]) & 0xe0) == 0xc0) {
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                } else if ((toUnsigned(byteBuffer[n - 1]) & 0xf0) == 0xe0) {
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                } else if ((toUnsigned(byteBuffer[n - 1]) & 0xf8) == 0xf0) {
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                } else if ((toUnsigned(byteBuffer[n - 1]) & 0xfc) == 0xf8) {
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                } else if ((toUnsigned(byteBuffer[n - 1]) & 0xfe) == 0xfc) {
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                    byteBuffer[n++] = (byte) (source.read() & 0xff);
                }
            }
        }
        // An unknown charset name fails here with an IOException subtype.
        String decoded = new String(byteBuffer, 0, n, charsetName);
        char[] dcb;
        // Appended bytes can decode to more than len chars. The excess is held in pendingChars,
        // starting at index 0.
        if (decoded.length() > len) {
            dcb = decoded.substring(0, len).toCharArray();
            pendingChars = decoded.substring(len).toCharArray();
            pendingCharIndex = 0;
        } else {
            dcb = decoded.toCharArray();
        }
        try {
            System.arraycopy(dcb, 0, cbuf, off, dcb.length);
        } catch (ArrayIndexOutOfBoundsException aiobe) {
            // A destination range that does not fit cbuf surfaces as an IOException rather than an
            // index exception.
            throw new IOException("Illegal coded unicode.");
        }
        return dcb.length;

    }

    /**
     * Check whenever the source is ready for reading.
     * 
     * @return <code>boolean</code> true when the source has bytes available
     *         without blocking, false otherwise.
     */
    public boolean ready() throws IOException {

        // Only the byte source is consulted. Chars held in pendingChars do not affect the answer.
        boolean isReady = source.available() > 0;
        return isReady;
    }

}
