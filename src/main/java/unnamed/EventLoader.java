/*
 * Looks up the user's dialog with another user by scanning the relation list of the user's chats.
 * When none is found, it creates and saves a new dialog and links it into that list. loaded
 * records whether the last call found an existing dialog.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

import java.util.Date;

public class EventLoader {
	private final LookooApplication application;
	private final UserConfig session;
	private boolean loaded = false;

	public EventLoader(LookooApplication theApplication) {
		this.application = theApplication;
		this.session = theApplication.getUserConfig();
	}
	
	public DialogItem findOrCreateDialog(String name) {
		// Without a user config there is no chat list to search, so null is returned.
		if (session == null) {
			loaded = false;
			return null;
		}
		// the user's dialog with that user is among the user's chats
		RelationList records = (RelationList) application.getNode(session.getMemberChatsId(), MessageType.Relations);
		if (records != null) {
			for (Relation x : records) {
				Payload p = application.getNode(x.getToId(), MessageType.Undefined);
				// name must be non-null, since equals is called on it; the first dialog whose user
				// id matches is returned.
				if (p instanceof DialogItem && name.equals(((DialogItem) p).getUserId())) {
					loaded = true;
					return (DialogItem) p;
				}
			}
		}
		// else a new dialog, saved for the server to fill, and added to the user's chats
		DialogItem dialog = new DialogItem();
		// The new dialog is saved before the chat list gets a relation pointing to it.
		dialog.setId(application.getChatNodeKey());
		dialog.setUserId(name);
		dialog.setLastModified(new Date());
		application.saveNode(dialog);
		// When the chat list could not be loaded, the new dialog is saved but left unlinked.
		if (records != null) {
			Relation relation = new Relation(RelationType.UserRelatesChat, RelationCause.Member);
			relation.setFromId(session.getId());
			relation.setToId(dialog.getId());
			records.add(relation);
			application.saveNode(records);
		}
		loaded = false;
		return dialog;
	}
}
