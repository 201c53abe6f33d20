/*
 * Node for an xml comment; its text is the raw content, and toString wraps it in comment
 * delimiters.
 */
package unnamed;

/**
 * A comment node.
 */
public class CommentNode extends XmlNode {

  CommentNode(String content, String source) {
    super(content, source);
  }

  public String getText() {
    return getContent();
  }

  public String toString() {
    return "/* " + getContent() + " */";
  }

}
