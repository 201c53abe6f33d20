/*
 * Holds one place, reported as MessageType.Place, with placeId as its Payload text. It carries an
 * OwnerType, an address, contact details, a coordinate pair, two flags, a radius and an update
 * date. Many accessors are second names: text, content and placeId share placeId; score and radius
 * share radius; enabled and autoCoord share one flag, visible and verified the other; zip shares
 * postcode, region shares state and lastModified shares updatedAt.
 */
package unnamed;

import java.util.Date;

public class PlaceData implements ImageSource {
	public PlaceData() {
		placeId = null;
		// ownerType starts as Undefined, but setOwnerType stores whatever value it is given, null
		// included.
		ownerType = OwnerType.Undefined;
		name = null;
		street = null;
		city = null;
		state = null;
		postcode = null;
		country = null;
		phone = null;
		website = null;
		email = null;
		// Coordinates are stored as doubles here, unlike the float pair in PersonalsData.
		latitude = 0.0;
		longitude = 0.0;
		// A new place has autoCoord and verified unset until set.
		autoCoord = false;
		verified = false;
		radius = 0.0f;
		updatedAt = null;
		note = null;
	}
	
	@Override
	public String getText() {
		return placeId;
	}
	
	public void setLatitude(double value) {
		latitude = value;
	}
	
	public void setLongitude(double value) {
		longitude = value;
	}
	
	/**
	 * setScore writes radius, so after setScore(2.5f) getRadius() returns 2.5f.
	 */
	public void setScore(float value) {
		radius = value;
	}
	
	public void setOwnerType(OwnerType value) {
		ownerType = value;
	}
	
	public void setText(String value) {
		placeId = value;
	}
	
	public void setUpdatedAt(Date value) {
		updatedAt = value;
	}
	
	/**
	 * setEnabled writes autoCoord, so isEnabled and isAutoCoord always agree.
	 */
	public void setEnabled(boolean value) {
		autoCoord = value;
	}
	
	@Override
	public MessageType getType() {
		return MessageType.Place;
	}
	
	/**
	 * setVisible writes verified, so isVisible and isVerified read the same flag.
	 */
	public void setVisible(boolean value) {
		verified = value;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public String getContent() {
		return placeId;
	}
	
	/**
	 * street is its own field, and line1, line2 and line3 are separate from it, so setting one
	 * leaves the others untouched.
	 */
	public void setStreet(String value) {
		street = value;
	}
	
	public void setCity(String value) {
		city = value;
	}
	
	public void setState(String value) {
		state = value;
	}
	
	public void setPostcode(String value) {
		postcode = value;
	}
	
	public void setCountry(String value) {
		country = value;
	}
	
	public void setPhone(String value) {
		phone = value;
	}
	
	public void setWebsite(String value) {
		website = value;
	}
	
	public void setEmail(String value) {
		email = value;
	}
	
	public OwnerType getOwnerType() {
		return ownerType;
	}
	
	public String getName() {
		return name;
	}
	
	public String getStreet() {
		return street;
	}
	
	public String getCity() {
		return city;
	}
	
	public String getState() {
		return state;
	}
	
	public String getPostcode() {
		return postcode;
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getWebsite() {
		return website;
	}
	
	public String getEmail() {
		return email;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public boolean isEnabled() {
		return autoCoord;
	}
	
	public boolean isVisible() {
		return verified;
	}
	
	public float getScore() {
		return radius;
	}
	
	public Date getUpdatedAt() {
		return updatedAt;
	}
	
	// Names PlaceXml uses for the fields above.
	public String getPlaceId() {
		return placeId;
	}
	public void setPlaceId(String value) {
		placeId = value;
	}
	public String getZip() {
		return postcode;
	}
	public void setZip(String value) {
		postcode = value;
	}
	public String getRegion() {
		return state;
	}
	public void setRegion(String value) {
		state = value;
	}
	public float getRadius() {
		return radius;
	}
	public void setRadius(float value) {
		radius = value;
	}
	/**
	 * lastModified is updatedAt under another name and is null until set.
	 */
	public Date getLastModified() {
		return updatedAt;
	}
	public void setLastModified(Date value) {
		updatedAt = value;
	}
	public boolean isAutoCoord() {
		return autoCoord;
	}
	public void setAutoCoord(boolean value) {
		autoCoord = value;
	}
	public boolean isVerified() {
		return verified;
	}
	public void setVerified(boolean value) {
		verified = value;
	}
	/**
	 * The three address lines and imageId are not set in the constructor; their initialisers make
	 * them null, and no accessors other than their own reach them.
	 */
	public String getLine1() {
		return line1;
	}
	public void setLine1(String value) {
		line1 = value;
	}
	public String getLine2() {
		return line2;
	}
	public void setLine2(String value) {
		line2 = value;
	}
	public String getLine3() {
		return line3;
	}
	public void setLine3(String value) {
		line3 = value;
	}
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String value) {
		imageId = value;
	}
	
	private String placeId;
	private OwnerType ownerType;
	private String name;
	private String street;
	private String city;
	private String state;
	private String postcode;
	private String country;
	private String phone;
	private String website;
	private String email;
	private double latitude;
	private double longitude;
	private boolean autoCoord;
	private boolean verified;
	private float radius;
	private Date updatedAt;
	private String note;
	private String line1 = null;
	private String line2 = null;
	private String line3 = null;
	private String imageId = null;
}
