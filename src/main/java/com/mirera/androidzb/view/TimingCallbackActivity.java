/*
 * Shows the user's scheduled callback tasks in two tabs: active tasks from "activationData" and
 * expired ones from "pastData". On start it displays the reply cached in preferences under the
 * user's name, then asks the server for a fresh list and queries account info. Every server reply
 * comes back through mHandler, keyed by the message code passed with the request. A good list
 * reply is shown and cached again. Tapping a row opens TimingCallbackAddActivity to edit it. A
 * long press stores the row's id and opens a confirm dialog; deleting refetches the list, and a
 * finished add or edit refetches it and returns to the active tab.
 */
package com.mirera.androidzb.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountInfoData;
import com.mirera.androidzb.bean.TimingCallbackBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.UiHelper;
import unnamed.TimingCallbackAdapter;
import unnamed.AppLog;
import unnamed.JsonUtils;
import unnamed.ApiClient;

public class TimingCallbackActivity extends BaseActivity{
	/**
	 * Message codes handed to ApiClient with each request; mHandler switches on them to route the
	 * matching reply.
	 */
	final int LOAD_MSG_WHAT = 401; // 列表 
	public static final int REFRESH_MSG_WHAT = 402; // 账户信息 
	final int DELETE_MSG_WHAT = 403; // 删除
	
	/**
	 * Request codes for startActivityForResult; onActivityResult refetches the list only for these
	 * two when the result is RESULT_OK.
	 */
	public static final int ADD_REQUEST_CODE = 101; //添加
	public static final int EDIT_REQUEST_CODE = 102; //编辑
	
	Button addTaskButton = null;
	LinearLayout initialAddLayout;
	
	private TabHost tabHost;
	private TabWidget tabWidget;
	
	ListView proceedListView = null;
	TimingCallbackAdapter proceedAdapter;
	LinearLayout proceedLayout = null;
	LinearLayout notProceedLayout = null;
	
	ListView expireListView = null;
	TimingCallbackAdapter expireAdapter;
	LinearLayout expireLayout = null;
	LinearLayout notExpireLayout = null;
	TextView saveExpireTaskText = null;
	
