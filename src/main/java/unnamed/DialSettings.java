/*
 * Holds the dial style being picked, in one static field.
 */
package unnamed;

/** The dial style being chosen on the dial-style screen (Data.dialStyle keeps the chosen one). */
public class DialSettings {
	public static int dialMode;
}
