package unnamed;

import java.util.Date;
import java.util.List;

/**
 * The name serves as both the text and the display name, and the type is fixed to Chat.
 */
public class ChatRecord implements Payload {

	private String name = null;
	private int version = 0;
	private String title = null;
	private String summary = null;
	private Date publishedAt = null;
	private int rating = 0;
	private String tagline = null;
	
	public ChatRecord() {
		super();
	}
	
	@Override
	public String getText() {
		return this.name;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPublishedAt(Date date) {
		this.publishedAt = date;
	}
	// Items are not stored.
	public void setItems(List<ListItem> items) {
	}
	@Override
	public MessageType getType() {
		return MessageType.Chat;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Always null, because setItems keeps nothing; callers must handle null here.
	 */
	public List<ListItem> getItems() {
		return null;
	}
	public void setSummary(String text) {
		this.summary = text;
	}
	public String getDisplayName() {
		return name;
	}
	public void setTagline(String tagline) {
		this.tagline = tagline;
	}
	public int getVersion() {
		return version;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public Date getPublishedAt() {
		return publishedAt;
	}

	public String getTagline() {
		return tagline;
	}

	public int getRating() {
		return rating;
	}
	
	
	
}
