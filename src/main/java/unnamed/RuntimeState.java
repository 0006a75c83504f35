package unnamed;

/** What the app is showing now, kept across activities. */
public class RuntimeState {
	/** simple class name of the activity last started */
	public static String currentActivityName;
}