	private Dialog deleteDialog;
	/**
	 * Set after an add or edit succeeds and cleared by the next showTimingList that gets a
	 * non-empty reply, so the tab switches back to the active list once.
	 */
	private Boolean needTabReset = false;
	/**
	 * Written by a long press and read later by deleteSelectedTask when the dialog is confirmed;
	 * it keeps the last pressed row's id until another long press.
	 */
	private String selectedTaskId;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timing_callback_view);
		
		ApplicationBase.getInstance().addActivity(this);
		
		// initViews must run first: setListeners attaches to the list views it finds, and loadData
		// fills the adapters and layouts it creates.
		initViews();
		setListeners();
		
		loadData();
	}
	
	/**
	 * 定义控件
	 */
	private void initViews(){
		
		try{
			addTaskButton = (Button) this.findViewById(R.id.right_add_task_btn);
			
			initialAddLayout = (LinearLayout) this.findViewById(R.id.initial_add_ll);
			
			tabHost = (TabHost)this.findViewById(R.id.tabhost);     
			// A TabHost found by id needs setup() before addTab, or adding tabs fails.
			tabHost.setup();
			tabWidget = tabHost.getTabWidget();
	        LayoutInflater from = LayoutInflater.from(this);
	        
	        // Both content layouts are inflated into the tab content container so the ids passed
	        // to setContent below can be found there.
	        from.inflate(R.layout.timing_callback_proceed_list_view,tabHost.getTabContentView());  
	        from.inflate(R.layout.timing_callback_expire_list_view,tabHost.getTabContentView());  
	        // The tags "tab_item_proceed" and "tab_item_expire" are compared as literals in
	        // onTabChanged and showTimingList; renaming one means changing those checks too.
	        tabHost.addTab(tabHost.newTabSpec("tab_item_proceed").
	                setIndicator(createTabIndicator(this,R.layout.timing_callback_head_proceed_button,
	                		UiHelper.getString(R.string.timing_callback_head_proceed_text),R.id.head_proceed_tv)
	                		)
	                .setContent(R.id.timing_callback_proceed_list_view_ll));

	        tabHost.addTab(tabHost.newTabSpec("tab_item_expire")
    		 	.setIndicator(createTabIndicator(this,R.layout.timing_callback_head_expire_button,
    		 			UiHelper.getString(R.string.timing_callback_head_expire_text),R.id.head_expire_tv)
    		 			)
   		 		.setContent(R.id.timing_callback_expire_list_view_ll));
	        
	        // These views live inside the tab content just inflated, so they can only be looked up
	        // after the inflate calls above.
	        proceedLayout = (LinearLayout) this.findViewById(R.id.proceed_ll);
	        notProceedLayout = (LinearLayout) this.findViewById(R.id.not_proceed_ll);
	        
	        expireLayout = (LinearLayout) this.findViewById(R.id.expire_ll);
	        notExpireLayout = (LinearLayout) this.findViewById(R.id.not_expire_ll);
	        
	        proceedListView = (ListView) this.findViewById(R.id.proceed_lv);
	        expireListView = (ListView) this.findViewById(R.id.expire_lv);
	        
	        saveExpireTaskText = (TextView) this.findViewById(R.id.save_expire_task_tv);
	        
	        // Both adapters start empty and are filled through setData in showTimingList.
	        proceedAdapter = new TimingCallbackAdapter(this, null);
	        expireAdapter = new TimingCallbackAdapter(this, null);
	        proceedListView.setAdapter(proceedAdapter);
	        expireListView.setAdapter(expireAdapter);
	        
	        // Starting state: only the add placeholder shows, until a reply with at least one task
	        // switches to the tabs.
	        initialAddLayout.setVisibility(View.VISIBLE);
	        addTaskButton.setVisibility(View.GONE);
	        tabHost.setVisibility(View.GONE);
	        
	        // Changes the tab strip background and swaps the selected and unselected colours of
	        // the two header labels; any tag other than the active one is treated as the expired
	        // tab.
	        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				
				@Override
				public void onTabChanged(String tabId) {
					try{
						if(tabId.equals("tab_item_proceed")){
					    	tabWidget.setBackgroundResource(R.drawable.timing_callback_proceed_tab_bg);
					    	TextView headProceedView = (TextView) tabHost.findViewById(R.id.head_proceed_tv);
					    	TextView headExpireView = (TextView) tabHost.findViewById(R.id.head_expire_tv);
					    	
					    	headProceedView.setTextColor(UiHelper.getColor(R.color.timing_callback_tab_selected_color));
					    	headExpireView.setTextColor(UiHelper.getColor(R.color.timing_callback_tab_un_selected_color));
				        }else{
				        	tabWidget.setBackgroundResource(R.drawable.timing_callback_expire_tab_bg);
				        	TextView headProceedView = (TextView) tabHost.findViewById(R.id.head_proceed_tv);
					    	TextView headExpireView = (TextView) tabHost.findViewById(R.id.head_expire_tv);
					    	
					    	headProceedView.setTextColor(UiHelper.getColor(R.color.timing_callback_tab_un_selected_color));
					    	headExpireView.setTextColor(UiHelper.getColor(R.color.timing_callback_tab_selected_color));
				        }
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Inflates the given layout with no parent, puts text into its TextView textId and returns it
	 * as the tab indicator; textId must exist in that layout, or setText throws.
	 */
	private View createTabIndicator(Context context, int res , String text,int textId ) {
        View view = LayoutInflater.from(context).inflate(res, null);

        TextView tv = (TextView) view.findViewById(textId);
        tv.setText(text);
        return view;
    }
	
	private  void loadData(){
		try{
			// The same key is written in handleListResponse, so the last good reply shows at once
			// while the fresh request is still running.
			String jsonstring = Data.getPreference(Data.username + "_timing_callback_list");
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject json = new JSONObject(jsonstring);
				showTimingList(json);
			}
			// Runs whether or not a cached copy was shown; with no network it only shows the
			// no-network notice.
			fetchTimingList();
			
			// 加载账户信息
			if (Data.isNetworkAvailable(this))
				ApiClient.queryAccountInfo(mHandler, this, REFRESH_MSG_WHAT);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void setListeners(){
		try{
			// A tap sends the row's bean with flag "1" under EDIT_REQUEST_CODE; the add buttons in
			// OnClickBar send flag "0" with no bean.
			proceedListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int position, long id) {
					AppLog.e("TimingCallbackActivity", "onItemClick position=" + position);
					try{
						ListAdapter adapter = ((TimingCallbackAdapter)proceedListView.getAdapter());

						Object obj = adapter.getItem(position);
						if (obj != null) {
							TimingCallbackBean bean = (TimingCallbackBean) obj;
							
							Intent intent = new Intent();
        					intent.setClass(TimingCallbackActivity.this,
        							TimingCallbackAddActivity.class);
        					intent.putExtra("TimingCallbackBean", bean);
        					intent.putExtra("flag", "1");
        					startActivityForResult(intent, EDIT_REQUEST_CODE);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
			
			// Same edit path as the active list, reading from the expired list's adapter.
			expireListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int position, long id) {
					AppLog.e("TimingCallbackActivity", "onItemClick position=" + position);
					try{
						ListAdapter adapter = ((TimingCallbackAdapter)expireListView.getAdapter());

						Object obj = adapter.getItem(position);
						if (obj != null) {
							TimingCallbackBean bean = (TimingCallbackBean) obj;
							
							Intent intent = new Intent();
        					intent.setClass(TimingCallbackActivity.this,
        							TimingCallbackAddActivity.class);
        					intent.putExtra("TimingCallbackBean", bean);
        					intent.putExtra("flag", "1");
        					startActivityForResult(intent, EDIT_REQUEST_CODE);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
			
			// Returning true marks the long press as handled, so the tap (edit) handler does not
			// also run for the same touch.
			proceedListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					try{
						ListAdapter adapter = ((TimingCallbackAdapter)proceedListView.getAdapter());
						
						Object obj = adapter.getItem(position);
						if (obj != null) {
							TimingCallbackBean bean = (TimingCallbackBean) obj;
							// The dialog carries no id of its own; deleteSelectedTask reads this
							// field when the user confirms.
							selectedTaskId = bean.getId();
							showDeleteDialog();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					return true;
				}
				
			});
			
			expireListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					try{
						ListAdapter adapter = ((TimingCallbackAdapter)expireListView.getAdapter());

						Object obj = adapter.getItem(position);
						if (obj != null) {
							TimingCallbackBean bean = (TimingCallbackBean) obj;
							selectedTaskId = bean.getId();
							showDeleteDialog();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					return true;
				}
				
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 查询列表
	 * 
	 */
	void fetchTimingList(){
		if (!Data.isNetworkAvailable(this))
			UiHelper.showNoNetwork(this);
		else {
			// The progress dialog opens only when a request is really sent, and the LOAD_MSG_WHAT
			// case closes it.
			UiHelper.showProgressDialog(this, UiHelper
					.getString(R.string.main_account_tips1), true);
			ApiClient.queryTimingCallbackList(this, mHandler, LOAD_MSG_WHAT);
		}
	}
	
	/**
	 * 删除任务
	 */
	void deleteSelectedTask(){
		// With no id stored, confirming does nothing at all, with no request and no message.
		if (selectedTaskId != null && selectedTaskId.length() != 0)
		{
			if (!Data.isNetworkAvailable(this))
				UiHelper.showNoNetwork(this);
			else {
				UiHelper.showProgressDialog(this, UiHelper.getString(R.string.timing_callback_delete_tips), true);
				ApiClient.deleteTimingCallback(this, this.selectedTaskId, mHandler, DELETE_MSG_WHAT);
			}
		}
	}
	/**
	 * 处理函数
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_MSG_WHAT: {
				if (msg.obj != null && !"".equals(msg.obj)) {
					String result = msg.obj.toString();
					// Parsing fills AccountInfoData's static fields; nothing else on this screen
					// reads the result here.
					JsonUtils.parseAccountInfo(result);
					if (AccountInfoData.retVal == 0) {
					}
				} else
					return;
				break;
			}
			case LOAD_MSG_WHAT:{
				try {
					// The progress dialog closes before the reply is checked, so it also closes
					// when the reply is empty.
					UiHelper.dismissProgressDialog();
					if (msg.obj != null && !"".equals(msg.obj)) {
						String result = msg.obj.toString();
						handleListResponse(result);
					} else {
						UiHelper.showToast(TimingCallbackActivity.this,
								UiHelper.getString(R.string.quick_call_setting_error_tips));
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			case DELETE_MSG_WHAT:{
				try {
					UiHelper.dismissProgressDialog();
					if (msg.obj != null && !"".equals(msg.obj)) {
						String result = msg.obj.toString();
						handleDeleteResponse(result);
					} else {
						UiHelper.showToast(TimingCallbackActivity.this,
								UiHelper.getString(R.string.quick_call_setting_error_tips));
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/** 按钮监听 */
	public void OnClickBar(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.initial_add_btn:
		case R.id.right_add_task_btn:
			try {
				Intent intent = new Intent();
				intent.setClass(TimingCallbackActivity.this,
						TimingCallbackAddActivity.class);
				intent.putExtra("flag", "0");
				startActivityForResult(intent, ADD_REQUEST_CODE);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.help_btn:
		case R.id.initial_help_btn:
			this.openHelp();
			break;
		}
	}
	
	/**
	 * 查看帮助
	 */
	void openHelp() {
		try {
			Intent openHelp = new Intent();
			openHelp.setClass(this, BrowseActivity.class);
			// The help page address is ApiClient's base URL plus a fixed path; BrowseActivity gets
			// it as "urlKey", with EXTRA_TYPE set to 1.
			openHelp.putExtra("urlKey", ApiClient.getBaseUrl()
					+ "/application/views/help/help001.html");
			openHelp.putExtra(BrowseActivity.EXTRA_TYPE, 1);
			startActivity(openHelp);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 处理返回查询返回
	 * @param response
	 */
	private void handleListResponse(String response){
		// Success means retVal equals the string "0"; optString gives "" for a missing key, so a
		// reply without retVal counts as a failure. On success the list is shown first and then
		// the whole reply is cached. On failure the server's msg is toasted, or the generic error
		// text when msg is empty.
		if (response == null || "".equals(response))
			return;
		
		try{
			JSONObject json = new JSONObject(response);
			String retVal = json.optString("retVal");
			if("0".equals(retVal)){
				showTimingList(json);
				Data.saveString(Data.username + "_timing_callback_list", json.toString());
			}else{
				String msg = json.optString("msg");
				if(msg == null || "".equals(msg)){
					msg = UiHelper.getString(R.string.quick_call_setting_error_tips);
				}
				UiHelper.showToast(this, msg);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 显示定时任务列表
	 * @param json
	 */
	private void showTimingList(JSONObject json){
		try{
			// An empty object returns before the tab reset, so a pending needTabReset stays set
			// for the next reply.
			if(null == json || json.length() == 0){
				return;
			}
			// Only moves off the expired tab; if the active tab is already current it just clears
			// the flag.
			if(needTabReset){
				if("tab_item_expire".equals(tabHost.getCurrentTabTag())){
					tabHost.setCurrentTabByTag("tab_item_proceed");
				}
				needTabReset = false;
			}
			JSONArray activationArray = json.optJSONArray("activationData");
			JSONArray pastArray = json.optJSONArray("pastData");
			
			// Four cases choose the layout. Both arrays empty shows the add placeholder and leaves
			// the adapters unchanged. Only past tasks shows the empty notice in the active tab.
			// Only active tasks shows the empty notice in the expired tab. Both present shows both
			// lists. For example, 2 active and 0 past shows the active list and the expired empty
			// notice, and gives expireAdapter an empty list.
			if(activationArray.length() == 0 && pastArray.length() == 0){
				initialAddLayout.setVisibility(View.VISIBLE);
		        addTaskButton.setVisibility(View.GONE);
		        tabHost.setVisibility(View.GONE);
			}else{
				if(activationArray.length() == 0){
					initialAddLayout.setVisibility(View.GONE);
			        addTaskButton.setVisibility(View.VISIBLE);
			        tabHost.setVisibility(View.VISIBLE);
					
					notProceedLayout.setVisibility(View.VISIBLE);
					proceedLayout.setVisibility(View.GONE);
					
					notExpireLayout.setVisibility(View.GONE);
					expireLayout.setVisibility(View.VISIBLE);
					
					// maxPastNum from the reply is put into the "saved expired tasks" text only in
					// the cases where the expired list is visible.
					saveExpireTaskText.setText(UiHelper.getFormattedString(R.string.timing_callback_save_expire_task,
							json.opt("maxPastNum")));

				}else if(pastArray.length() == 0){
					initialAddLayout.setVisibility(View.GONE);
			        addTaskButton.setVisibility(View.VISIBLE);
			        tabHost.setVisibility(View.VISIBLE);
					
					notProceedLayout.setVisibility(View.GONE);
					proceedLayout.setVisibility(View.VISIBLE);
					
					notExpireLayout.setVisibility(View.VISIBLE);
					expireLayout.setVisibility(View.GONE);
				}else{
					initialAddLayout.setVisibility(View.GONE);
			        addTaskButton.setVisibility(View.VISIBLE);
			        tabHost.setVisibility(View.VISIBLE);
					
					notProceedLayout.setVisibility(View.GONE);
					proceedLayout.setVisibility(View.VISIBLE);
					
					notExpireLayout.setVisibility(View.GONE);
					expireLayout.setVisibility(View.VISIBLE);
					
					saveExpireTaskText.setText(UiHelper.getFormattedString(R.string.timing_callback_save_expire_task,
							json.opt("maxPastNum")));
				}
				
				// Rows from both arrays are mapped the same way, field by field; optString turns
				// any missing field into "".
				List<TimingCallbackBean> activeList = new ArrayList<TimingCallbackBean>();
				List<TimingCallbackBean> pastList = new ArrayList<TimingCallbackBean>();
				if(activationArray.length() > 0){
					TimingCallbackBean bean;
					for (int i = 0; i < activationArray.length(); i++) {
						JSONObject item = (JSONObject) activationArray.get(i);
						bean = new TimingCallbackBean();
						bean.setId(item.optString("id"));
						bean.setLoop(item.optString("loop"));
						bean.setWeek_no(item.optString("week_no"));
						bean.setCall_time(item.optString("call_time"));
						bean.setBe_call_user(item.optString("be_call_user"));
						bean.setRemark(item.optString("remark"));
						activeList.add(bean);
					}
				}
				// Each list is rebuilt from scratch and replaces the adapter's data, so rows from
				// an earlier reply never stay.
				proceedAdapter.setData(activeList);
				
				if(pastArray.length() > 0){
					TimingCallbackBean bean;
					for (int i = 0; i < pastArray.length(); i++) {
						JSONObject item = (JSONObject) pastArray.get(i);
						bean = new TimingCallbackBean();
						bean.setId(item.optString("id"));
						bean.setLoop(item.optString("loop"));
						bean.setWeek_no(item.optString("week_no"));
						bean.setCall_time(item.optString("call_time"));
						bean.setBe_call_user(item.optString("be_call_user"));
						bean.setRemark(item.optString("remark"));
						pastList.add(bean);
					}
				}
				expireAdapter.setData(pastList);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 处理返回删除任务返回
	 * @param response
	 */
	private void handleDeleteResponse(String response){
		// On success the server's msg is shown in a plain Toast and the list is fetched again.
		// needTabReset is not set, so the current tab stays as it is. A failure falls back to the
		// generic error text when msg is empty.
		if (response == null || "".equals(response))
			return;
		
		try{
			JSONObject json = new JSONObject(response);
			String retVal = json.optString("retVal");
			String msg = json.optString("msg");
			if("0".equals(retVal)){
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				fetchTimingList();
			}else{
				if(msg == null || "".equals(msg)){
					msg = UiHelper.getString(R.string.quick_call_setting_error_tips);
				}
				UiHelper.showToast(this, msg);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * 删除
	 */
	public void showDeleteDialog() {
		try {
			// The dialog is built once and then reused; its delete button reads selectedTaskId at
			// click time, so one dialog serves every row.
			if (deleteDialog == null){
				deleteDialog = new Dialog(this,
						R.style.mydialog);
				deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				deleteDialog.setCanceledOnTouchOutside(true);
				LayoutInflater inflater = LayoutInflater.from(this);
				View mView_dialog = inflater.inflate(
						R.layout.showdialog_timing_callback_delete, null, false);

				LinearLayout del_ll = (LinearLayout) mView_dialog.findViewById(R.id.delete_ll);
				
				LinearLayout cancel_ll = (LinearLayout) mView_dialog.findViewById(R.id.cancel_ll);
				cancel_ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						deleteDialog.cancel();
					}
				});
				del_ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog closes before the delete request, so it is gone before the
						// delete progress dialog opens.
						deleteDialog.cancel();
						deleteSelectedTask();
					}
				});
				
				deleteDialog.setContentView(mView_dialog);
				UiHelper.setDialogAttributes(deleteDialog.getWindow()
						.getAttributes(), this);
			}
			deleteDialog.show();
			
			// The window is adjusted after show(); a BadTokenException from showing on a window
			// that is no longer valid is caught below.
			Data.adjustDialog(deleteDialog, this);
		} catch (WindowManager.BadTokenException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.e("TimingCallbackActivity", "onActivityResult ");
        // Cancelled or failed add or edit screens leave the list untouched; any other request code
        // is ignored.
        if ((requestCode == ADD_REQUEST_CODE || requestCode == EDIT_REQUEST_CODE) && resultCode == RESULT_OK) {
        	try {
        		// The flag is set before fetching, so showTimingList for the reply returns the
        		// user to the active tab.
        		needTabReset = true;
        		fetchTimingList();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }
    }
	
	}
