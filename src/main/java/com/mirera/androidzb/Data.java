package com.mirera.androidzb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import unnamed.ApiClient;
import unnamed.JsonUtils;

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

	/** Keeps an account that the server accepted. */
	public static void saveUserInfo(Context context, String name, String pwd) {
		username = name;
		password = pwd;
		getPrefs(context).edit().putString("userName", name).putString("passWord", pwd).commit();
	}

	public static boolean isLoggedIn(Activity activity) {
		if (username == null || username.length() == 0) {
			loadUserInfo(activity);
		}
		return username.length() > 0 && password.length() > 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Fetches the account's balances and state into AccountInfoData. */
	public static void startLoadAccountInfo(Context context) {
		ApiClient.queryAccountInfo(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null && !"".equals(msg.obj)) {
					JsonUtils.parseAccountInfo(msg.obj.toString());
				}
			}
		}, context, 0);
	}
}
