package unnamed;

/** The contacts tab's settings; it keeps none of its own. */
public class SettingsHelper {
}
