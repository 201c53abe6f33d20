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
     * User full name.
     */
    private String name = null;
    /**
     * User account creation time.
     */
    private long creationTime = 0;
    /**
     * Information visibility.
     */
    private Visibility visibility = Visibility.Undefined;
    /**
     * Account state.
     */
    private Visibility2 accountState = Visibility2.Undefined;
    /**
     * True if the user is verified.
     */
    private boolean verified = false;
    /**
     * True if the user is online.
     */
    private boolean online = false;
    /**
     * Last login date and time.
     */
    private Date lastLogin = null;
    /**
     * Last account activity date and time.
     */
    private Date lastUpdate = null;
    /**
     * Chat modes.
     */
    private ContactMode[] statuses = new ContactMode[0];
    /**
     * Location latitude degrees.
     */
    private double latitude = 0;
    /**
     * Location longitude degrees.
     */
    private double longitude = 0;
    /**
     * User birth date.
     */
    private Date birthday = null;
    /**
     * Membership location.
     */
    private LocationSource membership = LocationSource.Undefined;
    /**
     * User biography.
     */
    private String bio = null;
    /**
     * User age.
     */
    private int age = 0;
    /**
     * User height.
     */
    private int height = 0;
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

    public void setAge(int age) {
        // Age and birthday are set separately. Nothing here derives one from the other or keeps
        // them consistent.
        this.age = age;
    }

    public void setCreationTime(long creationTime) {
        // Creation time is a raw long, while lastLogin and lastUpdate are Dates. It stays 0 until
        // set.
        this.creationTime = creationTime;
    }

    public void setMembership(LocationSource membership) {
        // null becomes Undefined, so getMembership never returns null.
        this.membership = membership == null ? LocationSource.Undefined : membership;
    }

    public void setVisibility(Visibility visibility) {
        // null becomes Undefined, so getVisibility never returns null.
        this.visibility = visibility == null ? Visibility.Undefined : visibility;
    }

    public void setAccountState(Visibility2 accountState) {
        // null becomes Undefined, so getAccountState never returns null.
        this.accountState = accountState == null ? Visibility2.Undefined : accountState;
    }

    public void setId(String id) {
        // This same field backs getText, getId and getKey.
        this.id = id;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setVerified(boolean verified) {
        // The flag is stored as given. Nothing ties it to any other field.
        this.verified = verified;
    }

    public void setStatuses(ContactMode[] statuses) {
        // The array is kept by reference, not copied. null is stored too, although the field
        // starts as an empty array, so getStatuses can return null.
        this.statuses = statuses;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setHeight(int height) {
        // Height is a plain int with no range check, and 0 means unset.
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setOnline(boolean online) {
        // The flag is stored as given. Nothing ties it to lastLogin or lastUpdate.
        this.online = online;
    }

    /**
     * This returns the same value as getText.
     */
    public String getId() {
        return id;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setBirthday(Date birthday) {
        // The Date is kept by reference, as are lastLogin and lastUpdate.
        this.birthday = birthday;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setUsersConfigId(String usersConfigId) {
        this.usersConfigId = usersConfigId;
    }

    public String getName() {
        return name;
    }

    public void setDialogsConfigId(String dialogsConfigId) {
        this.dialogsConfigId = dialogsConfigId;
    }

    public Visibility getVisibility() {
        return visibility;
    }

    public void setChatsConfigId(String chatsConfigId) {
        this.chatsConfigId = chatsConfigId;
    }

    public Visibility2 getAccountState() {
        return accountState;
    }

    public void setNewsConfigId(String newsConfigId) {
        this.newsConfigId = newsConfigId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setCouponsConfigId(String couponsConfigId) {
        this.couponsConfigId = couponsConfigId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setClassifiedsConfigId(String classifiedsConfigId) {
        this.classifiedsConfigId = classifiedsConfigId;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setEventsConfigId(String eventsConfigId) {
        this.eventsConfigId = eventsConfigId;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setFavoriteInterestsId(String favoriteInterestsId) {
        this.favoriteInterestsId = favoriteInterestsId;
    }

    public ContactMode[] getStatuses() {
        // Callers get the stored array itself, so changes to it alter this profile.
        return statuses;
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

    public Date getBirthday() {
        return birthday;
    }

    public void setIgnoredUsersId(String ignoredUsersId) {
        this.ignoredUsersId = ignoredUsersId;
    }

    public LocationSource getMembership() {
        return membership;
    }

    public void setBlockedUsersId(String blockedUsersId) {
        this.blockedUsersId = blockedUsersId;
    }

    public String getBio() {
        return bio;
    }

    public void setFavoriteEventsId(String favoriteEventsId) {
        this.favoriteEventsId = favoriteEventsId;
    }

    public int getAge() {
        return age;
    }

    public void setLikedEventsId(String likedEventsId) {
        this.likedEventsId = likedEventsId;
    }

    public int getHeight() {
        return height;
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
