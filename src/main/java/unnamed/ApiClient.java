/*
 * Requests flow from the public methods through post, which puts the stored username, password and
 * deviceKey ahead of the caller's pairs. post hands them to send, which runs postForm and readBody
 * on a new thread and always reports back when a handler is given. login and findPassword skip
 * post and send only the fields they are given. Where a reply must be parsed or stored first, the
 * method gives send a main-looper Handler that does this and then forwards its own message to the
 * caller's handler. get is a separate GET path to pages under the base URL.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.MessageBean;
import com.mirera.androidzb.bean.NewRechargeBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The app's calls to its server: each posts its form parameters, with the account, off the main
 * thread and hands the reply's JSON text to the caller's Handler as obj of the caller's what
 * ("" when the call failed).
 */
public class ApiClient {
	/** preference (in zb_info) that holds the server's base URL */
	public static final String SERVER_URL_KEY = "server_url";
	/**
	 * Applied to both the connect and the read of every request, so each phase can wait up to 15
	 * seconds.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * A URL saved under SERVER_URL_KEY wins; otherwise the built-in server_url resource is used.
	 * It is read on every request, so a change takes effect on the next call.
	 */
	public static String getBaseUrl() {
		Context context = ApplicationBase.appContext;
		return Data.getPrefs(context).getString(SERVER_URL_KEY, context.getString(R.string.server_url));
	}

	/** Posts to /api/name with the logged-in account and the given name/value pairs. */
	static void post(String name, Handler handler, int what, String... params) {
		// Six slots for the three account pairs come first, then the caller's pairs: with params
		// "code", "X" the array has 8 entries, and the form starts with username, password and
		// deviceKey.
		String[] all = new String[params.length + 6];
		all[0] = "username";
		all[1] = Data.username;
		all[2] = "password";
		all[3] = Data.password;
		all[4] = "deviceKey";
		all[5] = Data.deviceKey;
		System.arraycopy(params, 0, all, 6, params.length);
		send(getBaseUrl() + "/api/" + name, handler, what, all);
	}

