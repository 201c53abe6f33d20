package unnamed;

import java.io.PrintWriter;

/**
 * Wraps a ChatRecord. The element name comes from MessageType.Chat, so renaming that type changes
 * the XML tag.
 */
public class ChatXml implements DataHolder, XmlWritable {

	public static final String TAG = MessageType.Chat.getName();


	private final ChatRecord chat;

	public ChatXml(ChatRecord chat) {
		this.chat = chat;
	}

	@Override
	public Payload getData() {
		return getChat();
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean indent = out instanceof IndentingWriter;
		// attributes
		out.println("<" + TAG + ">");
		if (indent) {
			((IndentingWriter) out).indent();
		}
		if (chat.getId() != null) {
			out.println("<chatid>" + chat.getId() + "</chatid>");
		}
		// Version is left out when 0 and rating unless positive. Reading such XML back leaves
		// those record fields as they were.
		if (chat.getChatType() != 0) {
			out.println("<chattype>" + chat.getChatType() + "</chattype>");
		}
		if (chat.getMessageListId() != null) {
			out.println("<messagelistid>" + chat.getMessageListId() + "</messagelistid>");
		}
		if (chat.getChatterListId() != null) {
			out.println("<chatterlistid>" + chat.getChatterListId() + "</chatterlistid>");
		}
		if (chat.getLastModified() != null) {
			out.println("<lastmodified>" + DateTools.formatFileTimestamp(chat.getLastModified()) + "</lastmodified>");
		}
		if (chat.getStateMessage() != null) {
			out.println("<chatstatemessage>" + chat.getStateMessage() + "</chatstatemessage>");
		}
		if (chat.getNewMessagesCounter() > 0) {
			out.println("<newmessagescounter>" + chat.getNewMessagesCounter() + "</newmessagescounter>");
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
			throw new XmlParseException("ERROR XmlChat.loadXml: no '" + TAG + "' found: " + in.getSourceType());
		}
		// The cast relies on expect() having found TAG. Otherwise an XmlParseException is thrown
		// before this line.
		XmlTagOpen entity = (XmlTagOpen) in.next();

		// contents
		while (in.hasNext()) {
			// Scans to the end of the iterator, ignoring unknown element names without notice.
			// asInt(0) and asDate(null) pass 0 and null as the fallback values.
			XmlNode xmlNode = in.next();
			// skip nested tags
			if (!(xmlNode instanceof XmlAttributeRef)) {
				continue;
			}
			XmlAttributeRef content = (XmlAttributeRef) xmlNode;
			String name = content.getSimpleName();
			String value = content.getContent();
			if (name.equals("chatid")) {
				chat.setId(value);
			} else if (name.equals("chattype")) {
				chat.setChatType(content.asInt(0));
			} else if (name.equals("messagelistid")) {
				chat.setMessageListId(value);
			} else if (name.equals("chatterlistid")) {
				chat.setChatterListId(value);
			} else if (name.equals("lastmodified")) {
				chat.setLastModified(content.asDate(null));
			} else if (name.equals("chatstatemessage")) {
				chat.setStateMessage(value);
			} else if (name.equals("newmessagescounter")) {
				chat.setNewMessagesCounter(content.asInt(0));
			}
		}
	}

	public ChatRecord getChat() {
		return chat;
	}

}
