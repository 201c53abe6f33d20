/*
 * Maps a SystemMessage to and from an XML element named by MessageType.SystemMessage, with
 * optional message id, icon name and message text children. writeXml skips null fields and indents
 * the children when the writer is an IndentingWriter. readFrom copies child element contents back
 * into the same wrapped message, which both getData and getMessage return.
 */
package unnamed;

import java.io.PrintWriter;

public class XmlSystemMessage implements DataHolder, XmlWritable
{
    public final static String TAG = MessageType.SystemMessage.getName();
    /**
     * The wrapped message is shared with the caller, and readFrom changes it in place. If the
     * message is null, writeXml throws NullPointerException.
     */
    private final SystemMessage message;

    public XmlSystemMessage(SystemMessage message)
    {
        this.message = message;
    }

    public Payload getData()
    {
        return getMessage();
    }

    public void writeXml(PrintWriter w)
    {
        boolean indenting = w instanceof IndentingWriter;
        w.println("<" + TAG + ">");
        if (indenting) {
            ((IndentingWriter)w).indent();
        }

        if (this.message.getMessageId() != null) {
            // Message ids and icon names are escaped for &, < and > only.
            w.println("<messageid>" + escapeXml(this.message.getMessageId()) + "</messageid>");
        }

        if (this.message.getIconName() != null) {
            w.println("<iconname>" + escapeXml(this.message.getIconName()) + "</iconname>");
        }

        if (this.message.getMessageText() != null) {
            // The message text is held in XmlEntities form. It is unescaped here before XML escaping
            // and escaped again in readFrom, so the two calls must change together.
            w.println("<messagetext>" + escapeXml(XmlEntities.unescape(this.message.getMessageText())) + "</messagetext>");
        }

        if (indenting) {
            ((IndentingWriter)w).outdent();
        }

        w.println("</" + TAG + ">");
    }

    public void readFrom(XmlIterator parser) throws XmlParseException
    {
        if (!parser.expect(TAG)) {
            throw new XmlParseException("ERROR XmlSystemMessage.loadXml: no '" + TAG + "' found: " + parser.getSourceType());
        }

        // The first node after expect must be an XmlTagOpen; a node of any other kind fails this
        // cast with ClassCastException.
        XmlTagOpen node = (XmlTagOpen)parser.next();
        // Runs until the parser has no nodes left; fields whose elements are absent keep their
        // earlier values.
        while (parser.hasNext()) {
            XmlNode item = parser.next();
            if (item instanceof XmlAttributeRef) {
                XmlAttributeRef tag = (XmlAttributeRef)item;
                String key = tag.getSimpleName();
                String value = tag.getContent();
                // Names other than these three are ignored without any message.
                if (key.equals("messageid")) {
                    this.message.setMessageId(value);
                } else if (key.equals("iconname")) {
                    this.message.setIconName(value);
                } else if (key.equals("messagetext")) {
                    this.message.setMessageText(XmlEntities.escape(value));
                }
            }
        }
    }

    public SystemMessage getMessage()
    {
        return this.message;
    }

    /**
     * Uses the same escaping as elsewhere, so "x > y & z" becomes "x &gt; y &amp; z".
     */
    private static String escapeXml(Object value)
    {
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
