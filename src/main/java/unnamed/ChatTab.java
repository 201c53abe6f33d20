package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.chats.FragmentMessages;

/**
 * Tab tagged "chat". A given chatId wins, and nodeId is only used when chatId is null.
 */
public class ChatTab implements TabPage {

	private final LookooApplication app;
	private final String chatId;
	private final String nodeId;
	private FragmentMessages fragment = null;
	
	public ChatTab(LookooApplication app, String chatId, String nodeId) {
		this.app = app;
		this.chatId = chatId;
		this.nodeId = nodeId;
	}

	@Override
	public String getTag() {
		return "chat";
	}
	
	@Override
	public Fragment createFragment() {
		
		String id = this.chatId;
		if (id == null) {
			ChatResolver resolver = new ChatResolver(app);
			// findChat may create and store a temp chat as a side effect.
			ChatRecord chat = resolver.findChat(nodeId);
			id = chat.getId();
		}
		
		fragment = FragmentMessages.newInstance(id);
		return fragment;
	}


}
