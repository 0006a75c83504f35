/*
 * Callback for the end of a countdown, given the seconds left.
 */
package unnamed;

/** Told by TextViewTime once its countdown has run out. */
public interface CountdownListener {
	void onTimeUp(int remainingSeconds);
}
