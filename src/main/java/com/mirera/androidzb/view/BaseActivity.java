/*
 * Every screen built on this class reports its resume and pause to MobclickAgent and checks each
 * activity result for a refused call-back.
 */
package com.mirera.androidzb.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mirera.androidzb.SendBack;
import com.umeng.analytics.MobclickAgent;

import unnamed.UiHelper;

/**
 * Base of the app's screens: reports each screen's visits to the analytics service and shows a
 * call-back that the server refused for the balance.
 */
public class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showCallRefusal(this, resultCode, data);
	}

	/** SendBack's result 20: the server's text, offering recharge. */
	public static void showCallRefusal(Activity activity, int resultCode, Intent data) {
		// All three must hold: the no-money result code, a non-null intent, and an isMoneyEnough
		// extra that is true. A missing extra counts as false, so no dialog is shown.
		if (resultCode == SendBack.RESULT_NO_MONEY && data != null && data.getBooleanExtra("isMoneyEnough", false)) {
			UiHelper.showErrorDialog(activity, true, data.getStringExtra("errorStr"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
