/*
 * Turns server JSON replies into the app's beans and static account fields, and converts
 * speed-dial slots to and from JSON. Parse failures never throw to callers. Account info sets
 * retVal to -1, the list parsers return null, and the slot and key-value helpers return what they
 * built before the failure. Recharge replies are cached in preferences under keys prefixed with
 * Data.username, so saving and loading only meet when the username is the same.
 */
package unnamed;

import com.mirera.androidzb.Data;
import com.mirera.androidzb.bean.AccountInfoData;
import com.mirera.androidzb.bean.MessageBean;
import com.mirera.androidzb.bean.NewProductBean;
import com.mirera.androidzb.bean.NewRechargeBean;
import com.mirera.androidzb.bean.SysMsgBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Reads the server's JSON replies into the app's beans. */
public class JsonUtils {
	/** Fills AccountInfoData from the account call's reply. */
	public static void parseAccountInfo(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// A missing retVal also reads as -1, the same value set when the reply fails to parse.
			AccountInfoData.retVal = obj.optInt("retVal", -1);
			AccountInfoData.return_msg = obj.optString("msg");
			AccountInfoData.serverTime = obj.optString("serverTime");
			AccountInfoData.mainAmount = obj.optString("mainAmount");
			AccountInfoData.mainExpire = obj.optString("mainExpire");
			// When the key is absent this defaults to 9999, not 0.
			AccountInfoData.expire_days = obj.optInt("expire_days", 9999);
			AccountInfoData.secondAmount = obj.optString("secondAmount");
			AccountInfoData.secondExpire = obj.optString("secondExpire");
			AccountInfoData.isAuth = obj.optInt("isAuth");
			AccountInfoData.authMobile = obj.optString("authMobile");
			// Gives null, not an empty string, when the key is absent, so callers can tell a
			// missing value from an empty one.
			AccountInfoData.AllowRecharge = obj.optString("AllowRecharge", null);
		} catch (Exception e) {
			// Only retVal is reset. The other fields keep whatever an earlier parse left in them.
			AccountInfoData.retVal = -1;
		}
	}

	/** The recharge products of the last reply kept, or null when none is. */
	public static NewRechargeBean loadCachedRechargeData() {
		// Reads the reply that keepRechargeData stored for the current username. Anything that
		// does not parse into at least one product gives null.
		return parseRechargeData(Data.getPreference(Data.username + "_rechargeData"));
	}

	/**
	 * Keeps a recharge reply that has products, with its update time, and returns them; null when
	 * the reply has none.
	 */
	static NewRechargeBean keepRechargeData(String json) {
		NewRechargeBean products = parseRechargeData(json);
		// Only replies with at least one product are cached, so an empty reply never overwrites a
		// cached one.
		if (products != null) {
			Data.saveString(Data.username + "_rechargeData", json);
			try {
				// The update time is parsed again from the raw text. If that fails, it is only
				// logged and the products are still returned.
				Data.saveString(Data.username + "_updateTime", new JSONObject(json).optString("updateTime"));
			} catch (Exception e) {
				AppLog.e("keepRechargeData " + e);
			}
		}
		return products;
	}

	private static NewRechargeBean parseRechargeData(String json) {
		try {
			JSONArray items = new JSONObject(json).optJSONArray("products");
			// A missing products array and an empty one both count as no data.
			if (items == null || items.length() == 0) {
				return null;
			}
			List<NewProductBean> products = new ArrayList<NewProductBean>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				JSONArray methods = item.optJSONArray("paymethods");
				List<String> paymethods = new ArrayList<String>();
				// A product with no paymethods array gets an empty list.
				for (int k = 0; methods != null && k < methods.length(); k++) {
					paymethods.add(methods.getString(k));
				}
				// prodId is required. getInt throws when it is missing, and the catch then turns
				// the whole reply into null, dropping every other product too.
				products.add(new NewProductBean(item.getInt("prodId"), item.optString("name"), item.optString("price"),
						item.optString("text"), paymethods));
			}
			return new NewRechargeBean(products);
		} catch (Exception e) {
			return null;
		}
	}

	/** "a={1};b={2}" split on sep into {a:"{1}", b:"{2}"}; each value keeps its braces. */
	public static JSONObject parseKeyValues(String text, String sep) {
		JSONObject values = new JSONObject();
		// sep is a regular expression for String.split, so a separator such as "|" must be
		// escaped.
		for (String part : text.split(sep)) {
			int eq = part.indexOf('=');
			// Parts with no '=', or with '=' first and so no key, are skipped. Only the first '='
			// splits, so "a=b=c" gives a:"b=c".
			if (eq > 0) {
				try {
					values.put(part.substring(0, eq).trim(), part.substring(eq + 1));
				} catch (Exception e) {
					AppLog.e("parseKeyValues " + e);
				}
			}
		}
		return values;
	}

	/** The speed-dial slots as JSON text. */
	public static String toJson(Map<Integer, String> slots) {
		JSONObject obj = new JSONObject();
		try {
			for (Map.Entry<Integer, String> slot : slots.entrySet()) {
				// Integer keys become strings because JSON keys are strings. A null number is
				// stored as "", so toQuickCallMap reads it back as "" rather than null.
				obj.put(String.valueOf(slot.getKey()), slot.getValue() == null ? "" : slot.getValue());
			}
		} catch (Exception e) {
			AppLog.e("toJson " + e);
		}
		return obj.toString();
	}

	/** The speed-dial slots kept by toJson; empty when there are none. */
	public static Map<Integer, String> toQuickCallMap(String json) {
		Map<Integer, String> slots = new HashMap<Integer, String>();
		try {
			JSONObject obj = new JSONObject(json);
			for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
				String key = keys.next();
				// A key that is not a number throws and ends the loop, keeping the slots read
				// before it.
				slots.put(Integer.valueOf(key), obj.getString(key));
			}
		} catch (Exception e) {
			AppLog.e("toQuickCallMap " + e);
		}
		return slots;
	}

	/** The messages of the messages call's reply, or null when it failed. */
	public static List<MessageBean> parseMessages(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// Any retVal other than 0, including a missing one, counts as failure.
			if (obj.optInt("retVal", -1) != 0) {
				return null;
			}
			List<MessageBean> messages = new ArrayList<MessageBean>();
			JSONArray data = obj.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				MessageBean message = new MessageBean();
				// msg_id is required: one item without it makes the whole call return null.
				message.setId(item.getString("msg_id"));
				message.setMessageType(item.optString("messageType"));
				message.setTitle(item.optString("title"));
				message.setContent(item.optString("content"));
				message.setSummary_type(item.optString("summary_type"));
				message.setSummary_url(item.optString("summary_url"));
				message.setCreated_time(item.optString("created_time"));
				messages.add(message);
			}
			return messages;
		} catch (Exception e) {
			AppLog.e("parseMessages " + e);
			return null;
		}
	}

	/** The system messages of the system messages call's reply, or null when it failed. */
	public static List<SysMsgBean> parseSystemMessages(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.optInt("retVal", -1) != 0) {
				return null;
			}
			List<SysMsgBean> messages = new ArrayList<SysMsgBean>();
			JSONArray data = obj.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				SysMsgBean message = new SysMsgBean();
				// id is required: one item without it makes the whole call return null.
				message.setsId(item.getString("id"));
				message.setTitle(item.optString("title"));
				message.setContent(item.optString("content"));
				message.setUrl(item.optString("url"));
				message.setCreate_time(item.optString("create_time"));
				messages.add(message);
			}
			return messages;
		} catch (Exception e) {
			AppLog.e("parseSystemMessages " + e);
			return null;
		}
	}
}
