/*
 * Shows the phone's contacts in a list that the search box filters through the same adapter. The
 * contacts are read on a background thread, and the adapter and empty view are filled back on the
 * UI thread. When the adapter reports one number, a tap acts at once; otherwise a list dialog
 * picks the number. choose then returns the number to the calling activity or places the call,
 * depending on the flag extra.
 */
package com.mirera.androidzb.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ContactAdapter;
import unnamed.ContactStore;
import unnamed.OnDialogListener;
import unnamed.UiHelper;

/**
 * The contact picker: the phone's contacts, searchable. With flag "4" the chosen number goes back
 * to the caller as selectNumKey; with flag "0" it is called.
 */
public class BoHaoContectActivity extends BaseActivity implements ContactAdapter.OnContactClickListener {
	public static final String FLAG_PICK = "4";
	private ContactAdapter adapter;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bohao_contact);
		ApplicationBase.getInstance().addActivity(this);
		flag = getIntent().getStringExtra("flag");
		// The adapter starts from ContactStore's static contacts and gets the fresh read below;
		// this activity is also its click listener.
		adapter = new ContactAdapter(this, ContactStore.contacts, ContactStore.fieldKeys, this);
		((ListView) findViewById(R.id.bohao_list)).setAdapter(adapter);
		AutoCompleteTextView search = (AutoCompleteTextView) findViewById(R.id.bohao_search);
		// The search box shares the list's adapter, whose filter runs from the first typed
		// character; the zero drop-down width keeps the popup from taking any room.
		search.setThreshold(1);
		search.setDropDownWidth(0);
		search.setAdapter(adapter);
		// Reading contacts happens off the UI thread; the adapter and the empty view are only
		// touched inside runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<HashMap<String, Object>> rows = ContactStore.getInstance().readContacts(BoHaoContectActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.updateData(rows);
						findViewById(R.id.bohao_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		}).start();
	}

	@Override
	public void onContactClick(Map<String, Object> item, boolean isMoreThanOne) {
		final String name = String.valueOf(item.get(ContactStore.fieldKeys[0]));
		// The number field may hold several numbers joined by "|", and these are the choices
		// offered in the dialog below.
		final String[] numbers = Data.split(String.valueOf(item.get(ContactStore.fieldKeys[1])), "|");
		if (!isMoreThanOne) {
			choose(name, numbers[0]);
			return;
		}
		UiHelper.showListDialog(this, getString(R.string.newdial_choice), numbers, new OnDialogListener() {
			@Override
			public void onSelected(int selectIndex, Object obj) {
				choose(name, numbers[selectIndex]);
			}
		}, true);
	}

	private void choose(String name, String number) {
		// Any flag other than FLAG_PICK, including a missing one, places the call instead.
		if (FLAG_PICK.equals(flag)) {
			setResult(RESULT_OK, new Intent().putExtra("selectNumKey", number));
			finish();
		} else {
			UiHelper.callNumber(this, name, number, null, 0, number);
		}
	}

	public void OnClickBar(View v) {
		finish();
	}
}
