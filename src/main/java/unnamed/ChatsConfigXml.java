package unnamed;

import java.io.PrintWriter;

/**
 * Holds only an id and one timestamp. Each is written only when non-null, so an absent element
 * leaves that field unchanged on read.
 */
public class ChatsConfigXml implements DataHolder, XmlWritable {

	public static final String TAG = MessageType.ChatsConfig.getName();

	private final ChatsConfigEntry chatsConfig;

	public ChatsConfigXml(ChatsConfigEntry chatsConfig) {
		this.chatsConfig = chatsConfig;
	}

	@Override
	public Payload getData() {
		return getChatsConfig();
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean indent = out instanceof IndentingWriter;
		// attributes
		out.println("<" + TAG + ">");
		if (indent) {
			((IndentingWriter) out).indent();
		}
		if (chatsConfig.getId() != null) {
			out.println("<chatsconfigid>" + chatsConfig.getId() + "</chatsconfigid>");
		}
		if (chatsConfig.getLastModified() != null) {
			// The written timestamp must stay readable by asDate on the way back in.
			out.println("<lastmodified>" + DateTools.formatFileTimestamp(chatsConfig.getLastModified()) + "</lastmodified>");
		}
		if (indent) {
			((IndentingWriter) out).outdent();
		}
		out.println("</" + TAG + ">");
	}

	@Override
	public void readFrom(XmlIterator in) throws XmlParseException {
		// opening tag
		if (!in.expect(TAG)) {
			throw new XmlParseException("No '" + TAG + "' found: " + in.getSourceType());
		}
		XmlTagOpen entity = (XmlTagOpen) in.next();

		// contents
		while (in.hasNext()) {
			// Reads to the end of the iterator, silently ignoring names other than the two written
			// above.
			XmlNode xmlNode = in.next();
			// skip nested tags
			if (!(xmlNode instanceof XmlAttributeRef)) {
				continue;
			}
			XmlAttributeRef content = (XmlAttributeRef) xmlNode;
			String name = content.getSimpleName();
			String value = content.getContent();
			if (name.equals("chatsconfigid")) {
				chatsConfig.setId(value);
			} else if (name.equals("lastmodified")) {
				chatsConfig.setLastModified(content.asDate(null));
			}
		}
	}

	public ChatsConfigEntry getChatsConfig() {
		return chatsConfig;
	}

}
