package unnamed;

import java.util.Date;

/**
 * One chat message. messageText holds the message text, contentType the content kind (1 = text,
 * 2 = sticker code), chatId the chat id.
 */
public class MessageItem implements Payload {

	private String id = null;
	private int contentType = 0;
	private String sender = null;
	private String receiver = null;
	private String chatId = null;
	private Date sent = null;
	private Date readDate = null;
	private Date deletedBySender = null;
	private Date deletedByReceiver = null;
	private String messageText = null;

	public MessageItem() {}

	@Override
	public String getText() {
		return id;
	}

	@Override
	public MessageType getType() {
		return MessageType.Message;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getChatId() {
		return chatId;
	}
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	public Date getSent() {
		return sent;
	}
	public void setSent(Date sent) {
		this.sent = sent;
	}
	public Date getReadDate() {
		return readDate;
	}
	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}
	public Date getDeletedBySender() {
		return deletedBySender;
	}
	public void setDeletedBySender(Date deletedBySender) {
		this.deletedBySender = deletedBySender;
	}
	public Date getDeletedByReceiver() {
		return deletedByReceiver;
	}
	public void setDeletedByReceiver(Date deletedByReceiver) {
		this.deletedByReceiver = deletedByReceiver;
	}
	public String getMessageText() {
		return messageText;
	}
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
}
