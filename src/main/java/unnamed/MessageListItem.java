package unnamed;

/**
 * The messages of one dialog, as a list of node references.
 */
public class MessageListItem extends EntryList implements Payload {

	public MessageListItem() {}

	/** The list's id travels as its parent (PartXml writes the sort field as parent). */
	@Override
	public String getText() {
		return getSortField();
	}

	@Override
	public MessageType getType() {
		return MessageType.MessageList;
	}
}
