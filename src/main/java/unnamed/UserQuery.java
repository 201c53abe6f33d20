/*
 * Carries the filters of a user search as independent fields that callers fill through setters and
 * read back through getters, with no validation or cross-checks between them. getText hands back
 * the query text kept by QueryBase, and getType tags the object as a QueryUser message, which is
 * how ImageSource readers see it. Only setFavoritesFilter rewrites its input, turning null into
 * Any. Every other setter stores exactly what it gets, null included, and arrays and lists are
 * shared by reference with the caller.
 */
package unnamed;

import java.util.List;

/**
 * User search query. It holds location, distance, age, height and weight ranges, and lists of
 * ids to filter by. Numeric fields start at 0 and every id list starts as an empty array.
 */
public class UserQuery extends QueryBase implements ImageSource {

    /**
     * Starts as Undefined, but setSource stores null as given, so getSource can return null after
     * setSource(null).
     */
    private UserSource source = UserSource.Undefined;
    /**
     * Backs the keyword accessors: setKeyword writes this field and getKeyword reads it; no
     * accessor uses the name orderBy.
     */
    private String orderBy = null;
    /**
     * Latitude and longitude are set separately and default to 0, so an unset location reads as
     * the point 0, 0 rather than as absent.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String nickname = null;
    /**
     * Distance bounds are doubles that default to 0; nothing checks that minDistance is at or
     * below maxDistance, or that either is non-negative.
     */
    private double minDistance = 0;
    private double maxDistance = 0;
    /**
     * images, ageFrom, ageTo and lastAccessHours are stored independently. Nothing here checks
     * them against each other or rejects negative values.
     */
    private int images = 0;
    private int ageFrom = 0;
    private int ageTo = 0;
    /**
     * Height and weight bounds are floats. No check keeps each min at or below its max.
     */
    private float heightFrom = 0;
    private float heightTo = 0;
    private float weightFrom = 0;
    private float weightTo = 0;
    private int lastAccessHours = 0;
    /**
     * Starts as Any, and setFavoritesFilter keeps it non-null, so readers can compare it without a
     * null check.
     */
    private TriState favoritesFilter = TriState.Any;
    /**
     * Starts as an empty array rather than null, but setContactModes replaces it with whatever
     * array it receives.
     */
    private ContactMode[] contactModes = new ContactMode[0];
    /**
     * Each selection id list below follows the same pattern: an empty int array by default,
     * replaced wholesale by its setter and returned as the same array object by its getter.
     */
    private int[] genderSelectionIds = new int[0];
    private int[] eyeColorSelectionIds = new int[0];
    private int[] hairColorSelectionIds = new int[0];
    private int[] hairLengthSelectionIds = new int[0];
    private int[] beardFormSelectionIds = new int[0];
    private int[] tattooSelectionIds = new int[0];
    private int[] piercingSelectionIds = new int[0];
    private int[] maritalStateSelectionIds = new int[0];
    private int[] livingSelectionIds = new int[0];
    private int[] childrenSelectionIds = new int[0];
    private int[] sexOrientationSelectionIds = new int[0];
    private int[] smokingSelectionIds = new int[0];
    private int[] religionSelectionIds = new int[0];
    private int[] educationSelectionIds = new int[0];
    private int[] incomeSelectionIds = new int[0];
    /**
     * interestItems starts as null, unlike the arrays, so callers must check it before iterating.
     */
    private List<InterestItem> interestItems = null;
    private TriState orientationFilter = TriState.Any;

    public UserQuery() {}

    /**
     * User source location identifier.
     */
    public static enum UserSource {
        /**
         * The codes are 0, 3 and 4; fromLabel matches on the label only, so the codes play no part
         * in that lookup.
         */
        Undefined(0, "Undefined"),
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
        UserSource(final int code, final String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Deserialize an enum instance.
         * @param label textual identifier
         * @return enum instance
         */
        public static UserSource fromLabel(final String label){
            // A null label gives Undefined before the loop, so label.equals below is never called
            // on null.
            if(label == null) return Undefined;
            for(UserSource op : values()) {
                // The match is exact and case-sensitive: "User" gives User, while "user" falls
                // through to Undefined.
                if(label.equals(op.label))
                    return op;
            }
            // Unknown labels also give Undefined, so a caller can't tell an unknown label from the
            // Undefined label itself.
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
            // Returns the label, so string concatenation prints the same text that fromLabel
            // accepts.
            return label;
        }
    }


    @Override
    public String getText() {
        // The identifier text comes from QueryBase's query text, not from any field of this class.
        return getQueryText();
    }

    @Override
    public MessageType getType() {
        // A fixed tag that tells ImageSource readers this object is a user query.
        return MessageType.QueryUser;
    }

