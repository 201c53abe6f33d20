/*
 * Lists sort orders, each named by a lower-case string.
 */
package unnamed;

public enum SortType {
	Undefined("undefined"),
	Natural("natural"),
	Manual("manual"),
	Priority("priority"),
	UserDefined("userdefined"),
	Created("created"),
	Modified("modified"),
	Distance("distance"),
	Date("date");

	private SortType(String name) {
		this.name = name;
	}
	
	/**
	 * Case-sensitive, so "Date" or null gives Undefined, since equals is called on each constant's
	 * name.
	 */
	public static SortType fromName(String input) {
		SortType type = Undefined;
		for (SortType t : SortType.values()) {
			if (t.getName().equals(input)) {
				type = t;
				break;
			}
		}
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	private final String name;
}
