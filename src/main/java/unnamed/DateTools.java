/*
 * Converts between Date values and text. The fixed-pattern SimpleDateFormat instances are shared
 * statics, and these formatters keep mutable state, so each use locks the instance, either
 * directly or through tryParse. formatFileTimestamp writes a dash-separated stamp and trims zero
 * time parts. parseDate reads those stamps back, along with space-separated and dotted forms
 * chosen by exact text length, before it falls back to the default locale's styles.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTools
{
    /**
     * Each length is the pattern's own length, which for four-digit years equals the length of the
     * text it formats because every field is zero-padded: 23, 19, 16 and 10 here.
     */
    private static final int lengthMillis = "yyyy-MM-dd HH:mm:ss.SSS".length();
    private static final int lengthSeconds = "yyyy-MM-dd HH:mm:ss".length();
    private static final int lengthMinutes = "yyyy-MM-dd HH:mm".length();
    private static final int lengthDay = "yyyy-MM-dd".length();
    private static final int lengthDotDate = "dd.MM.yyyy".length();

    /**
     * The file variants put "--" for the space and dashes for the colons, giving lengths 24, 20
     * and 17, so no length collides with a space-separated form.
     */
    private static final int lengthFileMillis = "yyyy-MM-dd--HH-mm-ss.SSS".length();
    private static final int lengthFileSeconds = "yyyy-MM-dd--HH-mm-ss".length();
    private static final int lengthFileMinutes = "yyyy-MM-dd--HH-mm".length();

    private static final SimpleDateFormat formatMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final SimpleDateFormat formatSeconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat formatMinutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat formatDotDate = new SimpleDateFormat("dd.MM.yyyy");

    private static final SimpleDateFormat formatFileMillis = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss.SSS");
    private static final SimpleDateFormat formatFileSeconds = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss");
    private static final SimpleDateFormat formatFileMinutes = new SimpleDateFormat("yyyy-MM-dd--HH-mm");

    public static int daysBetween(Date end, Date start)
    {
        // 86400000 is the number of milliseconds in a day; integer division truncates toward zero,
        // so 36 hours gives 1 and an end 36 hours before start gives -1.
        return (int)((end.getTime() - start.getTime()) / 86400000);
    }

    /** Formats a date the way HTTP headers write it (RFC 1123, GMT). */
    public static String format(Date date)
    {
        // A fresh formatter per call needs no locking; Locale.US keeps the day and month names in
        // English whatever the default locale is.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return f.format(date);
    }

    /** The bytes of an address as an unsigned big-endian number. */
    public static long addressToLong(java.net.InetAddress address)
    {
        long value = 0;
        // Each byte shifts the value left by eight bits; masking with 0xff stops sign extension,
        // so the bytes 0x01, 0xFF give 511 rather than -1.
        for (byte b : address.getAddress())
            value = (value << 8) | (b & 0xff);
        return value;
    }

    public static String formatFileTimestamp(Date date)
    {
        if (date == null)
            throw new NullPointerException();

        String r;
        synchronized (formatFileMillis)
        {
            r = formatFileMillis.format(date);
        }
        int len = r.length();
        // Trailing zero parts are cut from the largest to the smallest: at midnight with no
        // milliseconds all 14 characters of "--00-00-00.000" go, leaving the 10-character day; a
        // whole minute loses "-00.000" and a whole second loses ".000".
        if (r.endsWith("--00-00-00.000"))
        {
            len -= 14;
        }
        else if (r.endsWith("-00.000"))
        {
            len -= 7;
        }
        else if (r.endsWith(".000"))
        {
            len -= 4;
        }
        // The trimmed lengths 10, 17, 20 and 24 are exactly the lengths parseDate tests, so a
        // stamp written here reads back through formatDay or a file pattern.
        String rs = r.substring(0, len);

        return rs;
    }

    public static Date parseDate(String timeStamp) throws ParseException
    {
        if (timeStamp == null)
            throw new ParseException("ERROR CalendarTools.parseDate: illegal date/time format '" + timeStamp + "'", 0);

        Date r;
        int lenText = timeStamp.length();
        if ((lengthFileMillis == lenText) && ((r = tryParse(timeStamp, formatFileMillis)) != null))
            return r;
        if ((lengthFileSeconds == lenText) && ((r = tryParse(timeStamp, formatFileSeconds)) != null))
            return r;
        if ((lengthFileMinutes == lenText) && ((r = tryParse(timeStamp, formatFileMinutes)) != null))
            return r;

        // Day and dotted dates share length 10; the dash pattern is tried first, and a dotted
        // string fails it and falls through to the check below.
        if ((lengthDay == lenText) && ((r = tryParse(timeStamp, formatDay)) != null))
            return r;

        if ((lengthMillis == lenText) && ((r = tryParse(timeStamp, formatMillis)) != null))
            return r;

        if ((lengthSeconds == lenText) && ((r = tryParse(timeStamp, formatSeconds)) != null))
            return r;

        if ((lengthMinutes == lenText) && ((r = tryParse(timeStamp, formatMinutes)) != null))
            return r;

        // Lengths 8 and 9 admit a one-digit day or month, which the numeric dd and MM fields
        // accept when parsing.
        if ((lengthDotDate == lenText || lenText == 9 || lenText == 8)
                && ((r = tryParse(timeStamp, formatDotDate)) != null))
            return r;

        // The locale fallbacks run from the fullest date style to the shortest; each date style is
        // paired with the time styles in the same order, then tried date-only and time-only.
        if ((r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL))) != null)
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateInstance(DateFormat.FULL))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getTimeInstance(DateFormat.FULL))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateInstance(DateFormat.LONG))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getTimeInstance(DateFormat.LONG))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateInstance(DateFormat.MEDIUM))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getTimeInstance(DateFormat.MEDIUM))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getDateInstance(DateFormat.SHORT))))
            return r;
        if (null != (r = tryParse(timeStamp, DateFormat.getTimeInstance(DateFormat.SHORT))))
            return r;
        if (r == null)
        {
            throw new ParseException("ERROR CalendarTools.parseDate: illegal date/time format '" + timeStamp + "'", 0);
        }

        return r;
    }

    /**
     * Turns the ParseException into a null result so that parseDate can chain its attempts; null
     * text or a null format also give null.
     */
    private static Date tryParse(String tryme, DateFormat format)
    {
        if (tryme == null || format == null)
            return null;

        Date r = null;
        synchronized (format)
        {
            try
            {
                r = format.parse(tryme);
            } catch (ParseException oe)
            {
            }
        }
        return r;
    }


    public static void truncateDate(Date date)
    {
        // The Calendar uses the default time zone, so the time is cleared to local midnight; the
        // given Date object is changed in place and nothing is returned.
        Calendar cDate = Calendar.getInstance();
        cDate.setTime(date);
        CalendarTools.truncateTime(cDate);
        date.setTime(cDate.getTime().getTime());
    }

}
