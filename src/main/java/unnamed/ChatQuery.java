/*
 * Holds a chat search query, reported as MessageType.QueryChat. It adds a source string, an int
 * chat type, a Type variant, a search word, a coordinate pair, a favourites TriState and a
 * PhraseType to the header inherited from QueryBase. Several public names are aliases over one
 * field, so a value written through one name reads back through the others. getText yields the
 * inherited query id, not any field declared here.
 */
package unnamed;

public class ChatQuery extends QueryBase implements ImageSource {
	public ChatQuery() {
		super();
		source = null;
		chatType = 0;
		type = Type.Undefined;
		searchWord = null;
		latitude = 0.0;
		longitude = 0.0;
		favoritesFilter = TriState.Any;
		// phraseType starts null, but setPhraseType never stores null, so getPhraseType can return
		// null only before its setter is first called.
		phraseType = null;
	}
	
	@Override
	public String getText() {
		return getQueryText();
	}
	
	public void setLatitude(double value) {
		latitude = value;
	}
	
	/**
	 * 0 is the default chat type.
	 */
	public void setLimit(int value) {
		// setLimit, getLimit, setChatType and getChatType all share chatType, so setLimit(3) makes
		// getChatType() return 3.
		chatType = value;
	}
	
	public void setFavoritesFilter(TriState value) {
		// A null argument is stored as TriState.Any, the same value the constructor sets.
		favoritesFilter = (value == null ? TriState.Any : value);
	}
	
	public void setType2(Type value) {
		// Unlike the favourites and phrase setters, this stores null as given; getVariant and
		// setVariant route through this pair.
		type = value;
	}
	
	public void setPhraseType(PhraseType value) {
		phraseType = (value == null ? PhraseType.Undefined : value);
	}
	
	@Override
	public MessageType getType() {
		return MessageType.QueryChat;
	}
	
	public void setLongitude(double value) {
		longitude = value;
	}
	
	/**
	 * Overrides the QueryBase name accessors, so on a chat query the name is the search word and
	 * the inherited query id is left untouched; setSearchWord writes the same field.
	 */
	public void setName(String value) {
		searchWord = value;
	}
	
	public void setSource(String value) {
		source = value;
	}
	
	public Type getType2() {
		return type;
	}
	
	public String getName() {
		return searchWord;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public String getSource() {
		return source;
	}
	
	public int getLimit() {
		return chatType;
	}
	
	public TriState getFavoritesFilter() {
		return favoritesFilter;
	}
	
	public PhraseType getPhraseType() {
		return phraseType;
	}
	
	private String source;
	private int chatType;
	private Type type;
	private String searchWord;
	private double latitude;
	private double longitude;
	private TriState favoritesFilter;
	private PhraseType phraseType;
	
	public static enum Type {
		Undefined(0, "Undefined");
		
		private Type(int value, String label) {
			code = value;
			this.label = label;
		}
		
		/**
		 * Exact, case-sensitive match on the label; a null or unmatched label gives Undefined,
		 * which is also the only constant.
		 */
		public static Type fromLabel(String label) {
			Type type = Type.Undefined;
			if (label == null) return type;
			for (Type t : Type.values()) {
				if (label.equals(t.label)) {
					type = t;
					break;
				}
			}
			return type;
		}
		
		public String getLabel() {
			return label;
		}
		
		@Override
		public String toString() {
			return label;
		}
		
		private final int code;
		private final String label;
	}
	
	public Type getVariant() {
		return getType2();
	}
	public void setVariant(Type value) {
		setType2(value);
	}
	public TriState getFavorites() {
		return getFavoritesFilter();
	}
	public void setFavorites(TriState value) {
		setFavoritesFilter(value);
	}
	public PhraseType getQuestionMode() {
		return getPhraseType();
	}
	public void setQuestionMode(PhraseType value) {
		setPhraseType(value);
	}
	public double getLocationLatitude() {
		return latitude;
	}
	public void setLocationLatitude(double value) {
		latitude = value;
	}
	public double getLocationLongitude() {
		return longitude;
	}
	public void setLocationLongitude(double value) {
		longitude = value;
	}
	public String getOrderBy() {
		return getKeyword();
	}
	public void setOrderBy(String value) {
		setKeyword(value);
	}
	public String getSearchWord() {
		return searchWord;
	}
	public void setSearchWord(String value) {
		searchWord = value;
	}
	public int getChatType() {
		return chatType;
	}
	public void setChatType(int value) {
		chatType = value;
	}
}
