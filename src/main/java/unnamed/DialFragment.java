/*
 * Drives a phone dial pad: digit keys fill a buffer that is echoed, trimmed and resized in the
 * input field, and each change starts a place lookup on a worker thread and a contact search whose
 * results replace the recent-calls list. Recent calls come from the app's database and the phone's
 * call log, merged into allCallBeans and then rebuilt through uniqueCallBeans (duplicates counted,
 * newest first) and filteredCallBeans (the chosen call type) for the adapter. Broadcasts, a
 * call-log observer, a call-state listener and worker threads all report back through MainHandler
 * or DialHandler, so list and view changes happen on the handlers' thread. Much state is static
 * and shared with other screens, and onCreateView must bind the views before initData, the
 * listeners and updateListVisibility use them. When the visible list is empty, a guide pager
 * auto-scrolls on a single-thread scheduler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.BootReceiver;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.Newsmstext;
import com.mirera.androidzb.bean.AccountInfoData;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.CallHistoryBean;
import com.mirera.androidzb.fragment.HomeFragmentActivity;
import com.mirera.androidzb.view.AccountInfoActivity;
import com.mirera.androidzb.view.AnimListView;
import com.mirera.androidzb.view.BoHaoContectActivity;
import com.mirera.androidzb.view.DialSettingActivity;
import com.mirera.androidzb.wxapi.QuickRechargeActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 拨号盘Fragment
 */
