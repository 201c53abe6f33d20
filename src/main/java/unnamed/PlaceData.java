package unnamed;

import java.util.Date;

/**
 * Place payload. Its fixed type Place makes NodeLoader wrap it in PlaceXml.
 */
public class PlaceData implements Payload {
	public PlaceData() {
		text = null;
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
		latitude = 0.0;
		longitude = 0.0;
		// A new place is neither enabled nor visible until set.
		enabled = false;
		visible = false;
		score = 0.0f;
		updatedAt = null;
		note = null;
	}
	
	@Override
	public String getText() {
		return text;
	}
	
	public void setLatitude(double value) {
		latitude = value;
	}
	
	public void setLongitude(double value) {
		longitude = value;
	}
	
	public void setScore(float value) {
		score = value;
	}
	
	/**
	 * Accepts null as given. Unlike ChatQuery's setters, null is not mapped to Undefined.
	 */
	public void setOwnerType(OwnerType value) {
		ownerType = value;
	}
	
	public void setText(String value) {
		text = value;
	}
	
	/**
	 * Stored by reference, so later changes to the passed Date show through.
	 */
	public void setUpdatedAt(Date value) {
		updatedAt = value;
	}
	
	public void setEnabled(boolean value) {
		enabled = value;
	}
	
	@Override
	public MessageType getType() {
		return MessageType.Place;
	}
	
	public void setVisible(boolean value) {
		visible = value;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	/**
	 * Returns the same value as getText.
	 */
	public String getContent() {
		return text;
	}
	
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
		return enabled;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public float getScore() {
		return score;
	}
	
	public Date getUpdatedAt() {
		return updatedAt;
	}
	
	private String text;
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
	private boolean enabled;
	private boolean visible;
	private float score;
	private Date updatedAt;
	private String note;
}
