package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

public class ChatsConfigItem extends DrawerEntry {
	private ChatsConfigEntry chatsConfig = null;

	public ChatsConfigItem(LookooApplication application, int iconId, CharSequence title) {
		super(application, iconId, title, new ChatsTab(application));
		refresh();
	}

	/**
	 * Only clears the subtitle; no subtitle is set for a chats configuration.
	 */
	private void refresh() {
		setSubtitle(null);
		if (chatsConfig == null) {
		}
	}

	public ChatsConfigEntry getChatsConfig() {
		return chatsConfig;
	}

	public void setChatsConfig(ChatsConfigEntry chatsConfig) {
		this.chatsConfig = chatsConfig;
		refresh();
	}

	@Override
	public boolean updateChildren(String nodeId, MessageType messageType, NodeFiler.NodeLocation location) {
		boolean rc = super.updateChildren(nodeId, messageType, location);
		if (messageType == MessageType.ChatsConfig) {
			// The configuration is reloaded only when one is already set and the id is its own. Until
			// setChatsConfig is called, updates of this type are ignored. nodeId must be non-null
			// here.
			if (chatsConfig != null && nodeId.equals(chatsConfig.getId())) {
				chatsConfig = (ChatsConfigEntry) application.getNode(nodeId,
						MessageType.ChatsConfig);
				refresh();
				rc = true;
			}
		}
		return rc;
	}

	@Override
	public boolean isEnabled() {
		// The entry stays disabled until a configuration has been set.
		return chatsConfig != null;
	}
}
