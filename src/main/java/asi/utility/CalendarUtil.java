package asi.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar helpers for the calendar and bulletin pages. Dates travel as seconds since 1970 in
 * strings; a date typed in a form is "year:month:day" with the month counted from 1.
 */
public class CalendarUtil {
  public static Calendar now() { return Calendar.getInstance(); }
  public static Calendar getCalendar() { return now(); }

  public static Calendar today() {
    // Gives midnight at the start of the current day.
    return toCalendar(now().get(Calendar.YEAR), now().get(Calendar.MONTH), now().get(Calendar.DAY_OF_MONTH));
  }

  public static Calendar getCalendar(int year, int month, int day) { return toCalendar(year, month, day); }

  public static Calendar toCalendar(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    // clear drops the time of day, so the result is midnight. The month is 0-based, and
    // out-of-range values roll over: month 12 becomes January of the next year.
    c.clear();
    c.set(year, month, day);
    return c;
  }

  public static Calendar toCalendar(Date date) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    return c;
  }

  /** Seconds since 1970; an empty or unreadable value gives today. */
  public static Calendar toCalendar(String seconds) {
    try {
      Calendar c = Calendar.getInstance();
      // The value is in seconds, so it is multiplied to milliseconds: "86400" is one day after
      // 1970 began, in UTC. A null or non-numeric value throws a RuntimeException.
      c.setTimeInMillis(Long.parseLong(seconds.trim()) * 1000);
      return c;
    } catch (RuntimeException e) {
      // The fallback is midnight today, not the current time.
      return today();
    }
  }

  public static Calendar parseCalendar(String seconds) { return toCalendar(seconds); }
  public static Calendar parseDate(String seconds) { return toCalendar(seconds); }
  public static Calendar parseRequestDate(String seconds) { return toCalendar(seconds); }

  /** "year:month:day", month from 1. */
  public static Calendar parseDateTime(String text) {
    try {
      String[] p = text.split(":");
      // The form's month counts from 1, so "y:3:5" gives month index 2, day 5. Missing parts fall
      // back to today, and extra parts are ignored.
      return toCalendar(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()) - 1, Integer.parseInt(p[2].trim()));
    } catch (RuntimeException e) {
      return today();
    }
  }

  /**
   * Starting from the 1st keeps the day from being clipped and returns a fresh calendar, so c is
   * not changed.
   */
  public static Calendar nextMonth(Calendar c) { return addMonths(firstDayOfMonth(c), 1); }
  public static Calendar previousMonth(Calendar c) { return addMonths(firstDayOfMonth(c), -1); }

  public static Calendar firstDayOfMonth(Calendar c) {
    return toCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
  }

  public static Calendar lastDayOfMonth(Calendar c) {
    return toCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH));
  }

  /** The Sunday on or before the first of the month: the first cell of a month view. */
  public static Calendar firstDayOfView(Calendar c) {
    Calendar d = firstDayOfMonth(c);
    // SUNDAY is 1, so this steps back DAY_OF_WEEK − 1 days. A Wednesday (4) goes back 3 days. The
    // Sunday is fixed regardless of locale.
    d.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - d.get(Calendar.DAY_OF_WEEK));
    return d;
  }

  /** The Saturday on or after the last of the month: the last cell of a month view. */
  public static Calendar lastDayOfView(Calendar c) {
    Calendar d = lastDayOfMonth(c);
    // SATURDAY is 7, so this steps forward 7 − DAY_OF_WEEK days.
    d.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - d.get(Calendar.DAY_OF_WEEK));
    return d;
  }

  /** Start of the month that holds c. */
  public static Calendar getRangeStart(Calendar c) { return firstDayOfMonth(c); }

  /** Start of the month after the one that holds c. */
  public static Calendar getRangeEnd(Calendar c) { return nextMonth(c); }

  public static String format(String pattern, Calendar c, Locale locale) {
    // A new formatter is made for each call because SimpleDateFormat is not thread-safe. A null
    // locale uses the default.
    return new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(c.getTime());
  }

  public static String formatWithPattern(String pattern, Calendar c, Locale locale) { return format(pattern, c, locale); }

  private static Calendar addMonths(Calendar c, int n) {
    // Changes c itself; callers pass only fresh calendars.
    c.add(Calendar.MONTH, n);
    return c;
  }
}
