/*
 * Message center screen that lists four fixed message categories, each filled with its latest
 * local data, and opens the chosen one in MessageListSuperActivity. Loading runs in
 * LoadMessagesTask off the main thread: it fills placeholder beans from the message_tb table and
 * posts them to mHandler. With type 1 it also passes the highest stored message id to ApiClient,
 * whose reply comes back as loadWhat. Other screens reach this one by broadcast, and
 * MessageReceiver turns the read, delete and system-refresh actions into handler messages. As a
 * result every adapter change happens on the main thread.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.MessageCenterBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageCenterAdapter;
import unnamed.MessageDbHelper;
import unnamed.UnreadMessageTask;
import unnamed.MessageSyncTask;
import unnamed.AppLog;
import unnamed.ApiClient;
import unnamed.UiHelper;

/**
 * 消息中心
 * 
 */
public class MessageCenterActivity extends BaseActivity {
	/**
	 * Reply code for the server request issued by LoadMessagesTask type 1, while refreshWhat
	 * carries lists loaded locally.
	 */
	final int loadWhat=401;
	final int refreshWhat=402;
	ListView listView;
	LayoutInflater inflater;
	MessageCenterAdapter adapter;
	public static final int MSG_MESSAGE_READ = 403;//会话消息处理
	public static final int MSG_MESSAGE_DELETE = 404;//删除消息
	public static final int MSG_SYSTEM_REFRESH = 405;//系统消息刷新
	public static final String ACTION_MESSAGE_READ = "action_message_read";
	public static final String ACTION_MESSAGE_DELETE = "action_message_delete";
	public static final String ACTION_SYSTEM_MESSAGE_REFRESH ="system_message_refresh_action";
	
