/*
 * Checks the typed number as a mobile number, then asks the server to bind it while a progress
 * dialog shows. On retVal "0" the handler marks the account as authenticated in AccountInfoData's
 * static fields and closes. Any other reply only shows its message.
 */
package com.mirera.androidzb.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountInfoData;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.UiHelper;

/** Binds a mobile number to the account on the server; the account info follows. */
public class PhoneNumberAuthenticateActivity extends BaseActivity {
	private static final int MSG_BIND = 1;
	/**
	 * Kept from the submit so the handler records the number that was sent.
	 */
	private String phone;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UiHelper.dismissProgressDialog();
			try {
				// A null obj or non-JSON text lands in the catch and shows a generic error
				// instead.
				JSONObject reply = new JSONObject(msg.obj.toString());
				UiHelper.showToast(PhoneNumberAuthenticateActivity.this, reply.optString("msg"));
				if ("0".equals(reply.optString("retVal"))) {
					AccountInfoData.isAuth = 1;
					AccountInfoData.authMobile = phone;
					finish();
				}
			} catch (Exception e) {
				UiHelper.showToast(PhoneNumberAuthenticateActivity.this, getString(R.string.quick_call_setting_error_tips));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_auth);
		ApplicationBase.getInstance().addActivity(this);
		if (!Data.isLoggedIn(this)) {
			UiHelper.showLoginDialog(this);
		}
	}

	public void OnClickBar(View v) {
		if (v.getId() != R.id.phone_auth_submit) {
			finish();
			return;
		}
		// Surrounding spaces are trimmed before the mobile-number check and the request.
		phone = ((EditText) findViewById(R.id.phone_auth_number)).getText().toString().trim();
		if (!UiHelper.isMobileNumber(phone)) {
			UiHelper.showToast(this, getString(R.string.phone_auth_not_mobile));
			return;
		}
		UiHelper.showProgressDialog(this, getString(R.string.quick_call_setting_tips3), true);
		ApiClient.bindPhone(this, handler, MSG_BIND, phone);
	}
}
