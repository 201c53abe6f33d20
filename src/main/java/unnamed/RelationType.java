package unnamed;

/**
 * Labels differ from constant names, for example UserRelatesUser has the label "UserUser".
 * fromLabel("UserRelatesUser") gives Undefined, while valueOf needs the name.
 */
public enum RelationType {
    /**
     * Relation type is unknown.
     */
    Undefined("Undefined"),

    /**
     * Relation is between the user and an interest.
     */
    UserRelatesInterest("UserInterest"),

    /**
     * Relation is between the user and another user.
     */
    UserRelatesUser("UserUser"),

    /**
     * Relation is between the user and an event.
     */
    UserRelatesEvent("UserEvent"),

    /**
     * Relation is between the user and an image.
     */
    UserRelatesImage("UserImage"),

    /**
     * Relation is between the user and a message.
     */
    UserRelatesMessage("UserMessage"),

    /**
     * Relation is between the user and a chat.
     */
    UserRelatesChat("UserChat");

    /**
     * Textual identifier.
     */
    private final String label;

    /**
     * Create an enum instance.
     * @param label textual identifier
     */
    RelationType(final String label) {
        this.label = label;
    }

    /**
     * Deserialize an enum instance.
     * @param label textual identifier
     * @return enum instance
     */
    public static RelationType fromLabel(final String label){
        // A null or unknown label gives Undefined. RelationList treats Undefined as no type
        // pinned and accepts any type.
        if(label == null) return Undefined;
        for(RelationType op : values()) {
            if(label.equals(op.getLabel()))
                return op;
        }
        return Undefined;
    }

    /**
     * Serialize an enum instance.
     * @return textual identifier
     */
    public String getLabel() {
        return label;
    }

    /**
     * Serialize an enum instance.
     * @return textual identifier
     */
    @Override
    public String toString() {
        return label;
    }
}
