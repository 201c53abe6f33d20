package unnamed;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Stack;

/**
 * Reader that splits an xml stream into markups and texts, hands each of them to a hook
 * method that may rewrite it, and keeps track of the current element path.
 */
public class XmlReader extends FilterReader {

  /**
   * Encodings recognised in the XML declaration. Matching is done on the lowercased text with
   * single quotes turned into double, so encoding='UTF-8' matches "utf-8".
   */
  public static final String[] encodings = {"utf-8", "utf-16", "windows-1250", "windows-1251", "windows-1252", "windows-1253", "windows-1254", "windows-1257", "iso-8859-1", "iso-8859-2", "iso-8859-4", "iso-8859-5", "iso-8859-7", "iso-8859-9", "iso-8859-13", "iso-8859-15", "us-ascii", "koi8-r"};

  @SuppressWarnings("unchecked")
  class TagPath extends Stack {
    private final FixedStringBuilder buffer = new FixedStringBuilder(1275);

    private TagPath() {
    }

    /**
     * Stack iterates from the bottom, so the outermost element comes first: pushing "a", "b", "c"
     * gives "/a/b/c".
     */
    public String toString() {
      buffer.clear();
      Iterator iter = path.iterator();
      while (iter.hasNext()) {
        buffer.appendChar('/');
        buffer.appendString(iter.next().toString());
      }
      return buffer.toString();
    }
  }
  private final TagPath path = new TagPath();
  /**
   * pending holds the rewritten current token and offset counts how many of its characters were
   * already handed out; pending is null between tokens.
   */
  private String pending = null;
  private int offset = 0;
  private final boolean lowerCase;
  private String encoding = null;
  private int bufferSize = 4096;

  /**
   * If set to true, warning messages are displayed when a non-well-formed
   * xml file or bad markups are detected.
   */
  protected boolean warn = false;

  /**
   * Constructs a reader on the given stream.
   *
   * @param input The stream to filter.
   */
  public XmlReader(InputStream input, boolean lowerCase) {
    super(new Utf8AwareReader(input));
    this.lowerCase = lowerCase;
  }

  /**
   * Constructs a reader on the given reader.
   *
   * @param in The reader to filter.
   */
  public XmlReader(Reader in, boolean lowerCase) {
    super(in);
    this.lowerCase = lowerCase;
  }

  /**
   * Drops tabs, line breaks and spaces, and lowercases when asked, so an opening name and its
   * closing name compare equal despite spacing or case.
   */
  private String normalizeName(String s) {
    if (s == null) return null;
    s = removeChars(s, "\t\n\r ");
    if (lowerCase) s = s.toLowerCase();
    return s;
  }

  /**
   * Compacts the kept characters in place, e.g. "a b" becomes "ab". When nothing is removed, the
   * same instance is returned.
   */
  private static String removeChars(String s, String chars) {
    char[] cs = s.toCharArray();
    boolean removed = false;
    int pos = 0;
    for (int i = 0; i < cs.length; i++) {
      char c = cs[i];
      if (chars.indexOf(c) < 0) {
        cs[pos] = c;
        pos++;
      } else removed = true;
    }
    return removed ? new String(cs, 0, pos) : s;
  }

  private String extractTagName(String tag) {
    // Skips "<" or "</", so "</a>" yields "a". With no name end reported, the name runs up to the
    // last character.
    int start = tag.charAt(1) == '/' ? 2 : 1;
    int end = XmlTools.indexOfNameEnd(tag);
    if (end < 0) end = tag.length() - 1;
    return tag.substring(start, end).trim();
  }

  private boolean first = true;

  private final FixedStringBuilder markupBuffer = new FixedStringBuilder(255);
  private FixedStringBuilder textBuffer = null;
  /**
   * Holds the '<' that ended a text run, so the next token starts with it.
   */
  private int peeked = -1;

