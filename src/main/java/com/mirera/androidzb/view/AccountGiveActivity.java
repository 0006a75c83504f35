/*
 * Shows a balance taken from AccountInfoData.secondAmount and a list of gift records. On creation
 * it fills in the balance, requests the record list behind a progress dialog and, when online,
 * refreshes account info. Both replies arrive on mHandler, told apart by queryWhat (401) and
 * REQUEST_GIVE_LIST (402). A record reply is parsed into AccountGiveBean objects for GiveAdapter
 * or swaps in the empty-record layout. An account reply updates the shared AccountInfoData and
 * redraws the balance when retVal is 0. Bar clicks close the screen, open the invite screen, or
 * re-query the balance, logging analytics events for the last two.
 */
package com.mirera.androidzb.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountGiveBean;
import com.mirera.androidzb.bean.AccountInfoData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DateUtils;
import unnamed.GiveAdapter;
import unnamed.JsonUtils;
import unnamed.UiHelper;
import unnamed.ApiClient;

public class AccountGiveActivity extends BaseActivity {
	TextView balanceText;
	LinearLayout noRecordLayout;
	/**
	 * What code for the record-list reply; it must differ from REQUEST_GIVE_LIST so mHandler can
	 * tell the two replies apart.
	 */
	final int queryWhat = 401;

	/**
	 * What code passed to ApiClient.queryAccountInfo; mHandler answers it by refreshing the
	 * balance.
	 */
	public static final int REQUEST_GIVE_LIST = 402;
	ListView chargeListView = null;
	GiveAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_give_activity);
		ApplicationBase.getInstance().addActivity(this);
		initViews();
		initListeners();
		initData();
	}

	private void initViews() {
		try {
			noRecordLayout = (LinearLayout) findViewById(R.id.no_give_record_ll);
			balanceText = (TextView) findViewById(R.id.balance);
			chargeListView = (ListView) findViewById(R.id.charge_list_lv);
			// The empty-record layout stays hidden until a reply holds an empty data array.
			noRecordLayout.setVisibility(View.GONE);
			// The adapter starts with no data and is filled by parseGiveList.
			adapter = new GiveAdapter(this, mHandler, null);
			chargeListView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		try {
			if (TextUtils.isEmpty(DateUtils.formatDate(
					AccountInfoData.secondExpire, "yyyy/MM/dd"))) {
			}
			balanceText.setText(AccountInfoData.secondAmount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The record request runs even offline, where it only shows the no-network notice; the
		// account-info query is skipped offline with no notice.
		requestGiveList();
		if (Data.isNetworkAvailable(this)) {
			ApiClient.queryAccountInfo(mHandler, this,
					REQUEST_GIVE_LIST);
		}
	}

	private void updateBalance() {
		try {
			if (TextUtils.isEmpty(DateUtils.formatDate(
					AccountInfoData.secondExpire, "yyyy/MM/dd"))) {
			}
			balanceText.setText(AccountInfoData.secondAmount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void requestGiveList() {
		if (!Data.isNetworkAvailable(this)) {
			UiHelper.showNoNetwork(this);
		} else {
			// The dialog stays up until mHandler receives the queryWhat reply, which dismisses it
			// first.
			UiHelper.showProgressDialog(this, UiHelper
					.getString(R.string.main_account_tips1), true);
			ApiClient.queryGiveRecords(this, mHandler,
					queryWhat);
		}
	}

	private void initListeners() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void OnClickBar(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			finish();
			break;
		case R.id.invite_ll: {
			// 统计 点击邀请
			try {
				MobclickAgent.onEvent(AccountGiveActivity.this,
						"mine_givingMoney_invite");
			} catch (Exception e) {
				e.printStackTrace();
			}
			UiHelper.openInvite(this);
		}
		break;
		case R.id.balance_rl: {
			// 统计 点击刷新余额
			try {
				MobclickAgent.onEvent(AccountGiveActivity.this,
						"mine_givingMoney_refresh_balance");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (Data.isNetworkAvailable(this)) {
					ApiClient.queryAccountInfo(mHandler, this,
							REQUEST_GIVE_LIST);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so replies handled here may update views
	 * directly.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case queryWhat:
				try {
					UiHelper.dismissProgressDialog();
					// An empty reply gets the generic error toast and returns before
					// super.handleMessage.
					if (msg.obj == null || "".equals(msg.obj)) {
						UiHelper
								.showToast(
										AccountGiveActivity.this,
										UiHelper
												.getString(R.string.quick_call_setting_error_tips));
						return;
					}
					parseGiveList(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_GIVE_LIST:
				// Empty account replies are dropped without telling the user.
				if (msg.obj == null || "".equals(msg.obj)) {
					return;
				}
				// Parsing writes into the static AccountInfoData fields, which updateBalance then
				// reads; retVal 0 marks success.
				JsonUtils.parseAccountInfo(msg.obj.toString());
				if (AccountInfoData.retVal == 0) {
					updateBalance();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void parseGiveList(String json) {
		if (json == null || "".equals(json)) {
			return;
		}
		try {
			JSONObject retJson = new JSONObject(json);
			String retVal = retJson.optString("retVal");
			// retVal is read as a string, so a numeric 0 or the text "0" in the JSON both match.
			if ("0".equals(retVal)) {
				JSONArray array = retJson.optJSONArray("data");
				// An empty array swaps the list for the empty-record layout and leaves the adapter
				// untouched.
				if (array.length() == 0) {
					chargeListView.setVisibility(View.GONE);
					noRecordLayout.setVisibility(View.VISIBLE);
					return;
				}
				List<AccountGiveBean> beanList = new ArrayList<AccountGiveBean>();
				for (int i = 0; i < array.length(); i++) {
					// Each element must be an object. Its msg, price, created_time and expire_time
					// map onto the bean, and missing keys become empty strings.
					JSONObject object = (JSONObject) array.get(i);
					AccountGiveBean bean = new AccountGiveBean();
					bean.setDesc(object.optString("msg"));
					bean.setGive_money(object.optString("price"));
					bean.setGive_time(object.optString("created_time"));
					bean.setExpire_time(object.optString("expire_time"));
					beanList.add(bean);
				}
				// The whole parsed list goes to the adapter in one call.
				adapter.setData(beanList);
			} else {
				// A failed reply shows its msg text, falling back to the generic error string when
				// msg is empty.
				String msg = retJson.optString("msg");
				UiHelper.showToast(this,
						msg == null || "".equals(msg) ?  UiHelper.getString(R.string.quick_call_setting_error_tips)
								: msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
