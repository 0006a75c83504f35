/*
 * Never returns null: a missing package, an app without meta-data, or an absent key all give an
 * empty string.
 */
package com.mirera.androidzb.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The channel the app was published through, from the manifest's UMENG_CHANNEL. */
public class ChannelUtil {
	public static String getChannelName(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// The default in getString covers a bundle that lacks the key, and the null check
			// covers an app with no meta-data at all.
			return meta == null ? "" : meta.getString("UMENG_CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
