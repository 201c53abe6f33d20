package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

/**
 * Builds a label string to group the entries of a list. The labels are to be used for separator lines between groups of list entries. This
 * is an abstract class where derived classes each specify a different grouping strategy.
 *
 */
public abstract class EntryLabelBuilder {

    protected final LookooApplication app;

    public EntryLabelBuilder(final LookooApplication application) {
        app = application;
    }

    /**
     * Build the text of a label to go between two entries of a list. Either entry may be null: without a second entry no label is
     * built, without a first entry the label above the start of the list is built.
     *
     * @param first reference to the entry before the label, if any
     * @param second reference to the entry after the label, if any
     * @return label to appear between those entries, or null for none
     */
    public String buildLabel(final ItemRef first, final ItemRef second) {
        Payload entryA, entryB;

        // A reference whose node getNode cannot resolve is treated exactly like a missing entry.
        if (first == null)
            entryA = null;
        else
            entryA = app.getNode(first.getName(), first.getType());

        if (second == null)
            entryB = null;
        else
            entryB = app.getNode(second.getName(), second.getType());

        if (entryA == null && entryB == null)
            return null; //no entries to separate

        // This check must stay ahead of the first-entry dispatch: no label after the last entry,
        // whatever the first one is.
        if (entryB == null)
            return null; //no label after the last entry

        // Only the day label methods handle the top of the list; they get the entry below the
        // label.
        if (entryA == null) { //label above the first entry
            if (entryB instanceof EventItem)
                return dayLabel((EventItem) entryB);
            else if (entryB instanceof UserConfig)
                return userDayLabel((UserConfig) entryB);
            else if (entryB instanceof SystemMessage)
                return itemDayLabel((SystemMessage) entryB);
            else
                return null;
        }

        // The label depends on the types of both entries. An unknown second type gets defaultLabel
        // here, but null in the start-of-list and fallback branches.
        if(entryA instanceof EventItem) {
            EventItem eventA = (EventItem) entryA;

            if (entryB instanceof EventItem)
                return eventLabel(eventA, (EventItem) entryB);
            else if (entryB instanceof UserConfig)
                return eventUserLabel(eventA, (UserConfig) entryB);
            else if (entryB instanceof SystemMessage)
                return eventItemLabel(eventA, (SystemMessage) entryB);
            else
                return defaultLabel();

        } else if (entryA instanceof UserConfig) {
            UserConfig userA = (UserConfig) entryA;

            if (entryB instanceof EventItem)
                return userEventLabel(userA, (EventItem) entryB);
            else if (entryB instanceof UserConfig)
                return userPairLabel(userA, (UserConfig) entryB);
            else if (entryB instanceof SystemMessage)
                return userItemLabel(userA, (SystemMessage) entryB);
            else
                return defaultLabel();

        } else {
            // The first entry is neither event nor user, so only the second entry decides the
            // label.
            if (entryB instanceof EventItem)
                return startLabel((EventItem) entryB);
            else if (entryB instanceof UserConfig)
                return userLabel((UserConfig) entryB);
            else if (entryB instanceof SystemMessage)
                return itemLabel((SystemMessage) entryB);
            else
                return null;
        }
    }

    /**
     * Return value convention, as SeparatorViewHolder shows it: null hides the separator, an empty
     * string shows only a divider line, and any other text is shown as a heading.
     */
    protected abstract String startLabel(final EventItem firstEntry);
    protected abstract String defaultLabel();
    protected abstract String eventLabel(final EventItem eventA, final EventItem eventB);
    protected abstract String eventUserLabel(final EventItem eventA, final UserConfig userB);
    protected abstract String eventItemLabel(final EventItem eventA, final SystemMessage itemB);
    protected abstract String userLabel(final UserConfig firstUser);
    protected abstract String userEventLabel(final UserConfig userA, final EventItem eventB);
    protected abstract String userPairLabel(final UserConfig userA, final UserConfig userB);
    protected abstract String userItemLabel(final UserConfig userA, final SystemMessage itemB);
    protected abstract String itemLabel(final SystemMessage firstItem);

    protected abstract String dayLabel(final EventItem eventA);
    protected abstract String userDayLabel(final UserConfig userA);
    protected abstract String itemDayLabel(final SystemMessage itemA);

}
