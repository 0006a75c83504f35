/*
 * Shows one category of first-level messages (codes 8 to 11, taken from the MessageCenterBean
 * extra) from the local message table, paged into a pull-to-refresh list. onCreate finds the
 * views, sets the listeners, then calls initData, which picks the title and page size and starts a
 * MessageLoadTask. The task marks the category read, queries its undeleted rows from the last 180
 * days newest first into allMessages, and posts MSG_PAGE_LOADED. mHandler then appends the first
 * page to shownMessages, and the list footer calls loadMore for each further page. A tap logs an
 * analytics event and routes by summary type to a screen, a call or a URL, and a long press opens
 * a reusable dialog to soft-delete or copy the message.
 */
package com.mirera.androidzb.view;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.MessageBean;
import com.mirera.androidzb.bean.MessageCenterBean;
import com.mirera.androidzb.fragment.HomeFragmentActivity;
import com.mirera.androidzb.pullrefresh.PullToRefreshBase;
import com.mirera.androidzb.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.UiHelper;
import unnamed.MessageListAdapter;
import unnamed.MessageDbHelper;
import unnamed.UrlHelper;
import unnamed.AppLog;
import unnamed.DateUtils;
import unnamed.ApiClient;

/**
 * 消息相关activity，此activity适用于:账户，积分，提醒，优惠的一级消息
 */
