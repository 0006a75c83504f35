/*
 * Lists the promotion grants of the logged-in account and lets the user redeem a promotion code.
 * Both requests go through ApiClient with mHandler and a message code. mHandler dismisses the
 * progress dialog and passes the reply string to handleListResponse or handleExchangeResponse.
 * Both handlers treat retVal "0" as success and fill GiveAdapter from the "data" array. The
 * exchange button is enabled only while the code field holds text, and a code containing
 * whitespace is refused before sending. Without a login, each request is replaced by a login
 * dialog.
 */
package com.mirera.androidzb.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountGiveBean;
import com.mirera.androidzb.customview.NoScroolListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.UiHelper;
import unnamed.GiveAdapter;
import unnamed.ListViewHelper;
import unnamed.ApiClient;

public class PromotionCodeActivity extends BaseActivity implements View.OnClickListener {

	EditText codeEdit;
	/**
	 * Passed to ApiClient and echoed back as msg.what; it must differ from MSG_EXCHANGE for
	 * mHandler to route replies.
	 */
	final int MSG_LOAD_LIST = 0;
	final int MSG_EXCHANGE = 1;
	Button exchangeBtn = null;
	NoScroolListView promotionListView = null;
	GiveAdapter adapter;
	/**
	 * Built once by showSuccessToast and reused on later successful exchanges.
	 */
	private Toast toast;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.promotion_code_activity);
		ApplicationBase.getInstance().addActivity(this);
		initViews();
		setListeners();

		// The list is fetched only here; onResume does not reload it.
		requestPromotionList();
	}

	private void initViews() {
		try {
			codeEdit = (EditText) this.findViewById(R.id.promotion_code_edt);
			exchangeBtn = (Button) findViewById(R.id.duihuan_btn);
			promotionListView = (NoScroolListView) findViewById(R.id.duihuan_list_lv);
			adapter = new GiveAdapter(this, mHandler, null);
			promotionListView.setAdapter(adapter);
			String text = codeEdit.getText().toString().trim();
			// After trim, a field holding only spaces counts as empty here.
			if (text == null || "".equals(text)) {
				exchangeBtn.setEnabled(false);
			} else {
				exchangeBtn.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListeners() {
		exchangeBtn.setOnClickListener(this);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This check does not trim, so typing only spaces enables the button; onClick then
				// trims the code to "" and sends nothing.
				if (s == null || s.length() == 0) {
					exchangeBtn.setEnabled(false);
				} else {
					exchangeBtn.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	void requestPromotionList() {
		// Without a login no progress dialog is shown and the list stays empty.
		if (!Data.isLoggedIn(this)) {
			UiHelper.showLoginDialog(this);
			return;
		} else {
			UiHelper.showProgressDialog(this, UiHelper
					.getString(R.string.promotion_code_get_data), true);
			ApiClient.requestInviteList(this, mHandler, MSG_LOAD_LIST);
		}
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_LIST: {
				try {
					UiHelper.dismissProgressDialog();
					// A null or empty reply shows a generic error toast; the return also skips
					// super.handleMessage.
					if (msg.obj == null || "".equals(msg.obj)) {
						UiHelper.showToast(PromotionCodeActivity.this, UiHelper
								.getString(R.string.quick_call_setting_error_tips));
						return;
					}
					handleListResponse(msg.obj.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case MSG_EXCHANGE:
			{
				try {
					UiHelper.dismissProgressDialog();
					if (msg.obj == null || "".equals(msg.obj)) {
						UiHelper.showToast(PromotionCodeActivity.this, UiHelper
								.getString(R.string.quick_call_setting_error_tips));
						return;
					}
					handleExchangeResponse(msg.obj.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void handleListResponse(String res) {
		if (res == null || "".equals(res))
			return;
		try {
			JSONObject obj = new JSONObject(res);
			String retVal = obj.optString("retVal");
			// Each "data" item becomes a bean: msg to desc, expire_time as is, created_time to
			// give time. An empty array leaves the adapter unchanged, and a reply without "data"
			// ends in the catch block with nothing shown.
			if ("0".equals(retVal)) {
				JSONArray array = obj.optJSONArray("data");
				if (array.length() != 0) {
					List<AccountGiveBean> list = new ArrayList<AccountGiveBean>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						AccountGiveBean bean = new AccountGiveBean();
						bean.setDesc(item.optString("msg"));
						bean.setExpire_time(item.optString("expire_time"));
						bean.setGive_time(item.optString("created_time"));
						list.add(bean);
					}
					if (list.size() > 0) {
						adapter.setData(list);
					}
				}

			} else {
				// On a non-zero retVal the server's msg is shown, or a generic error text when msg
				// is empty.
				String msg = obj.optString("msg");
				UiHelper
						.showToast(
								PromotionCodeActivity.this,
								(msg == null || "".equals(msg)) ? this
										.getResources()
										.getString(
												R.string.quick_call_setting_error_tips)
										: msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void handleExchangeResponse(String res) {
		if (res == null || "".equals(res))
			return;
		try {
			JSONObject obj = new JSONObject(res);
			String retVal = obj.optString("retVal");
			if ("0".equals(retVal)) {
				JSONArray array = obj.optJSONArray("data");
				// Success effects (clearing the field, the toast, the new list, the account
				// reload) happen only when "data" is non-empty; retVal "0" with an empty array
				// changes nothing visible.
				if (array.length() != 0) {
					this.codeEdit.setText("");
					this.showSuccessToast(this);
					List<AccountGiveBean> list = new ArrayList<AccountGiveBean>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						AccountGiveBean bean = new AccountGiveBean();
						bean.setDesc(item.optString("msg"));
						bean.setExpire_time(item.optString("expire_time"));
						bean.setGive_time(item.optString("created_time"));
						list.add(bean);
					}
					if (list.size() > 0) {
						adapter.setData(list);
					}
					// Refreshes account info after a redemption, which may have changed the
					// account.
					Data.startLoadAccountInfo(this);
				}

			} else {
				String msg = obj.optString("msg");
				UiHelper
						.showToast(
								PromotionCodeActivity.this,
								(msg == null || "".equals(msg)) ? this
										.getResources()
										.getString(
												R.string.quick_call_setting_error_tips)
										: msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.duihuan_btn:
			String code = codeEdit.getText().toString().trim();
			if (code == null || "".equals(code)) {
			} else {
				try {
					// Splits on single whitespace characters after trimming, so "AB CD" gives two
					// pieces and is refused with an input-error toast.
					String [] contentItems = code.split("\\s");
					if(contentItems!=null&&contentItems.length>1){
						UiHelper
						.showToast(
								this,
								UiHelper
										.getString(R.string.promotion_code_input_error));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				exchangeCode(code);
			}
			break;

		default:
			break;
		}
	}

	void exchangeCode(String code) {
		if (!Data.isLoggedIn(this)) {
			UiHelper.showLoginDialog(this);
			return;
		} else {
			// The keyboard is hidden before the progress dialog covers the screen.
			UiHelper.hideSoftInput(this);
			UiHelper.showProgressDialog(this, UiHelper
					.getString(R.string.promotion_code_get_data), true);
			ApiClient.exchangePromotionCode(this, mHandler, MSG_EXCHANGE, code);
		}
	}
	
	public void OnClickBar(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();

			break;
		case R.id.invite_ll:
			try {
				MobclickAgent.onEvent(PromotionCodeActivity.this,
						"mine_promotionCodeExchange_invite");
			} catch (Exception e) {
				e.printStackTrace();
			}
			UiHelper.openInvite(this);

			break;
		default:
			break;
		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key always just finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void showSuccessToast(Activity activity) {
		try {
			// The first call inflates the custom layout, sets the success text and a 60dp bottom
			// margin converted to pixels by ListViewHelper.dip2px, and caches the toast. Later
			// calls reshow the cached toast unchanged.
			if (this.toast == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				View view = inflater.inflate(R.layout.custom_toast_view, null);
				TextView tv = (TextView) view
						.findViewById(R.id.zhibo_record_sd_card_full_tv);
				tv.setText(UiHelper.getString(R.string.promotion_code_duihuan_success));
				tv.setTextSize(14f);
				
				this.toast = new Toast(activity);
				this.toast.setGravity(Gravity.BOTTOM, 0, 0);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv
						.getLayoutParams();
				params.bottomMargin = ListViewHelper.dip2px(this, 60);
				tv.setLayoutParams(params);
				this.toast.setDuration(Toast.LENGTH_SHORT);
				this.toast.setView(view);
				this.toast.show();
			} else {
				this.toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
