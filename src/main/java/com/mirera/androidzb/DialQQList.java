/*
 * Fetches the account's family numbers through ApiClient and shows them as name and phone rows,
 * and tapping a row calls that number through UiHelper.callNumber. The handler refills the list
 * behind the SimpleAdapter in place, so the adapter only needs notifyDataSetChanged. Without a
 * login it shows the login dialog and fetches nothing.
 */
package com.mirera.androidzb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mirera.androidzb.view.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiClient;
import unnamed.UiHelper;

/** The account's family numbers from the server; a tap calls one. */
public class DialQQList extends BaseActivity {
	private static final int MSG_FAMILY = 1;
	/**
	 * Backs the adapter, so it must be changed in place and never replaced, or the adapter would
	 * go on showing the old list.
	 */
	private final List<HashMap<String, String>> numbers = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress shown in onCreate is dismissed before any parsing, so it also goes away
			// on an error reply.
			UiHelper.dismissProgressDialog();
			try {
				JSONObject reply = new JSONObject(msg.obj.toString());
				// Any retVal other than "0" shows the server's msg and leaves the rows as they
				// were.
				if (!"0".equals(reply.optString("retVal"))) {
					UiHelper.showToast(DialQQList.this, reply.optString("msg"));
					return;
				}
				JSONArray list = reply.getJSONArray("data");
				numbers.clear();
				for (int i = 0; i < list.length(); i++) {
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("name", list.getJSONObject(i).optString("name"));
					row.put("phone", list.getJSONObject(i).optString("phone"));
					numbers.add(row);
				}
				adapter.notifyDataSetChanged();
				// The empty note shows only when the server sent zero numbers.
				findViewById(R.id.family_empty).setVisibility(numbers.isEmpty() ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				UiHelper.showToast(DialQQList.this, getString(R.string.quick_call_setting_error_tips));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dial_qq_list);
		ApplicationBase.getInstance().addActivity(this);
		ListView list = (ListView) findViewById(R.id.family_list);
		// The adapter and click listener are set before the login check, so the list exists even
		// when no request is made.
		adapter = new SimpleAdapter(this, numbers, R.layout.dial_qq_item, new String[] { "name", "phone" },
				new int[] { R.id.family_name, R.id.family_phone });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> row = numbers.get(position);
				UiHelper.callNumber(DialQQList.this, row.get("name"), row.get("phone"), null, 0, row.get("phone"));
			}
		});
		if (!Data.isLoggedIn(this)) {
			UiHelper.showLoginDialog(this);
			return;
		}
		UiHelper.showProgressDialog(this, getString(R.string.main_account_tips1), true);
		ApiClient.requestFamilyNumbers(this, handler, MSG_FAMILY);
	}

	public void OnClickBar(View v) {
		finish();
	}
}
