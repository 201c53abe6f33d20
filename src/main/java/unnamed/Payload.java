package unnamed;

/**
 * A node that is stored, synced and shown: its id text and the MessageType that says which kind it is.
 */
public interface Payload {

	public String getText();

	public MessageType getType();
}
