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
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.mirera.androidzb.view.BaseActivity;
import com.mirera.androidzb.view.GuideActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreTop  extends BaseActivity{
	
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
    public static int pendingAction = 0;                    // 0 = none, 1 = help page, 2 = system help page, 3 = news(公告)
    
    public static int noticeState = 0;                      // 0 = none, 1 = 正在获取最新公告
    boolean hasNewNotice = false;                           // 有新公告
    
    ArrayList rowItems;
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
    String savedAccount,savedPassword,savedCode;              // 对话框中输入内容的缓存
    String pendingUrl, accountName, accountPassword, sideCode;
    String pendingMessage,pendingText;
    Data dataHelper;
    String deviceTag;            

    Handler handler = new MoreTopHandler(this);

    private final OnRowClickListener rowClickListener = new MoreRowClickListener(this);
    
    /**
     * 手机的设备信息
     * 厂商-设备名-型号-显示版本号
     */
    public static String getDeviceInfo() {
        StringBuilder deviceInfo = new StringBuilder("");
                try {
                        deviceInfo.append(Build.MANUFACTURER.replace(" ", ""));
                        String deviceName = Build.DEVICE ;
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
                if(mac.indexOf(" ")>-1){
                        mac = Data.replace(mac, " ", "");
                }
                return mac;
        }
	  
    /**
     * 展示确认对话框
     */
    public static void showConfirm(final Activity mB,final String message) {
    	Tool.showConfirmDialog(mB, "认   证", "取   消", message, null, new ConfirmAuthListener(mB), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moretop);
		ApplicationBase.getInstance().addActivity(MoreTop.this); 
        
        dataHelper = new Data();

        initWebView();
        
        new IntentFilter().addAction("com.alc.MoreTop");
        //绑定更多页面的各选项
        bindMoreItems();
        // 测试账号显示调试信息
        TextView tv = (TextView)findViewById(R.id.more_demo_test_id);
        if(Data.userName!=null && (Data.userName.equals("00000000000") || Data.userName.equals("demo_id"))){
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
            if (webLayout!=null && webLayout.getVisibility() == View.VISIBLE && event.getRepeatCount() == 0) {
                hideWebView();
            } else {
                Data.exitApp(this);
            }
            rst = true;
        } else {
            rst = super.onKeyDown(keyCode, event);
        }

        return rst;
    }
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case 3:
    		IntroduceUI.pageType = 6;
    		Tool.openActivity(MoreTop.this, GuideActivity.class);
            break;
        case 4:
        	openHelpPage();
            break;
        case 5:
            FankuiWeb.type = 4;
            Tool.openActivity(MoreTop.this, FankuiWeb.class);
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
        hideWebView();
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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
        if (Data.userName == null || Data.userName.equals("") || Data.password == null || Data.password.equals("")) {
            Data.loadAccount((Context) this);
        }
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
        if (!Data.isNetworkAvailable(this)) {
            Tool.showNoNetwork(this);
            return;
        } else {
            Tool.showProgress(MoreTop.this, "正在查询最新公告,请稍候...", true);
            if (dataHelper == null) {
                dataHelper = new Data();
            }
            dataHelper.showResult = false;
            String requestUrl = "/NewInface/Zb/newsm.asp?platform=Android&username="+Data.userName+"&ver="+Data.versionCode;
            dataHelper.request(this, handler, Tool.formatParam(MoreTop.this, requestUrl), 8);
        }
    }

	/**
	 * 从通知栏进入时获取最新公告，并清除通知
	 * 
	 * @param istoshow
	 */
	private void handleNewsIntent(String istoshow) {
        if(latestNewsId >= savedNewsId && "1".equals(istoshow)) {
        	if(webView!=null){
				webView.setVisibility(View.GONE);
			}
        	noticeState = 1;
        	Tool.showProgress(MoreTop.this, "正在获取最新公告,请稍候...", true);
        	if(dataHelper==null){
        		dataHelper = new Data();
        	}
        	dataHelper.showResult = false;
			String requestUrl = "/NewInface/Zb/newsm.asp?platform=Android&username="+Data.userName+"&ver="+Data.versionCode;
        	dataHelper.request(MoreTop.this, handler, Tool.formatParam(this,requestUrl), 8);
        }
        if("1".equals(istoshow)){
        	if(MireraService.notificationManager==null){
        		MireraService.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        	}
			try{
				MireraService.notificationManager.cancel(7105);
			} catch (Exception e) {
				try{
					MireraService.notificationManager.cancelAll();
				} catch (Exception e2) {
				}
			}
			Intent intent = getIntent();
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
        Tool.showProgress(MoreTop.this, "正在下载更新,请稍候", true);
        new DownloadThread(this, url, handler).start();
    }

    /**
     * 隐藏网页，恢复主界面
     */
    private void hideWebView() {
    	try {
			 webLayout.setVisibility(View.GONE);
			 webView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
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

		for ( int i = 0 ; i < moreItems.size() ; i++ ){
			moreItems.get(i).setTag(1 + i);
			moreItems.get(i).setOnRowClickListener(rowClickListener);
		}
	}
	
	private void loadNewsIds() {
		SharedPreferences rawPrefs = getSharedPreferences("zb_gg_info",
		Context.MODE_PRIVATE);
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
            Tool.showNoNetwork(this);
        } else {
 		String ts = Data.userName+ "SALT_PLACEHOLDER" + Data.password ; 
		String tempPwd = Tool.hash(ts);
                loadPage(Data.getServerUrl() + "/mini/help/index.asp", Tool.formatParam(this, tempPwd), 0 ,INTERNAL);
        }
    }

    // 加载帮助页面，账号密码不发生变化
    final void openHelpPageAlt() {
        if (!Data.isNetworkAvailable(this)) {
            Tool.showNoNetwork(this);
        } else {
		String ts = Data.userName+ "SALT_PLACEHOLDER" + Data.password ; 
		String tempPwd = Tool.hash(ts);
                loadPage(Data.getServerUrl() + "/mini/help/index.asp", Tool.formatParam(this, tempPwd), 0,INTERNAL);
        }
    }

    
    /**
     * 加载系统帮助
     */
    final void openSysHelp() {
        if (!Data.isNetworkAvailable(this)) {
            Tool.showNoNetwork(this);
        } else {
		String ts = Data.userName+ "SALT_PLACEHOLDER" + Data.password ; 
		String tempPwd = Tool.hash(ts);
                loadPage(Data.getServerUrl() + "/mini/sys/help.asp", Tool.formatParam(this, tempPwd), 0,INTERNAL);
        }
    }

	/**
	 * 在内置网页中加载url
	 */
	final void loadPage(String url, String pwd, int type,int mode) {
		webLayout.setVisibility(View.VISIBLE);
		this.mode=mode;
		try {
			Tool.showProgress(this, "正在加载页面,请稍候...", true);
			if (type == 0) {
				if (pendingAction == 1) {
					String	 url1 = Data.getServerUrl() + "/mini/help/index.asp#t3";
					webView.loadUrl(Tool.formatParam(this, url1));
					pendingAction = 0;
				} else {
					
					String tempUrl = url + "?username=" + Data.userName + "&pwd=" + pwd
					         + "&ver=" + Data.version + "&platform=" + Data.platform;
                	 
					webView.loadUrl(Tool.formatParam(this, tempUrl));
				}
			} else if (type == 1) {
				int netType = Data.getNetType(this);
				String netParam = "";
				if(netType==0){
					netParam = "NET";
				}else if(netType==1){
					netParam = "WIFI";
				}else{
					netParam = "WAP";
				}
				
				String tempUrl = url + "?username=" + Data.userName + "&ver=" + Data.version
		               + "&gk=" + TcpConfig.gkInfo + "(" + getDeviceInfo() + ")"
		               + "(NetType=" + netParam + ")";
				tempUrl = tempUrl + "&pwd=" + pwd;
				webView.loadUrl(Tool.formatParam(this, tempUrl));
            }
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
		Dialog dialog = new Dialog(this, R.style.dialogshow);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_lookpass, null, false);
		TextView centerText = (TextView) view.findViewById(R.id.center_text);
		centerText.setText("您已开启查询密码校验,请输入当前ExampleCall账号(" + Data.userName + ")的密码进行校验");
		Button submitButton = (Button) view.findViewById(R.id.submit_bt);
		Button cancelButton = (Button) view.findViewById(R.id.reset_bt);
		EditText passEdit = (EditText) view.findViewById(R.id.edquhao);
		submitButton.setOnClickListener(new PasswordCheckSubmitListener(this, passEdit, item, index, dialog));
		cancelButton.setOnClickListener(new PasswordCheckCancelListener(this, dialog));
		dialog.setContentView(view);
		Tool.setDialogSize(dialog.getWindow().getAttributes(), this);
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
		okButton.setOnClickListener(new OkDialogListener(this, dialog));
		dialog.setContentView(view);
		Tool.setDialogSize(dialog.getWindow().getAttributes(), this);
		dialog.show();
	}

	public void showUpdateDialog() {
		updateDialog = new Dialog(this, R.style.dialogshow);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_update, null, false);
		EditText numberEdit = (EditText) view.findViewById(R.id.edit_number);
		EditText passEdit = (EditText) view.findViewById(R.id.edit_pass);
		TextView showText = (TextView) view.findViewById(R.id.show_text);
		Button submitButton = (Button) view.findViewById(R.id.submit_bt);
		Button cancelButton = (Button) view.findViewById(R.id.reset_bt);
		showText.setText(Data.userName);
		if (savedAccount != null) {
			numberEdit.setText(savedAccount);
		}
		if (savedPassword != null) {
			passEdit.setText(savedPassword);
		}
		submitButton.setOnClickListener(new UpdateSubmitListener(this, numberEdit, passEdit));
		cancelButton.setOnClickListener(new UpdateCancelListener(this));
		updateDialog.setContentView(view);
		Tool.setDialogSize(updateDialog.getWindow().getAttributes(), this);
		updateDialog.show();
	}

	/**
	 * 修改密码对话框
	 */
	public void showPasswordDialog() {
		passwordDialog = new Dialog(this, R.style.dialogshow);
		passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		passwordDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.showdialog_password, null, false);
		Button submitButton = (Button) view.findViewById(R.id.submit_update);
		Button cancelButton = (Button) view.findViewById(R.id.reset_bt);
		EditText oldPassEdit = (EditText) view.findViewById(R.id.edittextoldmm);
		EditText newPassEdit = (EditText) view.findViewById(R.id.edittextnewmm);
		EditText confirmPassEdit = (EditText) view.findViewById(R.id.edittextnewmmqr);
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
		Tool.setDialogSize(passwordDialog.getWindow().getAttributes(), this);
		passwordDialog.show();
	}

	/**
	 * 找回密码方式选择
	 */
	public void showFindPasswordMenu() {
		Tool.showListDialog(this, null,
				new String[]{"通过密保找回密码", "通过短信找回密码"},
				new FindPasswordListener(this), true);
	}

	/**
	 * 短信找回密码对话框
	 */
	public void showBackPassDialog() {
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
		Tool.setDialogSize(backPassDialog.getWindow().getAttributes(), this);
		backPassDialog.show();
	}

	/**
	 * 启动设置对话框
	 */
	public void showBootSetDialog() {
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
		submitButton.setOnClickListener(new BootSetSubmitListener(this, radio11, radio22, radio33, radio44, openCheckPass, closeCheckPass));
		cancelButton.setOnClickListener(new BootSetCancelListener(this));
		bootSetDialog.setContentView(view);
		Tool.setDialogSize(bootSetDialog.getWindow().getAttributes(), this);
		bootSetDialog.show();
	}
}
