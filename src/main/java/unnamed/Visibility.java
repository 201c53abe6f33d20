package unnamed;

/**
 * Deleted uses code 99, apart from 1 and 2. Codes are stored, but lookup exists only by label.
 */
public enum Visibility {
    /**
     * Visibility is undefined.
     */
    Undefined("Undefined", 0),

    /**
     * Information is visible.
     */
    Active("Active", 1),

    /**
     * Information is hidden.
     */
    Hidden("Hidden", 2),

    /**
     * Information is deleted.
     */
    Deleted("Deleted", 99);



    /**
     * Textual identifier.
     */
    private final String label;

    /**
     * Internal code.
     */
    private final int code;

    /**
     * Create an enum instance.
     * @param label textual identifier
     * @param code internal code
     */
    Visibility(final String label, final int code) {
        this.label = label;
        this.code = code;
    }

    /**
     * Deserialize an enum instance.
     * @param label textual identifier
     * @return enum instance
     */
    public static Visibility fromLabel(final String label){
        // A null or unknown label gives Undefined without an exception.
        if(label == null) return Undefined;
        for(Visibility op : values()) {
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
