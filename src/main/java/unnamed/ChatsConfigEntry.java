package unnamed;

import java.util.Date;

/**
 * The name is returned both as text and as label.
 */
public class ChatsConfigEntry implements Payload {

	private String name = null;
	private Date issuedAt = null;
	
	@Override
	public String getText() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setIssuedAt(Date date) {
		this.issuedAt = date;
	}
	
	@Override
	public MessageType getType() {
		// Fixed, so dispatch always reaches visitChatsConfig.
		return MessageType.ChatsConfig;
	}
	
	public String getLabel() {
		return this.name;
	}
	public Date getIssuedAt() {
		return issuedAt;
	}
	
}
