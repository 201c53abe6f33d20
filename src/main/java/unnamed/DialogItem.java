package unnamed;

import java.util.Date;

/**
 * One dialog with another user.
 */
public class DialogItem implements Payload {

	private String id = null;
	private String userId = null;
	private String email = null;
	private String messageListId = null;
	private Date lastModified = null;
	private int newMessagesCounter = 0;

	public DialogItem() {}

	@Override
	public String getText() {
		return id;
	}

	@Override
	public MessageType getType() {
		return MessageType.Dialog;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMessageListId() {
		return messageListId;
	}
	public void setMessageListId(String messageListId) {
		this.messageListId = messageListId;
	}
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
	public int getNewMessagesCounter() {
		return newMessagesCounter;
	}
	public void setNewMessagesCounter(int newMessagesCounter) {
		this.newMessagesCounter = newMessagesCounter;
	}
}
