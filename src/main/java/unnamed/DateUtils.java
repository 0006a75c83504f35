/*
 * Formats and parses dates with SimpleDateFormat in Locale.US, mostly on yyyy-MM-dd day strings,
 * and maps weekdays to labels and to the server's week numbers. Parsing failures fall back to a
 * value rather than throwing: the input, an empty string or the current time.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the app shows and stores them. */
public class DateUtils {
	private static final String DAY = "yyyy-MM-dd";

	/** Whether today (yyyy-MM-dd) is later than the last day. */
	public static boolean compareDate(String today, String lastDate) {
		// String order equals date order only because yyyy-MM-dd is zero-padded and most
		// significant first.
		return today.compareTo(lastDate) > 0;
	}

	/** Now, in the pattern. */
	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** The day the given number of days before date, both yyyy-MM-dd. */
	public static String getDateBefore(String date, int days) {
		// Calendar.add handles month and year changes; an unparsable date comes back unchanged.
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat(DAY, Locale.US).parse(date));
			c.add(Calendar.DAY_OF_MONTH, -days);
			return new SimpleDateFormat(DAY, Locale.US).format(c.getTime());
		} catch (Exception e) {
			return date;
		}
	}

	/** A call's time for the list: HH:mm today, 昨天 yesterday, else MM-dd. */
	public static String formatCallDate(String callTime) {
		// The text is expected as yyyy-MM-dd HH:mm..., so characters 0 to 10 are the day, 11 to 16
		// HH:mm and 5 to 10 MM-dd. Shorter or null input is returned as given.
		if (callTime == null || callTime.length() < 16) {
			return callTime;
		}
		String today = new SimpleDateFormat(DAY, Locale.US).format(new Date());
		String day = callTime.substring(0, 10);
		if (day.equals(today)) {
			return callTime.substring(11, 16);
		}
		// Yesterday is worked out from today's string through getDateBefore, so it crosses month
		// ends correctly.
		if (day.equals(getDateBefore(today, 1))) {
			return "昨天";
		}
		return callTime.substring(5, 10);
	}

	/** A yyyy-MM-dd date written in the pattern; "" when it is no such date. */
	public static String formatDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).format(new SimpleDateFormat(DAY, Locale.US).parse(date));
		} catch (Exception e) {
			return "";
		}
	}

	/** A length as mm:ss, or h:mm:ss from an hour on: 75000 ms gives "01:15". */
	public static String formatDuration(int millis) {
		// Fractions of a second are dropped: 3725000 ms is 3725 s, giving "1:02:05".
		int seconds = millis / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** A start time yyyy-MM-dd HH:mm:ss shown to the minute. */
	public static String formatStartTime(String startTime) {
		return startTime == null || startTime.length() < 16 ? startTime : startTime.substring(0, 16);
	}

	/** Monday to Sunday; a label's position plus one is the week number the server takes. */
	private static final String[] WEEK_LABELS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	/** Now. */
	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	/** The text in the pattern as a calendar; now when it is no such text. */
	public static Calendar parseCalendar(String text, String pattern) {
		// Starts at now, so an unparsable text leaves the current time and is only logged.
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
		} catch (Exception e) {
			AppLog.e("parseCalendar " + text);
		}
		return c;
	}

	public static String formatCalendar(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}

	/** The weekday of the date, as shown. */
	public static String getWeekDay(String date, String pattern) {
		int day = parseCalendar(date, pattern).get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; adding 5 mod 7 maps Monday's 2 to
		// 0 and Sunday's 1 to 6, matching the label order.
		return WEEK_LABELS[(day + 5) % 7];
	}

	/** The server's week number (1 Monday to 7 Sunday) of a weekday label; "" for none. */
	public static String getWeekValue(String weekLabel) {
		for (int i = 0; i < WEEK_LABELS.length; i++) {
			if (WEEK_LABELS[i].equals(weekLabel)) {
				return String.valueOf(i + 1);
			}
		}
		return "";
	}

	/** Midnight of the yyyy-MM-dd date plus the days. */
	public static Calendar addDays(String date, int days) {
		// From a valid date the time is midnight; from an invalid one it is now plus the days.
		Calendar c = parseCalendar(date, DAY);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	public static String formatDate(int year, int month, int day) {
		// Pads the year to four digits and the month and day to two; the month is written as
		// passed.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}
}