@SuppressLint("NewApi")
public class DialFragment extends Fragment implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {
	// 拨号盘
	public static final String TAG = "com.alc.NewDial";
	public static DialFragment instance;
	/**
	 * Set only by initGuideViews; startGuideScroll, stopGuideScroll and therefore onDestroy
	 * dereference it, so the view must be created before any of them runs.
	 */
	public static LinearLayout viewPagerLayout;// 指引为空时不显示ViewPager
	/**
	 * Static, so once the upgrade toast (message 11) has been queued, no later initData in the
	 * same process queues it again.
	 */
	public static boolean needsUpgrade;// 是否需要升级
	// ToneGenerator 相关
	private static boolean dtmfToneEnabled; // 是否开启发音
	public static boolean keyboardShown;
	/**
	 * Set to true by CallStateListener when a call ends (other than the first idle report);
	 * onResume then reloads the balance, and refreshAccountAmount sets it back to false.
	 */
	public static boolean isToUpdateValue;// 判断是否需要重新刷新页面部分余额和提示信息。
	/**
	 * Set from message 9 to true for any reply other than "1"; while true, loadOldCallsFromDb
	 * reopens the database before reading, and showDeleteResult asks for a reload with message 7.
	 */
	public static boolean deleteFailed = false;
	/**
	 * Static copy of callTypeFilter written by the call-type popup, one of "0" to "3".
	 */
	public static String selectedCallType = "0";
	public static boolean isLoadingList = false;
	public static boolean isViewCreated = false;
	static Vector<String> cachedNumbers;
	/**
	 * MSG_CLEAR_INPUT and MSG_LOOKUP_RESULT go to dialHandler; the 40x codes go to mHandler, which
	 * also takes the bare numbers 6 to 22 handled in MainHandler.
	 */
	private static final int MSG_CLEAR_INPUT = 4377;
	public static final int MSG_ACCOUNT_UPDATED = 400; // 账户信息数据发生变化
	public static final int MSG_REFRESH_CALL_LIST = 401;// 通话记录数据发生变化。
	public static final int MSG_REFRESH_CALL_NAME = 402;// 修改通话记录联系人姓名，仅修改联系人姓名
	public static final int MSG_LOOKUP_RESULT = 100;
	public static String dialText;
	public static String addressHint;
	public static String selectedNumber;
	public static String selectedName;
	public static final String LOG_TAG = "AliLog";
	/**
	 * Both actions are registered in initData; DialReceiver turns the first into
	 * MSG_REFRESH_CALL_LIST and the second into MSG_REFRESH_CALL_NAME on mHandler.
	 */
	public static final String ACTION_REFRESH_CALL_LIST = "action_refresh_call_list";// 刷新通话列表数据
	public static final String ACTION_REFRESH_CALL_NAME = "action_refresh_call_name";// 修改姓名
	// 控件绑定
	public RelativeLayout titleOneLayout;
	public RelativeLayout upDownLayout;
	LinearLayout dialCallLayout;
	public RelativeLayout titleTwoLayout;
	RelativeLayout balanceLayout;
	Button upDownButton;
	Button contactButton;
	ImageView moreImage;
	private Button chargeButton;
	private TextView chargeTitleText;
	private ToneGenerator toneGenerator;
	/**
	 * Owns the app database handle, which bindViews opens; loadOldCallsFromDb reads calls only
	 * while its database field is non-null.
	 */
	public Data accountData;
	// 最近通话记录列表
	AnimListView recentCallList;
	public ContactAdapter contactAdapter;
	/**
	 * Turns contact names into the pinyin string stored under PHONE_ENTRY_KEYS[2] of a contact
	 * entry.
	 */
	private PinyinUtil indexBar;
	/**
	 * 控件布局
	 */
	// 中上部分的预设布局
	public LinearLayout centerShowLayout;
	// 键盘部分的四行按钮布局
	public LinearLayout keyRow1Layout;
	public LinearLayout keyRow2Layout;
	public LinearLayout keyRow3Layout;
	public LinearLayout keyRow4Layout;
	private LinearLayout moreContactLayout;
	private LinearLayout newYearLayout;
	LinearLayout closeBottomLayout;
	LinearLayout confirmDeleteLayout;
	private AudioManager audioManager;
	public ViewPager guideViewPager;
	GuidePagerAdapter pageAdapter;
	ListView dialogListView;
	// 匹配电话本中的联系人和号码
	AnimListView phoneMatchList;
	/**
	 * Registered in initData, replacing any earlier instance, and unregistered in onDestroy; it
	 * reacts to the actions TAG, ACTION_REFRESH_CALL_NAME, ACTION_REFRESH_CALL_LIST and
	 * "refresh_balance".
	 */
	public DialReceiver dialReceiver;
	/**
	 * Watches the system call log; each change rereads the phone's calls through
	 * fetchPhoneOldCall.
	 */
	private CallLogObserver callLogObserver;
	private CallStateListener callStateListener;
	/**
	 * Shows filteredCallBeans and is handed null whenever there are no calls to show.
	 */
	OldCallAdapter recentCallAdapter;// 通话记录列表适配器
	String pendingText;
	TextView balanceText;
	TextView dialTitleText;
	TextView addressText;
	TextView tipText;
	TextView contactMoreText;
	Dialog chargeDialog;
	/**
	 * Built in onCreate; search does nothing while it is null.
	 */
	private ContactSearcher contactSearcher; // 拼音检索对象
	Dialog listDialog;// 长按弹出的对话框
	/**
	 * Number of the row whose long-press menu was opened last; the delete confirm and the contact
	 * choice act on it after the dialog has closed.
	 */
	String longPressNumber;
	/**
	 * Entry built by updatePhoneList before it is appended to phoneEntries.
	 */
	private HashMap<String, Object> pendingEntry;
	/**
	 * Contact entry last long-pressed in the match list; the "view contact" row of the menu reads
	 * its contact id.
	 */
	HashMap<String, Object> currentEntry;
	ImageButton addContactButton;
	public ImageButton keyboardToggleButton;
	PopupWindow popupWindow;
	ImageButton deleteButton;// 删除按钮
	/**
	 * Reused across rebuilds; maps each distinct call bean to how many records share it, so a
	 * number called often shows once, with a count.
	 */
	Map<CallHistoryBean, Integer> callCountMap;
	private View dialogView;
	ImageButton settingButton;// 设置按钮
	ImageButton pasteButton;// 粘贴按钮
	/**
	 * Shows a formatted copy of dialBuffer (the last 15 characters behind "..." when longer) and
	 * takes no typed input itself.
	 */
	public EditText dialInput;// 格式化输入框
	float dialTextSize;
	/**
	 * Numbers of the contact offered in showNumberChoice; NumberChoiceCallback indexes into it
	 * with the row picked.
	 */
	String[] splitNumbers;
	/**
	 * 字符常量
	 */
	String[] callItemKeys = { "ItemcallType", "ItemShowTime", "ItemStartTime",
			"ItemTime", "ItemIsFrom" };
	int[] callItemViewIds = { R.id.call_type_img, R.id.call_type_text,
			R.id.old_call_time, R.id.called_time};
	public int[] keys = { R.drawable.imgcallall, R.drawable.imgcallmiss,
			R.drawable.imgcallin, R.drawable.imgcallout };
	public String[] callTypeNames = null;
	/**
	 * Indexes 0 to 9 are the digit keys, 10 delete, 11 paste and 12 settings; both drawable arrays
	 * below use the same order.
	 */
	public ImageButton[] keyButtons = new ImageButton[13];
	public BitmapDrawable[] normalKeyDrawables = new BitmapDrawable[13];
	public BitmapDrawable[] pressedKeyDrawables = new BitmapDrawable[13];
	/**
	 * Holds the full typed number; every path shown sets dialNumber before changing dialInput,
	 * because the input watcher reads dialNumber.
	 */
	public StringBuffer dialBuffer = new StringBuffer();
	SharedPreferences prefs = null;
	/**
	 * Guards toneGenerator between initDtmfTone, which creates it, and playDtmfTone, which uses
	 * it.
	 */
	private Object toneLock = new Object();
	private Vibrator vibrator = null;
	String lastInput = "";
	/**
	 * "0" keeps all calls; "1" and "3" keep that call type; "2" keeps types "2", "4" and "5". Set
	 * from the popup row index.
	 */
	public String callTypeFilter = "0";
	public String localPhoneText = null;
	/**
	 * Skips the first idle report, which the telephony service delivers as soon as the listener is
	 * registered, so only a real hang-up sets isToUpdateValue.
	 */
	private boolean isFirstCallState = true;
	/**
	 * Static mirror of dialBuffer; InputTextWatcher, PendingTask, SearchCallback and
	 * DialCallTouchListener read it rather than the input field.
	 */
	public static String dialNumber = "";
	/**
	 * Time the first digit of the current number was entered; a paste within SEARCH_DELAY_MS of it
	 * is ignored. It starts at 0, so pasting into a fresh pad works.
	 */
	private long lastInputTimeMillis;
	private static final int MSG_KEY_PRESS = 4376;
	/**
	 * Length of each key tone in milliseconds.
	 */
	private static final int TONE_DURATION_MS = 120;
	/**
	 * Passed to the contact searcher as its delay and reused as the paste guard window, both 1000
	 * ms.
	 */
	private static final int SEARCH_DELAY_MS = 1000;
	/**
	 * 滚动图片
	 */
	int[] guideImageIds = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3 }; // 记录Viewpager中的图片
	/**
	 * One ImageView per guide picture, built once in initGuideViews and handed out by
	 * GuidePagerAdapter.
	 */
	private ArrayList<ImageView> guideImageViews = null;
	ArrayList<View> guideDots = null;
	/**
	 * Periodic task run by the scheduler; each tick moves guidePosition on by one page.
	 */
	static GuideScroller guideScroller;
	/**
	 * Recreated by startGuideScroll after stopGuideScroll has shut it down and cleared it, because
	 * a shut-down executor accepts no new tasks.
	 */
	public static ScheduledExecutorService scheduler;
	/**
	 * Keeps startGuideScroll from scheduling the scroller twice on the same executor.
	 */
	static boolean isScrollTimerRunning = false;
	static int guideScrollIntervalSec = 3;
	/**
	 * Page the pager should show next; written by the scroller on the executor thread and read by
	 * GuideHandler.
	 */
	int guidePosition = 0; // 默认的圆点位置索引
	/**
	 * Dot to unhighlight when the next page is selected.
	 */
	private int previousGuidePosition = 0;
	/**
	 * Static, so the last called number outlives this fragment; a call-key press with nothing
	 * typed puts it back in the input.
	 */
	static String lastDialNumber = "";
	public String getLastDialNumber() {
		return lastDialNumber;
	}
	/**
	 * 点击间隔时间
	 */
	private final long clickIntervalMillis = 1000L;
	private final int volumeUpKeyCode = KeyEvent.KEYCODE_VOLUME_UP;
	private final int volumeDownKeyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
	/**
	 * Calls from the app database and from the phone log, in no set order until rebuildCallGroups
	 * sorts it; GetPhoneOldCallThread replaces the phone's part each time it runs.
	 */
	public static List<CallHistoryBean> allCallBeans; // 所有历史通话记录数据源allCallBeans
	/**
	 * One bean per distinct call, carrying its count and formatted date, newest first.
	 */
	public static List<CallHistoryBean> uniqueCallBeans; // allCallBeans去重数据源uniqueCallBeans
	/**
	 * The subset of uniqueCallBeans for callTypeFilter; adapter positions index into it, so row
	 * clicks read it directly.
	 */
	public static List<CallHistoryBean> filteredCallBeans; // uniqueCallBeans按照类型选择filteredCallBeans
	// 匹配电话列表右边显示联系人列表中的控件值
	public static List<HashMap<String, Object>> phoneEntries;// phoneEntries 手机号码的数据
	/**
	 * Keys of a contact entry in phoneEntries: name, numbers joined by "|", pinyin, letter index,
	 * place and contact id. The view ids below pair with them by position, with View.NO_ID at
	 * positions 3 and 5.
	 */
	public static String[] PHONE_ENTRY_KEYS = { "DIALNAME", "DIALPHONE", "DIALPINY", "LETTERINDEX", "DIALADDRESS", "CONTACTID" };
	public static int[] PHONE_ENTRY_VIEW_IDS = { R.id.pipeiName,R.id.pipeiphone, R.id.pipeipiny, View.NO_ID, R.id.address, View.NO_ID };
	PhoneMatchAdapter phoneMatchAdapter = null; // 匹配电话列表列表的适配器
	public HomeFragmentActivity homeActivity = null;
	public LinearLayout dialLayout = null;
	/**
	 * Receives the scroller's message 0 and turns the pager to guidePosition, because the scroller
	 * runs on the executor thread and the pager is a view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new GuideHandler(this);
	Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Runs search on the current dialNumber.
	 */
	private Runnable pendingTask = new PendingTask(this);
	/**
	 * Receives lookup results, key-press vibration requests and the clear-input request.
	 */
	Handler dialHandler = new DialHandler(this);
	/**
	 * Receives account replies, loader results and work forwarded from broadcasts; worker threads
	 * also post their follow-up runnables here.
	 */
	public Handler mHandler = new MainHandler(this);
	Runnable refreshTask = new RefreshTask(this);
	Runnable updateTask = new UpdateTask(this);
	/**
	 * Posted in initData to set up the key tone.
	 */
	private Runnable loadRunnable = new LoadRunnable(this);
	private View.OnClickListener popupItemClickListener = new PopupItemClickListener(this);
	View.OnClickListener keyClickListener = new KeyClickListener(this);

	/**
	 * Keeps the host activity and builds the contact searcher. Any exception or NoSuchFieldError
	 * is swallowed, which can leave contactSearcher null and make search a no-op.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			homeActivity = (HomeFragmentActivity) getActivity();
			contactSearcher = ContactSearchFactory.getSearcher(this.getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoSuchFieldError e) {
		}
	}
	/**
	 * Builds the screen in a fixed order: views first (bindViews), then data and receivers
	 * (initData), then listeners that need both the views and mHandler, then the list state and
	 * the balance.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.newdial, container, false);
		// 常量赋值
		callTypeNames = this.getResources().getStringArray(
				R.array.callLog_type);
		localPhoneText = getString(R.string.call_main_localPhone);
		// 控件赋值
		bindViews(mainView);

		// Needs the views from bindViews: it wires the match list and sends the account query's
		// reply to mHandler.
		initData(mainView);
		//---------事件监听----------
		setupListeners();

		refreshMoreView();// 刷新"更多"，新春"提示"
		isViewCreated = true;
		
		// Marks the list as loading before updateListVisibility chooses between the guide and a
		// list for the empty initial state.
		isLoadingList = true;
		updateListVisibility();
		// 拨号盘
		DialFragment.dialText = "";
		// 更新当前余额
		refreshBalanceText();
		
		// Runs PhoneCallUtil's preload on the AsyncTask background thread.
		new PreloadTask(getActivity()).execute();
		return mainView;
	}
	/**
	 * Registers the call-log observer with its callbacks on this thread's looper and starts
	 * listening for call state. It also wires the add button, the input watcher and the
	 * recent-call rows.
	 */
	private void setupListeners() {
		Handler handler = new Handler();
		callLogObserver = new CallLogObserver(handler);
		// Passing true also reports changes under descendant URIs of the call log.
		getActivity().getContentResolver().registerContentObserver(
				CallLog.Calls.CONTENT_URI, true, callLogObserver);
		listenCallState();
		//add 拨号盘联系人
		addContactButton.setOnClickListener(this);
		//更新号码
		dialInput.addTextChangedListener(new InputTextWatcher(this));
		//拨号盘下的通话记录
		recentCallList.setOnItemClickListener(new OldCallItemClickListener(this));
		recentCallList.setOnItemLongClickListener(new OldCallItemLongClickListener(this));
		
	}
	
	
	/**
	 * method desc：DialFragment数据初始化（ {@link #initData(View)}）
	 */
	private void initData(View mainView) {
		// Resets BootReceiver.needRefresh and (re)registers the receiver. It then loads missing
		// credentials and settings, starts the local data load and the account query, and queues
		// the upgrade notice.
		BootReceiver.needRefresh = false;
		// Unregistering first means a second initData never leaves two receivers registered.
		if (dialReceiver != null) {
			getActivity().unregisterReceiver(dialReceiver);
		}
		dialReceiver = new DialReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TAG);
		filter.addAction(ACTION_REFRESH_CALL_NAME);
		filter.addAction(ACTION_REFRESH_CALL_LIST);
		filter.addAction("refresh_balance");
		UiHelper.registerAppReceiver(DialFragment.this.getActivity(), dialReceiver, filter);

		//获取用户账户信息和充值信息
		// 当初次登陆个人用户信息没有从数据库中获取到的时候
		if ((Data.username == null || Data.username
				.equals(""))
				|| (Data.password == null || Data.password
						.equals(""))) {
			// Credentials are read from storage only when the username or password is missing or
			// empty.
			Data
					.loadUserInfo(getActivity());
		}

		// Settings load only while Data.initState is below 100.
		if (Data.initState < 100) {
			UiHelper
					.loadSettings(getActivity());
		}
		// 初始化是否显示提示话费的时间
		if ("".equals(Data.lastMoneyTipsDate)) {
			// Fills in the last reminder date from the "zb_info" preferences while it is still the
			// empty string.
			SharedPreferences shared = getActivity()
					.getSharedPreferences("zb_info",
							Context.MODE_PRIVATE);
			if (shared != null) {
				Data.lastMoneyTipsDate = shared
						.getString("lastMoneyTipsDate", "");
			}
		}

		// 初始化索引条
		indexBar = new PinyinUtil();
		
		isToUpdateValue = false;
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);

		// loadDialData starts a worker thread, so the tone set-up posted next may run before the
		// calls arrive; an exception here skips both.
		try {
			loadDialData();
			mHandler.post(loadRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLog.e("NewDialFragment","initData getValue");
		// 0 asks for a data refresh, not for the account screen.
		loadAccountValue(0);
		// 升级提点 显示提醒
		if (AppConfig.update != null
				&& !"".equals(AppConfig.update) && !needsUpgrade) {
			// Only the values "1" and "2" trigger the notice, and needsUpgrade limits it to once
			// per process.
			if (AppConfig.update.equals("1")
					|| AppConfig.update.equals("2")) {
				AppLog.e("i","============new dail==提示升级了=========");// 显示通知
				needsUpgrade = true;
				Message msg = new Message();
				msg.what = 11;
				mHandler.sendMessage(msg);
			}
		} 
		//---------
		bindPhoneListClicks();
	}

	/**
	 * 显示消费提醒
	 * 
	 * @return
	 */
	final boolean shouldShowMoneyTips() {
		// Returns true when no date is stored. Otherwise DateUtils.compareDate of today against
		// the stored date decides. The stored date is first read from "zb_info" if it is still
		// empty.
		boolean isShowMoneyTips = true;
		if ("".equals(Data.lastMoneyTipsDate)) {
			SharedPreferences shared = getActivity()
					.getSharedPreferences("zb_info",
							Context.MODE_PRIVATE);
			if (shared != null) {
				Data.lastMoneyTipsDate = shared
						.getString("lastMoneyTipsDate", "");
			}
		}
		if (!"".equals(Data.lastMoneyTipsDate)) {
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String nowStr = sdf.format(d);
			isShowMoneyTips = Boolean.valueOf(DateUtils.compareDate(nowStr, Data.lastMoneyTipsDate));
		}
		return isShowMoneyTips;
	}

	/**
	 * Undoes what onCreateView registered (the receiver, the call-log observer and the call-state
	 * listener), then stops the guide scroll and its executor.
	 */
	@Override
	public void onDestroy() {
		if (dialReceiver != null) {
			DialFragment.this.getActivity().unregisterReceiver(dialReceiver);
			dialReceiver = null;
		}
		if (callLogObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(callLogObserver);
		}
		if (callStateListener != null) {
			((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE))
					.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		stopGuideScroll();

		super.onDestroy();
	}

	/**
	 * Clears the input and shows the recent-calls list. Then, only while Data.differentAccount is
	 * not 1 and the user is logged in, it queries the account and starts the call-log, account and
	 * recharge loaders.
	 */
	public void refreshData() {
		AppLog.e("NewDialFragment", "===============================refreshData  Data.differentAccount="+ Data.differentAccount);
		try {
			deleteButton.setVisibility(View.GONE);
			pasteButton.setVisibility(View.VISIBLE);
			dialNumber = "";
			dialInput.setText("");
			if (dialBuffer != null) {
				if (dialBuffer.length() > 0) {
					dialBuffer.setLength(0);
				}
			}

			showOldCallList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Data.differentAccount != 1) {
			if (Data.isLoggedIn(getActivity())) {
				try {
					if (Data.username != null
							&& !"".equals(Data.username)
							&& (Data.password != null && !""
									.equals(Data.password))) {
						if (accountData == null) {
							accountData = new Data();
						}
						AppLog.i("NewDial refreshData ProtocolInterface.getAcountAmount");
						ApiClient
								.queryAccountInfo(DialFragment.this.mHandler,
										getActivity(),
										10);
					}
					AppLog.e("NewDial refreshData  启动AlicallNewService读取手机和云拨直拨回拨表中的通话记录");
					Data
							.startLoadCallLogs(getActivity());
					AppLog.e("NewDial refreshData  启动AlicallNewService获取用户帐户信息");
					Data
							.startLoadAccountInfo(getActivity());
					AppLog.e("=========================================NewDial refreshData   启动AlicallNewService获取充值配置数据");
					Data.startLoadRechargeConfig(getActivity(),
							"notneed");
					// Set to 1 so these loaders start only once, until Data.differentAccount is
					// changed elsewhere.
					Data.differentAccount = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 每次显示新页面的时候进行刷新
	@Override
	public void onResume() {
		super.onResume();
		AppLog.e("NewDialFragment", "onResume  isToUpdateValue=" + isToUpdateValue);
		// isToUpdateValue is true only after a call has ended since the last refresh.
		if (isToUpdateValue) {
			refreshBalanceText();// balance
			AppLog.e("NewDialFragment", "onResume  getAcountAmount");
			refreshAccountAmount();
		}
		// Rechecks whether the guide pager or a list should show, since the calls may have changed
		// while the fragment was paused.
		updateListVisibility();
	}

	/**
	 * Shows the balance row only when BalanceInfo.currentMoney has non-blank text; INVISIBLE keeps
	 * the row's space in the layout.
	 */
	private void refreshBalanceText() {
		if (BalanceInfo.currentMoney != null
				&& !"".equals(BalanceInfo.currentMoney.trim())) {
			balanceLayout.setVisibility(View.VISIBLE);
			balanceText.setText(BalanceInfo.currentMoney);
		} else {
			balanceLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Calls the superclass onDestroy directly, then unregisters the receiver and stops the guide
	 * scroll.
	 */
	public void destroyFragment() {
		super.onDestroy();
		getActivity().unregisterReceiver(dialReceiver);
		dialReceiver = null;
		stopGuideScroll();
	}
	/**
	 * 设置虚拟键的高度
	 * 
	 * @param layout
	 * @param dpi
	 */
	private void setLayoutHeight(LinearLayout layout, int dpi) {
		// Converts dp to pixels with ListViewHelper.dip2px and writes the result as the row's
		// fixed height; the row must already carry LinearLayout.LayoutParams.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		params.height = ListViewHelper.dip2px(getActivity(), dpi);
		layout.setLayoutParams(params);
	}
	/**
	 * 调整按键的高度
	 */
	private void adjustKeyHeights() {
		// 获取屏幕宽度
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Picks key row heights from the screen width in pixels: 480 or less gives 55 dp rows,
		// exactly 720 or 1080 gives 66 dp, and any other width keeps the heights from the layout.
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(  
		    displayMetrics);    
		    // 设置虚拟键高度
		if(displayMetrics.widthPixels <= 480){
			setLayoutHeight(this.keyRow1Layout, 55);
			setLayoutHeight(this.keyRow2Layout,  55);
			setLayoutHeight(this.keyRow3Layout,  55);
			setLayoutHeight(this.keyRow4Layout,  55);
		}
		if(displayMetrics.widthPixels == 1080 || displayMetrics.widthPixels == 720){
			setLayoutHeight(this.keyRow1Layout, 66);
			setLayoutHeight(this.keyRow2Layout,  66);
			setLayoutHeight(this.keyRow3Layout,  66);
			setLayoutHeight(this.keyRow4Layout,  66);
		}
	}
	/**
	 * 方法描述：控件绑定
	 */
	private void bindViews(View view) {
		// Binds the header, balance, lists, keypad and guide views. It also opens the app database
		// on accountData, creating the object if needed, so later loads can read it.
		newYearLayout = (LinearLayout) view.findViewById(R.id.new_year_layout);
		newYearLayout.setOnClickListener(new NewYearClickListener(this));

		if (accountData == null) {
			accountData = new Data();
		}
		accountData.openDatabase(getActivity());
		moreImage = (ImageView) view.findViewById(R.id.moreimage);
		// 新用户图标
		if (UiHelper.isNewUser(getActivity())) {
			moreImage.setVisibility(View.GONE);
		}

		balanceLayout = (RelativeLayout) view.findViewById(R.id.showmoneytext);
		balanceLayout.setOnClickListener(new BalanceClickListener(this));
		contactMoreText = (TextView) view.findViewById(R.id.contact_more_text);
		moreContactLayout = (LinearLayout) view
				.findViewById(R.id.contact_more_ll);

		balanceText = (TextView) view.findViewById(R.id.yuetext);
		dialTitleText = (TextView) view.findViewById(R.id.dailtoptitle);
		moreContactLayout.setOnClickListener(new MoreContactClickListener(this));
		try {
			bindKeypadViews(view);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 拨号盘上面的两个布局
		titleOneLayout = (RelativeLayout) view.findViewById(R.id.show_title_one);
		titleTwoLayout = (RelativeLayout) view.findViewById(R.id.show_title_two);
		titleOneLayout.setVisibility(View.VISIBLE);
		titleTwoLayout.setVisibility(View.GONE);
	
		recentCallList = (AnimListView) view.findViewById(R.id.dialoldcalllist);
		// Starts with no data; filterCallBeansByType supplies the rows later.
		recentCallAdapter = new OldCallAdapter(getActivity(), null);
		// 最近通话记录加载适配器
		recentCallList.setAdapter(recentCallAdapter);
		recentCallList.setHomeActivity(((HomeFragmentActivity) getActivity()));		
		
		phoneMatchList = (AnimListView) view.findViewById(R.id.diallistphonenum);
		phoneMatchAdapter = new PhoneMatchAdapter(getActivity(), null,
				R.layout.oldcall_pipei, PHONE_ENTRY_KEYS,
				PHONE_ENTRY_VIEW_IDS);
		phoneMatchList.setAdapter(phoneMatchAdapter);
		phoneMatchList.setHomeActivity(((HomeFragmentActivity) getActivity()));	
		dialInput = (EditText) view.findViewById(R.id.dailnumber);// 拨号盘输入框
		dialInput.setText("");// 首次加载的时候 文本框为空
		addContactButton = (ImageButton) view.findViewById(R.id.top_add_contact_ibtn);
		// TYPE_NULL keeps the soft keyboard closed, so only the on-screen keys change the number.
		dialInput.setInputType(InputType.TYPE_NULL);
		refreshMoreView();
		// Cleared here; onCreateView sets it back to true after binding.
		isLoadingList = false;
		// 加载欢迎广告图片
		try {
			initGuideViews(view);
		} catch (IOException e) {
			e.printStackTrace();
		}
		dialLayout = (LinearLayout)view.findViewById(R.id.dial_layout);
	}

	/**
	 * Starts a thread that only asks the runtime for a garbage collection.
	 */
	void freeMemory() {
		MemoryFreeThread thread = new MemoryFreeThread(this);
		thread.start();
	}

	void initGuideViews(View view) throws IOException {

		// Builds the guide pages and their three dots, attaches the adapter and page listener, and
		// prepares a fresh executor and scroller; scrolling starts only in startGuideScroll.
		viewPagerLayout = (LinearLayout) view
				.findViewById(R.id.linear_viewpage);
		try {
			guideImageViews = new ArrayList<ImageView>();
			for (int i = 0; i < guideImageIds.length; i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setBackgroundDrawable(UiHelper.getBitmapDrawable(
						guideImageIds[i], getActivity()));
				guideImageViews.add(imageView);
			}
			// 存放导航点
			guideDots = new ArrayList<View>();
			guideDots.add(view.findViewById(R.id.dot1));
			guideDots.add(view.findViewById(R.id.dot2));
			guideDots.add(view.findViewById(R.id.dot3));
			guideViewPager = (ViewPager) view.findViewById(R.id.vp);
			pageAdapter = new GuidePagerAdapter();
			guideViewPager.setAdapter(pageAdapter);
			
			GuidePageChangeListener pageListener = new GuidePageChangeListener();
			guideViewPager.setOnPageChangeListener(pageListener);
			// Shuts down any earlier executor (and hides the pager) before creating a new one, so
			// recreating the view leaves no old scroller running.
			stopGuideScroll();
			scheduler = Executors.newSingleThreadScheduledExecutor(); 

			guideScroller = new GuideScroller();
		} catch (OutOfMemoryError e) {
			System.gc();
		}

	}

	/**
	 * Shows the guide and schedules the scroller every guideScrollIntervalSec seconds, with the
	 * first tick after the same delay: with 3, pages turn at 3 s, 6 s, 9 s and so on.
	 */
	public static void startGuideScroll() {
		viewPagerLayout.setVisibility(View.VISIBLE);
		if (DialFragment.scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		// Without this flag, every call made while the scroller is already running would add
		// another periodic task, and pages would advance more than once per interval.
		if (!isScrollTimerRunning) {
			scheduler.scheduleAtFixedRate(guideScroller, guideScrollIntervalSec,
					guideScrollIntervalSec, TimeUnit.SECONDS);
			isScrollTimerRunning = true;
		}
	}

	/**
	 * shutdownNow cancels the periodic task; dropping the executor makes the next start build a
	 * new one.
	 */
	public static void stopGuideScroll() {
		DialFragment.viewPagerLayout.setVisibility(View.GONE);
		if (DialFragment.scheduler != null) {
			scheduler.shutdownNow();
			isScrollTimerRunning = false;
			scheduler = null;
		}
	}

	
	
	/**
	 * 方法描述：listenCallState
	 * 
	 */
	public void listenCallState() {
		// Registers for call-state changes only; onDestroy passes LISTEN_NONE to stop them.
		TelephonyManager telManager = (TelephonyManager) this.getActivity()  
		.getSystemService(Context.TELEPHONY_SERVICE);  
		callStateListener = new CallStateListener();
		telManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	void refreshMoreView() {
		try {
			// isNewYearTime decides between the seasonal banner and the "more" icon with the
			// filter text; an exception leaves the views as they were.
			if (!UiHelper.isNewYearTime(AppConfig.newYearTime)) {
				moreImage
						.setVisibility(View.VISIBLE);
				contactMoreText
						.setVisibility(View.VISIBLE);

				newYearLayout.setVisibility(View.GONE);
			} else {
				moreImage.setVisibility(View.GONE);
				contactMoreText
						.setVisibility(View.GONE);

				newYearLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void refreshMoreViewByTime() {
		// Makes the same switch, but decides it by comparing the clock with a fixed millisecond
		// constant instead of AppConfig.newYearTime.
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis > 1393171220342L) {
			moreImage.setVisibility(View.VISIBLE);
			contactMoreText.setVisibility(View.VISIBLE);
			newYearLayout.setVisibility(View.GONE);
		} else {
			moreImage.setVisibility(View.GONE);
			contactMoreText.setVisibility(View.GONE);
			newYearLayout.setVisibility(View.VISIBLE);
		}
	}

	final void initDtmfTone() {
		// Reads the system "tone when dialing" setting, defaulting to on, and creates the
		// ToneGenerator once at volume 50 on the DTMF stream; any failure turns tones off.
		try {
			dtmfToneEnabled = Settings.System.getInt(getActivity().getContentResolver(),
					Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
			synchronized (toneLock) {
				if (dtmfToneEnabled && toneGenerator == null) {
					// 初始化TONE
					toneGenerator = new ToneGenerator(
							AudioManager.STREAM_DTMF, 50);
					// Lets the hardware volume keys adjust the DTMF stream while this activity is
					// shown.
					getActivity().setVolumeControlStream(
							AudioManager.STREAM_DTMF);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			dtmfToneEnabled = false;
			toneGenerator = null;
		}
	}
  
	// 更新本页最近通话记录label 
	public void showListView(int changeType, Boolean isAutoLookup) {
		// changeType 0 restores the recent-calls header and list. Any other value reads the
		// current digits, starts a place lookup or sets the hint directly, and switches to the
		// match list.
		String ss = "";
		try {
			ss = dialInput.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty field clears HomeFragmentActivity.isInputting and stamps lastInputTime.
		if(TextUtils.isEmpty(ss)){
			HomeFragmentActivity.isInputting=false;
			HomeFragmentActivity.lastInputTime=System.currentTimeMillis();
		}
		if (changeType == 0) {
			// 用户不在输入
			titleOneLayout.setVisibility(View.VISIBLE);
			titleTwoLayout.setVisibility(View.GONE);

			localPhoneText = getString(R.string.newdial_local_phone);
			addressText.setText(R.string.newdial_callOut_tips);
			if (recentCallList != null) {
				recentCallList.setVisibility(View.VISIBLE);
			}
			if (phoneMatchList != null) {
				phoneMatchList.setVisibility(View.GONE);
			}

		} else {
			Boolean isSearching = true;
			AppLog.i("NewDial showListView ss=" + ss);
			// 匹配电话列表
			String phone = UiHelper.cutPhone(ss);
			AppLog.i("NewDial showListView cutePhone ss=" + phone);
			// Lengths 3, 4, 5 and 7 go to a LookupThread. E.g. "1234" is looked up in the
			// background, "12" shows the call-out hint, and an 11-digit number starting with "1"
			// gets its place right here.
			if (phone != null
					&& (phone.length() == 3 || phone.length() == 4
							|| phone.length() == 7 || phone.length() == 5)) {
				LookupThread t = new LookupThread(phone, isSearching, isAutoLookup);
				t.start();
			} else {
				// 小于3位，显示拨打提示
				if (phone.length() < 3) {
					localPhoneText = getString(R.string.newdial_callOut_tips);
					addressText.setText(localPhoneText);
				} else {

					// Numbers starting with "80000", and numbers longer than 11 digits with a
					// leading "1", only show the call-out hint.
					if (phone.startsWith("80000")
							|| (phone.startsWith("1") && phone.length() > 11)) {
						localPhoneText = getString(R.string.newdial_callOut_tips);
						addressText.setText(localPhoneText);

					} else {
						if (phone.startsWith("1") && phone.length() == 11) {
							AppLog.i("NewDial showListView 处理删除的时候号码删除到11位Tool.getGuiShuDi");
							String phoneAddress = UiHelper.getGuiShuDi(phone);
							AppLog.i("NewDial showListView 处理删除的时候号码删除到11位phoneAddress="
									+ phoneAddress);
							// An empty place leaves the previous hint text in place.
							if (!"".equals(phoneAddress)) {
								localPhoneText = phoneAddress;
								Boolean callOutFlag = false;
								addressText.setText(localPhoneText);// 显示归属地
							}
						}

					}
				}
			}
			// Switches to the match list only when the recent-calls list is currently on screen.
			showPhoneList();
		}
	}

	private void lookupPhone(String text, Boolean isSearching,
			Boolean isAutoLookup) {
		// Runs on a LookupThread. "00" numbers use PhoneRegionUtil, 3-digit ones
		// resolveShortNumber, longer ones resolveAddress, and shorter ones the local-phone label.
		// The result, possibly null, goes to dialHandler, which updates the text only when it is
		// non-null.
		String address = null;
		if (text.startsWith("00")) {
			PhoneRegionUtil.PhoneRegion pr = PhoneRegionUtil.lookup(text);
			if (pr != null) {
				address = pr.region;
			}
		} else {
			if (text.length() == 3) {
				address = resolveShortNumber(text, isSearching, isAutoLookup);
			} else if (text.length() > 3) {
				address = resolveAddress(text, isSearching, isAutoLookup);
			} else {
				address = getString(R.string.newdial_local_phone);
			}
		}
		// send message
		Message msg = Message.obtain();
		msg.what = MSG_LOOKUP_RESULT;
		msg.obj = address;
		dialHandler.sendMessage(msg);
	}

	private String resolveAddress(String text, Boolean isSearching,
			Boolean isAutoLookup) {
		// Does anything only when isSearching, and later checks overwrite earlier ones. E.g. the 7
		// digits "1234567" are looked up as "12345670000", padded with four zeros; 4 to 6 digits
		// starting with "1" fall back to the phone's own place when isAutoLookup.
		String address = null;
		if (isSearching) {
			address = UiHelper.getGuiShuDi(text);
			if (!"".equals(address)) {
				Boolean callOutFlag = false;
			}
			if (text.startsWith("1")) {
				if (text.length() == 7) {
					address = UiHelper.getGuiShuDi(text + "0000");
					if (!"".equals(address)) {
						Boolean callOutFlag = false;
					}
				} else if (text.length() < 7) {
					if (isAutoLookup) {
						address = UiHelper.getLocalAddress(getActivity());
						Boolean callOutFlag = false;
					}
				}
			} else {
				// For numbers not starting with "1": exactly "80000" gets the customer-service
				// label, any other "800" prefix gets the call-out hint, and the rest keep
				// getGuiShuDi's answer.
				if (text.length() == 5 && "80000".equals(text)) {
					address = getString(
							R.string.more_mirera_customService);
				} else if (text.startsWith("800")) {
					address = getString(R.string.newdial_callOut_tips);
				}
			}
		}
		return address;
	}

	private String resolveShortNumber(String text, Boolean isSearching,
			Boolean isAutoLookup) {
		// For three digits, a leading "1" is looked up as a short number and a leading "0" as an
		// area code. The "0" case falls back to the local-phone label only when isAutoLookup. Any
		// other first digit gives null, so the hint stays.
		String address = null;
		if (text.startsWith("1")) {
			address = UiHelper.getShortNumberName(text);
		} else if (text.startsWith("0")) {
			address = UiHelper.getGuiShuDi(text);
			if (!"".equals(address)) {
				Boolean callOutFlag = false;
			} else if (isAutoLookup) {
				address = getString(R.string.call_main_localPhone);
			} else {
				address = null;
			}
		}
		return address;
	}

	// 发生 DTMF 音调
	@SuppressLint("NewApi")
	final void playDtmfTone(int tone) {
		// Plays nothing when tones are off or the ringer is silent. In vibrate mode it gives a 35
		// ms buzz instead; otherwise it starts the tone under toneLock. Digits 0 to 9 map to their
		// DTMF tones, 10, 11 and 12 to other tones, and other values do nothing.
		if (dtmfToneEnabled) {
			if (audioManager == null) {
				audioManager = (AudioManager) getActivity().getSystemService(
						Context.AUDIO_SERVICE);
			}
			int ringerMode = audioManager.getRingerMode();
			if ((ringerMode != AudioManager.RINGER_MODE_SILENT)) {
				if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
					long[] pattern = { 0, 35 };
					vibrate(pattern, -1);
				} else {

					// Holding the lock keeps toneGenerator from being used while initDtmfTone
					// creates it; null means tones were never set up.
					synchronized (toneLock) {
						if (toneGenerator == null)
							return;
						switch (tone) {
						case 0:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_0,
									TONE_DURATION_MS);
							break;
						case 1:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_1,
									TONE_DURATION_MS);
							break;
						case 2:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_2,
									TONE_DURATION_MS);
							break;
						case 3:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_3,
									TONE_DURATION_MS);
							break;
						case 4:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_4,
									TONE_DURATION_MS);
							break;
						case 5:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_5,
									TONE_DURATION_MS);
							break;
						case 6:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_6,
									TONE_DURATION_MS);
							break;
						case 7:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_7,
									TONE_DURATION_MS);
							break;
						case 8:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_8,
									TONE_DURATION_MS);
							break;
						case 9:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_9,
									TONE_DURATION_MS);
							break;
						case 10:
							toneGenerator.startTone(
									ToneGenerator.TONE_SUP_DIAL,
									TONE_DURATION_MS);
							break;
						case 11:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_S,
									TONE_DURATION_MS);
							break;
						case 12:
							toneGenerator.startTone(
									ToneGenerator.TONE_DTMF_P,
									TONE_DURATION_MS);
							break;
						default:
							break;
						}
					}
				}

			}
		}
	}

	public void vibrate(long[] pattern, int repeat) {
		// Looks up the vibrator once from the application context and reuses it. The pattern's
		// first value is the delay and -1 means no repeat, so {0, 35} is one 35 ms pulse.
		if (vibrator == null) {
			vibrator = (Vibrator) ApplicationBase.instance.getSystemService(
					Context.VIBRATOR_SERVICE);
		}
		if (vibrator != null) {
			vibrator.vibrate(pattern, repeat);
		}
	}

	
	/**
	 * 方法描述：显示费用提醒
	 * 
	 * @param activity
	 */
	public static void showCostTip(Activity activity) {
		// Shows a red tips popup anchored at the bottom of R.id.dialRoot, with its text fixed
		// here; exceptions are only logged.
		try {
			UiHelper.showTipsPopup(activity, Data.tipsFlag, 126,
					R.id.dialRoot, Gravity.BOTTOM, 0, 53,
					"　　　云拨可以拨打全球任意手机、固话\n拨号规则：手机直拨，固话加区号\n(只扣除云拨余额，不会扣除您手机话费).", Color.RED, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过反射替换快速滚动条的图片
	 */
	private void fixScrollbarThumb(ListView callListView) {
		// Uses reflection on AbsListView's private fast scroller to replace its thumb drawable. If
		// the fields are not found, the exception is logged and the list keeps its default thumb.
		try {
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			if (f != null) {
				f.setAccessible(true);
				Object mFastScroller = f.get(callListView);
				f = f.getType().getDeclaredField("mThumbDrawable");
				f.setAccessible(true);
				Drawable drawable = (Drawable) f.get(mFastScroller);
				f.set(mFastScroller, getResources().getDrawable(
						R.drawable.contactupdown));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void showContactDialog(String phoneNum) {
		// Opens the new-or-existing contact choice; ContactChoiceCallback then edits using
		// longPressNumber, so this must follow a long-press menu.
		UiHelper.showContactChoice(getActivity(), phoneNum, null,
				new ContactChoiceCallback(this));
	}

	/**
	 * 系统电话本联系人编辑后，更新通话记录列表显示。这里只需要更新姓名即可
	 * 
	 * @param phones
	 */
	private void changeOldCallList(String[] phones) {
		// phones holds the contact name, its numbers joined by "|", and the contact id. Every
		// recent call whose cut number is among the numbers takes the new name, then the
		// phoneEntries entry with that id is rewritten. A null number string changes nothing.
		AppLog.i("NewDial changeOldCallList ");
		if (phones != null) {
			if (phones[1] == null) {
				return;
			}
			String contactName = phones[0];// contactName;
			String phoneNumber = phones[1];// phoneNumber;
			String contactId = phones[2];// id;
			AppLog.i("NewDial changeOldCallList 系统联系人编辑后  contactName=" + contactName);
			AppLog.i("NewDial changeOldCallList 系统联系人编辑后  contactPhones="
					+ phoneNumber);
			AppLog.i("NewDial changeOldCallList 系统联系人编辑后  contactId=" + contactId);

			// An empty split list skips both updates.
			List<String> phoneList = Data.splitPhones(phoneNumber);// 根据|切分电话号码
			if (phoneList != null && phoneList.size() != 0) {
				AppLog.i("NewDial changeOldCallList 系统联系人编辑后  phoneList="
						+ phoneList);
				if (allCallBeans != null) {
					int count = allCallBeans.size();
					for (int i = 0; i < count; i++) {
						CallHistoryBean callHistoryBean = allCallBeans.get(i);
						if (callHistoryBean != null) {
							String callNum = callHistoryBean.getCallNum();
							if (phoneList.contains(UiHelper.cutPhone(callNum))) {
								AppLog.i("NewDial changeOldCallList 系统联系人编辑后  phoneNumber="
										+ callNum);
								callHistoryBean.setCallContactName(contactName);
							}
						}
					}

					// 刷新通话界面上面的显示
					notifyListChange();
				}
				// 更新号码本中的联系人
				if (phoneEntries != null) {
					int count = phoneEntries.size();
					HashMap<String, Object> map = null;
					String id = "";// 联系人ID
					for (int i = 0; i < count; i++) {
						try {
							map = phoneEntries.get(i);
							if (map != null) {
								// A null entry keeps the previous id for the comparison below; a
								// failure on one entry is logged and the loop goes on.
								id = (map.get(PHONE_ENTRY_KEYS[5]).toString());
							}
							// 根据联系人的id匹配要修改的联系人
							if (id.equals(phones[2])) {
								// 修改
								map.put(PHONE_ENTRY_KEYS[0], phones[0]
										.replace(" ", ""));
								// Writes the name without spaces, the full number string, the
								// pinyin ("#" if conversion fails) and the place of the cut
								// number, using PhoneRegionUtil for "00" numbers.
								map.put(PHONE_ENTRY_KEYS[1], phones[1]);
								String selling = "#";
								try {
									selling = indexBar.getPinyin(
											phones[0], "\n", 1);
								} catch (Exception e) {
								}
								map.put(PHONE_ENTRY_KEYS[2],
										selling);

								// 查询手机归属地
								String tel = phones[1];
								tel = UiHelper.cutPhone(tel);
								if (tel.startsWith("00")) {
									PhoneRegionUtil.PhoneRegion pr = PhoneRegionUtil
											.lookup(tel);
									map.put(
											PHONE_ENTRY_KEYS[4],
											pr.region);
								} else {
									map.put(
											PHONE_ENTRY_KEYS[4],
											UiHelper.getGuiShuDi(tel));
								}
								// Only the first entry with the id is changed.
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							UiHelper.printError("============1669====e=="
										+ e.getMessage());
						}

					}
				}
			}
		}
	}

	/**
	 * 更新号码本中的所有联系人
	 */
	private void updatePhoneList(String[] phones) {
		// Appends one entry for a new contact from phones (name, numbers, id). Only the first
		// number before "|" is kept, with its spaces removed: e.g. "12 34|5678" stores "1234".
		// Missing or empty numbers add nothing.
		AppLog.e("NewDial updatePhoneList  phones=" + phones);
		if (null == phones || "".equals(phones) || null == phones[1]
				|| "".equals(phones[1])) {
			return;
		}
		String contactName = phones[0];// contactName;
		String phoneNumber = phones[1];// phoneNumber;
		String contactId = phones[2];// id;
		String name = contactName.replace(" ", "");
		if (phoneEntries == null) {
			phoneEntries = new ArrayList<HashMap<String, Object>>();
		}
		int fuhaoIndex = phoneNumber.indexOf("|");
		String number = "";
		if (fuhaoIndex > -1) {
			number = phoneNumber.substring(0, fuhaoIndex);
		} else {
			number = phoneNumber;
		}
		number = number.replace(" ", "");
		try {
			pendingEntry = new HashMap<String, Object>();
			pendingEntry.put(PHONE_ENTRY_KEYS[0], name);
			pendingEntry.put(PHONE_ENTRY_KEYS[1], number);

			String selling = null;
			try {
				selling = indexBar.getPinyin(name, "\n", 1);
			} catch (Exception e) {
				e.printStackTrace();
				selling = "#";// 无法识别的显示#
			}
			pendingEntry.put(PHONE_ENTRY_KEYS[2], selling);

			// The letter index starts empty.
			pendingEntry.put(PHONE_ENTRY_KEYS[3], "");
			// 查询手机归属地
			if (number.startsWith("00")) {
				PhoneRegionUtil.PhoneRegion pr = PhoneRegionUtil.lookup(number);
				pendingEntry.put(PHONE_ENTRY_KEYS[4], pr.region);
			} else {
				pendingEntry.put(PHONE_ENTRY_KEYS[4], UiHelper.getGuiShuDi(number));
			}
			pendingEntry.put(PHONE_ENTRY_KEYS[5], contactId);// 联系人Id
			// Added at the end without sorting; the caller then only rebuilds the call groups.
			phoneEntries.add(pendingEntry);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Drops the phone's calls from allCallBeans, keeping the app's own (types 4 and 5). */
	static void dropPhoneCalls() {
		// Removing through the iterator lets the loop delete while walking the list without a
		// ConcurrentModificationException.
		if (allCallBeans != null && allCallBeans.size() > 0) {
			CallHistoryBean callHistoryBean = null;
			Iterator<CallHistoryBean> iter = allCallBeans.iterator();
			while (iter.hasNext()) {
				callHistoryBean = iter.next();
				if (callHistoryBean != null) {
					String callType = callHistoryBean.getCallType();
					if (!"4".equals(callType)
							&& !"5".equals(callType)) {
						iter.remove();
					}
				}
			}
		}
	}

	/**
	 * Reads the phone's call log on a new thread; the results replace the phone records in
	 * allCallBeans on mHandler.
	 */
	final void fetchPhoneOldCall() {
		AppLog.e("NewDialFragment", "==============================NewDial  getPhoneOldCall");
		GetPhoneOldCallThread thread = new GetPhoneOldCallThread(this);
		thread.start();
	}

	/**
	 * 刷新余额
	 */
	private void refreshAccountAmount() {
		// Works only while isToUpdateValue is set. It clears the input back to the recent calls
		// and queries the account when logged in with credentials, then clears the flag whatever
		// the query does.
		AppLog.e("NewDialFragment", "getAcountAmount  isToUpdateValue="
				+ isToUpdateValue);
		if (isToUpdateValue) {
			deleteButton.setVisibility(View.GONE);
			pasteButton.setVisibility(View.VISIBLE);
			dialNumber = "";
			dialInput.setText("");
			if (dialBuffer != null) {
				if (dialBuffer.length() > 0) {
					dialBuffer.setLength(0);
				}
			}
			showOldCallList();// 需要显示原来的内容
			if (Data.isLoggedIn(getActivity())) {
				try {
					if (Data.username != null
							&& !"".equals(Data.username)
							&& (Data.password != null && !""
									.equals(Data.password))) {
						if (accountData == null) {
							accountData = new Data();
						}
						ApiClient.queryAccountInfo(
								DialFragment.this.mHandler,
								getActivity(),
								10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			isToUpdateValue = false;
		}
	}

	/**
	 * 加载余额
	 * 
	 * @param changeType
	 *            1-打开账户信息， 其他-更新数据
	 */
	final void loadAccountValue(int changeType) {
		// changeType 1 opens the account screen or the login prompt. Any other value, for a
		// logged-in user, queries the account (reply as message 10) and starts the account,
		// recharge-config and advert loaders.
		AppLog.e("NewDialFragment", " getValue index=" + changeType);

		if (changeType == 1) {
			if (!Data.isLoggedIn(getActivity())) {
				UiHelper.showLoginDialog(getActivity());
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AccountInfoActivity.class);
				startActivity(intent);
			}
		} else {
			if (Data.isLoggedIn(getActivity())) {
				try {
					if (Data.username != null
							&& !"".equals(Data.username)
							&& (Data.password != null && !""
									.equals(Data.password))) {
						if (accountData == null) {
							accountData = new Data();
						}
						ApiClient.queryAccountInfo(
								DialFragment.this.mHandler,
								getActivity(),
								10);
					}

					AppLog.e("======================================NewDial getValue  启动AlicallNewService获取用户帐户信息");
					Data
							.startLoadAccountInfo(getActivity());
					AppLog.e("=======================================NewDial getValue   启动AlicallNewService获取充值配置数据");
					Data.startLoadRechargeConfig(getActivity(),
							"need");
					AppLog.e("=======================================NewDial getValue  启动AlicallNewService获取直拨回拨界面广告语数据");
					Data.startLoadAdverts(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (changeType == 1) {
					UiHelper.showLoginDialog(getActivity());
				}
			}
		}
	}

	/**
	 * Renames the first recent call whose number equals phoneNumber or appears inside it, e.g. a
	 * stored "456" matches the multi-number string "123|456", then rebuilds the list.
	 */
	public void updateCallContactName(String phoneNumber, String contactName) {
		if (phoneNumber != null && allCallBeans != null) {
			int count = allCallBeans.size();
			for (int i = 0; i < count; i++) {
				CallHistoryBean callHistoryBean = allCallBeans.get(i);
				if (callHistoryBean != null) {
					String callNum = callHistoryBean.getCallNum();
					if (phoneNumber.equals(callNum)
							|| phoneNumber.indexOf(callNum) > -1) {
						callHistoryBean.setCallContactName(contactName);
						break;
					}
				}
			}
			// 刷新通话界面上面的显示
			notifyListChange();
		}
	}

	/**
	 * 通话记录分类菜单 分为所有通话记录 未接来电 呼入电话 呼出电话
	 */
	final void showMoreMenu(View more) throws Exception {
		// 显示更多菜单信息
		moreImage
				.setBackgroundResource(R.drawable.dial_more_close);
		// 一个自定义的布局，作为显示的内容
		if (popupWindow == null) {
			// The popup is built only once, with one row per callTypeNames entry, each row tagged
			// with its index for PopupItemClickListener.
			LayoutInflater layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout itemParent = new LinearLayout(getActivity());
			itemParent.setOrientation(LinearLayout.VERTICAL);
			itemParent
					.setBackgroundResource(R.drawable.popo_callhistory_bg);
			View v = null;
			TextView tv = null;
			for (int i = 0; i < callTypeNames.length; i++) {
				v = layoutInflater.inflate(R.layout.oldcall_type_item, null);
				tv = (TextView) v.findViewById(R.id.groupItem);
				tv.setText(callTypeNames[i]);
				v.setTag(Integer.valueOf(i));
				v.setOnClickListener(this.popupItemClickListener);
				itemParent.addView(v);
			}
			WindowManager windowManager = (WindowManager) getActivity()
					.getSystemService(Context.WINDOW_SERVICE);
			// Width is a little under a third of the screen: 720 px gives 232 px.
			int width = (int) (windowManager.getDefaultDisplay().getWidth() / 3.1);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int display_width = dm.widthPixels;
			int display_height = dm.heightPixels;
			System.out.println(display_width + " *" + display_height);
			// 创建一个PopuWidow对象
			popupWindow = new PopupWindow(itemParent, width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOnDismissListener(new PopupDismissListener(this));
		}
		// A background drawable is set together with outside-touchable, so a touch outside the
		// popup closes it.
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		more.getLocationOnScreen(location);

		// Placed at x = 7, just under the anchor, 10 px up from its bottom edge.
		popupWindow.showAtLocation(more, Gravity.NO_GRAVITY, 7,
				location[1] + more.getHeight() - 10);

	}

	final void adjustInputTextSize() {
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			// Once the text exceeds 11 characters, the font shrinks one unit per character past a
			// threshold. At width 720, 14 characters give 34 − (14 − 9) = 29; at width 480 the
			// threshold is 7, giving 27.
			int minLengthCount=9;
			if (displayMetrics.widthPixels <= 480) {
				minLengthCount=7;
			}
			String gs = dialInput.getText().toString();
			// 号码较长时缩小输入框字体
			if (gs != null && gs.length() > 11) {
				dialTextSize = 34 - (gs.length() - minLengthCount);
				dialInput.setTextSize(dialTextSize);
			} else {
				dialInput.setTextSize(34);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * 方法描述：输入框追加内容
	 * @param cursorPos
	 * @param addStr
	 */
	public void appendInput(int cursorPos, String addStr) {
		// Stops appending once the buffer holds more than 20 characters, so a single paste can
		// still push it past 20.
		if (dialBuffer != null && dialBuffer.length() > 20) {
			return;
		}
		// cursorPos does not decide where the text goes; it is always appended at the end.
		if (cursorPos >= 0) {
			dialInput.length();
		}
		dialBuffer.append(addStr);
		dialNumber = dialBuffer.toString();
		// 格式化：超过15位只显示最后15位
		if (dialBuffer != null && dialBuffer.length() > 0) {
			int lengthCount = dialBuffer.length();
			// E.g. 18 digits show as "..." followed by the last 15, hiding the first 3.
			if (lengthCount > 15) {
				int startLengthCount = lengthCount - 15;
				String str = dialBuffer.substring(startLengthCount);
				dialInput.setText("..." + str);
			} else {
				dialInput.setText(dialNumber);
			}
		} 

		if (dialNumber != null && !"".equals(dialNumber)) {
			deleteButton.setVisibility(View.VISIBLE);
			pasteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.GONE);
			pasteButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 拨号盘上键盘的背景
	 */
	void initKeyDrawables() {
		// 普通背景
		normalKeyDrawables[0] = UiHelper.getBitmapDrawable(
				R.drawable.call_0, getActivity());
		normalKeyDrawables[1] = UiHelper.getBitmapDrawable(
				R.drawable.call_1, getActivity());
		normalKeyDrawables[2] = UiHelper.getBitmapDrawable(
				R.drawable.call_2, getActivity());
		normalKeyDrawables[3] = UiHelper.getBitmapDrawable(
				R.drawable.call_3, getActivity());
		normalKeyDrawables[4] = UiHelper.getBitmapDrawable(
				R.drawable.call_4, getActivity());
		normalKeyDrawables[5] = UiHelper.getBitmapDrawable(
				R.drawable.call_5, getActivity());
		normalKeyDrawables[6] = UiHelper.getBitmapDrawable(
				R.drawable.call_6, getActivity());
		normalKeyDrawables[7] = UiHelper.getBitmapDrawable(
				R.drawable.call_7, getActivity());
		normalKeyDrawables[8] = UiHelper.getBitmapDrawable(
				R.drawable.call_8, getActivity());
		normalKeyDrawables[9] = UiHelper.getBitmapDrawable(
				R.drawable.call_9, getActivity());
		normalKeyDrawables[10] = UiHelper.getBitmapDrawable(
				R.drawable.call_del, getActivity());
		normalKeyDrawables[11] = UiHelper.getBitmapDrawable(
				R.drawable.call_v, getActivity());
		normalKeyDrawables[12] = UiHelper.getBitmapDrawable(
				R.drawable.call_s, getActivity());

		// 按下背景
		pressedKeyDrawables[0] = UiHelper
				.getBitmapDrawable(R.drawable.call_0_pressed,
						getActivity());
		pressedKeyDrawables[1] = UiHelper
				.getBitmapDrawable(R.drawable.call_1_pressed,
						getActivity());
		pressedKeyDrawables[2] = UiHelper
				.getBitmapDrawable(R.drawable.call_2_pressed,
						getActivity());
		pressedKeyDrawables[3] = UiHelper
				.getBitmapDrawable(R.drawable.call_3_pressed,
						getActivity());
		pressedKeyDrawables[4] = UiHelper
				.getBitmapDrawable(R.drawable.call_4_pressed,
						getActivity());
		pressedKeyDrawables[5] = UiHelper
				.getBitmapDrawable(R.drawable.call_5_pressed,
						getActivity());
		pressedKeyDrawables[6] = UiHelper
				.getBitmapDrawable(R.drawable.call_6_pressed,
						getActivity());
		pressedKeyDrawables[7] = UiHelper
				.getBitmapDrawable(R.drawable.call_7_pressed,
						getActivity());
		pressedKeyDrawables[8] = UiHelper
				.getBitmapDrawable(R.drawable.call_8_pressed,
						getActivity());
		pressedKeyDrawables[9] = UiHelper
				.getBitmapDrawable(R.drawable.call_9_pressed,
						getActivity());
		pressedKeyDrawables[10] = UiHelper
				.getBitmapDrawable(R.drawable.call_del_pressed,
						getActivity());
		pressedKeyDrawables[11] = UiHelper
				.getBitmapDrawable(R.drawable.call_v_pressed,
						getActivity());
		pressedKeyDrawables[12] = UiHelper.getBitmapDrawable(
				R.drawable.call_s_pressed, getActivity());

		// Each key gets a state list: pressed-and-enabled shows the pressed picture and any other
		// state the normal one. Click sounds are turned off because the code plays its own tone or
		// vibration.
		StateListDrawable[] drawables = new StateListDrawable[13];
		for (int i = 0; i < pressedKeyDrawables.length; i++) {
			try {
				drawables[i] = new StateListDrawable();
				drawables[i].addState(new int[] {
						android.R.attr.state_pressed,
						android.R.attr.state_enabled },
						pressedKeyDrawables[i]);
				drawables[i].addState(new int[] {},
						normalKeyDrawables[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			keyButtons[i].setBackgroundDrawable(drawables[i]);
			keyButtons[i].setSoundEffectsEnabled(false);
		}

	}

	/**
	 * 方法描述：拨号盘上键盘背景
	 * @param v
	 */
	private void setPressedKeyBackground(View v) {
		// Swaps in the pressed picture for a key by view id, in the same index order as
		// keyButtons; other ids are ignored.
		if (v.getId() == R.id.num0) {
			v.setBackgroundDrawable(pressedKeyDrawables[0]);
		} else if (v.getId() == R.id.num1) {
			v.setBackgroundDrawable(pressedKeyDrawables[1]);
		} else if (v.getId() == R.id.num2) {
			v.setBackgroundDrawable(pressedKeyDrawables[2]);
		} else if (v.getId() == R.id.num3) {
			v.setBackgroundDrawable(pressedKeyDrawables[3]);
		} else if (v.getId() == R.id.num4) {
			v.setBackgroundDrawable(pressedKeyDrawables[4]);
		} else if (v.getId() == R.id.num5) {
			v.setBackgroundDrawable(pressedKeyDrawables[5]);
		} else if (v.getId() == R.id.num6) {
			v.setBackgroundDrawable(pressedKeyDrawables[6]);
		} else if (v.getId() == R.id.num7) {
			v.setBackgroundDrawable(pressedKeyDrawables[7]);
		} else if (v.getId() == R.id.num8) {
			v.setBackgroundDrawable(pressedKeyDrawables[8]);
		} else if (v.getId() == R.id.num9) {
			v.setBackgroundDrawable(pressedKeyDrawables[9]);
		} else if (v.getId() == R.id.delete_ibtn) {
			v.setBackgroundDrawable(pressedKeyDrawables[10]);
		} else if (v.getId() == R.id.paste_ibtn) {
			v.setBackgroundDrawable(pressedKeyDrawables[11]);
		} else if (v.getId() == R.id.call_setting_ibtn) {
			v.setBackgroundDrawable(pressedKeyDrawables[12]);
		}
	}

	final void setNormalKeyBackground(View v) {
		// Restores the normal picture with the same id-to-index mapping.
		if (v.getId() == R.id.num0) {
			v.setBackgroundDrawable(normalKeyDrawables[0]);
		} else if (v.getId() == R.id.num1) {
			v.setBackgroundDrawable(normalKeyDrawables[1]);
		} else if (v.getId() == R.id.num2) {
			v.setBackgroundDrawable(normalKeyDrawables[2]);
		} else if (v.getId() == R.id.num3) {
			v.setBackgroundDrawable(normalKeyDrawables[3]);
		} else if (v.getId() == R.id.num4) {
			v.setBackgroundDrawable(normalKeyDrawables[4]);
		} else if (v.getId() == R.id.num5) {
			v.setBackgroundDrawable(normalKeyDrawables[5]);
		} else if (v.getId() == R.id.num6) {
			v.setBackgroundDrawable(normalKeyDrawables[6]);
		} else if (v.getId() == R.id.num7) {
			v.setBackgroundDrawable(normalKeyDrawables[7]);
		} else if (v.getId() == R.id.num8) {
			v.setBackgroundDrawable(normalKeyDrawables[8]);
		} else if (v.getId() == R.id.num9) {
			v.setBackgroundDrawable(normalKeyDrawables[9]);
		} else if (v.getId() == R.id.delete_ibtn) {
			v.setBackgroundDrawable(normalKeyDrawables[10]);
		} else if (v.getId() == R.id.paste_ibtn) {
			v.setBackgroundDrawable(normalKeyDrawables[11]);
		} else if (v.getId() == R.id.call_setting_ibtn) {
			v.setBackgroundDrawable(normalKeyDrawables[12]);
		}

	}

	/**
	 * 方法描述：为所有按键设置触屏监听改变背景
	 */
	private void setKeyTouchListeners() {
		for (int i = 0; i < keyButtons.length; i++) {
			keyButtons[i].setOnTouchListener(new KeyTouchListener(this));
		}
	}

	/**
	 * 方法描述：控件绑定
	 * @param view
	 */
	private void bindKeypadViews(View view) throws IOException {
		// 拨号盘下拉
		upDownButton = (Button) view.findViewById(R.id.dialupdown);
		// Binds the keypad (delete, paste and settings buttons and the four key rows), then sizes
		// the rows and wires the buttons.
		upDownLayout = (RelativeLayout) view.findViewById(R.id.up_down_layout);

		deleteButton = (ImageButton) view.findViewById(R.id.delete_ibtn);
		settingButton = (ImageButton) view.findViewById(R.id.call_setting_ibtn);
		pasteButton = (ImageButton) view.findViewById(R.id.paste_ibtn);

		contactButton = (Button) view
				.findViewById(R.id.center_show_contact_ibtn);

		// An empty input shows paste in place of delete; appendInput, the delete handler and the
		// clear message keep this swap.
		deleteButton.setVisibility(View.GONE);
		pasteButton.setVisibility(View.VISIBLE);
		
		centerShowLayout = (LinearLayout) view.findViewById(R.id.center_show);
		// 默认预设控件不显示
		centerShowLayout.setVisibility(View.GONE);
		// 文本提示
		addressText = (TextView) view.findViewById(R.id.show_address);
		// 键盘部分的四行按钮布局引用赋值
		keyRow1Layout = (LinearLayout) view
				.findViewById(R.id.LinearLayoutnum01);
		keyRow2Layout = (LinearLayout) view
				.findViewById(R.id.LinearLayoutnum02);
		keyRow3Layout = (LinearLayout) view
				.findViewById(R.id.LinearLayoutnum03);
		keyRow4Layout = (LinearLayout) view
				.findViewById(R.id.LinearLayoutnum04);
		keyboardToggleButton = (ImageButton) view
				.findViewById(R.id.jianpan_top_line_ibtn);
		// 默认键盘显示，按钮布局显示
		keyRow1Layout.setVisibility(View.VISIBLE);
		keyRow2Layout.setVisibility(View.VISIBLE);
		keyRow3Layout.setVisibility(View.VISIBLE);
		keyRow4Layout.setVisibility(View.VISIBLE);
		keyboardToggleButton.setVisibility(View.VISIBLE);
		// 根据设备尺寸 设置键盘的高度
		adjustKeyHeights();
		// 设置点击监听事件
		upDownButton.setOnClickListener(this);
		upDownLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		pasteButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		// Its touch listener opens the contacts screen on release.
		contactButton.setOnTouchListener(this);

		deleteButton
				.setOnLongClickListener(new DeleteLongClickListener(this));
		// Fills keyButtons in the order the drawable arrays and the background helpers expect.
		keyButtons[0] = (ImageButton) view.findViewById(R.id.num0);
		keyButtons[1] = (ImageButton) view.findViewById(R.id.num1);
		keyButtons[2] = (ImageButton) view.findViewById(R.id.num2);
		keyButtons[3] = (ImageButton) view.findViewById(R.id.num3);
		keyButtons[4] = (ImageButton) view.findViewById(R.id.num4);
		keyButtons[5] = (ImageButton) view.findViewById(R.id.num5);
		keyButtons[6] = (ImageButton) view.findViewById(R.id.num6);
		keyButtons[7] = (ImageButton) view.findViewById(R.id.num7);
		keyButtons[8] = (ImageButton) view.findViewById(R.id.num8);
		keyButtons[9] = (ImageButton) view.findViewById(R.id.num9);
		keyButtons[10] = (ImageButton) view.findViewById(R.id.delete_ibtn);
		keyButtons[11] = (ImageButton) view.findViewById(R.id.paste_ibtn);
		keyButtons[12] = (ImageButton) view
				.findViewById(R.id.call_setting_ibtn);

		// 得到键的背景
		initKeyDrawables();
		// 0-9数字的点击事件
		for (int i = 0; i < keyButtons.length - 3; i++) {
			// Only the ten digit keys use keyClickListener; delete, paste and settings were given
			// this fragment's onClick above.
			keyButtons[i].setOnClickListener(this.keyClickListener);
		}
		// Holding 0 types "+".
		keyButtons[0].setOnLongClickListener(this);
		// 设置监听
		dialCallLayout = (LinearLayout) view
				.findViewById(R.id.dialcall);
		// The call key acts on touch release rather than on click.
		dialCallLayout.setOnTouchListener(new DialCallTouchListener(this));
	}

	/**
	 * 启动线程初始化本地数据
	 */
	final void loadDialData() {
		// Reads the app's stored calls on a new thread; that load then asks for the phone's calls
		// through message 14.
		LoadDialDataThread thread = new LoadDialDataThread(this);
		thread.start();
	}

	final void notifyListChange() {
		// Rebuilds uniqueCallBeans and filteredCallBeans from allCallBeans and refreshes the
		// adapter; it touches views, so it runs on the handler thread.
		rebuildCallGroups();
	}

	final void loadOldCallsFromDb() {
		// Runs on LoadDialDataThread. Queries the "OCZB" table for the current user's calls after
		// a cutoff from DateUtils.getDateBefore(today, 60), replaces allCallBeans with the result,
		// and sends message 14 so the phone's calls merge in after. Nothing happens if the
		// database is not open.
		AppLog.e("NewDialFragment", "getSQLOldCall");
		if (accountData.database != null) {
			// After a failed delete, the database is reopened before reading.
			if (deleteFailed) {
				accountData.openDatabase(getActivity());
			}
			String timezb = null;
			try {
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String nowStr = sdf.format(d);
				// If the date cannot be built, the cutoff stays null and is passed that way.
				timezb = DateUtils.getDateBefore(nowStr, 60);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Keys and values pair by position; the "timezb>" key carries its comparison operator
			// with it.
			String[] keys = new String[] { "mirera_account",
					"timezb>" };
			String[] values = new String[] { Data.username, timezb };
			allCallBeans = null;
			allCallBeans = CallDbHelper.query(getActivity(),
					"OCZB", keys, values);
			Message msg = new Message();
			msg.what = 14;
			AppLog.i("NewDial  getSQLOldCall sendMessage what=14");
			// Message 14 makes MainHandler read the phone's call log next, so its records are
			// added to these.
			mHandler.sendMessage(msg);
		} 
	}

	/**
	 * 匹配电话列表点击监听事件
	 */
	private void bindPhoneListClicks() {
		// Wires taps (call) and long presses (menu) on the match list; needs bindViews to have set
		// phoneMatchList.
		try {
			if (phoneMatchList != null) {
				phoneMatchList.setOnItemClickListener(new PhoneMatchItemClickListener(this));
				phoneMatchList
						.setOnItemLongClickListener(new PhoneMatchItemLongClickListener(this));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void showNumberChoice(final String contactName, final String phoneNumber) {
		// Splits a contact's "|"-joined numbers into splitNumbers and shows them as a list;
		// NumberChoiceCallback calls the chosen index.
		splitNumbers = Data.split(phoneNumber, "|");
		if (splitNumbers != null) {
			UiHelper.showListDialog(
					getActivity(),
					getString(R.string.newdial_choice),
					splitNumbers,
					new NumberChoiceCallback(this, contactName), false);
		}
	}

	/**
	 * 方法描述：显示最近通话记录列表
	 */
	final void showOldCallList() {
		// Hides the match list and shows the recent calls under the first header; failures are
		// only logged.
		try {
			if (phoneMatchList != null) {
				phoneMatchList.setVisibility(View.GONE);
			}
			if (recentCallList != null) {
				recentCallList.setVisibility(View.VISIBLE);
			}
			titleOneLayout.setVisibility(View.VISIBLE);
			titleTwoLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 方法描述：显示匹配的电话列表
	 * 
	 */
	private void showPhoneList() {
		// Switches only while the recent-calls list is on screen, so calling it again with the
		// match list already up changes nothing.
		if (recentCallList != null && recentCallList.isShown()) {
			titleOneLayout.setVisibility(View.GONE);
			titleTwoLayout.setVisibility(View.VISIBLE);
			if (recentCallList != null) {
				recentCallList.setVisibility(View.GONE);
			}
			if (phoneMatchList != null) {
				phoneMatchList.setVisibility(View.VISIBLE);
			}

		}
	}

	final void showLongPressMenu(Activity activity, String title,
			String phoneNumber, int insertContact) {
		// Builds a fresh dialog each time, and insertContact picks the rows. 1 is a recent call:
		// add contact (only if not already a contact), SMS, call log, delete. 2 is a matched
		// contact: SMS, view contact. 3 is the typed number: new or existing contact, with a
		// Cancel button.
		AppLog.i("showLongItem name=" + title);
		AppLog.i("showLongItem number=" + phoneNumber);
		longPressNumber = phoneNumber;
		listDialog = new Dialog(getActivity(),
				R.style.mydialog);
		listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		listDialog.setCanceledOnTouchOutside(true);
		dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.showdialog_call_list_long_press, null, false);
		dialogListView = (ListView) dialogView
				.findViewById(R.id.dialoglist);
		dialogListView.setCacheColorHint(0);
		closeBottomLayout = (LinearLayout) dialogView
				.findViewById(R.id.bottom_close_ll);
		Button closeButton = (Button) dialogView
				.findViewById(R.id.close_btn);
		confirmDeleteLayout = (LinearLayout) dialogView
				.findViewById(R.id.bottom_confirm_delete_ll);
		Button confirmDeleteButton = (Button) dialogView
				.findViewById(R.id.confirm_delete_btn);
		Button returnButton = (Button) dialogView
				.findViewById(R.id.return_btn);
		TextView con = (TextView) dialogView.findViewById(R.id.texttitle);
		con.setText(title);

		// The confirm-delete bar starts hidden; the delete row swaps it in and return_btn swaps it
		// back.
		confirmDeleteLayout.setVisibility(View.GONE);
		closeBottomLayout.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);
		confirmDeleteButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		ArrayList<String> texts = new ArrayList<String>();
		if (insertContact == 1) {
			if (!Data
					.isContact(phoneNumber)) {
				texts
						.add(getString(R.string.newdial_add_contact));
			}
			texts.add(getString(R.string.contact_main_to_msg));
			texts.add(getString(R.string.newdial_look_callLog_detail));
			texts.add(getString(R.string.newdial_delCallLog));
			closeButton.setText(getString(R.string.close));
		} else if (insertContact == 2) {
			texts.add(getString(R.string.contact_main_to_msg));
			texts.add(getString(R.string.newdial_look_contact));
			closeButton.setText(getString(R.string.close));
		} else if (insertContact == 3) {
			texts.add(getString(R.string.newdial_create_new_contact));
			texts.add(getString(R.string.newdial_addIsExist_contact));
			closeButton.setText(R.string.cancel);
		}
		DialogListAdapter adapter = new DialogListAdapter(activity, texts);
		dialogListView.setAdapter(adapter);
		dialogListView.setVisibility(View.VISIBLE);
		// Sizes the list to its rows so the dialog wraps them.
		ListViewHelper.setListViewHeight(dialogListView);
		dialogListView.setOnItemClickListener(new LongPressItemClickListener(
				this, phoneNumber, title, activity));
		try {
			listDialog.setContentView(dialogView);
			UiHelper.setDialogAttributes(listDialog.getWindow()
					.getAttributes(), getActivity());
			listDialog.show();
			Data.adjustDialog(listDialog, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 方法描述：删除"本手机通话记录"
	 * 
	 * @param phoneNum
	 * @param position
	 */
	private void deleteCallLog(String phoneNum, int position) {
		// 首先删除内存中的 再去删除本机的
		try {
			// First removes the call at position in filteredCallBeans from memory and rebuilds the
			// list. It then deletes every system call-log row whose number equals phoneNum once
			// spaces and dashes are removed, and finally the app's own records.
			if (allCallBeans != null && allCallBeans.size() > 0) {
				allCallBeans.remove(filteredCallBeans.get(position));
				notifyListChange();
				titleOneLayout.setVisibility(View.VISIBLE);
				titleTwoLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Cursor cursor = null;
		try {
			cursor = getActivity()
					.getContentResolver()
					.query(CallLog.Calls.CONTENT_URI,
							new String[] { CallLog.Calls._ID,
									CallLog.Calls.NUMBER,
									CallLog.Calls.DATE }, null, null, null);
			if (cursor != null) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					// E.g. a stored "123-456 7" compares as "1234567".
					String num = cursor.getString(1).replaceAll(" ", "")
							.replaceAll("-", "");
					if (num != null && phoneNum != null
							&& num.equals(phoneNum)) {
						// Each match is deleted by its _id, one delete per row.
						String delId = cursor.getString(0); // column 0 in
															// query is _ID.
						getActivity().getContentResolver()
								.delete(CallLog.Calls.CONTENT_URI, "_id=?",
										new String[] { delId + "" });
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			UiHelper.techSupport("====delCallLog==" + "phoneNum=="
					+ phoneNum + "===e=="
					+ e.getMessage());
			Data
					.writeLog("====delCallLog==" + "phoneNum=="
							+ phoneNum + "===e=="
							+ e.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			if (accountData != null) {
				CallDbHelper.deleteMireraCallNum(getActivity(), phoneNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 方法描述：删除"最近通话记录"
	 * 
	 * @param phoneNum
	 */
	final void deleteCallLogs(String phoneNum) {
		// Does nothing for an empty number or when no calls are in memory. Otherwise it clears the
		// number from memory, the phone's log and the app database, in that order.
		AppLog.i("Newdial delCallLogs   phoneNum=" + phoneNum);
		if (phoneNum == null || "".equals(phoneNum)
				|| allCallBeans == null || allCallBeans.size() == 0) {
			return;
		}
		AppLog.i("Newdial delCallLogs   deleteAliCalls");
		deleteAliCalls(phoneNum);
		AppLog.i("Newdial delCallLogs  deletePhoneTableCallsByNumber");
		PhoneCallUtil.deletePhoneTableCallsByNumber(getActivity(), phoneNum);
		AppLog.i("Newdial delCallLogs  deleteMireraCallNum");
		CallDbHelper.deleteMireraCallNum(getActivity(), phoneNum);
	}

	/**
	 * 删除内存中的通话记录
	 * 
	 * @param phoneNum
	 */
	private void deleteAliCalls(String phoneNum) {
		// Removes every in-memory record whose cut number matches, unless it carries an account
		// other than the logged-in one; records with no account are always removed. Then rebuilds
		// the list.
		AppLog.i("Newdial deleteAliCalls  删之前allCallBeans.size()="
				+ allCallBeans.size());
		CallHistoryBean callHistoryBean = null;
		Iterator<CallHistoryBean> iter = allCallBeans.iterator();
		while (iter.hasNext()) {
			callHistoryBean = iter.next();
			if (callHistoryBean != null) {
				String number = callHistoryBean.getCallNum();
				String mirera = callHistoryBean.getMireraAcount();
				if (UiHelper.cutPhone(phoneNum).equals(UiHelper.cutPhone(number))) {
					if (mirera != null
							&& !"".equals(mirera)) {
						if (mirera
								.equals(Data.username)) {
							iter.remove();
						}
					} else {
						iter.remove();
					}
				}
			}
		}

		AppLog.i("Newdial deleteAliCalls  删之后allCallBeans.size()="
				+ allCallBeans.size());
		AppLog.i("Newdial deleteAliCalls  notifyListChange");
		notifyListChange();

	}

	private void showChargeDialog(int days) {
		// Replaces any open reminder. days above 0 shows the days left, 0 the expires-today text,
		// and below 0 the expired text; an outside touch does not close the dialog.
		if (chargeDialog != null) {
			chargeDialog.cancel();
			chargeDialog = null;
		}
		chargeDialog = new Dialog(getActivity(),
				R.style.dialogshow);
		chargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chargeDialog.setCanceledOnTouchOutside(false);
		dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.showdialog_charge, null);
		chargeButton = (Button) dialogView
				.findViewById(R.id.buttoncharge);

		TextView textCon = (TextView) dialogView
				.findViewById(R.id.textcon);
		if (days > 0) {
			textCon.setText(getString(
					R.string.newdial_accound_expiry_tips,
					String.valueOf(days)));
		} else if (days == 0) {
			textCon
					.setText(getString(R.string.newdial_accound_expiry_isToday_tips));
		} else if (days < 0) {
			textCon.setText(getString(R.string.newdial_accound_expired_tips));
		}

		chargeTitleText = (TextView) dialogView
				.findViewById(R.id.texttitle);
		chargeButton.setOnClickListener(new ChargeClickListener(this));
		try {
			chargeDialog.setContentView(dialogView);
			UiHelper.setDialogAttributes(
					chargeDialog.getWindow().getAttributes(),
					getActivity());
			chargeDialog.show();
			Data.adjustDialog(chargeDialog, getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过按键字母判断是否有匹配的联系人
	 * 
	 * @param value
	 * @param numLetters
	 * @return Object[] {匹配类型, 匹配的行index列表}，不匹配时返回null
	 */
	public static Object[] matchKeyPattern(String value,
			ArrayList<ArrayList<Integer>> numLetters) {
		// Matches a name against digit keys: value holds the name's syllables separated by "\n",
		// and numLetters the allowed letter codes per digit. Returns {flag, matched syllable
		// indexes} or null. Flag 0: initials match every digit and syllable. 1: initials match
		// with syllables to spare, or whole syllables matched. 2 or 3: a last syllable matched
		// only partly.
		int uncertainFlag = -1;
		// The codes are uppercase ASCII, so the syllables must be uppercase to match.
		String[] keys = value.split("\\n");
		ArrayList<Integer> contacts = new ArrayList<Integer>();
		boolean isMatching = false;
		// First pass checks initials only and needs at least as many syllables as digits. E.g.
		// digits "94" (W–Z, G–I) against "WANG\nHUA" match W and H and return {0, [0, 1]}.
		if (keys.length >= numLetters.size()) {
			for (int k = 0; k < numLetters.size(); k++) {
				if (!numLetters.get(k).contains((int) keys[k].charAt(0))) {
					isMatching = false;
					break;
				}
				contacts.add(k);
				isMatching = true;
			}
			if (!isMatching) {
				contacts.clear();
			} else if (contacts.size() == keys.length) {
				uncertainFlag = 0;
			} else {
				uncertainFlag = 1;
			}
		}
		// The second pass spells syllables out: starting at letterIdx, each syllable consumes
		// consecutive digits while its letters match.
		if (!isMatching) {
			boolean isAllMatched = false;
			int letterIdx = 0;
			for (int i = 0; i <= keys.length; i++) {
				// Using up every syllable with digits still left over means no match.
				if (i == keys.length && i > 0) {
					if (letterIdx < numLetters.size()) {
						uncertainFlag = -1;
						isMatching = false;
					}
					break;
				}
				String line = keys[i];
				int insertIdx = 0;
				int k = letterIdx;
				for (int j = 0; j < line.length(); j++) {
					int temp = k;
					// Advances syllable letter and digit together until a letter fails or the
					// digits run out; insertIdx counts the matched letters.
					while (temp < numLetters.size() && k > -1
							&& j < line.length()) {
						if (!numLetters.get(temp).contains((int) line.charAt(j))) {
							j = line.length() + 1;
							break;
						}
						temp++;
						j++;
						k++;
						insertIdx++;
					}
					// line不匹配
					if (insertIdx != line.length()) {
						// A syllable whose first letter fails ends the search with no match.
						if (insertIdx == 0) {
							i = keys.length + 1;// 跳出循环
							isAllMatched = false;
							uncertainFlag = -1;
							insertIdx = 0;
						} else {
							// A partial syllable ends the match if it used the last digit;
							// otherwise it counts as its initial only, so the next syllable starts
							// one digit later. E.g. "926" (W–Z, A–C, M–O) against "WANG" matches
							// W, A, N, runs out of digits and returns {3, [0]}.
							j = line.length() + 1;
							isAllMatched = true;
							if (uncertainFlag == -1) {// 之前的line都没有匹配
								uncertainFlag = 3;
							}
							if (uncertainFlag == 1) {// 之前的line结果不确定
								uncertainFlag = 2;
							}
							if (k == numLetters.size()) {
								contacts.add(i);
								i = keys.length + 1;// 跳出循环
							} else {
								contacts.add(i);
								insertIdx = 1;
							}
						}
					} else {
						// The whole syllable matched; the next one starts at the following digit.
						isAllMatched = true;
						if (uncertainFlag == -1) {
							uncertainFlag = 1;
						}
						contacts.add(i);
					}
				}
				// Any failed syllable clears the list, and the result is null.
				if (!isAllMatched) {
					isMatching = false;
					contacts.clear();
					break;
				}
				isMatching = true;
				// Stops as soon as every digit is consumed; any remaining syllables are ignored.
				letterIdx += insertIdx;// for next line
				if (letterIdx >= numLetters.size()) {
					break;
				}
			}

		}

		// An empty list returns null even when isMatching is set.
		return (isMatching && contacts != null && contacts.size() > 0) ? new Object[] {
				uncertainFlag, contacts } : null;
	}

	/**
	 * k9-wxyz,k7-pqrs
	 * 
	 * @param numString
	 * @return 每个数字键对应的字母编码列表，含0、1、*、#时返回null
	 */
	public static ArrayList<ArrayList<Integer>> buildKeyLetterMap(
			String numString) {
		// Returns null when the digits include 1, 0, * or #, which carry no letters.
		if (numString.indexOf("1") > -1 || numString.indexOf("0") > -1
				|| numString.indexOf("*") > -1 || numString.indexOf("#") > -1) {
			return null;
		}
		char[] nums = numString.toCharArray();
		ArrayList<ArrayList<Integer>> sortedKeys = new ArrayList<ArrayList<Integer>>(
				numString.length());
		for (int i = 0; i < nums.length; i++) {
			ArrayList<Integer> keyArr = new ArrayList<Integer>(3);
			// Each digit maps to the uppercase ASCII codes of its keypad letters: '2' to '6' give
			// three, '7' and '9' four, and '8' three.
			for (int k = 1; k < 5; k++) {
				switch (nums[i]) {
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
					if (k != 4) {
						// nums[i] − 50 turns '2' into 0, '3' into 1 and so on, so '2' gives 65,
						// 66, 67 (A, B, C) and '6' gives 77, 78, 79 (M, N, O).
						keyArr.add(k + 64 + (nums[i] - 50) * 3);
					}
					break;
				case '7':
					// '7' gives 80 to 83 (P, Q, R, S).
					keyArr.add(k + 79);
					break;
				case '8':
					if (k != 4) {
						// '8' gives 84 to 86 (T, U, V).
						keyArr.add(k + 83);
					}
					break;
				case '9':
					// '9' gives 87 to 90 (W, X, Y, Z).
					keyArr.add(k + 86);
					break;
				}
			}
			sortedKeys.add(keyArr);
		}

		return sortedKeys;
	}

	private void showDeleteConfirm() {
		// DeleteConfirmCallback deletes longPressNumber when index 1 is chosen.
		UiHelper.showConfirmDialog(
				getActivity(),
				getString(R.string.sms_main_dialog_sure),
				getString(R.string.more_cancel),
				getString(R.string.newdial_delAlitong_callLog_tips),
				null, new DeleteConfirmCallback(this), null);
	}

	final void showDeleteResult() {
		// Toasts the outcome of the last delete according to deleteFailed.
		String text = null;
		if (deleteFailed) {
			text = getString(R.string.newdial_delAlitong_callLog_failer);
		} else {
			text = getString(R.string.newdial_delAlitong_callLog_success);
		}
		UiHelper.showToast(getActivity(), text);

		// 删除失败的会再刷新一次
		if (deleteFailed) {
			// Message 7 makes MainHandler reload the call data after a failed delete.
			Message msg = new Message();
			msg.what = 7;
			mHandler.sendMessage(msg);
		}
	}

	final void loadPhoneAddress() {
		// Fills in the places of the recent calls on a new thread, then rebuilds on mHandler.
		AppLog.e("NewDialFragment",
				"==================================getGuiShuDi");
		GuiShuThread thread = new GuiShuThread(this);
		thread.start();
	}

	/**
	 * 方法描述：List<CallHistoryBean>重新按照最近的时间重新排列
	 */
	private void rebuildCallGroups() {
		// all
		if (allCallBeans == null || allCallBeans.size() == 0) {
			// With no calls, clears the unique list and empties the adapter; filteredCallBeans is
			// left as it was.
			uniqueCallBeans = null;
			updateListVisibility();
			recentCallAdapter.setData(null);
			return;
		}
		updateListVisibility();
		// Sorting before counting matters: HashMap keeps the first key put among equal beans, so
		// each group keeps its newest record as the bean shown.
		sortCallBeans(allCallBeans);
		// unique
		if (callCountMap == null) {
			// Beans group by CallHistoryBean's own equals and hashCode.
			callCountMap = new HashMap<CallHistoryBean, Integer>();
		} else {
			callCountMap.clear();
		}
		int count = allCallBeans.size();
		Integer tempC = null;
		CallHistoryBean b = null;
		Map.Entry<CallHistoryBean, Integer> entry = null;
		// E.g. three records equal to one another give one key with the count 3.
		for (int i = 0; i < count; i++) {
			b = allCallBeans.get(i);
			tempC = callCountMap.get(b);
			if (tempC == null) {
				callCountMap.put(b, 1);
			} else {
				callCountMap.put(b, tempC.intValue() + 1);
			}
		}
		if (uniqueCallBeans == null) {
			uniqueCallBeans = new ArrayList<CallHistoryBean>();
		} else {
			uniqueCallBeans.clear();
		}

		// Each kept bean has its count and formatted date written into it; these are the same
		// objects that stay in allCallBeans.
		for (Iterator<Map.Entry<CallHistoryBean, Integer>> it = callCountMap.entrySet()
				.iterator(); it.hasNext();) {
			CallHistoryBean bean = (entry = it.next()).getKey();
			bean.setCallCount(entry.getValue().intValue());
			bean.setLastCallDate(DateUtils
					.formatCallDate(bean.getCallTime()));// 获取拨打时间
			uniqueCallBeans.add(bean);
		}

		// Sorted again because HashMap iteration order is arbitrary.
		sortCallBeans(uniqueCallBeans);
		// filterCallBeansByType then hands the result to the adapter.
		filterCallBeansByType();
	}

	/**
	 * 方法描述：根据类型过滤当前的最近通话记录变成新的对象列表
	 */
	final void filterCallBeansByType() {
		AppLog.e("NewDialFragment", "getCallBeansByCallType");
		long time = System.currentTimeMillis();
		if (uniqueCallBeans == null || uniqueCallBeans.size() == 0) {
			updateListVisibility();
			recentCallAdapter.setData(null);
			return;
		}
		if (filteredCallBeans == null) {
			filteredCallBeans = new ArrayList<CallHistoryBean>();
		} else {
			filteredCallBeans.clear();
		}
		CallHistoryBean bean = null;
		String type = null;
		// Filters by callTypeFilter: "0" keeps all, "1" and "3" keep their own type, "2" keeps
		// types "2", "4" and "5"; any other value leaves the list empty.
		if ("0".equals(callTypeFilter)) {
			for (int i = 0; i < uniqueCallBeans.size(); i++) {
				bean = uniqueCallBeans.get(i);
				if (bean != null) {
					filteredCallBeans.add(bean);
				}
			}
		} else if ("1"
				.equals(callTypeFilter)) {
			for (int i = 0; i < uniqueCallBeans.size(); i++) {
				bean = uniqueCallBeans.get(i);
				if (bean != null
						&& "1"
								.equals(bean.getCallType())) {
					filteredCallBeans.add(bean);
				}
			}
		} else if ("2"
				.equals(callTypeFilter)) {
			for (int i = 0; i < uniqueCallBeans.size(); i++) {
				bean = uniqueCallBeans.get(i);
				if (bean != null) {
					type = bean.getCallType();
					if (("2"
							.equals(type))
							|| "4"
									.equals(type)
							|| "5".equals(type))// "4"、"5"的类型也算
					{
						filteredCallBeans.add(bean);
					}
				}
			}
		} else if ("3"
				.equals(callTypeFilter)) {
			for (int i = 0; i < uniqueCallBeans.size(); i++) {
				bean = uniqueCallBeans.get(i);
				if (bean != null
						&& "3"
								.equals(bean.getCallType())) {
					filteredCallBeans.add(bean);
				}
			}
		}
		long now = System.currentTimeMillis();
		time = now - time;

		// Hands the same list object to the adapter every time; it is cleared and refilled in
		// place.
		recentCallAdapter.setData(filteredCallBeans);
	}

	final void updateListVisibility() {
		// Shows and scrolls the guide pager when the visible list (recent calls or matches) is
		// empty, and stops it otherwise; with neither list visible, nothing changes.
		if (recentCallList.getVisibility() == View.VISIBLE) {
			if (allCallBeans == null || allCallBeans.size() == 0) {
				startGuideScroll();
			} else {
				stopGuideScroll();
			}
		} else if (phoneMatchList.getVisibility() == View.VISIBLE) {
			if (phoneMatchList.getCount() <= 0) {
				startGuideScroll();
			} else {
				stopGuideScroll();
			}
		}
	}

	private void sortCallBeans(List<CallHistoryBean> srcCallBeans) {
		// Null or empty lists are left as they are, and sort errors are only logged.
		if (srcCallBeans != null && srcCallBeans.size() != 0) {
			try {
				Collections.sort(srcCallBeans, new CallBeanComparator(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onClick(View arg0) {

		// Handles the fragment's own buttons by view id; the digit keys use keyClickListener
		// instead.
		switch (arg0.getId()) {
		case R.id.top_add_contact_ibtn:
			// The add-contact button opens the type-3 menu for the typed number, and only when
			// something is typed.
			if (dialBuffer != null && dialBuffer.length() > 0) {
				showLongPressMenu(this.getActivity(),
						dialBuffer.toString(), dialBuffer.toString(), 3);
			}
			break;

		case R.id.close_btn: {
			if (listDialog != null) {
				if (listDialog.isShowing()) {
					listDialog.cancel();
				}
			}
			break;
		}
		case R.id.dialupdown:
		case R.id.up_down_layout: {
			try {
				// Toggles the shared keyboard state between expanded and collapsed and lets the
				// host activity redraw.
				if (HomeFragmentActivity.keyboardState != HomeFragmentActivity.stateExpanded) {
					HomeFragmentActivity.keyboardState = HomeFragmentActivity.stateExpanded;
				} else {
					HomeFragmentActivity.keyboardState = HomeFragmentActivity.stateCollapsed;
				}
				homeActivity.refreshKeyboard(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.delete_ibtn: {
			// Every key press vibrates first if the setting is on.
			Message p = dialHandler.obtainMessage(MSG_KEY_PRESS);
			dialHandler.sendMessage(p);
			// Removes the last character; with an empty buffer nothing is removed and the input is
			// set empty.
			if (dialBuffer != null && dialBuffer.length() > 0) {
				dialBuffer.deleteCharAt(dialBuffer.length() - 1);
			}
			dialNumber = dialBuffer.toString();
			// 格式化
			if (dialBuffer != null && dialBuffer.length() > 0) {
				int lengthCount = dialBuffer.length();
				if (lengthCount > 15) {
					int startLengthCount = lengthCount - 15;
					String str = dialBuffer.substring(startLengthCount);
					dialInput.setText("..." + str);
				} else {
					dialInput.setText(dialNumber);
				}
			} else {
				dialInput.setText("");
			}
			adjustInputTextSize();
			// An input that becomes empty shows the recent calls; otherwise the match list shows,
			// and the first-digit time restarts when one digit is left.
			if (dialNumber.length() == 0) {
				showListView(0, true);
			} else {
				if (dialNumber.length() == 1) {
					lastInputTimeMillis = System.currentTimeMillis();
				}
				showListView(1, true);
			}
			if (dialNumber != null && !"".equals(dialNumber)) {
				deleteButton.setVisibility(View.VISIBLE);
				pasteButton.setVisibility(View.GONE);
			} else {
				deleteButton.setVisibility(View.GONE);
				pasteButton.setVisibility(View.VISIBLE);
				updateListVisibility();
			}
		}
			break;
		// 粘贴
		case R.id.paste_ibtn: {
			Message p = dialHandler.obtainMessage(MSG_KEY_PRESS);
			dialHandler.sendMessage(p);
			String cpNumber = "";
			// A paste is ignored within SEARCH_DELAY_MS of the first digit, e.g. 800 ms after it,
			// and reads the clipboard only after that.
			if ((System.currentTimeMillis() - lastInputTimeMillis) > SEARCH_DELAY_MS) {
				cpNumber = readClipboardNumber(getActivity());
			}
			if (cpNumber != null && !"".equals(cpNumber)) {
				int pos = -1;
				if (dialInput != null) {
					pos = dialInput.getSelectionStart();
				}
				// Appended at the end of what is already typed; clipboard text that is not a
				// number does nothing.
				appendInput(pos, cpNumber);
				adjustInputTextSize();
				showListView(1, false);
			}
		}
			break;
		case R.id.call_setting_ibtn: {
			Message p = dialHandler.obtainMessage(MSG_KEY_PRESS);
			dialHandler.sendMessage(p);
			Intent intent = new Intent();
			intent.setClass(this.getActivity(), DialSettingActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.center_show_contact_ibtn:
			AppLog.i("NewDial 拨号键盘上的通讯录布局  onClick");
			break;
		case R.id.confirm_delete_btn:
			if (listDialog != null && listDialog.isShowing()) {
				listDialog.cancel();
			}
			AppLog.i("Newdial delCallLogs");
			// Closes the menu, then deletes every record of the long-pressed number.
			deleteCallLogs(longPressNumber);
			break;
		case R.id.return_btn:
			// Goes back from the confirm bar to the close bar.
			confirmDeleteLayout.setVisibility(View.GONE);
			closeBottomLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// 拨号盘
	@Override
	public boolean onLongClick(View v) {
		// Only the 0 key has this listener. Holding it appends "+", and returning true keeps the
		// click from also typing 0.
		Integer letter = null;
		switch (v.getId()) {

		case R.id.num0:
			letter = 11;
			int pos = -1;
			if (dialInput != null) {
				pos = dialInput.getSelectionStart();
			}
			appendInput(pos, "+");
			adjustInputTextSize();
			showListView(1, false);

			break;
		default:
			break;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	public static String readClipboardNumber(final Context ctx) {
		// Strips *, #, -, spaces, brackets, CR, LF and dots from the clipboard text. Returns null
		// when it is empty or what remains is not an optional "+" followed only by digits: e.g.
		// "(010) 1234-5678" gives "01012345678", and "abc" gives null.
		String phoneNum = null;
		try {
			String copyTxt = null;
			// API level 11 and below uses the text ClipboardManager; newer levels use the content
			// one.
			if (Integer.parseInt(Build.VERSION.SDK) <= 11) {
				ClipboardManager c = (ClipboardManager) ctx.getSystemService(
						Context.CLIPBOARD_SERVICE);
				if (c.hasText()) {
					copyTxt = c.getText().toString();
				}
			} else {
				android.content.ClipboardManager c = (android.content.ClipboardManager) ctx
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (c.hasText()) {
					copyTxt = c.getText().toString();
				}
			}

			if (copyTxt == null || "".equals(copyTxt)) {
				phoneNum = null;
			} else {
				// 去掉所有非法号码字符 , 括号等
				phoneNum = copyTxt.replaceAll("\\*", "").replaceAll("#", "")
						.replaceAll("-", "").replaceAll(" ", "")
						.replaceAll("\\(", "").replaceAll("\\)", "")
						.replaceAll("\\r", "").replaceAll("\\.", "")
						.replaceAll("\\n", "");// 过滤特殊字符

				// 校验粘贴的号码是否正确
				if (!Pattern.compile("\\+?\\d+$").matcher(phoneNum).matches()) {
					phoneNum = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			phoneNum = null;
		}
		return phoneNum;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Highlights the contacts button while pressed and opens the contacts screen with flag "0"
		// on release; returning true consumes every event the button gets.
		switch (v.getId()) {
		case R.id.center_show_contact_ibtn: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				contactButton
						.setTextColor(getResources().getColor(R.color.blue));
				Drawable topDrawable = getResources().getDrawable(
						R.drawable.menu_2s);
				contactButton.setCompoundDrawablesWithIntrinsicBounds(null,
						topDrawable, null, null);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				contactButton.setTextColor(getResources().getColor(
						R.color.buttoncolor));
				Drawable topDrawable = getResources().getDrawable(
						R.drawable.menu_2);
				contactButton.setCompoundDrawablesWithIntrinsicBounds(null,
						topDrawable, null, null);
				Intent intent = new Intent();
				intent.setClass(getActivity(), BoHaoContectActivity.class);
				intent.putExtra("flag", "0");
				startActivity(intent);
			}
		}

			break;
		}
		return true;
	}

	/**
	 * @param searchString
	 */
	final void search(String searchString) {
		// Passes SEARCH_DELAY_MS and a SearchCallback; results arrive through onSearchResult,
		// which drops any that are not for the current dialNumber.
		SearchCallback cb = new SearchCallback(this);
		if (contactSearcher != null) {
			contactSearcher.search(searchString, SEARCH_DELAY_MS, true, cb);
		}
	}

	/**
	 * Runs PhoneCallUtil's preload with the given context on the AsyncTask background thread; the
	 * other steps add nothing.
	 */
	class PreloadTask extends AsyncTask<Void, Void, Void> {
		Context context = null;

		public PreloadTask(Context context) {

			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			PhoneCallUtil.getInstance().preload(context);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Carries one lookup off the main thread; its result reaches the screen through dialHandler.
	 */
	public class LookupThread extends Thread {
		String number = null;
		Boolean enableAddress;
		Boolean useLocalDefault;

		LookupThread(String number, Boolean enableAddress,
				Boolean useLocalDefault) {
			super();
			this.number = number;
			this.enableAddress = enableAddress;
			this.useLocalDefault = useLocalDefault;
		}

		@Override
		public void run() {
			lookupPhone(number, enableAddress, useLocalDefault);
		}
	}

	/**
	 * Logs every state; only an idle report after the first one sets isToUpdateValue.
	 */
	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			AppLog.e("NewDialFragment", "[Listener]电话号码:" + incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				AppLog.e("NewDialFragment", "[Listener]电话挂断:" + incomingNumber);
				AppLog.e("NewDialFragment", "[Listener]电话挂断  isFirst="
						+ isFirstCallState);
				if (isFirstCallState) {
					isFirstCallState = false;
				} else {
					AppLog.e("NewDialFragment",
							"[Listener]电话挂断  将isToUpdateValue的值设为true");
					isToUpdateValue = true;
					AppLog.e("NewDialFragment", "[Listener]电话挂断  isToUpdateValue="
							+ isToUpdateValue);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				AppLog.e("NewDialFragment", "[Listener]等待接电话:" + incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				AppLog.e("NewDialFragment", "[Listener]通话中:" + incomingNumber);
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Turns broadcasts into work. The balance action redraws at once; the two list actions become
	 * MSG_REFRESH_CALL_NAME and MSG_REFRESH_CALL_LIST; TAG carries a "tag" extra.
	 */
	class DialReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("refresh_balance".equals(intent.getAction())) {
				// 用户余额信息发生变化 刷新拨号页面金额提示
				AppLog.e("NewDialFragment",
						"OperateDataReceiver onReceive 刷新余额action="
								+ intent.getAction());
				AppLog.e("NewDialFragment",
						"OperateDataReceiver onReceive 刷新余额reflushCurrentMoney");
				refreshBalanceText();
				return;
			} else if (ACTION_REFRESH_CALL_NAME.equals(intent
					.getAction())) {
				// 修改姓名
				DialFragment.this.mHandler.sendEmptyMessage(MSG_REFRESH_CALL_NAME);
			} else if (ACTION_REFRESH_CALL_LIST.equals(intent
					.getAction())) {
				// 刷新通话列表数据
				DialFragment.this.mHandler.sendEmptyMessage(MSG_REFRESH_CALL_LIST);
			} else if (TAG.equals(intent
					.getAction())) {
				// -1 when the extra is missing.
				int tag = intent.getIntExtra("tag", -1);
				// With "isHandler", the tag becomes a MainHandler message with the extra it needs
				// in obj: a result string for 9, contact arrays for 16 and 22, a call list for 6.
				// Tags 8, 20 and 21 carry none.
				if (intent.getBooleanExtra("isHandler", false)) {
					Message msg = new Message();
					msg.what = tag;
					if (tag == 9) {
						msg.obj = intent.getStringExtra("isdelok");
					} else if (tag == 16) {
						msg.obj = intent.getStringArrayExtra("newCon");
					} else if (tag == 6) {
						msg.obj = (ArrayList<CallHistoryBean>) intent
								.getSerializableExtra("oldcall");
					} else if (tag == 20 || tag == 21) {
					} else if (tag == 22) {
						msg.obj = intent.getStringArrayExtra("changecon");
					} else if (tag == 8) {// 直拨回拨请求拨号
						AppLog.e("NewDialFragment",
								"OperateDataReceiver onReceive 直拨回拨时刷新呼叫记录index=" + tag);
					}
					mHandler.sendMessage(msg);
				} else {
					// Without "isHandler", tag 1 deletes a number's call at a position and tag 2
					// renames a number's calls, both done here at once.
					if (tag == 1) {
						int position = intent.getIntExtra("position", -1);
						String number = intent.getStringExtra("number");
						deleteCallLog(number, position);
					} else if (tag == 2) {
						String name = intent.getStringExtra("name");
						String phones = intent.getStringExtra("phone");
						updateCallContactName(phones, name);
					}
				}

			}
		}
	}

	/**
	 * 通话记录数据库变化通知。
	 */
	class CallLogObserver extends ContentObserver {
		/**
		 * Callbacks run on the handler passed in, here one created on the thread that ran
		 * setupListeners.
		 */
		public CallLogObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			AppLog.i("NewDial  FavoritesChangeObserver");
			AppLog.i("NewDial  FavoritesChangeObserver getPhoneOldCall");
			fetchPhoneOldCall();
		}
	}

	class GuideScroller implements Runnable {
		private GuideScroller() {
		}

		@Override
		public void run() {
			// With 3 pictures, positions go 0, 1, 2, 0; the page change is sent to the handler
			// because this runs on the executor thread.
			guidePosition = (guidePosition + 1) % guideImageIds.length;
			handler.sendEmptyMessage(0);
		}
	}
	class GuidePagerAdapter extends PagerAdapter {
		private GuidePagerAdapter() {
		}

		@Override
		public int getCount() {
			return guideImageIds.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the ImageViews themselves, so identity decides.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int arg1, Object arg2) {
			container.removeView(guideImageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int arg1) {

			// Adds the prebuilt view for the position and returns it as the page key; destroyItem
			// removes the same view.
			container.addView(guideImageViews.get(arg1));
			return guideImageViews.get(arg1);
		}
	}
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		private GuidePageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the new dot and resets the previous one.
			guideDots.get(position).setBackgroundResource(
					R.color.dial_guidepage_focus);
			guideDots.get(previousGuidePosition).setBackgroundResource(
					R.color.dial_guidepage_normal);
			previousGuidePosition = position;
			// Lets the auto scroll carry on from the page the user turned to.
			guidePosition = position;
		}
	}

	/** Moves the guide pages on when the scroller ticks. */
	static class GuideHandler extends Handler {
		private final DialFragment f;

		GuideHandler(DialFragment f) {
			this.f = f;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message 0 turns the page, and only once the pager exists.
			if (msg.what == 0 && f.guideViewPager != null) {
				f.guideViewPager.setCurrentItem(f.guidePosition);
			}
		}
	}

	/** The keypad's own messages: a number's place, key feedback and clearing the input. */
	static class DialHandler extends Handler {
		private final DialFragment f;

		DialHandler(DialFragment f) {
			this.f = f;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A null result leaves the current hint.
			case MSG_LOOKUP_RESULT:
				if (msg.obj != null) {
					f.localPhoneText = msg.obj.toString();
					f.addressText.setText(f.localPhoneText);
				}
				break;
			// Vibrates 35 ms per key only when Data.dialShake is "1".
			case MSG_KEY_PRESS:
				if ("1".equals(Data.dialShake)) {
					f.vibrate(new long[] { 0, 35 }, -1);
				}
				break;
			case MSG_CLEAR_INPUT:
				// Clears the buffer, dialNumber and the input in that order, so the watcher sees
				// an empty number, then resets the font, the buttons and the lists.
				f.dialBuffer.setLength(0);
				dialNumber = "";
				f.dialInput.setText("");
				f.adjustInputTextSize();
				f.deleteButton.setVisibility(View.GONE);
				f.pasteButton.setVisibility(View.VISIBLE);
				f.showListView(0, true);
				f.updateListVisibility();
				break;
			default:
				break;
			}
		}
	}

	/** Replies from the server, the loader and the call records. */
	static class MainHandler extends Handler {
		private final DialFragment f;

		MainHandler(DialFragment f) {
			this.f = f;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Drops every message once the fragment has no activity.
			if (f.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// 6 replaces the in-memory calls with the list from the broadcast.
			case 6:
				allCallBeans = (List<CallHistoryBean>) msg.obj;
				f.notifyListChange();
				break;
			// 7, 8 and MSG_REFRESH_CALL_LIST reload the calls from the database and then from the
			// phone.
			case 7:
			case 8:
			case MSG_REFRESH_CALL_LIST:
				f.loadDialData();
				break;
			// 9 is a delete result; only "1" counts as success.
			case 9:
				deleteFailed = !"1".equals(msg.obj);
				f.showDeleteResult();
				break;
			case 10:
				// 10 is the account reply, treated as empty when null.
				f.onAccountReply(msg.obj == null ? "" : msg.obj.toString());
				break;
			case 11:
				UiHelper.showToast(f.getActivity(), f.getString(R.string.newdial_update_tips));
				break;
			case 14:
				f.fetchPhoneOldCall();
				break;
			// 16 adds a new contact entry, then rebuilds the call list.
			case 16:
				f.updatePhoneList((String[]) msg.obj);
				f.notifyListChange();
				break;
			// 20 and 21 clear ContactStore.contacts.
			case 20:
			case 21:
				ContactStore.contacts.clear();
				break;
			case 22:
				f.changeOldCallList((String[]) msg.obj);
				break;
			case MSG_ACCOUNT_UPDATED:
				f.refreshBalanceText();
				break;
			case MSG_REFRESH_CALL_NAME:
				f.notifyListChange();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The account reply: the balance shows, and an account within 30 days of its expiry, or past
	 * it, gets the reminder once a day.
	 */
	final void onAccountReply(String reply) {
		// An empty reply, or one whose retVal is not 0 after parsing, changes nothing.
		if (reply.length() == 0) {
			return;
		}
		JsonUtils.parseAccountInfo(reply);
		if (AccountInfoData.retVal != 0) {
			return;
		}
		// mainAmount becomes the balance shown.
		BalanceInfo.currentMoney = AccountInfoData.mainAmount;
		refreshBalanceText();
		int days = AccountInfoData.expire_days;
		// E.g. 12 shows the days-left text, 0 the expires-today text and −3 the expired text, each
		// gated by shouldShowMoneyTips; the value 9999 is excluded.
		if (days != 9999 && days <= 30 && shouldShowMoneyTips()) {
			showChargeDialog(days);
			// Stores today's date in memory and in preferences so that shouldShowMoneyTips
			// compares later replies against it.
			Data.lastMoneyTipsDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			Data.getPrefs(getActivity()).edit().putString("lastMoneyTipsDate", Data.lastMoneyTipsDate).commit();
		}
	}

	/** Searches the contacts for what is typed. */
	static class PendingTask implements Runnable {
		private final DialFragment f;

		PendingTask(DialFragment f) {
			this.f = f;
		}

		@Override
		public void run() {
			// Reads the static dialNumber when it runs, not when it was posted.
			f.search(dialNumber);
		}
	}

	/** Redraws the recent calls. */
	static class RefreshTask implements Runnable {
		private final DialFragment f;

		RefreshTask(DialFragment f) {
			this.f = f;
		}

		@Override
		public void run() {
			// Posted by GuiShuThread so that the rebuild runs on mHandler.
			f.notifyListChange();
		}
	}

	/** Redraws the balance. */
	static class UpdateTask implements Runnable {
		private final DialFragment f;

		UpdateTask(DialFragment f) {
			this.f = f;
		}

		@Override
		public void run() {
			f.refreshBalanceText();
		}
	}

	/** Readies the key tones once the tab is up. */
	static class LoadRunnable implements Runnable {
		private final DialFragment f;

		LoadRunnable(DialFragment f) {
			this.f = f;
		}

		@Override
		public void run() {
			// Posted from initData, so the tone is set up after initData returns.
			f.initDtmfTone();
		}
	}

	/** A row of the call-type popup: shows just the calls of that type. */
	static class PopupItemClickListener implements View.OnClickListener {
		private final DialFragment f;

		PopupItemClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// The row's tag is its index in callTypeNames, which becomes the filter string: row 2
			// gives "2".
			int index = (Integer) v.getTag();
			f.callTypeFilter = String.valueOf(index);
			selectedCallType = f.callTypeFilter;
			f.contactMoreText.setText(f.callTypeNames[index]);
			f.filterCallBeansByType();
			// popupWindow exists here because this listener is attached only to its rows.
			f.popupWindow.dismiss();
		}
	}

	/** A digit key: its tone, then the digit into the input. */
	static class KeyClickListener implements View.OnClickListener {
		private final DialFragment f;

		KeyClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Finds the tapped digit key by identity, then plays its tone and vibrates. It stamps
			// the first-digit time on an empty buffer, appends the digit and updates the lists.
			for (int digit = 0; digit <= 9; digit++) {
				if (f.keyButtons[digit] == v) {
					f.playDtmfTone(digit);
					f.dialHandler.sendEmptyMessage(MSG_KEY_PRESS);
					if (f.dialBuffer.length() == 0) {
						f.lastInputTimeMillis = System.currentTimeMillis();
					}
					f.appendInput(f.dialInput.getSelectionStart(), String.valueOf(digit));
					f.adjustInputTextSize();
					f.showListView(1, true);
					HomeFragmentActivity.isInputting = true;
				}
			}
		}
	}

	/** Typing searches the contacts; an empty input brings the recent calls back. */
	static class InputTextWatcher implements TextWatcher {
		private final DialFragment f;

		InputTextWatcher(DialFragment f) {
			this.f = f;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads dialNumber, which every caller updates before setting the text. Empty clears
			// the matches and shows the recent calls; otherwise a search starts.
			if (dialNumber.length() == 0) {
				phoneEntries = null;
				f.phoneMatchAdapter.setData(null);
				f.showOldCallList();
				f.updateListVisibility();
			} else {
				f.search(dialNumber);
			}
		}
	}

	/** A recent call: calls its number. */
	static class OldCallItemClickListener implements AdapterView.OnItemClickListener {
		private final DialFragment f;

		OldCallItemClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Adapter positions index filteredCallBeans, the list given to the adapter.
			CallHistoryBean bean = filteredCallBeans.get(position);
			f.call(bean.getCallContactName(), bean.getCallNum());
		}
	}

	/** A recent call held down: its menu. */
	static class OldCallItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final DialFragment f;

		OldCallItemLongClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			CallHistoryBean bean = filteredCallBeans.get(position);
			String name = bean.getCallContactName();
			// The title falls back to the number when the call has no name.
			f.showLongPressMenu(f.getActivity(), TextUtils.isEmpty(name) ? bean.getCallNum() : name, bean.getCallNum(), 1);
			return true;
		}
	}

	/** The seasonal banner: opens the discover tab with its offers. */
	static class NewYearClickListener implements View.OnClickListener {
		private final DialFragment f;

		NewYearClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Opens the host activity's discover tab.
			f.homeActivity.showTab(HomeFragmentActivity.TAB_DISCOVER);
		}
	}

	/** The balance: opens the account info, or asks to log in. */
	static class BalanceClickListener implements View.OnClickListener {
		private final DialFragment f;

		BalanceClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// 1 opens the account screen rather than refreshing data.
			f.loadAccountValue(1);
		}
	}

	/** The call-type filter: opens its popup. */
	static class MoreContactClickListener implements View.OnClickListener {
		private final DialFragment f;

		MoreContactClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			try {
				f.showMoreMenu(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Lets the memory of pictures no longer shown go. */
	static class MemoryFreeThread extends Thread {
		MemoryFreeThread(DialFragment f) {
		}

		@Override
		public void run() {
			// Only a hint to the runtime; the DialFragment argument is not kept.
			System.gc();
		}
	}

	/** The choice of a new contact (0) or an existing one (1) for the number being saved. */
	static class ContactChoiceCallback implements OnDialogListener {
		private final DialFragment f;

		ContactChoiceCallback(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onSelected(int selectIndex, Object obj) {
			// selectIndex 1 edits an existing contact and any other value creates a new one, both
			// with longPressNumber.
			UiHelper.startContactEditor(f.getActivity(), f.longPressNumber, selectIndex == 1);
		}
	}

	/** Reads the phone's call log and adds it to the recent calls. */
	static class GetPhoneOldCallThread extends Thread {
		private final DialFragment f;
		private final Context context;

		GetPhoneOldCallThread(DialFragment f) {
			this.f = f;
			// Takes the application context in the constructor, which therefore needs an attached
			// activity; the read itself then does not use the fragment.
			this.context = f.getActivity().getApplicationContext();
		}

		@Override
		public void run() {
			// Reads the phone's calls on this thread, then merges them on mHandler.
			final List<CallHistoryBean> calls = PhoneCallUtil.getInstance().readCalls(context);
			f.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (allCallBeans == null) {
						allCallBeans = new ArrayList<CallHistoryBean>();
					}
					// Drops the old phone records before adding the fresh read, so repeated reads
					// add no duplicates; the app's records (types 4 and 5) stay.
					dropPhoneCalls();
					allCallBeans.addAll(calls);
					if (f.getActivity() != null) {
						f.notifyListChange();
					}
				}
			});
		}
	}

	/** Gives the filter button its look back when the popup closes. */
	static class PopupDismissListener implements PopupWindow.OnDismissListener {
		private final DialFragment f;

		PopupDismissListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onDismiss() {
			// Clears the background that showMoreMenu set.
			f.moreImage.setBackgroundDrawable(null);
		}
	}

	/** A key shows its pressed picture while held. */
	static class KeyTouchListener implements View.OnTouchListener {
		private final DialFragment f;

		KeyTouchListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				f.setPressedKeyBackground(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				f.setNormalKeyBackground(v);
			}
			// Returns false so the click still reaches the key's click listener.
			return false;
		}
	}

	/** Holding delete clears the whole input. */
	static class DeleteLongClickListener implements View.OnLongClickListener {
		private final DialFragment f;

		DeleteLongClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public boolean onLongClick(View v) {
			// Clears through dialHandler's MSG_CLEAR_INPUT and consumes the long press, so no
			// single-character delete follows.
			f.dialHandler.sendEmptyMessage(MSG_CLEAR_INPUT);
			return true;
		}
	}

	/** The call key: calls the typed number; with nothing typed it brings back the last one. */
	static class DialCallTouchListener implements View.OnTouchListener {
		private final DialFragment f;

		DialCallTouchListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts on release only, consuming the other events.
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			// With nothing typed, a press puts back the last called number, if there is one,
			// without calling.
			if (dialNumber.length() == 0) {
				if (lastDialNumber.length() > 0) {
					f.appendInput(-1, lastDialNumber);
					f.adjustInputTextSize();
					f.showListView(1, false);
				}
				return true;
			}
			// Remembered before calling; then the input is cleared.
			lastDialNumber = dialNumber;
			f.call(UiHelper.getContactName(dialNumber), dialNumber);
			f.dialHandler.sendEmptyMessage(MSG_CLEAR_INPUT);
			return true;
		}
	}

	/** Calls a number through the call flow, "+" dialled as "00". */
	final void call(String name, String number) {
		// E.g. "+123" is dialled as "00123", and the number as typed is passed too; a missing name
		// shows the number instead.
		String phone = number.startsWith("+") ? "00" + number.substring(1) : number;
		UiHelper.callNumber(getActivity(), TextUtils.isEmpty(name) ? phone : name, phone, mHandler, 0, number);
	}

	/** Reads the app's call records, then the phone's. */
	static class LoadDialDataThread extends Thread {
		private final DialFragment f;

		LoadDialDataThread(DialFragment f) {
			this.f = f;
		}

		@Override
		public void run() {
			// Runs the database read off the main thread.
			f.loadOldCallsFromDb();
		}
	}

	/** A matched contact: calls it, asking which number when it has several. */
	static class PhoneMatchItemClickListener implements AdapterView.OnItemClickListener {
		private final DialFragment f;

		PhoneMatchItemClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, Object> entry = f.phoneMatchAdapter.getItem(position);
			String name = String.valueOf(entry.get(PHONE_ENTRY_KEYS[0]));
			String phones = String.valueOf(entry.get(PHONE_ENTRY_KEYS[1]));
			// A "|" means several numbers, so the user picks one first.
			if (phones.contains("|")) {
				f.showNumberChoice(name, phones);
			} else {
				f.call(name, phones);
			}
		}
	}

	/** A matched contact held down: SMS or view the contact. */
	static class PhoneMatchItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final DialFragment f;

		PhoneMatchItemLongClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Kept for the menu's "view contact" row.
			f.currentEntry = f.phoneMatchAdapter.getItem(position);
			f.showLongPressMenu(f.getActivity(), String.valueOf(f.currentEntry.get(PHONE_ENTRY_KEYS[0])),
					String.valueOf(f.currentEntry.get(PHONE_ENTRY_KEYS[1])), 2);
			return true;
		}
	}

	/** The number chosen of a contact's several. */
	static class NumberChoiceCallback implements OnDialogListener {
		private final DialFragment f;
		private final String name;

		NumberChoiceCallback(DialFragment f, String name) {
			this.f = f;
			this.name = name;
		}

		@Override
		public void onSelected(int selectIndex, Object obj) {
			// Uses the index into splitNumbers from the last showNumberChoice.
			f.call(name, f.splitNumbers[selectIndex]);
		}
	}

	/** The rows of the long-press menu, told apart by their text. */
	static class LongPressItemClickListener implements AdapterView.OnItemClickListener {
		private final DialFragment f;
		private final String phone;
		private final String title;
		private final Activity activity;

		LongPressItemClickListener(DialFragment f, String phone, String title, Activity activity) {
			this.f = f;
			this.phone = phone;
			this.title = title;
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Compares the row text with the same strings the menu was built from, so those labels
			// must stay distinct.
			String text = String.valueOf(parent.getItemAtPosition(position));
			// Delete does not close the dialog; it swaps in the confirm bar.
			if (text.equals(f.getString(R.string.newdial_delCallLog))) {
				f.confirmDeleteLayout.setVisibility(View.VISIBLE);
				f.closeBottomLayout.setVisibility(View.GONE);
				return;
			}
			f.listDialog.cancel();
			// SMS goes to the first number of a "|"-joined list.
			String first = Data.split(phone, "|")[0];
			if (text.equals(f.getString(R.string.newdial_add_contact))) {
				f.showContactDialog(phone);
			} else if (text.equals(f.getString(R.string.contact_main_to_msg))) {
				activity.startActivity(new Intent(activity, Newsmstext.class).putExtra("name", title).putExtra("phone", first));
			} else if (text.equals(f.getString(R.string.newdial_look_callLog_detail))) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI));
			} else if (text.equals(f.getString(R.string.newdial_look_contact))) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
						String.valueOf(f.currentEntry.get(PHONE_ENTRY_KEYS[5])))));
			} else if (text.equals(f.getString(R.string.newdial_create_new_contact))) {
				UiHelper.startContactEditor(activity, phone, false);
			} else if (text.equals(f.getString(R.string.newdial_addIsExist_contact))) {
				UiHelper.startContactEditor(activity, phone, true);
			}
		}
	}

	/** The reminder's button: opens recharge. */
	static class ChargeClickListener implements View.OnClickListener {
		private final DialFragment f;

		ChargeClickListener(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Closes the reminder before opening the recharge screen.
			f.chargeDialog.dismiss();
			f.startActivity(new Intent(f.getActivity(), QuickRechargeActivity.class));
		}
	}

	/** On confirm, deletes the number's calls. */
	static class DeleteConfirmCallback implements OnDialogListener {
		private final DialFragment f;

		DeleteConfirmCallback(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onSelected(int selectIndex, Object obj) {
			// Only index 1, the confirm choice, deletes.
			if (selectIndex == 1) {
				f.deleteCallLogs(f.longPressNumber);
			}
		}
	}

	/** Fills in where each recent call's number is from. */
	static class GuiShuThread extends Thread {
		private final DialFragment f;

		GuiShuThread(DialFragment f) {
			this.f = f;
		}

		@Override
		public void run() {
			// Works on a copy of the list but on the same bean objects, so the places written show
			// up in allCallBeans; only beans with no place yet are looked up.
			final List<CallHistoryBean> calls = allCallBeans == null ? new ArrayList<CallHistoryBean>()
					: new ArrayList<CallHistoryBean>(allCallBeans);
			for (CallHistoryBean bean : calls) {
				if (bean.getCallNumGuiShuDi() == null) {
					bean.setCallNumGuiShuDi(UiHelper.getGuiShuDi(bean.getCallNum()));
				}
			}
			f.mHandler.post(new RefreshTask(f));
		}
	}

	/** Newest first. */
	static class CallBeanComparator implements Comparator<CallHistoryBean> {
		CallBeanComparator(DialFragment f) {
		}

		@Override
		public int compare(CallHistoryBean a, CallHistoryBean b) {
			// Newest first, comparing the string forms of the times in reverse; values of equal
			// length order as numbers, e.g. "200" before "100".
			return String.valueOf(b.getCallTime()).compareTo(String.valueOf(a.getCallTime()));
		}
	}

	/** The contacts that the digits match: listed while the digits are still the ones typed. */
	static class SearchCallback implements ContactSearcher.Callback {
		private final DialFragment f;

		SearchCallback(DialFragment f) {
			this.f = f;
		}

		@Override
		public void onSearchResult(String digits, List<HashMap<String, Object>> results) {
			// Results for digits no longer typed are dropped, e.g. results for "9" arriving after
			// "92" was typed; results arriving after the fragment detaches are dropped too.
			if (f.getActivity() == null || !digits.equals(dialNumber)) {
				return;
			}
			phoneEntries = results;
			f.phoneMatchAdapter.setData(results);
			f.showPhoneList();
			f.updateListVisibility();
		}
	}
}
