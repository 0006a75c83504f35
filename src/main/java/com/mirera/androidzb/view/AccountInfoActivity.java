/*
 * Shows account figures held in AccountInfoData's static fields. On create it first shows whatever
 * those fields already hold, then asks the server. The handler parses the reply into the same
 * fields and either shows them again or toasts the server's message. Without a login, only the
 * login dialog is shown and no request is sent.
 */
package com.mirera.androidzb.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountInfoData;

import unnamed.ApiClient;
import unnamed.JsonUtils;
import unnamed.UiHelper;

/** The account's info from the server: account, balance, expiry and gift balance. */
public class AccountInfoActivity extends BaseActivity {
	private static final int MSG_ACCOUNT = 1;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null or empty reply is ignored, which leaves the earlier values on screen.
			if (msg.obj != null && !"".equals(msg.obj)) {
				JsonUtils.parseAccountInfo(msg.obj.toString());
				if (AccountInfoData.retVal == 0) {
					showInfo();
				} else {
					UiHelper.showToast(AccountInfoActivity.this, AccountInfoData.return_msg);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_info);
		ApplicationBase.getInstance().addActivity(this);
		if (!Data.isLoggedIn(this)) {
			UiHelper.showLoginDialog(this);
			return;
		}
		showInfo();
		ApiClient.queryAccountInfo(handler, this, MSG_ACCOUNT);
	}

	/**
	 * An expire_days value of 9999 shows the no-expiry text instead of mainExpire, and null or
	 * empty fields show the dash placeholder.
	 */
	private void showInfo() {
		((TextView) findViewById(R.id.account_info_account)).setText(Data.username);
		((TextView) findViewById(R.id.account_info_balance)).setText(text(AccountInfoData.mainAmount));
		((TextView) findViewById(R.id.account_info_expire)).setText(AccountInfoData.expire_days == 9999
				? getString(R.string.account_info_no_expiry) : text(AccountInfoData.mainExpire));
		((TextView) findViewById(R.id.account_info_gift)).setText(text(AccountInfoData.secondAmount));
	}

	private static String text(String value) {
		// For example, null or "" becomes "— —", while "12.50" is shown unchanged.
		return value == null || value.length() == 0 ? "— —" : value;
	}

	public void OnClickBar(View v) {
		finish();
	}
}
