/*
 * Holds one device's configuration and status as a Payload of type DeviceConfig. It covers
 * identity and sync point, owner and system states, timestamps, client settings, a GPS fix, a
 * separate location fix with its detection mode, five radius tiers of stored coordinates with
 * leave-area values, notification retry times and two endpoint URLs. Each field has its own getter
 * and setter, and no setter reads or changes another field, so callers may set fields in any
 * order. Only the three enum setters check their input: they turn null into Undefined, so the enum
 * getters never return null.
 */
package unnamed;

import java.util.Date;

/**
 * A mutable record whose getText and getId both return the id. Numeric fields start at zero, so an
 * unset value cannot be told apart from a real zero.
 */
public class DeviceInfo implements Payload {

	/**
	 * No setter validates the id; a null or duplicate value is stored as given.
	 */
	private String id = null;
	/**
	 * Stored as a long; setSyncPointId accepts any value, negative or lower than the current one,
	 * without a check.
	 */
	private long syncPointId = 0;
	private String secret = null;
	private String lastSecret = null;
	private boolean currentDevice = false;
	/**
	 * These start at Undefined rather than null, and setOwnerState and setSystemState keep that
	 * rule by mapping null to Undefined.
	 */
	private ItemState ownerState = ItemState.Undefined;
	private ItemState systemState = ItemState.Undefined;
	/**
	 * Every Date setter stores the reference it is given without copying it, so a later change to
	 * the caller's Date object also shows up here.
	 */
	private Date created = null;
	private Date deviceTime = null;
	private Date lastAccess = null;
	private Date lastInteraction = null;
	
	/**
	 * Kept as a float, so 1.10 and 1.1 are the same stored value; compare versions numerically,
	 * not as text.
	 */
	private float softwareVersion = 0.0f;
	private String currentMenuSelection = null;
	private String currentUserConfigId = null;
	private String menuSearchPhraseQueryId = null;
	/**
	 * Neither notification setter checks its value; any int sound and any String vibrate value,
	 * null included, is stored unchanged.
	 */
	private int notificationMessageSound = 0;
	private String notificationMessageVibrate = null;
	
	/**
	 * The GPS fix and the location fix below are separate, and each has its own last-modified
	 * date. The coordinate setters never update those dates, so a caller that stores new
	 * coordinates must also call the matching last-modified setter.
	 */
	private double gpsLatitude = 0.0;
	private double gpsLongitude = 0.0;
	private Date gpsLastModified = null;
	private double locationLatitude = 0.0;
	private double locationLongitude = 0.0;
	private Date locationLastModified = null;
	private LocationSource locationDetectMode = LocationSource.Undefined;
	
	
	
	private String locationDescription = null;
	/**
	 * Each of the five tiers (1, 5, 10, 20 and 50 km) holds an int leave-area value plus a
	 * latitude and longitude pair. The tiers share no state, so setting one tier leaves the others
	 * unchanged, and a tier that was never set reads 0, 0.0 and 0.0.
	 */
	private int locationLeaveAreaStep1km = 0;
	
	private double locationLatitudeStep1km = 0.0;
	private double locationLongitudeStep1km = 0.0;
	private int locationLeaveAreaStep5km = 0;
	private double locationLatitudeStep5km = 0.0;
	private double locationLongitudeStep5km = 0.0;
	
	private int locationLeaveAreaStep10km = 0;
	private double locationLatitudeStep10km = 0.0;
	private double locationLongitudeStep10km = 0.0;
	private int locationLeaveAreaStep20km = 0;
	private double locationLatitudeStep20km = 0.0;
	
	private double locationLongitudeStep20km = 0.0;
	private int locationLeaveAreaStep50km = 0;
	private double locationLatitudeStep50km = 0.0;
	private double locationLongitudeStep50km = 0.0;
	/**
	 * Both dates are null until set, so callers must handle null before comparing them with a
	 * time.
	 */
	private Date notificationApkUpdateLastTry = null;
	private Date notificationProtocolErrorLastTry = null;
	
