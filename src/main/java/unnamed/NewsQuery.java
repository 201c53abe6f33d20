package unnamed;

/**
 * News search query. It holds only the query text from QueryBase and a source.
 */
public class NewsQuery extends QueryBase implements ImageSource {

    private NewsSource source = NewsSource.Undefined;

    public NewsQuery() {}

    /**
     * News source location identifier.
     */
    public static enum NewsSource {
        /**
         * Undefined is the only constant, so fromLabel returns Undefined for every input, whether
         * or not it matches.
         */
        Undefined(0, "Undefined");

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
        NewsSource(final int code, final String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Deserialize an enum instance.
         * @param label textual identifier
         * @return enum instance
         */
        public static NewsSource fromLabel(final String label){
            // A null label gives Undefined without a lookup.
            if(label == null) return Undefined;
            for(NewsSource op : values()) {
                if(label.equals(op.label))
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

    @Override
    public String getText() {
        return getQueryText();
    }

    @Override
    public MessageType getType() {
        return MessageType.QueryNews;
    }

    public void setSource(NewsSource source) {
        // null is stored as given, so the field is guaranteed to be Undefined only until the first
        // call.
        this.source = source;
    }

    public NewsSource getSource() {
        return source;
    }

}
