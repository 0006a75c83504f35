/*
 * Callback carrying the confirming view's id and any extra value.
 */
package unnamed;

/** Told when a dialog's confirm button is pressed. */
public interface DialogListener {
	void onConfirm(int viewId, Object extra);
}
