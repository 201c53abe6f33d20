/*
 * An entry list adapter that tracks one selected chat and lists the entries of that chat's message
 * list. setSelectedChat loads the list node by the chat's message list id, and clears the entries
 * when the chat or that id is null. refreshEntry reloads the selected chat when the changed id
 * equals the chat's getText() value, then passes the change on to the base adapter.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.LookooApplication.FetchMode;

import unnamed.NodeFiler.NodeLocation;

public abstract class ChatSelectionBase extends EntryListAdapter {

	private ChatRecord selectedChat = null;

	public ChatSelectionBase(LookooApplication application) {
		super(application);
	}

	public void setSelectedChat(ChatRecord chat) {
		this.selectedChat = chat;
		// The list shows the messages of the chat's message list.
		setEntries(chat == null || chat.getMessageListId() == null ? null : (MessageListItem) application.getNode(chat.getMessageListId(), MessageType.MessageList));
	}

	@Override
	public boolean refreshEntry(String id, MessageType mode, NodeLocation status) {
		// update current selected node
		if (selectedChat != null && selectedChat.getText() != null && selectedChat.getText().equals(id)) {
			// The reloaded chat replaces the selection and its entries; if nothing loads, the
			// selection becomes null and the list is cleared.
			Payload p = application.getNodeInMode(id, MessageType.Chat, FetchMode.EnsureTempRead);
			setSelectedChat((ChatRecord) p);
		}

		return super.refreshEntry(id, mode, status);
	}

}
