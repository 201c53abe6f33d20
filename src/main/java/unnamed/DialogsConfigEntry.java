package unnamed;

import java.util.Date;

/**
 * The message and mail counters, held by the DialogsConfigItem drawer row.
 */
public class DialogsConfigEntry implements Payload {

	private String id = null;
	private int messagesNewCount = 0;
	private int messagesSentCount = 0;
	private int messagesReceivedCount = 0;
	private String emailName = null;
	private int emailSentCount = 0;
	private int emailReceivedCount = 0;
	private int emailSpamCount = 0;
	private Date lastModified = null;

	public DialogsConfigEntry() {}

	@Override
	public String getText() {
		return id;
	}

	@Override
	public MessageType getType() {
		return MessageType.DialogsConfig;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getMessagesNewCount() {
		return messagesNewCount;
	}
	public void setMessagesNewCount(int messagesNewCount) {
		this.messagesNewCount = messagesNewCount;
	}
	public int getMessagesSentCount() {
		return messagesSentCount;
	}
	public void setMessagesSentCount(int messagesSentCount) {
		this.messagesSentCount = messagesSentCount;
	}
	public int getMessagesReceivedCount() {
		return messagesReceivedCount;
	}
	public void setMessagesReceivedCount(int messagesReceivedCount) {
		this.messagesReceivedCount = messagesReceivedCount;
	}
	public String getEmailName() {
		return emailName;
	}
	public void setEmailName(String emailName) {
		this.emailName = emailName;
	}
	public int getEmailSentCount() {
		return emailSentCount;
	}
	public void setEmailSentCount(int emailSentCount) {
		this.emailSentCount = emailSentCount;
	}
	public int getEmailReceivedCount() {
		return emailReceivedCount;
	}
	public void setEmailReceivedCount(int emailReceivedCount) {
		this.emailReceivedCount = emailReceivedCount;
	}
	public int getEmailSpamCount() {
		return emailSpamCount;
	}
	public void setEmailSpamCount(int emailSpamCount) {
		this.emailSpamCount = emailSpamCount;
	}
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
