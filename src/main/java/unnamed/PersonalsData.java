/*
 * Holds one person's profile, reported as MessageType.Personals, with its id serving as the
 * Payload text. Numeric traits use -1, and strings and the birthday use null, for an unset value;
 * isEmpty decides from these markers whether any detail is filled in. Many accessors are second
 * names for one field: key, text and content share id; imageKey and photo share imageId; name and
 * photoCaption share nickname; notice and lastMessage share note; maritalState and relationship
 * share relationshipStatus; beard shares beardForm; orientation shares sexOrientation; phone
 * shares tel; homepage shares web; birthDate shares birthday.
 */
package unnamed;

import java.util.Date;

public class PersonalsData implements Payload {
	public PersonalsData() {
		id = null;
		city = null;
		country = null;
		birthday = null;
		bio = null;
		latitude =  0.0f;
		longitude = 0.0f;
		// Every numeric trait starts at -1. The fields with initialisers further down already hold
		// their -1 or null defaults before this body runs, because field initialisers execute
		// first.
		age = -1;
		height = -1;
		weight = -1;
		income = -1;
		education = -1;
		children =  -1;
		smoking = -1;
		drinking = -1;
		bodyType = -1;
		eyeColor = -1;
		hairColor = -1;
		ethnicity = -1;
		religion = -1;
		relationshipStatus = -1;
		language = -1;
		occupation = null;
		hobbies = null;
		lookingFor = null;
		note = null;
	}
	
	private static final boolean isBlank(String value) {
		// trim drops leading and trailing whitespace, so "   " counts as blank just as null does.
		return value == null || value.trim().length() == 0;
	}
	
	public String getLookingFor() {
		return lookingFor;
	}
	
	/**
	 * The id is not checked here. Coordinates count as set only when positive, so latitude -33.9
	 * with every other field unset still returns true.
	 */
	public boolean isEmpty() {
		// Returns false at the first filled field, checked in declaration order. A field counts as
		// filled when a string is not blank, the birthday is not null, or a number exceeds -1, so
		// age 0 or height -0.5f already makes the profile non-empty.
		if (!isBlank(city)) return false;
		if (!isBlank(country)) return false;
		if (birthday != null) return false;
		if (!isBlank(bio)) return false;
		if (latitude > 0.0f) return false;
		if (longitude > 0.0f) return false;
		if (age > -1) return false;
		if (height > -1) return false;
		if (weight > -1) return false;
		if (income > -1) return false;
		if (education > -1) return false;
		if (children > -1) return false;
		if (smoking > -1) return false;
		if (drinking > -1) return false;
		if (bodyType > -1) return false;
		if (eyeColor > -1) return false;
		if (hairColor > -1) return false;
		if (ethnicity > -1) return false;
		if (religion > -1) return false;
		if (relationshipStatus > -1) return false;
		if (language > -1) return false;
		if (!isBlank(occupation)) return false;
		if (!isBlank(hobbies)) return false;
		if (!isBlank(lookingFor)) return false;
		// note and the upper-block fields, imageId through web, are never examined, so a profile
		// holding only a nickname, gender and email still returns true.
		return true;
	}
	
	@Override
	public String getText() {
		return id;
	}
	
	public void setLatitude(float value) {
		latitude = value;
	}
	
	public void setAge(int value) {
		age = value;
	}
	
	/**
	 * setText, setId and setKey are interchangeable writers of id.
	 */
	public void setText(String value) {
		id = value;
	}
	
	public void setBirthday(Date value) {
		birthday = value;
	}
	
	@Override
	public MessageType getType() {
		return MessageType.Personals;
	}
	
	public void setLongitude(float value) {
		longitude = value;
	}
	
	/**
	 * Height and weight are floats, so their -1 defaults become -1.0f and isEmpty compares them
	 * against -1 as floats.
	 */
	public void setHeight(float value) {
		height = value;
	}
	
	public void setCity(String value) {
		city = value;
	}
	
	public String getContent() {
		return id;
	}
	
	public void setWeight(float value) {
		weight = value;
	}
	
