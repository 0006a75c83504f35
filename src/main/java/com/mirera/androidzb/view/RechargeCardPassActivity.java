/*
 * Takes the pay method, product and the card's number and password lengths from the launching
 * intent. It limits the two fields to those lengths and sends them to the server. A reply code
 * other than "0" shows a dialog and keeps the page open. Code "0" shows a toast and broadcasts
 * ACTION_RECHARGE_SUCCESS to this app; on request it also finishes the pages in
 * QuickRechargeActivity.closeActivities, then closes this page.
 */
package com.mirera.androidzb.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.R;
import com.mirera.androidzb.wxapi.QuickRechargeActivity;
import com.mirera.androidzb.wxapi.WXPayEntryActivity;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.UiHelper;

/**
 * Pays a product with a phone-company recharge card: its number and password, each of the length
 * the card kind has, go to the server.
 */
public class RechargeCardPassActivity extends BaseActivity {
	private String paymethod;
	private String prodId;
	private int accountLength;
	private int passwordLength;
	private EditText cardEdit;
	private EditText passwordEdit;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UiHelper.dismissProgressDialog();
			JSONObject reply;
			// Unparsable text, including the "" ApiClient hands on when a request fails, ends here
			// with a generic toast.
			try {
				reply = new JSONObject(msg.obj.toString());
			} catch (Exception e) {
				UiHelper.showToast(RechargeCardPassActivity.this, getString(R.string.quick_call_setting_error_tips));
				return;
			}
			String text = reply.optString("msg");
			// This reply reports success in "code", not "retVal"; the server's msg text is
			// preferred, and the resource strings are only fallbacks.
			if (!"0".equals(reply.optString("code"))) {
				UiHelper.showDialog(RechargeCardPassActivity.this,
						text.length() > 0 ? text : getString(R.string.quick_recharge_pay_fail_retry_tips), null, null);
				return;
			}
			UiHelper.showToast(RechargeCardPassActivity.this, text.length() > 0 ? text : getString(R.string.quick_recharge_pay_success));
			// setPackage keeps the success broadcast inside this app.
			sendBroadcast(new Intent(WXPayEntryActivity.ACTION_RECHARGE_SUCCESS).setPackage(getPackageName()));
			// Only when the launcher set the flag are the listed recharge pages finished too, so
			// that chain of screens closes together with this one.
			if (getIntent().getBooleanExtra(QuickRechargeActivity.NEED_CLOSE_ACTIVITY_KEY, false)
					&& QuickRechargeActivity.closeActivities != null) {
				for (Activity page : QuickRechargeActivity.closeActivities) {
					page.finish();
				}
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge_card_pass);
		ApplicationBase.getInstance().addActivity(this);
		Intent intent = getIntent();
		paymethod = intent.getStringExtra("paymethod");
		prodId = intent.getStringExtra("prodId");
		// Both lengths default to 0 when the extra is absent.
		accountLength = intent.getIntExtra("accountLength", 0);
		passwordLength = intent.getIntExtra("passwordLength", 0);
		((TextView) findViewById(R.id.card_pass_title)).setText(intent.getStringExtra("paymethodName"));
		cardEdit = (EditText) findViewById(R.id.card_pass_number);
		passwordEdit = (EditText) findViewById(R.id.card_pass_password);
		// The length filters stop typing beyond the card's lengths, so a card whose accountLength
		// is 17 accepts at most 17 characters; the hints state the same numbers.
		cardEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(accountLength) });
		passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
		cardEdit.setHint(getString(R.string.card_pass_number_hint, accountLength));
		passwordEdit.setHint(getString(R.string.card_pass_password_hint, passwordLength));
	}

	public void OnClickBar(View v) {
		if (v.getId() != R.id.card_pass_submit) {
			finish();
			return;
		}
		String card = cardEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		int error = 0;
		// Only the first failing check is shown; both values must be non-empty and exactly the
		// card's lengths, so with passwordLength 18 a 17-character password is rejected.
		if (card.length() == 0) {
			error = R.string.quick_recharge_account_not_null;
		} else if (card.length() != accountLength) {
			error = R.string.quick_recharge_account_length_error;
		} else if (password.length() == 0) {
			error = R.string.quick_recharge_pwd_not_null;
		} else if (password.length() != passwordLength) {
			error = R.string.quick_recharge_pwd_length_error;
		}
		if (error != 0) {
			UiHelper.showToast(this, getString(error));
			return;
		}
		UiHelper.showProgressDialog(this, getString(R.string.quick_recharge_submit_data_tips), true);
		// "cardpay" goes as the type and MSG_CARD_PAY as the what; the handler does not look at
		// what.
		ApiClient.submitCardPay(this, paymethod, prodId, card, password, "cardpay", handler, QuickRechargeActivity.MSG_CARD_PAY);
	}
}
