/*
 * Groups a day's events by start hour under German headings. Multi-day or repeating events not
 * flagged for the listing's weekday form their own group first, then events already running before
 * the start date, then one group per hour. eventLabel adds a heading only where the group changes
 * between two neighbours, while dayLabel always names the first entry's group.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds a label string to group the entries of a list by the hour.
 *
 *
 */
public class DayLabelBuilder extends EntryLabelBuilder {

    private final Date startDate;
    private final int dayOfWeek;

    /**
     * Creates a label generator relative to the given start date.
     * @param application the application environment
     * @param start the start date of the listing, or null if none
     */
    public DayLabelBuilder(final LookooApplication application, final Date start) {
        super(application);

        // Without a start date, the before-start checks are skipped and -1 is passed to hasFlag.
        if (start == null) {
            startDate = null;
            dayOfWeek = -1;
        } else {
            // The copy keeps the exact time passed in. DateTools.truncateDate then acts on the
            // caller's object, and the weekday (SUNDAY = 1 to SATURDAY = 7) is read from that
            // object.
            startDate = new Date(start.getTime());
            DateTools.truncateDate(start);

            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);

            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        }
    }

    @Override
    protected String defaultLabel() {
        return "";
    }

    @Override
    protected String startLabel(EventItem firstEntry) {
        return "Veranstaltungen:";
    }

    @Override
    protected String eventLabel(EventItem eventA, EventItem eventB) {
        // The multi-day heading appears only when entering that group; between two such events
        // there is nothing.
        if (eventB.isLongEvent() && !eventB.hasFlag(dayOfWeek))
            if (eventA.isLongEvent() && !eventA.hasFlag(dayOfWeek))
                return "";
            else
                return "mehrtägige / wiederholte Veranstaltungen";

        // Non-long events that start before the stored start date get the previous-day heading
        // once, unless the event before them also started early.
        if (startDate != null && eventB.getStartDate().before(startDate)
                && !eventB.isLongEvent())
            if (eventA.getStartDate().before(startDate))
                return "";
            else
                return "laufende Veranstaltungen vom Vortag";

        final int hourA, hourB;

        hourA = eventA.getStartDate().getHours();
        hourB = eventB.getStartDate().getHours();

        // Hour 0 shares a heading with events that have no time. For example, 23:30 then 00:00
        // gives the 0:00 heading, 14:10 then 15:45 gives "ab 15:00 Uhr", and 00:00 then 05:00
        // gives "ab 5:00 Uhr".
        if (hourA != 0 && hourB == 0)
            return "ab 0:00 Uhr oder ohne Zeitangabe";
        else if (hourA != hourB)
            return "ab " + eventB.getStartDate().getHours() + ":00 Uhr";
        else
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

    @Override
    protected String userPairLabel(UserConfig userA, UserConfig userB) {
        return "";
    }

    @Override
    protected String dayLabel(EventItem eventA) {
        // Uses the same three tiers in the same order as eventLabel, but always returns a heading
        // for the first entry.
        if (eventA.isLongEvent() && !eventA.hasFlag(dayOfWeek))
            return "mehrtägige / wiederholte Veranstaltungen";
        if (startDate != null && eventA.getStartDate().before(startDate)
                && !eventA.isLongEvent())
            return "laufende Veranstaltungen vom Vortag";
        if (eventA.getStartDate().getHours() == 0)
            return "ab 0:00 Uhr oder ohne Zeitangabe";
        return "ab " + eventA.getStartDate().getHours() + ":00 Uhr";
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
