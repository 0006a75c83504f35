/*
 * Shows four dial-style check boxes and saves the chosen style to Data.dialStyle and to the
 * "zb_info" preferences under "dialStyle". For styles 0 to 3, only the chosen box stays checked
 * and its box or row is disabled. onCreate builds the views, then restoreSavedStyle checks the
 * stored style's box, and that box's listener calls applyDialStyle. Tapping a row goes through
 * OnClickBar to selectDialStyle. The back key and back button both call reportDialStyleChange, and
 * a DialStateMonitor listens from onCreate until onDestroy.
 */
package com.mirera.androidzb.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;

import unnamed.ChangeLogSender;
import unnamed.DialModeChangeLog;
import unnamed.DialSettings;
import unnamed.DialStateMonitor;
import unnamed.DialTypeStateListener;

public class DialTypeActivity extends BaseActivity {
	RelativeLayout layoutMode3, layoutMode0, layoutMode1, layoutMode2;
	CheckBox checkBoxMode3, checkBoxMode0, checkBoxMode1, checkBoxMode2;

	final String TAG = "DialTypeActivity ";
	private TextView dialModeText;
	/**
	 * Read from the "from_dial_modeset_mask_key" extra and cleared after the first report, so each
	 * launch sends at most one change log.
	 */
	private boolean launchedFromModeSet = false;
	// dial style active when the screen was opened
	private int initialMode = 3;
	Data data;
	/**
	 * Built with this activity at field initialisation, started in onCreate and stopped in
	 * onDestroy.
	 */
	DialStateMonitor dialStateMonitor = new DialStateMonitor(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dial_type);

