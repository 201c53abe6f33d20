package unnamed;

/**
 * Builds and recognizes the two-party chat between the local user and one other user. The pair
 * is kept in the chat's chatter list field as the two user ids, sorted and joined by a comma.
 */
public class SyncPairFactory {

	private static String pairOf(String userSummary, String chatId) {
		return userSummary.compareTo(chatId) <= 0 ? userSummary + "," + chatId
				: chatId + "," + userSummary;
	}

	/** Tells whether the chat is the one between the two users. */
	public static boolean isPairMatch(String userSummary, String chatId, ChatRecord record) {
		if (userSummary == null || chatId == null || record == null)
			return false;
		return pairOf(userSummary, chatId).equals(record.getChatterListId());
	}

	/** Creates a new chat under the given node key for the two users. */
	public static ChatRecord createPairRecord(String key, String userSummary, String chatId) {
		ChatRecord record = new ChatRecord();
		record.setId(key);
		record.setChatterListId(pairOf(userSummary, chatId));
		return record;
	}
}
