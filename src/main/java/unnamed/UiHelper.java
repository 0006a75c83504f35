/*
 * Static helpers shared by the screens: toasts and AlertDialog-based dialogs, a single shared
 * progress dialog, and number normalising in cutPhone that feeds the place lookup, contact lookup
 * and number-type checks. They also place calls, which logs the call and then either dials
 * directly or opens the call-back screen, log in through ApiClient, and move call settings between
 * Data's static fields and its SharedPreferences. Several helpers read ApplicationBase.appContext,
 * so it must be set before they run. Most dialogs report through OnDialogListener.onSelected with
 * an index.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.Flash;
import com.mirera.androidzb.R;
import com.mirera.androidzb.SendBack;
import com.mirera.androidzb.bean.AddressBaen;
import com.mirera.androidzb.fragment.HomeFragmentActivity;
import com.mirera.androidzb.wxapi.QuickRechargeActivity;
import com.mirera.androidzb.MireraService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/** Helpers shared by the app's screens. */
public class UiHelper {
	/**
	 * The one progress dialog on screen at a time; it is held statically, so only
	 * dismissProgressDialog clears it.
	 */
	private static ProgressDialog progressDialog;

	public static void initSdkVersion() {
		Flash.sdkVersion = Build.VERSION.SDK_INT;
	}

	public static String getString(int resId) {
		return ApplicationBase.appContext.getString(resId);
	}

	/** Puts the text on the clipboard; false when it could not. */
	public static boolean copyText(Context context, String text) {
		try {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
			return true;
		} catch (Exception e) {
			// Any failure, such as no clipboard service, is logged and reported as false rather
			// than thrown.
			AppLog.e("copyText " + e);
			return false;
		}
	}