		ApplicationBase.getInstance().addActivity(this);
		data = new Data();
		// Must run before restoreSavedStyle, which uses the check boxes found here.
		initView();
		restoreSavedStyle();
		Log.i(TAG, "onCreate");
		startStateListening();
	}

	void initView() {
		dialModeText = (TextView) findViewById(R.id.dial_zhineng_txt);
		String sString = dialModeText.getText().toString();
		SpannableStringBuilder s = new SpannableStringBuilder(sString);
		// Colours characters 4 to 7 of the layout text red (the end index 8 is exclusive). A text
		// shorter than 8 characters makes setSpan throw.
		s.setSpan(new ForegroundColorSpan(Color.RED), 4, 8,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialModeText.setText(s);
		Intent i = getIntent();
		launchedFromModeSet = i.getBooleanExtra("from_dial_modeset_mask_key",
				false);

		layoutMode3 = (RelativeLayout) this.findViewById(R.id.realativelayout2);
		layoutMode0 = (RelativeLayout) this.findViewById(R.id.realativelayout3);
		layoutMode1 = (RelativeLayout) this.findViewById(R.id.realativelayout4);
		layoutMode2 = (RelativeLayout) this.findViewById(R.id.realativelayout5);

		checkBoxMode3 = (CheckBox) this.findViewById(R.id.check_dial_type1);
		checkBoxMode0 = (CheckBox) this.findViewById(R.id.check_dial_type2);
		checkBoxMode1 = (CheckBox) this.findViewById(R.id.check_dial_type3);
		checkBoxMode2 = (CheckBox) this.findViewById(R.id.check_dial_type4);

		// The listeners act only on a change to checked. The setChecked(false) calls in
		// applyDialStyle reach them with false and are ignored, and re-checking a box that is
		// already checked does not fire them, so the calls do not loop.
		checkBoxMode3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					applyDialStyle(3);

				}
			}
		});

		checkBoxMode0.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					applyDialStyle(0);

				}
			}
		});

		checkBoxMode1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					applyDialStyle(1);

				}
			}
		});

		checkBoxMode2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					applyDialStyle(2);

				}
			}
		});

	}

	void restoreSavedStyle() {
		// Records the style at opening, so reportDialStyleChange can later tell whether it
		// changed.
		initialMode = Data.dialStyle;
		DialSettings.dialMode = Data.dialStyle;
		// Checking a box fires its listener, which runs applyDialStyle and saves the same style
		// again. A stored value outside 0 to 3 leaves every box unchecked and saves nothing.
		switch (DialSettings.dialMode) {
		case 3:
			checkBoxMode3.setChecked(true);
			break;

		case 0:
			checkBoxMode0.setChecked(true);
			break;

		case 1:
			checkBoxMode1.setChecked(true);
			break;

		case 2:
			checkBoxMode2.setChecked(true);

			break;

		default:
			break;
		}
	}

	// checks and locks the check box of the chosen style and saves it
	public void applyDialStyle(int mode) {
		// For example, mode 2 leaves box 2 checked and disabled, with the other three unchecked
		// and enabled. Any other mode changes no box but is still saved below.
		switch (mode) {
		case 0:
			checkBoxMode3.setChecked(false);
			checkBoxMode0.setChecked(true);
			checkBoxMode1.setChecked(false);
			checkBoxMode2.setChecked(false);

			checkBoxMode3.setEnabled(true);
			checkBoxMode0.setEnabled(false);
			checkBoxMode1.setEnabled(true);
			checkBoxMode2.setEnabled(true);

			break;

		case 1:
			checkBoxMode3.setChecked(false);
			checkBoxMode0.setChecked(false);
			checkBoxMode1.setChecked(true);
			checkBoxMode2.setChecked(false);

			checkBoxMode3.setEnabled(true);
			checkBoxMode0.setEnabled(true);
			checkBoxMode1.setEnabled(false);
			checkBoxMode2.setEnabled(true);

			break;

		case 2:
			checkBoxMode3.setChecked(false);
			checkBoxMode0.setChecked(false);
			checkBoxMode1.setChecked(false);
			checkBoxMode2.setChecked(true);

			checkBoxMode3.setEnabled(true);
			checkBoxMode0.setEnabled(true);
			checkBoxMode1.setEnabled(true);
			checkBoxMode2.setEnabled(false);

			break;

		case 3:
			checkBoxMode3.setChecked(true);
			checkBoxMode0.setChecked(false);
			checkBoxMode1.setChecked(false);
			checkBoxMode2.setChecked(false);

			checkBoxMode3.setEnabled(false);
			checkBoxMode0.setEnabled(true);
			checkBoxMode1.setEnabled(true);
			checkBoxMode2.setEnabled(true);

			break;

		default:
			break;
		}

		// commit() writes synchronously, so the value is stored before the screen can close.
		SharedPreferences dialStyle = getSharedPreferences("zb_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor settings = dialStyle.edit();
		// The static field is updated first, so the value in memory and the stored value stay
		// equal.
		Data.dialStyle = mode;
		settings.putInt("dialStyle", Data.dialStyle);
		settings.commit();
	}

	public void OnClickBar(View v) {
		// The row ids map to styles as in initView: realativelayout3 is 0, 4 is 1, 5 is 2 and 2 is
		// 3.
		switch (v.getId()) {
		case R.id.realativelayout3:
			DialSettings.dialMode = 0;
			selectDialStyle(DialSettings.dialMode);
			break;
		case R.id.realativelayout4:
			DialSettings.dialMode = 1;
			selectDialStyle(DialSettings.dialMode);
			break;
		case R.id.realativelayout5:
			DialSettings.dialMode = 2;
			selectDialStyle(DialSettings.dialMode);
			break;
		case R.id.realativelayout2:
			DialSettings.dialMode = 3;
			selectDialStyle(DialSettings.dialMode);
			break;
		case R.id.more_dial_back:
			// Reports before finishing, while the launch flag and the chosen style are still
			// available.
			reportDialStyleChange();
			this.finish();
			break;
		}
	}

	// checks the chosen style, locks its row and saves it
	void selectDialStyle(int mode) {

		// Checking a box here also fires its listener, which runs applyDialStyle. After a row tap,
		// both the row and its box end up disabled, and the style is saved twice. A mode outside 0
		// to 3 changes no view but is still saved.
		if (mode == 1) {
			checkBoxMode3.setChecked(false);
			checkBoxMode0.setChecked(false);
			checkBoxMode1.setChecked(true);
			checkBoxMode2.setChecked(false);

			layoutMode1.setEnabled(false);
			layoutMode3.setEnabled(true);
			layoutMode0.setEnabled(true);
			layoutMode2.setEnabled(true);
		}
		if (mode == 2) {
			checkBoxMode3.setChecked(false);
			checkBoxMode0.setChecked(false);
			checkBoxMode1.setChecked(false);
			checkBoxMode2.setChecked(true);

			layoutMode2.setEnabled(false);
			layoutMode0.setEnabled(true);
			layoutMode1.setEnabled(true);
			layoutMode3.setEnabled(true);
		}

		if (mode == 0) {
			checkBoxMode3.setChecked(false);
			checkBoxMode0.setChecked(true);
			checkBoxMode1.setChecked(false);
			checkBoxMode2.setChecked(false);

			layoutMode0.setEnabled(false);
			layoutMode3.setEnabled(true);
			layoutMode1.setEnabled(true);
			layoutMode2.setEnabled(true);
		}

		if (mode == 3) {
			checkBoxMode3.setChecked(true);
			checkBoxMode0.setChecked(false);
			checkBoxMode1.setChecked(false);
			checkBoxMode2.setChecked(false);

			layoutMode3.setEnabled(false);
			layoutMode0.setEnabled(true);
			layoutMode1.setEnabled(true);
			layoutMode2.setEnabled(true);
		}

		// Uses the same preference file and key as applyDialStyle, so the last write wins.
		SharedPreferences dialStyle = getSharedPreferences("zb_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor settings = dialStyle.edit();
		Data.dialStyle = mode;
		settings.putInt("dialStyle", Data.dialStyle);

		settings.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {

			// Runs before the default back handling, so the report happens before the activity
			// closes.
			reportDialStyleChange();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void reportDialStyleChange() {
		// Reports only when the screen was opened with the modeset extra and the style now differs
		// from initialMode. For example, opened at 3 with the user choosing 1, it logs the array
		// entry at index 1 with the time in seconds, sends it, and clears the flag. A later back
		// press then sends nothing. Data.dialStyle is used directly as the array index, so it must
		// lie within the array.
		if (launchedFromModeSet && (initialMode != Data.dialStyle)) {
			String modeName = getResources().getStringArray(
					R.array.dial_mode_name_description)[Data.dialStyle];
			DialModeChangeLog.getInstance().add(getApplication(),
					System.currentTimeMillis() / 1000, modeName);
			ChangeLogSender.getInstance(getApplication()).send();
			launchedFromModeSet = false;
		}
	}

	public void startStateListening() {
		// The listener must be set before listening starts.
		dialStateMonitor.setListener(new DialTypeStateListener(this));
		dialStateMonitor.startListening();
	}

	@Override
	public void onDestroy() {
		// Stops the monitor before the base class tears down the activity.
		dialStateMonitor.stopListening();
		super.onDestroy();
	}
}
