/*
 * On the boot broadcast, restores the settings and the saved account. Only when bootStartFlag is
 * "1" does it mark needRefresh and start loading the account figures and the call records.
 */
package com.mirera.androidzb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.UiHelper;

/** Starts the background loader after the phone boots, when the boot setting asks for it. */
public class BootReceiver extends BroadcastReceiver {
	/** set on boot; the dial tab clears it once it has loaded */
	public static boolean needRefresh = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The loads must come first: MireraService skips the account load while Data.username is
		// empty.
		UiHelper.loadSettings(context);
		Data.loadUserInfo(context);
		if ("1".equals(Data.bootStartFlag)) {
			needRefresh = true;
			Data.startLoadAccountInfo(context);
			Data.startLoadCallLogs(context);
		}
	}
}
