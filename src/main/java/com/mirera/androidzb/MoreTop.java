/*
 * Runs the "more" screen. Nineteen tagged rows and four menu items lead to other activities, to
 * help and report pages shown in an in-page WebView, to a news lookup, to an update download, and
 * to dialogs for the account, the password and start-up settings. Server requests and the download
 * thread all report back through the one Handler, whose message codes (8 to 13) decide which
 * preferences, cached dialog input and open dialog a reply updates. Other screens can queue work
 * through the static pendingAction, which onResume runs once and then clears. loadPage lays the
 * WebView over the widget layout, and hideWebView (on back and in onPause) brings the widget
 * layout back.
 */
package com.mirera.androidzb;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alc.data.QueryItem;
import com.alc.tcp.TcpConfig;
import com.mirera.androidzb.common.ChannelUtil;
import com.mirera.androidzb.common.LinkInfo;
import com.mirera.androidzb.custom.MoreItemRow;
import com.mirera.androidzb.custom.OnRowClickListener;
import com.mirera.androidzb.view.AccountInfoActivity;
import com.mirera.androidzb.view.BaseActivity;
import com.mirera.androidzb.view.BrowseActivity;
import com.mirera.androidzb.view.FeedbackActivity;
import com.mirera.androidzb.view.GuideActivity;
import com.mirera.androidzb.view.PhoneNumberAuthenticateActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.OnDialogListener;
import unnamed.UiHelper;

public class MoreTop  extends BaseActivity{
	
    /**
     * Values of mode: loadPage records one, and hideWebView reads it to decide whether to show the
     * widget layout again.
     */
    private static final int INTERNAL = 1;
    private static final int EXTRENAL = 0;

    public static String[] labels;
    
    /**公告的已读ID和最新ID*/
    private int savedNewsId;
    int latestNewsId;
    TextView titleText,demoText,infoText;
    ImageButton backButton, menuButton;
    
	  LinearLayout webLayout;
	  private LinearLayout widgetLayout;
    /**
     * Static so another screen can set it before this activity resumes; onResume resets it to 0
     * before acting, so each request runs once.
     */
    public static int pendingAction = 0;                    // 0 = none, 1 = help page, 2 = system help page, 3 = news(公告)
    
    /**
     * Static: set to 1 while a news request from handleNewsIntent is in flight, and reset to 0 by
     * the handler when any news reply arrives.
     */
    public static int noticeState = 0;                      // 0 = none, 1 = 正在获取最新公告
    /**
     * Computed by loadNewsIds from the stored ids and cleared once the news has been fetched or
     * shown.
     */
    boolean hasNewNotice = false;                           // 有新公告
    
    ArrayList rowItems;
    /**
     * mode defaults to 0 (EXTRENAL) until loadPage sets it.
     */
    int itemCount,mode; // mode：页面加载方式，返回时据此恢复主界面
    
    HashMap itemMap;
    MoreTask moreTask;
    Dialog updateDialog, passwordDialog, backPassDialog, bootSetDialog;

    int[] moreIcons = {
    		R.drawable.moreset00,
    		R.drawable.moreset01,
    		R.drawable.moreset02,
    		R.drawable.moreset03,
    		R.drawable.moreset04
                    };

    WebView webView;
    /**
     * Shared by the update, password and SMS dialogs, so a value typed in one dialog can prefill a
     * field in another. They are kept after a failed submit and nulled by the handler on success,
     * so reopening a dialog shows the last input.
     */
    String savedAccount,savedPassword,savedCode;              // 对话框中输入内容的缓存
    String pendingUrl, accountName, accountPassword, sideCode;
    String pendingMessage,pendingText;
    Data dataHelper;
    String deviceTag;            

    /**
     * Built in a field initializer, so it is tied to the looper of the thread that creates the
     * activity. Every server reply and the download result arrive here with the MSG_ codes below.
     */
    Handler handler = new MoreTopHandler(this);

    /**
     * One listener serves all rows and tells them apart by the tag that bindMoreItems sets.
     */
    private final OnRowClickListener rowClickListener = new MoreRowClickListener(this);
    
    /**
     * 手机的设备信息
     * 厂商-设备名-型号-显示版本号
     */
    public static String getDeviceInfo() {
        // Produces "manufacturer-device-model-display". Hyphens inside each value are removed so
        // that only the three separators remain; for example DEVICE "ab-1" adds "ab1".
        StringBuilder deviceInfo = new StringBuilder("");
                try {
                        deviceInfo.append(Build.MANUFACTURER.replace(" ", ""));
                        String deviceName = Build.DEVICE ;
                        // An empty or null DEVICE, MODEL or DISPLAY falls back to BOARD, BOARD or
                        // ID. If a fallback is also null, the exception is caught and the string
                        // built so far is returned.
                        if(deviceName==null||"".equals(deviceName)){
                                deviceName = Build.BOARD;
                        }
                        deviceInfo.append("-").append(deviceName.replace("-", ""));
                        String model = Build.MODEL ;
                        if(model==null||"".equals(model)){
                                model = Build.BOARD;
                        }
                        deviceInfo.append("-").append(model.replace("-", ""));
                        String androidID = Build.DISPLAY ;
                        if(androidID==null||"".equals(androidID)){
                                androidID = Build.ID;
                        }
                        deviceInfo.append("-").append(androidID.replace("-", ""));
                } catch (Exception e) {
                        e.printStackTrace();
                }
                String mac = deviceInfo.toString();
                // Only the manufacturer has its spaces removed while appending, so this pass
                // strips spaces from the other three values as well.
                if(mac.indexOf(" ")>-1){
                        mac = Data.replace(mac, " ", "");
                }
                return mac;
        }
	  
