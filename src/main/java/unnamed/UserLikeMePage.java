/*
 * Tab page for users who like the current user: each createFragment builds a fresh fragment from
 * the matching id in the application's user config and keeps it in the field.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.users.FragmentUserLikeMe;

public class UserLikeMePage implements TabPage {
    private FragmentUserLikeMe fragment = null;
    private final LookooApplication app;

    public UserLikeMePage(LookooApplication app) {
        this.app = app;
    }

    @Override
    public Fragment createFragment() {
        fragment = FragmentUserLikeMe.newInstance(app.getUserConfig().getWhoLikesMeId());
        return fragment;
    }

    @Override
    public String getTag() {
        return "users.userlikeme";
    }
}
