package unnamed;

/**
 * The messages of one dialog, as a list of node references.
 */
public class MessageListItem extends EntryList implements Payload {

	// MessageListXml reads and writes no id, so none is set here.
	private String id = null;

	public MessageListItem() {}

	@Override
	public String getText() {
		return id;
	}

	@Override
	public MessageType getType() {
		return MessageType.MessageList;
	}
}
