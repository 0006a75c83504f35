package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.Flash;
import com.mirera.androidzb.R;

import org.json.JSONObject;

/** Helpers shared by the app's screens. */
public class UiHelper {
	private static ProgressDialog progressDialog;

	public static void initSdkVersion() {
		Flash.sdkVersion = Build.VERSION.SDK_INT;
	}

	public static String getString(int resId) {
		return ApplicationBase.appContext.getString(resId);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the one progress dialog, replacing any other. */
	public static void showProgressDialog(Activity activity, String text, boolean cancelable) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(text);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				AppLog.e("dismissProgressDialog " + e);
			}
			progressDialog = null;
		}
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Asks for the account and password, checks them with the server, keeps them and reloads the screen. */
	public static void showLoginDialog(final Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.login_dialog, null);
		final EditText nameEdit = (EditText) view.findViewById(R.id.login_username_edt);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.login_password_edt);
		nameEdit.setText(Data.username);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.login_title).setView(view)
				.setPositiveButton(R.string.login_ok, null).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = nameEdit.getText().toString().trim();
				final String pwd = passwordEdit.getText().toString();
				if (name.length() == 0 || pwd.length() == 0) {
					showToast(activity, getString(R.string.login_input_empty));
					return;
				}
				showProgressDialog(activity, getString(R.string.login_progress), false);
				ApiClient.login(name, pwd, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						dismissProgressDialog();
						JSONObject reply = null;
						try {
							reply = new JSONObject(msg.obj.toString());
						} catch (Exception e) {
							AppLog.e("login reply " + e);
						}
						if (reply == null) {
							showToast(activity, getString(R.string.quick_call_setting_error_tips));
						} else if ("0".equals(reply.optString("retVal"))) {
							Data.saveUserInfo(activity, name, pwd);
							dialog.dismiss();
							showToast(activity, getString(R.string.login_success));
							activity.recreate();
						} else {
							showToast(activity, reply.optString("msg"));
						}
					}
				}, 0);
			}
		});
	}

	/** Invites friends: shares the invite text with the account as the referrer. */
	public static void openInvite(Activity activity) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_text, Data.username));
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.invite_title)));
	}
}
