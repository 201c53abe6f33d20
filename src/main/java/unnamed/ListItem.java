/*
 * Mutable list entry that holds a code, a title and a rank; only the title has a getter, and
 * nothing here sets the two dates.
 */
package unnamed;

import java.util.Date;

public class ListItem {

	private String code = null;
	private String title = null;
	private int rank = 0;
	private Date createdAt = null;
	private Date updatedAt = null;

	public String getTitle() {
		return title;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