	public void setCountry(String value) {
		country = value;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setBio(String value) {
		bio = value;
	}
	
	public String getCountry() {
		return country;
	}
	
	public void setOccupation(String value) {
		occupation = value;
	}
	
	public Date getBirthday() {
		return birthday;
	}
	
	public void setHobbies(String value) {
		hobbies = value;
	}
	
	public String getBio() {
		return bio;
	}
	
	public void setLookingFor(String value) {
		lookingFor = value;
	}
	
	public float getLatitude() {
		return latitude;
	}
	
	public float getLongitude() {
		return longitude;
	}
	
	public int getAge() {
		return age;
	}
	
	public float getHeight() {
		return height;
	}
	
	public float getWeight() {
		return weight;
	}
	
	public int getIncome() {
		return income;
	}
	
	public int getEducation() {
		return education;
	}
	
	public int getChildren() {
		return children;
	}
	
	public int getSmoking() {
		return smoking;
	}
	
	public int getDrinking() {
		return drinking;
	}
	
	public int getBodyType() {
		return bodyType;
	}
	
	public int getEyeColor() {
		return eyeColor;
	}
	
	public int getHairColor() {
		return hairColor;
	}
	
	public int getEthnicity() {
		return ethnicity;
	}
	
	public int getRelationshipStatus() {
		return relationshipStatus;
	}
	
	public int getReligion() {
		return religion;
	}
	
	public int getLanguage() {
		return language;
	}
	
	public String getOccupation() {
		return occupation;
	}
	
	public String getHobbies() {
		return hobbies;
	}
	
	public void setIncome(int value) {
		income = value;
	}
	
	public void setEducation(int value) {
		education = value;
	}
	
	public void setChildren(int value) {
		children = value;
	}
	
	public void setSmoking(int value) {
		smoking = value;
	}
	
	public void setDrinking(int value) {
		drinking = value;
	}
	
	public void setBodyType(int value) {
		bodyType = value;
	}
	
	public void setEyeColor(int value) {
		eyeColor = value;
	}
	
	public void setHairColor(int value) {
		hairColor = value;
	}
	
	public void setEthnicity(int value) {
		ethnicity = value;
	}
	
	public void setRelationshipStatus(int value) {
		relationshipStatus = value;
	}
	
	public void setReligion(int value) {
		religion = value;
	}
	
	public void setLanguage(int value) {
		language = value;
	}
	
	// The id is the Payload text.
	public String getId() {
		return id;
	}
	public void setId(String value) {
		id = value;
	}
	public String getKey() {
		return id;
	}
	public void setKey(String value) {
		id = value;
	}
	/**
	 * A second reader of birthday; no setter has this name, so writes go through setBirthday.
	 */
	public Date getBirthDate() {
		return birthday;
	}
	// The Image node id of the profile photo.
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String value) {
		imageId = value;
	}
	public String getImageKey() {
		return imageId;
	}
	public void setImageKey(String value) {
		imageId = value;
	}
	/**
	 * Returns the same imageId string as getImageId and getImageKey.
	 */
	public String getPhoto() {
		return imageId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String value) {
		nickname = value;
	}
	/**
	 * getName and getPhotoCaption both return the nickname, not the id.
	 */
	public String getName() {
		return nickname;
	}
	public String getPhotoCaption() {
		return nickname;
	}
	public String getNotice() {
		return note;
	}
	public void setNotice(String value) {
		note = value;
	}
	/**
	 * Returns the note field, the same value getNotice returns; isEmpty does not look at it.
	 */
	public String getLastMessage() {
		return note;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int value) {
		gender = value;
	}
	public int getHairLength() {
		return hairLength;
	}
	public void setHairLength(int value) {
		hairLength = value;
	}
	public int getBeardForm() {
		return beardForm;
	}
	public void setBeardForm(int value) {
		beardForm = value;
	}
	public int getBeard() {
		return beardForm;
	}
	public void setBeard(int value) {
		beardForm = value;
	}
	public int getTattoo() {
		return tattoo;
	}
	public void setTattoo(int value) {
		tattoo = value;
	}
	public int getPiercing() {
		return piercing;
	}
	public void setPiercing(int value) {
		piercing = value;
	}
	public int getLiving() {
		return living;
	}
	public void setLiving(int value) {
		living = value;
	}
	/**
	 * maritalState and relationship are aliases of relationshipStatus, which isEmpty does check,
	 * unlike the other upper-block traits.
	 */
	public int getMaritalState() {
		return relationshipStatus;
	}
	public void setMaritalState(int value) {
		relationshipStatus = value;
	}
	public int getRelationship() {
		return relationshipStatus;
	}
	public int getSexOrientation() {
		return sexOrientation;
	}
	public void setSexOrientation(int value) {
		sexOrientation = value;
	}
	public int getOrientation() {
		return sexOrientation;
	}
	public void setOrientation(int value) {
		sexOrientation = value;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String value) {
		tel = value;
	}
	/**
	 * getPhone returns tel and getHomepage returns web; neither has a setter under its own name.
	 */
	public String getPhone() {
		return tel;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String value) {
		email = value;
	}
	public String getWeb() {
		return web;
	}
	public void setWeb(String value) {
		web = value;
	}
	public String getHomepage() {
		return web;
	}
	
	private String imageId = null;
	private String nickname = null;
	/**
	 * gender and the traits below start at -1, like the traits set in the constructor.
	 */
	private int gender = -1;
	private int hairLength = -1;
	private int beardForm = -1;
	private int tattoo = -1;
	private int piercing = -1;
	private int living = -1;
	private int sexOrientation = -1;
	private String tel = null;
	private String email = null;
	private String web = null;
	
	private String id;
	private String city;
	private String country;
	private Date birthday;
	private String bio;
	private float latitude;
	private float longitude;
	private int age;
	private float height;
	private float weight;
	private int income;
	private int education;
	private int children;
	private int smoking;
	private int drinking;
	private int bodyType;
	private int eyeColor;
	private int hairColor;
	private int ethnicity;
	private int religion;
	private int relationshipStatus;
	private int language;
	private String occupation;
	private String hobbies;
	private String lookingFor;
	private String note;
}
