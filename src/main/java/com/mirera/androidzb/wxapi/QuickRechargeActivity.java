/*
 * Runs a recharge page with two tabs: a product grid whose chosen product decides which payment
 * rows appear, and a form that submits a 16-character card number and 6-character password. Cached
 * product data is drawn first and then replaced by the server reply, which arrives on mHandler as
 * MSG_RECHARGE_DATA. Tapping a payment row stores payMethod and either requests an order or opens
 * RechargeCardPassActivity. Order replies, the card-pay reply and the Alipay result all come back
 * through mHandler on the main thread, while the UnionPay result comes back in onActivityResult.
 * Successful payments end in refreshAfterPay or in the action_recharge_success broadcast, both of
 * which close the page.
 */
package com.mirera.androidzb.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountInfoData;
import com.mirera.androidzb.bean.NewProductBean;
import com.mirera.androidzb.bean.NewRechargeBean;
import com.mirera.androidzb.customview.NoScroolGridView;
import com.mirera.androidzb.view.BaseActivity;
import com.mirera.androidzb.view.BrowseActivity;
import com.mirera.androidzb.view.RechargeCardPassActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ActionCallback;
import unnamed.ProductAdapter;
import unnamed.ListViewHelper;
import unnamed.AppLog;
import unnamed.JsonUtils;
import unnamed.ApiClient;
import unnamed.UiHelper;

/**
 * 快速充值页面
 */
public class QuickRechargeActivity extends BaseActivity implements View.OnClickListener {

    private TabHost tabHost;
    private TabWidget tabWidget;
    private final static int ANIMATION_DURATION = 300;
    /**
     * Half the screen width in pixels, set by adjustTabSelector from an int division (1080 px
     * gives 540). animateTabSwitch truncates it back to int, so it must be set before any tab
     * change animates.
     */
    private float tabWidth;
    /**
     * Created in initViews and reused by addPayMethods to build every payment row, so
     * addPayMethods cannot run before initViews sets it.
     */
    LayoutInflater inflater;
    public RelativeLayout tabLayout;           // Tab栏布局, 根据认证状态显示
    public ImageView tabIndicator;                // tab切换的滑动条
    private int screenWidth;
    private NoScroolGridView productsGrid;    // GridView自定义无法滚动

    private ProductAdapter productAdapter;
    /**
     * Set only by showRechargeData, to the first product of each loaded list; grid clicks update
     * selectedProdId but leave this field unchanged.
     */
    private NewProductBean selectedProduct;    // 当前选中的套餐,默认将第一个位置的产品选中

    public LinearLayout payMethodsLayout;             // 支付方式布局

    public LinearLayout directRechargeLayout;             // 直充列表界面布局
    private TextView productDescText;         // 赠送描述信息

    public TextView tipText;

    EditText accountEdit;                 // 卡号
    EditText passwordEdit;                 // 卡密码

    /**
     * Message codes switched on in mHandler.dispatchMessage. All values differ and none is 0, so
     * Runnables posted to mHandler (what 0) fall through every case.
     */
    private static final int MSG_RECHARGE_DATA = 1000;               // 充值数据加载回调

    private static final int MSG_RECHARGE_SUCCESS = 1001;               // 收到充值成功广播后结束此页
    private static final int MSG_UNIONPAY_ORDER = 3;                  // 创建银联订单回调
    private static final int MSG_ALIPAY_ORDER = 4;                  // 支付宝SDK 接单回调
    private static final int MSG_ALIPAY_RESULT = 2;                  // 支付宝支付结果
    private static final int MSG_WXPAY_ORDER = 5;                  // 微信支付接单回调

    /**
     * Passed to ApiClient.submitCardPay so that the card-pay reply comes back to mHandler with
     * this what.
     */
    public static final int MSG_CARD_PAY = 1002;                // 卡支付接口回调

    /**
     * 0 means the help tips under the card form are hidden and 1 means they are shown; onClick
     * flips the value and swaps the icon to match.
     */
    private int descState = 0;               // 控制手动输入卡号,密码界面联动
    public ImageView descIcon;              // 手动输入卡号,密码的描述
    public LinearLayout descTipsLayout;           // 手动输入卡号,密码的描述
    Button submitButton;                  // 充值按钮
    public ScrollView scrollView;            // 直充界面的滚动视图
    public RelativeLayout descLayout;         // 展开手动输入卡号,密码控制布局

    /**
     * Product id as a string. It stays null until showRechargeData selects the first product, and
     * while it is null every payment row ignores clicks. Grid clicks overwrite it.
     */
    private String selectedProdId;              // 选中产品的ID
    /**
     * Tag of the last payment row clicked (ALIPAY, WXPAY, UNIONPAY, SZX, UNICOM), or "MIRERA"
     * after a card submit. refreshAfterPay reads it to build the browse URL, and the
     * MSG_RECHARGE_SUCCESS case reads it to decide whether to open BrowseActivity.
     */
    private String payMethod;                  // 选中的支付方式


    /**
     * Created and registered in setListeners for action_recharge_success; onDestroy unregisters it
     * only when it is non-null.
     */
    private QuickRechargeActivity.RefreshPageBroadcast refreshReceiver = null;                   // 监听充值成功广播


    /**
     * Static, so one instance is shared by every QuickRechargeActivity. registerWxApp replaces it
     * on each WXPAY order, and isWxPayAvailable and startWxPay use whichever instance was stored
     * last.
     */
    static IWXAPI wxApi = null;                      // 微信API实例
    /**
     * Static copy of the appid from the latest decoded WXPAY order, written in the MSG_WXPAY_ORDER
     * case just before registerWxApp.
     */
    public static String appId;            // 微信支付所需配置


    /**
     * Boolean intent extra. When true, the page adds itself to closeActivities and forwards the
     * flag to the UNICOM card page.
     */
    public static final String NEED_CLOSE_ACTIVITY_KEY = "is_need_close_activity_key";    // 需要关闭Activity

    /**
     * Static list rebuilt in initViews: when the extra is true it is created or cleared and then
     * holds only the current instance. onDestroy clears and nulls it whether or not this instance
     * was ever added.
     */
    public static List<Activity> closeActivities = null;                            // 充值弹窗专用,直接将此界面需要finish的话就得用到此类


