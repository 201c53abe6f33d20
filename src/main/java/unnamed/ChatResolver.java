/*
 * Finds or creates the chat with another user and manages the draft message for that chat, working
 * against the application's temp and original node storage. findChat tries an existing temp chat
 * first, then a chat reachable through the user's member-chat relation list, then creates and
 * saves a new temp chat; lastFromTemp records which path won. getOrCreateMessage reuses the first
 * temp message for a chat id or saves a new one. sendMessage promotes that draft: it checks the
 * draft, saves the chat, links it into the relation list, saves the message and removes the temp
 * chat and message. Most methods return null or do nothing when the application has no user
 * config.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.LookooApplication.FetchMode;

import java.util.Date;

public class ChatResolver {

	private final LookooApplication app;
	private final UserConfig user;
	/**
	 * Set by each findChat call: true when the chat came from, or was just created in, temp
	 * storage. When all three lookups fail, it keeps the value from the previous call.
	 */
	private boolean lastFromTemp = false;

	public ChatResolver(LookooApplication app) {
		this.app = app;
		this.user = app.getUserConfig();
	}

	/**
	 * A chat is choosen by the other user's config id, a temp chat is created if none is found.
	 */
	public ChatRecord findChat(String userConfigId) {

		if (user == null) {
			lastFromTemp = false;
			return null;
		}

		ChatRecord record;
		// An existing temp chat wins over a saved one, so repeated calls reuse one draft chat
		// instead of creating a new one each time.
		record = findTempChat(userConfigId);
		if (record != null) {
			lastFromTemp = true;
			return record;
		}

		record = findRelatedChat(userConfigId);
		if (record != null) {
			lastFromTemp = false;
			return record;
		}

		// Reached only when no chat matches; the new chat is already saved to temp storage, so the
		// next call finds it in the first step.
		record = createTempChat(userConfigId);
		if (record != null) {
			lastFromTemp = true;
			return record;
		}

		return null;
	}

	/**
	 * A temporary chat is saved.
	 */
	public void sendMessage(MessageItem message) {
		if (user == null) {
			return;
		}

		System.out.println("Sending text: " + message.getMessageText());

		// verify that saved message is from this temp message
		MessageItem tempMessage = findTempMessage(message.getChatId());
		// The message must carry the id of the first temp message stored for its chat id; a second
		// or stale draft for the same chat is rejected and nothing is saved.
		if (tempMessage == null || tempMessage.getId() == null) {
			System.err
					.println("Unable to save message, because temp message not exists.");
			return;
		}
		if (!tempMessage.getId().equals(message.getId())) {
			System.err
					.println("Unable to save message, because temp message differs.");
			return;
		}

		// verify that chat has old temp contents
		ChatRecord tempChat = (ChatRecord) app.getNodeInMode(message.getChatId(),
				MessageType.Chat, FetchMode.Temp);
		ChatRecord record = (ChatRecord) app.getNodeInMode(message.getChatId(),
				MessageType.Chat, FetchMode.Orig);
		// Exactly one of the temp and the saved chat must exist. Both present or both absent stops
		// the send, except for the dialog case handled below.
		if (tempChat != null && record != null) {
			System.err
					.println("Unable to save message, because temp and orig chat exists.");
			return;
		}
		if (tempChat == null && record == null) {
			// a dialog is no chat and is among the user's chats already: only its message is saved
			if (app.getNode(message.getChatId(), MessageType.Dialog) != null) {
				app.saveNode(message);
				app.removeNodeById(message.getId());
				return;
			}
			System.err
					.println("Unable to save message, because no temp or orig chat exists.");
			return;
		}
		// When only the saved chat exists, it is saved again and then linked like a new one.
		if (tempChat == null) {
			tempChat = record;
		}

		// add chat to relations
		app.saveNode(tempChat);
		// The id of the user's member-chat relation list. If it is null, the chat is saved, but
		// the message is not saved and the temp chat and message stay in place.
		String food = user.getMemberChatsId();
		if (food == null) {
			return;
		}
		RelationList records = (RelationList) app.getNodeInMode(food,
				MessageType.Relations, FetchMode.Orig);
		// A relation is added only once per chat id. If the relation list cannot be loaded,
		// linking is skipped but the message is still saved.
		if (records != null && records.findRelation(tempChat.getId()) == null) {
			Relation chat = new Relation(RelationType.UserRelatesChat,
					RelationCause.Member);
			chat.setFromId(user.getId());
			chat.setToId(tempChat.getId());
			records.add(chat);
			app.saveNode(records);
		}

		// save user message to chat for relation sync
		app.saveNode(message);

		// delete temp message and chat
		app.removeNodeById(message.getChatId());
		app.removeNodeById(message.getId());

		return;
	}

	public boolean isLastFromTemp() {
		return lastFromTemp;
	}

	/**
	 * The recipient is a chat id. Returns the stored draft for it or a newly saved one; null only
	 * when there is no user or the temp save fails.
	 */
	public MessageItem getOrCreateMessage(String recipient) {
		MessageItem text = findTempMessage(recipient);
		if (text != null) {
			return text;
		}

		text = createTempMessage(recipient);
		if (text != null) {
			return text;
		}

		return null;
	}

	// searching for chat
	// --------------------------------------------------------

	public ChatRecord findTempChat(String userConfigId) {
		if (user == null) {
			return null;
		}

		// Scans every stored node id and loads each in temp mode, so the cost grows with the
		// store; the first temp chat matching the user pair is returned.
		for (String id : app.getFileStore().listNodeIds()) {
			Payload p = app.getNodeInMode(id, MessageType.Undefined,
					FetchMode.Temp);
			if (p instanceof ChatRecord) {
				ChatRecord chat = (ChatRecord) p;
				if (SyncPairFactory.isPairMatch(user.getId(), userConfigId,
						chat)) {
					return chat;
				}
			}
		}

		return null;
	}

	public ChatRecord findRelatedChat(String userConfigId) {
		if (user == null) {
			return null;
		}

		// list related chats
		ChatRecord record = null;
		String id = this.user.getMemberChatsId();
		if (id == null) {
			return null;
		}
		RelationList records = (RelationList) app.getNodeInMode(id,
				MessageType.Relations, FetchMode.Orig);
		if (records != null) {
			record = findChatInRelations(userConfigId, records);
			if (record != null) {
				return record;
			}
		}

		return null;

	}

	public ChatRecord createTempChat(String userConfigId) {
		if (user == null || userConfigId == null) {
			return null;
		}

		// create new chat
		String summary = user.getId();
		// The new chat gets a fresh key from the application and pairs the current user's id with
		// the other user's config id.
		ChatRecord record = SyncPairFactory.createPairRecord(
				app.getChatNodeKey(), summary, userConfigId);

		// save at temporary storage
		if (!app.trySaveTempNode(record)) {
			app.getLogger().printWarning("Unable to save temp chat.");
			return null;
		}

		return record;
	}

	private ChatRecord findChatInRelations(String userConfigId, RelationList records) {
		if (user == null || userConfigId == null || records == null) {
			return null;
		}

		// Relations without a target id, or whose target cannot be loaded as a saved chat, are
		// skipped.
		for (Relation x : records) {
			String chatId = x.getToId();
			if (chatId == null) {
				continue;
			}
			ChatRecord record = (ChatRecord) app.getNodeInMode(
					chatId, MessageType.Chat, FetchMode.Orig);
			if (record == null) {
				continue;
			}
			if (SyncPairFactory
					.isPairMatch(user.getId(), userConfigId, record)) {
				return record;
			}
		}

		return null;
	}

	// searching for message
	// -------------------------------------------------

	public MessageItem findTempMessage(String recipient) {
		if (user == null || recipient == null) {
			return null;
		}

		// Returns the first temp message whose recipient equals the given one.
		for (String id : app.getFileStore().listNodeIds()) {
			Payload p = app.getNodeInMode(id, MessageType.Undefined,
					FetchMode.Temp);
			if (p instanceof MessageItem) {
				MessageItem message = (MessageItem) p;
				if (recipient.equals(message.getChatId())) {
					return message;
				}
			}
		}

		return null;
	}

	private MessageItem createTempMessage(String recipient) {
		if (recipient == null || user == null) {
			return null;
		}

		// A new draft gets a fresh message key, the current time as its sent time, content type 1
		// and the current user as sender, and is saved to temp storage before it is returned.
		MessageItem message = new MessageItem();
		message.setId(app.getMessageNodeKey());
		message.setSent(new Date(System.currentTimeMillis()));

		message.setChatId(recipient);
		message.setContentType(1);
		message.setSender(user.getId());
		if (!app.trySaveTempNode(message)) {
			app.getLogger().printWarning("Unable to save temp message.");
			return null;
		}

		return message;
	}

}