public class MessageListSuperActivity extends BaseActivity {
	public LinearLayout emptyLayout; // 空页面
	public ListView listView; // listView
	public TextView titleView; //标题
	/**
	 * Supplies messageType, the unread count that decides whether to mark rows read, and the id
	 * compared on delete to decide whether the center entry must be refreshed.
	 */
	public MessageCenterBean messageCenter; // 传过来的消息中心
	MessageListAdapter adapter;
	public Intent intent = null;
	/**
	 * Set by the click and long-click listeners before handleItemClick or the dialog buttons read
	 * it, so every action applies to the most recently touched row.
	 */
	public MessageBean selectedMessage; // 被点击的消息
	/**
	 * Created once together with the dialog; only its visibility changes on each later show.
	 */
	LinearLayout copyLayout; // 复制
	public Dialog dialog;
	private PullToRefreshListView refreshListView;
	/**
	 * Index in allMessages of the first message not yet shown; after each page it becomes that
	 * page's end index, so shownMessages always holds allMessages[0, pageOffset).
	 */
	private int pageOffset = 0; // 当前加载到的元素的索引
	/**
	 * Replaced as a whole by the query result in MessageLoadTask, not appended to.
	 */
	List<MessageBean> allMessages = new ArrayList<MessageBean>(); // 所有的数据	
	List<MessageBean> shownMessages = new ArrayList<MessageBean>(); // 当前显示的消息列表
	public String messageType;// 消息类型，8账户，9积分，10提醒，11优惠
	/**
	 * Static, so it is shared by all instances; a type outside 8 to 11 leaves it at its previous
	 * value, which is 0 before any instance sets it.
	 */
	public static int pageSize = 0;// 每页加载的条数，8账户，9积分每页加载20条，10提醒，11优惠每页加载5条
	// 常量
	public static final int MSG_SYNC_DONE = 401; // 同步消息完成
	public static final int MSG_PAGE_LOADED = 402; // 从本地加载某一页消息
	/**
	 * Built on the thread that creates the activity, so messages posted from MessageLoadTask's
	 * worker thread are handled there and may touch the views.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Reloads page 0 from the database when msg.obj is null, is "", or is a non-empty
			// list; a non-null empty list reloads nothing.
			case MSG_SYNC_DONE: // 同步消息完成
				try {
					UiHelper.dismissProgressDialog();
					if (msg.obj == null || "".equals(msg.obj)) { // 如果没有下载到消息则从本地数据库获取
						new MessageLoadTask(MessageListSuperActivity.this,
								0, MSG_PAGE_LOADED).execute();
					} else {
						@SuppressWarnings("unchecked")
						List<MessageBean> msgdatas = (List<MessageBean>) msg.obj;
						if (msgdatas != null && msgdatas.size() > 0) {
							new MessageLoadTask(MessageListSuperActivity.this,
									0, MSG_PAGE_LOADED).execute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_PAGE_LOADED:// 从本地加载消息完成
				try {
					// allMessages is empty here when the query found no rows within the window,
					// and then only the empty-page layout is shown.
					if (allMessages == null || allMessages.size() == 0) { // 如果没消息
						emptyLayout.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					} else {
						int startIndex = pageOffset;// 开始加载的索引
						int endIndex = pageOffset + pageSize;// 结束加载的索引
						boolean hasMoreData = true;// 是否还有更多的数据
						// Uses >= so an exact fit ends paging at once: with pageSize 5 and 10
						// messages, the second page gives endIndex 10, hasMoreData false, and no
						// empty extra load is offered. With 12 messages the pages are 0–5, 5–10,
						// then 10–15 clamped to 10–12.
						if (endIndex >= allMessages.size()) {
							endIndex = allMessages.size();
							hasMoreData = false;
						}
						// subList is a view of allMessages; addAll copies its elements into
						// shownMessages.
						shownMessages.addAll(allMessages.subList(startIndex,
								endIndex));
						pageOffset = endIndex;
						adapter.setData(shownMessages);
						emptyLayout.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
						refreshListView.setHasMoreData(hasMoreData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_account_view);
		ApplicationBase.getInstance().addActivity(this);
		// Order matters: setListeners and initData use listView, titleView and refreshListView,
		// which initViews assigns.
		initViews(); // 初始化控件
		setListeners(); // 设置监听
		initData();// 初始化数据
	}
	
	/**初始化控件*/
	public void initViews(){
		try {
			emptyLayout = (LinearLayout) this.findViewById(R.id.no_msg_ll);
			titleView = (TextView) this.findViewById(R.id.title);

			refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
			// The plain ListView inside the pull-to-refresh widget; the adapter, styling and item
			// listeners are all attached to it.
			listView = refreshListView.getRefreshableView();
			configureListView();

			// With pull-down and pull-load disabled, the footer is left as the load-more control,
			// and its refresh callback below pages in more of allMessages.
			refreshListView.setPullRefreshEnabled(false); // 禁止下拉刷新
			refreshListView.setPullLoadEnabled(false);
			refreshListView.setFooterEnabled(true); // 启用上拉刷新
			refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					loadMore();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void configureListView() {
		try {
			// A transparent cache colour hint keeps the list background from turning black while
			// scrolling, as the trailing note says.
			listView.setCacheColorHint(getResources().getColor(
					android.R.color.transparent));// 可以使背景不再黑屏
			listView.setDivider(null);
			listView.setFadingEdgeLength(0);
			listView.setSelector(android.R.color.transparent);
			listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
			listView.setFastScrollEnabled(false);
			listView.setScrollingCacheEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**初始化数据*/
	public void initData() {
		try {
			intent = this.getIntent();
			if (intent != null) {
				messageCenter = (MessageCenterBean) intent
						.getSerializableExtra("MessageCenterBean");
				// Without this extra nothing else is set up: no title, no adapter and no load.
				if (messageCenter != null) {
					messageType = messageCenter.getMessageType();
					// Maps the type code to a title and page size: 8 and 9 load 20 per page, 10
					// and 11 load 5.
					if ("8".equals(messageType)) {
						titleView.setText(UiHelper
								.getString(R.string.message_account_title));
						pageSize = 20;
					} else if ("9".equals(messageType)) {
						titleView.setText(UiHelper
								.getString(R.string.message_score_title));
						pageSize = 20;
					} else if ("10".equals(messageType)) {
						titleView.setText(UiHelper
								.getString(R.string.message_remind_title));
						pageSize = 5;
					} else if ("11".equals(messageType)) {
						titleView.setText(UiHelper
								.getString(R.string.message_favorable_title));
						pageSize = 5;
					}
					// Starts with null data; the MSG_PAGE_LOADED handler fills it once the load
					// task posts.
					adapter = new MessageListAdapter(this, null, this.messageType);
					listView.setAdapter(adapter);
					startLoading();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**开始加载*/
	public void startLoading() {
		Intent intent = this.getIntent();
		if (intent != null) {
			try {
				// The msg_flag extra is only logged; both launch paths load the same way.
				String systemMsg = intent.getStringExtra("msg_flag");
				AppLog.e("MessageAccountActivity", "systemMsg fromStatusBarClick=" + systemMsg);
				// Type 0 selects the local-database branch of runTask, which reports back with
				// MSG_PAGE_LOADED.
				new MessageLoadTask(this, 0, MSG_PAGE_LOADED).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**设置监听*/
	public void setListeners() {
		try {
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					try {
						// The pull-to-refresh widget wraps the adapter in a HeaderViewListAdapter,
						// so the item is read from the wrapped MessageListAdapter; the raw
						// position is passed to it unchanged.
						if (listView.getAdapter() instanceof HeaderViewListAdapter) {
							MessageBean data = (MessageBean) ((MessageListAdapter) ((HeaderViewListAdapter) listView
									.getAdapter()).getWrappedAdapter())
									.getItem(position);
							if (data != null) {
								selectedMessage = data;
								// Copy is offered only for types 10 and 11 with non-empty content;
								// every other case shows delete and cancel only.
								if("10".equals(data.getMessageType())||"11".equals(data.getMessageType())){
									if(data.getContent() != null && data.getContent().length() > 0){
										showActionDialog(true);
									}else{
										showActionDialog(false);
									}
								}else{
									showActionDialog(false);
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true consumes the long press, so the item-click listener does not
					// also fire.
					return true;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						if (listView.getAdapter() instanceof HeaderViewListAdapter) {
							MessageBean data = (MessageBean) ((MessageListAdapter) ((HeaderViewListAdapter) listView
									.getAdapter()).getWrappedAdapter())
									.getItem(position);
							if (data != null) {
								selectedMessage = data;
								handleItemClick();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**单击某条消息*/
	public void handleItemClick() {
		// Analytics and navigation run in separate try blocks, so a failed event still lets the
		// tap navigate.
		if (selectedMessage != null) {
			try {
				// Each of the four types logs a "message_structured" event under its own key, with
				// the same value for all four on a click.
				if ("8".equals(selectedMessage
						.getMessageType())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("\u8d26\u6237\u6d88\u606f",
							"\u70b9\u51fb\u94fe\u63a5");
					 MobclickAgent.onEvent(this,
					 "message_structured", map);
				} else if ("9".equals(selectedMessage
						.getMessageType())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("\u79ef\u5206\u6d88\u606f",
							"\u70b9\u51fb\u94fe\u63a5");
					 MobclickAgent.onEvent(this,
					 "message_structured", map);
				} else if ("10".equals(selectedMessage
						.getMessageType())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("\u901a\u59b9\u63d0\u9192",
							"\u70b9\u51fb\u94fe\u63a5");
					 MobclickAgent.onEvent(this,
					 "message_structured", map);
				} else if ("11".equals(selectedMessage
						.getMessageType())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("\u4f18\u60e0\u6d3b\u52a8",
							"\u70b9\u51fb\u94fe\u63a5");
					 MobclickAgent.onEvent(this,
					 "message_structured", map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Routes by summary type: 1–7, 9, 11 and 13 open a fixed screen; 10, 12 and 14
				// open HomeFragmentActivity at tab/subtab (2,1), (1,0) and (0,0); 8 dials a
				// number; an empty or null type opens the URL. Other values do nothing.
				String summaryType = selectedMessage.getSummary_type();
				if ("1".equals(summaryType)) {// 我的定时
					launchActivity(this,
							com.mirera.androidzb.view.TimingCallbackActivity.class);
				} else if ("2".equals(summaryType)) {// 我的反馈
					launchActivity(this,
							com.mirera.androidzb.view.FeedbackActivity.class);
				} else if ("3".equals(summaryType)) {// 回拨设置
					launchActivity(this,
							com.mirera.androidzb.view.DialSettingActivity.class);
				} else if ("4".equals(summaryType)) {// 通话记录
					launchActivity(
							this,
							com.mirera.androidzb.view.MyRecordActivity.class);
				} else if ("5".equals(summaryType)) {// 账户充值
					launchActivity(this, com.mirera.androidzb.view.MainAccountPayActivity.class);
				} else if ("6".equals(summaryType)) {// 账户转让
					launchActivity(this,
							com.mirera.androidzb.view.AccountGiveActivity.class);
				} else if ("7".equals(summaryType)) {// 一键回拨
					launchActivity(
							this,
							com.mirera.androidzb.view.QuickCallSetting.class);
				} else if ("8".equals(summaryType)) {// 拨打电话
					String url = selectedMessage.getSummary_url();
					if(url == null || url.length() == 0)
						return;
					// Finds the first "&"-separated part starting with "tel=": for "a=1&tel=12345"
					// the phone is "12345". A URL with no "&" is a single part.
					String[] array = url.split("&");
					String phone = null;
					if (array != null && array.length != 0) {
						for (int i = 0; i < array.length; i++) {
							if (array[i].startsWith("tel=")) {
								// Because the part starts with "tel=", indexOf returns 0 and the
								// number starts at index 4.
								int phoneNumberStartIndex = array[i]
										.indexOf("tel=") + "tel=".length();
								phone = array[i]
										.substring(phoneNumberStartIndex);
								break;
							}
						}
						if (phone != null && phone.length() != 0) {// 进行拨打操作
							UiHelper.callNumber(this, "", phone,null,-1,phone);
						}
					}
				} else if ("9".equals(summaryType)) {
					launchActivity(this, com.mirera.androidzb.view.PhoneNumberAuthenticateActivity.class);
				} else if ("10".equals(summaryType)) {
					Intent intent = new Intent();
					intent.setClass(this,
							com.mirera.androidzb.fragment.HomeFragmentActivity.class);
					intent.putExtra(HomeFragmentActivity.TAB_INDEX_KEY,
							2);
					intent.putExtra(HomeFragmentActivity.SUB_TAB_INDEX_KEY,
							1);
					startActivity(intent);
				} else if ("11".equals(summaryType)) {
					 launchActivity(this, com.mirera.androidzb.wxapi.QuickRechargeActivity.class);
				} else if ("12".equals(summaryType)) {
					Intent intent = new Intent();
					intent.setClass(this,
							com.mirera.androidzb.fragment.HomeFragmentActivity.class);
					intent.putExtra(HomeFragmentActivity.TAB_INDEX_KEY,
							1);
					intent.putExtra(HomeFragmentActivity.SUB_TAB_INDEX_KEY,
							0);
					startActivity(intent);
				} else if ("13".equals(summaryType)) {
						launchActivity(this, com.mirera.androidzb.DialQQList.class);
				} else if ("14".equals(summaryType)) {
					Intent intent = new Intent();
					intent.setClass(this,
							com.mirera.androidzb.fragment.HomeFragmentActivity.class);
					intent.putExtra(HomeFragmentActivity.TAB_INDEX_KEY,
							0);
					intent.putExtra(HomeFragmentActivity.SUB_TAB_INDEX_KEY,
							0);
					startActivity(intent);
				}else if("".equals(summaryType) || summaryType == null){
					String url = selectedMessage.getSummary_url();
					// startsWith("http") accepts both http and https URLs; other schemes are
					// ignored.
					if(url != null && url.length() != 0 && url.startsWith("http")){
						// A URL ending in "apk" is opened by an external viewer only if
						// UrlHelper.canHandleIntent accepts a probe web view intent; otherwise the
						// tap does nothing. All other URLs open in BrowseActivity under "urlKey".
						if (url.toLowerCase().endsWith("apk")) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri data = Uri.parse("http://www.baidu.com");
							intent.setData(data);
							if (UrlHelper.canHandleIntent(this, intent)) {
								Uri uri = Uri.parse(url);
								intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}else{
							Intent intent = new Intent();
							 intent.setClass(this,com.mirera.androidzb.view.BrowseActivity.class);
							 intent.putExtra("urlKey", url);
							 startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开activity
	 */
	public static void launchActivity(Context context, Class<?> cls) {
		// Static so any context can use it; a failure to start the activity is printed and
		// swallowed.
		try {
			Intent intent = new Intent();
			intent.setClass(context, cls);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**删除选中的消息*/
	public void deleteSelectedMessage() {
		// Needs a selected message, the center bean and the adapter; if any is missing the delete
		// does nothing.
		if (selectedMessage != null && messageCenter != null && adapter != null) {
			try {
				if ("8".equals(selectedMessage
						.getMessageType())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("\u8d26\u6237\u6d88\u606f",
							"\u5220\u9664");
					 MobclickAgent.onEvent(this,
					 "message_structured", map);
				} else if ("9".equals(selectedMessage
						.getMessageType())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("\u79ef\u5206\u6d88\u606f",
							"\u5220\u9664");
					 MobclickAgent.onEvent(this,
					 "message_structured", map);
				} else if ("10".equals(selectedMessage
						.getMessageType())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("\u901a\u59b9\u63d0\u9192",
							"\u5220\u9664");
					 MobclickAgent.onEvent(this,
					 "message_structured", map);
				} else if ("11".equals(selectedMessage
						.getMessageType())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("\u4f18\u60e0\u6d3b\u52a8",
							"\u5220\u9664");
					 MobclickAgent.onEvent(this,
					 "message_structured", map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Soft delete: sets isDel to 1 on the row matching the current username and
				// msg_id. The load query keeps only isDel = 0, so the row is left out of later
				// loads.
				String[] cons = new String[] { "mirera_account",
						"msg_id" };
				String[] equelString = new String[] { "=", "=" };
				String[] conditions = new String[] {
						Data.username,
						selectedMessage.getId() };
				ContentValues value = new ContentValues();
				value.put("isDel", "1");
				long updateNum = MessageDbHelper
						.update(this,
								"message_tb", cons,
								equelString, conditions, value);
				if (updateNum > 0) {
					// When the deleted message is the one the center entry shows (same id), the
					// center is rewritten and "action_message_delete" is broadcast with the bean
					// for other screens.
					if (selectedMessage.getId().equals(messageCenter.getId())) {
						MessageDbHelper
								.updateMessageCenter(
										this,
										"message_tb",
										messageCenter);
						Intent intent = new Intent();
						intent.setAction("action_message_delete");
						intent.putExtra("MessageCenterBean", messageCenter);
						ApplicationBase.appContext.sendBroadcast(intent);
					}
					// Removes the first adapter item with the same id; allMessages and pageOffset
					// are not changed here.
					List<MessageBean> messageList = adapter.getData();
					if (messageList == null || messageList.size() == 0)
						return;
					for (Iterator iter = messageList.iterator(); iter
							.hasNext();) {
						MessageBean msg = (MessageBean) iter.next();
						if (msg != null
								&& selectedMessage.getId().equals(
										msg.getId())) {
							iter.remove();
							break;
						}
					}
					adapter.setData(messageList);
					if (messageList == null || messageList.size() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					} else {
						emptyLayout.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
					}
					// The success toast appears only when the update reported at least one changed
					// row.
					Toast.makeText(this,
							UiHelper.getString(R.string.message_delete_success),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onResume() {
		super.onResume();
	};

	/**
	 * Title-bar click handler; back_btn is the only id handled, and it closes the activity.
	 */
	public void OnClickBar(View v) {
		switch (v.getId()) {
		case R.id.back_btn: // 后退
			finish();
			break;
		}
	}

	/** 显示 删除，复制等dialog */
	public void showActionDialog(Boolean isShowCopy) {
		try {
			// The dialog is built once and reused; its buttons read selectedMessage at click time,
			// so they act on the latest long-pressed row.
			if (dialog == null) {
				dialog = new Dialog(this, R.style.mydialog);// 创建自定义样式dialog
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				// 获取布局View
				View view = LayoutInflater
						.from(this)
						.inflate(
								R.layout.showdialog_timing_callback_delete,
								null, false);
				LinearLayout deleteLayout = (LinearLayout) view
						.findViewById(R.id.delete_ll);
				copyLayout = (LinearLayout) view.findViewById(R.id.copy_ll);
				LinearLayout cancelLayout = (LinearLayout) view
						.findViewById(R.id.cancel_ll);
				cancelLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				deleteLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
						deleteSelectedMessage();
					}
				});
				copyLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
						if(UiHelper.copyText(MessageListSuperActivity.this, selectedMessage.getContent())){
							Toast.makeText(MessageListSuperActivity.this, R.string.message_copy_success_tips, Toast.LENGTH_SHORT).show();
						}

					}
				});
				dialog.setContentView(view);
				WindowManager.LayoutParams ll = dialog.getWindow().getAttributes();
				UiHelper.setDialogAttributes(ll, this);
			}
			// Set on every show, since the same dialog serves rows with and without copyable
			// content.
			if (isShowCopy) {
				copyLayout.setVisibility(View.VISIBLE);
			} else {
				copyLayout.setVisibility(View.GONE);
			}
			dialog.show();
			Data.adjustDialog(dialog, this);
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载更多 */
	private void loadMore() {
		try {
			// Same page arithmetic as the MSG_PAGE_LOADED handler: with pageSize 20, 45 messages
			// and pageOffset 40, it adds indices 40–44 and sets hasMoreData false.
			int startIndex = pageOffset;// 开始加载的索引
			int endIndex = pageOffset + pageSize;// 结束加载的索引
			boolean hasMoreData = true;// 是否还有更多的数据
			if (endIndex >= allMessages.size()) {
				endIndex = allMessages.size();
				hasMoreData = false;
			}
			for (int i = startIndex; i < endIndex; i++) {
				shownMessages.add(allMessages.get(i));
			}
			pageOffset = endIndex;

			adapter.setData(shownMessages);
			// Ends the widget's loading state before setHasMoreData decides whether the footer can
			// load again.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.reset();
			refreshListView.setHasMoreData(hasMoreData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从本地数据库读取消息
	 * 
	 */
	class MessageLoadTask extends AsyncTask<Void, Void, Void> {
		Context context = null;
		/**
		 * 0 selects the local query; any other value asks ApiClient.requestMessages for the stored
		 * page number, passing mHandler and what so the reply arrives as that message.
		 */
		int type = 0;
		/**
		 * Message code posted to mHandler when the work is done.
		 */
		int what;

		public MessageLoadTask(Context context, int type, int what) {
			this.context = context;
			this.type = type;
			this.what = what;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return runTask(params);
		}

		/**
		 * Runs on the worker thread: it assigns allMessages there and only then posts what, so the
		 * handler reads the new list on the activity's thread.
		 */
		protected Void runTask(Void... params) {
			try {
				if (type == 0) {
					// Marking read runs only when the center shows a non-empty unread count other
					// than "0"; it sets isRead from 0 to 1 for this user and type.
					if (messageCenter != null
							&& messageCenter.getRed_num() != null
							&& !"".equals(messageCenter.getRed_num())
							&& !"0".equals(messageCenter.getRed_num())) {
						String[] cons = new String[] {
								"mirera_account",
								"messageType",
								"isRead" };
						String[] equelString = new String[] { "=", "=", "=" };
						String[] conditions = new String[] { Data.username,
								messageCenter.getMessageType(), "0" };
						ContentValues value = new ContentValues();
						value.put("isRead", "1");
						long updateNum = MessageDbHelper
								.update(ApplicationBase.getInstance(),
										"message_tb",
										cons, equelString, conditions, value);
						// The broadcast is sent only when rows actually changed, carrying the
						// message type so listeners can clear that category's count.
						if (updateNum > 0) {
							Intent intent = new Intent();
							intent.setAction("action_message_read");
							intent.putExtra("messageType",
									messageCenter.getMessageType());
							ApplicationBase.appContext.sendBroadcast(intent);
						}
					}
					// 只读取最近180天内的消息
					String weekTime = DateUtils
							.getDateBefore(DateUtils
									.getCurrentDate("yyyy-MM-dd"),
									180);
					// The cutoff is the date 180 days before today in yyyy-MM-dd form; rows need
					// created_time >= cutoff, isDel 0, and a matching type and user.
					String[] cons = new String[] {
							"messageType",
							"mirera_account",
							"isDel",
							"created_time" };
					String[] equelString = new String[] { "=", "=", "=", ">=" };
					String[] conditions = new String[] { messageCenter.getMessageType(),
							Data.username, "0", weekTime };
					// Rows come back newest first by created_time, so page 0 holds the latest
					// messages.
					allMessages = MessageDbHelper
							.query(ApplicationBase.getInstance(),
									"message_tb",
									cons, equelString, conditions, null,
									"created_time desc");

					Message msg = Message.obtain();
					msg.what = what;
					mHandler.sendMessage(msg);
				} else {
					int pageNum = MessageDbHelper.getPageNumber(ApplicationBase.getInstance());
					ApiClient
							.requestMessages(ApplicationBase.getInstance(),
									mHandler, what,
									pageNum);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onTaskResult(result);
		}

		/**
		 * Only delegates to AsyncTask's onPostExecute; the UI is updated through mHandler, not
		 * here.
		 */
		protected void onTaskResult(Void result) {
			super.onPostExecute(result);
		}
	}
}
