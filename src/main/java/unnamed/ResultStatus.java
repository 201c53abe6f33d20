package unnamed;

/**
 * Codes run from 0 to 5 in declaration order. Lookup is by code only, and no labels are held.
 */
public enum ResultStatus {
    /**
     * Result status is undefined.
     */
    Undefined(0),

    /**
     * Result is complete.
     */
    ResultComplete(1),

    /**
     * Result is cropped.
     */
    ResultCropped(2),

    /**
     * Result is empty.
     */
    ResultEmpty(3),

    /**
     * Result is empty and the query is too strict.
     */
    ResultEmptyStrictQuery(4),

    /**
     * Result is empty and the query is bad.
     */
    ResultEmptyBadQuery(5);



    /**
     * Internal code.
     */
    private final int code;

    /**
     * Create an enum instance.
     * @param code internal code
     */
    ResultStatus(final int code) {
        this.code = code;
    }

    /**
     * Deserialize an enum instance.
     * @param code internal code
     * @return enum instance
     */
    public static ResultStatus fromCode(final int code){
        // This is a linear scan. A code with no constant, such as 6 or -1, gives Undefined, so
        // Undefined also stands for unknown input.
        for(ResultStatus op : values()) {
            if(code == op.getCode())
                return op;
        }
        return Undefined;
    }

    /**
     * Serialize an enum instance.
     * @return internal code
     */
    public int getCode() {
        return code;
    }
}
