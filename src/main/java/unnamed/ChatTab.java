/*
 * Tab tagged "chat" that opens the messages fragment for one chat. The chat id is either given
 * directly or, when it is null, found or created from the other user's config id at the moment the
 * fragment is created.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.chats.FragmentMessages;

/**
 * Tab tagged "chat". A given chatId wins, and userConfigId is only used when chatId is null.
 */
public class ChatTab implements TabPage {

	private final LookooApplication app;
	private final String chatId;
	private final String userConfigId;
	private FragmentMessages fragment = null;
	
	public ChatTab(LookooApplication app, String chatId, String userConfigId) {
		this.app = app;
		this.chatId = chatId;
		this.userConfigId = userConfigId;
	}

	@Override
	public String getTag() {
		return "chat";
	}
	
	@Override
	public Fragment createFragment() {
		
		String id = this.chatId;
		if (id == null) {
			// findChat may create and save a temp chat, so opening this tab for a user with no
			// chat can add a draft chat to storage.
			ChatResolver resolver = new ChatResolver(app);
			ChatRecord chat = resolver.findChat(userConfigId);
			id = chat.getId();
		}
		
		fragment = FragmentMessages.newInstance(id);
		return fragment;
	}


}
