/*
 * Asks the signed-in user to re-enter their password before either toggling bill encryption or
 * opening the call log, chosen by the intent extra flag. A flag of "1" toggles; anything else
 * opens CallLogActivity. initData sets the title for the chosen mode, and a text watcher keeps the
 * submit button enabled only while the field is non-empty. On submit, checkPassword rejects empty
 * input, special characters and passwords under six characters, then compares the rest with
 * Data.password. A toggle sends the flipped billEncrypt value with the current call settings
 * through ApiClient. The reply on mHandler updates Data and SharedPreferences on success and
 * finishes with result code 101 and a boolean bill_encrypt extra.
 */
package com.mirera.androidzb.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.UiHelper;

public class BillEncryptActivity extends BaseActivity implements View.OnClickListener {
	private TextView usernameText, titleText;
	private EditText passwordEdit;
	private String password;
	/**
	 * Read from the intent in initData. "1" means toggle encryption, "2" also logs an analytics
	 * event on submit, and any other value opens the call log after a match.
	 */
	private String flag;
	LinearLayout rootLayout;
	private Button submitButton;
	/**
	 * What code for the setBillEncrypt reply handled in mHandler.
	 */
	public static final int REQUEST_SET_ENCRYPT = 401;
	/**
	 * Value sent to the server, kept so handleSetResult can store the same value once the reply
	 * reports success.
	 */
	String billEncryptValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bill_encrypt_activity);
		ApplicationBase.getInstance().addActivity(this);
		initViews();
		initData();
		bindListeners();
	}

	private void initViews() {
		usernameText = (TextView) findViewById(R.id.mirera_username_tv);
		titleText = (TextView) findViewById(R.id.bill_encrypt_title_tv);
		passwordEdit = (EditText) findViewById(R.id.password_edt);
		rootLayout = (LinearLayout) findViewById(R.id.root_layout1);
		submitButton = (Button) findViewById(R.id.submit_btn);
	}

	private void initData() {
		try {
			// Sets the initial button state by the same rule as the text watcher, which only
			// reacts to later edits.
			if (passwordEdit.getText().toString() == null
					|| passwordEdit.getText().toString().length() == 0) {
				submitButton.setEnabled(false);
			} else {
				submitButton.setEnabled(true);
			}
			if (Data.username != null && !"".equals(Data.username)) {
				usernameText.setText(Data.username);
			}
			Intent intent = getIntent();
			if (intent != null) {
				flag = intent.getStringExtra("flag");
				// In toggle mode the title names the action to be taken: closing when billEncrypt
				// is "1", opening otherwise.
				if ("1".equals(flag)) {
					if ("1".equals(Data.billEncrypt)) {
						titleText.setText(UiHelper
								.getString(R.string.bill_encrypt_close));
					} else {
						titleText.setText(UiHelper
								.getString(R.string.bill_encrypt_open));
					}
				} else {
					titleText.setText(UiHelper
							.getString(R.string.bill_encrypt_call_log));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		rootLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s == null || s.length() == 0) {
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		passwordEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * Hides the soft keyboard from the focused view's window when the background is tapped; any
	 * exception, such as no view having focus, is printed and ignored.
	 */
	void hideKeyboard() {
		try {
			if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.isActive()) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkPassword() {
		try {
			// Trimmed before every check below, so "  abc123 " is tested as "abc123".
			password = passwordEdit.getText().toString().trim();
			// 统计 点击提交
			if ("2".equals(flag)) {
				try {
					MobclickAgent.onEvent(BillEncryptActivity.this,
							"mine_myTicket_pwdCheck_ok");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (password == null || password.equals("")) {
				UiHelper.showToast(this, UiHelper
						.getString(R.string.bill_encrypt_input_pwd));
			} else {
				// 含特殊字符的密码不通过
				if (UiHelper.hasSpecialChar(password)) {
					UiHelper.showToast(this, UiHelper
							.getString(R.string.bill_encrypt_pwd_has_special_char));
				} else {
					// Checks run in order: empty, special characters, length, then the stored
					// password. Each failure shows its own toast; "abc12" fails here as too short.
					if (password.length() < 6) {
						UiHelper.showToast(this, UiHelper
								.getString(R.string.bill_encrypt_pwd_too_short));
					} else {
						// A match in toggle mode goes to the server; in any other mode the call
						// log opens and this screen closes.
						if (Data.password.equals(password)) {
							if ("1".equals(flag)) {
								submitBillEncrypt();
							} else {
								Intent intent = new Intent();
								intent.setClass(BillEncryptActivity.this,
										CallLogActivity.class);
								startActivity(intent);
								finish();
							}
						} else {
							UiHelper.showToast(this, UiHelper
									.getString(R.string.bill_encrypt_pwd_error));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submitBillEncrypt() {
		try {
			if (!Data.isNetworkAvailable(BillEncryptActivity.this)) {
				UiHelper.showNoNetwork(this);
			} else {
				// oldStatus is "0" when Data.quickCallEnabled is true and "1" otherwise.
				String oldStatus = "1";
				if (Data.quickCallEnabled) {
					oldStatus = "0";
				}
				// 切换账单加密状态
				if ("0".equals(Data.billEncrypt)) {
					// Only the exact value "0" flips to "1"; any other value, including null, is
					// sent as "0".
					billEncryptValue = "1";
				} else {
					billEncryptValue = "0";
				}
				// mHandler dismisses this dialog when REQUEST_SET_ENCRYPT arrives.
				UiHelper.showProgressDialog(this, UiHelper.getString(R.string.bill_encrypt_setting), true);
				ApiClient.setBillEncrypt(BillEncryptActivity.this, mHandler,
						REQUEST_SET_ENCRYPT, Data.userId, Data.callSettingMode,
						Data.callSettingNumber,
						oldStatus, Data.quickCallSetting,
						billEncryptValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_SET_ENCRYPT:
				UiHelper.dismissProgressDialog();
				// An empty reply shows the generic error and keeps the screen open, whereas a
				// parsed reply always finishes it.
				if (msg.obj == null || "".equals(msg.obj)) {
					UiHelper
							.showToast(
									BillEncryptActivity.this,
									UiHelper
											.getString(R.string.quick_call_setting_error_tips));
					return;
				}
				handleSetResult(msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background dismisses the keyboard; the submit button starts validation.
		case R.id.root_layout1:
			hideKeyboard();
			break;
		case R.id.submit_btn:
			checkPassword();
			break;
		}
	}

	public void OnClickBar(View v) {
		switch (v.getId()) {
		case R.id.back: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	private void handleSetResult(String json) {
		if (json == null || "".equals(json)) {
			return;
		}
		try {
			JSONObject retJson = new JSONObject(json);
			// optBoolean gives false when the key is missing or not a boolean, which takes the
			// failure branch.
			Boolean success = retJson.optBoolean("success");
			if (success) {
				// Data and the zb_info preference change only on success, so a failed reply leaves
				// the old state in place.
				Data.billEncrypt = billEncryptValue;
				// The new value is stored under the key bill_encrypt.
				SharedPreferences.Editor editor = getSharedPreferences(
						"zb_info", Context.MODE_PRIVATE).edit();
				editor.putString("bill_encrypt", Data.billEncrypt);
				// commit writes synchronously before the activity finishes.
				editor.commit();
				Intent intent = new Intent();
				intent.putExtra("bill_encrypt", true);
				// Both branches return result code 101; the caller tells success from failure by
				// the bill_encrypt extra.
				setResult(101, intent);
				BillEncryptActivity.this.finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("bill_encrypt", false);
				setResult(101, intent);
				BillEncryptActivity.this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
