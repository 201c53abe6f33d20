/*
 * Tab page that shows results for a query string fixed at construction; every createFragment
 * builds a new result fragment for that query, and the page is identified by a fixed tag.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.modules.system.FragmentSearchResult;

public class SearchResultPage implements TabPage {
    //
    // member
    //
    private FragmentSearchResult fragment = null;
    private final String query;

    //
    // constructors
    //
    public SearchResultPage(String query) {
        this.query = query;
    }

    @Override
    public Fragment createFragment() {
        fragment = FragmentSearchResult.newInstance(query);
        return fragment;
    }

    @Override
    public String getTag() {
        return "searchresult";
    }
}
