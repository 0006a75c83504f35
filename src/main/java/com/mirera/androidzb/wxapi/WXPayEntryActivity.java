/*
 * Receives WeChat Pay results routed to this activity, passing each incoming intent to the WeChat
 * API, which calls back onResp with the payment outcome. A zero error code starts account-info and
 * recharge-config reloads, stores an empty string under the user's update-time key, broadcasts two
 * in-app actions and closes. Cancel and failure codes show a toast and close. Other codes close
 * silently.
 */
package com.mirera.androidzb.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.UiHelper;
import unnamed.AppLog;

@SuppressLint("NewApi") public class WXPayEntryActivity extends Activity  implements IWXAPIEventHandler {
	public static final String ACTION_RECHARGE_SUCCESS = "action_recharge_success";
	private IWXAPI wxApi;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			wxApi = WXAPIFactory.createWXAPI(this, QuickRechargeActivity.appId);
			// an intent that is no WeChat result has nothing to wait for
			if (!wxApi.handleIntent(getIntent(), this)) {
				finish();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes later getIntent calls return this newest result
		// instead of the launching intent.
		setIntent(intent);
		// wxApi is set only in onCreate; if its creation threw there, this call throws and the
		// exception is swallowed.
		try { wxApi.handleIntent(intent, this); } catch (Exception e) { e.printStackTrace(); }
	}

	@Override public void onReq(BaseReq req) { AppLog.e("WXPayEntryActivity", "onReq"); }
	@Override public void onResp(BaseResp resp) {
		AppLog.e("WXPayEntryActivity", "onResp  resp.errCode=" + resp.errCode);
		try {
			// errCode: 0 paid, -2 cancelled by the user, -1 failed
			if (resp.errCode == 0) {
				AppLog.e("WXPayEntryActivity", "\u5fae\u4fe1\u652f\u4ed8\u6210\u529f      Data.getuserinfo");
				handlePaySuccess();
			}
			else if (resp.errCode == -2) {
				Toast.makeText(this, UiHelper.getString(R.string.direct_recharge_wxpay_cancel), Toast.LENGTH_SHORT).show();
				finish();
			} else if (resp.errCode == -1) {
				Toast.makeText(this, UiHelper.getString(R.string.direct_recharge_wxpay_fail), Toast.LENGTH_SHORT).show();
				finish();
			} else { finish(); }
		} catch (Exception e) { e.printStackTrace(); }
	}

	private void handlePaySuccess() {
		try {
			Data.startLoadAccountInfo(WXPayEntryActivity.this);
			Data.saveString(Data.username + "_updateTime", "");
			Data.startLoadRechargeConfig(ApplicationBase.getInstance().getApplicationContext(), "need");
			// Setting the package limits both broadcasts to receivers inside this app.
			Intent intent = new Intent(); intent.setAction(ACTION_RECHARGE_SUCCESS); intent.setPackage(ApplicationBase.instance.getPackageName()); ApplicationBase.instance.sendBroadcast(intent);
			intent = new Intent(); intent.setAction("action_refresh_data"); intent.setPackage(ApplicationBase.instance.getPackageName()); ApplicationBase.instance.sendBroadcast(intent);
			// finish runs only after every refresh step started without throwing; an exception
			// above skips it and leaves the activity open.
			finish();
		} catch (Exception e) { e.printStackTrace(); }
	}
}
