package unnamed;

/** Helpers for xml markup strings. */
public class XmlTools {

    /**
     * Returns the index of the first whitespace after the element name in a markup such as
     * "&lt;name attr='v'&gt;", or -1 when the name is not followed by whitespace.
     */
    public static int indexOfNameEnd(String markup) {
        for (int i = 1; i < markup.length(); i++) {
            char c = markup.charAt(i);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') return i;
        }
        return -1;
    }
}
