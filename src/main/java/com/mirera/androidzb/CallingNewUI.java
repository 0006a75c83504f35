/*
 * Shows the name and number that CallState holds at creation on a screen without a title,
 * registers itself so exitAll can close it, and finishes on a bar tap.
 */
package com.mirera.androidzb;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirera.androidzb.view.BaseActivity;

import unnamed.CallState;

/** The in-call screen: who is being called. */
public class CallingNewUI extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calling_new_ui);
		ApplicationBase.getInstance().addActivity(this);
		((TextView) findViewById(R.id.calling_name)).setText(CallState.name);
		((TextView) findViewById(R.id.calling_phone)).setText(CallState.phone);
	}

	public void OnClickBar(View v) {
		finish();
	}
}
