/*
 * A drawer row for users, with six child pages and a separator. Its enabled state, count subtitle
 * and the user-list filter all follow a users config that is supplied later. A change notice
 * reloads that config when its id matches and is forwarded to every child. The page opened from
 * the row is chosen on each call by whether the user's favorites relation list is empty.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

public class UsersEntry extends DrawerEntry {

    /**
     * Stays null until setUsersConfig is called; while it is null the row is disabled.
     */
    private UsersConfig usersConfig = null;

    private final DrawerEntry listEntry;
    private final UserQueryPage listRelation;

    private final LikedUsersPage likedByMeRelation;
    private final DrawerEntry likedByMeEntry;

    private final LovedUsersPage lovedByMeRelation;
    private final DrawerEntry lovedByMeEntry;

    private final DrawerEntry favoritesEntry;
    private final FavoriteUsersPage favoritesRelation;

    private final DrawerEntry whoLikesMeEntry;
    private final UserLikeMePage whoLikesMeRelation;

    private final DrawerEntry whoLovesMeEntry;
    private final UserLoveMePage whoLovesMeRelation;

    /**
     * The order of the children is the order of the sub-menu icons: three "by me" pages, a gap,
     * then the list and the two "of me" pages.
     */
    public UsersEntry(LookooApplication application, int iconResId, CharSequence title) {
        super(application, iconResId, title, null);

        favoritesRelation = new FavoriteUsersPage(application);
        favoritesEntry = new DrawerEntry(application, R.drawable.submenu_users_favorites, "", favoritesRelation);
        addChild(favoritesEntry);

        likedByMeRelation = new LikedUsersPage(application);
        likedByMeEntry = new DrawerEntry(application, R.drawable.submenu_users_likedbyme, "", likedByMeRelation);
        addChild(likedByMeEntry);

        lovedByMeRelation = new LovedUsersPage(application);
        lovedByMeEntry = new DrawerEntry(application, R.drawable.submenu_users_lovedbyme, "", lovedByMeRelation);
        addChild(lovedByMeEntry);

        // The shared separator has no children, so notices passed to it through super always
        // return false.
        addChild(DrawerEntry.SEPARATOR);

        listRelation = new UserQueryPage(application);
        listEntry = new DrawerEntry(application, R.drawable.submenu_users_list, "", listRelation);
        addChild(listEntry);

        whoLikesMeRelation = new UserLikeMePage(application);
        whoLikesMeEntry = new DrawerEntry(application, R.drawable.submenu_self_wholikesme, "", whoLikesMeRelation);
        addChild(whoLikesMeEntry);

        whoLovesMeRelation = new UserLoveMePage(application);
        whoLovesMeEntry = new DrawerEntry(application, R.drawable.submenu_self_wholovesme, "", whoLovesMeRelation);
        addChild(whoLovesMeEntry);

        updateTitle();
    }

    private void updateTitle() {
        // Cleared first so that stale counts never remain.
        setSubtitle(null);

        if (usersConfig == null) {
            return;
        }

        // Example: usersNear20Count 4 and usersNear50Count 9 give "4 in 20km, 9 in 50km".
        // usersNear50Count is shown even when it is zero. Otherwise usersTotalCount 15 gives
        // "15 aktive Benutzer".
        if (usersConfig.getUsersNear20Count() > 0) {
            setSubtitle(usersConfig.getUsersNear20Count() + " in 20km, " + usersConfig.getUsersNear50Count() + " in 50km");
        } else if (usersConfig.getUsersTotalCount() > 0) {
            setSubtitle(usersConfig.getUsersTotalCount() + " aktive Benutzer");
        }
    }

    public UsersConfig getUsersConfig() {
        return usersConfig;
    }

    public void setUsersConfig(UsersConfig usersConfig) {
        this.usersConfig = usersConfig;
        // The list page's filter is kept in step with the config shown in the subtitle.
        listRelation.setFilter(usersConfig);
        updateTitle();
    }

    @Override
    public boolean updateChildren(String key, MessageType type, NodeFiler.NodeLocation nodeLocation) {
        boolean changed = super.updateChildren(key, type, nodeLocation);

        // A change of the row's own config (same id) reloads it, so the subtitle shows the new counts.
        if (type == MessageType.UsersConfig && usersConfig != null && key.equals(usersConfig.getId())) {
            // If the lookup returns null, the row becomes disabled and this branch cannot run
            // again.
            usersConfig = (UsersConfig) application.getNode(key, MessageType.UsersConfig);
            listRelation.setFilter(usersConfig);
            updateTitle();
            changed = true;
        }

        //noinspection PointlessBitwiseExpression
        changed |= favoritesEntry.updateChildren(key, type, nodeLocation)
                | likedByMeEntry.updateChildren(key, type, nodeLocation)
                | lovedByMeEntry.updateChildren(key, type, nodeLocation)
                | listEntry.updateChildren(key, type, nodeLocation)
                | whoLikesMeEntry.updateChildren(key, type, nodeLocation)
                | whoLovesMeEntry.updateChildren(key, type, nodeLocation);
        return changed;
    }

    @Override
    public boolean isEnabled() {
        return usersConfig != null;
    }

    /**
     * Like EventsEntry, but the relation list is read through getFavoritesId. An empty or missing
     * list gives the user list; any relations give favorites.
     */
    @Override
    public TabPage getTabPage() {
        UserConfig userConfig = application.getUserConfig();
        // Without a user config there is no page for this row.
        if (userConfig == null) {
            return null;
        }
        RelationList relations = userConfig == null ? null : (RelationList) application.getNode(userConfig.getFavoritesId(), MessageType.Relations);
        // Example: a relation list of size 3 opens favorites, while size 0 or a missing list opens
        // the user list.
        return relations == null || relations.size() <= 0 ? listRelation : favoritesRelation;
    }
}
