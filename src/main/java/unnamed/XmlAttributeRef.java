package unnamed;

import java.util.Date;

/** An XML node for text content, with a reference to the enclosing opening tag.
*/
public class XmlAttributeRef
        extends XmlNode {
    /**
     * Null when the text appears at a path with no recorded open tag, for example after that tag's
     * close.
     */
    private final XmlTagOpen tag;

    XmlAttributeRef(String text, String location, XmlTagOpen element) {
        super(text, location);
        tag = element;
    }

    /* Returns the content as a double.
     * @param default_value The value to return if the content is not formatted as a double.
     */
    public double asDouble(double default_value) {
        // Each as method parses the content again on every call; nothing is cached. Unparsable
        // content yields the given default.
        return parseDoubleOr(getContent(), default_value);
    }

    /* Returns the content as a float.
     * @param default_value The value to return if the content is not formatted as a float.
     */
    public float asFloat(float default_value) {
        return parseFloatOr(getContent(), default_value);
    }

    /* Returns the content as an integer.
     * @param default_value The value to return if the content is not formatted as an integer.
     */
    public int asInt(int default_value) {
        return parseIntOr(getContent(), default_value);
    }

    /* Returns the content as a long.
     * @param default_value The value to return if the content is not formatted as a long.
     */
    public long asLong(long default_value) {
        return parseLongOr(getContent(), default_value);
    }

    public String getText() {
        return getContent();
    }

    /* Returns the content as a datetime or date.
     * @param default_value The value to return if the content is not formatted as a date.
     */
    public Date asDate(Date default_value) {
        return parseDateOr(getContent(), default_value);
    }

    /* Returns the content as a boolean.
     * @param default_value The value to return if the content is not formatted as a boolean.
     */
    public boolean asBoolean(boolean default_value) {
        return parseBooleanOr(getContent(), default_value);
    }

    /** Returns the opening tag enclosing this text. */
    public XmlTagOpen getTag() {
        // May return null; see the field.
        return tag;
    }

    public String getName() { return getSimpleName(); }

    public String getValue() { return getContent(); }

    public String toString() {
        return getContent();
    }
}

/* end XmlAttributeRef */
