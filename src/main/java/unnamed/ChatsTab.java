/*
 * Tab tagged "dialogoverview" that builds the chats fragment from the current user's member-chat
 * relation list id.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.chats.FragmentChats;

public class ChatsTab implements TabPage {
	
	private final LookooApplication app;
	
	private FragmentChats fragment = null;

	public ChatsTab(LookooApplication app) {
		this.app = app;
	}

	@Override
	public String getTag() {
		return "dialogoverview";
	}

	@Override
	public Fragment createFragment() {
		// The id is read each time a fragment is created, and the last fragment built is kept in
		// the field.
		fragment = FragmentChats.newInstance(app.getUserConfig().getMemberChatsId());
		return fragment;
	}

}
