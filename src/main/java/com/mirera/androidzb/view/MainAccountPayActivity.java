/*
 * Wallet screen that shows the account balance, its expiry status and the most recent recharge,
 * and links to the recharge, gifting and recharge-history pages. onCreate first paints the balance
 * from the static AccountInfoData fields. It then asks ApiClient for the charge records and, when
 * logged in, for fresh account info. Both replies arrive on mHandler with the what codes 401 and
 * 402, and the handler parses them on the main thread and updates the views. The expiry rendering
 * in refreshAccountInfo and updateBalanceView is identical, so a change to one has to be made in
 * the other.
 */
package com.mirera.androidzb.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountInfoData;
import com.mirera.androidzb.wxapi.QuickRechargeActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.UiHelper;
import unnamed.DateUtils;
import unnamed.JsonUtils;
import unnamed.ApiClient;

/**
 * 我的钱包
 * 
 * 
 */
public class MainAccountPayActivity extends BaseActivity {
	TextView balanceView; // 余额
	TextView balanceTimeView; // 到期时间
	TextView chargeRecordView; // 充值记录
	
	LinearLayout noRechargeRecordLayout;   //无充值记录
	LinearLayout lastChargeLayout;
	TextView payTimeView; //充值时间
	TextView priceView;   //充值金额 
	
	/**
	 * Reply code handed to ApiClient for the account-info request and matched in mHandler. It
	 * differs from loadWhat so the two replies can be told apart.
	 */
	public static final int MSG_BALANCE_REFRESH = 402;

	/**
	 * Reply code for the charge-record request. As a final int with a constant initializer it can
	 * serve as a switch label.
	 */
	final int loadWhat=401;
	
