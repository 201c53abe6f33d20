package unnamed;

import java.util.Date;

/**
 * Profile of one user. getText, getId and getKey all return the node id. The ids of the config
 * nodes and relation lists are strings that stay null until set.
 */
public class UserConfig implements ImageSource {

    /**
     * Node id of this user config (userconfigid).
     */
    private String id = null;
    /**
     * Node id of the user's personals (personalsid).
     */
    private String personalsId = null;
    /**
     * User chat number (userchatnr).
     */
    private long userChatNr = 0;
    /**
     * State set by the owner (ownerstate).
     */
    private Visibility ownerState = Visibility.Undefined;
    /**
     * State set by the system (systemstate).
     */
    private Visibility2 systemState = Visibility2.Undefined;
    /**
     * True if the user is an admin user (adminuser).
     */
    private boolean adminUser = false;
    /**
     * True if the user is a test user (testuser).
     */
    private boolean testUser = false;
    /**
     * Creation date and time (created).
     */
    private Date created = null;
    /**
     * Last interaction date and time (lastinteraction).
     */
    private Date lastInteraction = null;
    /**
     * Contact modes (contactmodes).
     */
    private ContactMode[] contactModes = new ContactMode[0];
    /**
     * Location latitude degrees.
     */
    private double latitude = 0;
    /**
     * Location longitude degrees.
     */
    private double longitude = 0;
    /**
     * Time of the last location change (locationlastmod).
     */
    private Date locationLastModified = null;
    /**
     * How the location is detected (locationdetectmode).
     */
    private LocationSource locationDetectMode = LocationSource.Undefined;
    /**
     * Location description, e.g. the city (locationdescription).
     */
    private String locationDescription = null;
    /**
     * Total credits (creditstotalcount).
     */
    private int creditsTotalCount = 0;
    /**
     * Credits ranking in percent (creditsrankingpercent).
     */
    private int creditsRankingPercent = 0;
    /**
     * Node id of the users config.
     */
    private String usersConfigId = null;
    /**
     * Node id of the dialogs config.
     */
    private String dialogsConfigId = null;
    /**
     * Node id of the chats config.
     */
    private String chatsConfigId = null;
    /**
     * Node id of the news config.
     */
    private String newsConfigId = null;
    /**
     * Node id of the coupons config.
     */
    private String couponsConfigId = null;
    /**
     * Node id of the classifieds config.
     */
    private String classifiedsConfigId = null;
    /**
     * Node id of the events config.
     */
    private String eventsConfigId = null;
    /**
     * Node id of the relation list of favorite interests (relationmefavinterest).
     */
    private String favoriteInterestsId = null;
    /**
     * Node id of the relation list of favorite users (relationmefavuser).
     */
    private String favoritesId = null;
    /**
     * Node id of the relation list of users the user likes (relationmelikeuser).
     */
    private String likedUsersId = null;
    /**
     * Node id of the relation list of users the user loves (relationmeloveuser).
     */
    private String lovedUsersId = null;
    /**
     * Node id of the relation list of ignored users (relationmeignoreuser).
     */
    private String ignoredUsersId = null;
    /**
     * Node id of the relation list of blocked users (relationmeblockuser).
     */
    private String blockedUsersId = null;
    /**
     * Node id of the relation list of favorite events (relationmefavevent).
     */
    private String favoriteEventsId = null;
    /**
     * Node id of the relation list of liked events (relationmelikeevent).
     */
    private String likedEventsId = null;
    /**
     * Node id of the relation list of favorite images (relationmefavimage).
     */
    private String favoriteImagesId = null;
    /**
     * Node id of the relation list of liked images (relationmelikeimage).
     */
    private String likedImagesId = null;
    /**
     * Node id of the relation list of favorite messages (relationmefavmessage).
     */
    private String favoriteMessagesId = null;
    /**
     * Node id of the relation list of liked messages (relationmelikemessage).
     */
    private String likedMessagesId = null;
    /**
     * Node id of the relation list of users who like the user (relationuserlikeme).
     */
    private String whoLikesMeId = null;
    /**
     * Node id of the relation list of users who love the user (relationuserloveme).
     */
    private String whoLovesMeId = null;
    /**
     * Node id of the relation list of chats the user is a member of (relationmememberchat).
     */
    private String memberChatsId = null;
    /**
     * Node id of the relation list of favorite chats (relationmefavchat).
     */
    private String favoriteChatsId = null;

