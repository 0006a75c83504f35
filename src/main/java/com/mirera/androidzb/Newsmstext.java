/*
 * Writes one SMS to the name and number passed in the intent and sends it through UiHelper.sendSms
 * when the send button is tapped. Any other bar button closes the screen.
 */
package com.mirera.androidzb;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mirera.androidzb.view.BaseActivity;

import unnamed.UiHelper;

/** Writes an SMS to one contact and sends it through the phone. */
public class Newsmstext extends BaseActivity {
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsmstext);
		ApplicationBase.getInstance().addActivity(this);
		String name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		((TextView) findViewById(R.id.newsms_to)).setText(name == null || name.length() == 0 ? phone : name + " " + phone);
	}

	public void OnClickBar(View v) {
		if (v.getId() != R.id.newsms_send) {
			finish();
			return;
		}
		EditText content = (EditText) findViewById(R.id.newsms_content);
		String text = content.getText().toString();
		// Text of only spaces counts as empty. A toast shows, and the screen stays open with the
		// text kept.
		if (text.trim().length() == 0) {
			UiHelper.showToast(this, getString(R.string.sms_content_empty));
			return;
		}
		UiHelper.sendSms(phone, text);
		UiHelper.showToast(this, getString(R.string.sms_sent));
		finish();
	}
}
