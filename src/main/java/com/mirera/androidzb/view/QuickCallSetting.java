/*
 * Shows a grid of nine speed-dial slots and lets the user call, fill, edit or clear them. On start
 * it draws the slots cached in ApplicationBase.quickCallMap (slot number 1..9 to phone number),
 * then asks the server for the saved numbers; the reply arrives on mHandler, replaces the map, is
 * saved as JSON under the key username + "_quickcall", and the grid is rebuilt by refreshBeans.
 * Tapping an empty slot or choosing edit opens QuickCallSettingAddContact with chooseId. A picked
 * number comes back through onNewIntent and is stored only locally. Deletion is sent to the
 * server, and the slot is cleared only after a successful reply. chooseId is the one-based slot
 * that these separate callbacks share.
 */
package com.mirera.androidzb.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.QuickCallSettingBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import unnamed.UiHelper;
import unnamed.DialogListAdapter;
import unnamed.QuickCallAdapter;
import unnamed.AppLog;
import unnamed.EmergencyCaller;
import unnamed.JsonUtils;
import unnamed.ListViewHelper;
import unnamed.ApiClient;

public class QuickCallSetting extends BaseActivity implements OnClickListener {

	/**
	 * 返回
	 */
	Button backBtn;

	/**
	 * 编辑
	 */
	TextView titleTxt, rightTitleTxt;
	
	private GridView gridView;
	
	private QuickCallAdapter adapter;
	
	public String selectedNumber;		// 当前选中的号码
	public static final String SELECT_NUM_KEY = "selectNumKey";
	
	private Dialog longPressDialog; 		//长按Dialog
	
