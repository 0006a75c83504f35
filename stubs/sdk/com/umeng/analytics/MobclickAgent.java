/*
 * All four methods ignore their arguments and return at once, whereas Umeng's agent tracks page
 * sessions and custom events.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics service (its served jar fails bytecode verification under
 * Robolectric). Only the members that the app calls; they report nothing.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
