package com.mirera.androidzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The logged-in account and the app's shared state, kept in the zb_info preferences. */
public class Data {
	public static final String PREFS_NAME = "zb_info";
	public static String username = "";
	public static String password = "";

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Restores the saved account. */
	public static void loadUserInfo(Context context) {
		SharedPreferences prefs = getPrefs(context);
		username = prefs.getString("userName", "");
		password = prefs.getString("passWord", "");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
