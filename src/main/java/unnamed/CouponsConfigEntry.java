package unnamed;

import java.util.Date;

/**
 * The name is returned both as text and as label.
 */
public class CouponsConfigEntry implements Payload {

	private String name = null;
	private Date validUntil = null;
	
	@Override
	public String getText() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setValidUntil(Date date) {
		this.validUntil = date;
	}
	
	@Override
	public MessageType getType() {
		// Fixed, so dispatch always reaches visitCouponsConfig.
		return MessageType.CouponsConfig;
	}
	
	public String getLabel() {
		return this.name;
	}
	public Date getValidUntil() {
		return validUntil;
	}
	
}