	/**
	 * These URLs are stored as plain strings; the setters neither parse nor validate them, so a
	 * malformed value is kept and returned unchanged.
	 */
	private String syncNodeUrl = null;
	private String waitSocketUrl = null;
	
	
	public DeviceInfo() {
		super();
	}
	/**
	 * These getters for the 5 to 50 km tiers return the raw stored values without conversion.
	 */
	public int getLocationLeaveAreaStep5km() {
		return locationLeaveAreaStep5km;
	}
	public double getLocationLatitudeStep5km() {
		return locationLatitudeStep5km;
	}
	public double getLocationLongitudeStep5km() {
		return locationLongitudeStep5km;
	}
	public int getLocationLeaveAreaStep10km() {
		return locationLeaveAreaStep10km;
	}
	public double getLocationLatitudeStep10km() {
		return locationLatitudeStep10km;
	}
	public double getLocationLongitudeStep10km() {
		return locationLongitudeStep10km;
	}
	public int getLocationLeaveAreaStep20km() {
		return locationLeaveAreaStep20km;
	}
	public double getLocationLatitudeStep20km() {
		return locationLatitudeStep20km;
	}
	public double getLocationLongitudeStep20km() {
		return locationLongitudeStep20km;
	}
	public int getLocationLeaveAreaStep50km() {
		return locationLeaveAreaStep50km;
	}
	public double getLocationLatitudeStep50km() {
		return locationLatitudeStep50km;
	}
	public double getLocationLongitudeStep50km() {
		return locationLongitudeStep50km;
	}
	public Date getNotificationApkUpdateLastTry() {
		return notificationApkUpdateLastTry;
	}
	public Date getNotificationProtocolErrorLastTry() {
		return notificationProtocolErrorLastTry;
	}
	public String getSyncNodeUrl() {
		return syncNodeUrl;
	}
	public String getWaitSocketUrl() {
		return waitSocketUrl;
	}
	
