/*
 * Wraps one processing instruction's text with its path; getText returns the text unchanged, while
 * toString wraps it as PI='…'.
 */
package unnamed;

/** A processing instruction XML node.
*/
public class XmlProcessingInstruction
        extends XmlNode {
    XmlProcessingInstruction(String contents, String path) {
        super(contents, path);
    }

    public String getText() {
        return getContent();
    }

    public String toString() {
        return "PI='" + getContent() + "'";
    }
}

/* end XmlProcessingInstruction */
