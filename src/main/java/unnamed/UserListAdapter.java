/*
 * Builds a sorted list of user queries from a ListQuery's entries and serves it to a spinner
 * through the BaseAdapter callbacks. reload filters the entries, resolves each one through the
 * application's node store, sorts them by sort name and notifies observers. It runs at
 * construction and again whenever onDataChanged sees a change to the list or to one of its
 * queries. Both row views split the full name at its first comma.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for a spinner of queries from a ListQuery, sorted by sort name. Closed rows show one line,
 * the open dropdown shows two.
 */
public class UserListAdapter extends BaseAdapter {

    private final LookooApplication app;
    private final ListQuery results;
    /**
     * Rebuilt in place by reload; positions from positionOf and getItemId index into this list and
     * can change after each reload.
     */
    private final List<UserQuery> queries = new ArrayList<>();

    private final LayoutInflater inflater;

    public UserListAdapter(Context context, LookooApplication app, ListQuery results) {
        this.app = app;
        this.results = results;
        inflater = (context == null) ? null : (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reload();
    }

    private void reload() {
        // Cleared before rebuilding, so a reload keeps no entries that have left the list.
        queries.clear();
        if (results != null) {
            for (ItemRef item : results) {
                // Entries of any other type are skipped, as are queries whose node cannot be found.
                if (item.getType() != MessageType.QueryUser) {
                    continue;
                }
                UserQuery query = (UserQuery) app.getNode(item.getName(), MessageType.QueryUser);
                if (query == null) {
                    continue;
                }
                queries.add(query);
            }
        }
        // Observers are notified on both paths, so a list that became empty also refreshes the
        // spinner.
        if (queries.size() == 0) {
            this.notifyDataSetChanged();
            return;
        }
        // Collections.sort is stable, so queries whose names compare equal keep their order from the
        // query.
        Collections.sort(queries, new QueryNameComparator());
        this.notifyDataSetChanged();
    }

    /**
     * Linear search by query id; a null id or an id not in the list gives -1.
     */
    public int positionOf(String id) {
        if ((id == null) || (queries == null)) {
            return -1;
        }
        int position = 0;
        for (UserQuery query : queries) {
            if (id.equals(query.getId())) {
                return position;
            }
            position++;
        }
        return -1;
    }

    public UserQuery getQuery(int position) {
        // Out-of-range positions give null instead of throwing, and getItem passes this through.
        if ((position < 0) || (position >= queries.size())) {
            return null;
        }
        return queries.get(position);
    }

    /**
     * id must not be null. Reloads, and returns true, when the change concerns the list itself or
     * one of the queries shown.
     */
    public boolean onDataChanged(String id, MessageType type, NodeFiler.NodeLocation location) {
        // results must be non-null too, since its list id is read here before anything else. A
        // reload re-resolves and re-sorts every query, so a renamed query moves to its new place.
        if (id.equals(results.getListId())) {
            reload();
            return true;
        }
        for (UserQuery query : queries) {
            if (id.equals(query.getId())) {
                reload();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return queries.size();
    }

    @Override
    public Object getItem(int i) {
        return getQuery(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across reloads.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.dropdown_close_singleline, viewGroup, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.dropdown_close_singleline_1);

        UserQuery query = queries.get(position);
        String fullname = query.getFullName();
        if (fullname != null) {
            // Only the part after the first comma is shown
            int commaPosition = fullname.indexOf(',');
            // Requiring a position above 0 means a name that starts with a comma is shown whole.
            // Example: "Name, Part" shows "Part".
            if (commaPosition > 0) {
                fullname = fullname.substring(commaPosition + 1).trim();
            }
            textView.setText(fullname);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.dropdown_open_twoline, viewGroup, false);
        }
        TextView firstLine = (TextView) view.findViewById(R.id.dropdown_open_twoline_1);
        TextView secondLine = (TextView) view.findViewById(R.id.dropdown_open_twoline_2);

        UserQuery query = queries.get(position);
        String fullname = query.getFullName();
        if (fullname != null) {
            // Text after the first comma goes on the first line, text before it on the second
            int commaPosition = fullname.indexOf(',');
            String reverseName = "";
            if (commaPosition > 0) {
                firstLine.setText(fullname.substring(commaPosition + 1).trim());
                // The text before the comma is kept untrimmed, so "Name, Part" gives "Part" on the
                // first line and "Name" on the second.
                reverseName = fullname.substring(0, commaPosition);
            } else {
                firstLine.setText(fullname);
            }
            // Without a comma the second line gets the empty string, which clears text left over
            // in a recycled view.
            secondLine.setText(reverseName);
        }
        return view;
    }

    /**
     * A raw Comparator, so compare casts both arguments to UserQuery before comparing names.
     */
    class QueryNameComparator implements Comparator {

        public int compareNames(UserQuery query0, UserQuery query1) {
            // A null query or sort name compares as equal to the other side.
            if ((query0 == null) || (query1 == null) || (query0.getSortName() == null) || (query1.getSortName() == null)) {
                return 0;
            }
            // String.compareTo is case-sensitive, so uppercase initials sort before lowercase
            // ones: "Zeta" comes before "alpha".
            return query0.getSortName().compareTo(query1.getSortName());
        }

        @Override
        public int compare(Object o0, Object o1) {
            return compareNames((UserQuery) o0, (UserQuery) o1);
        }
    }
}
