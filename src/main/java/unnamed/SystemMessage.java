package unnamed;

/**
 * A message between a sender and a recipient. getText and getMessage both return the same text
 * field.
 */
public class SystemMessage implements ImageSource {

    /**
     * Message text.
     */
    private String text = null;
    /**
     * Message source contact identifier.
     */
    private String sender = null;
    /**
     * Message destination contact identifier.
     */
    private String recipient = null;

    /**
     * Get the identifier text.
     * @return message text
     */
    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Get the directive type.
     * @return directive type
     */
    @Override
    public MessageType getType() {
        return MessageType.SystemMessage;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * This returns the same value as getText.
     */
    public String getMessage() {
        return text;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public SystemMessage() {}
}