	/**
	 * Any exception leaves reply as "", so a given handler always gets a message; a null handler
	 * just drops the reply.
	 */
	private static void send(final String url, final Handler handler, final int what, final String[] params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = "";
				try {
					reply = postForm(url, params);
				} catch (Exception e) {
					AppLog.e("ApiClient", url + ": " + e);
				}
				if (handler != null) {
					handler.obtainMessage(what, reply).sendToTarget();
				}
			}
		}).start();
	}

	/** GETs the server's page at the relative URL; the handler gets its text ("" when it failed). */
	public static void get(String relUrl, final Handler handler, final int what) {
		// Unlike send, this handler is used without a null check, so callers must pass one.
		final String url = getBaseUrl() + relUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					reply = readBody(conn);
				} catch (Exception e) {
					AppLog.e("ApiClient", url + ": " + e);
				}
				handler.obtainMessage(what, reply).sendToTarget();
			}
		}).start();
	}

	private static String postForm(String url, String[] params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Walks params as name/value pairs; a last name without a value is skipped, and a null
		// value becomes an empty string. Both sides are URL-encoded in UTF-8, so "a b" is sent as
		// "a+b".
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The content type tells the server that the body is a UTF-8 form, matching the
			// encoding above.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// readBody waits for the status and body; disconnect in finally releases the
			// connection whether reading succeeds or throws.
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** The reply's text, "" unless it is 200 OK. */
	private static String readBody(HttpURLConnection conn) throws Exception {
		// Error statuses skip the body entirely, so callers cannot tell a server error from a
		// network failure.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop. The bytes are gathered
		// first and decoded at the end, so a multi-byte character split across two buffers stays
		// whole.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** Checks an account and password that are not kept yet. */
	public static void login(String username, String password, Handler handler, int what) {
		// Calls send directly, so the stored Data.username and Data.password are not added; only
		// the pair given here is sent.
		send(getBaseUrl() + "/api/login", handler, what, new String[] { "username", username, "password", password });
	}

	public static void queryAccountInfo(Handler handler, Context context, int what) {
		post("account", handler, what);
	}

	public static void requestInviteList(Context context, Handler handler, int what) {
		post("inviteList", handler, what);
	}

	public static void exchangePromotionCode(Context context, Handler handler, int what, String code) {
		post("exchangePromotionCode", handler, what, "code", code);
	}

	/** Asks the server to ring the account's phone and then the number. */
	public static void callBack(Context context, Handler handler, int what, String phone) {
		post("callBack", handler, what, "phone", phone);
	}

	/** The texts shown on the call screens. */
	public static void requestAdverts(Context context, Handler handler, int what) {
		post("adverts", handler, what);
	}

	public static void sendDialModeLog(Context context, String log, Handler handler, int what) {
		post("dialModeLog", handler, what, "log", log);
	}

	/**
	 * The recharge products changed since updateTime ("" for all): the reply is kept for
	 * JsonUtils.loadCachedRechargeData and handed on parsed, or as null when nothing changed.
	 */
	public static void requestRechargeData(Context context, String updateTime, final Handler handler, final int what) {
		// This wrapper runs on the main looper: it passes the reply to keepRechargeData and
		// forwards the resulting bean to the caller's handler with the same what. A null
		// updateTime is sent as "".
		post("rechargeData", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				NewRechargeBean products = JsonUtils.keepRechargeData(String.valueOf(msg.obj));
				if (handler != null) {
					handler.obtainMessage(what, products).sendToTarget();
				}
			}
		}, what, "updateTime", updateTime == null ? "" : updateTime);
	}

	/** An Alipay order for the product; its data is the Base64 order text. */
	public static void requestAlipayOrder(Context context, String prodId, String extra, Handler handler, int what) {
		// The three order calls differ only in paymethod (ALIPAY, WXPAY, UNIONPAY); they share the
		// same order endpoint.
		post("order", handler, what, "paymethod", "ALIPAY", "prodId", prodId);
	}

	/** A WeChat order for the product; its data is the Base64 JSON of the pay request. */
	public static void requestWxPayOrder(Context context, String prodId, String extra, Handler handler, int what) {
		post("order", handler, what, "paymethod", "WXPAY", "prodId", prodId);
	}

	/** A UnionPay order for the product; its data is the transaction number. */
	public static void requestUnionPayOrder(Context context, String prodId, String extra, Handler handler, int what) {
		post("order", handler, what, "paymethod", "UNIONPAY", "prodId", prodId);
	}

	/** Pays the product with a recharge card. */
	public static void submitCardPay(Context context, String paymethod, String prodId, String card, String cardPassword,
			String type, Handler handler, int what) {
		// The card's number and password go as card and cardPassword, next to the pay method and
		// the product.
		post("cardPay", handler, what, "paymethod", paymethod, "prodId", prodId, "card", card, "cardPassword", cardPassword,
				"type", type);
	}

	/** The account's family numbers. */
	public static void requestFamilyNumbers(Context context, Handler handler, int what) {
		post("familyNumbers", handler, what);
	}

	/** The account's recharges, newest first. */
	public static void requestChargeRecords(Context context, Handler handler, int what) {
		post("chargeRecords", handler, what);
	}

	/** The gifts to the account, newest first. */
	public static void queryGiveRecords(Context context, Handler handler, int what) {
		post("giveRecords", handler, what);
	}

	/** The account's speed-dial slots. */
	public static void getQuickCallSettings(Context context, Handler handler, int what) {
		post("quickCalls", handler, what);
	}

	/** Sets the numbers of the given slots. */
	public static void setQuickCallNumbers(Context context, Handler handler, int what, Map<Integer, String> slots) {
		// The slot map is sent as one JSON string in the slots field.
		post("setQuickCalls", handler, what, "slots", JsonUtils.toJson(slots));
	}

	/** Clears the given slots ("1" to "9"). */
	public static void deleteQuickCall(Context context, Handler handler, int what, List<String> slots) {
		// Slots are joined with commas: ["1", "3"] is sent as "1,3".
		post("deleteQuickCalls", handler, what, "slots", TextUtils.join(",", slots));
	}

	/** The account's timed callbacks, active and past. */
	public static void queryTimingCallbackList(Context context, Handler handler, int what) {
		post("timedCallbacks", handler, what);
	}

	public static void deleteTimingCallback(Context context, String id, Handler handler, int what) {
		post("deleteTimedCallback", handler, what, "id", id);
	}

	/** loop "0" once, "1" daily, "2" weekly on week (1 Monday to 7 Sunday); callTime yyyy-MM-dd HH:mm. */
	public static void addTimingCallback(Context context, String loop, String callTime, String week, String phone, String remark,
			Handler handler, int what) {
		// The field names use the server's form: phone goes as be_call_user and week as week_no.
		post("saveTimedCallback", handler, what, "loop", loop, "call_time", callTime, "week_no", week, "be_call_user", phone,
				"remark", remark);
	}

	public static void updateTimingCallback(Context context, String loop, String callTime, String week, String phone, String id,
			String remark, Handler handler, int what) {
		// Same endpoint as addTimingCallback; the extra id pair is the only difference in what is
		// sent.
		post("saveTimedCallback", handler, what, "id", id, "loop", loop, "call_time", callTime, "week_no", week, "be_call_user",
				phone, "remark", remark);
	}

	/** The account's call settings as the server keeps them. */
	public static void requestSettings(Context context, Handler handler, int what) {
		post("settings", handler, what);
	}

	/** Turns the bill lock on ("1") or off ("0"), with the call settings kept beside it. */
	public static void setBillEncrypt(Context context, Handler handler, int what, String userId, String callSettingMode,
			String callSettingNumber, String oldStatus, String quickCallSetting, String billEncrypt) {
		// callSettingNumber is sent as area_code and oldStatus as quick_call_status.
		post("setBillEncrypt", handler, what, "userId", userId, "call_setup", callSettingMode, "area_code", callSettingNumber,
				"quick_call_status", oldStatus, "quick_call", quickCallSetting, "bill_encrypt", billEncrypt);
	}

	public static void changePassword(Context context, Handler handler, int what, String newPassword) {
		post("changePassword", handler, what, "newPassword", newPassword);
	}

	/** Binds the mobile number to the account. */
	public static void bindPhone(Context context, Handler handler, int what, String phone) {
		post("bindPhone", handler, what, "phone", phone);
	}

	/**
	 * The account's messages after lastId: the new ones are kept in message_tb and handed on as a
	 * List of MessageBean, with arg1 the number that were new ("" when the call failed).
	 */
	public static void requestMessages(final Context context, final Handler handler, final int what, int lastId) {
		// The wrapper parses and stores the messages on the main looper. arg1 gets the result of
		// saveMessages, and obj is the list, or "" when parsing gave null. The caller's handler is
		// used without a null check.
		post("messages", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				List<MessageBean> messages = JsonUtils.parseMessages(String.valueOf(msg.obj));
				int saved = messages == null ? 0 : MessageDbHelper.saveMessages(context, messages);
				handler.obtainMessage(what, saved, 0, messages == null ? "" : messages).sendToTarget();
			}
		}, what, "lastId", String.valueOf(lastId));
	}

	/** The system messages after lastId, handed on as a List of SysMsgBean (null when the call failed). */
	public static void requestSystemMessages(Context context, final Handler handler, final int what, int lastId) {
		post("systemMessages", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Unlike requestMessages, nothing is stored here and arg1 stays 0.
				handler.obtainMessage(what, JsonUtils.parseSystemMessages(String.valueOf(msg.obj))).sendToTarget();
			}
		}, what, "lastId", String.valueOf(lastId));
	}

	/** Asks the server to send the account's password by SMS to the number bound to it. */
	public static void findPassword(Context context, Handler handler, int what, String username, String phone) {
		// Like login, this calls send directly, so no stored credentials are added; the given
		// username and phone are the only fields sent.
		send(getBaseUrl() + "/api/findPassword", handler, what, new String[] { "username", username, "phone", phone });
	}
}
