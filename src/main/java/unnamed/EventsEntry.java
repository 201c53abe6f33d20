/*
 * A drawer row for events, with two fixed children: favorites and list-by-date. Its enabled state
 * and count subtitle come from an events config that is supplied later. The page it opens is
 * chosen on each call from the size of the user's favorite-events relation list.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

public class EventsEntry extends DrawerEntry {

    /**
     * Stays null until setEventsConfig is called, and while it is null the row is disabled.
     */
    private EventsConfigItem eventsConfig = null;

    private final EventSearchProvider listByDateRelation;
    private final DrawerEntry listByDateEntry;

    private final FavoriteEventsProvider favoritesRelation;
    private final DrawerEntry favoritesEntry;

    public EventsEntry(LookooApplication application, int iconResId, CharSequence title) {
        super(application, iconResId, title, null);

        favoritesRelation = new FavoriteEventsProvider(application);
        // Both children have empty titles, so the adapter shows them as icons only.
        favoritesEntry = new DrawerEntry(application, R.drawable.submenu_events_favorites, "", favoritesRelation);
        addChild(favoritesEntry);

        listByDateRelation = new EventSearchProvider(application);
        listByDateEntry = new DrawerEntry(application, R.drawable.submenu_events_listbydate, "", listByDateRelation);
        addChild(listByDateEntry);

        updateTitle();
    }

    private void updateTitle() {
        // The subtitle is cleared first so that stale counts never remain when no case matches.
        setSubtitle(null);

        if (eventsConfig == null) {
            return;
        }

        // Uses the first combination of positive values. Example: near20Count 3 and near50Count 7 give
        // "3 in 20km, 7 in 50km"; only totalCount 12 gives "12 aktuelle Veranstaltungen". When all
        // values are zero or less, the subtitle stays null.
        if (eventsConfig.getNear20Count() > 0 && eventsConfig.getNear50Count() > 0) {
            setSubtitle(eventsConfig.getNear20Count() + " in 20km, " + eventsConfig.getNear50Count() + " in 50km");
        } else if (eventsConfig.getNear20Count() > 0) {
            setSubtitle(eventsConfig.getNear20Count() + " in 20km");
        } else if (eventsConfig.getNear50Count() > 0) {
            setSubtitle(eventsConfig.getNear50Count() + " in 50km");
        } else if (eventsConfig.getTotalCount() > 0) {
            setSubtitle(eventsConfig.getTotalCount() + " aktuelle Veranstaltungen");
        }
    }

    public EventsConfigItem getEventsConfig() {
        return eventsConfig;
    }

    public void setEventsConfig(EventsConfigItem eventsConfig) {
        this.eventsConfig = eventsConfig;
        // The list-by-date page's filter follows the same config object as the subtitle.
        listByDateRelation.setFilter(eventsConfig);
        updateTitle();
    }

    @Override
    public boolean updateChildren(String key, MessageType type, NodeFiler.NodeLocation nodeLocation) {
        boolean changed = super.updateChildren(key, type, nodeLocation);

        // A change of the row's own config (same id) reloads it, so the subtitle shows the new
        // counts. If getNode returns null here, the entry becomes disabled.
        if (type == MessageType.EventsConfig && eventsConfig != null && key.equals(eventsConfig.getId())) {
            // Once a reload returns null, the null check above blocks every later reload of this
            // config.
            eventsConfig = (EventsConfigItem) application.getNode(key, MessageType.EventsConfig);
            listByDateRelation.setFilter(eventsConfig);
            updateTitle();
            changed = true;
        }

        //noinspection SimplifiableIfStatement
        if (favoritesEntry.updateChildren(key, type, nodeLocation)) {
            changed = true;
        }

        //noinspection SimplifiableIfStatement
        if (listByDateEntry.updateChildren(key, type, nodeLocation)) {
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean isEnabled() {
        return eventsConfig != null;
    }

    @Override
    public TabPage getTabPage() {
        // Without a user config there is no page for this row.
        UserConfig userConfig = application.getUserConfig();
        if (userConfig == null) {
            return null;
        }
        RelationList relations = (RelationList) application.getNode(userConfig.getFavoriteEventsId(), MessageType.Relations);
        // Example: a list of size 0, or no list at all, opens list-by-date, while a list of size 2
        // opens favorites.
        return relations == null || relations.size() <= 0 ? listByDateRelation : favoritesRelation;
    }
}
