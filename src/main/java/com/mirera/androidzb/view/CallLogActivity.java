/*
 * Reads the stored calls of the logged-in account from the OCZB table and turns each into who,
 * when and how texts. A SimpleAdapter shows them, and an empty view appears when there are none.
 */
package com.mirera.androidzb.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.CallHistoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CallDbHelper;

/** The calls the account placed through the app (table OCZB), newest first. */
public class CallLogActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_log);
		ApplicationBase.getInstance().addActivity(this);
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Only rows whose mirera_account column equals Data.username are returned, so another
		// account sees a different log.
		for (CallHistoryBean call : CallDbHelper.query(this, "OCZB", new String[] { "mirera_account" }, new String[] { Data.username })) {
			HashMap<String, String> row = new HashMap<String, String>();
			String name = call.getCallContactName();
			// With no stored name the number stands alone; otherwise, for example, name Ann and
			// number 123 show as "Ann 123".
			row.put("who", name == null || name.length() == 0 ? call.getCallNum() : name + " " + call.getCallNum());
			row.put("when", call.getCallTime());
			// Call type "4" is labelled as a direct call; every other type is labelled as
			// callback.
			row.put("how", getString("4".equals(call.getCallType()) ? R.string.dial_setting_mode_direct : R.string.dial_setting_mode_callback));
			rows.add(row);
		}
		((ListView) findViewById(R.id.call_log_list)).setAdapter(new SimpleAdapter(this, rows, R.layout.call_log_item,
				new String[] { "who", "when", "how" }, new int[] { R.id.call_log_who, R.id.call_log_when, R.id.call_log_how }));
		findViewById(R.id.call_log_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public void OnClickBar(View v) {
		finish();
	}
}
