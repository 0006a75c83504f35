/*
 * startPay ignores spId and sysProvider, passes only tn and mode to PayActivity, and always
 * returns 0.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * Stand-in for UnionPay's payment SDK (not served by any registry): billing is not rebuilt here,
 * so every payment it starts ends unpaid. Only the member that the app calls.
 */
public class UPPayAssistEx {
	/** request code of the pay screen, as the SDK's */
	public static final int REQUEST_PAY = 10;

	/** Opens the pay screen for the transaction number; its result comes back as extra pay_result. */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", tn).putExtra("mode", mode),
				REQUEST_PAY);
		return 0;
	}
}
