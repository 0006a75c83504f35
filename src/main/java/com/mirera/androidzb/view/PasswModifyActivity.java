/*
 * Checks the form locally, then sends the new password to the server behind a progress dialog. The
 * handler shows the server's message. On retVal "0" it saves the new password with the current
 * username through Data.saveUserInfo and closes. A missing or unparsable reply only shows a
 * generic error toast.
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

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.UiHelper;

/** Changes the account's password: the old one, the new one twice; the kept password follows. */
public class PasswModifyActivity extends BaseActivity {
	private static final int MSG_CHANGE = 1;
	/**
	 * Kept from the submit so the handler saves the password the server accepted, not what the
	 * field holds later.
	 */
	private String newPassword;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UiHelper.dismissProgressDialog();
			try {
				JSONObject reply = new JSONObject(msg.obj.toString());
				UiHelper.showToast(PasswModifyActivity.this, reply.optString("msg"));
				if ("0".equals(reply.optString("retVal"))) {
					Data.saveUserInfo(PasswModifyActivity.this, Data.username, newPassword);
					finish();
				}
			} catch (Exception e) {
				UiHelper.showToast(PasswModifyActivity.this, getString(R.string.quick_call_setting_error_tips));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passw_modify);
		ApplicationBase.getInstance().addActivity(this);
		if (!Data.isLoggedIn(this)) {
			UiHelper.showLoginDialog(this);
		}
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	public void OnClickBar(View v) {
		if (v.getId() != R.id.passw_submit) {
			finish();
			return;
		}
		newPassword = text(R.id.passw_new);
		int error = 0;
		// The checks run in order and only the first failure is shown. The old password must match
		// the stored one, the new one needs at least six characters and no special characters, and
		// the confirmation must match it.
		if (!text(R.id.passw_old).equals(Data.password)) {
			error = R.string.bill_encrypt_pwd_error;
		} else if (newPassword.length() < 6 || UiHelper.hasSpecialChar(newPassword)) {
			error = R.string.passw_new_rule;
		} else if (!newPassword.equals(text(R.id.passw_confirm))) {
			error = R.string.passw_not_same;
		}
		if (error != 0) {
			UiHelper.showToast(this, getString(error));
			return;
		}
		UiHelper.showProgressDialog(this, getString(R.string.quick_call_setting_tips3), true);
		ApiClient.changePassword(this, handler, MSG_CHANGE, newPassword);
	}
}
