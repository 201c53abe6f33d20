package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Static methods for escaping / unescaping special Xml characters.
 */
public class XmlEntities {

  /**
   * Escapes the special xml characters contained in the given string.
   *
   * @param s The string to escape, can be null.
   * @return The escaped string or null if the parameter was null.
   */
  public static String escape(String s) {
    if (s == null) return null;
    StringBuffer result = new StringBuffer();
    escapeTo(s, result);
    return result.toString();
  }

  /**
   * Unescapes the specific character range contained in the given string.
   *
   * @param s Original string to unescape (can be null).
   * @param start The start index.
   * @param length The length.
   * @param result The buffer for the unescaped output.
   */
  public static void unescapeRange(String s, int start, int length, StringBuffer result) {
    // On '&', everything up to the next ';' or the end of the range is handed to CharRefParser,
    // and the index then skips past that reference.
    if (s == null || result == null) return;
    char c;
    String seq;
    int i = start;
    for (int len = start + length; i < len; i++) {
      c = s.charAt(i);
      if (c == '&') {
        StringBuffer ref = new StringBuffer();
        ref.append('&');
        int j = i + 1;
        for (; j < len; j++) {
          char c2 = s.charAt(j);
          if (c2 == ';') {
            ref.append(';');
            break;
          }
          ref.append(c2);
        }
        seq = ref.toString();
        try {
          result.append(CharRefParser.parseCharRef(seq));
          i = j;
        } catch (UnsupportedEncodingException ex) {
          result.append('&');
        }
      } else {
        result.append(c);
      }
    }
  }

  /**
   * Escapes the special xml characters of a string into the given buffer.
   *
   * @param s      The original string to escape (can be null).
   * @param result The buffer for the escaped output (can be null).
   */
  public static void escapeTo(String s, StringBuffer result) {
    if (s == null || result == null) return;
    char[] cs = s.toCharArray();
    escapeTo(cs, 0, cs.length, result);
  }

  /**
   * Escapes a character array to a string Buffer.
   * <ul>
   * <li>translate chars lower than <code>0x20</code>
   * <li>translate chars greater than <code>0x7F</code>
   * </ul>
   *
   * @param cs       The char array to escape.
   * @param start The start index.
   * @param length The length.
   * @param result The buffer for the escaped output.
   */
  public static void escapeTo(char[] cs, int start, int length, StringBuffer result) {
    // Line breaks are escaped too, e.g. "\n" becomes "&#10;".
    escapeChars(cs, start, length, result, false);
  }

  /**
   * Escapes a character array into a string. You can choose to skip translate carriage returns / line feeds.
   * <ul>
   * <li>translate chars lower than <code>0x20</code>
   * <li>translate chars greater than <code>0x7F</code>
   * <li>skip translation of <code>cr</code> and <code>lf</code>
   * </ul>
   *
   * @param cs The char array to escape (can be null).
   * @param start The start index.
   * @param length The length.
   * @param result The buffer for the escaped output.
   * @param skipCRLF If set to true, carriage returns and line feeds are not translated.
   */
  private static void escapeChars(char[] cs, int start, int length, StringBuffer result, boolean skipCRLF) {
    if (cs == null || result == null) return;
    if (length - start > cs.length) length = cs.length - start;
    char c;
    String entity;
    // Markup characters, control characters and everything above 0x7F become decimal references,
    // e.g. 'é' (0xE9) gives "&#233;". 0x7F itself is copied unchanged.
    for (int i = start, len = i + length; i < len; i++) {
      c = cs[i];
      if (skipCRLF && (c == '\n' || c == '\r')) result.append(c);
      else if (c == '"') {
        entity = "&#34;";
        result.append(entity);
      } else if (c == '\'') {
        entity = "&#39;";
        result.append(entity);
      } else if (c == '<') {
        entity = "&#60;";
        result.append(entity);
      } else if (c == '>') {
        entity = "&#62;";
        result.append(entity);
      } else if (c == '\u00A0') {
        entity = "&#160;";
        result.append(entity);
      } else if (c == '&') {
        entity = "&#38;";
        result.append(entity);
      } else if (c < 0x20 || c > 0x7F) {
        result.append("&#");
        result.append(Integer.toString(c));
        entity = ";";
        result.append(entity);
      } else {
        result.append(c);
      }
    }
  }


  /**
   * Replaces the xml entities and character references of the given string by their characters.
   *
   * @param s string to unescape
   * @return unescaped string
   */
  public static String unescape(String s) {
    if (s == null) return null;
    StringBuffer result = new StringBuffer();
    unescapeRange(s, 0, s.length(), result);
    return result.toString();
  }

  /**
   * Strips one pair of matching outer quotes, double or single. For example, "'a'" gives "a",
   * while "'a\"" is returned as is.
   */
  public static String unquote(String s) {
    if (s.length() > 1 && ((s.startsWith("\"") && s.endsWith("\"")) ||
      (s.startsWith("'") && s.endsWith("'")))) {
      return s.substring(1, s.length() - 1);
    } else return s;
  }

}
