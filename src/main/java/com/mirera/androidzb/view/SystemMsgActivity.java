/*
 * Shows the user's system messages from a local MessageStore in a list and lets the user open
 * them, select them, delete them or mark them read. On create it restores saved credentials if
 * needed, builds the views and adapter, registers a refresh broadcast receiver and starts a
 * background load. When launched from a notification it also clears the unread badge counter and
 * starts a server sync. The background tasks and the receiver never touch views directly: they
 * post codes to mHandler, which fills the adapter, saves synced messages and reloads. Edit mode is
 * tracked only through the text of the title-right label and the back button, so the click
 * handlers compare those texts to string resources to decide what to do.
 */
package com.mirera.androidzb.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.SysMsgBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageListAdapter;
import unnamed.MessageStore;
import unnamed.AppLog;
import unnamed.ApiClient;
import unnamed.UiHelper;

/**
 * 系统消息界面
 */
public class SystemMsgActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = "SystemMsgActivity ";
    Button backBtn;
    TextView titleTxt, titleRightTxt, middleTips;
    TextView optionLineTxt = null;
    ListView listView = null;
    MessageListAdapter adapter = null;
    private Button delBtn;

    private RelativeLayout optionLayout = null;
    private Button settingIsreadBtn = null;
    final int initialPage = 1;
    private boolean fromStatusBar = false;

    /**
     * Message codes for mHandler: MSG_LOAD_DONE carries a list read from the store, MSG_RELOAD
     * asks for a fresh load, and MSG_SYNC_DONE carries a list fetched by a sync.
     */
    public static final int MSG_LOAD_DONE = 1000;
    public static final int MSG_RELOAD = 1001;
    public static final int MSG_SYNC_DONE = 1002;

    /**
     * Names shared with other components: an intent extra, a bean extra key and the broadcast
     * action. REFRESH_ACTION is the only action RefreshReceiver reacts to.
     */
    public static final String FROM_NOTIFICATION_KEY = "from_myreceiver_notification_key";
    public static final String SYS_MSG_BEAN_KEY = "sysMsgBean_key";
    public static final String REFRESH_ACTION = "system_message_refresh_action";

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and every case below may update views, even when the message was sent from a
     * background thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_DONE: {
                // Unchecked cast: the sender must put a List of SysMsgBean in obj, and the adapter
                // further needs it to be an ArrayList.
                List<SysMsgBean> list = (List<SysMsgBean>) msg.obj;
                if (list != null && list.size() > 0) {
                    adapter.setMessages((ArrayList<SysMsgBean>) list);
                    setListVisible(true);
                } else {
                    // A null or empty result leaves the adapter's data as it was and only swaps
                    // the list for the empty-state tip.
                    setListVisible(false);
                    return;
                }
                break;
            }
            case MSG_SYNC_DONE: {
                List<SysMsgBean> list = (List<SysMsgBean>) msg.obj;
                if (list != null && list.size() > 0) {
                    // Synced items are persisted first and then the whole list is reloaded from
                    // the store, so the screen shows stored data rather than the raw reply.
                    MessageStore store = new MessageStore(
                            SystemMsgActivity.this);
                    store.saveMessages(list);
                    new LoadMessagesTask(SystemMsgActivity.this).execute();
                } else {
                    return;
                }
                break;
            }
            case MSG_RELOAD: {
                new LoadMessagesTask(SystemMsgActivity.this).execute();
                break;
            }
            }
            super.handleMessage(msg);
        }
    };

    private RefreshReceiver refreshReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消默认标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.system_msg_view);

        // 加入Activity管理
        ApplicationBase.getInstance().addActivity(this);

        // Runs before initViews because the notification branch there builds a preference key from
        // Data.username.
        loadSavedCredentials();
        initViews();

        Log.i(TAG, "onCreate");
    }

    /**
     * 加载之前保存的用户数据
     */
    private void loadSavedCredentials() {
        try {
            // Fills the shared Data fields only when no username is held yet. A missing preference
            // gives null for both values, and any exception is logged and ignored, leaving the
            // fields unchanged.
            if (TextUtils.isEmpty(Data.username)) {
                SharedPreferences settings = SystemMsgActivity.this
                        .getSharedPreferences("zb_info", Context.MODE_PRIVATE);
                Data.username = settings.getString("userName", null);
                Data.password = settings.getString("passWord", null);
            }
        } catch (Exception e) {
            AppLog.d("=========data.getSaveData=523======e=" + e.getMessage());
        }

    }

    void initViews() {
        backBtn = (Button) this.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        // 标题
        titleTxt = (TextView) this.findViewById(R.id.title_txt);
        titleTxt.setText(R.string.system_message);

        titleRightTxt = (TextView) this.findViewById(R.id.title_right_txt);
        titleRightTxt.setVisibility(View.VISIBLE);
        titleRightTxt.setText(R.string.system_message_edit);
        titleRightTxt.setOnClickListener(this);

        optionLineTxt = (TextView) this.findViewById(R.id.option_line_txt);

        // 底部操作选项
        optionLayout = (RelativeLayout) findViewById(R.id.option_layout);
        delBtn = (Button) findViewById(R.id.del_btn);
        delBtn.setOnClickListener(this);
        settingIsreadBtn = (Button) findViewById(R.id.setting_isread_btn);
        settingIsreadBtn.setOnClickListener(this);

        // 内容
        listView = (ListView) findViewById(R.id.system_msg_listView);
        middleTips = (TextView) findViewById(R.id.middle_tips);
        // In edit mode a tap toggles that row's selection and clears the adapter's all-selected
        // flag. Otherwise it opens BrowseActivity with the message URL under "urlKey" and, if
        // isread is 0, marks the message read in the store and on screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                SysMsgBean item = (SysMsgBean) adapter.getItem(position);
                if (adapter.isEditMode()) {
                    // 编辑模式下
                    item.setSelect(!item.isSelect());
                    adapter.setAllSelectedFlag(false);
                    adapter.notifyDataSetChanged();

                } else {
                    // 正常模式下
                    Intent intent = new Intent();
                    intent.setClass(SystemMsgActivity.this,
                            BrowseActivity.class);
                    intent.putExtra("urlKey", item.getUrl());
                    startActivity(intent);
                    if (item.getIsread() == 0) {
                        markMessageRead(item);
                    }
                }
            }
        });
        // The adapter starts with no data. It must exist before LoadMessagesTask runs, because the
        // MSG_LOAD_DONE case writes into it.
        adapter = new MessageListAdapter(SystemMsgActivity.this, null);
        listView.setAdapter(adapter);

        // 注册刷新广播
        registerRefreshReceiver();

        // 异步加载数据
        new LoadMessagesTask(this).execute();

        // 判断是否自通知栏进入
        Intent intent = this.getIntent();
        if (intent != null) {
            fromStatusBar = intent.getBooleanExtra(FROM_NOTIFICATION_KEY,
                    false);
        }

        // Opening from the notification resets the per-user badge counter, stored under the
        // username plus "msgRedIcon" (user "u1" gives key "u1msgRedIcon"). It then asks the server
        // for new messages.
        if (fromStatusBar) {
            // 清除消息未读提示
            Data.putInt(Data.username + "msgRedIcon", 0);
            // 同步消息
            new SyncMessagesTask(SystemMsgActivity.this).execute();
        }
    }

    @Override
    public void onDestroy() {
        // Tells other screens to refresh their message tip, then releases the receiver registered
        // in initViews, which holds a reference to this activity.
        sendMoreTipsBroadcast();
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * 注册刷新监听广播
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_ACTION);
        UiHelper.registerAppReceiver(this, refreshReceiver, filter);
    }

    /**
     * 发送广播以更新消息提示
     */
    private void sendMoreTipsBroadcast() {
        Intent intent = new Intent();
        intent.setAction("more_msgtips_action");
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The hardware back key always closes the screen, even in edit mode, unlike the on-screen
        // back button, which first leaves edit mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLog.e("SystemMsgActivity", "onKeyDown fromStatusBarClick=" + fromStatusBar);
            this.finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            // The back button reads "cancel" only while edit mode is on, so its label doubles as
            // the mode flag.
            if (backBtn.getText().toString().equals(getString(R.string.cancel))) {
                exitEditMode();
                return;
            }
            AppLog.e("SystemMsgActivity", "onClick fromStatusBarClick=" + fromStatusBar);
            this.finish();
            break;
        case R.id.title_right_txt:
            // The label cycles edit → select all → cancel select all → select all. Each click
            // compares the current text to decide the next step, so changing any of these strings
            // changes the behaviour.
            String text = ((TextView) v).getText().toString();
            if (getString(R.string.system_message_edit).equals(text)) {// 编辑
                try {
                    MobclickAgent.onEvent(this, "mine_systemMessage_edit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                titleRightTxt.setText(R.string.system_message_selectedAll);
                optionLayout.setVisibility(View.VISIBLE);
                optionLineTxt.setVisibility(View.VISIBLE);
                backBtn.setText(R.string.cancel);
                // Removes the back arrow icon so only the cancel text shows while editing.
                backBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                adapter.setEditMode(true);
            } else if (getString(R.string.system_message_selectedAll).equals(
                    text)) {// 全选
                adapter.selectAll(true);
                titleRightTxt
                        .setText(R.string.system_message_cancel_selectedAll);
            } else if (getString(R.string.system_message_cancel_selectedAll)
                    .equals(text)) {// 取消全选
                adapter.selectAll(false);
                titleRightTxt.setText(R.string.system_message_selectedAll);
            }
            break;
        case R.id.del_btn: {
            try {
                // 编辑-删除按钮点击统计
                MobclickAgent.onEvent(this, "mine_systemMessage_eidt_delete");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With nothing selected only a hint is shown and edit mode stays on, so the user can
            // still pick rows.
            if (!adapter.hasSelected()) {
                Toast.makeText(this, R.string.system_message_del_nulltips,
                        Toast.LENGTH_SHORT).show();
            } else {
                // 删除操作
                deleteSelectedMessages();
                // 取消标记
                exitEditMode();
            }
            break;
        }
        case R.id.setting_isread_btn: {
            try {
                // 编辑-全部已读点击统计
                MobclickAgent.onEvent(this, "mine_systemMessage_eidt_allFlat");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 标记消息为已读
            markAllAsRead();
            exitEditMode();
            break;
        }
        default:
            break;
        }
    }

    /**
     * 删除选中的消息
     */
    private void deleteSelectedMessages() {
        try {
            MessageStore store = new MessageStore(this);
            ArrayList<SysMsgBean> list = adapter.getMessages();
            boolean deleteStatus = false;// 删除状态

            // 是否有选中的标记
            boolean flag = false;
            // The index advances only when an item stays, because remove shifts the next item into
            // slot i. Example: [A selected, B, C selected] removes A at i=0, keeps B and moves to
            // i=1, then removes C, leaving [B]. A store result of -1 counts as failure and that
            // item stays in the list.
            for (int i = 0; i < list.size();) {
                SysMsgBean item = list.get(i);
                if (item.isSelect()) {
                    flag = true;
                    if (store.updateMessage(item.getLid()) != -1) {
                        // 执行删除
                        list.remove(i);
                        deleteStatus = true;
                    } else {
                        // 无变化
                        ++i;
                    }
                } else {
                    ++i;
                }
            }
            // 刷新
            adapter.notifyDataSetChanged();

            // Success is reported if at least one item was removed, even when others failed.
            // Failure is reported only when every selected item failed.
            if (!flag) {
                Toast.makeText(this, R.string.system_message_del_nulltips,
                        Toast.LENGTH_SHORT).show();
            } else if (deleteStatus) {
                Toast.makeText(this, R.string.system_message_del_successtips,
                        Toast.LENGTH_SHORT).show();
            } else if (!deleteStatus) {
                Toast.makeText(this, R.string.system_message_del_failtips,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.system_message_del_failtips,
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 标记全部为已读
     */
    private void markAllAsRead() {
        try {
            MessageStore store = new MessageStore(this);
            ArrayList<SysMsgBean> list = adapter.getMessages();
            // The in-memory flags are set to read only when the store returns 0. For any other
            // result the rows keep their state, but the success toast is still shown.
            int result = store.markAllRead();
            if (result == 0) {
                for (int i = 0; i < list.size(); i++) {
                    SysMsgBean item = list.get(i);
                    item.setIsread(1);
                }
            }
            adapter.notifyDataSetChanged();

            Toast.makeText(this,
                    R.string.system_message_operation_successtips,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.system_message_operation_failtips,
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void markMessageRead(SysMsgBean msg) {
        try {
            MessageStore store = new MessageStore(this);
            // The store is updated first, then the bean flag, so the row redraws as read without
            // reloading the list.
            store.updateMessage(msg.getsId());
            msg.setIsread(1);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息到Handler处理队列中
     */
    public void sendHandlerMessage(int what, Object obj) {
        // Message.obtain takes a pooled message. This method can be called from worker threads,
        // since delivery happens on the handler's looper.
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        titleRightTxt.setText(R.string.system_message_edit);
        optionLayout.setVisibility(View.GONE);
        optionLineTxt.setVisibility(View.GONE);
        backBtn.setText(R.string.back);
        adapter.setEditMode(false);
        // Deleting the last messages leaves the list empty, so leaving edit mode then switches to
        // the empty-state tip.
        if (adapter.getMessages() == null || adapter.getMessages().size() <= 0) {
            // 无消息
            setListVisible(false);
        }
    }

    /**
     * 设置消息列表是否可见
     */
    public void setListVisible(boolean isVisiable) {
        // Hiding the list also hides the title-right label, so edit mode cannot be entered while
        // there is nothing to edit.
        if (isVisiable) {
            titleRightTxt.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            middleTips.setVisibility(View.GONE);
        } else {
            titleRightTxt.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            middleTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载消息
     */
    class LoadMessagesTask extends AsyncTask<Void, Void, Void> {
        Context context = null;
        ArrayList<SysMsgBean> messages = null;

        public LoadMessagesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the store on the worker thread and hands the result to mHandler instead of
            // returning it, so onPostExecute has nothing to deliver.
            MessageStore store = new MessageStore(context);
            List<SysMsgBean> list = store.loadMessages();
            sendHandlerMessage(MSG_LOAD_DONE, list);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadDone(result);
        }

        protected void onLoadDone(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 同步消息
     */
    class SyncMessagesTask extends AsyncTask<Void, Void, Void> {
        Context context = null;
        ArrayList<SysMsgBean> messages = null;

        public SyncMessagesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (context != null) {
                    MessageStore store = new MessageStore(context);
                    // The store supplies the page index to request. The handler and MSG_SYNC_DONE
                    // are passed along, so a reply sent back with that code reaches the
                    // save-and-reload case in mHandler.
                    int pageIndex = store.getPageIndex();
                    ApiClient.requestSystemMessages(context, mHandler, MSG_SYNC_DONE,
                                        pageIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onSyncDone(result);
        }

        protected void onSyncDone(Void result) {
            super.onPostExecute(result);
        }
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only posts a reload code, so the store read still happens inside LoadMessagesTask
            // off the main thread.
            if (action.equals(REFRESH_ACTION)) {
                mHandler.sendEmptyMessage(MSG_RELOAD);
            }
        }
    }
}
