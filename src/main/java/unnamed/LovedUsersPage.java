/*
 * Tab page for loved users: each createFragment builds a fresh fragment from the loved-users id
 * currently in the application's user config and keeps it in the field.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.users.FragmentMeLoveUsers;

public class LovedUsersPage implements TabPage {
    private FragmentMeLoveUsers fragment = null;
    private final LookooApplication app;

    public LovedUsersPage(LookooApplication app) {
        this.app = app;
    }

    @Override
    public Fragment createFragment() {
        fragment = FragmentMeLoveUsers.newInstance(app.getUserConfig().getLovedUsersId());
        return fragment;
    }

    @Override
    public String getTag() {
        return "users.loves";
    }
}
