package unnamed;

import com.mirera.androidzb.bean.AccountInfoData;

import org.json.JSONObject;

/** Reads the server's JSON replies into the app's beans. */
public class JsonUtils {
	/** Fills AccountInfoData from the account call's reply. */
	public static void parseAccountInfo(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			AccountInfoData.retVal = obj.optInt("retVal", -1);
			AccountInfoData.return_msg = obj.optString("msg");
			AccountInfoData.serverTime = obj.optString("serverTime");
			AccountInfoData.mainAmount = obj.optString("mainAmount");
			AccountInfoData.mainExpire = obj.optString("mainExpire");
			AccountInfoData.expire_days = obj.optInt("expire_days", 9999);
			AccountInfoData.secondAmount = obj.optString("secondAmount");
			AccountInfoData.secondExpire = obj.optString("secondExpire");
			AccountInfoData.isAuth = obj.optInt("isAuth");
			AccountInfoData.authMobile = obj.optString("authMobile");
			AccountInfoData.AllowRecharge = obj.optString("AllowRecharge", null);
		} catch (Exception e) {
			AccountInfoData.retVal = -1;
		}
	}
}
