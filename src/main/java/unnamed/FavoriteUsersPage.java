/*
 * Tab page for the favorites list: each createFragment builds a fresh fragment from the favorites
 * id currently in the application's user config and keeps it in the field.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.users.FragmentMeFavUsers;

public class FavoriteUsersPage implements TabPage {
    private FragmentMeFavUsers fragment = null;
    private final LookooApplication app;

    public FavoriteUsersPage(LookooApplication app) {
        this.app = app;
    }

    @Override
    public Fragment createFragment() {
        fragment = FragmentMeFavUsers.newInstance(app.getUserConfig().getFavoritesId());
        return fragment;
    }

    @Override
    public String getTag() {
        return "users.favorites";
    }
}
