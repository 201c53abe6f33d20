/*
 * Drawer row that takes on whichever coupons configuration a CouponsConfig update names, loading
 * it from the application. It stays disabled until the first such update arrives. It has no
 * setter, so updates are the only way a config gets in.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

public class CouponsConfigPicker extends DrawerEntry {
	private CouponsConfigEntry couponsConfig = null;
	
	public CouponsConfigPicker(LookooApplication application, int iconId,
			CharSequence title) {
		super(application, iconId, title, new CouponsFragmentProvider());
		refresh();
	}

	private void refresh() {
		setSubtitle(null);
		if (couponsConfig == null) {
		}
	}

	@Override
	public boolean updateChildren(String nodeId, MessageType messageType, NodeFiler.NodeLocation location) {
		// The superclass result is kept, and is turned to true only when a config is loaded here.
		boolean rc = super.updateChildren(nodeId, messageType, location);
		if (messageType == MessageType.CouponsConfig) {
			// Replaces the configuration if none is held yet or the id differs.
			// nodeId must be non-null here.
			if (couponsConfig == null || !nodeId.equals(couponsConfig.getId())) {
				couponsConfig = (CouponsConfigEntry) application.getNode(nodeId,
						MessageType.CouponsConfig);
				refresh();
				rc = true;
			}
		}
		return rc;
	}

	@Override
	public boolean isEnabled() {
		return couponsConfig != null;
	}
}
