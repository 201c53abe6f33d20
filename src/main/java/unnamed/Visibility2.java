package unnamed;

public enum Visibility2 {
	Undefined("Undefined", 0),
	Active("Active", 1),
	Hidden("Hidden", 2),
	Deleted("Deleted", 99);

	private final String label;
	private final int code;

	Visibility2(String label, int code) {
		this.label = label;
		this.code = code;
	}

	/**
	 * Null or unknown labels map to Undefined, never null. Matching is exact and case-sensitive.
	 */
	public static Visibility2 fromLabel(String label) {
		if (label == null) {
			return Undefined;
		}
		for (Visibility2 obj : Visibility2.values()) {
			if (label.equals(obj.getLabel())) {
				return obj;
			}
		}
		return Undefined;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}
}
