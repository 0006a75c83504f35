/*
 * Writes one SMS to several recipients. The recipients live in the static selectedContacts, which
 * NewSmsAddContact fills, and the names are shown again each time the ACTION_SELECTION_CHANGED
 * broadcast arrives. Sending goes to each recipient through UiHelper.sendSms and then clears the
 * selection, so the next message starts with none.
 */
package com.mirera.androidzb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mirera.androidzb.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.UiHelper;

/** A new SMS to the recipients picked with NewSmsAddContact, sent through the phone. */
public class Newsmscreate extends BaseActivity {
	/** the picked recipients, each with "Name" and "Number"; null when none */
	public static ArrayList<HashMap<String, Object>> selectedContacts;
	public static final String ACTION_SELECTION_CHANGED = "aciton_list_view_item_change";

	private final BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showRecipients();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsmscreate);
		ApplicationBase.getInstance().addActivity(this);
		// Registered in onCreate and unregistered in onDestroy, so the names stay current while
		// this screen exists, even when the picker is in front.
		UiHelper.registerAppReceiver(this, selectionReceiver, new IntentFilter(ACTION_SELECTION_CHANGED));
		showRecipients();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(selectionReceiver);
		super.onDestroy();
	}

	private void showRecipients() {
		StringBuilder names = new StringBuilder();
		if (selectedContacts != null) {
			for (HashMap<String, Object> contact : selectedContacts) {
				// Names are joined with "、"; for example, A and B give "A、B". A null or empty
				// selection leaves the line blank.
				names.append(names.length() > 0 ? "、" : "").append(contact.get("Name"));
			}
		}
		((TextView) findViewById(R.id.newsms_recipients)).setText(names);
	}

	public void OnClickBar(View v) {
		// One handler serves every bar button: add opens the picker, send sends, and any other
		// view closes the screen.
		if (v.getId() == R.id.newsms_add) {
			startActivity(new Intent(this, NewSmsAddContact.class));
		} else if (v.getId() == R.id.newsms_send) {
			send();
		} else {
			finish();
		}
	}

	private void send() {
		String text = ((EditText) findViewById(R.id.newsms_content)).getText().toString();
		// Recipients are checked before the text, so a fresh screen reports the missing recipient
		// first.
		if (selectedContacts == null || selectedContacts.isEmpty()) {
			UiHelper.showToast(this, getString(R.string.sms_no_recipient));
			return;
		}
		if (text.trim().length() == 0) {
			UiHelper.showToast(this, getString(R.string.sms_content_empty));
			return;
		}
		for (HashMap<String, Object> contact : selectedContacts) {
			// Each number is sent the same text separately.
			UiHelper.sendSms(String.valueOf(contact.get("Number")), text);
		}
		selectedContacts = null;
		UiHelper.showToast(this, getString(R.string.sms_sent));
		finish();
	}
}
