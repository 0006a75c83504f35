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
		return today.compareTo(lastDate) > 0;
	}

	/** The day the given number of days before date, both yyyy-MM-dd. */
	public static String getDateBefore(String date, int days) {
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
		if (callTime == null || callTime.length() < 16) {
			return callTime;
		}
		String today = new SimpleDateFormat(DAY, Locale.US).format(new Date());
		String day = callTime.substring(0, 10);
		if (day.equals(today)) {
			return callTime.substring(11, 16);
		}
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
}
