/*
 * Drawer row for the coupons configuration, whose page comes from a CouponsFragmentProvider. The
 * row is enabled only while a config is held. setCouponsConfig installs one. After that,
 * CouponsConfig updates reload it from the application only when their id matches, so an update
 * for another id never attaches or swaps a config.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

public class CouponsConfigItem extends DrawerEntry {
	private CouponsConfigEntry couponsConfig = null;
	
	public CouponsConfigItem(LookooApplication application, int iconId,
			CharSequence title) {
		super(application, iconId, title, new CouponsFragmentProvider());
		refresh();
	}

	public CouponsConfigEntry getCouponsConfig() {
		return couponsConfig;
	}

	public void setCouponsConfig(CouponsConfigEntry couponsConfig) {
		this.couponsConfig = couponsConfig;
		refresh();
	}

	/**
	 * Each refresh clears the subtitle, and a held config adds nothing to it.
	 */
	private void refresh() {
		setSubtitle(null);
		if (couponsConfig == null) {
		}
	}

	@Override
	public boolean updateChildren(String nodeId, MessageType messageType,
			NodeFiler.NodeLocation location) {
		boolean rc = super.updateChildren(nodeId, messageType, location);
		if (messageType == MessageType.CouponsConfig) {
			// Reloads the configuration only when one is already held and nodeId is its id.
			// Returns true in that case. nodeId must be non-null here.
			if (couponsConfig != null && nodeId.equals(couponsConfig.getId())) {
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