	/**
	 * Created on the main thread with the no-argument constructor, so replies posted by ApiClient
	 * are handled on that thread and may write to views directly.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case loadWhat:
				try {
					// The progress dialog shown by fetchAccountDetails is dismissed before the
					// reply is checked, so it closes on both success and failure.
					UiHelper.dismissProgressDialog();
					if(msg.obj!=null && !"".equals(msg.obj)){
						parseChargeRecords(msg.obj.toString());
					}else{
						UiHelper.showToast(MainAccountPayActivity.this, UiHelper.getString(R.string.quick_call_setting_error_tips));
						// Returning here skips super.handleMessage, which is only reached through
						// the break.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_BALANCE_REFRESH:
				if ((msg.obj != null) && !"".equals(msg.obj)) {
					String json = msg.obj.toString();
					// 解析json数据
					JsonUtils.parseAccountInfo(json);
					// The balance views are redrawn from AccountInfoData only when its retVal is 0
					// after parsing. Otherwise the values on screen stay as they were.
					if ((AccountInfoData.retVal) == 0) {
						updateBalanceView();
					}
				}else{
					return;
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_account_pay_activity);
		ApplicationBase.getInstance().addActivity(this);
		// Views must be bound before refreshAccountInfo writes to them, which is why initViews
		// runs first.
		initViews();
		initListeners();
		refreshAccountInfo();
	}

	private void initViews() {
		try {
			noRechargeRecordLayout=(LinearLayout) findViewById(R.id.no_recharge_record_ll);
			balanceView = (TextView) findViewById(R.id.balance);
			balanceTimeView = (TextView) findViewById(R.id.balance_time);
			chargeRecordView = (TextView) findViewById(R.id.charge_record_tv);
			
			lastChargeLayout=(LinearLayout) findViewById(R.id.last_charge_ll);
			payTimeView=(TextView) findViewById(R.id.pay_time_tv);
			priceView=(TextView) findViewById(R.id.price_tv);
			
			// The empty-history panel starts hidden and is shown only once parseChargeRecords sees
			// an empty data array.
			noRechargeRecordLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新账户信息
	 */
	private void refreshAccountInfo() {
		try {
			// An empty formatted date is replaced by a dash placeholder so the expiry label never
			// ends with nothing after its prefix.
			String time = DateUtils.formatDate(AccountInfoData.mainExpire, "yyyy/MM/dd");
			if (TextUtils.isEmpty(time)) {
				time = "— —";
			}
			balanceView.setText(AccountInfoData.mainAmount);
			// 大于30天，属于正常状态显示时间，小于等于30天显示到期时间
			if (AccountInfoData.expire_days > 30 && AccountInfoData.expire_days != 9999) {
				balanceTimeView.setVisibility(View.VISIBLE);
				balanceTimeView.setText(UiHelper.getString(R.string.main_account_expire) + time);
				balanceTimeView.setTextColor(getResources().getColor(R.color.main_account_expire_color));
			} else if (AccountInfoData.expire_days >= 0 && AccountInfoData.expire_days != 9999) {
				balanceTimeView.setVisibility(View.VISIBLE);
				balanceTimeView.setText(UiHelper.getString(R.string.main_account_expire) + time);
				balanceTimeView.setTextColor(getResources().getColor(R.color.main_account_daoqi_color));
			} else if (AccountInfoData.expire_days < 0) {
				balanceTimeView.setVisibility(View.VISIBLE);
				balanceTimeView.setText(UiHelper.getString(R.string.more_account_info_expire));
				balanceTimeView.setTextColor(getResources().getColor(R.color.main_account_daoqi_color));
			} else if (AccountInfoData.expire_days == 9999) {
				balanceTimeView.setVisibility(View.VISIBLE);
				balanceTimeView.setText(UiHelper.getString(R.string.main_account_expire) + "— —");
				balanceTimeView.setTextColor(getResources().getColor(R.color.main_account_expire_color));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The charge-record request is issued whether or not the cached values rendered. When
		// logged out, fetchAccountDetails shows the login dialog instead.
		fetchAccountDetails();
		//刷新余额
		if (Data.isLoggedIn(this)) {
			// The reply returns to mHandler as MSG_BALANCE_REFRESH and is drawn by
			// updateBalanceView.
			ApiClient.queryAccountInfo(mHandler, this, MSG_BALANCE_REFRESH);
		}
	}
	/**
	 * Repeats the expiry rendering of refreshAccountInfo without issuing any request. The handler
	 * can therefore call it after a reply without starting another round trip.
	 */
	private void updateBalanceView() {
		try{
			String time = DateUtils.formatDate(AccountInfoData.mainExpire, "yyyy/MM/dd");
			if (TextUtils.isEmpty(time)) {
				time = "— —";
			}
			balanceView.setText(AccountInfoData.mainAmount);
			// 大于30天，属于正常状态显示时间，小于等于30天显示到期时间
			if (AccountInfoData.expire_days > 30 && AccountInfoData.expire_days != 9999) {
				balanceTimeView.setVisibility(View.VISIBLE);
				balanceTimeView.setText(UiHelper.getString(R.string.main_account_expire) + time);
				balanceTimeView.setTextColor(getResources().getColor(R.color.main_account_expire_color));
			} else if (AccountInfoData.expire_days >= 0 && AccountInfoData.expire_days != 9999) {
				balanceTimeView.setVisibility(View.VISIBLE);
				balanceTimeView.setText(UiHelper.getString(R.string.main_account_expire) + time);
				balanceTimeView.setTextColor(getResources().getColor(R.color.main_account_daoqi_color));
			} else if (AccountInfoData.expire_days < 0) {
				balanceTimeView.setVisibility(View.VISIBLE);
				balanceTimeView.setText(UiHelper.getString(R.string.more_account_info_expire));
				balanceTimeView.setTextColor(getResources().getColor(R.color.main_account_daoqi_color));
			} else if (AccountInfoData.expire_days == 9999) {
				balanceTimeView.setVisibility(View.VISIBLE);
				balanceTimeView.setText(UiHelper.getString(R.string.main_account_expire) + "— —");
				balanceTimeView.setTextColor(getResources().getColor(R.color.main_account_expire_color));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 加载充值历史记录
	 */
	void fetchAccountDetails() {
		// Logged-out users get the login dialog and no progress dialog, since no reply will arrive
		// to dismiss it.
		if (!Data.isLoggedIn(this)) {
			UiHelper.showLoginDialog(this);
		} else {
			UiHelper.showProgressDialog(this, UiHelper.getString(R.string.main_account_tips1), true);
			// The progress dialog stays up until the loadWhat reply reaches mHandler.
			ApiClient.requestChargeRecords(this, mHandler, loadWhat);
		}
	}
	private void initListeners() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Dispatches clicks by view id. Each analytics event and each navigation sit in separate try
	 * blocks, so a failure in reporting does not stop the next screen from opening.
	 */
	public void OnClickBar(View v) {
		switch (v.getId()) {
		// 关闭
		case R.id.about_back:
			finish();
			break;
		case R.id.recharge_ll: // 充值
			// 跳入充值界面
			try {
				MobclickAgent.onEvent(this, "mine_balance_pay");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Intent intent = new Intent();
				intent.setClass(this, QuickRechargeActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.share_ll: // 赠送余额
			try {
				MobclickAgent.onEvent(this, "main_account_give_balance");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Intent intent = new Intent();
				intent.setClass(this, BrowseActivity.class);
				// The page address is the ApiClient base URL plus a fixed path, passed to
				// BrowseActivity under the urlKey extra.
				intent.putExtra("urlKey", ApiClient.getBaseUrl() + "/application/views/activity/telcharge/index_test.html");
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Tapping either the balance row or the expiry row re-queries the account. A logged-out
		// tap does nothing.
		case R.id.balance_ll:
		case R.id.balance_time_ll:
			try {
				MobclickAgent.onEvent(this, "main_account_refresh_balance"); // 手动刷新余额
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// 刷新账户
				if (Data.isLoggedIn(this)) {
					ApiClient.queryAccountInfo(mHandler, this, MSG_BALANCE_REFRESH);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.charge_record_tv:  //充值记录
			try {
				Intent intent = new Intent();
				intent.setClass(this, BrowseActivity.class);
				intent.putExtra("urlKey", ApiClient.getBaseUrl() + "/application/views/faxian/pay/recordList.html");
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Expects a JSON object whose retVal is "0" and whose data array holds recharge entries. Only
	 * the first element is shown, taken as the latest recharge, with its created_time and price
	 * fields filling the two text views.
	 */
	private void parseChargeRecords(String result) {
		if (result==null || "".equals(result)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(result);
			String retVal = obj.optString("retVal");
			if ("0".equals(retVal)) {
				JSONArray arr = obj.optJSONArray("data");
				// An empty array hides the last-recharge block and the history link and shows the
				// no-record panel in their place.
				if(arr.length()==0){
					lastChargeLayout.setVisibility(View.GONE);
					chargeRecordView.setVisibility(View.GONE);
					noRechargeRecordLayout.setVisibility(View.VISIBLE);
				}else{
					JSONObject json= (JSONObject) arr.get(0);
					payTimeView.setText(json.optString("created_time"));
					priceView.setText(json.optString("price"));
					lastChargeLayout.setVisibility(View.VISIBLE);
					chargeRecordView.setVisibility(View.VISIBLE);
					noRechargeRecordLayout.setVisibility(View.GONE);
				}
			} else {
				String msg = obj.optString("msg");
				// optString yields an empty string for a missing key, so a reply without msg falls
				// back to the generic error text.
				if (msg == null || "".equals(msg)) {
					msg = UiHelper.getString(R.string.quick_call_setting_error_tips);
				}
				
				UiHelper.showToast(this, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
