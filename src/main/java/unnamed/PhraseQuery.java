package unnamed;

/**
 * Phrase search query. The text comes from QueryBase through getText.
 */
public class PhraseQuery extends QueryBase implements ImageSource {

    private PhraseSource source = PhraseSource.Undefined;
    private String orderBy = null;
    /**
     * The location coordinates are doubles that default to 0.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String phrase = null;
    private TriState favoritesFilter = TriState.Any;
    /**
     * phraseType starts as null, not Undefined. Only setPhraseType maps null to Undefined, so
     * getPhraseType returns null only before the first set.
     */
    private PhraseType phraseType = null;

    public PhraseQuery() {}

    /**
     * Phrase source location identifier.
     */
    public static enum PhraseSource {
        /**
         * Undefined is the only constant, so fromLabel always ends at Undefined.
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
        PhraseSource(final int code, final String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Deserialize an enum instance.
         * @param label textual identifier
         * @return enum instance
         */
        public static PhraseSource fromLabel(final String label){
            // A null label gives Undefined without a lookup.
            if(label == null) return Undefined;
            for(PhraseSource op : values()) {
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
        return MessageType.QueryPhrase;
    }

    public void setSource(PhraseSource source) {
        // null is stored as given here, unlike the favorites filter and phrase type setters.
        this.source = source;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public void setFavoritesFilter(TriState favoritesFilter) {
        // null means no favorites filter and is stored as Any.
        this.favoritesFilter = favoritesFilter == null ? TriState.Any : favoritesFilter;
    }

    public void setPhraseType(PhraseType phraseType) {
        this.phraseType = phraseType == null ? PhraseType.Undefined : phraseType;
    }

    public PhraseSource getSource() {
        return source;
    }

    public String getPhrase() {
        return phrase;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public TriState getFavoritesFilter() {
        return favoritesFilter;
    }

    public PhraseType getPhraseType() {
        return phraseType;
    }
}