    /**
     * Create a User Configuration object.
     */
    public UserConfig() {}


    /**
     * Like the other node id getters, this returns null until the matching setter is called.
     */
    public String getFavoriteInterestsId() {
        return favoriteInterestsId;
    }

    public String getIgnoredUsersId() {
        return ignoredUsersId;
    }

    public String getBlockedUsersId() {
        return blockedUsersId;
    }

    public String getFavoriteEventsId() {
        return favoriteEventsId;
    }

    public String getLikedEventsId() {
        return likedEventsId;
    }

    public String getFavoriteImagesId() {
        return favoriteImagesId;
    }

    public String getLikedImagesId() {
        return likedImagesId;
    }

    public String getFavoriteMessagesId() {
        return favoriteMessagesId;
    }

    public String getLikedMessagesId() {
        return likedMessagesId;
    }

    public String getMemberChatsId() {
        return memberChatsId;
    }

    public String getFavoriteChatsId() {
        return favoriteChatsId;
    }

    /**
     * Get the node id.
     * @return node id
     */
    @Override
    public String getText() {
        return id;
    }

    /**
     * Get the directive type.
     * @return directive type
     */
    @Override
    public MessageType getType() {
        return MessageType.UserConfig;
    }

    public void setLatitude(double latitude) {
        // The value is stored without a range check. Latitude and longitude default to 0, which
        // cannot be told apart from a real position at 0, 0.
        this.latitude = latitude;
    }

    public void setCreditsTotalCount(int creditsTotalCount) {
        this.creditsTotalCount = creditsTotalCount;
    }

    public void setUserChatNr(long userChatNr) {
        // The chat number stays 0 until set.
        this.userChatNr = userChatNr;
    }

    public void setLocationDetectMode(LocationSource locationDetectMode) {
        // null becomes Undefined, so getLocationDetectMode never returns null.
        this.locationDetectMode = locationDetectMode == null ? LocationSource.Undefined : locationDetectMode;
    }

    public void setOwnerState(Visibility ownerState) {
        // null becomes Undefined, so getOwnerState never returns null.
        this.ownerState = ownerState == null ? Visibility.Undefined : ownerState;
    }

    public void setSystemState(Visibility2 systemState) {
        // null becomes Undefined, so getSystemState never returns null.
        this.systemState = systemState == null ? Visibility2.Undefined : systemState;
    }

