/*
 * A tree node for the drawer, holding an icon, title, subtitle, counter, an optional page and
 * ordered children. findEntry locates a node by page tag. updateChildren passes a change notice
 * down the tree and reports whether any node changed. Subclasses override isEnabled, getTabPage
 * and updateChildren, so the row state and target page can depend on live configuration.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawerEntry {

    /**
     * One shared, disabled instance with a null application. The adapter recognises it by identity
     * and draws it as a blank gap.
     */
    protected static final DrawerEntry SEPARATOR = new DrawerEntry(null, 0, null, null);

    static {
        SEPARATOR.setEnabled(false);
    }

    protected final LookooApplication application;
    private final int iconResId;
    private CharSequence title;
    private CharSequence subtitle = null;
    private int counter = 0;
    private final TabPage tabPage;
    private final List<DrawerEntry> children = new ArrayList<DrawerEntry>();
    private boolean enabled = true;

    public DrawerEntry(LookooApplication application, int iconResId, CharSequence title, TabPage tabPage) {
        this.application = application;
        this.iconResId = iconResId;
        this.title = title;
        this.tabPage = tabPage;
    }

    /**
     * Depth-first search: this node first, then the children in order. It returns the first node
     * whose page tag equals tag, or null for a null tag. It goes through getTabPage, so
     * subclass overrides decide the match.
     */
    public DrawerEntry findEntry(String tag) {
        if (tag == null) {
            return null;
        }
        final TabPage tabPage = getTabPage();
        if (tabPage != null && tag.equals(tabPage.getTag())) {
            return this;
        }
        for (DrawerEntry entry : children) {
            final DrawerEntry entry2 = entry.findEntry(tag);
            if (entry2 != null) {
                return entry2;
            }
        }
        return null;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void addChild(DrawerEntry child) {
        children.add(child);
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean updateChildren(String key, MessageType type, NodeFiler.NodeLocation nodeLocation) {
        boolean changed = false;

        // Every child is visited even after one reports a change, so no subtree misses the notice.
        for (DrawerEntry child : children) {
            //noinspection SimplifiableIfStatement
            if (child.updateChildren(key, type, nodeLocation)) {
                changed = true;
            }
        }

        // A node with no children always returns false here. Only subclass overrides can report
        // their own change.
        return changed;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // GET/SET
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isEnabled() {
        return enabled;
    }

    public TabPage getTabPage() {
        return tabPage;
    }

    public Iterator<DrawerEntry> getChildIterator() {
        return children.iterator();
    }

    public int getIconResId() {
        return iconResId;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public int getCounter() {
        return counter;
    }
}
