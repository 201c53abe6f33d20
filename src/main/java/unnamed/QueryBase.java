/*
 * Stores the query header: an id, a display label, a keyword, a category, a language, a result
 * reference, start, end, update, execution and read dates, a user config id, a sort name and a
 * system-query flag. Most fields are reachable under several accessor names. Each setter stores
 * its argument as given, with no null check or validation.
 */
package unnamed;

import java.util.Date;

/**
 * Shared fields for query payloads. Subclasses supply getType and getText, and the subclasses here
 * return queryId as the text.
 */
public abstract class QueryBase implements Payload {
	public QueryBase() {
		queryId = null;
		label = null;
		orderBy = null;
		category = null;
		language = null;
		queryResultId = null;
		startDate = null;
		endDate = null;
		updatedAt = null;
		// A query is no system query until set.
		systemQuery = false;
	}
	
	public void setQueryText(String value) {
		queryId = value;
	}
	
	public void setStartDate(Date value) {
		startDate = value;
	}
	
	/**
	 * setActive and isActive use the same systemQuery flag as setSystemQuery and isSystemQuery.
	 */
	public void setActive(boolean value) {
		systemQuery = value;
	}
	
	/**
	 * The keyword is stored in orderBy, which ChatQuery also exposes as getOrderBy and setOrderBy.
	 */
	public void setKeyword(String value) {
		orderBy = value;
	}
	
	public void setEndDate(Date value) {
		endDate = value;
	}
	
	public String getQueryText() {
		return queryId;
	}
	
	public void setCategory(String value) {
		category = value;
	}
	
	public void setUpdatedAt(Date value) {
		updatedAt = value;
	}
	
	public String getKeyword() {
		return orderBy;
	}
	
	public void setLanguage(String value) {
		language = value;
	}
	
	public String getCategory() {
		return category;
	}
	
	/**
	 * setReference, setQueryResultId, setResult and setResultNode all write queryResultId;
	 * getReference, getQueryResultId, getResultName, getResult and getResults all read it.
	 */
	public void setReference(String value) {
		queryResultId = value;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public String getReference() {
		return queryResultId;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	
	public Date getEndDate() {
		return endDate;
	}
	
	public Date getUpdatedAt() {
		return updatedAt;
	}
	
	public boolean isActive() {
		return systemQuery;
	}
	
	// The header every query mapper reads and writes. queryId is the node id, the
	// result id is kept in queryResultId, the query name in label, lastModified in updatedAt.
	public String getQueryId() {
		return queryId;
	}
	public void setQueryId(String value) {
		queryId = value;
	}
	/**
	 * ChatQuery overrides getName and setName to use its search word, so on a ChatQuery these no
	 * longer touch queryId.
	 */
	public String getName() {
		return queryId;
	}
	public void setName(String value) {
		queryId = value;
	}
	/**
	 * getId, getNodeId, getQueryString, getQueryText and getQueryId all return queryId.
	 */
	public String getId() {
		return queryId;
	}
	public String getNodeId() {
		return queryId;
	}
	public String getQueryString() {
		return queryId;
	}
	public String getQueryResultId() {
		return queryResultId;
	}
	public void setQueryResultId(String value) {
		queryResultId = value;
	}
	public String getResultName() {
		return queryResultId;
	}
	public String getResult() {
		return queryResultId;
	}
	public void setResult(String value) {
		queryResultId = value;
	}
	public void setResultNode(String value) {
		queryResultId = value;
	}
	public String getResults() {
		return queryResultId;
	}
	public String getUserConfigId() {
		return userConfigId;
	}
	public void setUserConfigId(String value) {
		userConfigId = value;
	}
	public String getSortName() {
		return sortName;
	}
	public void setSortName(String value) {
		sortName = value;
	}
	/**
	 * The label is read by both getQueryName and getFullName.
	 */
	public String getQueryName() {
		return label;
	}
	public void setQueryName(String value) {
		label = value;
	}
	/** The name shown in lists. */
	public String getFullName() {
		return label;
	}
	public Date getLastModified() {
		return updatedAt;
	}
	public void setLastModified(Date value) {
		updatedAt = value;
	}
	/**
	 * setTimestamp writes lastRead, not updatedAt, so it changes getReadTime and getLastRead but
	 * leaves getLastModified as it was.
	 */
	public void setTimestamp(Date value) {
		lastRead = value;
	}
	public Date getLastExecuted() {
		return lastExecuted;
	}
	public void setLastExecuted(Date value) {
		lastExecuted = value;
	}
	public Date getLastRead() {
		return lastRead;
	}
	public void setLastRead(Date value) {
		lastRead = value;
	}
	public Date getReadTime() {
		return lastRead;
	}
	public void setReadTime(Date value) {
		lastRead = value;
	}
	public boolean isSystemQuery() {
		return systemQuery;
	}
	public void setSystemQuery(boolean value) {
		systemQuery = value;
	}
	
	private String queryId;
	private String label;
	private String orderBy;
	private String category;
	private String language;
	private String queryResultId;
	private Date startDate;
	private Date endDate;
	private Date updatedAt;
	private boolean systemQuery;
	/**
	 * These four are initialised at declaration rather than in the constructor, and all start
	 * null.
	 */
	private String userConfigId = null;
	private String sortName = null;
	private Date lastExecuted = null;
	private Date lastRead = null;
}
