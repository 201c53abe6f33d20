package unnamed;

/**
 * How the location is detected; the label is what <locationdetectmode> holds.
 */
public enum LocationSource {
	
	Undefined("Undefined",0),
	Gps("Gps",1),
	Manual("Manual",2);
	
	private final String label;
	private final int code;
	
	LocationSource(String label, int code) {
		this.label = label;
		this.code = code;
	}
	
	// Returns Undefined for null or unknown labels.
	public static LocationSource fromLabel(String label) {
		if( label==null ) return LocationSource.Undefined;
		for( LocationSource ls : LocationSource.values() ) {
			if( label.equals(ls.getLabel()) ) return ls;
		}
		return LocationSource.Undefined;
	}

	public String getLabel() {
		return this.label;
	}
	
	public String toString() {
		return this.label;
	}
	
}
