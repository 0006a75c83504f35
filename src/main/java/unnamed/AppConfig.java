package unnamed;

/** Settings that the server hands the app. */
public class AppConfig {
	/** "1" or "2" when a newer version of the app is out */
	public static String update;
	/** the seasonal banner's period, "start,end" in epoch milliseconds */
	public static String newYearTime;
}
