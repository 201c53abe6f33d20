package unnamed;

/** An XML node for a simple element tag. */
public class XmlSimpleTag
        extends XmlNode {
    XmlSimpleTag(String text, String location) {
        super(text, location);
    }

    /**
     * Wraps the stored name in angle brackets, with no attributes.
     */
    public String getText() {
        return "<" + getContent() + ">";
    }

    public String toString() {
        return "<" + getContent() + ">";
    }
}

/* end XmlSimpleTag */
