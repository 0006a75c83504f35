/*
 * Holds the balance text in one static field, shared app-wide.
 */
package unnamed;

/** The account's balance as the dial tab shows it. */
public class BalanceInfo {
	public static String currentMoney;
}
