/*
 * A single callback; what data holds is set by the dialog that calls it.
 */
package unnamed;

/** Told when a dialog closes, with the button (1 for OK) and what it carried. */
public interface ActionCallback {
	void onResult(int code, Object data);
}
