package unnamed;

/**
 * A node read from an xml document, holding its content and its path.
 */
public class XmlNode extends ParseDefaults {
  /**
   * content and source are set once at construction and not changed by this class.
   */
  private String content;
  private String source;

  XmlNode(String content, String source ) {
    this.content = content;
    this.source = source;
  }

  /**
   * Gets the text of this node.
   *
   * @return The text of this node.
   */
  public String getText() {
    return getContent();
  }

  /**
   * Gets the content of this node.
   *
   * @return The content of this node.
   */
  public String getContent() {
    return content;
  }

  /**
   * Gets the path of this node.
   *
   * @return The source path for this node, using slash as directory separator.
   */
  public String getSource() {
    return source;
  }

  /**
   * Gets the short name of this node.
   *
   * @return The part of the path after the last slash.
   */
  public String getSimpleName() {
    // Returns the text after the last '/', e.g. "/a/b" gives "b". A source without a slash is
    // returned whole, and a trailing slash gives "".
    int p = source.lastIndexOf('/');
    if (p < 0 || p == source.length()) return source;
    else return source.substring(p + 1);
  }

  public String toString() {
    return "xml[" + getContent() + ", " + getSource() + "]";
  }

}
