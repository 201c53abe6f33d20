/*
 * Lists the message kinds, each with a numeric code, a table id, a weight and a lower-case name
 * that NodeLoader.loadNodeByName matches against tag names. Codes are distinct, while table ids
 * repeat: 0x24, for example, is shared by QueryUser, QueryChat, QueryNews, QueryCoupon,
 * QueryPhrase and QueryEvent.
 */
package unnamed;

public enum MessageType {
	Undefined(0, 0, 0, ""),
	SystemConfig(1, 0x1a, -50, ""),
	Dominion(2, 0x1b, -49, "dominion"),
	DeviceConfig(3, 0x1c, -48, "deviceconfig"),
	UserConfig(4, 0x1d, 0, "userconfig"),
	ViewTrace(6, 6, 0, "viewtrace"),
	QueryResult(9, 0x25, 0, "queryresult"),
	Personals(10, 0x20, 0, "personals"),
	QueryList(11, 0x1e, 0, "querylist"),
	QueryUser(19, 0x24, 0, "queryuser"),
	Event(20, 0x23, 1, "event"),
	Place(24, 0x18, 1, "place"),
	QueryChat(25, 0x24, -10, "querychat"),
	QueryNews(26, 0x24, -10, "querynews"),
	QueryCoupon(27, 0x24, -10, "querycoupon"),
	QueryPhrase(28, 0x24, -10, "queryphrase"),
	QueryEvent(29, 0x24, -10, "queryevent"),
	Chat(30, 0x21, 0, "chat"),
	Message(31, 0x22, 0, "message"),
	SystemMessage(32, 0x22, 0, "systemmessage"),
	MessageList(33, 0x1e, 0, "messagelist"),
	Dialog(34, 0x21, 0, "dialog"),
	Relations(39, 0x26, 0, "relationlist"),
	Image(40, 0x1f, 60, "image"),
	Interest(50, 0x12, 90, "interest"),
	UsersConfig(60, 0x19, -40, "usersconfig"),
	DialogsConfig(61, 0x19, -40, "dialogsconfig"),
	ChatsConfig(62, 0x19, -40, "chatsconfig"),
	NewsConfig(63, 0x19, -40, "newsconfig"),
	CouponsConfig(64, 0x19, -40, "couponsconfig"),
	EventsConfig(65, 0x19, -40, "eventsconfig");
	
	private MessageType(final int value, final int table, final int weight, final String name) {
		this.val = value;
		this.tid = table;
		this.wgt = weight;
		this.name = name;
	}
	
	/**
	 * Linear scan in declaration order; a code with no constant, such as 5 or 7, gives Undefined.
	 */
	public static MessageType fromCode(final int value) {
		MessageType type = MessageType.Undefined;
		for (MessageType t : MessageType.values()) {
			if (t.getCode() == value) {
				type = t;
				break;
			}
		}
		return type;
	}
	
	public int getCode() {
		return val;
	}
	
	public int getTableId() {
		return tid;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the lower-case name, not the constant name, so Relations prints as relationlist.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	private final int val;
	private final int tid;
	private final int wgt;
	private final String name;
}
