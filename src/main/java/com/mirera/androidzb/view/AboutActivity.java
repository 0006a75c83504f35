/*
 * Fills in the version text from the package's versionName; the bar's click handler closes the
 * screen.
 */
package com.mirera.androidzb.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.R;

/** The app's name and version. */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		ApplicationBase.getInstance().addActivity(this);
		String version = "";
		// If the package info cannot be read, version stays empty and the text is still shown with
		// an empty version.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
	}

	public void OnClickBar(View v) {
		finish();
	}
}
