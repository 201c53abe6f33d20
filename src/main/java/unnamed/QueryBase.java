package unnamed;

import java.util.Date;

/**
 * Shared fields for query payloads. Subclasses supply getType and getText, and the subclasses here
 * return queryText as the text.
 */
public abstract class QueryBase implements Payload {
	public QueryBase() {
		queryText = null;
		label = null;
		keyword = null;
		category = null;
		language = null;
		reference = null;
		startDate = null;
		endDate = null;
		updatedAt = null;
		// A query is inactive until setActive(true).
		active = false;
	}
	
	public void setQueryText(String value) {
		queryText = value;
	}
	
	/**
	 * Dates are stored by reference, so later changes to the passed Date show through.
	 */
	public void setStartDate(Date value) {
		startDate = value;
	}
	
	public void setActive(boolean value) {
		active = value;
	}
	
	public void setKeyword(String value) {
		keyword = value;
	}
	
	public void setEndDate(Date value) {
		endDate = value;
	}
	
	public String getQueryText() {
		return queryText;
	}
	
	public void setCategory(String value) {
		category = value;
	}
	
	public void setUpdatedAt(Date value) {
		updatedAt = value;
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	public void setLanguage(String value) {
		language = value;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setReference(String value) {
		reference = value;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public String getReference() {
		return reference;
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
		return active;
	}
	
	private String queryText;
	private String label;
	private String keyword;
	private String category;
	private String language;
	private String reference;
	private Date startDate;
	private Date endDate;
	private Date updatedAt;
	private boolean active;
}
