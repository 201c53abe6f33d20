/*
 * Converts a UsersConfig to and from an XML element named by MessageType.UsersConfig. writeXml
 * emits an id, a total count, the three usersnear10, usersnear20 and usersnear50 counts, a
 * last-modified date and two query list ids, and indents them under an IndentingWriter. readFrom
 * walks the child elements and calls the matching setter for each name it knows. Properties with
 * no element are left unchanged.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Wraps a UsersConfig. Each child is optional and is written only when it is non-null or non-zero.
 */
public class XmlUsersConfig implements DataHolder, XmlWritable {

    /**
     * The element name is tied to MessageType.UsersConfig and is shared by the writer and the
     * reader.
     */
    public final static String TAG = MessageType.UsersConfig.getName();
    private final UsersConfig config;

    public XmlUsersConfig(UsersConfig config) {
        this.config = config;
    }

    @Override
    public Payload getData() {
        return getConfig();
    }

    @Override
    public void writeXml(PrintWriter w) {
        // Indentation happens only for an IndentingWriter; other PrintWriters print the children
        // unindented.
        boolean indenting =
            (w instanceof IndentingWriter);

        w.println("<" + TAG + ">");
        if (indenting) {
            ((IndentingWriter) w).indent();
        }

        if (config.getId() != null)
            w.println("<usersconfigid>" + escapeXml(config.getId()) + "</usersconfigid>");

        // Counts are printed as decimal numbers; 0 is the unset value and is not written.
        if (config.getUsersTotalCount() != 0)
            w.println("<userstotalcount>" + config.getUsersTotalCount() + "</userstotalcount>");

        if (config.getUsersNear10Count() != 0)
            w.println("<usersnear10count>" + config.getUsersNear10Count() + "</usersnear10count>");

        if (config.getUsersNear20Count() != 0)
            w.println("<usersnear20count>" + config.getUsersNear20Count() + "</usersnear20count>");

        if (config.getUsersNear50Count() != 0)
            w.println("<usersnear50count>" + config.getUsersNear50Count() + "</usersnear50count>");

        // Formatted with DateTools.formatFileTimestamp and read back through tag.asDate, so the
        // two must use the same format.
        if (config.getLastModified() != null)
            w.println("<lastmodified>" + DateTools.formatFileTimestamp(config.getLastModified()) + "</lastmodified>");

        // List ids are escaped for &, < and >.
        if (config.getSystemQueriesListId() != null)
            w.println("<systemquerieslistid>" + escapeXml(config.getSystemQueriesListId()) + "</systemquerieslistid>");

        if (config.getUserQueriesListId() != null)
            w.println("<userquerieslistid>" + escapeXml(config.getUserQueriesListId()) + "</userquerieslistid>");

        if (indenting) {
            ((IndentingWriter) w).outdent();
        }

        w.println("</" + TAG + ">");
    }

    @Override
    public void readFrom(XmlIterator parser) throws XmlParseException {
        // Fails with an XmlParseException naming the parser's source type when expect(TAG) is
        // false.
        if (!parser.expect(TAG)) {
            throw new XmlParseException("No '" + TAG + "' found: " + parser.getSourceType());
        }

        // The first node must be an XmlTagOpen; the loop then reads until the parser is exhausted.
        XmlTagOpen node = (XmlTagOpen) parser.next();
        while (parser.hasNext()) {
            XmlNode item = parser.next();
            if (item instanceof XmlAttributeRef) {
                XmlAttributeRef tag = (XmlAttributeRef) item;
                String key = tag.getSimpleName();
                String value = tag.getContent();
                // Element names that match none of these branches are ignored.
                if (key.equals("usersconfigid")) {
                    config.setName(value);
                } else if (key.equals("userstotalcount")) {
                    // Each count is parsed with asInt and 0 as the default, matching the value
                    // that writeXml leaves out.
                    config.setUsersTotalCount(tag.asInt(0));
                } else if (key.equals("usersnear10count")) {
                    config.setUsersNear10Count(tag.asInt(0));
                } else if (key.equals("usersnear20count")) {
                    config.setUsersNear20Count(tag.asInt(0));
                } else if (key.equals("usersnear50count")) {
                    config.setUsersNear50Count(tag.asInt(0));
                } else if (key.equals("systemquerieslistid")) {
                    config.setSystemQueriesListId(value);
                } else if (key.equals("userquerieslistid")) {
                    config.setUserQueriesListId(value);
                } else if (key.equals("lastmodified")) {
                    config.setLastModified(tag.asDate(null));
                }
            }
        }
    }

    public UsersConfig getConfig() {
        return config;
    }

    /**
     * Uses the same &, <, > escaping, so "1<2" becomes "1&lt;2".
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
