/*
 * Checked exception for xml parse errors that reports itself, while being constructed, to a shared
 * static print stream when one is set. The log line and toString format the message and optional
 * file the same way, and toString also appends the cause on its own line.
 */
package unnamed;

import java.io.File;
import java.io.PrintStream;

public class XmlParseException extends Exception {
  private static PrintStream log = null;
  private File file = null;

  public XmlParseException() {
    super();
    report();
  }

  public XmlParseException(String message) {
    super(message);
    report();
  }

  private void report() {
    // Reading the static field once into a local keeps the null check and the print on the same
    // stream.
    PrintStream log = XmlParseException.log;
    if (log == null) return;
    StringBuffer buf = new StringBuffer();
    buf.append("XmlParseException: ");
    buf.append(getMessage());
    if (getFile() != null) {
      buf.append(" [");
      buf.append(getFile());
      buf.append("]");
    }
    log.print(buf.append("\n"));
  }

  /**
   * Gets the file being parsed when the exception occured.  May be null.
   *
   * @return File being parsed; may be null.
   */
  public File getFile() {
    return file;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getMessage());
    if (getFile() != null) {
      buf.append(" [");
      buf.append(getFile());
      buf.append("]");
    }
    buf.append("\n");
    if (getCause() != null) {
      buf.append(getCause());
      buf.append("\n");
    }
    return buf.toString();
  }

}