	public static final String ACTION_LOCAL_PUSH_MESSAGE = "action_local_push_message";
	/**
	 * Built on the main thread, so messages posted from LoadMessagesTask's background thread or by
	 * ApiClient are handled where the adapter may be updated.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case loadWhat:
				try{
					// The sync task starts on every server reply before the reply is checked, so
					// it also runs when the reply is empty.
					new MessageSyncTask().execute();
					if(msg.obj!=null && !"".equals(msg.obj)){
						List<MessageCenterBean> messages=(List<MessageCenterBean>) msg.obj;
						// A positive arg1 sends the tips broadcast and reloads the four categories
						// from the database, here on the main thread, before replacing the adapter
						// data.
						if(msg.arg1>0){
							//发送广播通知刷新消息提示
							Intent intent=new Intent();
							intent.setAction("more_msgtips_action");
							MessageCenterActivity.this.sendBroadcast(intent);
							List<MessageCenterBean> beans=buildDefaultMessages();
							MessageDbHelper.fillMessages(ApplicationBase.getInstance(), "message_tb", beans);
							adapter.setData(beans);
						}
						// A non-empty reply list is handed to UnreadMessageTask to process in the
						// background.
						if(messages!=null && messages.size()>0){
							//更新未读会话消息
							new UnreadMessageTask().execute(messages);
						}
					}else{
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case refreshWhat:
				try{
					if(msg.obj!=null && !"".equals(msg.obj)){
						List<MessageCenterBean> list=(List<MessageCenterBean>) msg.obj;
						adapter.setData(list);
					}else{
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_MESSAGE_READ://处理小红点
				try{
					if(msg.obj!=null && !"".equals(msg.obj)){
						String messageType = (String)msg.obj;
						if (messageType == null
								|| messageType.length() == 0) {
							return;
						}
						// Only the first category whose messageType equals the broadcast type has
						// its red count set to "0". The same list is then set on the adapter again
						// to redraw it, even when no category matched.
						List<MessageCenterBean> list = adapter.getData();
						if (list == null || list.size() == 0) {
							return;
						}
						for (int i = 0; i < list.size(); i++) {
							MessageCenterBean messageBean = list.get(i);
							if (messageBean == null)
								continue;
							final String messageType2 = messageBean.getMessageType();
							if (messageType.equals(messageType2)) {
								//使得小红点消失
								messageBean.setRed_num("0");
								break;
							}
						}
						adapter.setData(list);
					}else{
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_MESSAGE_DELETE://处理删除后的消息列表
				try{
					if(msg.obj!=null && !"".equals(msg.obj)){
						MessageCenterBean messageBean = (MessageCenterBean)msg.obj;
						if (messageBean == null) {
							return;
						}
						String messageType = messageBean.getMessageType();
						if (messageType == null
								|| messageType.length() == 0) {
							return;
						}
						List<MessageCenterBean> list = adapter.getData();
						if (list == null || list.size() == 0) {
							return;
						}
						// After a delete, the matching category keeps its position but takes the
						// id and title of the bean carried by the broadcast.
						for (int i = 0; i < list.size(); i++) {
							MessageCenterBean messageBean2 = list.get(i);
							if (messageBean2 == null)
								continue;
							final String messageType2 = messageBean2.getMessageType();
							if (messageType.equals(messageType2)) {
								//更新数据
								messageBean2.setId(messageBean.getId());
								messageBean2.setTitle(messageBean.getTitle());
								break;
							}
						}
						adapter.setData(list);
					}else{
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_SYSTEM_REFRESH:
				// Type 0 reloads only from the database, with no server request.
				new LoadMessagesTask(MessageCenterActivity.this, 0).execute();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public MessageReceiver messageReceiver;
	

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_center_view);
		ApplicationBase.getInstance().addActivity(this);
		initViews();
		initListeners();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Each new intent reloads with type 1, so reopening this screen refreshes local data and
		// also queries the server.
		super.onNewIntent(intent);
		//推送消息
		new LoadMessagesTask(this, 1).execute();
	}
	
	private void initViews(){
		try{
			inflater=LayoutInflater.from(this);
			listView = (ListView) findViewById(R.id.listView);
			// The adapter starts with no data, and initData fills it with the placeholder
			// categories.
			adapter=new MessageCenterAdapter(this,null);
			listView.setAdapter(adapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化数据 注册消息监听器
	 */
	private void initData() {
		try {
			messageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			// 会话页消息读取
			filter.addAction(ACTION_MESSAGE_READ);
			// 会话页消息删除
			filter.addAction(ACTION_MESSAGE_DELETE);
			// 系统消息刷新
			filter.addAction(ACTION_SYSTEM_MESSAGE_REFRESH);

			// Registered here and unregistered in onDestroy, so broadcasts from other screens
			// update this list for as long as the activity exists.
			UiHelper.registerAppReceiver(this, messageReceiver, filter);
			// The four empty categories are shown at once, so the list has its rows before
			// LoadMessagesTask replaces them with filled copies.
			List<MessageCenterBean> beans=buildDefaultMessages();
			adapter.setData(beans);
			//推送消息
			new LoadMessagesTask(this, 1).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化点击事件
	 */
	private void initListeners(){
		try{
			//监听category点击事件，跳转MessageListSuperActivity
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					AppLog.e("MessageCenterActivity", "onItemClick position="+position);
					try {
						MessageCenterAdapter adapter=(MessageCenterAdapter) listView.getAdapter();
						// The clicked bean is passed whole under the key MessageCenterBean, the
						// same key the delete broadcast carries.
						MessageCenterBean messageBean = (MessageCenterBean) adapter.getItem(position);
						if(messageBean!=null ){
							final Intent intent=new Intent();
							intent.putExtra("MessageCenterBean", messageBean);
							intent.setClass(MessageCenterActivity.this, MessageListSuperActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// 按钮点击
	public void OnClickBar(View v) {
		switch (v.getId()) {
		case R.id.back_btn: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// 注销消息监听器
			if (messageReceiver != null) {
				unregisterReceiver(messageReceiver);
				messageReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always returns four beans in the same order, with messageType set to "8", "9", "10" and "11"
	 * and nothing else set. MessageDbHelper.fillMessages receives them to fill, and the read and
	 * delete handlers find rows by these type strings.
	 */
	private List<MessageCenterBean> buildDefaultMessages(){
		List<MessageCenterBean> beans=new ArrayList<MessageCenterBean>();
		try{
			MessageCenterBean bean1=new MessageCenterBean();
			bean1.setMessageType("8");
			beans.add(bean1);
			
			MessageCenterBean bean2=new MessageCenterBean();
			bean2.setMessageType("9");
			beans.add(bean2);
			
			MessageCenterBean bean3=new MessageCenterBean();
			bean3.setMessageType("10");
			beans.add(bean3);
			
			MessageCenterBean bean4=new MessageCenterBean();
			bean4.setMessageType("11");
			beans.add(bean4);
		}catch(Exception e){
			e.printStackTrace();
		}
		return beans;
	}
	
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent == null) {
				return;
			}
			final String action = intent.getAction();

			if (ACTION_MESSAGE_READ.equals(action)) {//会话消息处理消息
				try {
					// A missing messageType is still posted, and the handler then returns without
					// touching the list because obj is null.
					final String messageType = intent.getStringExtra("messageType");
					Message msg=new Message();
					msg.what=MSG_MESSAGE_READ;
					msg.obj=messageType;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (ACTION_MESSAGE_DELETE.equals(action)) {// 会话消息删除清除
				try {
					// Delete broadcasts without a bean are dropped here, so the handler only ever
					// receives a non-null bean.
					final MessageCenterBean messageBean = (MessageCenterBean)intent.getSerializableExtra("MessageCenterBean");
					if(messageBean!=null){
						Message msg=new Message();
						msg.what=MSG_MESSAGE_DELETE;
						msg.obj=messageBean;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (ACTION_SYSTEM_MESSAGE_REFRESH.equals(action)) {
				mHandler.sendEmptyMessage(MSG_SYSTEM_REFRESH);
			}
		}
	}
	/**
	 * 从本地读取消息 
	 * 
	 */
	class LoadMessagesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the context passed by the caller. type 0 only reloads from the database, while any
		 * other value, as initData and onNewIntent pass with 1, also requests messages from the
		 * server.
		 */
		Context context = null;
		/**
		 * 0 加载本地数据 1推送离线消息
		 */
		int type = 0;

		public LoadMessagesTask(Context context, int type) {
			this.context = context;
			this.type = type;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/** {@inheritDoc} */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Both branches post refreshWhat first, so the list shows local data before any
				// server reply arrives.
				if (type == 0) {// 加载数据
					List<MessageCenterBean> beans=buildDefaultMessages();
					MessageDbHelper.fillMessages(ApplicationBase.getInstance(), "message_tb", beans);
					Message msg=Message.obtain();
					msg.obj=beans;
					msg.what=refreshWhat;
					mHandler.sendMessage(msg);
				}else{// 加载数据，推送消息请求
					List<MessageCenterBean> beans=buildDefaultMessages();
					MessageDbHelper.fillMessages(ApplicationBase.getInstance(), "message_tb", beans);
					Message msg=Message.obtain();
					msg.obj=beans;
					msg.what=refreshWhat;
					mHandler.sendMessage(msg);
					
					// The highest message id in the local table is passed to
					// ApiClient.requestMessages together with loadWhat as the reply code.
					int sql = MessageDbHelper.getMaxMessageId(ApplicationBase.getInstance());
					ApiClient.requestMessages(ApplicationBase.getInstance(), mHandler, loadWhat,sql);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(final Void result) {
			handleResult(result);
		}

		/**
		 * Only calls the base onPostExecute, since doInBackground always returns null and all
		 * results travel through mHandler.
		 */
		protected void handleResult(final Void result) {
			super.onPostExecute(result);
		}
	}
	
	
}
