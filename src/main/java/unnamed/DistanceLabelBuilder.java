/*
 * Groups users by distance from the application's own user, and events by calendar day. Between
 * two users, userPairLabel first decides whether any separator is shown. Then, only for a
 * distance-sorted UserQuery, it labels the distance band crossed. Events get date headings exactly
 * as in the day grouping, and system messages get no separator.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

import java.text.SimpleDateFormat;

/**
 * Builds a label string to group the entries of a list: users by their distance, events by the day.
 *
 */
public class DistanceLabelBuilder extends EntryLabelBuilder {

    private final QueryBase sortOption;
    /**
     * Band limits in kilometres, in ascending order. A label marks a limit crossed between
     * neighbouring users, so no label appears past 500.
     */
    private static final int[] distanceSteps = {
        2, 4, 6, 8, 10, 15, 20, 40, 60, 80, 100, 125, 150, 175, 200, 250,
        300, 350, 400, 450, 500,
    };
    private final SimpleDateFormat dateFormat;


    public DistanceLabelBuilder(final LookooApplication application,
            final QueryBase proxySortOption) {
        super(application);

        sortOption = proxySortOption;
        dateFormat = new SimpleDateFormat("EEE dd. MMM yyyy");
    }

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
        return "Veranstaltungen:";
    }

    @Override
    protected String eventLabel(final EventItem eventA, final EventItem eventB) {
        // Returns a date heading when the day, month or year of the two start dates differs, and a
        // divider when they match or when either date is missing.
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
        return "Benutzer:";
    }

    @Override
    protected String itemLabel(SystemMessage firstItem) {
        return null;
    }

    @Override
    protected String userLabel(UserConfig firstUser) {
        return "Benutzer:";
    }

    @Override
    protected String userEventLabel(UserConfig userA, EventItem eventB) {
        return "Veranstaltungen:";
    }

    @Override
    protected String userItemLabel(UserConfig userA, SystemMessage itemB) {
        return null;
    }

    /**
     * Users with neither non-empty personals nor favourite status get no separator. Registration,
     * login, other keywords and non-UserQuery sort options all give a plain divider.
     */
    @Override
    protected String userPairLabel(final UserConfig userA, final UserConfig userB) {
        final String proxyName = userA.getPersonalsId();
        final PersonalsData proxyPersonals
                = (PersonalsData) app.getNode(
                proxyName, MessageType.Personals);
        if (proxyPersonals == null || proxyPersonals.isEmpty()) {
            if (!isFavourite(userA))
                return null; //no personals and not a favourite: no separator
        }

        if (sortOption instanceof UserQuery) {
            final UserQuery userSort = (UserQuery) sortOption;
            final UserConfig proxy = app.getUserConfig();

            if (userSort.getKeyword() == null
                    || "distance".equals(
                    userSort.getKeyword())) {
                // A new UserPhotoLoader is built on each call, measuring from app.getUserConfig().
                final UserPhotoLoader sorter = new UserPhotoLoader(app, proxy);
                final double distanceA = sorter.distanceTo(userA);
                final double distanceB = sorter.distanceTo(userB);

                // A distance of -1 means unknown and gives a divider. Otherwise, with A at 3.5 km
                // and B at 12 km, the loop stops at 4 and returns "4 km": the first limit passed,
                // not the one nearest B. Users in the same band, users in descending order, or
                // both beyond 500 fall through to a divider.
                if (distanceA == -1 || distanceB == -1)
                    return "";

                //label the first distance step passed between the two users
                for (int dist : distanceSteps)
                    if (distanceA < dist && distanceB >= dist)
                        return dist + " km";

            } else if ("registration".equals(
                    userSort.getKeyword())) {
                return "";

            } else if ("login".equals(
                    userSort.getKeyword())) {
                return "";
            }
        }

        return "";
    }

    @Override
    protected String dayLabel(EventItem eventA) {
        // The first event gets the generic events heading instead of a date.
        return "Veranstaltungen:";
    }

    @Override
    protected String itemDayLabel(SystemMessage itemA) {
        return null;
    }

    @Override
    protected String userDayLabel(UserConfig userA) {
        return "Benutzer:";
    }

}
