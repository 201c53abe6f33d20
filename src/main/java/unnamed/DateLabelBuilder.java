/*
 * Splits a list into calendar days for EntryLabelBuilder.buildLabel. It returns a formatted date
 * heading where the day changes, an empty string for a divider line only, and null for no
 * separator, and SeparatorViewHolder.setLabel shows each of these differently. Users get divider
 * lines depending on their personals and isFavourite, and system messages never get a separator.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

import java.text.SimpleDateFormat;

/**
 * Builds a label string to group the entries of a list by the day.
 *
 *
 */
public class DateLabelBuilder extends EntryLabelBuilder {

    private final RelationType primarySource;
    private final RelationCause secondarySource;
    /**
     * The pattern gives the abbreviated weekday, the day with a dot, the abbreviated month and the
     * year, in the default locale.
     */
    private final SimpleDateFormat dateFormat;

    /**
     * Creates a label generator for a listing of the given sources.
     * @param application the application environment
     * @param source the primary source of the listed entries
     * @param filter the secondary source of the listed entries
     *
     */
    public DateLabelBuilder(final LookooApplication application,
            RelationType source, RelationCause filter) {
        super(application);

        primarySource = source;
        secondarySource = filter;
        dateFormat = new SimpleDateFormat("EEE dd. MMM yyyy");
    }

    /**
     * Returns false for a null user or id, or when the application has no dominion config;
     * otherwise returns whether that config lists the user's id.
     */
    private boolean isFavourite(final UserConfig user) {
        if (user == null || user.getId() == null)
            return false;

        final DominionItem dominion = app.getDominionConfig();
        if (dominion == null)
            return false;
        return dominion.containsUserConfigId(user.getId());
    }

    @Override
    protected String defaultLabel() {
        return "";
    }

    @Override
    protected String startLabel(final EventItem firstEntry) {
        return "";
    }

    @Override
    protected String eventLabel(final EventItem eventA, final EventItem eventB) {
        // If either start date is missing, the result is a divider. The check uses the local-time
        // Date getters: 3 March 09:00 followed by 3 March 18:00 gives an empty string, while 3
        // March followed by 4 March gives the heading for 4 March.
        if (eventA.getStartDate() == null || eventB.getStartDate() == null)
            return "";
        // A date heading appears whenever the day, month or year differs.
        if (eventA.getStartDate().getDate() != eventB.getStartDate().getDate()
                || eventA.getStartDate().getMonth() != eventB.getStartDate().getMonth()
                || eventA.getStartDate().getYear() != eventB.getStartDate().getYear()) {
            return dateFormat.format(eventB.getStartDate());
        } else
            return "";
    }

    @Override
    protected String eventItemLabel(EventItem eventA, SystemMessage itemB) {
        return null;
    }

    @Override
    protected String eventUserLabel(EventItem eventA, UserConfig userB) {
        return "";
    }

    @Override
    protected String itemLabel(SystemMessage firstItem) {
        return null;
    }

    @Override
    protected String userLabel(UserConfig firstUser) {
        return "";
    }

    /**
     * An event that follows a user always gets its own date heading, even when an earlier event
     * fell on the same day.
     */
    @Override
    protected String userEventLabel(UserConfig userA, EventItem eventB) {
        if (eventB.getStartDate() == null)
            return "";
        else
            return dateFormat.format(eventB.getStartDate());
    }

    @Override
    protected String userItemLabel(UserConfig userA, SystemMessage itemB) {
        return null;
    }

    /**
     * Only userA is consulted. Non-empty personals, looked up by its personals id, give a divider;
     * otherwise the separator depends on userA being a favourite.
     */
    @Override
    protected String userPairLabel(final UserConfig userA, final UserConfig userB) {
        final String proxyName = userA.getPersonalsId();
        final PersonalsData proxyPersonals
                = (PersonalsData) app.getNode(
                proxyName, MessageType.Personals);
        if (proxyPersonals != null && !proxyPersonals.isEmpty())
            return "";

        if (!isFavourite(userA))
            return null; //no personals and not a favourite: no separator
        else
            return "";
    }

    @Override
    protected String dayLabel(EventItem eventA) {
        if (eventA.getStartDate() == null)
            return "";
        else
            return dateFormat.format(eventA.getStartDate());
    }

    @Override
    protected String itemDayLabel(SystemMessage itemA) {
        return null;
    }

    @Override
    protected String userDayLabel(UserConfig userA) {
        return "";
    }

}
