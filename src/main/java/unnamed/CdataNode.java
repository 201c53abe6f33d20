/*
 * Node for a CDATA section; its text is the stored content unchanged, and toString adds a CDATA
 * label.
 */
package unnamed;

/**
 * A <code>CDATA</code> node.
 */
public class CdataNode extends XmlNode {

  CdataNode(String content, String path) {
    super(content, path);
  }

  public String getText() {
    return getContent();
  }

  public String toString() {
    return "CDATA='" + getContent() + "'";
  }
}
