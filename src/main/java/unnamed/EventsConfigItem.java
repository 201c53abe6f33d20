package unnamed;

import java.util.Date;

/**
 * Event counters and the ids of the event query lists, held by EventsEntry.
 */
public class EventsConfigItem implements Payload {

	private String id = null;
	private int totalCount = 0;
	private int near10Count = 0;
	private int near20Count = 0;
	private int near50Count = 0;
	private String calendarQueriesListId = null;
	private String venueQueriesListId = null;
	private String systemQueriesListId = null;
	private String userQueriesListId = null;
	private Date updated = null;

	public EventsConfigItem() {}

	@Override
	public String getText() {
		return id;
	}

	@Override
	public MessageType getType() {
		return MessageType.EventsConfig;
	}

	public String getId() {
		return id;
	}
	public void setKey(String id) {
		this.id = id;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getNear10Count() {
		return near10Count;
	}
	public void setNear10Count(int near10Count) {
		this.near10Count = near10Count;
	}
	public int getNear20Count() {
		return near20Count;
	}
	public void setNear20Count(int near20Count) {
		this.near20Count = near20Count;
	}
	public int getNear50Count() {
		return near50Count;
	}
	public void setNear50Count(int near50Count) {
		this.near50Count = near50Count;
	}
	public String getCalendarQueriesListId() {
		return calendarQueriesListId;
	}
	public void setCalendarQueriesListId(String calendarQueriesListId) {
		this.calendarQueriesListId = calendarQueriesListId;
	}
	public String getVenueQueriesListId() {
		return venueQueriesListId;
	}
	public void setVenueQueriesListId(String venueQueriesListId) {
		this.venueQueriesListId = venueQueriesListId;
	}
	public String getSystemQueriesListId() {
		return systemQueriesListId;
	}
	public void setSystemQueriesListId(String systemQueriesListId) {
		this.systemQueriesListId = systemQueriesListId;
	}
	public String getUserQueriesListId() {
		return userQueriesListId;
	}
	public void setUserQueriesListId(String userQueriesListId) {
		this.userQueriesListId = userQueriesListId;
	}
	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}
}
