package unnamed;

import java.util.Date;

/**
 * Payload of type UsersConfig whose text is the name. Strings and the date start as null and the
 * paging counters start at 0 until set.
 */
public class UserConfig2 implements Payload {

	private String name = null;
	private String systemQueriesListId = null;
	private String userQueriesListId = null;
	private int pageSize = 0;
	private int pageNumber = 0;
	private int pageCount = 0;
	private int rowCount = 0;
	private Date lastModified = null;

	@Override
	public String getText() {
		return name;
	}

	/**
	 * Setters store values as given, with no range or null check.
	 */
	public void setPageSize(int value) {
		this.pageSize = value;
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

	public void setPageNumber(int value) {
		this.pageNumber = value;
	}

	public void setSystemQueriesListId(String value) {
		this.systemQueriesListId = value;
	}

	public String getId() {
		return name;
	}

	public void setPageCount(int value) {
		this.pageCount = value;
	}

	public void setUserQueriesListId(String userQueriesListId) {
		this.userQueriesListId = userQueriesListId;
	}

	public String getSystemQueriesListId() {
		return systemQueriesListId;
	}

	public void setRowCount(int value) {
		this.rowCount = value;
	}

	public String getUserQueriesListId() {
		return userQueriesListId;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public Date getLastModified() {
		return lastModified;
	}

}