  /**
   * Reads one token, either one markup or one text run, and stores its rewritten form in pending.
   * Nothing is stored at end of stream.
   */
  private void readNextToken() throws java.io.IOException {
    offset = 0;
    int c;
    if (textBuffer == null) textBuffer = new FixedStringBuilder(bufferSize);
    FixedStringBuilder text = null;
    FixedStringBuilder markup=null;
    int markupType = '?';
    scan:
    for (int i = 0; (i == 0 || in.ready()) && i < 65536; i++) {
      if (peeked == -1) c = in.read();
      else {
        c = peeked;
        peeked = -1;
      }
      if (c == -1) break;
      if (c == '<') {
        markupBuffer.clear(  );
        markup = markupBuffer;
        markup.appendChar((char) c );
        markupType = '?';
        while ((c = in.read()) != -1) {
          markup.appendChar((char) c);
          if (markupType == '?') {
            // the markup kind is decided once its first 9 characters are known, or at its first '>'
            if (markup.length() >= 9 || (c == '>' && markup.length() >= 4)) {
              // Nine is the length of "<![CDATA[", the longest prefix tested. Markup shorter than
              // four characters keeps type '?' and ends at its first '>', like an element tag.
              String seq = markup.substringFrom(0, markup.length() < 9 ? markup.length() : 9);
              if (seq.startsWith("<![CDATA[")) markupType = '1';
              else if (seq.startsWith("<!--")) markupType = '2';
              else if (seq.startsWith("<!")) markupType = '3';
              else if (seq.startsWith("<?")) markupType = '4';
              else markupType = '0';
            }
          }
          if (c == '>') {
            int len = markup.length();
            if (markupType == '1') {
              // A CDATA section, comment or processing instruction ends only at its own
              // terminator, so an inner '>' does not end it. A declaration ends at its first '>'.
              if (markup.substring(len - 4).endsWith("]]>")) break scan;
            } else if (markupType == '2') {
              if (markup.substring(len - 4).endsWith("-->")) break scan;
            } else if (markupType == '3') {
              if (markup.substring(len - 4).endsWith(">")) break scan;
            } else if (markupType == '4') {
              if (markup.substring(len - 4).endsWith("?>")) break scan;
            } else break scan;
          }
        }
      } else {
        textBuffer.clear();
        text = textBuffer;
        do {
          text.appendChar((char) c);
          c = in.read();
          if (c == -1) break;
          else if (c == '<') {
            peeked = c;
            break scan;
          }
        } while (true);
      }
    }
    if (markup != null) {
      if (markupType == '1') {
        XmlReader.this.pending = rewriteCdata(markup.toString());
      }
      else if (markupType == '2') {
        XmlReader.this.pending = rewriteComment(markup.toString());
      } else if (markupType == '3') {
        XmlReader.this.pending = rewriteDoctype(markup.toString());
      } else if (markupType == '4') {
        // Only the first markup of the document can switch the charset, and only when reading
        // through Utf8AwareReader.
        if (first) {
          String s = markup.toString().toLowerCase( );
          s = s.replace('\'', '"');
          for (int i = 0; i < encodings.length; i++) {
            if (s.indexOf("encoding=\"" + encodings[i] + "\"") >= 0) {
              encoding = encodings[i];
              if (in instanceof Utf8AwareReader) {
                ((Utf8AwareReader) in).setCharset(encoding);
              }
            }
          }
        }
        XmlReader.this.pending = rewriteProcessingInstruction(markup.toString());
      } else {
        String tag = markup.toString();
        String name = extractTagName(tag);
        if (tag.charAt(1) != '/') {
          // Pushed before rewriteTag so that getPath() inside the hook includes this element; an
          // empty element is popped again right after.
          path.push(normalizeName(name));
          XmlReader.this.pending = rewriteTag(tag);
          if (tag.endsWith("/>")) path.pop();
        } else {
          // Rewritten before popping, so getPath() in the hook still contains the element being
          // closed.
          XmlReader.this.pending = rewriteTag(tag);
          String normalizedName = normalizeName(name);
          String tos;
          // Unwinds to the matching open element, dropping any left unclosed. If none matches, the
          // whole path is emptied.
          while (!path.empty()) {
            tos = path.peek().toString();
            if (tos.equals(normalizedName)) break;
            path.pop();
            if (warn) {
              System.err.println("WARNING " + XmlReader.class.getName() + ": bad " +
                "xml, skip tag '" + tos + "' to find opening tag '" + name + "'.");
            }
          }
          if (path.empty()) {
            if (warn) {
              System.err.println("WARNING " + XmlReader.class.getName() + ": bad xml " +
                 "unable to find opening tag '" + name + "'.");
            }
          } else path.pop();
        }
      }
      first = false;
    }
    if (text != null) XmlReader.this.pending = rewriteText(text.toString());
  }