    public void setId(String id) {
        // This same field backs getText, getId and getKey.
        this.id = id;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setAdminUser(boolean adminUser) {
        // The flag is stored as given. Nothing ties it to any other field.
        this.adminUser = adminUser;
    }

    public void setContactModes(ContactMode[] contactModes) {
        // The array is kept by reference, not copied. null is stored too, although the field
        // starts as an empty array, so getContactModes can return null.
        this.contactModes = contactModes;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCreditsRankingPercent(int creditsRankingPercent) {
        // The percentage is a plain int with no range check, and 0 means unset.
        this.creditsRankingPercent = creditsRankingPercent;
    }

    public void setPersonalsId(String personalsId) {
        this.personalsId = personalsId;
    }

    public void setLastInteraction(Date lastInteraction) {
        this.lastInteraction = lastInteraction;
    }

    public void setTestUser(boolean testUser) {
        // The flag is stored as given. Nothing ties it to created or lastInteraction.
        this.testUser = testUser;
    }

    /**
     * This returns the same value as getText.
     */
    public String getId() {
        return id;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public void setLocationLastModified(Date locationLastModified) {
        // The Date is kept by reference, as are created and lastInteraction.
        this.locationLastModified = locationLastModified;
    }

    public long getUserChatNr() {
        return userChatNr;
    }

    public void setUsersConfigId(String usersConfigId) {
        this.usersConfigId = usersConfigId;
    }

    public String getPersonalsId() {
        return personalsId;
    }

    public void setDialogsConfigId(String dialogsConfigId) {
        this.dialogsConfigId = dialogsConfigId;
    }

    public Visibility getOwnerState() {
        return ownerState;
    }

    public void setChatsConfigId(String chatsConfigId) {
        this.chatsConfigId = chatsConfigId;
    }

    public Visibility2 getSystemState() {
        return systemState;
    }

    public void setNewsConfigId(String newsConfigId) {
        this.newsConfigId = newsConfigId;
    }

    public boolean isAdminUser() {
        return adminUser;
    }

    public void setCouponsConfigId(String couponsConfigId) {
        this.couponsConfigId = couponsConfigId;
    }

    public boolean isTestUser() {
        return testUser;
    }

    public void setClassifiedsConfigId(String classifiedsConfigId) {
        this.classifiedsConfigId = classifiedsConfigId;
    }

    public Date getCreated() {
        return created;
    }

    public void setEventsConfigId(String eventsConfigId) {
        this.eventsConfigId = eventsConfigId;
    }

    public Date getLastInteraction() {
        return lastInteraction;
    }

    public void setFavoriteInterestsId(String favoriteInterestsId) {
        this.favoriteInterestsId = favoriteInterestsId;
    }

    public ContactMode[] getContactModes() {
        // Callers get the stored array itself, so changes to it alter this profile.
        return contactModes;
    }

    public void setFavoritesId(String favoritesId) {
        this.favoritesId = favoritesId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLikedUsersId(String likedUsersId) {
        this.likedUsersId = likedUsersId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLovedUsersId(String lovedUsersId) {
        this.lovedUsersId = lovedUsersId;
    }

    public Date getLocationLastModified() {
        return locationLastModified;
    }

    public void setIgnoredUsersId(String ignoredUsersId) {
        this.ignoredUsersId = ignoredUsersId;
    }

    public LocationSource getLocationDetectMode() {
        return locationDetectMode;
    }

    public void setBlockedUsersId(String blockedUsersId) {
        this.blockedUsersId = blockedUsersId;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setFavoriteEventsId(String favoriteEventsId) {
        this.favoriteEventsId = favoriteEventsId;
    }

    public int getCreditsTotalCount() {
        return creditsTotalCount;
    }

    public void setLikedEventsId(String likedEventsId) {
        this.likedEventsId = likedEventsId;
    }

    public int getCreditsRankingPercent() {
        return creditsRankingPercent;
    }

    public void setFavoriteImagesId(String favoriteImagesId) {
        this.favoriteImagesId = favoriteImagesId;
    }

    public String getUsersConfigId() {
        return usersConfigId;
    }

    public void setLikedImagesId(String likedImagesId) {
        this.likedImagesId = likedImagesId;
    }

    public String getDialogsConfigId() {
        return dialogsConfigId;
    }

    public void setFavoriteMessagesId(String favoriteMessagesId) {
        this.favoriteMessagesId = favoriteMessagesId;
    }

    public String getChatsConfigId() {
        return chatsConfigId;
    }

    public void setLikedMessagesId(String likedMessagesId) {
        this.likedMessagesId = likedMessagesId;
    }

    public String getNewsConfigId() {
        return newsConfigId;
    }

    public void setWhoLikesMeId(String whoLikesMeId) {
        this.whoLikesMeId = whoLikesMeId;
    }

    public String getCouponsConfigId() {
        return couponsConfigId;
    }

    public void setWhoLovesMeId(String whoLovesMeId) {
        this.whoLovesMeId = whoLovesMeId;
    }

    public String getClassifiedsConfigId() {
        return classifiedsConfigId;
    }

    public void setMemberChatsId(String memberChatsId) {
        this.memberChatsId = memberChatsId;
    }

    public String getEventsConfigId() {
        return eventsConfigId;
    }

    public void setFavoriteChatsId(String favoriteChatsId) {
        this.favoriteChatsId = favoriteChatsId;
    }

    public String getKey() {
        return id;
    }

    // Ids of the relation lists, under the names of their pages.
    public String getFavoritesId() {
        return favoritesId;
    }

    public String getLikedUsersId() {
        return likedUsersId;
    }

    public String getLovedUsersId() {
        return lovedUsersId;
    }

    public String getWhoLikesMeId() {
        return whoLikesMeId;
    }

    public String getWhoLovesMeId() {
        return whoLovesMeId;
    }
}
