/*
 * Loads the saved settings into Data, shows them in the controls and writes them back through
 * UiHelper.saveSettings on every change. The call mode radio buttons map to Data.callMode 1 to 3,
 * and the two checkboxes to "1"/"0" strings. The area code is saved whenever the screen pauses.
 * The dial style is shown by name here and edited in DialTypeActivity.
 */
package com.mirera.androidzb.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;

import unnamed.UiHelper;

/** The call settings: call mode, keypad vibration, area code, auto answer and the dial style. */
public class DialSettingActivity extends BaseActivity {
	/**
	 * Indexed by callMode minus one: mode 1 is direct, 2 callback, 3 auto.
	 */
	private static final int[] MODE_IDS = { R.id.dial_setting_mode_direct, R.id.dial_setting_mode_callback,
			R.id.dial_setting_mode_auto };
	private EditText areaCodeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dial_setting);
		ApplicationBase.getInstance().addActivity(this);
		UiHelper.loadSettings(this);
		RadioGroup modes = (RadioGroup) findViewById(R.id.dial_setting_mode);
		// A callMode outside 1 to 3 leaves no button checked. The stored mode is checked before
		// the listener is attached, so loading does not trigger a save.
		if (Data.callMode >= 1 && Data.callMode <= MODE_IDS.length) {
			modes.check(MODE_IDS[Data.callMode - 1]);
		}
		modes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < MODE_IDS.length; i++) {
					if (MODE_IDS[i] == checkedId) {
						Data.callMode = i + 1;
					}
				}
				UiHelper.saveSettings(DialSettingActivity.this);
			}
		});
		bindSwitch(R.id.dial_setting_vibrate, "1".equals(Data.dialShake), true);
		bindSwitch(R.id.dial_setting_auto_answer, "1".equals(Data.autoAnswer), false);
		areaCodeEdit = (EditText) findViewById(R.id.dial_setting_area_code);
		areaCodeEdit.setText(Data.areaCode);
	}

	/**
	 * The box is set before its listener is attached, so the initial value is not saved back;
	 * vibrate picks whether changes write Data.dialShake or Data.autoAnswer.
	 */
	private void bindSwitch(int id, boolean on, final boolean vibrate) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setChecked(on);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (vibrate) {
					Data.dialShake = checked ? "1" : "0";
				} else {
					Data.autoAnswer = checked ? "1" : "0";
				}
				UiHelper.saveSettings(DialSettingActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		// The style name is refreshed on every resume, so a style chosen in DialTypeActivity shows
		// on return; Data.dialStyle is used directly as an index into the name array.
		super.onResume();
		((TextView) findViewById(R.id.dial_setting_style_value))
				.setText(getResources().getStringArray(R.array.dial_mode_name_description)[Data.dialStyle]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The area code is read from the field only here, trimmed, so it is saved each time the
		// screen leaves the foreground.
		Data.areaCode = areaCodeEdit.getText().toString().trim();
		UiHelper.saveSettings(this);
	}

	public void OnClickBar(View v) {
		if (v.getId() == R.id.dial_setting_style) {
			startActivity(new Intent(this, DialTypeActivity.class));
		} else {
			finish();
		}
	}
}
