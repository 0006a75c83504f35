/*
 * Keeps the account and settings in static fields shared by all screens, stores them in the
 * zb_info preferences, and opens the app's SQLite database where placed calls are recorded. Login
 * state moves through saveUserInfo, loadUserInfo and logout, and each ends by reading the
 * preferences again so the fields match what is stored. The startLoad methods hand work to
 * MireraService by intent, and it answers with broadcasts. The preference helpers read through
 * ApplicationBase.appContext, so the application must be created first.
 */
package com.mirera.androidzb;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;

import com.mirera.androidzb.bean.AccountInfoData;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.ApiClient;
import unnamed.AppLog;
import unnamed.BalanceInfo;
import unnamed.JsonUtils;
import unnamed.UiHelper;

/** The logged-in account and the app's shared state, kept in the zb_info preferences and the app's database. */
public class Data {
	public static final String PREFS_NAME = "zb_info";
	/**
	 * Empty means no account. isLoggedIn needs both username and password to be non-empty.
	 */
	public static String username = "";
	public static String password = "";
	/** 100 once the settings are loaded */
	public static int initState = 0;
	/** the day the balance reminder was last shown, yyyy-MM-dd */
	public static String lastMoneyTipsDate = "";
	/** 1 once this account's data is loaded */
	public static int differentAccount = 0;
	/** whether the cost tip was shown */
	public static boolean tipsFlag = false;
	/** 1 direct, 2 call-back, 3 by the number of SIM cards */
	public static int callMode = 2;
	/** "1": the keypad vibrates */
	public static String dialShake = "1";
	public static boolean shockOff = false;
	public static String areaCode = "";
	public static String autoAnswer = "0";
	public static String billEncrypt = "0";
	public static int dialStyle = 3;
	/** numbers offered by the contacts tab's number picker */
	public static String[] pickerItems;
	/** the display in pixels, set at start */
	public static int screenWidth;
	public static int screenHeight;
	/** the account's id on the server, its login name */
	public static String userId = "";
	/** the call settings as the server keeps them beside the bill lock */
	public static String callSettingMode = "";
	public static String callSettingNumber = "";
	public static boolean quickCallEnabled = false;
	public static String quickCallSetting = "";
	/** the phone's id, sent with the server calls */
	public static String deviceKey = "";
	/** "1": the background loader starts after the phone boots */
	public static String bootStartFlag = "0";
	/** "1": start in the background on boot */
	public static String bootModeFlag = "0";
	/** "1": queries of the account ask for its password first */
	public static String checkPassFlag = "0";
	/** the app's version, as the manifest gives it */
	public static String version = "1.0";
	public static int versionCode = 1;
	public static String platform = "Android";

	private static final String DB_NAME = "androidzb.db";
	/**
	 * These run every time the database opens, not only when it is created. IF NOT EXISTS makes a
	 * repeat do nothing and adds any table that an existing file lacks.
	 */
	private static final String[] TABLES = {
			"CREATE TABLE IF NOT EXISTS OCZB (_id INTEGER PRIMARY KEY AUTOINCREMENT, mirera_account TEXT, callnum TEXT,"
					+ " savephone TEXT, name TEXT, timezb TEXT, duration TEXT, calltype TEXT)",
			"CREATE TABLE IF NOT EXISTS deleted_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id TEXT)",
			"CREATE TABLE IF NOT EXISTS record_tb (record_id INTEGER PRIMARY KEY AUTOINCREMENT, mirera_account TEXT,"
					+ " call_contact_name TEXT, call_number TEXT, record_duration TEXT, record_storage TEXT,"
					+ " record_start_time TEXT, record_file_storage_path TEXT, record_file_is_save TEXT, record_file_is_delete TEXT)",
			"CREATE TABLE IF NOT EXISTS message_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, mirera_account TEXT,"
					+ " messageType TEXT, title TEXT, content TEXT, summary_type TEXT, summary_url TEXT, created_time TEXT,"
					+ " isRead TEXT, isDel TEXT)",
			"CREATE TABLE IF NOT EXISTS sys_msg_tb (lid INTEGER PRIMARY KEY AUTOINCREMENT, mirera_account TEXT, sId INTEGER,"
					+ " title TEXT, content TEXT, url TEXT, create_time TEXT, isread INTEGER, isDel INTEGER)" };
	/**
	 * Shared helper, built again when the application context changes. Access goes through the
	 * synchronized getDatabase.
	 */
	private static SQLiteOpenHelper dbHelper;
	private static Context dbContext;

