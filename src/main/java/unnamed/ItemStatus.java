package unnamed;

/**
 * The codes are not contiguous: Deleted is 99, not 3. Same shape as ItemState.
 */
public enum ItemStatus {
	
	Undefined("Undefined",0),
	Active("Active",1),
	Hidden("Hidden",2),
	Deleted("Deleted",99);
	
	private final String label;
	private final int code;
	
	ItemStatus(String label, int code) {
		this.label = label;
		this.code = code;
	}
	
	// Returns Undefined for null or unknown labels.
	public static ItemStatus fromLabel(String label) {
		// Matching is exact and case-sensitive. Since toString returns the label,
		// fromLabel(state.toString()) returns the same state.
		if( label==null ) return ItemStatus.Undefined;
		for( ItemStatus is : ItemStatus.values() ) {
			if( label.equals(is.getLabel()) ) return is;
		}
		return ItemStatus.Undefined;
	}

	public String getLabel() {
		return this.label;
	}
	
	public String toString() {
		return this.label;
	}
	
}
