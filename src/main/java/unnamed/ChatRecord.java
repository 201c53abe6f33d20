/*
 * Holds one chat's identifiers, last-modified date, new-message counter and state message as a
 * mutable Payload. getText returns the id, so any code that handles it as a Payload sees the chat
 * by that id. getType always returns Chat.
 */
package unnamed;

import java.util.Date;
import java.util.List;

/**
 * The id is also returned as the text, and the type is fixed to Chat.
 */
public class ChatRecord implements Payload {

	/**
	 * Null until setId is called, so a fresh record returns null from both getText and getId.
	 */
	private String id = null;
	/**
	 * Plain int with no range check; the default of zero looks the same as a value explicitly set
	 * to zero.
	 */
	private int chatType = 0;
	private String messageListId = null;
	private String chatterListId = null;
	private Date lastModified = null;
	private int newMessagesCounter = 0;
	private String stateMessage = null;
	
	public ChatRecord() {
		super();
	}
	
	@Override
	public String getText() {
		return this.id;
	}
	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLastModified(Date date) {
		this.lastModified = date;
	}
	// Items are not stored.
	public void setItems(List<ListItem> items) {
	}
	@Override
	public MessageType getType() {
		return MessageType.Chat;
	}
	public void setNewMessagesCounter(int newMessagesCounter) {
		this.newMessagesCounter = newMessagesCounter;
	}
	public void setMessageListId(String messageListId) {
		this.messageListId = messageListId;
	}
	/**
	 * Returns null, not an empty list, so callers must check for null before iterating.
	 */
	public List<ListItem> getItems() {
		return null;
	}
	public void setChatterListId(String chatterListId) {
		this.chatterListId = chatterListId;
	}
	public String getId() {
		return id;
	}
	public void setStateMessage(String stateMessage) {
		this.stateMessage = stateMessage;
	}
	public int getChatType() {
		return chatType;
	}

	public String getMessageListId() {
		return messageListId;
	}

	public String getChatterListId() {
		return chatterListId;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public String getStateMessage() {
		return stateMessage;
	}

	public int getNewMessagesCounter() {
		return newMessagesCounter;
	}
	
	
	
}
