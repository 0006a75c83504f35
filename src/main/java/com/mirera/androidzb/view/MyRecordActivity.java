/*
 * Shows the account's recordings, queried with record_file_is_save "1" and record_file_is_delete
 * "0", in a list. It lets the user select and delete recordings, and a tap outside edit mode opens
 * a playback screen. Each resume starts a background load that posts its result through
 * postMessage to mHandler. mHandler fills the adapter and switches between the list and the empty
 * view with setListVisible. An "action_delete_record" broadcast carrying a RecordBean reaches
 * DeleteRecordReceiver, which forwards it to the same handler to drop the matching record. Edit
 * mode is keyed off the labels of the title-right text and the back button, and exitEditMode
 * restores both.
 */
package com.mirera.androidzb.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.RecordBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.OnDialogListener;
import unnamed.UiHelper;
import unnamed.RecordAdapter;
import unnamed.AppLog;
import unnamed.FileUtils;
import unnamed.RecordManager;

public class MyRecordActivity extends BaseActivity implements View.OnClickListener {
	Button backBtn;
	TextView titleTxt;
	TextView titleRightTxt;
	private Button delBtn;
	/**
	 * Shown only in edit mode; exitEditMode hides it again.
	 */
	private RelativeLayout optionLayout=null;
	/**
	 * Hidden while in edit mode and shown again when edit mode ends.
	 */
	private LinearLayout bottomTipsLayout=null;
	
	/**
	 * Shown in place of the list whenever setListVisible(false) runs, i.e. when there are no
	 * records.
	 */
	private LinearLayout noRecordLayout=null;

	
	private LinearLayout bottomLayout=null;
	
	TextView hintTxt=null;
	
	ListView recordListView=null;
	
	RecordAdapter adapter=null;
	
	/**
	 * Posted by LoadRecordsTask through postMessage with the queried list as obj.
	 */
	final public static int MSG_LOAD_RECORDS=1000;
	
	
	/**
	 * Posted by DeleteRecordReceiver with the RecordBean to remove as obj.
	 */
	private static final int MSG_DELETE_RECORD=1001;
	
	private DeleteRecordReceiver refreshReceiver=null;
	
