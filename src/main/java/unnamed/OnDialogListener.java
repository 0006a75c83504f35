/*
 * Callback with the chosen index and an optional value for the caller.
 */
package unnamed;

/** Told which button or row of a dialog was chosen; for confirm dialogs 1 is the confirm button. */
public interface OnDialogListener {
	void onSelected(int selectIndex, Object obj);
}
