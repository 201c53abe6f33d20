package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

public class DialogsConfigItem extends DrawerEntry {
	private DialogsConfigEntry dialogsConfig = null;

	public DialogsConfigItem(LookooApplication application, int iconId, CharSequence title) {
		super(application, iconId, title, new DialogOverviewProvider(application));
		refresh();
	}

	/**
	 * The new-message count is shown as subtitle and counter. A count of 3 gives "3 neue Nachrichten" and
	 * counter 3. With a count of 0 or below, the subtitle is cleared and the counter hides.
	 */
	private void refresh() {
		setSubtitle(null);
		if (dialogsConfig == null) {
			return;
		}
		setCounter(dialogsConfig.getMessagesNewCount());
		if (dialogsConfig.getMessagesNewCount() > 0) {
			setSubtitle("" + dialogsConfig.getMessagesNewCount() + " neue Nachrichten");
		}
	}

	public DialogsConfigEntry getDialogsConfig() {
		return dialogsConfig;
	}

	public void setDialogsConfig(DialogsConfigEntry dialogsConfig) {
		this.dialogsConfig = dialogsConfig;
		refresh();
	}

	@Override
	public boolean updateChildren(String nodeId, MessageType messageType, NodeFiler.NodeLocation location) {
		boolean rc = super.updateChildren(nodeId, messageType, location);
		if (messageType == MessageType.DialogsConfig) {
			// A change of the row's own config (same id) reloads it, so the counts are current.
			if (dialogsConfig != null && nodeId.equals(dialogsConfig.getId())) {
				dialogsConfig = (DialogsConfigEntry) application.getNode(nodeId, MessageType.DialogsConfig);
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