	/**
	 * Raw AsyncTask: doInBackground delegates to fetchRecords, which hands its result to mHandler
	 * instead of returning it, so onPostExecute has nothing to deliver.
	 */
	class LoadRecordsTask extends AsyncTask{
		Context context=null;
		ArrayList<RecordBean> records=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void fetchRecords(Void... params){
			try{
				// Columns and arguments pair up by position: account = Data.username, save flag
				// "1", delete flag "0".
				String[] fields={"mirera_account","record_file_is_save","record_file_is_delete"};
				String[] selectionArgs={Data.username,"1","0"};
				List<RecordBean> records=RecordManager.queryRecords(context, fields, selectionArgs);
				// The list goes through mHandler so the adapter is changed on the main thread, not
				// on this background thread.
				postMessage(MSG_LOAD_RECORDS, records);
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		protected void finishLoad(Void result){
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The cast holds because loadRecords passes a Void[] array to execute.
			return this.fetchRecords((Void[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoad((Void)result);
		}
		
		public LoadRecordsTask(Context context){
			this.context=context;
		}
		
		
		
		
	}
	
	public static final String FIRST_RECORD_VIEW_EXTRA="first_record_view";

	private boolean firstRecordView=false;
	
	
	
	class DeleteRecordReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			AppLog.e("MyRecordActivity","===============================RefreshPageBroadcast action="+action);
			if("action_delete_record".equals(action)){
				// Same extra key that is used when a record is handed to RecordPlayActivity.
				RecordBean recordBean=(RecordBean) intent.getSerializableExtra("RecordBean");
				AppLog.e("MyRecordActivity","RefreshPageBroadcast  recordBean="+recordBean);
				if(recordBean!=null){
					// Routed to mHandler so removals and loads are applied in one place, in
					// message order.
					Message msg=mHandler.obtainMessage();
					msg.obj=recordBean;
					msg.what=MyRecordActivity.MSG_DELETE_RECORD;
					mHandler.sendMessage(msg);
				}
			}
		}
		
	}
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_LOAD_RECORDS:
				try{
					List<RecordBean> records=(List<RecordBean>) msg.obj;
					// A null or empty result shows the empty view instead of the list.
					if(records!=null&&records.size()>0){
						AppLog.e("MyRecordActivity","mHandler sAdapter.notifyDataChange");
						// Replaces the adapter's whole list rather than merging into it.
						adapter.setRecords(records);
						setListVisible(true);
					}else{
						setListVisible(false);
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case MSG_DELETE_RECORD:
				try{
					RecordBean recordBean=(RecordBean) msg.obj;
					AppLog.e("MyRecordActivity","mHandler DELETE_RECORD");
					if(recordBean!=null){
						// Removes at most one entry, the first whose id matches, straight from the
						// adapter's own list. Example: ids [5,7,9] and a broadcast for 7 remove
						// index 1, leaving [5,9].
						List<RecordBean> records=adapter.getRecords();
						if(records==null||records.size()==0)return ;
						for(int i=0;i<records.size();i++){
							RecordBean record=records.get(i);
							if(recordBean.getRecord_id()==record.getRecord_id()){
								records.remove(i);
								AppLog.e("MyRecordActivity","mHandler DELETE_RECORD  remove");
								break;
							}
						}
						AppLog.e("MyRecordActivity","mHandler DELETE_RECORD  notifyDataSetChanged");
						adapter.notifyDataSetChanged();
						
						// When that removal emptied the list, the empty view takes its place.
						if(adapter.getRecords()==null||adapter.getRecords().size()<=0){
							setListVisible(false);
						}
					}else{
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
		 	}
		super.handleMessage(msg);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_record_activity_view);
		ApplicationBase.getInstance().addActivity(this);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		refreshReceiver=new DeleteRecordReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("action_delete_record");
		UiHelper.registerAppReceiver(this, this.refreshReceiver, filter);
		initViews();
		Intent intent=this.getIntent();
		if(intent!=null){
			// When true, leaving this screen opens SettingActivity with the same flag before
			// finishing.
			firstRecordView=intent.getBooleanExtra(FIRST_RECORD_VIEW_EXTRA, false);
		}
		setListeners();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Login is requested when the account or its password is missing, but records still load
		// afterwards. Loading runs on every resume, so the list is refreshed whenever this screen
		// comes back to the front.
		if(Data.username==null||Data.username.equals("")||Data.password==null||Data.password.equals("")){
			UiHelper.showLoginDialog(this);
		}
		loadRecords();
	}
	
	private void initViews(){
		backBtn=(Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		titleTxt=(TextView)findViewById(R.id.title_txt);
		titleTxt.setText(R.string.my_record_title);
		titleRightTxt=(TextView)findViewById(R.id.title_right_txt);
		titleRightTxt.setText(R.string.system_message_edit);
		titleRightTxt.setOnClickListener(this);
		
		optionLayout=(RelativeLayout)findViewById(R.id.option_layout);
		
		bottomTipsLayout=(LinearLayout)findViewById(R.id.bottom_tips_ll);
		noRecordLayout=(LinearLayout)findViewById(R.id.no_record_ll);
		bottomLayout=(LinearLayout)findViewById(R.id.bottom_ll);
		// Both stay hidden until the first load decides between the list and the empty view.
		noRecordLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		
		delBtn=(Button)findViewById(R.id.del_btn);
		delBtn.setOnClickListener(this);
		
		recordListView=(ListView)findViewById(R.id.system_msg_listView);
		// The adapter starts with no records, which is why later code checks getRecords() for
		// null.
		adapter=new RecordAdapter(this, null);
		recordListView.setAdapter(adapter);
	}
	
	private void loadRecords(){
		// A fresh task is needed each time because an AsyncTask instance can be executed only
		// once.
		LoadRecordsTask task=new LoadRecordsTask(this);
		task.execute(new Void[0]);
	}
	
	private void setListeners(){
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecordBean record=(RecordBean) adapter.getItem(position);
				// In edit mode a tap only flips the item's selection; otherwise it opens the
				// playback screen.
				if(adapter.isEditMode()){
					record.setSelect(!record.isSelect());
					adapter.updateSelectAllState(false);
					adapter.notifyDataSetChanged();
				}else{
					try{
						MobclickAgent.onEvent(MyRecordActivity.this, "mine_setup_recording_cellOpen");
					}catch(Exception e){
						e.printStackTrace();
					}
					Intent intent=new Intent();
					intent.setClass(MyRecordActivity.this, RecordPlayActivity.class);
					intent.putExtra("RecordBean", record);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// The back key finishes even in edit mode, whereas the back button first only leaves edit
		// mode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(firstRecordView){
				Intent intent=new Intent();
				intent.putExtra(FIRST_RECORD_VIEW_EXTRA, true);
				intent.setClass(this, SettingActivity.class);
				startActivity(intent);
			}
			finish();
			ret=true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				// The back button reads "cancel" only while in edit mode, so its label tells which
				// mode is active.
				if(backBtn.getText().toString().equals(this.getString(R.string.cancel))){
					this.exitEditMode();
				}else{
					if(firstRecordView){
						Intent intent=new Intent();
						intent.putExtra(FIRST_RECORD_VIEW_EXTRA, true);
						intent.setClass(this, SettingActivity.class);
						startActivity(intent);
					}
					finish();
				}
				
				break;
			case R.id.title_right_txt:
				try{
					// The label cycles: edit enters edit mode and becomes select-all; select-all
					// selects every item and becomes cancel-select-all; cancel-select-all clears
					// the selection and becomes select-all again.
					String hint=((TextView)v).getText().toString();
					if(this.getString(R.string.system_message_edit).equals(hint)){
						try{
							MobclickAgent.onEvent(MyRecordActivity.this, "mine_setup_recording_edit");
						}catch(Exception e){
							e.printStackTrace();
						}
						titleRightTxt.setText(R.string.system_message_selectedAll);
						optionLayout.setVisibility(View.VISIBLE);
						bottomTipsLayout.setVisibility(View.GONE);
						backBtn.setText(R.string.cancel);
						// Drops the button's icon so only the cancel text shows.
						backBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						this.adapter.setEditMode(true);
					}else if(this.getString(R.string.system_message_selectedAll).equals(hint)){
						this.adapter.setSelectAll(true);
						titleRightTxt.setText(R.string.system_message_cancel_selectedAll);
					}else if(this.getString(R.string.system_message_cancel_selectedAll).equals(hint)){
						this.adapter.setSelectAll(false);
						titleRightTxt.setText(R.string.system_message_selectedAll);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
				
				
			case R.id.del_btn:
				// The confirm dialog appears only when at least one record is selected.
				if(!adapter.hasSelected()){
					Toast.makeText(this, R.string.my_record_del_null_tips, Toast.LENGTH_SHORT).show();
				}else{
					this.showDeleteDialog();
				}
				break;
			default:
				break;
				
		}
	}
	
	private void showDeleteDialog(){
		try{
			UiHelper.showConfirmDialog(this, getString(R.string.contact_main_dialog_delete), getString(R.string.more_cancel), 
				getString(R.string.my_record_delete_tips), null, new OnDialogListener(){

					@Override
					public void onSelected(int selectIndex,Object obj) {
						// Only selectIndex 1 deletes; any other choice leaves everything as it
						// was.
						if(selectIndex==1){
							try{
								List<RecordBean> records=adapter.getRecords();
								List<RecordBean> delRecords=new ArrayList<RecordBean>();
								
								for(int i=0;i<records.size();i++){
									RecordBean recordLog=records.get(i);
									if(recordLog.isSelect()){
										delRecords.add(recordLog);
									}
								}
								if(delRecords.size()>0){
									// Files and list entries are removed only if the stored
									// records were deleted; on failure the list is untouched, but
									// edit mode is still left below.
									boolean success=RecordManager.deleteRecords(MyRecordActivity.this,delRecords);
									if(success){
										for(int i=0;i<delRecords.size();i++){
											RecordBean recordLog=delRecords.get(i);
											String recordFileStoragePath=recordLog.getRecord_file_storage_path();
											if(recordFileStoragePath!=null&&!("").equals(recordFileStoragePath)){
												FileUtils.deleteFile(recordFileStoragePath);
											}
										}
										
										// Removal goes through the iterator so the adapter's list
										// can shrink while it is being walked.
										for (Iterator<RecordBean> iterator = records.iterator(); iterator.hasNext();){
											RecordBean recordLog=iterator.next();
											if(recordLog.isSelect()) iterator.remove();
										}
										
										Toast.makeText(MyRecordActivity.this, R.string.system_message_del_successtips, Toast.LENGTH_SHORT).show();
									}
								
								}
								// Runs whether or not anything was deleted; it also switches to
								// the empty view if the list is now empty.
								exitEditMode();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						
					}} , null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void postMessage(int what,Object object)
	{
		// Called from the load task's background thread; sending to mHandler moves the work onto
		// the main thread.
		Message msg=Message.obtain();
		msg.obj=object;
		msg.what=what;
		mHandler.sendMessage(msg);
	}
	
	private void exitEditMode(){
		try{
			titleRightTxt.setText(R.string.system_message_edit);
			optionLayout.setVisibility(View.GONE);
			bottomTipsLayout.setVisibility(View.VISIBLE);
			backBtn.setText(R.string.back);
			this.adapter.setEditMode(false);
			if(adapter.getRecords()==null||adapter.getRecords().size()<=0){
				this.setListVisible(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setListVisible(boolean visible){
		if(visible){
			titleRightTxt.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			noRecordLayout.setVisibility(View.GONE);
			recordListView.setVisibility(View.VISIBLE);
		}else{
			// Hiding the edit label with the list keeps edit mode out of reach when there is
			// nothing to edit.
			titleRightTxt.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			noRecordLayout.setVisibility(View.VISIBLE);
			recordListView.setVisibility(View.GONE);
		}
	}
}
