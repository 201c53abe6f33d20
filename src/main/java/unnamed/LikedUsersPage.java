/*
 * Tab page for liked users: each createFragment builds a fresh fragment from the liked-users id
 * currently in the application's user config and keeps it in the field.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.users.FragmentMeLikeUsers;

public class LikedUsersPage implements TabPage {
    private FragmentMeLikeUsers fragment = null;
    private final LookooApplication app;

    public LikedUsersPage(LookooApplication app) {
        this.app = app;
    }

    @Override
    public Fragment createFragment() {
        fragment = FragmentMeLikeUsers.newInstance(app.getUserConfig().getLikedUsersId());
        return fragment;
    }

    @Override
    public String getTag() {
        return "users.likes";
    }
}
