/*
 * Small Calendar helpers: yearsBetween counts the completed years between two moments, and
 * truncateTime and extendToDayEnd move a Calendar in place to the first or last millisecond of its
 * day.
 */
package unnamed;

import java.util.Calendar;

public class CalendarTools
{
   
    public static int yearsBetween(Calendar d1, Calendar d2)
    {
        // Ordering the pair so that d1 is the later one keeps the result non-negative whatever the
        // argument order.
        if (!d1.after(d2))
        {
            Calendar swap = d1;
            d1 = d2;
            d2 = swap;
        }
        int y1 = d1.get(Calendar.YEAR);
        int m1 = d1.get(Calendar.MONTH);
        int da1 = d1.get(Calendar.DAY_OF_MONTH);
        int y2 = d2.get(Calendar.YEAR);
        int m2 = d2.get(Calendar.MONTH);
        int da2 = d2.get(Calendar.DAY_OF_MONTH);
        int years = y1 - y2;
        // Drops the last year when the later date's month and day fall before the earlier one's: a
        // year gap of 10 with months 2 against 4 gives 9.
        if ((m1 < m2) || ((m1 == m2) && (da1 < da2)))
        { years--; }
        return years;
    }
   
    public static Calendar now()
    {
        return Calendar.getInstance();
    }
   
    public static void truncateTime(Calendar c)
    {
        c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND));
        c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND));
        c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
        c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
    }
   
    public static void extendToDayEnd(Calendar c)
    {
        c.set(Calendar.MILLISECOND, c.getActualMaximum(Calendar.MILLISECOND));
        c.set(Calendar.SECOND, c.getActualMaximum(Calendar.SECOND));
        c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE));
        c.set(Calendar.HOUR_OF_DAY, c.getActualMaximum(Calendar.HOUR_OF_DAY));
    }
   
}
