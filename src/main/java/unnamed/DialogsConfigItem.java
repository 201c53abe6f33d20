package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

public class DialogsConfigItem extends DrawerEntry {
	private DialogsConfigItem2 dialogsConfig = null;

	public DialogsConfigItem(LookooApplication application, int iconId, CharSequence title) {
		super(application, iconId, title, new DialogOverviewProvider(application));
		refresh();
	}

	/**
	 * getWidth is shown as the new-message count. A width of 3 gives "3 neue Nachrichten" and
	 * counter 3. With width 0 or below, only the subtitle is cleared and the counter is left as it
	 * was.
	 */
	private void refresh() {
		setSubtitle(null);
		if (dialogsConfig == null) {
			return;
		}
		if (dialogsConfig.getWidth() > 0) {
			setSubtitle("" + dialogsConfig.getWidth() + " neue Nachrichten");
			setCounter(dialogsConfig.getWidth());
		}
	}

	public DialogsConfigItem2 getDialogsConfig() {
		return dialogsConfig;
	}

	public void setDialogsConfig(DialogsConfigItem2 dialogsConfig) {
		this.dialogsConfig = dialogsConfig;
		refresh();
	}

	@Override
	public boolean updateChildren(String nodeId, MessageType messageType, NodeFiler.NodeLocation location) {
		boolean rc = super.updateChildren(nodeId, messageType, location);
		if (messageType == MessageType.DialogsConfig) {
			// The node is compared by id here, not by label. A new configuration is taken only
			// when one is already set and the id differs.
			if (dialogsConfig != null && !nodeId.equals(dialogsConfig.getId())) {
				dialogsConfig = (DialogsConfigItem2) application.getNode(nodeId, MessageType.DialogsConfig);
				refresh();
				rc = true;
			}
		}
		return rc;
	}

	@Override
	public boolean isEnabled() {
		// The entry is disabled while no configuration is held.
		return dialogsConfig != null;
	}
}
