/*
 * Holds the filters of an event search as independent fields that are set and read one by one.
 * Through ImageSource it presents itself as a QueryEvent message whose identifier text is
 * QueryBase's query text. The nested EventSource enum turns labels into source values and falls
 * back to Undefined. Only setFavoritesFilter normalizes null; every other setter stores its
 * argument as given, and setDateLabel writes into the QueryBase query name rather than into a
 * field here.
 */
package unnamed;

import java.util.Date;

public class EventQuery extends QueryBase implements ImageSource {

    /**
     * Starts as Undefined, but setSource stores null as given, so getSource can return null.
     */
    private EventSource source = EventSource.Undefined;
    /**
     * Read and written through setKeyword and getKeyword; no accessor here uses the name orderBy.
     */
    private String orderBy = null;
    /**
     * Latitude and longitude default to 0, so an unset location reads as the point 0, 0 rather
     * than as absent.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String searchWord = null;
    /**
     * Distance bounds default to 0 and are stored without checking that the minimum is at or below
     * the maximum.
     */
    private double minDistance = 0;
    private double maxDistance = 0;
    /**
     * The offset and the two dates are independent; nothing checks startDate against endDate or
     * combines either with startOffset.
     */
    private Duration startOffset = null;
    private Date startDate = null;
    private Date endDate = null;
    /**
     * The favorites filter is never null, because setFavoritesFilter maps null back to Any.
     */
    private TriState favoritesFilter = TriState.Any;

    public EventQuery() {}

    /**
     * Event source location identifier.
     */
    public static enum EventSource {
        /**
         * Codes run from 0 to 4 in declaration order; fromLabel matches only labels, which equal
         * the constant names.
         */
        Undefined(0, "Undefined"),
        Calendar(1, "Calendar"),
        Venue(2, "Venue"),
        System(3, "System"),
        User(4, "User");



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
        EventSource(final int code, final String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Deserialize an enum instance.
         * @param label textual identifier
         * @return enum instance
         */
        public static EventSource fromLabel(final String label){
            // A null label gives Undefined before the loop, so equals is never called on null.
            if(label == null) return Undefined;
            for(EventSource op : values()) {
                // The match is exact and case-sensitive: "Venue" gives Venue, while "venue" falls
                // through to Undefined.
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
        // The identifier text comes from QueryBase's query text, not from a field of this class.
        return getQueryText();
    }

    @Override
    public MessageType getType() {
        return MessageType.QueryEvent;
    }

    public void setSource(EventSource source) {
        this.source = source;
    }

    public void setKeyword(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setMinDistance(double minDistance) {
        this.minDistance = minDistance;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setStartOffset(Duration startOffset) {
        this.startOffset = startOffset;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        // Both dates are kept by reference, not copied.
        this.endDate = endDate;
    }

    public void setFavoritesFilter(TriState favoritesFilter) {
        // null means no favorites filter and is stored as Any.
        this.favoritesFilter = favoritesFilter == null ? TriState.Any : favoritesFilter;
    }

    public EventSource getSource() {
        return source;
    }

    public String getKeyword() {
        return orderBy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getMinDistance() {
        return minDistance;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public Duration getStartOffset() {
        return startOffset;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public TriState getFavoritesFilter() {
        return favoritesFilter;
    }
	
	// The formatted start date becomes the query name.
	public void setDateLabel(String value) {
		setQueryName(value);
	}
}
