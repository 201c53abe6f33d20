/*
 * Reads and writes an account as an <account> element with optional command, device config id,
 * secret and release children. writeXml emits each child only when it is set and indents the
 * children one level when the writer is an IndentingWriter. readFrom fills the same fields from
 * child elements and accepts both names under which the id is written.
 */
package unnamed;

import java.io.PrintWriter;

public class XmlAccount implements Command, ResponseItem
{
    private String command = null;
    private String deviceConfigId = null;

    private String secret = null;
    /**
     * 0.0 means unset: writeXml omits it, and readFrom passes it to asFloat as the default.
     */
    private float release = 0.0F;

    public String getCommand()
    {
        return this.command;
    }

    public void setRelease(float release)
    {
        this.release = release;
    }

    public void writeXml(PrintWriter w)
    {
        boolean indenting = w instanceof IndentingWriter;
        w.println("<account>");
        if (indenting) {
            ((IndentingWriter)w).indent();
        }

        if (this.command != null) {
            w.println("<command>" + escapeXml(this.command) + "</command>");
        }

        // The same id is written twice, as <deviceconfigid> and as <clientid>; readFrom takes
        // either one into deviceConfigId.
        if (this.deviceConfigId != null) {
            w.println("<deviceconfigid>" + escapeXml(this.deviceConfigId) + "</deviceconfigid>");
        }

        if (this.deviceConfigId != null) {
            w.println("<clientid>" + escapeXml(this.deviceConfigId) + "</clientid>");
        }

        if (this.secret != null) {
            w.println("<secret>" + escapeXml(this.secret) + "</secret>");
        }

        if (this.release != 0.0F) {
            // Concatenating a float uses Float.toString, so 1.5 is written as "1.5" and 2 as
            // "2.0".
            w.println("<release>" + this.release + "</release>");
        }

        if (indenting) {
            ((IndentingWriter)w).outdent();
        }
        w.println("</account>");
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public void readFrom(XmlIterator parser) throws XmlParseException
    {
        if (!parser.expect("account")) {
            throw new XmlParseException("No 'account' found: " + parser.getSourceType());
        }

        // Skips the opening <account> node. The loop then runs until hasNext is false, so it reads
        // every remaining node instead of stopping at a closing tag.
        parser.next();
        while (parser.hasNext()) {
            XmlNode item = parser.next();
            // Only XmlAttributeRef nodes carry values; nodes of other kinds are skipped.
            if ((item instanceof XmlAttributeRef)) {
                XmlAttributeRef tag = (XmlAttributeRef)item;
                String key = tag.getSimpleName();
                if (key.equals("command")) {
                    this.command = tag.getContent();
                } else if ((key.equals("clientid")) || (key.equals("deviceconfigid"))) {
                    // When both names appear, the one that comes later in the stream wins.
                    this.deviceConfigId = tag.getContent();
                } else if (key.equals("secret")) {
                    this.secret = tag.getContent();
                } else if (key.equals("release")) {
                    this.release = tag.asFloat(0.0F);
                } else if (!key.equals("account"))
                    System.err.println("Ignoring unknown element '" + key + "' in <account>");
            }
        }
    }

    public String getDeviceConfigId() {
        return this.deviceConfigId;
    }

    public String getSecret() {
        return this.secret;
    }

    /**
     * Escapes only &, < and > for element text, so "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String escapeXml(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
