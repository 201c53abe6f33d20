/*
 * Formats and parses dates as yyyy-MM-dd HH:mm:ss.SSS in the default time zone. Both go through
 * one shared SimpleDateFormat, locked on each use because that class is not thread-safe.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampFormat {
	private final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public static String format(Date date) {
		if (date == null) {
			return null;
		} else {
			synchronized (formatter) {
				return formatter.format(date);
			}
		}
	}
	/**
	 * Null input and unparseable text both give null.
	 */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		} else {
			synchronized (formatter) {
				try {
					return formatter.parse(text);
				} catch (ParseException e) {
					return null;
				}
			}
		}
	}
}
