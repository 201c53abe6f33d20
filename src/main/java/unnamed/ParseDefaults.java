/*
 * Static helpers for subclasses that turn a string into a number, date or boolean, returning the
 * caller's default instead of throwing when parsing fails. Each method wraps one parser call in a
 * try block, and the caught type decides which failures fall back.
 */
package unnamed;

import java.text.ParseException;
import java.util.Date;

/**
 * Helpers that parse a value and fall back to a default when parsing fails.
 */
abstract class ParseDefaults {
  protected static double parseDoubleOr(String s, double def) {
    try {
      return Double.parseDouble(s);
    } catch (Throwable thr) {
      return def;
    }
  }

  protected static float parseFloatOr(String s, float def) {
    try {
      return Float.parseFloat(s);
    } catch (Throwable thr) {
      return def;
    }
  }

  protected static int parseIntOr(String s, int def) {
    try {
      return NumericTools.parseInt(s);
    } catch (Throwable thr) {
      return def;
    }
  }

  protected static long parseLongOr(String s, long def) {
    try {
      return NumericTools.parseLong(s);
    } catch (Throwable thr) {
      return def;
    }
  }

  /**
   * Only ParseException gives the default here; any other exception from the date parser reaches
   * the caller.
   */
  protected static Date parseDateOr(String s, Date def) {
    try {
      return DateTools.parseDate(s);
    } catch (ParseException thr) {
      return def;
    }
  }

  protected static boolean parseBooleanOr(String s, boolean def) {
    try {
      return BooleanTools.parse(s);
    } catch (Throwable thr) {
      return def;
    }
  }
}