    /**
     * 展示确认对话框
     */
    public static void showConfirm(final Activity mB,final String message) {
    	// ConfirmAuthListener only acts when the dialog reports index 1.
    	UiHelper.showConfirmDialog(mB, "认   证", "取   消", message, null, new ConfirmAuthListener(mB), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moretop);
		// Registers the activity with the application's activity list.
		ApplicationBase.getInstance().addActivity(MoreTop.this); 
        
        dataHelper = new Data();

        // Must run before any row can be clicked, because loadPage and hideWebView use webView,
        // widgetLayout and webLayout.
        initWebView();
        
        new IntentFilter().addAction("com.alc.MoreTop");
        //绑定更多页面的各选项
        bindMoreItems();
        // 测试账号显示调试信息
        TextView tv = (TextView)findViewById(R.id.more_demo_test_id);
        // The debug block is shown only for the two usernames listed here; for every other user it
        // is hidden.
        if(Data.username!=null && (Data.username.equals("00000000000") || Data.username.equals("demo_id"))){
        	tv.setText(" linkId:"+LinkInfo.linkId
        			+"\n 版本号:"+Data.version
        			+"\n 包名:"+this.getApplicationContext().getPackageName()
        			+"\n 渠道名称:"+ChannelUtil.getChannelName(MoreTop.this));	
        	
        	tv.setVisibility(View.VISIBLE);
        }else{
        	tv.setVisibility(View.GONE);
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rst;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open web page only on the first key event. A repeated back press, or
            // any back press with no page open, calls Data.exitApp instead.
            if (webLayout!=null && webLayout.getVisibility() == View.VISIBLE && event.getRepeatCount() == 0) {
                hideWebView();
            } else {
                Data.exitApp(this);
            }
            // The back key is always consumed here, so it never reaches the default handling that
            // would finish the activity.
            rst = true;
        } else {
            rst = super.onKeyDown(keyCode, event);
        }

        return rst;
    }
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so that later getIntent() calls, such as the one in
    	// handleNewsIntent, see the newest one.
    	setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The ids 3, 4, 5 and 7 are the ones onPrepareOptionsMenu adds, so the two methods must
		// change together.
		switch (item.getItemId()) {
        case 3:
    		IntroduceUI.pageType = 6;
    		UiHelper.openActivity(MoreTop.this, GuideActivity.class);
            break;
        case 4:
        	openHelpPage();
            break;
        case 5:
            startActivity(new Intent(this, FeedbackActivity.class).putExtra(BrowseActivity.EXTRA_TYPE, 4));
            break;
        case 7:
            Data.exitApp(this);
            break;
        default:
            break;
    }
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always closes the web page, so returning shows the main layout.
        hideWebView();
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every open, so items are never added twice.
        menu.clear();
        menu.add(0, 3, 0, "功能预览").setIcon(R.drawable.menuyulan);
        menu.add(0, 4, 0, "帮助").setIcon(R.drawable.moreset30);
        menu.add(0, 5, 0, "Bug有奖反馈").setIcon(R.drawable.moreset34);
        menu.add(0, 7, 0, "退出").setIcon(R.drawable.menuexit);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored login when either the username or the password is missing or empty.
        if (Data.username == null || Data.username.equals("") || Data.password == null || Data.password.equals("")) {
            Data.loadUserInfo((Context) this);
        }
        // A queued action runs instead of the news check; the news check runs only when nothing is
        // queued.
        if (pendingAction == 1) {
            pendingAction = 0;
            openHelpPage();
        } else if (pendingAction == 2) {
            pendingAction = 0;
            openSysHelp();
        } else if (pendingAction == 3) {
            pendingAction = 0;
            queryNews();
        } else {
            loadNewsIds();
            // Both DesktopUI.checkNews and a stored latest id above the read id are needed; both
            // flags are cleared before fetching, so a resume won't start the fetch again.
            if (DesktopUI.checkNews && hasNewNotice) {
                DesktopUI.checkNews = false;
                hasNewNotice = false;
                noticeState = 0;
                handleNewsIntent("1");
            }
        }
    }
	
    /**
     * 公告查询，获得公告的ID，没获得刷新
     */
    final void queryNews() {
        // Without a network only a notice is shown and no request is sent.
        if (!Data.isNetworkAvailable(this)) {
            UiHelper.showNoNetwork(this);
            return;
        } else {
            UiHelper.showProgressDialog(MoreTop.this, "正在查询最新公告,请稍候...", true);
            if (dataHelper == null) {
                dataHelper = new Data();
            }
            // Reply code 8 is MSG_NEWS, so the reply goes to MoreTopHandler's news branch.
            dataHelper.showResult = false;
            String requestUrl = "/NewInface/Zb/newsm.asp?platform=Android&username="+Data.username+"&ver="+Data.versionCode;
            dataHelper.request(this, handler, UiHelper.formatParam(MoreTop.this, requestUrl), 8);
        }
    }

	/**
	 * 从通知栏进入时获取最新公告，并清除通知
	 * 
	 * @param istoshow
	 */
	private void handleNewsIntent(String istoshow) {
        // With nothing stored both ids are 0, so 0 >= 0 holds and a fetch still starts. The fetch
        // is skipped only when the read id is above the latest id.
        if(latestNewsId >= savedNewsId && "1".equals(istoshow)) {
        	if(webView!=null){
				webView.setVisibility(View.GONE);
			}
        	noticeState = 1;
        	UiHelper.showProgressDialog(MoreTop.this, "正在获取最新公告,请稍候...", true);
        	if(dataHelper==null){
        		dataHelper = new Data();
        	}
        	dataHelper.showResult = false;
			String requestUrl = "/NewInface/Zb/newsm.asp?platform=Android&username="+Data.username+"&ver="+Data.versionCode;
        	dataHelper.request(MoreTop.this, handler, UiHelper.formatParam(this,requestUrl), 8);
        }
        if("1".equals(istoshow)){
        	// The manager is created lazily here if the service has not set it yet.
        	if(MireraService.notificationManager==null){
        		MireraService.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        	}
			try{
				// Cancels one notification by id; if that throws, it falls back to cancelling all
				// of them, and any error from that is ignored.
				MireraService.notificationManager.cancel(7105);
			} catch (Exception e) {
				try{
					MireraService.notificationManager.cancelAll();
				} catch (Exception e2) {
				}
			}
			Intent intent = getIntent();
			// Writes "istoshow"="0" into the current intent and stores it back, so the next
			// getIntent() returns the updated extra.
			intent.putExtra("istoshow", "0");
			setIntent(intent);
		}
    }

    /**
     * 下载更新
     * 
     * @param url
     */
    final void downloadUpdate(String url) {
        UiHelper.showProgressDialog(MoreTop.this, "正在下载更新,请稍候", true);
        // The thread posts MSG_DOWNLOAD_DONE or MSG_DOWNLOAD_FAILED to the handler, and the
        // handler first dismisses this progress dialog.
        new DownloadThread(this, url, handler).start();
    }

    /**
     * 隐藏网页，恢复主界面
     */
    private void hideWebView() {
    	// Errors are swallowed so this can run from onPause or onKeyDown even if the views were
    	// never found.
    	try {
			 webLayout.setVisibility(View.GONE);
			 webView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
			 // Both known modes show the widget layout again; any other mode value leaves it
			 // hidden.
			 if(mode==EXTRENAL){   
				 widgetLayout.setVisibility(View.VISIBLE);
			 }
			 else if(mode==INTERNAL){   
				 widgetLayout.setVisibility(View.VISIBLE);
			 }
		} catch (Exception e) {
		}
    }
    
    private void bindMoreItems() {
		ArrayList<MoreItemRow> moreItems = new ArrayList<MoreItemRow>() ;
		
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_0));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_1));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_2));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_3));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_4));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_5));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_6));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_7));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_8));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_9));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_10));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_11));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_12));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_13));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_14));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_15));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_16));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_17));
		moreItems.add((MoreItemRow)findViewById(R.id.more_items_id_18));

		// The tag is 1 + the position in this list, so adding, removing or reordering rows moves
		// every case in MoreRowClickListener.
		for ( int i = 0 ; i < moreItems.size() ; i++ ){
			moreItems.get(i).setTag(1 + i);
			moreItems.get(i).setOnRowClickListener(rowClickListener);
		}
	}
	
	private void loadNewsIds() {
		SharedPreferences rawPrefs = getSharedPreferences("zb_gg_info",
		Context.MODE_PRIVATE);
		// Both ids default to 0 when nothing has been stored. hasNewNotice is true only when the
		// latest id is strictly greater, for example latest 5 and read 4.
		savedNewsId = rawPrefs.getInt("zbnewssaveid", 0);// 读取本地保存的公告id,默认值为0
		latestNewsId = rawPrefs.getInt("zbnewsnewid", 0);
		if(latestNewsId>savedNewsId){
			hasNewNotice = true;
		}else{
			hasNewNotice = false;
		}
	}
    // 加载帮助页面，账号密码不发生变化
    private void openHelpPage() {
        if (!Data.isNetworkAvailable(this)) {
            UiHelper.showNoNetwork(this);
        } else {
 		// The username and password joined with a fixed separator are MD5-hashed, and the hash is
 		// sent through UiHelper.formatParam as the pwd parameter instead of the raw password.
 		String ts = Data.username+ "SALT_PLACEHOLDER" + Data.password ; 
		String tempPwd = Data.MD5(ts);
                loadPage(ApiClient.getBaseUrl() + "/mini/help/index.asp", UiHelper.formatParam(this, tempPwd), 0 ,INTERNAL);
        }
    }

    // 加载帮助页面，账号密码不发生变化
    final void openHelpPageAlt() {
        // Builds the same request as openHelpPage, but it is package-visible so the row listener
        // can call it after setting pendingAction.
        if (!Data.isNetworkAvailable(this)) {
            UiHelper.showNoNetwork(this);
        } else {
		String ts = Data.username+ "SALT_PLACEHOLDER" + Data.password ; 
		String tempPwd = Data.MD5(ts);
                loadPage(ApiClient.getBaseUrl() + "/mini/help/index.asp", UiHelper.formatParam(this, tempPwd), 0,INTERNAL);
        }
    }

    
    /**
     * 加载系统帮助
     */
    final void openSysHelp() {
        if (!Data.isNetworkAvailable(this)) {
            UiHelper.showNoNetwork(this);
        } else {
		String ts = Data.username+ "SALT_PLACEHOLDER" + Data.password ; 
		String tempPwd = Data.MD5(ts);
                loadPage(ApiClient.getBaseUrl() + "/mini/sys/help.asp", UiHelper.formatParam(this, tempPwd), 0,INTERNAL);
        }
    }

	/**
	 * 在内置网页中加载url
	 */
	final void loadPage(String url, String pwd, int type,int mode) {
		// Records mode before loading, so hideWebView can later restore the right layout even if
		// loading throws.
		webLayout.setVisibility(View.VISIBLE);
		this.mode=mode;
		try {
			UiHelper.showProgressDialog(this, "正在加载页面,请稍候...", true);
			if (type == 0) {
				// When pendingAction is 1, the help index is opened at its "#t3" anchor without
				// user parameters and the flag is cleared. Row 10 uses this path; onResume clears
				// the flag before calling, so it never does.
				if (pendingAction == 1) {
					String	 url1 = ApiClient.getBaseUrl() + "/mini/help/index.asp#t3";
					webView.loadUrl(UiHelper.formatParam(this, url1));
					pendingAction = 0;
				} else {
					
					// Type 0 example: url?username=U&pwd=P&ver=V&platform=X, which is then passed
					// through formatParam.
					String tempUrl = url + "?username=" + Data.username + "&pwd=" + pwd
					         + "&ver=" + Data.version + "&platform=" + Data.platform;
                	 
					webView.loadUrl(UiHelper.formatParam(this, tempUrl));
				}
			} else if (type == 1) {
				int netType = Data.getNetType(this);
				String netParam = "";
				// Data.getNetType value 0 maps to NET, 1 maps to WIFI, and any other value maps to
				// WAP.
				if(netType==0){
					netParam = "NET";
				}else if(netType==1){
					netParam = "WIFI";
				}else{
					netParam = "WAP";
				}
				
				// Type 1 adds gk, the device string and the network type, and puts pwd last, e.g.
				// url?username=U&ver=V&gk=G(dev)(NetType=WIFI)&pwd=P. Any type other than 0 or 1
				// loads nothing but still shows the web layout below.
				String tempUrl = url + "?username=" + Data.username + "&ver=" + Data.version
		               + "&gk=" + TcpConfig.gkInfo + "(" + getDeviceInfo() + ")"
		               + "(NetType=" + netParam + ")";
				tempUrl = tempUrl + "&pwd=" + pwd;
				webView.loadUrl(UiHelper.formatParam(this, tempUrl));
            }
			// Hides the main widgets and shows the web layout and view; hideWebView reverses these
			// steps.
			widgetLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.VISIBLE);
			webView.setFocusable(true);
	
			webView.setVisibility(View.VISIBLE);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	private void initWebView() {
		webView = (WebView) findViewById(R.id.more_webview_id);
        
		// Uses a cached copy of a page when one exists, even a stale one, and goes to the network
		// only when none is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new MoreWebChromeClient(this));   
		webView.setWebViewClient(new MoreWebViewClient(this)); 
		widgetLayout = (LinearLayout)findViewById(R.id.widget_layout_zh);
		webLayout = (LinearLayout)findViewById(R.id.layoutWeb);	
	}

	/**
	 * 查询密码校验对话框
	 */
	public void showPasswordCheckDialog(QueryItem item, int index) {
		// Touching outside doesn't close it; only the submit (on a correct password) or cancel
		// buttons dismiss it.
		Dialog dialog = new Dialog(this, R.style.dialogshow);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_lookpass, null, false);
		TextView centerText = (TextView) view.findViewById(R.id.center_text);
		centerText.setText("您已开启查询密码校验,请输入当前ExampleCall账号(" + Data.username + ")的密码进行校验");
		Button submitButton = (Button) view.findViewById(R.id.submit_bt);
		Button cancelButton = (Button) view.findViewById(R.id.reset_bt);
		EditText passEdit = (EditText) view.findViewById(R.id.edquhao);
		submitButton.setOnClickListener(new PasswordCheckSubmitListener(this, passEdit, item, index, dialog));
		cancelButton.setOnClickListener(new PasswordCheckCancelListener(this, dialog));
		dialog.setContentView(view);
		UiHelper.setDialogAttributes(dialog.getWindow().getAttributes(), this);
		dialog.show();
	}

	/**
	 * 只有确定按钮的提示对话框
	 */
	public void showOkDialog(String message) {
		Dialog dialog = new Dialog(this, R.style.dialogshow);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_ok, null, false);
		Button okButton = (Button) view.findViewById(R.id.button_ok);
		TextView centerText = (TextView) view.findViewById(R.id.center_text);
		centerText.setText(message);
		// OkDialogListener only dismisses this dialog.
		okButton.setOnClickListener(new OkDialogListener(this, dialog));
		dialog.setContentView(view);
		UiHelper.setDialogAttributes(dialog.getWindow().getAttributes(), this);
		dialog.show();
	}

	public void showUpdateDialog() {
		// The field is assigned before the listeners are built because UpdateCancelListener reads
		// m.updateDialog in its constructor, and the handler dismisses it on success.
		updateDialog = new Dialog(this, R.style.dialogshow);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_update, null, false);
		EditText numberEdit = (EditText) view.findViewById(R.id.edit_number);
		EditText passEdit = (EditText) view.findViewById(R.id.edit_pass);
		TextView showText = (TextView) view.findViewById(R.id.show_text);
		Button submitButton = (Button) view.findViewById(R.id.submit_bt);
		Button cancelButton = (Button) view.findViewById(R.id.reset_bt);
		showText.setText(Data.username);
		if (savedAccount != null) {
			numberEdit.setText(savedAccount);
		}
		if (savedPassword != null) {
			passEdit.setText(savedPassword);
		}
		submitButton.setOnClickListener(new UpdateSubmitListener(this, numberEdit, passEdit));
		cancelButton.setOnClickListener(new UpdateCancelListener(this));
		updateDialog.setContentView(view);
		UiHelper.setDialogAttributes(updateDialog.getWindow().getAttributes(), this);
		updateDialog.show();
	}

	/**
	 * 修改密码对话框
	 */
	public void showPasswordDialog() {
		// Assigned first for the same reason: PasswordCancelListener and the handler's
		// MSG_CHANGE_PASSWORD branch use this field.
		passwordDialog = new Dialog(this, R.style.dialogshow);
		passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		passwordDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_password, null, false);
		Button submitButton = (Button) view.findViewById(R.id.submit_update);
		Button cancelButton = (Button) view.findViewById(R.id.reset_bt);
		EditText oldPassEdit = (EditText) view.findViewById(R.id.edittextoldmm);
		EditText newPassEdit = (EditText) view.findViewById(R.id.edittextnewmm);
		EditText confirmPassEdit = (EditText) view.findViewById(R.id.edittextnewmmqr);
		// The old, new and confirm fields are refilled from savedAccount, savedPassword and
		// savedCode, the order in which PasswordSubmitListener stores them.
		if (savedAccount != null) {
			oldPassEdit.setText(savedAccount);
		}
		if (savedPassword != null) {
			newPassEdit.setText(savedPassword);
		}
		if (savedCode != null) {
			confirmPassEdit.setText(savedCode);
		}
		submitButton.setOnClickListener(new PasswordSubmitListener(this, oldPassEdit, newPassEdit, confirmPassEdit));
		cancelButton.setOnClickListener(new PasswordCancelListener(this));
		passwordDialog.setContentView(view);
		UiHelper.setDialogAttributes(passwordDialog.getWindow().getAttributes(), this);
		passwordDialog.show();
	}

	/**
	 * 找回密码方式选择
	 */
	public void showFindPasswordMenu() {
		// FindPasswordListener maps index 0 to the web page and any other index to the SMS dialog.
		UiHelper.showListDialog(this, null,
				new String[]{"通过密保找回密码", "通过短信找回密码"},
				new FindPasswordListener(this), true);
	}

	/**
	 * 短信找回密码对话框
	 */
	public void showBackPassDialog() {
		// Assigned before BackPassCancelListener reads it; reopening prefills the last number
		// typed, which is kept until a successful reply.
		backPassDialog = new Dialog(this, R.style.dialogshow);
		backPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		backPassDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_backpass, null, false);
		EditText smsEdit = (EditText) view.findViewById(R.id.backpasssms);
		Button submitButton = (Button) view.findViewById(R.id.left_submit);
		Button cancelButton = (Button) view.findViewById(R.id.right_reset);
		if (savedCode != null) {
			smsEdit.setText(savedCode);
		}
		submitButton.setOnClickListener(new BackPassSubmitListener(this, smsEdit));
		cancelButton.setOnClickListener(new BackPassCancelListener(this));
		backPassDialog.setContentView(view);
		UiHelper.setDialogAttributes(backPassDialog.getWindow().getAttributes(), this);
		backPassDialog.show();
	}

	/**
	 * 启动设置对话框
	 */
	public void showBootSetDialog() {
		// Assigned before BootSetCancelListener and BootSetSubmitListener, which both use the
		// field, are constructed.
		bootSetDialog = new Dialog(this, R.style.dialogshow);
		bootSetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bootSetDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_bootset, null, false);
		Button submitButton = (Button) view.findViewById(R.id.submit_bt);
		Button cancelButton = (Button) view.findViewById(R.id.reset_bt);
		RadioButton radio11 = (RadioButton) view.findViewById(R.id.radioBtn11);
		RadioButton radio22 = (RadioButton) view.findViewById(R.id.radioBtn22);
		RadioButton radio33 = (RadioButton) view.findViewById(R.id.radioBtn33);
		RadioButton radio44 = (RadioButton) view.findViewById(R.id.radioBtn44);
		RadioButton closeCheckPass = (RadioButton) view.findViewById(R.id.radioBtnclosecheckpass);
		RadioButton openCheckPass = (RadioButton) view.findViewById(R.id.radioBtnopencheckpass);
		// All four are cleared first, so exactly one of each pair is checked once the flags below
		// are applied.
		radio11.setChecked(false);
		radio22.setChecked(false);
		radio33.setChecked(false);
		radio44.setChecked(false);
		BootStartOptionListener bootStartListener = new BootStartOptionListener(this, radio11, radio22);
		BootModeOptionListener bootModeListener = new BootModeOptionListener(this, radio33, radio44);
		CheckPassOptionListener checkPassListener = new CheckPassOptionListener(this, openCheckPass, closeCheckPass);
		radio11.setOnClickListener(bootStartListener);
		radio22.setOnClickListener(bootStartListener);
		radio33.setOnClickListener(bootModeListener);
		radio44.setOnClickListener(bootModeListener);
		closeCheckPass.setOnClickListener(checkPassListener);
		openCheckPass.setOnClickListener(checkPassListener);
		// A flag of "1" checks the second option of its pair; any other value, null included,
		// checks the first. BootSetSubmitListener writes the flags back in the same form.
		if ("1".equals(Data.bootStartFlag)) {
			radio22.setChecked(true);
		} else {
			radio11.setChecked(true);
		}
		if ("1".equals(Data.bootModeFlag)) {
			radio44.setChecked(true);
		} else {
			radio33.setChecked(true);
		}
		if ("1".equals(Data.checkPassFlag)) {
			openCheckPass.setChecked(true);
		} else {
			closeCheckPass.setChecked(true);
		}
		// The argument order matters: the listener keeps the second boot radio, the second mode
		// radio and openCheckPass as the "1" choices.
		submitButton.setOnClickListener(new BootSetSubmitListener(this, radio11, radio22, radio33, radio44, openCheckPass, closeCheckPass));
		cancelButton.setOnClickListener(new BootSetCancelListener(this));
		bootSetDialog.setContentView(view);
		UiHelper.setDialogAttributes(bootSetDialog.getWindow().getAttributes(), this);
		bootSetDialog.show();
	}

	/** The MoreTopHandler messages beside the news reply (8). */
	static final int MSG_NEWS = 8;
	static final int MSG_DOWNLOAD_DONE = 9;
	static final int MSG_DOWNLOAD_FAILED = 10;
	static final int MSG_UPDATE_ACCOUNT = 11;
	static final int MSG_CHANGE_PASSWORD = 12;
	static final int MSG_BACK_PASS = 13;

	/** The reply's message, or the given text when the reply has none or did not come. */
	static String replyMessage(JSONObject reply, String orElse) {
		// optString gives "" when "msg" is missing, so both a missing msg and a null reply fall
		// back to orElse.
		String msg = reply == null ? "" : reply.optString("msg");
		return msg.length() > 0 ? msg : orElse;
	}

	static JSONObject parseReply(Object body) {
		try {
			// A null body becomes the text "null", which fails to parse, so a missing body yields
			// null just like malformed JSON.
			return new JSONObject(String.valueOf(body));
		} catch (Exception e) {
			return null;
		}
	}

	/** The news, the update download and the replies to the account dialogs. */
	static class MoreTopHandler extends Handler {
		private final MoreTop m;

		MoreTopHandler(MoreTop m) {
			this.m = m;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Every reply closes the progress dialog, even for codes this switch ignores.
			UiHelper.dismissProgressDialog();
			JSONObject reply = parseReply(msg.obj);
			// A reply counts as success only when it parses and has retVal 0; a missing retVal
			// defaults to -1 and counts as failure.
			boolean ok = reply != null && reply.optInt("retVal", -1) == 0;
			switch (msg.what) {
			case MSG_NEWS:
				noticeState = 0;
				m.hasNewNotice = false;
				if (!ok) {
					UiHelper.showToast(m, m.getString(R.string.more_news_failed));
					break;
				}
				// The read id becomes the id returned, and the latest id becomes the larger of the
				// two. For example, with latest 5 and reply id 3, the stored ids are read 3 and
				// latest 5, so the next loadNewsIds finds news again.
				int newsId = reply.optInt("id");
				SharedPreferences prefs = m.getSharedPreferences("zb_gg_info", Context.MODE_PRIVATE);
				prefs.edit().putInt("zbnewssaveid", newsId)
						.putInt("zbnewsnewid", Math.max(newsId, prefs.getInt("zbnewsnewid", 0))).commit();
				m.latestNewsId = Math.max(newsId, m.latestNewsId);
				m.showOkDialog(reply.optString("title") + "\n" + reply.optString("content"));
				break;
			case MSG_DOWNLOAD_DONE:
				// msg.obj is the downloaded file's path sent by DownloadThread.
				m.showOkDialog(m.getString(R.string.more_update_done, msg.obj));
				break;
			case MSG_DOWNLOAD_FAILED:
				UiHelper.showToast(m, m.getString(R.string.more_update_failed));
				break;
			case MSG_UPDATE_ACCOUNT:
				if (ok) {
					// On success the account and password typed in the update dialog are stored as
					// the login, and the cache is cleared so the next dialog opens empty.
					Data.saveUserInfo(m, m.savedAccount, m.savedPassword);
					m.savedAccount = m.savedPassword = null;
					m.updateDialog.dismiss();
				}
				// The toast shows for both outcomes: the server's msg if there is one, otherwise
				// the network-unavailable text.
				UiHelper.showToast(m, replyMessage(reply, m.getString(R.string.network_unavailable_tips)));
				break;
			case MSG_CHANGE_PASSWORD:
				if (ok) {
					// The username stays the same and only the new password is stored.
					Data.saveUserInfo(m, Data.username, m.savedPassword);
					m.savedAccount = m.savedPassword = m.savedCode = null;
					m.passwordDialog.dismiss();
				}
				UiHelper.showToast(m, replyMessage(reply, m.getString(R.string.network_unavailable_tips)));
				break;
			case MSG_BACK_PASS:
				if (ok) {
					m.savedCode = null;
					m.backPassDialog.dismiss();
				}
				UiHelper.showToast(m, replyMessage(reply, m.getString(R.string.network_unavailable_tips)));
				break;
			default:
				break;
			}
		}
	}

	/** The rows' actions, in the order MoreTop declares them. */
	static class MoreRowClickListener implements OnRowClickListener {
		private final MoreTop m;

		MoreRowClickListener(MoreTop m) {
			this.m = m;
		}

		@Override
		public void onRowClick(View row) {
			// The tag is set by bindMoreItems (1 to 19); tag 19, or any tag not listed, opens the
			// start-up settings dialog.
			switch ((Integer) row.getTag()) {
			case 1:
				showConfirm(m, m.getString(R.string.more_auth_tips));
				break;
			case 2:
				IntroduceUI.pageType = 6;
				UiHelper.openActivity(m, GuideActivity.class);
				break;
			case 3:
				m.openHelpPage();
				break;
			case 4:
				m.startActivity(new Intent(m, FeedbackActivity.class).putExtra(BrowseActivity.EXTRA_TYPE, 4));
				break;
			case 5:
				Data.exitApp(m);
				break;
			case 6:
				m.queryNews();
				break;
			case 7:
				m.handleNewsIntent("1");
				break;
			case 8:
				m.downloadUpdate(ApiClient.getBaseUrl() + "/update/androidzb.apk");
				break;
			case 9:
				m.openHelpPageAlt();
				break;
			case 10:
				// Setting the flag first makes loadPage open the help index at its anchor and
				// clear the flag again.
				pendingAction = 1;
				m.openHelpPageAlt();
				break;
			case 11:
				m.openSysHelp();
				break;
			case 12:
				// Type 1 sends the hashed login together with the device and network details to
				// the report page.
				m.loadPage(ApiClient.getBaseUrl() + "/mini/sys/report.asp", Data.MD5(Data.username + "SALT_PLACEHOLDER" + Data.password),
						1, INTERNAL);
				break;
			case 13:
				// With query-password checking on ("1"), account info opens only after the
				// password dialog succeeds.
				if ("1".equals(Data.checkPassFlag)) {
					m.showPasswordCheckDialog(new QueryItem(), 0);
				} else {
					UiHelper.openActivity(m, AccountInfoActivity.class);
				}
				break;
			case 14:
				m.showOkDialog(m.getString(R.string.more_version_info, Data.version));
				break;
			case 15:
				m.showUpdateDialog();
				break;
			case 16:
				m.showPasswordDialog();
				break;
			case 17:
				m.showFindPasswordMenu();
				break;
			case 18:
				m.showBackPassDialog();
				break;
			default:
				m.showBootSetDialog();
				break;
			}
		}
	}

	/** Dismisses the page's progress once it has loaded. */
	static class MoreWebChromeClient extends WebChromeClient {
		MoreWebChromeClient(MoreTop m) {
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 marks the end of the load; onPageFinished also dismisses the dialog, so
			// either callback closes it.
			if (newProgress == 100) {
				UiHelper.dismissProgressDialog();
			}
		}
	}

	/** Loads the links in the page's own web view. */
	static class MoreWebViewClient extends WebViewClient {
		MoreWebViewClient(MoreTop m) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load every link itself instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			UiHelper.dismissProgressDialog();
		}
	}

	/** On "认证" opens the phone number binding. */
	static class ConfirmAuthListener implements OnDialogListener {
		private final Activity activity;

		ConfirmAuthListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onSelected(int selectIndex, Object obj) {
			if (selectIndex == 1) {
				UiHelper.openActivity(activity, PhoneNumberAuthenticateActivity.class);
			}
		}
	}

	/** Goes on with the query once the typed password is the account's. */
	static class PasswordCheckSubmitListener implements View.OnClickListener {
		private final MoreTop m;
		private final EditText passEdit;
		private final Dialog dialog;

		PasswordCheckSubmitListener(MoreTop m, EditText passEdit, QueryItem item, int index, Dialog dialog) {
			this.m = m;
			this.passEdit = passEdit;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The typed text is compared exactly, with no trimming, against the password kept in
			// Data.
			if (passEdit.getText().toString().equals(Data.password)) {
				dialog.dismiss();
				UiHelper.openActivity(m, AccountInfoActivity.class);
			} else {
				UiHelper.showToast(m, m.getString(R.string.bill_encrypt_pwd_error));
			}
		}
	}

	/** Closes the dialog it was made for; the dialog exists before its listeners are made. */
	static class PasswordCheckCancelListener implements View.OnClickListener {
		private final Dialog dialog;

		PasswordCheckCancelListener(MoreTop m, Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Dismisses the dialog captured when the listener was built; if that dialog field was
			// still null at construction, the click throws.
			dialog.dismiss();
		}
	}

	static class OkDialogListener extends PasswordCheckCancelListener {
		OkDialogListener(MoreTop m, Dialog dialog) {
			super(m, dialog);
		}
	}

	/** Checks the new account with the server and keeps it in place of the old one. */
	static class UpdateSubmitListener implements View.OnClickListener {
		private final MoreTop m;
		private final EditText numberEdit, passEdit;

		UpdateSubmitListener(MoreTop m, EditText numberEdit, EditText passEdit) {
			this.m = m;
			this.numberEdit = numberEdit;
			this.passEdit = passEdit;
		}

		@Override
		public void onClick(View v) {
			// The account is trimmed but the password is not. Both are cached before validation,
			// so the dialog can be refilled if it is reopened.
			m.savedAccount = numberEdit.getText().toString().trim();
			m.savedPassword = passEdit.getText().toString();
			if (m.savedAccount.length() == 0 || m.savedPassword.length() == 0) {
				UiHelper.showToast(m, m.getString(R.string.more_input_empty));
				return;
			}
			UiHelper.showProgressDialog(m, m.getString(R.string.more_submitting), true);
			// The reply arrives as MSG_UPDATE_ACCOUNT, whose handler stores the new login only on
			// success.
			ApiClient.login(m.savedAccount, m.savedPassword, m.handler, MSG_UPDATE_ACCOUNT);
		}
	}

	static class UpdateCancelListener extends PasswordCheckCancelListener {
		UpdateCancelListener(MoreTop m) {
			super(m, m.updateDialog);
		}
	}

	/** Changes the password on the server once the old one is right and the new one is typed twice. */
	static class PasswordSubmitListener implements View.OnClickListener {
		private final MoreTop m;
		private final EditText oldEdit, newEdit, confirmEdit;

		PasswordSubmitListener(MoreTop m, EditText oldEdit, EditText newEdit, EditText confirmEdit) {
			this.m = m;
			this.oldEdit = oldEdit;
			this.newEdit = newEdit;
			this.confirmEdit = confirmEdit;
		}

		@Override
		public void onClick(View v) {
			m.savedAccount = oldEdit.getText().toString();
			m.savedPassword = newEdit.getText().toString();
			m.savedCode = confirmEdit.getText().toString();
			// Checks run in order: the old password must match Data.password, then the new one
			// must be non-empty and equal to its confirmation. The first failing check shows its
			// toast and nothing is sent.
			if (!m.savedAccount.equals(Data.password)) {
				UiHelper.showToast(m, m.getString(R.string.bill_encrypt_pwd_error));
			} else if (m.savedPassword.length() == 0 || !m.savedPassword.equals(m.savedCode)) {
				UiHelper.showToast(m, m.getString(R.string.passw_not_same));
			} else {
				UiHelper.showProgressDialog(m, m.getString(R.string.more_submitting), true);
				ApiClient.changePassword(m, m.handler, MSG_CHANGE_PASSWORD, m.savedPassword);
			}
		}
	}

	static class PasswordCancelListener extends PasswordCheckCancelListener {
		PasswordCancelListener(MoreTop m) {
			super(m, m.passwordDialog);
		}
	}

	/** 0: the server's find-password page; 1: by SMS. */
	static class FindPasswordListener implements OnDialogListener {
		private final MoreTop m;

		FindPasswordListener(MoreTop m) {
			this.m = m;
		}

		@Override
		public void onSelected(int selectIndex, Object obj) {
			if (selectIndex == 0) {
				// The find-password page is opened with an empty pwd.
				m.loadPage(ApiClient.getBaseUrl() + "/mini/sys/findpwd.asp", "", 0, INTERNAL);
			} else {
				m.showBackPassDialog();
			}
		}
	}

	/** Asks the server to send the password by SMS to the number typed, which must be the bound one. */
	static class BackPassSubmitListener implements View.OnClickListener {
		private final MoreTop m;
		private final EditText smsEdit;

		BackPassSubmitListener(MoreTop m, EditText smsEdit) {
			this.m = m;
			this.smsEdit = smsEdit;
		}

		@Override
		public void onClick(View v) {
			// The typed number is trimmed and kept in savedCode, so it reappears if the dialog is
			// reopened after an error.
			m.savedCode = smsEdit.getText().toString().trim();
			if (!UiHelper.isMobileNumber(m.savedCode)) {
				UiHelper.showToast(m, m.getString(R.string.phone_auth_not_mobile));
				return;
			}
			UiHelper.showProgressDialog(m, m.getString(R.string.more_submitting), true);
			// Sends the current username with the typed number; the reply arrives as
			// MSG_BACK_PASS.
			ApiClient.findPassword(m, m.handler, MSG_BACK_PASS, Data.username, m.savedCode);
		}
	}

	static class BackPassCancelListener extends PasswordCheckCancelListener {
		BackPassCancelListener(MoreTop m) {
			super(m, m.backPassDialog);
		}
	}

	/** Keeps one of a pair of options checked: the one tapped. */
	static class BootStartOptionListener implements View.OnClickListener {
		private final RadioButton first, second;

		BootStartOptionListener(MoreTop m, RadioButton first, RadioButton second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public void onClick(View v) {
			// Checks the tapped button and unchecks the other, so the pair always ends with
			// exactly one checked.
			first.setChecked(v == first);
			second.setChecked(v == second);
		}
	}

	static class BootModeOptionListener extends BootStartOptionListener {
		BootModeOptionListener(MoreTop m, RadioButton first, RadioButton second) {
			super(m, first, second);
		}
	}

	static class CheckPassOptionListener extends BootStartOptionListener {
		CheckPassOptionListener(MoreTop m, RadioButton first, RadioButton second) {
			super(m, first, second);
		}
	}

	/** Keeps the start on boot, the start mode and the query-password check as chosen. */
	static class BootSetSubmitListener implements View.OnClickListener {
		private final MoreTop m;
		private final RadioButton bootOn, backgroundMode, checkPassOn;

		BootSetSubmitListener(MoreTop m, RadioButton bootOff, RadioButton bootOn, RadioButton normalMode, RadioButton backgroundMode,
				RadioButton checkPassOn, RadioButton checkPassOff) {
			this.m = m;
			this.bootOn = bootOn;
			this.backgroundMode = backgroundMode;
			this.checkPassOn = checkPassOn;
		}

		@Override
		public void onClick(View v) {
			// Each flag is "1" when the second option of its pair is checked, the same form
			// showBootSetDialog reads; the settings are then saved through UiHelper.saveSettings.
			Data.bootStartFlag = bootOn.isChecked() ? "1" : "0";
			Data.bootModeFlag = backgroundMode.isChecked() ? "1" : "0";
			Data.checkPassFlag = checkPassOn.isChecked() ? "1" : "0";
			UiHelper.saveSettings(m);
			m.bootSetDialog.dismiss();
		}
	}

	static class BootSetCancelListener extends PasswordCheckCancelListener {
		BootSetCancelListener(MoreTop m) {
			super(m, m.bootSetDialog);
		}
	}

	/** Downloads the update into the app's files and hands its path on (or the failure). */
	static class DownloadThread extends Thread {
		private final MoreTop m;
		private final String url;
		private final Handler handler;

		DownloadThread(MoreTop m, String url, Handler handler) {
			this.m = m;
			this.url = url;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Each download writes to the same file in the app's private files directory.
			File file = new File(m.getFilesDir(), "update.apk");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// A status other than 200 is turned into an IOException, so it takes the same
				// failure path as a network error.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				// read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
				// bytes is written as it arrives.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				// The message is posted to the handler's looper, so the dialog code runs there and
				// not on this thread.
				handler.obtainMessage(MSG_DOWNLOAD_DONE, file.getPath()).sendToTarget();
			} catch (IOException e) {
				// A partly written file is deleted before the failure message is sent.
				file.delete();
				handler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
			}
		}
	}

	/** The type of the page's background-work field; nothing runs in it. */
	static class MoreTask {
	}
}
