/*
 * Shows the callee and the call-back text that MireraService saved, then asks the server through
 * ApiClient.callBack to set up the call and shows its reply in the status line. Without a network
 * it shows a notice and sends nothing.
 */
package com.mirera.androidzb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirera.androidzb.view.BaseActivity;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.UiHelper;

/**
 * The call-back screen: asks the server to ring the account's phone and then the number, and shows
 * its answer. A refusal for the balance goes back to the caller as result 20 with isMoneyEnough
 * and errorStr.
 */
public class SendBack extends BaseActivity {
	public static final int RESULT_NO_MONEY = 20;
	private static final int MSG_CALL_BACK = 1;
	/**
	 * Set in onCreate before the request, because the handler writes every reply into it.
	 */
	private TextView statusText;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject reply = null;
			try {
				reply = new JSONObject(msg.obj.toString());
			} catch (Exception e) {
				statusText.setText(R.string.quick_call_setting_error_tips);
				return;
			}
			String text = reply.optString("msg");
			// A retVal of "2" is the balance refusal. The screen closes with result 20 and passes
			// the server's msg as errorStr.
			if ("2".equals(reply.optString("retVal"))) {
				setResult(RESULT_NO_MONEY, new Intent().putExtra("isMoneyEnough", true).putExtra("errorStr", text));
				finish();
				return;
			}
			// Any other reply shows its msg, or the generic error when msg is empty.
			statusText.setText(text.length() > 0 ? text : UiHelper.getString(R.string.quick_call_setting_error_tips));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_back);
		ApplicationBase.getInstance().addActivity(this);
		String name = getIntent().getStringExtra("SendBackName");
		String phone = getIntent().getStringExtra("SendBackPhone");
		((TextView) findViewById(R.id.send_back_name)).setText(name == null || name.length() == 0 ? phone : name);
		((TextView) findViewById(R.id.send_back_phone)).setText(phone);
		// The saved call-screen texts are JSON. Unreadable text hides the advert line, and a
		// missing key leaves it blank.
		try {
			((TextView) findViewById(R.id.send_back_advert))
					.setText(new JSONObject(Data.getPrefs(this).getString("adverts", "{}")).optString("callback"));
		} catch (Exception e) {
			findViewById(R.id.send_back_advert).setVisibility(View.GONE);
		}
		statusText = (TextView) findViewById(R.id.send_back_status);
		if (!Data.isNetworkAvailable(this)) {
			statusText.setText(R.string.network_unavailable_tips);
			return;
		}
		statusText.setText(R.string.send_back_requesting);
		ApiClient.callBack(this, handler, MSG_CALL_BACK, phone);
	}

	public void OnClickBar(View v) {
		finish();
	}
}
