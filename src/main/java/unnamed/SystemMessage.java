package unnamed;

/**
 * A system message: its id, the name of its icon and its text. getText and getMessageId both
 * return the id.
 */
public class SystemMessage implements ImageSource {

    /**
     * Message id (messageid).
     */
    private String messageId = null;
    /**
     * Icon name (iconname).
     */
    private String iconName = null;
    /**
     * Message text (messagetext).
     */
    private String messageText = null;

    /**
     * Get the identifier text.
     * @return message id
     */
    @Override
    public String getText() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Get the directive type.
     * @return directive type
     */
    @Override
    public MessageType getType() {
        return MessageType.SystemMessage;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * This returns the same value as getText.
     */
    public String getMessageId() {
        return messageId;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getIconName() {
        return iconName;
    }

    public String getMessageText() {
        return messageText;
    }

    public SystemMessage() {}
}
