package unnamed;

import java.text.ParseException;

/** Reads a timestamp written in one of the formats DateTools parses. */
public class TimestampParser {

    /** Returns the time in milliseconds, or -1 when the text is no timestamp. */
    public static long parseTimestamp(String text) {
        try {
            return DateTools.parseDate(text).getTime();
        } catch (ParseException e) {
            return -1L;
        }
    }
}
