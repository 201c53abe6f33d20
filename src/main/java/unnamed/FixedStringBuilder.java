package unnamed;

/**
 * A character buffer that is cleared and reused; it grows past its initial capacity when needed.
 */
public class FixedStringBuilder {

    private final StringBuilder buffer;

    public FixedStringBuilder(int capacity) {
        buffer = new StringBuilder(capacity);
    }

    public void clear() {
        buffer.setLength(0);
    }

    public void appendChar(char c) {
        buffer.append(c);
    }

    public void appendString(String s) {
        buffer.append(s);
    }

    public int length() {
        return buffer.length();
    }

    public String substringFrom(int start, int end) {
        return buffer.substring(start, end);
    }

    public String substring(int start) {
        return buffer.substring(start);
    }

    public String toString() {
        return buffer.toString();
    }
}