	/**
	 * Returns the same field as getId.
	 */
	@Override
	public String getText() {
		return this.id;
	}
	public void setGpsLatitude(double gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}
	public void setSoftwareVersion(float softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	public void setNotificationMessageSound(int notificationMessageSound) {
		this.notificationMessageSound = notificationMessageSound;
	}
	public void setSyncPointId(long syncPointId) {
		this.syncPointId = syncPointId;
	}
	public void setOwnerState(ItemState state) {
		// Null and Undefined both give Undefined here, so a caller cannot tell a state cleared
		// with null from one that was never set.
		this.ownerState = (state==null) ? ItemState.Undefined : state;
	}
	public void setSystemState(ItemState systemState) {
		this.systemState = (systemState==null) ? ItemState.Undefined : systemState;
	}
	public void setLocationDetectMode(LocationSource locationDetectMode) {
		// Uses the same null-to-Undefined mapping as the two state setters, so
		// getLocationDetectMode never returns null.
		this.locationDetectMode = (locationDetectMode==null) ? LocationSource.Undefined : locationDetectMode;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	

	/**
	 * Plain flag with no check across instances; more than one DeviceInfo object can hold true at
	 * the same time.
	 */
	public void setCurrentDevice(boolean currentDevice) {
		this.currentDevice = currentDevice;
	}
	/**
	 * Fixed to DeviceConfig, so NodeVisitor.spread routes this type to visitDeviceConfig.
	 */
	@Override
	public MessageType getType() {
		return MessageType.DeviceConfig;
	}
	public void setGpsLongitude(double gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}
	public void setLocationLeaveAreaStep1km(int locationLeaveAreaStep1km) {
		this.locationLeaveAreaStep1km = locationLeaveAreaStep1km;
	}
	/**
	 * Does not change lastSecret. To keep the previous value, read getSecret and pass it to
	 * setLastSecret before calling this.
	 */
	public void setSecret(String secret) {
		this.secret = secret;
	}
	/**
	 * deviceTime, created, lastAccess and lastInteraction are all independent; none is derived
	 * from another, so each must be set separately.
	 */
	public void setDeviceTime(Date deviceTime) {
		this.deviceTime = deviceTime;
	}
	
	public String getId() {
		return this.id;
	}
	/**
	 * Sets only locationLatitude; locationLastModified and locationDetectMode keep their earlier
	 * values until they are set separately.
	 */
	public void setLocationLatitude(double value) {
		this.locationLatitude = value;
	}
	public void setLocationLeaveAreaStep5km(int locationLeaveAreaStep5km) {
		this.locationLeaveAreaStep5km = locationLeaveAreaStep5km;
	}
	public void setLastSecret(String lastSecret) {
		this.lastSecret = lastSecret;
	}
	public void setLastAccess(Date lastAccess) {
		this.lastAccess = lastAccess;
	}
	public long getSyncPointId() {
		return syncPointId;
	}
	public String getSecret() {
		return secret;
	}
	public String getLastSecret() {
		return lastSecret;
	}
	public void setLocationLongitude(double locationLongitude) {
		this.locationLongitude = locationLongitude;
	}
	public void setLocationLeaveAreaStep10km(int locationLeaveAreaStep10km) {
		this.locationLeaveAreaStep10km = locationLeaveAreaStep10km;
	}
	 
	public void setCurrentMenuSelection(String currentMenuSelection) {
		this.currentMenuSelection = currentMenuSelection;
	}
	public void setLastInteraction(Date lastInteraction) {
		this.lastInteraction = lastInteraction;
	}
	public void setLocationLatitudeStep1km(double locationLatitudeStep1km) {
		this.locationLatitudeStep1km = locationLatitudeStep1km;
	}
	public void setLocationLeaveAreaStep20km(int locationLeaveAreaStep20km) {
		this.locationLeaveAreaStep20km = locationLeaveAreaStep20km;
	}
	public void setCurrentUserConfigId(String currentUserConfigId) {
		this.currentUserConfigId = currentUserConfigId;
	}
	public void setGpsLastModified(Date gpsLastModified) {
		this.gpsLastModified = gpsLastModified;
	}
	public void setLocationLongitudeStep1km(double locationLongitudeStep1km) {
		this.locationLongitudeStep1km = locationLongitudeStep1km;
	}
	public void setLocationLeaveAreaStep50km(int locationLeaveAreaStep50km) {
		this.locationLeaveAreaStep50km = locationLeaveAreaStep50km;
	}
	public void setMenuSearchPhraseQueryId(String menuSearchPhraseQueryId) {
		this.menuSearchPhraseQueryId = menuSearchPhraseQueryId;
	}
	public void setLocationLastModified(Date locationLastModified) {
		this.locationLastModified = locationLastModified;
	}
	public void setLocationLatitudeStep5km(double locationLatitudeStep5km) {
		this.locationLatitudeStep5km = locationLatitudeStep5km;
	}
	public void setNotificationMessageVibrate(String notificationMessageVibrate) {
		this.notificationMessageVibrate = notificationMessageVibrate;
	}
	public void setNotificationApkUpdateLastTry(Date notificationApkUpdateLastTry) {
		this.notificationApkUpdateLastTry = notificationApkUpdateLastTry;
	}
	public void setLocationLongitudeStep5km(double locationLongitudeStep5km) {
		this.locationLongitudeStep5km = locationLongitudeStep5km;
	}
	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}
	public void setNotificationProtocolErrorLastTry(Date notificationProtocolErrorLastTry) {
		this.notificationProtocolErrorLastTry = notificationProtocolErrorLastTry;
	}
	public void setLocationLatitudeStep10km(double locationLatitudeStep10km) {
		this.locationLatitudeStep10km = locationLatitudeStep10km;
	}
	public void setSyncNodeUrl(String syncNodeUrl) {
		this.syncNodeUrl = syncNodeUrl;
	}
	public void setLocationLongitudeStep10km(double locationLongitudeStep10km) {
		this.locationLongitudeStep10km = locationLongitudeStep10km;
	}
	public void setWaitSocketUrl(String waitSocketUrl) {
		this.waitSocketUrl = waitSocketUrl;
	}
	public void setLocationLatitudeStep20km(double locationLatitudeStep20km) {
		this.locationLatitudeStep20km = locationLatitudeStep20km;
	}
	public Date getLastAccess() {
		return lastAccess;
	}
	public void setLocationLongitudeStep20km(double locationLongitudeStep20km) {
		this.locationLongitudeStep20km = locationLongitudeStep20km;
	}
	public Date getLastInteraction() {
		return lastInteraction;
	}
	public void setLocationLatitudeStep50km(double locationLatitudeStep50km) {
		this.locationLatitudeStep50km = locationLatitudeStep50km;
	}
	public void setLocationLongitudeStep50km(double locationLongitudeStep50km) {
		this.locationLongitudeStep50km = locationLongitudeStep50km;
	}
	public float getSoftwareVersion() {
		return softwareVersion;
	}
	public String getCurrentMenuSelection() {
		return currentMenuSelection;
	}
	public String getCurrentUserConfigId() {
		return currentUserConfigId;
	}
	public String getMenuSearchPhraseQueryId() {
		return menuSearchPhraseQueryId;
	}
	public int getNotificationMessageSound() {
		return notificationMessageSound;
	}
	public String getNotificationMessageVibrate() {
		return notificationMessageVibrate;
	}
	public double getGpsLatitude() {
		return gpsLatitude;
	}
	public double getGpsLongitude() {
		return gpsLongitude;
	}
	public Date getGpsLastModified() {
		return gpsLastModified;
	}
	public double getLocationLatitude() {
		return locationLatitude;
	}
	public double getLocationLongitude() {
		return locationLongitude;
	}
	public Date getLocationLastModified() {
		return locationLastModified;
	}
	public LocationSource getLocationDetectMode() {
		return locationDetectMode;
	}
	public boolean isCurrentDevice() {
		return currentDevice;
	}
	public ItemState getOwnerState() {
		return ownerState;
	}
	public ItemState getSystemState() {
		return systemState;
	}

	public Date getCreated() {
		return created;
	}
	public Date getDeviceTime() {
		return deviceTime;
	}
	public String getLocationDescription() {
		return locationDescription;
	}
	/**
	 * The 1 km tier getters follow the same raw-value rule as the other tiers, returning 0 and 0.0
	 * until set.
	 */
	public int getLocationLeaveAreaStep1km() {
		return locationLeaveAreaStep1km;
	}
	public double getLocationLatitudeStep1km() {
		return locationLatitudeStep1km;
	}
	public double getLocationLongitudeStep1km() {
		return locationLongitudeStep1km;
	}
	
}
