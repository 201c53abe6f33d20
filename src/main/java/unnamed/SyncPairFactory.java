package unnamed;

/**
 * Builds and recognizes the two-party chat between the local user and one other user. The pair
 * is kept in the chat's chatter list field as the two user ids, sorted and joined by a comma.
 */
public class SyncPairFactory {

	private static String pairOf(String userId, String otherUserId) {
		return userId.compareTo(otherUserId) <= 0 ? userId + "," + otherUserId
				: otherUserId + "," + userId;
	}

	/** Tells whether the chat is the one between the two users. */
	public static boolean isPairMatch(String userId, String otherUserId, ChatRecord record) {
		if (userId == null || otherUserId == null || record == null)
			return false;
		return pairOf(userId, otherUserId).equals(record.getChatterListId());
	}

	/** Creates a new chat under the given node key for the two users. */
	public static ChatRecord createPairRecord(String key, String userId, String otherUserId) {
		ChatRecord record = new ChatRecord();
		record.setId(key);
		record.setChatterListId(pairOf(userId, otherUserId));
		return record;
	}
}
