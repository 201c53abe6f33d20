/*
 * Holds an item's name, client id, count, size, flag, two sequence numbers and a kind. Identity
 * depends on the name alone: equals and hashCode read only the name. Two items with the same
 * non-null name therefore count as one key in a HashSet or HashMap, whatever their other fields
 * hold.
 */
package unnamed;

import java.util.Date;

public class NamedItem {
	
	private String name = null;
	private String clientId = null;
	private int count = 0;
	private int size = 0;
	private boolean flagged = false;
	private long clientSeq = 0L;
	private long serverSeq = 0L;
	private int kind = 0;
	private Date created = null;

	public String getName() {
		return this.name;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setClientSeq(long clientSeq) {
		this.clientSeq = clientSeq;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getClientId() {
		return this.clientId;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setServerSeq(long serverSeq) {
		this.serverSeq = serverSeq;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public int getCount() {
		return this.count;
	}
	public int getSize() {
		return this.size;
	}
	public long getClientSeq() {
		return this.clientSeq;
	}
	
	// Equal to another item with the same name, or to a String equal to the name.
	@Override
	public boolean equals(Object other) {
		String key = null;
		if( other instanceof NamedItem ) {
			NamedItem item = (NamedItem)other;
			key = item.getName();
			if( this.name==null ) return false;
		} else if( other instanceof String ) {
			key = (String)other;
			if( this.name==null ) return false;
		} else return false;
		// Example: an item named "a" equals the String "a" and also another item named "a"; if the
		// other item's name is null, key is null and the result is false.
		return (this.name.equals(key));
	}
	public long getServerSeq() {
		return this.serverSeq;
	}
	
	public int hashCode() {
		// Uses the String hash, so equal names give equal hashes as equals requires; a null name
		// hashes to 0.
		if( this.name==null ) return 0;
		return this.name.hashCode();
	}
	
}
