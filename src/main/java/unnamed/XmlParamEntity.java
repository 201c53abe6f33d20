package unnamed;

/** A parameter entity XML node.
*/
public class XmlParamEntity
        extends XmlNode {
    /**
     * Holds doctype content from the handler, with the path where it appeared.
     */
    XmlParamEntity(String name, String path) {
        super(name, path);
    }

    public String getText() {
        return getContent();
    }

    public String toString() {
        return "PE='" + getContent() + "'";
    }
}

/* end XmlParamEntity */