    public void setSource(UserSource source) {
        // No null check here, unlike setFavoritesFilter.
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

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setMinDistance(double minDistance) {
        this.minDistance = minDistance;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setImages(int images) {
        this.images = images;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public void setHeightFrom(float heightFrom) {
        this.heightFrom = heightFrom;
    }

    public void setHeightTo(float heightTo) {
        this.heightTo = heightTo;
    }

    public void setWeightFrom(float weightFrom) {
        this.weightFrom = weightFrom;
    }

    public void setWeightTo(float weightTo) {
        this.weightTo = weightTo;
    }

    public void setLastAccessHours(int lastAccessHours) {
        this.lastAccessHours = lastAccessHours;
    }

    public void setFavoritesFilter(TriState favoritesFilter) {
        // null means no favorites filter and is stored as Any.
        this.favoritesFilter = favoritesFilter == null ? TriState.Any : favoritesFilter;
    }

    public void setContactModes(ContactMode[] contactModes) {
        // Keeps the caller's array itself, not a copy, so later writes to that array change this
        // query; null is stored as given.
        this.contactModes = contactModes;
    }

    public void setGenderSelectionIds(int[] genderSelectionIds) {
        // Like the other selection id setters, this stores the array reference as given; null
        // replaces the empty default and makes the getter return null.
        this.genderSelectionIds = genderSelectionIds;
    }

    public void setEyeColorSelectionIds(int[] eyeColorSelectionIds) {
        this.eyeColorSelectionIds = eyeColorSelectionIds;
    }

    public void setHairColorSelectionIds(int[] hairColorSelectionIds) {
        this.hairColorSelectionIds = hairColorSelectionIds;
    }

    public void setHairLengthSelectionIds(int[] hairLengthSelectionIds) {
        this.hairLengthSelectionIds = hairLengthSelectionIds;
    }

    public void setBeardFormSelectionIds(int[] beardFormSelectionIds) {
        this.beardFormSelectionIds = beardFormSelectionIds;
    }

    public void setTattooSelectionIds(int[] tattooSelectionIds) {
        this.tattooSelectionIds = tattooSelectionIds;
    }

    public void setPiercingSelectionIds(int[] piercingSelectionIds) {
        this.piercingSelectionIds = piercingSelectionIds;
    }

    public void setMaritalStateSelectionIds(int[] maritalStateSelectionIds) {
        this.maritalStateSelectionIds = maritalStateSelectionIds;
    }

    public void setLivingSelectionIds(int[] livingSelectionIds) {
        this.livingSelectionIds = livingSelectionIds;
    }

    public void setChildrenSelectionIds(int[] childrenSelectionIds) {
        this.childrenSelectionIds = childrenSelectionIds;
    }

    public void setSexOrientationSelectionIds(int[] sexOrientationSelectionIds) {
        this.sexOrientationSelectionIds = sexOrientationSelectionIds;
    }

    public void setSmokingSelectionIds(int[] smokingSelectionIds) {
        this.smokingSelectionIds = smokingSelectionIds;
    }

    public void setReligionSelectionIds(int[] religionSelectionIds) {
        this.religionSelectionIds = religionSelectionIds;
    }

    public void setEducationSelectionIds(int[] educationSelectionIds) {
        this.educationSelectionIds = educationSelectionIds;
    }

    public void setIncomeSelectionIds(int[] incomeSelectionIds) {
        this.incomeSelectionIds = incomeSelectionIds;
    }

    public void setInterestItems(List<InterestItem> interestItems) {
        // The list is kept by reference; passing null returns the query to its initial state with
        // no interest items.
        this.interestItems = interestItems;
    }

    public UserSource getSource() {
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

    public String getNickname() {
        return nickname;
    }

    public int getImages() {
        return images;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public float getHeightFrom() {
        return heightFrom;
    }

    public float getHeightTo() {
        return heightTo;
    }

    public float getWeightFrom() {
        return weightFrom;
    }

    public float getWeightTo() {
        return weightTo;
    }

    public int getLastAccessHours() {
        return lastAccessHours;
    }

    public TriState getFavoritesFilter() {
        return favoritesFilter;
    }

    public ContactMode[] getContactModes() {
        // Returns the stored array itself, so changes made through it change this query.
        return contactModes;
    }

    public int[] getGenderSelectionIds() {
        // Returns the same array object that was set, or this instance's empty default if none was
        // set.
        return genderSelectionIds;
    }

    public int[] getEyeColorSelectionIds() {
        return eyeColorSelectionIds;
    }

    public int[] getHairColorSelectionIds() {
        return hairColorSelectionIds;
    }

    public int[] getHairLengthSelectionIds() {
        return hairLengthSelectionIds;
    }

    public int[] getBeardFormSelectionIds() {
        return beardFormSelectionIds;
    }

    public int[] getTattooSelectionIds() {
        return tattooSelectionIds;
    }

    public int[] getPiercingSelectionIds() {
        return piercingSelectionIds;
    }

    public int[] getMaritalStateSelectionIds() {
        return maritalStateSelectionIds;
    }

    public int[] getLivingSelectionIds() {
        return livingSelectionIds;
    }

    public int[] getChildrenSelectionIds() {
        return childrenSelectionIds;
    }

    public int[] getSexOrientationSelectionIds() {
        return sexOrientationSelectionIds;
    }

    public int[] getSmokingSelectionIds() {
        return smokingSelectionIds;
    }

    public int[] getReligionSelectionIds() {
        return religionSelectionIds;
    }

    public int[] getEducationSelectionIds() {
        return educationSelectionIds;
    }

    public int[] getIncomeSelectionIds() {
        return incomeSelectionIds;
    }

    public List<InterestItem> getInterestItems() {
        // Returns the stored list itself, which is null unless setInterestItems was called with a
        // list.
        return interestItems;
    }

    public List<InterestItem> getInterests() {
        // A second accessor for the same field, so getInterests and getInterestItems always return
        // the same object.
        return interestItems;
    }
}
