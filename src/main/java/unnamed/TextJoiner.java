package unnamed;

/**
 * Joins lines separated by a text.
 */
public class TextJoiner {

  private final String separator;
  private final StringBuffer buffer;

  /**
   * Creates a joiner for line text. Line text separators are added between two appended text
   * strings.
   *
   * @param separator Separator text, e.g. a comma and a space.
   */
  public TextJoiner(String separator) {
    buffer = new StringBuffer();
    this.separator = separator;
  }

  /**
   * Length in characters of joined text.
   * @return Length of joined text.
   */
  public int getLength() {

    return buffer.length();
  }

  /**
   * Appends text to the joined text. The value may be empty or a null string.
   * @param text Text to be appended.
   */
  public void append(String text) {

    // Null and empty text are skipped and add no separator. Example: "a", "", "b" joins to "a, b".
    if (text == null || text.length() == 0) {
      return;
    }
    // A separator goes only between two non-empty parts, never first or last.
    if (buffer.length() > 0) {
      buffer.append(separator);
    }
    buffer.append(text);
  }

  @Override
  public boolean equals(Object other) {

    return buffer.equals(other);
  }

  @Override
  public String toString() {

    return buffer.toString();
  }
}
