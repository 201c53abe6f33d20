package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

/**
 * The page passed to the constructor is never returned, because getTabPage is overridden to
 * return the profile holder.
 */
public class UserEntry extends DrawerEntry {

    private UserConfig userConfig = null;
    private final ProfileProvider userRelationHolder = new ProfileProvider();

    public UserEntry(LookooApplication application, int iconResId, CharSequence title) {
        super(application, iconResId, title, new CouponsFragmentProvider());
        updateTitle();
    }

    private void updateTitle() {
        setSubtitle(null);
        if (userConfig == null) {
        }
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
        updateTitle();
    }

    @Override
    public boolean updateChildren(String key, MessageType type, NodeFiler.NodeLocation nodeLocation) {
        boolean changed = super.updateChildren(key, type, nodeLocation);

        // The key is compared with the config's own node id: a change of the user's own config is
        // taken.
        if (type == MessageType.UserConfig && userConfig != null && key.equals(userConfig.getId())) {
            userConfig = (UserConfig) application.getNode(key, MessageType.UserConfig);
            updateTitle();
            changed = true;
        }

        return changed;
    }

    @Override
    public boolean isEnabled() {
        return userConfig != null;
    }

    /**
     * Always the same ProfileProvider instance, re-pointed to the current user's id on each
     * call. With no config the user id is set to null.
     */
    @Override
    public TabPage getTabPage() {
        userRelationHolder.setUserId(userConfig == null ? null : userConfig.getId());
        return userRelationHolder;
    }
}
