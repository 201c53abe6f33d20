package unnamed;

import java.util.Date;

/**
 * One dialog with another user. text2 is the id of the dialog's message list; the counter of new
 * messages is held in order.
 */
public class DialogItem implements Payload {

	private String id = null;
	private String title = null;
	private String subtitle = null;
	private String text2 = null;
	private Date date = null;
	private int order = 0;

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
	public void setKey(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getText2() {
		return text2;
	}
	public void setText2(String text2) {
		this.text2 = text2;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
}
