/*
 * Shows the welcome screen and reads the SDK level and the saved account. After a three-second
 * countdown it opens HomeFragmentActivity and finishes itself, so back does not return here.
 */
package com.mirera.androidzb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.mirera.androidzb.custom.TextViewTime;
import com.mirera.androidzb.fragment.HomeFragmentActivity;

import unnamed.CountdownListener;
import unnamed.UiHelper;

/** The welcome screen: loads the saved account, counts down, then opens the home screen. */
public class Flash extends Activity {
	/** the device's SDK level; zero or below until read */
	public static int sdkVersion;
	private static final int WELCOME_SECONDS = 3;
	private TextViewTime timeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flash);
		UiHelper.initSdkVersion();
		Data.loadUserInfo(this);
		timeView = (TextViewTime) findViewById(R.id.welcome_time);
		timeView.setCountdown(WELCOME_SECONDS, new CountdownListener() {
			@Override
			public void onTimeUp(int remainingSeconds) {
				timeView.stop();
				startActivity(new Intent(Flash.this, HomeFragmentActivity.class));
				finish();
			}
		});
		timeView.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown whenever the screen goes away, whether time ran out or the user left
		// early.
		timeView.stop();
		super.onDestroy();
	}
}
