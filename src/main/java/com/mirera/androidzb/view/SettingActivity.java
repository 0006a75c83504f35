/*
 * Settings screen that shows whether the account phone is verified and the state of the call-bill
 * lock switch, and sends taps on each setting row to its own screen after logging an analytics
 * event. onCreate reads the first_record_view extra, looks up the views, fills them from static
 * fields of Data and AccountInfoData, then asks ApiClient for the server settings. The reply comes
 * back on mHandler as MSG_SETTING_RESULT, and applyServerSettings writes it into Data and saves
 * it. onResume refreshes the views again so changes made on child screens show on return.
 */
package com.mirera.androidzb.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.DialQQList;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountInfoData;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.UiHelper;
import unnamed.AppLog;
import unnamed.ApiClient;

/**
 * 描述：通用设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Message code passed to ApiClient.requestSettings and matched in mHandler, so the two uses
     * must stay equal.
     */
    public static final int MSG_SETTING_RESULT = 401;
    Data data;
    TextView authMobileText;
    ImageView authMobileArrow;
    /**
     * Set from the first_record_view intent extra; when true, leaving by the back bar or the back
     * key goes home through UiHelper.backToHome before finishing.
     */
    private boolean firstRecordView = false;
    private RelativeLayout bindPhoneLayout;
    TextView bindPhoneLine;
    ImageView timingCallbackBadge;
    ImageView recordNewBadge;
    /**
     * Orangered color cached in initViews and used for the not-verified phone text in
     * refreshViews.
     */
    int color;
    /**
     * Its background follows Data.billEncrypt: off_btn when the value is "1" and on_btn for
     * anything else, set in refreshViews, onActivityResult and applyServerSettings.
     */
    ImageView billEncryptSwitch;//话单密码锁开关
    int unusedIntValue;
    String unusedText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settting);
        ApplicationBase.getInstance().addActivity(this);
        data= new Data();
        Intent it = this.getIntent();
        // getIntent is null-checked; without the extra the flag keeps its default of false.
        if (it != null) {
            firstRecordView = it.getBooleanExtra("first_record_view", false);
        }

        UiHelper.loadSettings(this);
        // initViews must run before refreshViews, which dereferences the views it looks up; both
        // run before the settings request, so a reply handled on mHandler finds billEncryptSwitch
        // already set.
        initViews();
        refreshViews();
        //获取服务器设置
        ApiClient.requestSettings(this,mHandler,MSG_SETTING_RESULT);
    }

    void initViews() {
        // Any exception while finding views or reading flags is printed and stops the rest of this
        // setup, so later fields stay null; refreshViews catches its own failures too.
        try {
            color = getResources().getColor(R.color.orangered);
            authMobileText = (TextView) findViewById(R.id.txt_authentication_mobilenumber);
            authMobileArrow = (ImageView) findViewById(R.id.authentication_mobile_right_iv);
            bindPhoneLayout = (RelativeLayout) findViewById(R.id.setting_bind_phone_layout);
            bindPhoneLine = (TextView) findViewById(R.id.setting_bind_phone_line);
            timingCallbackBadge = (ImageView) findViewById(R.id.timing_callback_new_img);
            //检查是否显示新功能标识图
            if (Data.getInt("setting_timing_callback_click") == 1) {
                // A stored value of 1 means the timing-callback row was already tapped (written in
                // OnClickBar), so the new-feature badge stays hidden; any other value shows it.
                timingCallbackBadge.setVisibility(View.GONE);
            } else {
                timingCallbackBadge.setVisibility(View.VISIBLE);
            }
            recordNewBadge = (ImageView) findViewById(R.id.more_account_info_record_new_img);
            // The record badge shows only when FirstRecord is 1 and MyRecordIsClick is not 1; e.g.
            // FirstRecord 1 and MyRecordIsClick 0 shows it, while FirstRecord 0 hides it whatever
            // the click flag holds.
            if (Data.getInt("FirstRecord") != 1) {
                recordNewBadge.setVisibility(View.GONE);
            } else {
                if (Data.getInt("MyRecordIsClick") == 1) {
                    recordNewBadge.setVisibility(View.GONE);
                } else {
                    recordNewBadge.setVisibility(View.VISIBLE);
                }
            }
            billEncryptSwitch = (ImageView) findViewById(R.id.switch_bill_encrypt_iv);
            // Only the lock switch gets this class as click listener here; the bind-phone row gets
            // it in refreshViews, and only while unverified.
            billEncryptSwitch.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the static account and lock state on every return, e.g. after
        // PhoneNumberAuthenticateActivity or BillEncryptActivity finishes.
        refreshViews();
    }

    /**
     * 刷新界面元素
     */
    void refreshViews() {
        try {
            // isAuth has three outcomes: 1 is verified, 0 is unverified, and any other value hides
            // the bind-phone row and its divider line.
            if (AccountInfoData.isAuth ==1) {//已认证
                // A verified number equal to the login username needs no row, so it is hidden; a
                // different verified number is shown read-only in gray.
                if(Data.username.equals(AccountInfoData.authMobile)){
                    bindPhoneLayout.setVisibility(View.GONE);
                    bindPhoneLine.setVisibility(View.GONE);
                }else{
                    bindPhoneLayout.setVisibility(View.VISIBLE);
                    bindPhoneLine.setVisibility(View.VISIBLE);
                    // The row is made unclickable, the arrow is hidden and the right margin is
                    // zeroed so the number sits flush where the arrow was.
                    bindPhoneLayout.setClickable(false);
                    authMobileArrow.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) authMobileText.getLayoutParams();
                    layoutParams.rightMargin = 0;
                    authMobileText.setLayoutParams(layoutParams);
                    authMobileText.setTextColor(getResources().getColor(R.color.gray));
                    authMobileText.setText(AccountInfoData.authMobile);
                }
            }else if (AccountInfoData.isAuth ==0) {//未认证
                bindPhoneLayout.setVisibility(View.VISIBLE);
                bindPhoneLine.setVisibility(View.VISIBLE);
                bindPhoneLayout.setClickable(true);
                // Clickable with a listener only in this branch; a tap then opens
                // PhoneNumberAuthenticateActivity through onClick.
                bindPhoneLayout.setOnClickListener(this);
                authMobileText.setText(UiHelper.getString(R.string.setting_not_auth));
                authMobileText.setTextColor(color);
            }else{
                bindPhoneLayout.setVisibility(View.GONE);
                bindPhoneLine.setVisibility(View.GONE);
            }
            // The lock value is compared as the string "1", so null or any other value gives
            // on_btn.
            if("1".equals(Data.billEncrypt)){//已加密
                billEncryptSwitch.setBackgroundResource(R.drawable.off_btn);
            }else{
                billEncryptSwitch.setBackgroundResource(R.drawable.on_btn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the two views registered with setOnClickListener, the bind-phone row and the
        // lock switch. Each branch first logs a setting_structured analytics event with a type
        // label in its own try, so a failing event still opens the screen.
        switch (v.getId()) {
            case R.id.setting_bind_phone_layout: {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "认证手机号");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent();
                    intent.setClass(this, PhoneNumberAuthenticateActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.switch_bill_encrypt_iv:{//话单密码锁开关
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "话单密码锁");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    Intent intent=new Intent();
                    intent.setClass(this,BillEncryptActivity.class);
                    intent.putExtra("flag","1");
                    // Request code 100 is not checked in onActivityResult, which branches on
                    // result code 101 instead; BillEncryptActivity receives the flag extra "1".
                    startActivityForResult(intent, 100);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 设置栏目点击事件
     */
    public void OnClickBar(View v) {
        // Dispatches taps on the setting rows by view id; each branch logs a setting_structured
        // event with a type label in a separate try, then opens its screen or runs its action. Ids
        // not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.more_dial_back://返回
                // Same exit path as the back key in onKeyDown: home first when firstRecordView is
                // set, then finish.
                if (firstRecordView) {
                    UiHelper.backToHome(this);
                }
                finish();
                break;
            case R.id.setting_dial_qq_list_layout: {//亲情号码
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "亲情号码");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UiHelper.openActivity(this, DialQQList.class);
                break;
            }
            case R.id.quick_call_setting_layout: {//一键拨号
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "一键拨号");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent();
                    intent.setClass(this, QuickCallSetting.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.dial_setting_layout: {//拨打设置
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "拨打设置");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent();
                    intent.setClass(this, DialSettingActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.setting_modify_passwd_layout: {//修改密码
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "修改密码");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openModifyPassword();
                break;
            }
            case R.id.setting_record_layout: {//录音管理
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "录音管理");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The badge is hidden and its flag saved before navigating, so the badge stays
                    // hidden when this screen is built again later.
                    hideRecordBadge();
                    Intent intent = new Intent();
                    intent.setClass(this, MyRecordActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.setting_about_layout: {//关于
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "关于飞讯");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent();
                    intent.setClass(this, AboutActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.setting_doctor_layout: {//一键体检
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "一键体检");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openDoctor();
                break;
            }
            // Same action as the bind-phone branch of onClick, for calls that arrive here with
            // that id.
            case R.id.setting_bind_phone_layout: {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "认证手机号");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent();
                    intent.setClass(this, PhoneNumberAuthenticateActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.setting_exit_layout: {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "退出登录");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logout();
                break;
            }
            case R.id.timing_callback_layout: {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "定时回拨");
                    MobclickAgent.onEvent(this, "setting_structured", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Two separate one-time flags: setting_timing_callback_click controls this
                    // screen's badge and jianpan_click controls a single broadcast. Each is
                    // written as 1 on the first tap, so later taps only start the activity.
                    if (Data.getInt("setting_timing_callback_click") != 1) {
                        timingCallbackBadge.setVisibility(View.GONE);
                        Data.putInt("setting_timing_callback_click", 1);
                    }
                    //如果是第一次点击，记录这次行为并发送广播
                    if (Data.getInt("jianpan_click") != 1) {
                        Data.putInt("jianpan_click", 1);
                        Intent intent = new Intent();
                        intent.setAction("action_click_setting_timing_callback");
                        // Sent through the application instance with action
                        // action_click_setting_timing_callback, reaching any receiver registered
                        // for that action.
                        ApplicationBase.instance.sendBroadcast(intent);
                    }
                    Intent intent = new Intent();
                    intent.setClass(this, TimingCallbackActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 隐藏录音管理的new图
     */
    void hideRecordBadge() {
        try {
            // Acts only when the badge could be visible under the rule in initViews; storing
            // MyRecordIsClick as 1 keeps it hidden on later visits.
            if (Data.getInt("FirstRecord") == 1) {
                if (Data.getInt("MyRecordIsClick") != 1) {
                    recordNewBadge.setVisibility(View.GONE);
                    if (Data.getInt("MyRecordIsClick") != 1) {
                        Data.putInt("MyRecordIsClick", 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改密码
     */
    void openModifyPassword() {
        Intent it = new Intent();
        it.setClass(this, PasswModifyActivity.class);
        startActivity(it);
    }

    /**
     * 一键体检
     */
    void openDoctor() {
        Intent it = new Intent();
        it.setClass(this, DoctorActivity.class);
        startActivity(it);
    }

    /**
     * 退出登录
     */
    void logout() {
        // Delegates the whole logout to Data.logout with this activity as context.
        Data.logout(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the back bar and returns true to consume the key; if that path
        // throws, the exception is printed and the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (firstRecordView) {
                    UiHelper.backToHome(this);
                }
                finish();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.i("SettingActivity onActivityResult resultCode=" + resultCode);
        // Branches on resultCode only, with 101 as the lock screen's reply. When extras are
        // present the switch is updated and break leads on to super; with no data or no extras the
        // method returns early without calling super.
        switch (resultCode){
            case 101:{//话单密码锁
                if(data!=null){
                    Bundle extras=data.getExtras();
                    if (extras != null) {
                        try {
                            boolean is_print_encrypt=extras.getBoolean("bill_encrypt");
                            AppLog.e("SettingActivity  onActivityResult bill_encrypt="+is_print_encrypt);
                            AppLog.e("SettingActivity  onActivityResult Data.bill_encrypt="+Data.billEncrypt);
                            // The switch and toast change only when the bill_encrypt extra is true
                            // (getBoolean gives false when it is missing); the state shown then
                            // follows Data.billEncrypt, e.g. "1" shows off_btn and the open
                            // message.
                            if(is_print_encrypt){
                                if("1".equals(Data.billEncrypt)){//加密
                                    billEncryptSwitch.setBackgroundResource(R.drawable.off_btn);
                                    Toast.makeText(this, UiHelper.getString(R.string.setting_bill_encrypt_open), Toast.LENGTH_SHORT).show();
                                }else{//不加密
                                    billEncryptSwitch.setBackgroundResource(R.drawable.on_btn);
                                    Toast.makeText(this, UiHelper.getString(R.string.setting_bill_encrypt_close), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                return;
            }
            default:break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //接收线程信息
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that constructs the
            // activity, which is the main thread, so applyServerSettings can touch views here.
            switch (msg.what) {
                case MSG_SETTING_RESULT:// 获取服务器设置完成

                    // Null or empty payloads are dropped; any other object is turned into text
                    // with toString and parsed as JSON.
                    if (msg.obj != null && !"".equals(msg.obj)) {
                        applyServerSettings(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 应用服务器设置完成，刷新界面
     */
    private void applyServerSettings(String result) {
        if (result != null && !"".equals(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optBoolean yields false when success is missing or not boolean, so such replies
                // change nothing.
                Boolean success = jsonObject.optBoolean("success");
                if (success) {
                    JSONObject data = jsonObject.optJSONObject("result");
                    // is_update is read from the top-level object, not from result, and either
                    // branch also needs a non-empty result object.
                    String isUpdate = jsonObject.optString("is_update");
                    if (data != null && data.length() > 0) {
                        if ("1".equals(isUpdate)) {
                            // When is_update is "1" the server values are not applied; local
                            // settings are reloaded through UiHelper.loadSettings with the
                            // application context instead.
                            UiHelper.loadSettings(ApplicationBase.getInstance().getApplicationContext());
                        } else {// 以服务器中的设置会显示客户界面
                            // optString returns an empty string for a missing key, so absent
                            // fields become "" in Data rather than null.
                            String call_setup = data.optString("call_setup");
                            String dail_code = data.optString("area_code");
                            String vibration_switch = data.optString("shock");
                            String auto_answer = data.optString("auto_answer");
                            Data.dialShake = data.optString("dial_shake");
                            Data.billEncrypt= data.optString("bill_encrypt");//话单密码锁
                            if("1".equals(Data.billEncrypt)){//加密
                                billEncryptSwitch.setBackgroundResource(R.drawable.off_btn);
                            }else{//不加密
                                billEncryptSwitch.setBackgroundResource(R.drawable.on_btn);
                            }
                            // call_setup maps "1", "3" and "4" to the same number; anything else,
                            // such as "2", "" or "5", gives callMode 2.
                            if ("1".equals(call_setup)) {
                                Data.callMode = 1;
                            } else if ("3".equals(call_setup)) {
                                Data.callMode = 3;
                            } else if ("4".equals(call_setup)) {
                                Data.callMode = 4;
                            } else {
                                Data.callMode = 2;
                            }
                            Data.areaCode = dail_code;// 地区拨号
                            // A shock value of "1" means vibration is on, so shockOff is false;
                            // any other value, including a missing one, sets shockOff to true.
                            if ("1".equals(vibration_switch)) {
                                Data.shockOff = false;
                            } else {
                                Data.shockOff = true;
                            }
                            Data.autoAnswer = auto_answer;// 自动接听

                            // Saves the values just written into Data, so it has to come after
                            // every assignment above.
                            UiHelper.saveSettings(ApplicationBase.getInstance().getApplicationContext());
                        }
                    }

                }
            } catch (Exception e) {
                // A parse failure is printed and leaves Data and the switch unchanged; a failure
                // partway through the else branch keeps the assignments made so far but skips
                // saveSettings.
                e.printStackTrace();
            }
        }
    }
}
