/*
 * Three calls on a list: jump to a row, shift by a fraction between two offsets, and set the
 * scroll time.
 */
package unnamed;

/** Drives the sliding of a tab's list from its host. */
public interface AnimListCallback {
	void setAnimPosition(int position);

	void setAnimValue(float mul, int Ya, int Yb);

	void setAnimRange(int animTime, int countPerScreen);
}
