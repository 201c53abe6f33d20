package unnamed;

/** An XML node for a closing tag.
*/
public class XmlTagClose
        extends XmlSimpleTag {
    XmlTagClose(String text, String location) {
        super(text, location);
    }

    /**
     * Adds the slash to the parent's form, so a name a gives </a>.
     */
    public String getText() {
        return "</" + getContent() + ">";
    }

    public String toString() {
        return "</" + getContent() + ">";
    }
}

/* end XmlTagClose */
