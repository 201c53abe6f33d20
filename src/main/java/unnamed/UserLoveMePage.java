/*
 * Tab page for users who love the current user: each createFragment builds a fresh fragment from
 * the matching id in the application's user config and keeps it in the field.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.users.FragmentUserLoveMe;

public class UserLoveMePage implements TabPage {
    private FragmentUserLoveMe fragment = null;
    private final LookooApplication app;

    public UserLoveMePage(LookooApplication app) {
        this.app = app;
    }

    @Override
    public Fragment createFragment() {
        fragment = FragmentUserLoveMe.newInstance(app.getUserConfig().getWhoLovesMeId());
        return fragment;
    }

    @Override
    public String getTag() {
        return "users.userloveme";
    }
}
