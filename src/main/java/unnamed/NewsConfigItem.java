package unnamed;

import java.util.Date;

/**
 * The news settings, held by NewsEntry. feedId is the key of the chosen news feed.
 */
public class NewsConfigItem implements Payload {

	private String id = null;
	private String feedId = null;
	private Date updated = null;

	public NewsConfigItem() {}

	@Override
	public String getText() {
		return id;
	}

	@Override
	public MessageType getType() {
		return MessageType.NewsConfig;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFeedId() {
		return feedId;
	}
	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}
	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}
}
