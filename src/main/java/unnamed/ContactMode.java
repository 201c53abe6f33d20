package unnamed;

/**
 * Codes are not contiguous: 5 is skipped and Invisible uses 99. Lookup works both by code and by
 * label.
 */
public enum ContactMode {
    /**
     * User is not selecting any mode.
     */
    Undefined("Undefined", 0),

    /**
     * User is flirty.
     */
    Flirt("Flirt", 1),

    /**
     * User is looking for friends.
     */
    Friends("Friends", 2),

    /**
     * User is not disturbed.
     */
    NotDisturb("NotDisturb", 3),

    /**
     * User is looking for a date.
     */
    Meet("Meet", 4),

    /**
     * User is looking for affairs.
     */
    Affair("Affair", 6),

    /**
     * User is invisible.
     */
    Invisible("Invisible", 99);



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
    ContactMode(final String label, final int code) {
        this.label = label;
        this.code = code;
    }

    /**
     * Deserialize an enum instance.
     * @param code internal code
     * @return enum instance
     */
    public static ContactMode fromCode(final int code){
        // This is a linear scan. Code 5, or any other unused code, gives Undefined.
        for(ContactMode op : values()) {
            if(code == op.getCode())
                return op;
        }
        return Undefined;
    }


    /**
     * Deserialize an enum instance.
     * @param label textual identifier
     * @return enum instance
     */
    public static ContactMode fromLabel(final String label){
        // A null or unmatched label gives Undefined. Matching is exact and case sensitive.
        if(label == null) return Undefined;
        for(ContactMode op : values()) {
            if(label.equals(op.getLabel()))
                return op;
        }
        return Undefined;
    }

    /**
     * Deserialize a set of enum instances.
     * @param list code list
     * @return enum instances
     */
    public static ContactMode[] fromCodes(final int[] list){
        // A null list gives null, not an empty array. Each unknown code becomes Undefined, so the
        // output always has the input's length. For example, {1, 5, 99} gives {Flirt, Undefined,
        // Invisible}.
        if(list == null) return null;
        final ContactMode[] l = new ContactMode[list.length];
        for(int i=0; i<list.length; i++) {
            l[i] = fromCode(list[i]);
        }
        return l;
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
     * @return internal code
     */
    public int getCode() {
        return code;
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
