package unnamed;

import java.util.Date;

/**
 * A mutable record whose getText and getDisplayName both return the name. The separate label field
 * is independent of the name. Numeric fields start at zero, so an unset value cannot be told apart
 * from a real zero.
 */
public class DeviceInfo implements Payload {

	private String name = null;
	private long ticks = 0;
	private String address = null;
	private String serial = null;
	private boolean enabled = false;
	/**
	 * These three enum fields start at Undefined, and their setters map null to Undefined. Their
	 * getters therefore never return null.
	 */
	private ItemState status = ItemState.Undefined;
	private ItemState mode = ItemState.Undefined;
	private Date createdAt = null;
	private Date updatedAt = null;
	private Date lastSeen = null;
	private Date expiresAt = null;
	
	/**
	 * The only float field; every other measurement here is a double.
	 */
	private float level = 0.0f;
	private String model = null;
	private String firmware = null;
	private String vendor = null;
	private int channel = 0;
	private String label = null;
	
	/**
	 * The coordinate setters store any double as given, including NaN or values outside the usual
	 * latitude and longitude ranges.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private Date startedAt = null;
	private double altitude = 0.0;
	private double heading = 0.0;
	private Date endedAt = null;
	private LocationSource category = LocationSource.Undefined;
	
	
	
	private String token = null;
	private int retries = 0;
	
	private double speed = 0.0;
	private double pitch = 0.0;
	private int count = 0;
	private double temperature = 0.0;
	private double humidity = 0.0;
	
	private int errors = 0;
	private double voltage = 0.0;
	private double current = 0.0;
	private int signal = 0;
	private double power = 0.0;
	
	private double energy = 0.0;
	private int interval = 0;
	private double distance = 0.0;
	private double weight = 0.0;
	private Date measuredAt = null;
	private Date syncedAt = null;
	
	private String nickname = null;
	private String locale = null;
	
	
	public DeviceInfo() {
		super();
	}
	public int getCount() {
		return count;
	}
	public double getTemperature() {
		return temperature;
	}
	public double getHumidity() {
		return humidity;
	}
	public int getErrors() {
		return errors;
	}
	public double getVoltage() {
		return voltage;
	}
	public double getCurrent() {
		return current;
	}
	public int getSignal() {
		return signal;
	}
	public double getPower() {
		return power;
	}
	public double getEnergy() {
		return energy;
	}
	public int getInterval() {
		return interval;
	}
	public double getDistance() {
		return distance;
	}
	public double getWeight() {
		return weight;
	}
	public Date getMeasuredAt() {
		return measuredAt;
	}
	public Date getSyncedAt() {
		return syncedAt;
	}
	public String getNickname() {
		return nickname;
	}
	public String getLocale() {
		return locale;
	}
	
	/**
	 * Returns the same field as getDisplayName, not the label.
	 */
	@Override
	public String getText() {
		return this.name;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLevel(float level) {
		this.level = level;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public void setTicks(long ticks) {
		this.ticks = ticks;
	}
	/**
	 * A null state becomes Undefined, so null is never stored.
	 */
	public void setStatus(ItemState state) {
		this.status = (state==null) ? ItemState.Undefined : state;
	}
	public void setMode(ItemState mode) {
		this.mode = (mode==null) ? ItemState.Undefined : mode;
	}
	public void setCategory(LocationSource category) {
		this.category = (category==null) ? LocationSource.Undefined : category;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Every Date setter keeps the caller's object itself. Later changes the caller makes to that
	 * Date show up through the getter, and a getter hands out the stored object in the same way.
	 */
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * Fixed, so NodeVisitor.spread always routes this record to visitDeviceConfig.
	 */
	@Override
	public MessageType getType() {
		return MessageType.DeviceConfig;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setRetries(int retries) {
		this.retries = retries;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	public String getDisplayName() {
		return this.name;
	}
	public void setAltitude(double value) {
		this.altitude = value;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public void setLastSeen(Date lastSeen) {
		this.lastSeen = lastSeen;
	}
	public long getTicks() {
		return ticks;
	}
	public String getAddress() {
		return address;
	}
	public String getSerial() {
		return serial;
	}
	public void setHeading(double heading) {
		this.heading = heading;
	}
	public void setErrors(int errors) {
		this.errors = errors;
	}
	 
	public void setModel(String model) {
		this.model = model;
	}
	public void setExpiresAt(Date expiresAt) {
		this.expiresAt = expiresAt;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public void setStartedAt(Date startedAt) {
		this.startedAt = startedAt;
	}
	public void setPitch(double pitch) {
		this.pitch = pitch;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public void setEndedAt(Date endedAt) {
		this.endedAt = endedAt;
	}
	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setMeasuredAt(Date measuredAt) {
		this.measuredAt = measuredAt;
	}
	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setSyncedAt(Date syncedAt) {
		this.syncedAt = syncedAt;
	}
	public void setVoltage(double voltage) {
		this.voltage = voltage;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setCurrent(double current) {
		this.current = current;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public void setPower(double power) {
		this.power = power;
	}
	public Date getLastSeen() {
		return lastSeen;
	}
	public void setEnergy(double energy) {
		this.energy = energy;
	}
	public Date getExpiresAt() {
		return expiresAt;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public float getLevel() {
		return level;
	}
	public String getModel() {
		return model;
	}
	public String getFirmware() {
		return firmware;
	}
	public String getVendor() {
		return vendor;
	}
	public int getChannel() {
		return channel;
	}
	public String getLabel() {
		return label;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public Date getStartedAt() {
		return startedAt;
	}
	public double getAltitude() {
		return altitude;
	}
	public double getHeading() {
		return heading;
	}
	public Date getEndedAt() {
		return endedAt;
	}
	public LocationSource getCategory() {
		return category;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public ItemState getStatus() {
		return status;
	}
	public ItemState getMode() {
		return mode;
	}

	public Date getCreatedAt() {
		return createdAt;
	}
	public Date getUpdatedAt() {
		return updatedAt;
	}
	public String getToken() {
		return token;
	}
	public int getRetries() {
		return retries;
	}
	public double getSpeed() {
		return speed;
	}
	public double getPitch() {
		return pitch;
	}
	
}
