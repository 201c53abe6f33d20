/*
 * Mutable Payload that pairs an id with a last-modified date and reports CouponsConfig as its
 * type; both fields start null and keep whatever the setters store, null included.
 */
package unnamed;

import java.util.Date;

/**
 * The id is returned both as text and by getId.
 */
public class CouponsConfigEntry implements Payload {

	private String id = null;
	private Date lastModified = null;
	
	@Override
	public String getText() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void setLastModified(Date date) {
		this.lastModified = date;
	}
	
	@Override
	public MessageType getType() {
		return MessageType.CouponsConfig;
	}
	
	public String getId() {
		return this.id;
	}
	public Date getLastModified() {
		return lastModified;
	}
	
}
