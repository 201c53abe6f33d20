package unnamed;

import java.util.Date;

/**
 * Payload of type UsersConfig whose text is the name. Strings and the date start as null and the
 * user counts start at 0 until set.
 */
public class UsersConfig implements Payload {

	private String name = null;
	private String systemQueriesListId = null;
	private String userQueriesListId = null;
	private int usersTotalCount = 0;
	private int usersNear10Count = 0;
	private int usersNear20Count = 0;
	private int usersNear50Count = 0;
	private Date lastModified = null;

	@Override
	public String getText() {
		return name;
	}

	/**
	 * Setters store values as given, with no range or null check.
	 */
	public void setUsersTotalCount(int value) {
		this.usersTotalCount = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLastModified(Date date) {
		this.lastModified = date;
	}

	@Override
	public MessageType getType() {
		return MessageType.UsersConfig;
	}

	public void setUsersNear10Count(int value) {
		this.usersNear10Count = value;
	}

	public void setSystemQueriesListId(String value) {
		this.systemQueriesListId = value;
	}

	public String getId() {
		return name;
	}

	public void setUsersNear20Count(int value) {
		this.usersNear20Count = value;
	}

	public void setUserQueriesListId(String userQueriesListId) {
		this.userQueriesListId = userQueriesListId;
	}

	public String getSystemQueriesListId() {
		return systemQueriesListId;
	}

	public void setUsersNear50Count(int value) {
		this.usersNear50Count = value;
	}

	public String getUserQueriesListId() {
		return userQueriesListId;
	}

	public int getUsersTotalCount() {
		return usersTotalCount;
	}

	public int getUsersNear10Count() {
		return usersNear10Count;
	}

	public int getUsersNear20Count() {
		return usersNear20Count;
	}

	public int getUsersNear50Count() {
		return usersNear50Count;
	}

	public Date getLastModified() {
		return lastModified;
	}

}
