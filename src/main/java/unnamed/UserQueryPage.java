package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.users.FragmentQueryUsers;

public class UserQueryPage implements TabPage {
    private FragmentQueryUsers fragment = null;
    private final LookooApplication app;
    private UsersConfig filter;
    private String queryText = null;

    public UserQueryPage(LookooApplication app) {
        this.app = app;
    }

    @Override
    public Fragment createFragment() {
        // Uses the query text from the last setFilter call; it is null until a filter is set.
        fragment = FragmentQueryUsers.newInstance(null, queryText);
        return fragment;
    }

    /**
     * A null filter clears the query text. A fragment that is already attached is switched
     * immediately; one still to be attached reads the list id from its arguments.
     */
    public void setFilter(UsersConfig filter) {
        this.filter = filter;
        queryText = filter == null ? null : filter.getUserQueriesListId();
        if (fragment != null && fragment.getActivity() != null) {
            fragment.selectQueryList(queryText);
        }
    }

    @Override
    public String getTag() {
        return "users.search.userquery";
    }
}
