/*
 * Names who owns a place, each constant with a numeric code and a display label.
 */
package unnamed;

public enum OwnerType {
	Undefined(0, "Undefined"),
	User(1, "User"),
	Venue(2, "Venue"),
	Organizer(3, "Organizer");
	
	private OwnerType(int value, String label) {
		code = value;
		this.label = label;
	}
	
	/**
	 * Exact, case-sensitive match, so "user" gives Undefined, as does null.
	 */
	public static OwnerType fromLabel(String label) {
		OwnerType type = OwnerType.Undefined;
		if (label == null) return type;
		for (OwnerType t : OwnerType.values()) {
			if (label.equals(t.label)) {
				type = t;
				break;
			}
		}
		return type;
	}
	
	public int getCode() {
		return code;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	private final int code;
	private final String label;
}
