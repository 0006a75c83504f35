/*
 * Checks the device network first and shows that result at once; only with a network does it query
 * the account on the server. The one reply decides both the server row (any non-empty reply) and
 * the account row (retVal "0"). Without a network the other two rows are marked failed
 * immediately.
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

import org.json.JSONObject;

import unnamed.ApiClient;

/** The one-tap check: the network, the server and the account, each shown as passed or failed. */
public class DoctorActivity extends BaseActivity {
	private static final int MSG_ACCOUNT = 1;

	/**
	 * Built on the UI thread, so replies posted from ApiClient's worker thread are handled there;
	 * msg.what is not checked because only the account query uses this handler.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String reply = msg.obj == null ? "" : msg.obj.toString();
			show(R.id.doctor_server, reply.length() > 0);
			boolean valid = false;
			try {
				// An empty or non-JSON reply throws here and counts as an invalid account.
				valid = "0".equals(new JSONObject(reply).optString("retVal"));
			} catch (Exception e) {
				valid = false;
			}
			show(R.id.doctor_account, valid);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doctor);
		ApplicationBase.getInstance().addActivity(this);
		check();
	}

	private void check() {
		boolean network = Data.isNetworkAvailable(this);
		show(R.id.doctor_network, network);
		if (network) {
			Data.loadUserInfo(this);
			ApiClient.queryAccountInfo(handler, this, MSG_ACCOUNT);
		} else {
			show(R.id.doctor_server, false);
			show(R.id.doctor_account, false);
		}
	}

	private void show(int id, boolean passed) {
		TextView result = (TextView) findViewById(id);
		result.setText(passed ? R.string.doctor_passed : R.string.doctor_failed);
		result.setTextColor(getResources().getColor(passed ? R.color.call_green : R.color.main_account_daoqi_color));
	}

	public void OnClickBar(View v) {
		if (v.getId() == R.id.doctor_again) {
			check();
		} else {
			finish();
		}
	}
}