	public static final int MSG_SET_NUMBERS = 10001;	// 请求
	public static final int MSG_DELETE_NUMBER = 10002;	// 删除某一个号码
	
	
	/**
	 * Current slot contents, indexed by slot number minus one, where null means an empty slot.
	 * onNewIntent and handleDeleteResponse change entries in place and pass the array back to the
	 * adapter.
	 */
	private QuickCallSettingBean[] callBeans = new QuickCallSettingBean[9];
	/**
	 * One-based slot number of the cell last tapped or long-pressed, or -1 before any choice. The
	 * edit menu item, deleteSetting and handleDeleteResponse all read it.
	 */
	private int chooseId = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quick_call_setting);
        ApplicationBase.getInstance().addActivity(QuickCallSetting.this);

        // Order matters: initViews creates adapter and rightTitleTxt, which refreshBeans (called
        // from initData) uses, and setItemListeners needs gridView.
        initViews();   
        
        initData();
        
        setItemListeners();
        
        loadSettings();
        
    }
    
	/**
	 * 加载设置
	 */
	private void loadSettings()
	{
		if(!Data.isLoggedIn(QuickCallSetting.this)){
	        UiHelper.showLoginDialog(QuickCallSetting.this);
 	        return;
 	    }
		
		// The reply is posted to mHandler as MSG_SET_NUMBERS, which also dismisses the progress
		// dialog opened in initData.
		ApiClient.getQuickCallSettings(QuickCallSetting.this, mHandler, MSG_SET_NUMBERS);
	}
	
	public void OnClickBar(View v){
		// Only the view with id back is handled; any other id is ignored.
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
	}
    
	/**
	 * 初始化控件
	 * 
	 */
	private void initViews()
	{
        backBtn = (Button) this.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        
        titleTxt = (TextView) this.findViewById(R.id.title_txt);
        titleTxt.setText(R.string.quick_call_setting_title);
        
        rightTitleTxt = (TextView) this.findViewById(R.id.title_right_txt);
        rightTitleTxt.setText(R.string.system_message_edit);
        rightTitleTxt.setOnClickListener(this);
        
        // Hidden here, and refreshBeans sets it to GONE again in both of its branches.
        rightTitleTxt.setVisibility(View.GONE);
        
        gridView = (GridView) this.findViewById(R.id.call_setting_gv);
        // The adapter starts with null data and receives mHandler. refreshBeans supplies the
        // beans.
        adapter = new QuickCallAdapter(null, QuickCallSetting.this, mHandler);
        gridView.setAdapter(adapter);
        
	}
	
	/**
	 * 初始化数据
	 * 
	 */
	private void initData()
	{
		try
		{
			// This dialog stays up until mHandler handles MSG_SET_NUMBERS.
			UiHelper.showProgressDialog(this, UiHelper.getString(R.string.main_account_tips1), true);
			
			// Draws whatever is already cached in quickCallMap before the server replies. Any
			// exception, such as one from a null map, is caught and only printed.
			refreshBeans();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 加点击监听
	 */
	private void setItemListeners()
	{
		gridView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppLog.d("TestGridViewActivity", "onItemSelected position=" + position);
				try
				{
					QuickCallSettingBean bean = (QuickCallSettingBean) ((QuickCallAdapter)gridView.getAdapter()).getItem(position);
					// A slot counts as empty when it has no bean or the bean's number is null or
					// "".
					if(bean == null || bean.getCallPhone() == null 
							|| "".equals(bean.getCallPhone())){
						// Grid positions are zero-based and slots are one-based, so position 0
						// becomes slot 1 and position 8 becomes slot 9.
						chooseId = position+1;
						Intent intent = new Intent();
						intent.setClass(QuickCallSetting.this, QuickCallSettingAddContact.class);
						intent.putExtra("chooseId", chooseId);
			        	startActivity(intent);
			        	return;
					}
					String contactName = bean.getCallName();
					String contactPhone = bean.getCallPhone();
					// Emergency numbers are passed to EmergencyCaller rather than the normal
					// UiHelper.callNumber path.
					if(PhoneNumberUtils.isEmergencyNumber(contactPhone)){
						EmergencyCaller.call(QuickCallSetting.this, contactPhone);
					}
					else{
						UiHelper.freeMemory();
						UiHelper.callNumber(QuickCallSetting.this, contactName, contactPhone, mHandler, 0, contactPhone);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		
		gridView.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try
				{
					QuickCallSettingBean bean = (QuickCallSettingBean) ((QuickCallAdapter)gridView.getAdapter()).getItem(position);
					// An empty slot gets no menu. Returning true still consumes the long press, so
					// Android does not deliver a normal click afterwards.
					if(bean == null ||  bean.getCallPhone() == null ||
							"".equals(bean.getCallPhone())){
						return true;
					}
					else{
						chooseId = position+1;
						showLongPressDialog();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return true;
			}
			
		});
	}
	
	private void showLongPressDialog()
	{
		// A new dialog is built on every long press. The field is replaced so that onClick's
		// close_btn case cancels the newest one.
		longPressDialog = new Dialog(QuickCallSetting.this, R.style.mydialog);
		longPressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		longPressDialog.setCanceledOnTouchOutside(true);

		LayoutInflater inflaterDl = LayoutInflater.from(QuickCallSetting.this);
		View dialogLayout = inflaterDl.inflate(
				R.layout.showdialog_call_list_long_press, null, false);

		ListView listView = (ListView) dialogLayout.findViewById(R.id.dialoglist);
        listView.setCacheColorHint(0);
        
        LinearLayout bottomlayout_close = (LinearLayout) dialogLayout.findViewById(R.id.bottom_close_ll);
	    Button closeButton = (Button) dialogLayout.findViewById(R.id.close_btn);
	    LinearLayout bottomlayout_confirmDelete = (LinearLayout) dialogLayout.findViewById(R.id.bottom_confirm_delete_ll);
	    Button confirmDeleteButton = (Button) dialogLayout.findViewById(R.id.confirm_delete_btn);
	
		Button returnButton = (Button) dialogLayout.findViewById(R.id.return_btn);
		
        TextView dialogTitleView = (TextView) dialogLayout.findViewById(R.id.texttitle);     
        dialogTitleView.setText(getString(R.string.quick_call_setting_dialog_title));      
        
	    // Only the close bar is shown; the confirm-delete bar stays hidden.
	    bottomlayout_confirmDelete.setVisibility(View.GONE);
	    bottomlayout_close.setVisibility(View.VISIBLE);
	
	    closeButton.setOnClickListener(this);
	    confirmDeleteButton.setOnClickListener(this);
	    returnButton.setOnClickListener(this);
	    closeButton.setText(R.string.cancel);   
		
		// The edit item is added at index 0 and delete at index 1. The item listener below matches
		// the selection by its localized text, not by position.
		ArrayList<String> menu_list = new ArrayList<String>();

		menu_list.add(getString(R.string.quick_call_setting_dialog_edit));  
		menu_list.add(getString(R.string.quick_call_setting_dialog_delete));
		 
		 DialogListAdapter listAdapter = new DialogListAdapter(QuickCallSetting.this, menu_list);							
		 listView.setAdapter(listAdapter);  
		
		listView.setVisibility(View.VISIBLE);
        ListViewHelper.setListViewHeight(listView);
        listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try
				{
					String content = (String)listView.getAdapter().getItem(position);
					
					AppLog.i("showLongItem onItemClick text=" + content);
					// The dialog is cancelled before leaving, and the target slot comes from
					// chooseId, which the long press set.
					if(getString(R.string.quick_call_setting_dialog_edit).equals(content)){
						longPressDialog.cancel();
						Intent intent = new Intent();
						intent.setClass(QuickCallSetting.this, QuickCallSettingAddContact.class);
						intent.putExtra("chooseId", chooseId);
			        	startActivity(intent);
					}
					else if(getString(R.string.quick_call_setting_dialog_delete).equals(content)){
						longPressDialog.cancel();
						// deleteSetting may stop at the login check, in which case nothing is
						// sent.
						deleteSetting();
					}
					
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				
			}
        	
        });	        

		try {
			longPressDialog.setContentView(dialogLayout);
			// Window attributes are set before show(); Data.adjustDialog runs after the dialog is
			// showing.
			UiHelper.setDialogAttributes(longPressDialog.getWindow()
					.getAttributes(), QuickCallSetting.this);
			longPressDialog.show();
			
			Data.adjustDialog(longPressDialog, QuickCallSetting.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only intents whose action is exactly "acticon_choose" are handled; all others go
		// straight to super.
		if (intent != null && "acticon_choose".equals(intent.getAction())) {
			try {
				selectedNumber = intent.getStringExtra(SELECT_NUM_KEY);
				chooseId = intent.getIntExtra("chooseId", -1);
				if(selectedNumber != null && !"".equals(selectedNumber) 
						&& chooseId > 0 && callBeans != null && callBeans.length >= chooseId){
					QuickCallSettingBean bean = new QuickCallSettingBean(chooseId, UiHelper.getContactName(selectedNumber), selectedNumber);
					callBeans[chooseId-1] = bean;
					adapter.setBeans(callBeans);
					ApplicationBase.getInstance();
					// The whole map is serialized again and saved for the current user. No server
					// call is made here.
					ApplicationBase.quickCallMap.put(chooseId, selectedNumber);
					ApplicationBase.getInstance();
					String quickCallMapStr = JsonUtils.toJson(ApplicationBase.quickCallMap);
					Data.saveString(Data.username +"_quickcall", quickCallMapStr);					
				}
			}
			catch(ArrayIndexOutOfBoundsException ex){
				ex.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// super is called for every intent, whether or not it was handled above.
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.back_btn:
			finish();
			break;
		case R.id.close_btn:
			if (longPressDialog != null && longPressDialog.isShowing()) {
				longPressDialog.cancel();
			}
			break;
		case R.id.title_right_txt:
		{
			// The label text selects the branch: "edit" switches the adapter into edit mode and
			// shows "ok", and "ok" does the reverse.
			String btnStr = ((TextView) v).getText().toString();
			if(getString(R.string.system_message_edit).equals(btnStr))
			{
				rightTitleTxt.setText(R.string.quick_call_setting_ok);
				adapter.setEditMode(true);
			}
			else if(getString(R.string.quick_call_setting_ok).equals(btnStr))
			{
				adapter.setEditMode(false);
				rightTitleTxt.setText(R.string.system_message_edit);
			}
			break;
		}
		}
		
	}
	
	/**
	 * 删除
	 */
	void deleteSetting()
	{
	    if(!Data.isLoggedIn(QuickCallSetting.this)){
    		UiHelper.showLoginDialog(QuickCallSetting.this);
    		return;
    	}
	    List<String> listNum = new ArrayList<String>();
	    // The server receives a one-element list holding the slot number as text; for example,
	    // slot 4 is sent as "4".
	    listNum.add(String.valueOf(chooseId));
	    UiHelper.showProgressDialog(QuickCallSetting.this, UiHelper.getString(R.string.quick_call_setting_tips3), true);
	    ApiClient.deleteQuickCall(QuickCallSetting.this, mHandler, MSG_DELETE_NUMBER, listNum);
	}

	/**
	 * 处理设置的返回
	 * @param settingsResponse
	 */
	private void handleSettingsResponse(String settingsResponse)
	{
		// mHandler has already rejected null and empty replies, so this check is only a guard for
		// other callers.
		if(settingsResponse == null || "".equals(settingsResponse)){
            return;
        }
		
		try
		{
			JSONObject resultJsnObj = new JSONObject(settingsResponse);
			// optBoolean gives false when "success" is missing or not a boolean, so such replies
			// change nothing.
			Boolean isSuccess = resultJsnObj.optBoolean("success");
			if(isSuccess){
				JSONObject resultObj = resultJsnObj.optJSONObject("result");
				// A missing or empty "result" object leaves the cache and grid unchanged.
				if (null != resultObj && resultObj.length() > 0) {
					// optString returns "" for a missing key, so slots absent from the reply end
					// up stored as empty.
					String phone1 = resultObj.optString("number1");
	                String phone2 = resultObj.optString("number2");
	                String phone3 = resultObj.optString("number3");
	                String phone4 = resultObj.optString("number4");
	                String phone5 = resultObj.optString("number5");
	                String phone6 = resultObj.optString("number6");
	                String phone7 = resultObj.optString("number7");
	                String phone8 = resultObj.optString("number8");
	                String phone9 = resultObj.optString("number9");
	                ApplicationBase.getInstance();
		            // The map is created if it is null and otherwise emptied, so no entry from an
		            // earlier load survives; all nine keys are then written.
		            if(ApplicationBase.quickCallMap == null){
		            	ApplicationBase.getInstance();
						ApplicationBase.quickCallMap = new HashMap<Integer, String>();
		        	}
		            else{
		            	ApplicationBase.getInstance();
	        	    	if(ApplicationBase.quickCallMap.size() > 0){
	        	    		ApplicationBase.getInstance();
		        	    	ApplicationBase.quickCallMap.clear();			//清空Map
	        	    	}
		            }
		           
	        	    ApplicationBase.getInstance();
					ApplicationBase.quickCallMap.put(1, phone1);
	        	    ApplicationBase.getInstance();
					ApplicationBase.quickCallMap.put(2, phone2);
	        	    ApplicationBase.getInstance();
					ApplicationBase.quickCallMap.put(3, phone3);
	        	    ApplicationBase.getInstance();
					ApplicationBase.quickCallMap.put(4, phone4);
	        	    ApplicationBase.getInstance();
					ApplicationBase.quickCallMap.put(5, phone5);
	        	    ApplicationBase.getInstance();
					ApplicationBase.quickCallMap.put(6, phone6);
	        	    ApplicationBase.getInstance();
					ApplicationBase.quickCallMap.put(7, phone7);
	        	    ApplicationBase.getInstance();
					ApplicationBase.quickCallMap.put(8, phone8);
	        	    ApplicationBase.getInstance();
					ApplicationBase.quickCallMap.put(9, phone9);
	                
	                ApplicationBase.getInstance();
					String quickCallMapStr = JsonUtils.toJson(ApplicationBase.quickCallMap);
	                // The cache is written only when serialization produced non-empty text.
	                if (null != quickCallMapStr && !"".equals(quickCallMapStr)) {
						Data.saveString(Data.username+"_quickcall", quickCallMapStr);
	                }
	                
	                refreshBeans();
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 刷新数据
	 * 
	 */
	private void refreshBeans() {
		String phone = null;
		// Built fresh so that slots absent from the map stay null. Each map key k is placed at
		// index k-1, so keys are expected to lie in 1..9.
		QuickCallSettingBean[] beans = new QuickCallSettingBean[9];
		
		QuickCallSettingBean bean = null;
		ApplicationBase.getInstance();
		Set<Integer> keys = ApplicationBase.quickCallMap.keySet();
		for (Integer key : keys) {
			ApplicationBase.getInstance();
			phone = ApplicationBase.quickCallMap.get(key);
			// Besides "" and null, the literal text "null" is skipped; optString produces that
			// text for a JSON null value.
			if (null != phone && !"".equals(phone) && !"null".equals(phone)) {				
				bean = new QuickCallSettingBean(key, UiHelper.getContactName(phone), phone);				
				beans[key-1] = bean;
			}
		}
		
		adapter.setBeans(beans);
		
		// callBeans keeps its own array object, so it receives the new beans element by element.
		for(int i=0;i<beans.length;i++){
			callBeans[i] = beans[i];
		}
		
		
		//以下部分为隐藏和显示编辑按钮之用
		phone = null;
		// Finds the first slot holding a non-empty number. Both outcomes below currently set the
		// edit label to GONE.
		for(int i=0;i<beans.length;i++){
			callBeans[i] = beans[i];
			bean = beans[i];
			if(bean == null){
				continue;
			}
			phone = bean.getCallPhone();
			if(null != phone && !"".equals(phone)){
				break;
			}
		}
		if(phone != null && !"".equals(phone)){
			rightTitleTxt.setVisibility(View.GONE);
		}
		else
		{
			rightTitleTxt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 处理删除某一项结果
	 * @param deleteResponse
	 */
	private void handleDeleteResponse(String deleteResponse)
	{
		if(deleteResponse == null || "".equals(deleteResponse)){
            return;
        }
		
		try
		{
			JSONObject resultJsnObj = new JSONObject(deleteResponse);
			Boolean isSuccess = resultJsnObj.optBoolean("success");
			if(isSuccess){
				// msg is read but not used on success.
				String msg = resultJsnObj.optString("msg");
				
				// The slot is cleared locally only after the server confirms. Its map entry is set
				// to "" rather than removed, and refreshBeans treats "" as an empty slot.
				callBeans[chooseId-1] = null;		// 覆盖
				adapter.setBeans(callBeans);
				ApplicationBase.getInstance();
				ApplicationBase.quickCallMap.put(chooseId, "");
				ApplicationBase.getInstance();
				String quickCallMapStr = JsonUtils.toJson(ApplicationBase.quickCallMap);
				Data.saveString(Data.username +"_quickcall", quickCallMapStr);	
				
			}
			else{
				String errorStr = resultJsnObj.optString("msg");
				// On failure the server's "msg" text is shown as a toast, and the local data stays
				// unchanged.
				UiHelper.showToast(QuickCallSetting.this, errorStr);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor during activity construction, so messages are
	 * handled on the main thread, where the views can be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {	
		    case MSG_SET_NUMBERS:		 //请求设置的回调
		    	UiHelper.dismissProgressDialog();
		    	// A null or empty reply shows a generic error toast and returns before
		    	// super.handleMessage.
		    	if(msg.obj != null && !"".equals(msg.obj)){
		    		handleSettingsResponse(msg.obj.toString());
		    	}
		    	else{
		    		UiHelper.showToast(QuickCallSetting.this, UiHelper.getString(R.string.quick_call_setting_error_tips));
		    		return;
		    	}
		        break;
		    case MSG_DELETE_NUMBER:
		    	try
		    	{
		    		UiHelper.dismissProgressDialog();
		    		
		    		if(msg.obj != null && !"".equals(msg.obj)){
				    	handleDeleteResponse(msg.obj.toString());
		    		}
			    	else{
			    		UiHelper.showToast(QuickCallSetting.this, UiHelper.getString(R.string.quick_call_setting_error_tips));
			    		return;
			    	}
		    	}
		    	catch(Exception ex){
 					ex.printStackTrace();
 				}
		    	break;
			}
			// Reached only through a break, that is, after a reply was handled or for an unknown
			// message code.
			super.handleMessage(msg);
		}};
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			AppLog.i("QuickCallSetting onActivityResult resultCode=" + resultCode);		
			// The branch is chosen by resultCode; requestCode is only passed on to super.
			switch(resultCode){
		   
			case 20:
				if(data != null){
					Bundle bundle = data.getExtras();
					if(bundle != null){
					    try{
					    	boolean isMoneyEnough = bundle.getBoolean("isMoneyEnough");
					    	String errorStr = bundle.getString("errorStr");
					    	AppLog.d("QuickCallSetting  onActivityResult isMoneyEnough=" + isMoneyEnough);
					    	// The error dialog is shown only when the "isMoneyEnough" extra is
					    	// true; a missing extra reads as false.
					    	if(isMoneyEnough){
					    		UiHelper.showErrorDialog(QuickCallSetting.this, true, errorStr);
					    	}
					    }catch(Exception ex){
					    	ex.printStackTrace();
					    }
					    // This returns before super.onActivityResult, which would show the refusal
					    // again. Code 20 without extras, and any other code, return as well.
					    return;
					}
				}
				
				return;	
			} 
			
			// Only result codes other than 20 reach the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}

}
