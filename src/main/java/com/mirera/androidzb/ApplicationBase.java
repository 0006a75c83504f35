/*
 * Holds the one application object and the app-wide context in static fields set in onCreate,
 * beside maps that several screens share. Screens register through addActivity, and exitAll
 * finishes each registered screen that is not already finishing and then empties the list.
 */
package com.mirera.androidzb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.mirera.androidzb.bean.AddressBaen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The application: the app-wide context and the list of open screens that exit-all closes. */
public class ApplicationBase extends Application {
	/**
	 * Set in onCreate, so it is null until the application has been created.
	 */
	public static ApplicationBase instance;
	public static Context appContext;
	/** where numbers are from, by their UiHelper.cutPhone spelling */
	public static Map<String, AddressBaen> addressMap = new ConcurrentHashMap<String, AddressBaen>();
	/** the account's speed-dial numbers by slot 1 to 9, kept as the preference "<account>_quickcall" */
	public static Map<Integer, String> quickCallMap = new HashMap<Integer, String>();
	/** the discover tab's page, kept by the application */
	public WebView discoverWebView;
	/**
	 * Registered screens in the order they came. addActivity keeps each one at most once, and
	 * exitAll empties the list.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ApplicationBase getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		// The display size in pixels is read once at start into Data.
		Data.screenWidth = getResources().getDisplayMetrics().widthPixels;
		Data.screenHeight = getResources().getDisplayMetrics().heightPixels;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** Closes every screen that registered itself. */
	public void exitAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
