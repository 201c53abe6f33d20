package unnamed;

/**
 * Each label equals its constant name. fromLabel matches exactly and is case sensitive.
 */
public enum RelationCause {
    /**
     * Undefined cause.
     */
    Undefined("Undefined"),

    /**
     * Contact is blocked.
     */
    Block("Block"),

    /**
     * Contact is ignored.
     */
    Ignore("Ignore"),

    /**
     * Contact is a favorite.
     */
    Favorite("Favorite"),

    /**
     * Contact is liked.
     */
    Like("Like"),

    /**
     * Contact is loved.
     */
    Love("Love"),

    /**
     * Contact is known to be member.
     */
    Member("Member");

    /**
     * Textual identifier.
     */
    private final String label;

    /**
     * Create an enum instance.
     * @param label textual identifier
     */
    RelationCause(final String label) {
        this.label = label;
    }

    /**
     * Deserialize an enum instance.
     * @param label textual identifier
     * @return enum instance
     */
    public static RelationCause fromLabel(final String label){
        // A null or unknown label gives Undefined. RelationList treats Undefined as no cause
        // fixed and accepts any cause.
        if(label == null) return Undefined;
        for(RelationCause op : values()) {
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