	/** The URL or value with its spaces escaped, the rest as it is. */
	public static String formatParam(Context context, String text) {
		// Only spaces are encoded, e.g. "a b" becomes "a%20b"; other characters that would need
		// escaping pass through unchanged.
		return text.replace(" ", "%20");
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the one progress dialog, replacing any other. */
	public static void showProgressDialog(Activity activity, String text, boolean cancelable) {
		// Dismissing first keeps at most one dialog showing and drops the reference to the old
		// one.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(text);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				// dismiss can throw when the dialog's window is already gone; the error is only
				// logged, and the reference is cleared anyway.
				progressDialog.dismiss();
			} catch (Exception e) {
				AppLog.e("dismissProgressDialog " + e);
			}
			progressDialog = null;
		}
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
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
		// The positive button gets a null listener here and its own listener after show, so a
		// click does not close the dialog by itself; it stays open on empty input or a failed
		// login.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.login_title).setView(view)
				.setPositiveButton(R.string.login_ok, null).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
		// getButton returns the button only after show, which is why this follows dialog.show().
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = nameEdit.getText().toString().trim();
				final String pwd = passwordEdit.getText().toString();
				// The name is trimmed, but the password is taken exactly as typed.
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
						// A reply that is null or not JSON is caught here and ends as a generic
						// error toast.
						try {
							reply = new JSONObject(msg.obj.toString());
						} catch (Exception e) {
							AppLog.e("login reply " + e);
						}
						if (reply == null) {
							showToast(activity, getString(R.string.quick_call_setting_error_tips));
						} else if ("0".equals(reply.optString("retVal"))) {
							// The login is saved before recreate, so the rebuilt activity sees the
							// new account.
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

	/** request code of the call-back screen; it answers 20 when the balance refuses the call */
	public static final int REQUEST_CALL = 20;
	/**
	 * Dial prefixes that cutPhone strips from the front of a number.
	 */
	private static final String[] IP_PREFIXES = { "17951", "17911", "12593", "17901" };

	/**
	 * One spelling of a number for comparing and looking up: no spaces, dashes or brackets, "+"
	 * written as "00", and no IP-dial or China prefix before an 11-digit mobile number.
	 */
	public static String cutPhone(String phone) {
		if (phone == null) {
			return "";
		}
		// "|" separates several numbers in one string; each is normalised on its own, and they are
		// rejoined in their order.
		if (phone.contains("|")) {
			StringBuilder all = new StringBuilder();
			for (String part : Data.split(phone, "|")) {
				all.append(all.length() > 0 ? "|" : "").append(cutPhone(part));
			}
			return all.toString();
		}
		// Keeps only digits and plus signs, e.g. "+86 139-1234-5678" becomes "+8613912345678",
		// then "008613912345678" below, then "13912345678".
		String p = phone.replaceAll("[^0-9+]", "");
		if (p.startsWith("+")) {
			p = "00" + p.substring(1);
		}
		// A plus sign after the first character is dropped.
		p = p.replace("+", "");
		// A prefix is stripped only when more than three digits follow it; each listed prefix is
		// tried in turn on the value already stripped.
		for (String ip : IP_PREFIXES) {
			if (p.startsWith(ip) && p.length() > ip.length() + 3) {
				p = p.substring(ip.length());
			}
		}
		// The country code is removed only when 11 digits remain; with a bare "86" they must also
		// start with 1, e.g. "8613912345678" gives "13912345678".
		if (p.startsWith("0086") && p.length() == 15) {
			p = p.substring(4);
		} else if (p.startsWith("86") && p.length() == 13 && p.charAt(2) == '1') {
			p = p.substring(2);
		}
		return p;
	}

	/** The place a mobile number or an area code belongs to; "" when unknown. Kept in ApplicationBase.addressMap. */
	public static String getGuiShuDi(String number) {
		String p = cutPhone(number);
		// Numbers shorter than three characters after normalising are not looked up; a place found
		// is cached in ApplicationBase.addressMap under the normalised number, with the other two
		// fields empty.
		String place = p.length() < 3 ? null : PhoneRegionUtil.findPrefix(p);
		if (place == null) {
			return "";
		}
		ApplicationBase.addressMap.put(p, new AddressBaen(place, "", ""));
		return place;
	}

	/** An 11-digit mobile number of the mainland. */
	public static boolean isMobileNumber(String phone) {
		// Eleven digits, starting with 1 and then 3 to 9, e.g. "13912345678" matches and
		// "12912345678" does not.
		return cutPhone(phone).matches("1[3-9][0-9]{9}");
	}

	/** A local landline number written without its area code. */
	public static boolean isLandline(String phone) {
		// Seven or eight digits with a first digit from 2 to 9, so a number written with a leading
		// 0 area code fails.
		return cutPhone(phone).matches("[2-9][0-9]{6,7}");
	}

	/** The name of a short service number such as 110, or null. */
	public static String getShortNumberName(String number) {
		// An exact lookup in the same table, with no normalising and no prefix trimming.
		return PhoneRegionUtil.find(number);
	}

	/** Where the account's own line is from, the account being a phone number. */
	public static String getLocalAddress(Context context) {
		return getGuiShuDi(Data.username);
	}

	public static BitmapDrawable getBitmapDrawable(int resId, Context context) {
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
	}

	/** True until the account has been kept once: a first run. */
	public static boolean isNewUser(Context context) {
		// An absent or empty "userName" key counts as new.
		return Data.getPrefs(context).getString("userName", "").length() == 0;
	}

	/** Whether now falls in the seasonal period "start,end" (epoch milliseconds). */
	public static boolean isNewYearTime(String period) {
		// A null value or one without a comma returns false; otherwise both ends must parse as
		// longs, or NumberFormatException is thrown, and both ends are inclusive.
		if (period == null || !period.contains(",")) {
			return false;
		}
		String[] range = period.split(",");
		long now = System.currentTimeMillis();
		return now >= Long.parseLong(range[0].trim()) && now <= Long.parseLong(range[1].trim());
	}

	public static void printError(String text) {
		AppLog.e(text);
	}

	public static void techSupport(String text) {
		AppLog.e("techSupport", text);
	}

	/** Makes a dialog nine tenths of the screen wide; call before show. */
	public static void setDialogAttributes(WindowManager.LayoutParams params, Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Integer arithmetic, e.g. a screen 1080 pixels wide gives 972; the height is left as it
		// was.
		params.width = dm.widthPixels * 9 / 10;
	}

	/** A list of items to choose from; the listener gets the index and the item. */
	public static void showListDialog(Activity activity, String title, final String[] items, final OnDialogListener listener,
			boolean cancelable) {
		new AlertDialog.Builder(activity).setTitle(title).setCancelable(cancelable)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index into items, so the listener gets both the
						// index and its text.
						listener.onSelected(which, items[which]);
					}
				}).show();
	}

	/** A confirm dialog: the listener gets 1 for the confirm button and 0 for cancel. */
	public static void showConfirmDialog(Activity activity, String okText, String cancelText, String message, Object title,
			final OnDialogListener listener, final Object extra) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSelected(1, extra);
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSelected(0, extra);
					}
				});
		// The title is turned into text only when given, so a String or any object with a
		// meaningful toString can be passed.
		if (title != null) {
			builder.setTitle(title.toString());
		}
		builder.show();
	}

	/** Offers a new contact or adding to an existing one for the number; the listener gets 0 or 1. */
	public static void showContactChoice(Activity activity, String phone, Object title, OnDialogListener listener) {
		// The phone number serves as the list's title; index 0 is a new contact and index 1 an
		// existing one.
		showListDialog(activity, phone, new String[] { activity.getString(R.string.newdial_create_new_contact),
				activity.getString(R.string.newdial_addIsExist_contact) }, listener, true);
	}

	/** Opens the phone's contact editor for the number: a new contact, or one picked to add it to. */
	public static void startContactEditor(Activity activity, String phone, boolean existing) {
		Intent intent;
		// ACTION_INSERT_OR_EDIT with the contact item type lets the user pick a contact to add the
		// number to, while ACTION_INSERT opens a blank new contact; both receive the number
		// through the Insert.PHONE extra.
		if (existing) {
			intent = new Intent(Intent.ACTION_INSERT_OR_EDIT).setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		} else {
			intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		}
		activity.startActivity(intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone));
	}

	/** A tip shown in a popup over the view with anchorId, unless it was shown before. */
	public static void showTipsPopup(Activity activity, boolean shown, int heightDp, int anchorId, int gravity, int x,
			int yDp, String text, int color, boolean outsideCloses) {
		// shown is the caller's flag; showing a tip sets Data.tipsFlag, which callers can pass
		// back as shown.
		if (shown) {
			return;
		}
		TextView tip = new TextView(activity);
		tip.setText(text);
		tip.setTextColor(color);
		tip.setBackgroundColor(activity.getResources().getColor(R.color.white));
		// The popup is full width; heightDp and yDp go through ListViewHelper.dip2px, while x is
		// passed unchanged.
		PopupWindow popup = new PopupWindow(tip, WindowManager.LayoutParams.MATCH_PARENT, ListViewHelper.dip2px(activity, heightDp));
		popup.setOutsideTouchable(outsideCloses);
		popup.showAtLocation((View) activity.findViewById(anchorId), gravity, x, ListViewHelper.dip2px(activity, yDp));
		Data.tipsFlag = true;
	}

	/** The name under which the number is in the phone's contacts, or null. */
	public static String getContactName(String phone) {
		// Both sides go through cutPhone, so a number written as "+86 139 1234 5678" matches a
		// contact stored as "13912345678".
		String wanted = cutPhone(phone);
		if (wanted.length() == 0) {
			return null;
		}
		Cursor c = null;
		try {
			// Reads every phone row of the contacts and compares them in Java, so the cost grows
			// with the contact count and the first match wins; a failure such as a missing
			// permission is logged and gives null.
			c = ApplicationBase.appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, null);
			while (c != null && c.moveToNext()) {
				if (wanted.equals(cutPhone(c.getString(1)))) {
					return c.getString(0);
				}
			}
		} catch (Exception e) {
			AppLog.e("getContactName " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** Reads the kept call settings into Data. */
	public static void loadSettings(Context context) {
		SharedPreferences prefs = Data.getPrefs(context);
		// The second argument of each get is the value used when the key was never saved.
		Data.callMode = prefs.getInt("callMode", 2);
		Data.dialShake = prefs.getString("dialShake", "1");
		Data.shockOff = prefs.getBoolean("shockOff", false);
		Data.areaCode = prefs.getString("areaCode", "");
		Data.autoAnswer = prefs.getString("autoAnswer", "0");
		Data.billEncrypt = prefs.getString("bill_encrypt", "0");
		Data.dialStyle = prefs.getInt("dialStyle", 3);
		Data.bootStartFlag = prefs.getString("bootStartFlag", "0");
		Data.bootModeFlag = prefs.getString("bootModeFlag", "0");
		Data.checkPassFlag = prefs.getString("checkPassFlag", "0");
		// These derived fields copy the values just loaded, callMode as text and the area code.
		Data.callSettingMode = String.valueOf(Data.callMode);
		Data.callSettingNumber = Data.areaCode;
		Data.quickCallSetting = JsonUtils.toJson(ApplicationBase.quickCallMap);
		Data.quickCallEnabled = false;
		// Speed dial counts as enabled when any entry of ApplicationBase.quickCallMap has a
		// non-empty number.
		for (String number : ApplicationBase.quickCallMap.values()) {
			Data.quickCallEnabled |= number != null && number.length() > 0;
		}
		// Set only after every field above is filled.
		Data.initState = 100;
	}

	public static void saveSettings(Context context) {
		// Writes the same keys that loadSettings reads, with commit, so the write has finished on
		// return; the derived and speed-dial fields are not written.
		Data.getPrefs(context).edit().putInt("callMode", Data.callMode).putString("dialShake", Data.dialShake)
				.putBoolean("shockOff", Data.shockOff).putString("areaCode", Data.areaCode)
				.putString("autoAnswer", Data.autoAnswer).putString("bill_encrypt", Data.billEncrypt)
				.putInt("dialStyle", Data.dialStyle).putString("bootStartFlag", Data.bootStartFlag)
				.putString("bootModeFlag", Data.bootModeFlag).putString("checkPassFlag", Data.checkPassFlag).commit();
	}

	/**
	 * Places a call as the call mode says (callType 0) or as given: 1 direct, through the phone, kept
	 * in the app's records as type "4"; 2 call-back, kept as "5", with the call-back screen asking
	 * the server to ring back.
	 */
	public static void callNumber(Context context, String name, String phone, Handler handler, int callType, String savePhone) {
		int type = callType;
		// A callType of 0 or below follows Data.callMode: mode 1, or mode 3 with fewer than two
		// SIMs, dials directly, and any other mode uses call-back.
		if (type <= 0) {
			type = Data.callMode == 1 || (Data.callMode == 3 && Data.getSimCount(context) < 2) ? 1 : 2;
		}
		// The call is logged before it is placed, as type "4" for direct and "5" for call-back.
		new Data().addCallNum(context, phone, type == 1 ? "4" : "5", savePhone);
		// Broadcasts to the DialFragment.TAG action, limited to this package, with tag 8 and
		// isHandler true.
		context.sendBroadcast(new Intent(DialFragment.TAG).setPackage(context.getPackageName()).putExtra("tag", 8)
				.putExtra("isHandler", true));
		if (type == 1) {
			CallState.start(context, name, phone);
			Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			// Starting an activity from a context that is not an activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			context.startActivity(context instanceof Activity ? call : call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			Intent back = new Intent(context, SendBack.class).putExtra("SendBackName", name).putExtra("SendBackPhone", phone);
			// Only from an activity is the call-back screen started for a result under
			// REQUEST_CALL; from other contexts no result comes back.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(back, REQUEST_CALL);
			} else {
				context.startActivity(back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}

	/** A message with an OK button. */
	public static void showTipDialog(Activity activity, String text, OnDialogListener listener) {
		showDialog(activity, text, null, activity.getString(R.string.sms_main_dialog_sure), listener);
	}

	/** A message with a title and one button; the listener, if any, hears the button as 1. */
	public static void showDialog(Activity activity, String message, String title, String okText, final Object listener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// listener is typed Object, so null or anything else can be passed; only
						// an OnDialogListener is told, with index 1 and no object.
						if (listener instanceof OnDialogListener) {
							((OnDialogListener) listener).onSelected(1, null);
						}
					}
				}).show();
	}

	/** The no-network tip. */
	public static void showNoNetwork(Context context) {
		showToast(context, context.getString(R.string.network_unavailable_tips));
	}

	public static void showAreaCodeMissing(Activity activity) {
		showToast(activity, activity.getString(R.string.area_code_missing_tips));
	}

	public static void openActivity(Activity activity, Class<?> target) {
		activity.startActivity(new Intent(activity, target));
	}

	/** Opens the screen with the map as string extras, closing the caller when asked. */
	public static void startActivityWithParams(Activity activity, Class<?> target, Map<String, String> params,
			boolean finishCaller) {
		Intent intent = new Intent(activity, target);
		// Each value goes in as a String extra under its key; the caller is finished only after
		// the new screen has been started.
		for (Map.Entry<String, String> param : params.entrySet()) {
			intent.putExtra(param.getKey(), param.getValue());
		}
		activity.startActivity(intent);
		if (finishCaller) {
			activity.finish();
		}
	}

	/** A list of items to pick from, when there are any. */
	public static void showPicker(Activity activity, String[] items, Object title, OnDialogListener listener) {
		// A null or empty array shows nothing, and the listener is never called.
		if (items != null && items.length > 0) {
			showListDialog(activity, title == null ? null : title.toString(), items, listener, true);
		}
	}

	/** The contacts list is on screen: changes of the phone's contacts are shown. */
	public static void onContactListShown() {
		MireraService.contactChanged = "0";
	}

	/** Sends an SMS through the phone: in parts when longer than one message holds (70 characters). */
	public static void sendSms(String phone, String text) {
		SmsManager sms = SmsManager.getDefault();
		// Splits every 70 chars, e.g. 150 characters go as 70, 70 and 10; the limit counts Java
		// chars, not encoded bytes.
		if (text.length() <= 70) {
			sms.sendTextMessage(phone, null, text, null, null);
		} else {
			ArrayList<String> parts = new ArrayList<String>();
			for (int i = 0; i < text.length(); i += 70) {
				parts.add(text.substring(i, Math.min(i + 70, text.length())));
			}
			sms.sendMultipartTextMessage(phone, null, parts, null, null);
		}
	}

	/** A message with an OK button; the callback, if any, hears the button as 1. */
	public static void showDialog(Activity activity, String message, String title, final ActionCallback callback) {
		// Wraps ActionCallback as an OnDialogListener to reuse the one-button dialog; a null
		// callback gives a dialog that reports nothing.
		showDialog(activity, message, title, activity.getString(R.string.sms_main_dialog_sure), callback == null ? null
				: new OnDialogListener() {
					@Override
					public void onSelected(int selectIndex, Object obj) {
						callback.onResult(selectIndex, obj);
					}
				});
	}

	/** The phone's id, sent with the server calls. */
	public static String loadDeviceKey(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The server's page for the result of a payment. */
	public static String buildBrowseUrl(String payMethod, String prodId, String extra) {
		// Uri.Builder encodes each parameter and appends them in this order after the base URL
		// from ApiClient.
		return Uri.parse(ApiClient.getBaseUrl() + "/application/views/faxian/pay/result.html").buildUpon()
				.appendQueryParameter("paymethod", payMethod).appendQueryParameter("prodId", prodId)
				.appendQueryParameter("extra", extra).build().toString();
	}

	/** The confirm dialog with a listener that hears only the confirm button. */
	public static void showDialog(Activity activity, String okText, String cancelText, String message, Object title,
			final DialogListener listener, Object extra) {
		showConfirmDialog(activity, okText, cancelText, message, title, new OnDialogListener() {
			@Override
			public void onSelected(int selectIndex, Object obj) {
				// Only the confirm button, index 1, reaches the listener, passed on as
				// BUTTON_POSITIVE; cancel is ignored.
				if (selectIndex == 1) {
					listener.onConfirm(DialogInterface.BUTTON_POSITIVE, obj);
				}
			}
		}, extra);
	}

	/** Lets go of memory no longer used before a call. */
	public static void freeMemory() {
		// System.gc only requests a collection, and the VM may ignore it.
		System.gc();
	}

	/** An error message; when the balance is short it offers recharge. */
	public static void showErrorDialog(final Activity activity, boolean offerRecharge, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(text);
		if (offerRecharge) {
			// The recharge button opens QuickRechargeActivity; cancel only closes the dialog.
			builder.setPositiveButton(R.string.newdial_to_recharge, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(activity, QuickRechargeActivity.class));
				}
			}).setNegativeButton(R.string.cancel, null);
		} else {
			builder.setPositiveButton(R.string.sms_main_dialog_sure, null);
		}
		builder.show();
	}

	public static String getFormattedString(int resId, Object... args) {
		return ApplicationBase.appContext.getString(resId, args);
	}

	public static int getColor(int resId) {
		return ApplicationBase.appContext.getResources().getColor(resId);
	}

	/** The server refused for the balance: the message, offering recharge. */
	public static void showRetValTwoTip(Activity activity, String text) {
		showErrorDialog(activity, true, text);
	}

	/** The server refused because the account has as many tasks as it may: the message. */
	public static void showRetValThreeTip(Activity activity, String text) {
		showErrorDialog(activity, false, text);
	}

	/** Whether the text has a character other than a letter or digit. */
	public static boolean hasSpecialChar(String text) {
		// The empty string matches, so it returns false; any non-ASCII letter counts as special.
		return !text.matches("[A-Za-z0-9]*");
	}

	/** Registers a receiver that, from API 33 on, only broadcasts from this app reach. */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the three-argument form keeps the receiver unexported to other apps; older
		// versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/** Opens the home screen. */
	public static void backToHome(Activity activity) {
		activity.startActivity(new Intent(activity, HomeFragmentActivity.class));
	}
}
