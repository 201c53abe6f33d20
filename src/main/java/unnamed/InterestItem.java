package unnamed;

/**
 * One interest. parentId is the id of the parent interest; kind 's' marks a section. Labels are held
 * as parallel arrays of locale (keys) and text (values).
 */
public class InterestItem implements Payload {

	private String identifier = null;
	private String parentId = null;
	private char kind = 0;
	private String[] keys = new String[0];
	private String[] values = new String[0];
	private int rank = 0;
	private int position = 0;
	private int count = 0;
	private boolean legacy = false;

	public InterestItem() {}

	@Override
	public String getText() {
		return identifier;
	}

	@Override
	public MessageType getType() {
		return MessageType.Interest;
	}

	public String getIdentifier() {
		return identifier;
	}
	public void setKey(String identifier) {
		this.identifier = identifier;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public char getKind() {
		return kind;
	}
	public void setKind(char kind) {
		this.kind = kind;
	}
	public String[] getKeys() {
		return keys;
	}
	public String[] getValues() {
		return values;
	}
	public void setMapping(String[] keys, String[] values) {
		this.keys = keys;
		this.values = values;
	}

	/**
	 * The label for the locale (e.g. "de_DE"), else for its language ("de"). With fallback, a
	 * label without locale or else the first label is taken. May be null.
	 */
	/** The label for the locale, shown unescaped (InterestXml keeps labels escaped as read). */
	public String lookupValue(String locale, boolean fallback) {
		return XmlEntities.unescape(findValue(locale, fallback));
	}

	private String findValue(String locale, boolean fallback) {
		String lang = locale == null ? null : locale.split("_")[0];
		for (int i = 0; i < keys.length; i++)
			if (keys[i] != null && keys[i].equals(locale)) return values[i];
		for (int i = 0; i < keys.length; i++)
			if (keys[i] != null && keys[i].split("_")[0].equals(lang)) return values[i];
		if (!fallback) return null;
		for (int i = 0; i < keys.length; i++)
			if (keys[i] == null) return values[i];
		return values.length > 0 ? values[0] : null;
	}

	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setLegacy(boolean legacy) {
		this.legacy = legacy;
	}
}
