/*
 * Lists the top-level drawer rows that are enabled and draws each one from a shared row layout.
 * The row whose subtree holds the selected page key is highlighted, and only that row gets a strip
 * of child icons. A click on a child icon stores that child's page tag as the selected key. It
 * then replays a click on the row through the AdapterView found during the last getView. Because
 * of this, sub-menu clicks reach the list's item click listener only after at least one row has
 * been drawn.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    /**
     * Holds every added entry in insertion order. The visible list is the subset that was enabled
     * when added or at the last notifyDataSetChanged, and all adapter positions index that visible
     * list.
     */
    private final List<DrawerEntry> entries = new ArrayList<DrawerEntry>();
    private final List<DrawerEntry> visibleEntries = new ArrayList<DrawerEntry>();

    private final LayoutInflater inflater;
    /**
     * Set from inside getView. Until a row has been drawn it stays null, so a sub-menu click can
     * only change selectedKey.
     */
    private AdapterView<?> parentView = null;
    /**
     * A page tag. It may belong to a top-level entry or to any descendant of one.
     */
    private String selectedKey;

    public DrawerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the position of the first visible entry whose subtree contains the key, so selecting
     * a child page highlights its parent row. Example: visible [A, B], with the key on a child of
     * B, gives 1. A null key gives -1, because findEntry returns null for a null tag.
     */
    private int indexOfKey(String key) {
        int index = 0;
        for (DrawerEntry entry : visibleEntries) {
            final DrawerEntry entry2 = entry.findEntry(key);
            if (entry2 != null) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns the view item, if it exists or <code>null</code>
     *
     * @param index Item index
     * @return View item or <code>null</code>
     */
    public DrawerEntry getEntry(int index) {
        // Out-of-range positions give null instead of throwing, so getItem is safe for any
        // position.
        if (index < 0 || index >= visibleEntries.size()){
            return null;
        }
        return visibleEntries.get(index);
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    /**
     * Visibility is decided once here. If isEnabled changes later, notifyDataSetChanged must run
     * before the row appears or disappears.
     */
    public void addEntry(DrawerEntry entry) {
        entries.add(entry);
        if (entry.isEnabled() ) {
            visibleEntries.add(entry);
        }
    }

    public void setSelectedKey(String key) {
        selectedKey = key;
    }

    /**
     * Unlike indexOfKey, this searches disabled entries too and returns the matching node itself,
     * not a row position.
     */
    public DrawerEntry findEntry(String key) {
        for (DrawerEntry entry : entries) {
            final DrawerEntry entry2 = entry.findEntry(key);
            if (entry2 != null) {
                return entry2;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return visibleEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the visible list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_entry_item, parent, false);
        }
        // Walks up the parents to the nearest AdapterView and stops at the first parent that is
        // not a ViewGroup. The result is what SubmenuClickListener clicks through.
        ViewParent viewParent = parent;
        while (viewParent != null) {
            if (viewParent instanceof AdapterView) {
                parentView = (AdapterView<?>) viewParent;
                break;
            }
            if (viewParent instanceof ViewGroup) {
                viewParent = ((ViewGroup) viewParent).getParent();
            } else {
                break;
            }
        }

        // Indexes the visible list directly, so the position must be below getCount.
        DrawerEntry entry = visibleEntries.get(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.drawer_entry_icon);
        TextView titleText = (TextView) convertView.findViewById(R.id.drawer_entry_title_text);
        TextView subTitleText = (TextView) convertView.findViewById(R.id.drawer_entry_subtitle_text);
        TextView counterText = (TextView) convertView.findViewById(R.id.drawer_entry_counter);

        // An entry can become disabled after the visible list was built. Its row is collapsed here
        // until notifyDataSetChanged removes it.
        if (!entry.isEnabled()) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        convertView.setVisibility(View.VISIBLE);

        // An icon id of 0 means no icon.
        if (entry.getIconResId() == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(entry.getIconResId());
            iconView.setVisibility(View.VISIBLE);
        }

        if (entry.getTitle() == null || entry.getTitle().length() == 0) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(entry.getTitle());
            titleText.setVisibility(View.VISIBLE);
        }

        if (entry.getSubtitle() == null || entry.getSubtitle().length() == 0) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setText(entry.getSubtitle());
            subTitleText.setVisibility(View.VISIBLE);
        }

        // A counter of 0 or less hides the badge; a counter of 3 shows "3".
        if (entry.getCounter() <= 0) {
            counterText.setVisibility(View.GONE);
        } else {
            counterText.setText("" + entry.getCounter());
            counterText.setVisibility(View.VISIBLE);
        }

        ViewGroup subMenu = (ViewGroup) convertView.findViewById(R.id.drawer_entry_submenu);
        // The selected position is recomputed for every row, so a change of selectedKey shows on
        // the next redraw without rebuilding the list.
        if (position == indexOfKey(selectedKey)) {
            convertView.setSelected(true);
            convertView.setBackgroundResource(R.drawable.selector_drawer_background_selected);
        } else {
            convertView.setSelected(false);
            convertView.setBackgroundResource(R.drawable.selector_drawer_background);
            // A recycled view may come from the selected row and still show its sub-menu, so the
            // sub-menu is hidden for every other row.
            if (subMenu != null) {
                subMenu.setVisibility(View.GONE);
            }
            return convertView;
        }

        // Selected entry - create sub-menu
        if (subMenu == null) {
            return convertView;
        }

        // Recycled rows may still hold icons from an earlier binding, so the strip is rebuilt from
        // scratch.
        subMenu.removeAllViews();
        boolean anySubEntries = false;

        Iterator<DrawerEntry> subEntries = entry.getChildIterator();
        while (subEntries.hasNext()) {
            DrawerEntry subEntry = subEntries.next();
            // The separator is matched by identity. It is added as an invisible, unclickable icon
            // that only keeps spacing, and it does not count as a sub-entry.
            if (subEntry == DrawerEntry.SEPARATOR) {
                ImageView subMenuItem = (ImageView) inflater.inflate(R.layout.drawer_entry_submenu_item, parent, false);
                subMenuItem.setImageResource(subEntry.getIconResId());
                subMenuItem.setVisibility(View.INVISIBLE);
                subMenuItem.setOnClickListener(null);
                subMenu.addView(subMenuItem);
                continue;
            }

            if (!subEntry.isEnabled()) {
                continue;
            }

            anySubEntries = true;
            ImageView subMenuItem = (ImageView) inflater.inflate(R.layout.drawer_entry_submenu_item, parent, false);
            subMenuItem.setImageResource(subEntry.getIconResId());
            subMenuItem.setVisibility(View.VISIBLE);
            subMenuItem.setOnClickListener(new SubmenuClickListener(subEntry, convertView, position));

            // Only the child icon whose own page tag equals selectedKey gets the sub-selection
            // background. Every other icon's background is cleared, because the view may be
            // recycled.
            if (selectedKey != null && subEntry.getTabPage() != null && selectedKey.equals(subEntry.getTabPage().getTag())) {
                subMenuItem.setBackgroundResource(R.drawable.selector_drawer_background_selected_sub);
            } else {
                subMenuItem.setBackgroundResource(0);
            }

            subMenu.addView(subMenuItem);
        }

        // If only separators or disabled children are left, the whole strip is hidden.
        subMenu.setVisibility(anySubEntries ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the visible list from each entry's current isEnabled. Subclasses derive that
        // value from their config, so this must run after a config is set or changed.
        visibleEntries.clear();
        super.notifyDataSetChanged();
        for (DrawerEntry entry : entries) {
            if (entry.isEnabled()) {
                visibleEntries.add(entry);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * One listener is created per child icon. It keeps the row view and its position so it can
     * replay the row click.
     */
    class SubmenuClickListener implements View.OnClickListener {

        private final DrawerEntry entry;
        private final View view;
        private final int position;

        public SubmenuClickListener(DrawerEntry entry, View view, int position) {
            this.entry = entry;
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Children without a page ignore clicks.
            if (entry.getTabPage() == null) {
                return;
            }
            // The child's tag is stored first, so that when the replayed row click reaches the
            // list's listener, getSelectedKey already names the chosen child page.
            selectedKey = entry.getTabPage().getTag();
            if (parentView != null) {
                parentView.performItemClick(view, position, 235135L);
            }
        }
    }
}