    /**
     * 标准的快速充值界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature is called before setContentView, the order Android requires for
        // window features. initViews must run before setListeners, because the listeners attach to
        // views and fields that initViews creates.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quick_recharge_activity);               // 充值界面布局

        ApplicationBase.getInstance().addActivity(this);
        initViews();
        setListeners();
    }

    /**
     * 初始化布局
     */
    @SuppressLint("NewApi")
    private void initViews() {
        inflater = LayoutInflater.from(this);
        tabHost = (TabHost) findViewById(R.id.quick_recharge_tabhost);
        // setup() must be called before addTab when the TabHost is looked up by id instead of
        // being hosted by a TabActivity.
        tabHost.setup();
        // The two tab bodies are inflated into the content view before addTab, because
        // setContent(id) finds direct_recharge_ll and other_recharge_ll there.
        tabWidget = tabHost.getTabWidget();

        // 直接充值界面
        inflater.inflate(R.layout.direct_recharge_view, tabHost.getTabContentView());
        // 其他充值方式界面
        inflater.inflate(R.layout.other_recharge_view, tabHost.getTabContentView());

        /**  直接充值  **/
        tabHost.addTab(tabHost.newTabSpec("tab_item_direct_recharge").setIndicator(createTabHead(this, R.layout.direct_recharge_head_tab,
                UiHelper.getString(R.string.direct_recharge_title), R.id.direct_recharge_head_tab_tv)).setContent(R.id.direct_recharge_ll));

        /**  其他充值方式(卡充值等)  **/
        tabHost.addTab(tabHost.newTabSpec("tab_item_other_recharge").setIndicator(createTabHead(this, R.layout.other_recharge_head_tab, UiHelper.getString(R.string
                .other_recharge_title), R.id.other_recharge_head_tab_tv)).setContent(R.id.other_recharge_ll));

        tabIndicator = (ImageView) findViewById(R.id.tab_select_iv);
        tabLayout = (RelativeLayout) findViewById(R.id.tab_rl);

        AppLog.e("QuickRechargeActivity", "initView AccountInfoData.isAuth=" + AccountInfoData.isAuth);
        // Only isAuth == 1 shows the tab bar. 0 and any other value hide it, and the first tab
        // added, direct recharge, stays the current one.
        if (AccountInfoData.isAuth == 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else if (AccountInfoData.isAuth == 0) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // Sizes the indicator before any tab can change, since animateTabSwitch reads the tabWidth
        // set here.
        adjustTabSelector();

        // 直充列表
        directRechargeLayout = (LinearLayout) findViewById(R.id.direct_recharge_ll);
        // Hidden until showRechargeData finds at least one product; the cached data in loadData, a
        // few lines below, may already make it visible.
        directRechargeLayout.setVisibility(View.GONE);

        payMethodsLayout = (LinearLayout) findViewById(R.id.recharge_paymethods_ll);                  // 支付方式

        productDescText = (TextView) findViewById(R.id.choose_product_describe_tv);              // 此处显示赠送信息

        productsGrid = (NoScroolGridView) findViewById(R.id.products_gv);
        // The adapter starts with no products, and showRechargeData supplies the list later.
        // mHandler is declared near the end of the class, but as a field initializer it is already
        // set when onCreate runs.
        productAdapter = new ProductAdapter(null, QuickRechargeActivity.this, mHandler);
        productsGrid.setAdapter(productAdapter);                                    // 选择适配器, 此Adapter做局部更新, 也做套餐选中背景替换

        scrollView = (ScrollView) findViewById(R.id.direct_recharge_sv);
        descLayout = (RelativeLayout) findViewById(R.id.direct_recharge_desc_rl);
        descIcon = (ImageView) findViewById(R.id.direct_recharge_desc_iv);
        descTipsLayout = (LinearLayout) findViewById(R.id.direct_recharge_desc_tips_ll);
        // The help tips start collapsed, which matches descState 0.
        descIcon.setImageResource(R.drawable.direct_recharge_desc_show);
        descTipsLayout.setVisibility(View.GONE);
        accountEdit = (EditText) findViewById(R.id.top_up_account_id);
        passwordEdit = (EditText) findViewById(R.id.top_up_password_id);
        submitButton = (Button) findViewById(R.id.top_up_sumbit_id);                      // 提交此充值卡

        // The filters cap input at 16 and 6 characters, and submitCardRecharge rejects anything
        // shorter, so the card number must be exactly 16 characters and the password exactly 6.
        InputFilter[] filters1 = {new InputFilter.LengthFilter(16)}; //设置最大长度
        accountEdit.setFilters(filters1);
        InputFilter[] filters2 = {new InputFilter.LengthFilter(6)}; //设置最大长度
        passwordEdit.setFilters(filters2);

        // 充值弹窗专用, 将该activity finish掉
        mIsDialog = getIntent().getBooleanExtra(NEED_CLOSE_ACTIVITY_KEY, false);
        // Only pages opened with NEED_CLOSE_ACTIVITY_KEY true register themselves; otherwise the
        // static list is left as it was.
        if (mIsDialog) {
            if (closeActivities == null) {
                closeActivities = new ArrayList<Activity>();
            } else {
                closeActivities.clear();
            }
            closeActivities.add(this);
        }

        // loadData draws the cached products synchronously, then opens a progress dialog and asks
        // the server for fresh data using the time stored under username + "_updateTime". The
        // reply arrives as MSG_RECHARGE_DATA, which closes the dialog and redraws through
        // showRechargeData.
        loadData();
        // deviceKey is loaded only when it is null or empty, so a value Data already holds is
        // kept.
        if (Data.deviceKey == null || "".equals(Data.deviceKey)) {
            Data.deviceKey = UiHelper.loadDeviceKey(this);
        }

    }


    /**
     * 先通过缓存读数据, 再从后台刷新
     */
    void loadData() {
        // 默认选中第一个产品
        showRechargeData(JsonUtils.loadCachedRechargeData());

        // 显示正在加载中对话框
        UiHelper.showProgressDialog(this, UiHelper.getString(R.string.quick_recharge_get_data_tips), true);
        // 从后台刷新数据
        ApiClient.requestRechargeData(this, Data.getPreference(Data.username + "_updateTime"), mHandler, MSG_RECHARGE_DATA);

    }

    /**
     * 注册广播并设置各控件的监听
     */
    private void setListeners() {
        // The receiver listens only for action_recharge_success; when it fires,
        // RefreshPageBroadcast sends MSG_RECHARGE_SUCCESS so that the page finishes inside
        // mHandler.
        refreshReceiver = new QuickRechargeActivity.RefreshPageBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_recharge_success");
        // The receiver is unregistered in onDestroy.
        UiHelper.registerAppReceiver(this, refreshReceiver, intentFilter);


        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                try {
                    // Compares against the tag given in initViews; the only other tab,
                    // tab_item_other_recharge, takes the else branch.
                    if (tabId.equals("tab_item_direct_recharge")) {
                        AppLog.e("QuickRechargeActivity", "onTabChanged  直充");

                        // 隐藏软键盘
                        UiHelper.hideSoftInput(QuickRechargeActivity.this);
                        // Both titles are looked up on every change and recoloured, so the chosen
                        // tab gets the choose colour and the other tab gets the not-choose colour.
                        TextView t1 = (TextView) tabHost.findViewById(R.id.direct_recharge_head_tab_tv);
                        TextView t2 = (TextView) tabHost.findViewById(R.id.other_recharge_head_tab_tv);

                        t1.setTextColor(getResources().getColor(R.color.recharge_button_choose_color));
                        t2.setTextColor(getResources().getColor(R.color.recharge_button_not_choose_color));
                        // Slides the indicator from the second tab's slot to the first.
                        animateTabSwitch(1, 0);
                    } else {
                        try {
                            // The analytics event is sent only when switching to the
                            // other-recharge tab; if it throws, the error is logged and the
                            // recolouring still happens.
                            MobclickAgent.onEvent(QuickRechargeActivity.this,
                                    "discover_quickRecharge_card");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppLog.e("QuickRechargeActivity", "onTabChanged  其他充值方式");
                        TextView t1 = (TextView) tabHost.findViewById(R.id.direct_recharge_head_tab_tv);
                        TextView t2 = (TextView) tabHost.findViewById(R.id.other_recharge_head_tab_tv);


                        t1.setTextColor(getResources().getColor(R.color.recharge_button_not_choose_color));
                        t2.setTextColor(getResources().getColor(R.color.recharge_button_choose_color));
                        // Slides the indicator from the first tab's slot to the second.
                        animateTabSwitch(0, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // GridView Item 点击监听
        productsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter is read back from the grid, which holds the productAdapter set
                    // in initViews.
                    ProductAdapter adapter = (ProductAdapter) productsGrid.getAdapter();
                    NewProductBean productBean = (NewProductBean) adapter.getItem(position);
                    AppLog.e("QuickRechargeActivity", "onItemClick productBean=" + productBean);
                    // Clicking the product that is already chosen does nothing. Any other product
                    // updates, in this order, the id, the gift text, the highlighted position and
                    // the payment rows.
                    if (!productBean.isChoose()) {
                        selectedProdId = String.valueOf(productBean.getProdId());
                        updateProductDesc(productBean);
                        adapter.setChosenPosition(position);
                        addPayMethods(productBean.getPaymethods());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The submit button and the description row share onClick, which branches on the view id.
        submitButton.setOnClickListener(this);
        descLayout.setOnClickListener(this);

    }

    /**
     * 切换产品的时候需要显示该产品的赠送信息
     */
    private void updateProductDesc(NewProductBean productBean) {
        try {
            // Hides the gift text when the product has none (null or empty), so the previous
            // product's text never stays on screen.
            if (productBean.getText() != null && !"".equals(productBean.getText())) {
                productDescText.setVisibility(View.VISIBLE);
                productDescText.setText(productBean.getText());              // 此处显示赠送信息
            } else {
                productDescText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void OnClickBar(View v) {
        // Only the back id is handled, and it simply finishes the page.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.direct_recharge_desc_rl:
                // 直充界面点击手动输入卡号密码界面联动
                try {
                    MobclickAgent.onEvent(QuickRechargeActivity.this,
                            "discover_quickRecharge_description");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Toggles between collapsed (0) and expanded (1).
                    if (descState == 0) {
                        /**  展开,帮助,输入卡号,密码,收起已赠送描述详情等  **/
                        descIcon.setImageResource(R.drawable.direct_recharge_desc_hide);
                        descTipsLayout.setVisibility(View.VISIBLE);
                        descState = 1;

                        // The scroll is posted so that it runs after the newly visible tips are
                        // laid out; scrolling at once would use the old, shorter content height.
                        // The Runnable passes through mHandler.dispatchMessage with what 0.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);//滚到底部
                            }
                        });
                    } else {
                        descIcon.setImageResource(R.drawable.direct_recharge_desc_show);
                        descTipsLayout.setVisibility(View.GONE);
                        descState = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.top_up_sumbit_id:               // 提交卡号,密码进行充值
                submitCardRecharge();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when setListeners created the receiver.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }

        // Clearing and nulling the static list drops its references to this activity and to any
        // other activity it held.
        if (closeActivities != null) {
            closeActivities.clear();
            closeActivities = null;
        }
    }


    /**
     * 将套餐之后的paymethods加入到支付方式布局当中
     *
     * @param paymethods 套餐支持的支付方式
     */
    private void addPayMethods(List<String> paymethods) {
        try {
            // A null or empty list returns before removeAllViews, so the rows of the previously
            // shown product stay in place.
            if (paymethods == null || paymethods.size() == 0) {
                return;
            }
            // Rows are rebuilt in a fixed order, ALIPAY, WXPAY, UNIONPAY, SZX, UNICOM, whatever
            // order the list uses. A duplicate entry still adds only one row, and an unknown name
            // adds none. Example: ["SZX","ALIPAY","SZX"] gives an ALIPAY row followed by one SZX
            // row.
            payMethodsLayout.removeAllViews();
            /**  支付宝支付  **/
            if (paymethods.contains("ALIPAY")) {
                // Inflated with a null parent, so the root's layout_ attributes from XML are not
                // applied; addView gives the row default LinearLayout params.
                View view = inflater.inflate(R.layout.recharge_paymethod_item_view, null);
                TextView body = (TextView) view.findViewById(R.id.items_body_id);
                ImageView leftIcon = (ImageView) view.findViewById(R.id.items_title_icon_id);
                LinearLayout rows = (LinearLayout) view.findViewById(R.id.item_rows_id);
                body.setText(UiHelper.getString(R.string.recharge_paymethod_alipay));
                leftIcon.setImageResource(R.drawable.alipay);
                // The tag is the key that payMethodListener reads back with getTag() to choose
                // which payment to start.
                rows.setTag("ALIPAY");
                rows.setOnClickListener(payMethodListener);
                payMethodsLayout.addView(view);
            }

            /**  微信支付  **/
            if (paymethods.contains("WXPAY")) {
                View view = inflater.inflate(R.layout.recharge_paymethod_item_view, null);
                TextView body = (TextView) view.findViewById(R.id.items_body_id);
                ImageView leftIcon = (ImageView) view.findViewById(R.id.items_title_icon_id);
                LinearLayout rows = (LinearLayout) view.findViewById(R.id.item_rows_id);
                body.setText(UiHelper.getString(R.string.recharge_paymethod_wxpay));
                leftIcon.setImageResource(R.drawable.cz_ico5);
                rows.setTag("WXPAY");
                rows.setOnClickListener(payMethodListener);
                payMethodsLayout.addView(view);
            }


            /**  银联支付  **/
            if (paymethods.contains("UNIONPAY")) {
                View view = inflater.inflate(R.layout.recharge_paymethod_item_view, null);
                TextView body = (TextView) view.findViewById(R.id.items_body_id);
                ImageView leftIcon = (ImageView) view.findViewById(R.id.items_title_icon_id);
                LinearLayout rows = (LinearLayout) view.findViewById(R.id.item_rows_id);
                body.setText(UiHelper.getString(R.string.recharge_paymethod_unionpay));
                leftIcon.setImageResource(R.drawable.cz_ico4);
                rows.setTag("UNIONPAY");
                rows.setOnClickListener(payMethodListener);
                payMethodsLayout.addView(view);
            }

            /**  神州行充值  **/
            if (paymethods.contains("SZX")) {
                // SZX and UNICOM rows do not request an order; payMethodListener opens
                // RechargeCardPassActivity for them instead.
                View view = inflater.inflate(R.layout.recharge_paymethod_item_view, null);
                TextView body = (TextView) view.findViewById(R.id.items_body_id);
                ImageView leftIcon = (ImageView) view.findViewById(R.id.items_title_icon_id);
                LinearLayout rows = (LinearLayout) view.findViewById(R.id.item_rows_id);
                body.setText(UiHelper.getString(R.string.recharge_paymethod_SZX_card_title));
                leftIcon.setImageResource(R.drawable.cz_ico1);
                rows.setTag("SZX");
                rows.setOnClickListener(payMethodListener);
                payMethodsLayout.addView(view);
            }

            /**  联通充值  **/
            if (paymethods.contains("UNICOM")) {
                View view = inflater.inflate(R.layout.recharge_paymethod_item_view, null);
                TextView body = (TextView) view.findViewById(R.id.items_body_id);
                ImageView leftIcon = (ImageView) view.findViewById(R.id.items_title_icon_id);
                LinearLayout rows = (LinearLayout) view.findViewById(R.id.item_rows_id);
                body.setText(UiHelper.getString(R.string.recharge_paymethod_LT_card_title));
                leftIcon.setImageResource(R.drawable.cz_ico3);
                rows.setTag("UNICOM");
                rows.setOnClickListener(payMethodListener);
                payMethodsLayout.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将数据解析并显示在界面上
     */
    private void showRechargeData(NewRechargeBean rechargeBean) {
        try {
            // The page shows only when there is at least one product. A null bean, a missing list
            // or an empty list hides the direct-recharge layout, even if a server reply arrives
            // empty after cached products were drawn.
            if (rechargeBean != null && rechargeBean.getProductBeans() != null && rechargeBean.getProductBeans().size() > 0) {
                directRechargeLayout.setVisibility(View.VISIBLE);

                // 套餐产品的默认选中第一项, 先更改NewProductBean, 再更改ProductAdapter(不然适配器出来的时候都不能确定哪一项被选中,选中项被高亮显示,其他项被置为unChoose)
                rechargeBean.getProductBeans().get(0).setChoose(true);
                productAdapter.setProducts(rechargeBean.getProductBeans());
                // Each load makes the first product the current selection, replacing any product
                // the user had picked from an earlier list.
                selectedProduct = rechargeBean.getProductBeans().get(0);
                selectedProdId = String.valueOf(selectedProduct.getProdId());
                updateProductDesc(selectedProduct);
                // The payment rows follow the first product. If that product lists no methods, the
                // rows from earlier data stay, because addPayMethods returns early.
                addPayMethods(selectedProduct.getPaymethods());
            } else {
                directRechargeLayout.setVisibility(View.GONE);                            // 没有产品数据时隐藏
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 调整滑动条
     */
    public void adjustTabSelector() {
        try {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            // Example: a 1080 px wide screen gives a tabWidth of 540 and a 540 px wide indicator.
            // An odd width such as 1081 also gives 540, because the division is done on ints
            // before widening to float.
            screenWidth = localDisplayMetrics.widthPixels;
            tabWidth = (screenWidth) / 2;

            // The cast expects the indicator's parent to be a RelativeLayout; any other parent
            // throws ClassCastException, which the catch only logs.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();

            // The height is 2 dp, converted to pixels by ListViewHelper.dip2px.
            params.height = ListViewHelper.dip2px(getApplicationContext(), 2);
            params.width = screenWidth / 2;
            tabIndicator.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 切换滑动条动画
     *
     * @param fromIndex 起始Tab位置
     * @param toIndex   目标Tab位置
     */

    private void animateTabSwitch(int fromIndex, int toIndex) {
        try {
            // Offsets are measured from the indicator's laid-out centre. With a tabWidth of 540,
            // the slot centres are 270 (index 0) and 810 (index 1). If the indicator sits at the
            // left with width 540, its centre getRight()-getWidth()/2 is 270, so 0→1 animates X
            // from 0 to 540 and 1→0 animates from 540 to 0.
            int tabSize = (int) tabWidth;
            int fromXDelta = (fromIndex + 1) * tabSize - tabSize / 2;
            int getArrowRight = tabIndicator.getRight() - tabIndicator.getWidth() / 2;
            int toXDelta = (toIndex + 1) * tabSize - tabSize / 2;
            TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta - getArrowRight, toXDelta - getArrowRight, 0, 0);
            // setFillAfter keeps the indicator drawn at its end position while its layout stays
            // put. getRight() and getWidth() therefore return the same values on every switch, and
            // each delta is recomputed from that fixed layout.
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(ANIMATION_DURATION);
            tabIndicator.startAnimation(translateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createTabHead(Context context, int layoutId, String title, int textId) {
        // Inflated without a parent; the TabWidget attaches the returned view when addTab uses it
        // as the indicator.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView textView = (TextView) view.findViewById(textId);
        textView.setText(title);
        return view;
    }


    /**
     * 提交卡号,密码进行充值
     */
    private void submitCardRecharge() {
        try {
            // The checks run in this order: empty card, empty password, short card, short
            // password, AllowRecharge "0", network. Each failure shows its own message and returns
            // before any request is sent.
            String cardID = accountEdit.getText().toString();
            String pwdID = passwordEdit.getText().toString();

            if (cardID == null || "".equals(cardID)) {
                UiHelper.showToast(QuickRechargeActivity.this,
                        UiHelper.getString(R.string.quick_recharge_account_not_null));
                return;
            }

            if (pwdID == null || "".equals(pwdID)) {
                UiHelper.showToast(QuickRechargeActivity.this,
                        UiHelper.getString(R.string.quick_recharge_pwd_not_null));
                return;
            }

            // The length checks come after the empty checks, so an empty field gets the not-null
            // message rather than the length one. With the 16-character input limit, a
            // 15-character card number fails here.
            if (cardID.length() < 16) {
                UiHelper.showToast(QuickRechargeActivity.this,
                        UiHelper.getString(R.string.quick_recharge_account_length_error));
                return;
            }

            if (pwdID.length() < 6) {
                UiHelper.showToast(QuickRechargeActivity.this,
                        UiHelper.getString(R.string.quick_recharge_pwd_length_error));
                return;
            }


            // 如果是包月用户，提示后不再调用充值接口
            if ("0".equals(AccountInfoData.AllowRecharge)) {
                UiHelper.showDialog(QuickRechargeActivity.this,
                        UiHelper.getString(R.string.recharge_product_baoyue_card_tips),
                        null, null);
                return;
            }

            // The network check runs last, so the validation messages still appear when the device
            // is offline.
            if (!Data.isNetworkAvailable(QuickRechargeActivity.this)) {
                UiHelper.showNoNetwork(QuickRechargeActivity.this);
                return;
            }

            // The progress dialog stays open until the MSG_CARD_PAY case dismisses it.
            UiHelper.showProgressDialog(QuickRechargeActivity.this, UiHelper.getString(R.string.quick_recharge_submit_data_tips), true);
            // Recording "MIRERA" here means refreshAfterPay builds the browse URL for card pay
            // after a successful submit.
            payMethod = "MIRERA";
            // The reply returns to mHandler as MSG_CARD_PAY, and that case hands the string to
            // handleCardPayResult.
            ApiClient.submitCardPay(QuickRechargeActivity.this, "MIRERA", "", cardID, pwdID, "cardpay", mHandler, MSG_CARD_PAY);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 处理卡充值回调回来的信息
     *
     * @param result 接口返回的JSON字符串
     */
    private void handleCardPayResult(String result) {
        // Returns quietly on null or empty input, without showing any dialog.
        if (result == null || "".equals(result)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(result);
            // optString returns an empty string for a missing key, so an absent msg falls back to
            // the built-in text below. Only code "0" counts as success.
            String code = obj.optString("code");
            String msg = obj.optString("msg");

            // The dialog's callback, not the dialog itself, calls refreshAfterPay, so the account
            // reload and page close happen only when the dialog calls back.
            if ("0".equals(code)) {
                UiHelper.showDialog(QuickRechargeActivity.this,
                        msg == null || "".equals(msg) ? UiHelper.getString(R.string.quick_recharge_pay_success) : msg,
                        null, new ActionCallback() {

                            @Override
                            public void onResult(int code, Object data) {
                                AppLog.e("QuickRechargeActivity", "云讯卡密支付成功      Data.getuserinfo");

                                // 调用接口更新界面Account信息
                                refreshAfterPay();
                            }
                        });
            } else {           // 充值失败, 再次充值失败提示
                // Any code other than "0", including a missing one, shows the failure text and
                // leaves the form open for another try.
                UiHelper.showDialog(QuickRechargeActivity.this,
                        msg == null || "".equals(msg) ? UiHelper.getString(R.string.quick_recharge_pay_fail_retry_tips) : msg,
                        null, null);
            }
        } catch (Exception e) {
            // Malformed JSON ends here and is only logged, so the user sees no dialog.
            e.printStackTrace();
        }
    }


    /**
     * 银联支付返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.e("QuickRechargeActivity", "onActivityResult " + "");
        // A null data intent finishes the page at once with no message. The request code is not
        // checked, so any result delivered to this activity takes this path.
        if (data == null) {
            finish();
            return;
        }
        /*****************************************************
         * 参考如下：
         * data.getExtras().getString("pay_result")获得返回的支付结果字符串
         * 返回码：success，fail。
         * *****************************************************/


        String str = data.getStringExtra("pay_result");
        AppLog.e("QuickRechargeActivity", "onActivityResult pay_result=" + str);

        // "success" refreshes the account and closes the page. "fail" shows its message; it and any
        // other value, or none, leave the page open.
        if ("success".equalsIgnoreCase(str)) {
            // refreshAfterPay reloads account data, finishes the page and opens BrowseActivity for
            // payMethod, which is UNIONPAY here because the row click set it.
            str = UiHelper.getString(R.string.quick_recharge_pay_success);
            AppLog.e("QuickRechargeActivity", "UNIONPAY支付成功      Data.getuserinfo");
            // 更新账户信息
            refreshAfterPay();
        } else if ("fail".equalsIgnoreCase(str)) {
            str = UiHelper.getString(R.string.quick_recharge_pay_fail);
            UiHelper.showToast(this, str);
        } else {
            return;
        }
    }

    /**
     * 支付宝支付
     */
    public void startAlipay(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so each call runs it on a new thread. The
        // result string goes back to the main thread through mHandler as MSG_ALIPAY_RESULT.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty orderInfo ends the thread without posting anything, so no result
                    // case runs.
                    if (orderInfo == null || "".equals(orderInfo)) {
                        return;
                    }
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(QuickRechargeActivity.this);
                    // 调用支付接口，获取支付结果
                    AppLog.e("QuickRechargeActivity", "alipaySdkPay alipay.pay  orderInfo=" + orderInfo);
                    String result = alipay.pay(orderInfo, true);
                    // A new Message is built for each result; dispatchMessage reads only what and
                    // obj.
                    Message msg = new Message();
                    msg.what = MSG_ALIPAY_RESULT;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // 必须异步调用
        Thread payThread = new Thread(r);
        payThread.start();
    }


    /**
     * 创建广播监听是否需要刷新界面
     */
    class RefreshPageBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the single action registered in setListeners. The work is passed to mHandler
            // as MSG_RECHARGE_SUCCESS rather than done inside onReceive.
            if ("action_recharge_success".equals(intent.getAction())) {
                AppLog.e("QuickRechargeActivity  RefreshPageBroadcast 结束此页");
                mHandler.sendEmptyMessage(MSG_RECHARGE_SUCCESS);
            }
        }
    }


    /**
     * 将微信支付实例化并注册
     */
    public void registerWxApp(Context context, String appId) {
        try {
            // Each call creates a new API object with a null app id and then registers it with the
            // order's id. The static wxApi is overwritten, so the latest order's appid is the one
            // used.
            wxApi = WXAPIFactory.createWXAPI(context, null);
            wxApi.registerApp(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检测微信用户端是否安装并支持支付
     *
     * @return 可以使用微信支付时返回true
     */
    public boolean isWxPayAvailable() {
        boolean isWxAvaileable = false;
        try {
            // With no registered API, for example before the first WXPAY order, payment is
            // reported unavailable.
            if (wxApi == null) {
                return false;
            }
            boolean isSupportApi = false;
            // Both checks must pass: the installed app's supported API level must reach
            // Build.PAY_SUPPORTED_SDK_INT, and isWXAppInstalled must return true. Any exception
            // leaves the result false.
            if (wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                isSupportApi = true;
            } else {
                isSupportApi = false;
            }

            boolean isInstalled = wxApi.isWXAppInstalled();
            isWxAvaileable = (isSupportApi && isInstalled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWxAvaileable;
    }


    /**
     * 微信支付
     */
    public void startWxPay(final String appid,
                           final String noncestr,
                           final String pkgValue,
                           final String partnerid,
                           final String prepayid,
                           final String timestamp,
                           final String sign) {
        // The request is sent from a new thread, and its outcome is not reported here. This page
        // learns of a WXPAY success only when an action_recharge_success broadcast reaches
        // RefreshPageBroadcast.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    PayReq payReq = new PayReq();
                    payReq.appId = appid;
                    payReq.nonceStr = noncestr;
                    payReq.packageValue = pkgValue;
                    payReq.partnerId = partnerid;
                    payReq.prepayId = prepayid;
                    payReq.timeStamp = timestamp;
                    payReq.sign = sign;
                    // Uses the static wxApi registered in the MSG_WXPAY_ORDER case just before
                    // this call. The fields are passed exactly as they were decoded from the order
                    // data.
                    wxApi.sendReq(payReq);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(r);
        payThread.start();
    }

    private void refreshAfterPay() {
        // Reloads account info and recharge config, and blanks the stored update time so that the
        // next loadData request sends an empty time instead of the last one. The
        // action_refresh_data broadcast is sent on the application context.
        try {
            Data.startLoadAccountInfo(this);    // 重新加载账号信息
            Data.saveString(Data.username + "_updateTime", "");       // 把最后的更新时间置空

            Data.startLoadRechargeConfig(ApplicationBase.getInstance().getApplicationContext(), "need");

            //通知其他界面重新刷新数据
            Intent intent = new Intent();
            intent.setAction("action_refresh_data");
            ApplicationBase.appContext.sendBroadcast(intent);

            // finish() only marks the page to close; the block below still runs and starts
            // BrowseActivity from this activity. If anything above throws first, the page stays
            // open but the browse page is still started.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The browse URL is built from payMethod and selectedProdId. Both must already be set by
        // the payment that just succeeded: "MIRERA" for card pay, or the clicked row's tag.
        try {
            Intent intent_WEBVIEW = new Intent();
            intent_WEBVIEW.setClass(QuickRechargeActivity.this, BrowseActivity.class);
            intent_WEBVIEW.putExtra("urlKey", UiHelper.buildBrowseUrl(payMethod, selectedProdId, ""));
            startActivity(intent_WEBVIEW);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Tab充值界面选择具体的充值渠道事件监听
     */
    final View.OnClickListener payMethodListener = new View.OnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {
            try {
                // 如果是包月用户，提示后不再调用充值接口
                if ("0".equals(AccountInfoData.AllowRecharge)) {
                    UiHelper.showDialog(QuickRechargeActivity.this,
                            UiHelper.getString(R.string.recharge_product_baoyue_card_tips),
                            null, null);
                    return;
                }
                // With no selected product, the click is ignored silently.
                if (selectedProdId != null) {
                    // prodId captures the id at click time for the card-page intents; the order
                    // requests read selectedProdId directly, which holds the same value at this
                    // point.
                    final String prodId = selectedProdId;
                    // The row tag set in addPayMethods selects the branch, and payMethod keeps it
                    // for refreshAfterPay and the MSG_RECHARGE_SUCCESS case.
                    payMethod = v.getTag().toString(); // ALIPAY  UNIONPAY  SZX  UNICOM  WXPAY
                    if ("ALIPAY".equals(payMethod)) {
                        // The MSG_ALIPAY_ORDER case dismisses this dialog before it reads the
                        // reply.
                        UiHelper.showProgressDialog(QuickRechargeActivity.this, UiHelper.getString(R.string.browser_loading), true);
                        ApiClient.requestAlipayOrder(QuickRechargeActivity.this, selectedProdId, null, mHandler, MSG_ALIPAY_ORDER);
                    } else if ("UNIONPAY".equals(payMethod)) {
                        AppLog.e("QuickRechargeActivity", "paymethodListener 创建银联订单");

                        /**  防止快速点击多次请求接口 (只有两次点击间隔不少于10s才能重新请求)  **/
                        long now_gx = System.currentTimeMillis() / 1000;
                        // The throttle works in whole seconds. lastUnionPayTime starts at 0, so
                        // the first click always passes. Example: a click at 100 s sends a
                        // request, a click at 105 s is dropped with no message, and a click at 110
                        // s passes. The time is stored before the request, so a failed order still
                        // blocks for 10 s.
                        if (now_gx - lastUnionPayTime >= 10) {
                            lastUnionPayTime = now_gx;
                            UiHelper.showProgressDialog(QuickRechargeActivity.this, UiHelper.getString(R.string.browser_loading), true);
                            ApiClient.requestUnionPayOrder(QuickRechargeActivity.this, selectedProdId, null, mHandler, MSG_UNIONPAY_ORDER);
                        }
                    } else if ("SZX".equals(payMethod)) {
                        // No order is requested for SZX or UNICOM. RechargeCardPassActivity
                        // receives the method, its title, the account and password lengths given
                        // here, and the product id.
                        Intent intent = new Intent(QuickRechargeActivity.this, RechargeCardPassActivity.class);
                        intent.putExtra("paymethod", "SZX");
                        intent.putExtra("paymethodName", UiHelper.getString(R.string.recharge_paymethod_SZX_card_title));
                        intent.putExtra("accountLength", 17);
                        intent.putExtra("passwordLength", 18);
                        intent.putExtra("prodId", prodId);
                        startActivity(intent);
                    } else if ("UNICOM".equals(payMethod)) {
                        Intent intent = new Intent(QuickRechargeActivity.this, RechargeCardPassActivity.class);
                        intent.putExtra("paymethod", "UNICOM");
                        intent.putExtra("paymethodName", UiHelper.getString(R.string.recharge_paymethod_LT_card_title));
                        intent.putExtra("accountLength", 15);
                        intent.putExtra("passwordLength", 19);
                        intent.putExtra("prodId", prodId);
                        // Only the UNICOM intent forwards mIsDialog under NEED_CLOSE_ACTIVITY_KEY.
                        intent.putExtra(NEED_CLOSE_ACTIVITY_KEY, mIsDialog);
                        startActivity(intent);
                    } else if ("WXPAY".equals(payMethod)) {
                        // The MSG_WXPAY_ORDER case dismisses this dialog before it reads the
                        // reply.
                        UiHelper.showProgressDialog(QuickRechargeActivity.this, UiHelper.getString(R.string.browser_loading), true);
                        ApiClient.requestWxPayOrder(QuickRechargeActivity.this, selectedProdId, null, mHandler, MSG_WXPAY_ORDER);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Epoch seconds of the last UnionPay order request; 0 until the first one.
     */
    long lastUnionPayTime = 0;
    /**
     * True when the page was opened with NEED_CLOSE_ACTIVITY_KEY set; assigned in initViews.
     */
    boolean mIsDialog = false;

    /**
     * Created as a field initializer on the main thread, so it binds to the main looper. Every
     * case below therefore runs on the UI thread, including the MSG_ALIPAY_RESULT sent from the
     * pay thread.
     */
    private final Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage first runs posted Runnables or handleMessage, and the switch
            // then runs for every message. Posted Runnables carry what 0 and match no case.
            super.dispatchMessage(msg);
            String resultStr = "";

            switch (msg.what) {
                case MSG_ALIPAY_RESULT:             // 支付宝支付回调
                    AppLog.e("QuickRechargeActivity", "mHandler ALIPAY_NOTIFY_URL  msg.obj=" + msg.obj);
                    // An empty Alipay result shows the generic error. No progress dialog is open
                    // at this point, because MSG_ALIPAY_ORDER already closed it.
                    if (msg.obj == null || "".equals(msg.obj)) {
                        String error = UiHelper.getString(R.string.quick_call_setting_error_tips);
                        UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                            @Override
                            public void onResult(int code, Object data) {
                            }
                        });
                        return;
                    }
                    try {
                        // The raw result is split on ";" into key-value pairs. Only a resultStatus
                        // of exactly "{9000}", braces included, calls refreshAfterPay; any other
                        // status ends silently and the page stays open.
                        JSONObject objContent = JsonUtils.parseKeyValues((String) msg.obj, ";");
                        AppLog.e("QuickRechargeActivity", "mHandler ALIPAY_NOTIFY_URL  objContent=" + objContent);
                        String resultStatus = objContent.optString("resultStatus");
                        if ("{9000}".equals(resultStatus)) {
                            AppLog.e("QuickRechargeActivity", "支付宝支付成功      Data.getuserinfo");
                            // 调用接口更新界面Account信息
                            refreshAfterPay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_UNIONPAY_ORDER:           // 银联接单完成后走此方法
                    // Each order case closes the progress dialog before looking at the reply, so
                    // every exit path below leaves it closed.
                    UiHelper.dismissProgressDialog();
                    if (msg.obj == null || "".equals(msg.obj)) {
                        String error = UiHelper.getString(R.string.quick_call_setting_error_tips);
                        UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                            @Override
                            public void onResult(int code, Object data) {
                            }
                        });
                        return;
                    }

                    resultStr = (String) msg.obj;
                    AppLog.e("QuickRechargeActivity", "UNIONPAY_ORDER_URL resultStr=" + resultStr);

                    try {
                        JSONObject object = new JSONObject(resultStr);
                        String code = object.optString("code");
                        // When code is "0" and data is non-empty, the UnionPay plugin starts with
                        // that data as the order id and mode "00". The plugin's result comes back
                        // through onActivityResult.
                        if (code.equals("0")) {
                            String olderId = object.optString("data");
                            if (olderId == null || "".equals(olderId)) {
                                String error = UiHelper.getString(R.string.browser_data_error);
                                UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                    @Override
                                    public void onResult(int code, Object data) {
                                    }
                                });
                                return;
                            }
                            AppLog.e("QuickRechargeActivity", "UNIONPAY_ORDER_URL startPayByJAR olderId=" + olderId);

                            AppLog.e("QuickRechargeActivity", "UNIONPAY_ORDER_URL startPayByJAR mode=00");
                            UPPayAssistEx.startPay(QuickRechargeActivity.this, null, null, olderId, "00");

                        } else {
                            // Any other code shows the server's msg, or the generic data error
                            // when msg is missing or empty.
                            String error = object.optString("msg");
                            if (error == null || "".equals(error)) {
                                error = UiHelper.getString(R.string.browser_data_error);
                            }

                            UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                @Override
                                public void onResult(int code, Object data) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON is only logged, and the user sees no dialog.
                        e.printStackTrace();
                    }
                    break;
                case MSG_ALIPAY_ORDER:          // 接单支付宝SDK
                    UiHelper.dismissProgressDialog();
                    if (msg.obj == null || "".equals(msg.obj)) {
                        String error = UiHelper.getString(R.string.quick_call_setting_error_tips);
                        UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                            @Override
                            public void onResult(int code, Object data) {
                            }
                        });
                        return;
                    }

                    resultStr = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        String code = object.optString("code");
                        if (code.equals("0")) {
                            String data = object.optString("data");
                            if (data == null || "".equals(data)) {
                                String error = UiHelper.getString(R.string.browser_data_error);
                                UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                    @Override
                                    public void onResult(int code, Object data) {
                                    }
                                });
                                return;
                            }
                            //进行 base64解码
                            String orderInfo = new String(Base64.decode(data, Base64.DEFAULT));
                            if (orderInfo == null || "".equals(orderInfo)) {
                                String error = UiHelper.getString(R.string.browser_data_error);
                                UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                    @Override
                                    public void onResult(int code, Object data) {
                                    }
                                });
                                return;
                            }
                            // startAlipay moves the blocking payment to a worker thread, and the
                            // result returns as MSG_ALIPAY_RESULT.
                            startAlipay(orderInfo);
                        } else {
                            String error = object.optString("msg");
                            if (error == null || "".equals(error)) {
                                error = UiHelper.getString(R.string.browser_data_error);
                            }

                            UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                @Override
                                public void onResult(int code, Object data) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_WXPAY_ORDER:          // 接单微信支付
                    UiHelper.dismissProgressDialog();
                    if (msg.obj == null || "".equals(msg.obj)) {
                        String error = UiHelper.getString(R.string.quick_call_setting_error_tips);
                        UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                            @Override
                            public void onResult(int code, Object data) {
                            }
                        });
                        return;
                    }

                    resultStr = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        String code = object.optString("code");
                        if (code.equals("0")) {
                            String data = object.optString("data");
                            if (data == null || "".equals(data)) {
                                String error = UiHelper.getString(R.string.browser_data_error);
                                UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                    @Override
                                    public void onResult(int code, Object data) {
                                    }
                                });
                                return;
                            }
                            //进行 base64解码
                            String decodeString = new String(Base64.decode(data, Base64.DEFAULT));
                            if (decodeString == null || "".equals(decodeString)) {
                                String error = UiHelper.getString(R.string.browser_data_error);
                                UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                    @Override
                                    public void onResult(int code, Object data) {
                                    }
                                });
                                return;
                            }

                            JSONObject dataObj = new JSONObject(decodeString);
                            if (dataObj == null || dataObj.length() == 0) {
                                String error = UiHelper.getString(R.string.browser_data_error);
                                UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                    @Override
                                    public void onResult(int code, Object data) {
                                    }
                                });
                                return;
                            }

                            // Missing keys become empty strings through optString and are sent
                            // that way; no field is checked on its own.
                            String wx_appid = dataObj.optString("appid");
                            String wx_noncestr = dataObj.optString("noncestr");
                            String wx_package = dataObj.optString("package");
                            String wx_partnerid = dataObj.optString("partnerid");
                            String wx_prepayid = dataObj.optString("prepayid");
                            String wx_timestamp = dataObj.optString("timestamp");
                            String wx_sign = dataObj.optString("sign");

                            // The decoded appid is stored statically and used to register a fresh
                            // API before the availability check.
                            appId = wx_appid;
                            registerWxApp(QuickRechargeActivity.this, appId);

                            // If the app is missing or too old, the not-installed dialog appears
                            // and no request is sent.
                            if (isWxPayAvailable()) {
                                startWxPay(wx_appid, wx_noncestr, wx_package, wx_partnerid, wx_prepayid, wx_timestamp, wx_sign);
                            } else {
                                String error = UiHelper.getString(R.string.browser_not_install_weixin);
                                UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                    @Override
                                    public void onResult(int code, Object data) {
                                    }
                                });
                            }
                        } else {
                            String error = object.optString("msg");
                            if (error == null || "".equals(error)) {
                                error = UiHelper.getString(R.string.browser_data_error);
                            }

                            UiHelper.showDialog(QuickRechargeActivity.this, error, null, new ActionCallback() {
                                @Override
                                public void onResult(int code, Object data) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                case MSG_RECHARGE_SUCCESS:  // 微信支付或卡支付成功  结束此页
                    AppLog.e("QuickRechargeActivity", "  mHandler 微信支付或移动联通支付  结束此页 paymethod=" + payMethod);
                    // Only WXPAY opens BrowseActivity here. Any other payMethod, or null when no
                    // payment was chosen, just finishes the page.
                    if ("WXPAY".equals(payMethod)) {
                        try {
                            Intent intent_WEBVIEW = new Intent();
                            intent_WEBVIEW.setClass(QuickRechargeActivity.this, BrowseActivity.class);
                            intent_WEBVIEW.putExtra("urlKey", UiHelper.buildBrowseUrl(payMethod, selectedProdId, ""));
                            startActivity(intent_WEBVIEW);
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    finish();
                    break;

                case MSG_RECHARGE_DATA:  // 充值数据加载完成, 显示到界面上
                    UiHelper.dismissProgressDialog();
                    // A null reply keeps whatever the cached data already drew. A bean is passed
                    // on even if it has no products, and in that case the direct-recharge layout
                    // is hidden.
                    if (msg.obj != null) {
                        NewRechargeBean rechargeBean = (NewRechargeBean) msg.obj;
                        if (rechargeBean != null) {
                            showRechargeData(rechargeBean);
                        }
                    }
                    break;

                case MSG_CARD_PAY:     // 卡充值回调
                    try {
                        UiHelper.dismissProgressDialog();
                        // An empty reply shows the generic error as a toast rather than a dialog,
                        // unlike the order cases.
                        if (msg.obj == null || "".equals(msg.obj)) {
                            UiHelper.showToast(QuickRechargeActivity.this, UiHelper.getString(R.string.quick_call_setting_error_tips));
                            return;
                        }
                        // toString is used instead of a cast, and handleCardPayResult then parses
                        // the JSON.
                        String result = msg.obj.toString();
                        handleCardPayResult(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
