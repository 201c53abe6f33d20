package unnamed;

/**
 * Undefined is the only constant, so fromLabel always returns it.
 */
public enum PhraseType {
    /**
     * Type is undefined.
     */
    Undefined(0, "Undefined")
    ;



    /**
     * Internal code.
     */
    private final int code;

    /**
     * Textual identifier.
     */
    private final String label;

    /**
     * Create an enum instance.
     * @param code internal code
     * @param label textual identifier
     */
    PhraseType(final int code, final String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Deserialize an enum instance.
     * @param label textual identifier
     * @return enum instance
     */
    public static PhraseType fromLabel(final String label){
        // A null label gives Undefined without a lookup.
        if(label == null) return Undefined;
        for(PhraseType op : values()) {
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
     * @return textual identifier followed by the internal code
     */
    @Override
    public String toString() {
        // Unlike getLabel, this appends the code, so Undefined prints as "Undefined(0)". Use
        // getLabel when the text must go back through fromLabel.
        return label+"("+code+")";
    }
}
