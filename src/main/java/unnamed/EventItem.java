package unnamed;

import java.util.Date;

/**
 * One event. The token is the node id. flags holds the repeat weekdays as bits numbered like
 * Calendar.DAY_OF_WEEK (1 = Sunday … 7 = Saturday). As an ImageRequest its flyer (image id) is
 * stored under the token.
 */
public class EventItem implements ImageRequest {

	private String token = null;
	private Date startDate = null;
	private Date endDate = null;
	private int flags = 0;
	private String place = null;
	private String title = null;
	private String description = null;
	private String imageId = null;
	private String location = null;
	private String street = null;
	private String zip = null;
	private String city = null;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private boolean autoCoord = false;
	private Date modified = null;
	private Date lastScan = null;
	private int favoriteCount = 0;
	private Date lastFeed = null;
	private String fbCopyEventId = null;
	private String fbCopyImageId = null;

	public EventItem() {}

	@Override
	public String getText() {
		return token;
	}

	@Override
	public MessageType getType() {
		return MessageType.Event;
	}

	public String getToken() {
		return token;
	}
	public void setKey(String token) {
		this.token = token;
	}
	@Override
	public String getId() {
		return token;
	}
	@Override
	public String getKey() {
		return token;
	}
	@Override
	public String getFile() {
		return imageId;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public boolean hasFlag(int day) {
		return (flags & (1 << day)) != 0;
	}
	// Repeated on weekdays, or lasting longer than one day.
	public boolean isLongEvent() {
		if (flags != 0) return true;
		return startDate != null && endDate != null && endDate.getTime() - startDate.getTime() > 24L * 60 * 60 * 1000;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public boolean isAutoCoord() {
		return autoCoord;
	}
	public void setAutoCoord(boolean autoCoord) {
		this.autoCoord = autoCoord;
	}
	public Date getModified() {
		return modified;
	}
	public void setModified(Date modified) {
		this.modified = modified;
	}
	public Date getLastScan() {
		return lastScan;
	}
	public void setLastScan(Date lastScan) {
		this.lastScan = lastScan;
	}
	public int getFavoriteCount() {
		return favoriteCount;
	}
	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
	public Date getLastFeed() {
		return lastFeed;
	}
	public void setLastFeed(Date lastFeed) {
		this.lastFeed = lastFeed;
	}
	public String getFbCopyEventId() {
		return fbCopyEventId;
	}
	public void setFbCopyEventId(String fbCopyEventId) {
		this.fbCopyEventId = fbCopyEventId;
	}
	public String getFbCopyImageId() {
		return fbCopyImageId;
	}
	public void setFbCopyImageId(String fbCopyImageId) {
		this.fbCopyImageId = fbCopyImageId;
	}
}