  /**
   * Returns the current position in the xml document.
   *
   * @return The element path like <code>"/edocument/content/body"</code>.
   */
  public String getPath() {
    return path.toString();
  }

  /**
   * Hook method invoked on each xml tag. By default
   * it does nothing but should be overriden by subclasses to customize the tags.
   *
   * @param tag The tag to rewrite.
   * @return The rewritten tag.
   */
  protected String rewriteTag(String tag) {
    return tag;
  }

  /**
   * Hook method invoked on each text outside of a tag. By default
   * it does nothing but should be overriden by subclasses to customize texts.
   *
   * @param text The text to rewrite.
   * @return The rewritten text.
   */
  protected String rewriteText(String text) {
    return text;
  }

  /**
   * Hook method invoked on each CDATA element. By default
   * it does nothing but should be overriden by subclasses to customize CDATA content.
   *
   * @param cdata The CDATA section to rewrite.
   * @return The rewritten CDATA.
   */
  protected String rewriteCdata(String cdata) {
    return cdata;
  }

  /**
   * Hook method invoked on each comment. By default
   * it does nothing but should be overriden by subclasses to customize comments.
   *
   * @param text The comment to rewrite.
   * @return The rewritten comment.
   */
  protected String rewriteComment(String text) {
    return text;
  }

  /**
   * Hook method invoked on document type. By default
   * it does nothing but should be overriden by subclasses to customize doctype.
   *
   * @param doctype The doctype to rewrite.
   * @return The rewritten document type.
   */
  protected String rewriteDoctype(String doctype) {
    return doctype;
  }

  /**
   * Hook method invoked on XML processing instruction. By default
   * it does nothing but should be overriden by subclasses to customize PI.
   *
   * @param pi The PI to rewrite.
   * @return The rewritten PI.
   */
  protected String rewriteProcessingInstruction(String pi) {
    return pi;
  }

  /**
   * Check if mark/reset is supported.
   *
   * @return False since xml reader doesn't support it.
   */
  public boolean markSupported() {
    return false;
  }

  /**
   * Reads a single character.
   *
   * @return The character read, or -1 if the end of the stream has been reached
   * @throws IOException If an I/O error occurs
   */
  public int read() throws java.io.IOException {
    char[] c = new char[1];
    int count = read(c, 0, 1);
    if (count <= 0) return -1;
    return c[0];
  }

  /**
   * Reads characters into an array.
   *
   * @param cbuf The buffer to write in.
   * @return The number of characters read, or <code>-1</code> at EOF.
   * @throws IOException If an I/O error occurs.
   */
  public int read(char[] cbuf) throws java.io.IOException {
    return read(cbuf, 0, cbuf.length);
  }

  /**
   * Reads characters into a portion of an array.
   *
   * @param cbuf The buffer to write in.
   * @param off  Offset of the buffer from which writes must start.
   * @param len  How many characters to read.
   * @return The number of characters read, or <code>-1</code> at EOF.
   * @throws IOException If an I/O error occurs.
   */
  public int read(char[] cbuf, int off, int len) throws java.io.IOException {
    if (len == 0) return 0;
    do {
      if (pending == null) readNextToken();
      if (pending == null) return -1;
      // Copies no more than requested, no more than fits in cbuf from off, and no more than
      // remains of the token, so one call never spans two tokens.
      int count = Math.min(len, Math.min(cbuf.length - off, pending.length() - offset));
      pending.getChars(offset, offset + count, cbuf, off);
      offset += count;
      off += count;
      // A token rewritten to an empty string yields count 0. The loop then moves on to the next
      // token while input is ready, and returns 0 otherwise.
      if (offset == pending.length()) pending = null;
      if (count != 0) return count;
    } while (ready());
    return 0;
  }

  /**
   * Checks if the buffer has some remaining characters and so is ready to be read.
   *
   * @return True if this xml reader is ready to be read, otherwise false.
   * @throws IOException If an input problem occurs.
   */
  public boolean ready() throws java.io.IOException {
    return (pending != null || in.ready());
  }

}