	public SQLiteDatabase database;
	/** false: the request shows nothing of its own, the caller's handler shows the reply */
	public boolean showResult = true;

	/** GETs the server's page at the relative URL; the handler gets its text as obj of what. */
	public void request(Activity activity, Handler handler, String relUrl, int what) {
		ApiClient.get(relUrl, handler, what);
	}

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The app's own database, its tables made on first use. */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		// The helper keeps the application context rather than the caller's, so it holds no
		// screen.
		Context app = context.getApplicationContext();
		if (dbHelper == null || dbContext != app) {
			dbContext = app;
			// Version 1 with empty onCreate and onUpgrade. The tables come from onOpen, which runs
			// on every open of the file.
			dbHelper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onOpen(SQLiteDatabase db) {
					for (String sql : TABLES) {
						db.execSQL(sql);
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// Opens or creates the file, which triggers onOpen and so the table statements.
		return dbHelper.getWritableDatabase();
	}

	public void openDatabase(Context context) {
		database = getDatabase(context);
	}

	/** Keeps a call the app placed in its own records (table OCZB). */
	public void addCallNum(Context context, String phone, String type, String savePhone) {
		// The row stores the current account, the dialled and saved numbers, the contact name
		// found for the dialled number, the local time as yyyy-MM-dd HH:mm:ss, a duration of "0"
		// and the call type. MireraService reads these rows back by mirera_account when it loads
		// the call records.
		ContentValues values = new ContentValues();
		values.put("mirera_account", username);
		values.put("callnum", phone);
		values.put("savephone", savePhone);
		values.put("name", UiHelper.getContactName(phone));
		values.put("timezb", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		values.put("duration", "0");
		values.put("calltype", type);
		getDatabase(context).insert("OCZB", null, values);
	}

	/** Restores the saved account. */
	public static void loadUserInfo(Context context) {
		SharedPreferences prefs = getPrefs(context);
		// Missing keys give "", so after logout both fields become empty.
		username = prefs.getString("userName", "");
		password = prefs.getString("passWord", "");
		// userId always mirrors the login name.
		userId = username;
		// The speed-dial map belongs to one account and is read from the key
		// "<username>_quickcall". "{}" is used when nothing is stored.
		ApplicationBase.quickCallMap = JsonUtils.toQuickCallMap(prefs.getString(username + "_quickcall", "{}"));
	}

	/** Closes every screen of the app. */
	public static void exitApp(Activity activity) {
		ApplicationBase.getInstance().exitAll();
	}

	/** Forgets the account: it and its password leave Data and the preferences, its figures AccountInfoData. */
	public static void logout(Context context) {
		// commit writes at once, so the reload that follows finds the keys gone and sets username
		// and password to "".
		getPrefs(context).edit().remove("userName").remove("passWord").commit();
		loadUserInfo(context);
		// Resets the account's cached figures so that none of them remain for the next account.
		differentAccount = 0;
		BalanceInfo.currentMoney = null;
		AccountInfoData.retVal = -1;
		AccountInfoData.return_msg = AccountInfoData.serverTime = AccountInfoData.authMobile = AccountInfoData.AllowRecharge = null;
		AccountInfoData.mainAmount = AccountInfoData.mainExpire = AccountInfoData.secondAmount = AccountInfoData.secondExpire = null;
		AccountInfoData.expire_days = AccountInfoData.isAuth = 0;
	}

	/** Keeps an account that the server accepted. */
	public static void saveUserInfo(Context context, String name, String pwd) {
		username = name;
		password = pwd;
		differentAccount = 0;
		// Writing and then reloading also resets userId and reads the new account's speed-dial
		// map.
		getPrefs(context).edit().putString("userName", name).putString("passWord", pwd).commit();
		loadUserInfo(context);
	}

	public static boolean isLoggedIn(Activity activity) {
		// A null or empty name may only mean the fields were never loaded in this process, so the
		// preferences are read before deciding.
		if (username == null || username.length() == 0) {
			loadUserInfo(activity);
		}
		return username.length() > 0 && password.length() > 0;
	}

	/** 0 a mobile network, 1 Wi-Fi, 2 none or another */
	public static int getNetType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) {
			return 2;
		}
		// For example, Wi-Fi gives 1. Any other network type gives 2, and so does having no active
		// network.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static String replace(String text, String from, String to) {
		return text.replace(from, to);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing ConnectivityManager and no active network count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getSimCount(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The count of modems the device has active, for example 1 in single-SIM mode and 2 in
		// dual-SIM mode. Without a TelephonyManager it gives 0.
		return tm == null ? 0 : tm.getActiveModemCount();
	}

	/** Whether the number is in the phone's contacts. */
	public static boolean isContact(String phone) {
		// Any non-null name from UiHelper.getContactName counts as a contact.
		return UiHelper.getContactName(phone) != null;
	}

	/** Splits on a literal separator. */
	public static String[] split(String text, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		int from = 0;
		// Each match ends one part, and the search goes on past the separator. For example, "a||b"
		// split on "|" gives "a", "", "b", and text without the separator gives one part, the
		// whole text.
		for (int at; (at = text.indexOf(separator, from)) >= 0; from = at + separator.length()) {
			parts.add(text.substring(from, at));
		}
		// The text after the last separator is always added, so a trailing separator gives a final
		// empty part.
		parts.add(text.substring(from));
		return parts.toArray(new String[parts.size()]);
	}

	/** The numbers of a "|"-joined list. */
	public static ArrayList<String> splitPhones(String phones) {
		ArrayList<String> list = new ArrayList<String>();
		if (phones != null && phones.length() > 0) {
			// Parts are trimmed and empty ones dropped. For example, " 123 ||456|" gives 123 and
			// 456, while null or "" gives an empty list.
			for (String phone : split(phones, "|")) {
				if (phone.trim().length() > 0) {
					list.add(phone.trim());
				}
			}
		}
		return list;
	}

	/** Centres a dialog that is showing. */
	public static void adjustDialog(Dialog dialog, Activity activity) {
		dialog.getWindow().setGravity(Gravity.CENTER);
	}

	public static void writeLog(String text) {
		AppLog.e("Data", text);
	}

	private static void startLoad(Context context, String action, String extra) {
		// The action selects the work in MireraService.onStartCommand, and the extra travels under
		// EXTRA_ARG. A null extra is passed as it is.
		context.startService(new Intent(context, MireraService.class).setAction(action).putExtra(MireraService.EXTRA_ARG, extra));
	}

	/** The loader reads the app's and the phone's call records and broadcasts them. */
	public static void startLoadCallLogs(Context context) {
		startLoad(context, MireraService.ACTION_LOAD_CALL_LOGS, null);
	}

	/** The loader fetches the account's balances and state and broadcasts refresh_balance. */
	public static void startLoadAccountInfo(Context context) {
		startLoad(context, MireraService.ACTION_LOAD_ACCOUNT, null);
	}

	/** The loader fetches the recharge products into their cache. */
	public static void startLoadRechargeConfig(Context context, String need) {
		// The value "need" makes the loader fetch every product again. Any other value fetches
		// only what changed since the stored update time.
		startLoad(context, MireraService.ACTION_LOAD_RECHARGE, need);
	}

	/** The loader fetches the texts shown on the call screens. */
	public static void startLoadAdverts(Context context) {
		startLoad(context, MireraService.ACTION_LOAD_ADVERTS, null);
	}

	/** A kept text of the app's preferences; "" when there is none. */
	public static String getPreference(String key) {
		// Needs ApplicationBase.appContext, which the application's onCreate sets. The same holds
		// for saveString, getInt and putInt.
		return getPrefs(ApplicationBase.appContext).getString(key, "");
	}

	public static void saveString(String key, String value) {
		getPrefs(ApplicationBase.appContext).edit().putString(key, value).commit();
	}

	/** The MD5 digest of the text, in lower-case hex. */
	public static String MD5(String text) {
		try {
			// The text is encoded as UTF-8 before hashing, so the same text gives the same digest
			// on every device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, and %02x pads it to two digits, so
				// the result is always 32 characters. For example, the byte -1 becomes "ff" and 10
				// becomes "0a".
				hex.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// The platform always provides MD5 and UTF-8, so the checked exception is wrapped here
			// rather than declared.
			throw new IllegalStateException(e);
		}
	}

	/** A kept number of the app's preferences; 0 when there is none. */
	public static int getInt(String key) {
		return getPrefs(ApplicationBase.appContext).getInt(key, 0);
	}

	/**
	 * commit writes at once, so a read right afterwards sees the value.
	 */
	public static void putInt(String key, int value) {
		getPrefs(ApplicationBase.appContext).edit().putInt(key, value).commit();
	}
}
