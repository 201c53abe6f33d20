package unnamed;

/**
 * The common view of each configuration item: a text that identifies it and the MessageType that
 * says which kind it is.
 */
public interface ImageSource extends Payload {

    /**
     * Get identifier text.
     * @return identifier text
     */
    public String getText();

    /**
     * Get the directive type.
     * @return directive type
     */
    public MessageType getType();
}
