/*
 * Lets the user fill one quick-call slot, whose id arrives as an intent extra, with a number typed
 * into a search header or picked from contacts. Contacts copied from ContactStore back one adapter
 * that is shared by the list and the autocomplete field. Tapping a contact only fills the field,
 * and the add button sends a one-entry slot-to-number map through ApiClient. The reply comes back
 * on mHandler, and on success QuickCallSetting is opened with the number and the activity
 * finishes. A broadcast marking the end of contact reading also goes through mHandler to reload
 * the list.
 */
package com.mirera.androidzb.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.ContactBean;
import com.mirera.select.city.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.OnDialogListener;
import unnamed.UiHelper;
import unnamed.ContactAdapter;
import unnamed.ContactStore;
import unnamed.ApiClient;

/**
 * 快速拨号设置：从联系人中选择号码
 */
@SuppressLint("NewApi")
public class QuickCallSettingAddContact extends BaseActivity implements View.OnClickListener {

    /**
     * One of the two actions the receiver listens for; its branch only reads an "index" extra.
     */
    public static final String CONTACT_ACTION = "com.alc.Contect";

    public static int dpUnit = 0;

    /**
     * Code that ApiClient replies with and that mHandler switches on; it must differ from
     * refreshMsgId, because both share one switch.
     */
    public static final int MSG_SAVE_RESULT = 10002;
    

    /**
     * Used both to read the slot id in onCreate and to send it back to QuickCallSetting.
     */
    public static final String EXTRA_CHOOSE_ID = "chooseId";
    public static final String ACTION_CHOOSE = "acticon_choose";

    /**
     * Order matters: fillPhoneFromContact reads index 0 as the name and index 2 as the contact id,
     * and ContactAdapter gets this same array.
     */
    public static final String[] CONTACT_KEYS = new String[] { "NAME", "PHONES", "ID", "RAW", "SORTKEY", "PINYIN",
            "LETTERINDEX", "photo_id", "photo_bitmap" };

    public static String lastKeyword = "";

    private LinearLayout dialRootLayout;

    public AutoCompleteTextView searchInput;
    
    private ImageView keywordPhoneIcon = null;

    public View searchHeaderView = null;

    public Button backButton;
    
    public Button addButton;

    public BaseAnimListView contactListView;

    public TextView loadingText;

    public TextView titleText;

    public Dialog progressDialog;

    /**
     * Shallow copy of ContactStore.contacts, so the row maps themselves are shared; it stays null
     * if the store was empty at creation.
     */
    public ArrayList<HashMap<String, Object>> contactList;

    public ContactAdapter contactAdapter;

    public ContactReadReceiver contactReceiver = null;
    
    private TextView dialogText = null;
    private SideBar sideBar = null;
    
    String inputText;
    
    /** 上面的总布局 */
    private FrameLayout listContainer = null;
    
    /**
     * Slot being edited; it stays -1 when the intent lacks the extra, and is still used as the map
     * key on submit.
     */
    private int chooseId = -1;
    
    public android.content.Intent intent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // The window feature has to be requested before setContentView, and the views are looked
        // up only after the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quick_call_setting_add_contact);
        
        intent = this.getIntent();
        if(intent != null){
        	chooseId = intent.getIntExtra(EXTRA_CHOOSE_ID, -1);
        }
        // initViews must run first, because the scroll listener and the contact setup dereference
        // the views it finds.
        initViews();
        initScrollListener();
        initContactList();
    }

    private void initContactList() {
    	try {
            // If either credential is empty, Data.loadUserInfo runs before the list is built.
            if (TextUtils.isEmpty(Data.username) || TextUtils.isEmpty(Data.password)) {
            	Data.loadUserInfo(this);
            }
            if (ContactStore.contacts != null && ContactStore.contacts.size() > 0) {
                contactList = new ArrayList<HashMap<String, Object>>();
                contactList.addAll(ContactStore.contacts);
            }
            // A click only fills the number into the field; saving still needs the add button.
            ContactAdapter.OnContactClickListener o = new ContactAdapter.OnContactClickListener() {

                @Override
                public void onContactClick(Map<String, Object> item, boolean isMoreThanOne) {
                    if (item != null) {
                        fillPhoneFromContact(item);
                    }
                }
            };
            // One adapter serves both widgets; AutoCompleteTextView.setAdapter requires it to be
            // Filterable.
            contactAdapter = new ContactAdapter(QuickCallSettingAddContact.this, contactList, CONTACT_KEYS, o);
            contactListView.setAdapter(contactAdapter);
            searchInput.setAdapter(contactAdapter);
            if (contactList != null && contactList.size() > 0) {
                showContactList();
            } else {
                // Empty state: the list area is hidden and the loading text shows the no-contacts
                // message instead.
                listContainer.setVisibility(View.GONE);
                if ((contactListView != null) && (!contactListView.isShown())) {
                    contactListView.setVisibility(View.GONE);
                }
                if (loadingText != null) {
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.contact_main_check_nocontact);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the views keep whatever visibility was last set.
            e.printStackTrace();
        }
    }
    
    private void showContactList(){
        try {
            String keyword = searchInput.getText().toString();
            contactListView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UiHelper.saveSettings(this);
    }

    public void onPause() {
        super.onPause();
        UiHelper.saveSettings(this);
    }

    @Override
    protected void onDestroy() {
        if (contactReceiver != null) {
            // Undoes the registration made in initViews; clearing the field keeps a second pass
            // from unregistering again.
            this.unregisterReceiver(contactReceiver);
            contactReceiver = null;
        }
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }
    
    private void initViews() {
    	keywordPhoneIcon = (ImageView) findViewById(R.id.keyword_phone_iv);
        keywordPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Position 0 is the search header, so this scrolls back to the input.
            	contactListView.setSelection(0);
            }
        });
        
        listContainer = (FrameLayout) findViewById(R.id.list_contact_layout);
    	
        dialRootLayout = (LinearLayout) this.findViewById(R.id.dialRoot);

        contactListView = (BaseAnimListView) this.findViewById(R.id.listcontactsPhone);
        contactListView.setCacheColorHint(0);
        

        loadingText = (TextView) this.findViewById(R.id.conloading);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.invalidate();
        
        searchHeaderView = LayoutInflater.from(this).inflate(R.layout.quick_call_setting_add_contact_search_layout, null);
        searchInput = (AutoCompleteTextView) searchHeaderView.findViewById(R.id.autocomplete);
        // Suggestions start after a single typed character.
        searchInput.setThreshold(1);
        searchInput.setDropDownWidth(0);
        searchInput.requestFocus();
        searchInput.setFocusable(true);
        
        // Before API 19 a header had to be added before setAdapter; onCreate keeps that order by
        // calling initContactList later.
        contactListView.addHeaderView(searchHeaderView);
        
        addButton = (Button)findViewById(R.id.contectadd);
        backButton = (Button) findViewById(R.id.back);
    	backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        dialRootLayout.setOnClickListener(this);
        
        dialogText = (TextView) findViewById(R.id.dialog_txt);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(dialogText);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                try {
                    searchInput.clearFocus();
                    // Adapter positions exclude the header, so the header count is added: a letter
                    // whose first contact is at adapter position 5 scrolls to list position 6. A
                    // result of -1 means no contact starts with that letter, and nothing scrolls.
                    int i = contactAdapter.getPositionForLetter(s);
                    if (i != -1) {
                        contactListView.setSelection(i + contactListView.getHeaderViewsCount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        contactReceiver = new ContactReadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONTACT_ACTION);
        // This second action triggers the reload through mHandler.
        filter.addAction("action_contact_read_finished");
        UiHelper.registerAppReceiver(this, contactReceiver, filter);

    }
    
    /**
     * 绑定listview滚动监听
     */
    private void initScrollListener() {
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every change of scroll state hides the keyboard, including the return to idle.
                UiHelper.hideSoftInput(QuickCallSettingAddContact.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.contectadd:
            	// Kept in inputText so that handleSaveResult sends the same number back to
            	// QuickCallSetting; empty text sends nothing.
            	inputText = searchInput.getText().toString();
                if (inputText != null && !"".equals(inputText)) {
                	submitNumber();
                }
                break;
            case R.id.dialRoot:
                hideKeyboard();
                break;
            default:
                break;
        }
    }
    
    void submitNumber(){
        // Without a network only a notice is shown and no request is made.
        if (!Data.isNetworkAvailable(QuickCallSettingAddContact.this)) {
            UiHelper.showNoNetwork(this);
        } else {
            // 显示提交
        	if(chooseMap != null){
        		// The map is cleared first, so each request carries exactly one entry, e.g. {2:
        		// "5551234"} for slot 2.
        		if(chooseMap.size() > 0){
        			chooseMap.clear();
        		}
        		chooseMap.put(chooseId, inputText);
        		// This progress dialog is dismissed in the MSG_SAVE_RESULT branch of mHandler.
        		UiHelper.showProgressDialog(this, UiHelper.getString(R.string.quick_call_setting_tips3),
                        true);
        		
        		// The reply arrives on mHandler with what set to MSG_SAVE_RESULT and the response
        		// text in msg.obj.
        		ApiClient.setQuickCallNumbers(this, this.mHandler, MSG_SAVE_RESULT, chooseMap);
        	}
            
        }
    }
    
    private void handleSaveResult(String jsonStr) {
        if (jsonStr != null && !"".equals(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // optBoolean yields false for a missing key, so a reply without "success" is
                // treated as a failure.
                Boolean flag = json.optBoolean("success");
                if (flag) {
                    String tips = json.optString("msg");
                    Intent addIntent = new Intent();
                    // Success returns to QuickCallSetting with ACTION_CHOOSE, the number under
                    // "selectNumKey" and the slot id, and then this screen finishes.
                    addIntent.setClass(this, QuickCallSetting.class);
                    addIntent.setAction(ACTION_CHOOSE); 
                    addIntent.putExtra("selectNumKey", inputText);
                    addIntent.putExtra(EXTRA_CHOOSE_ID, chooseId);
                  
                    startActivity(addIntent);
                    finish();
                    
                } else {
                    String tips = json.optString("msg");
                    // Shows the server's "msg"; optString gives an empty string when that key is
                    // absent.
                    UiHelper.showToast(QuickCallSettingAddContact.this, tips);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Malformed JSON ends in the generic error toast, not the server's message.
                UiHelper.showToast(QuickCallSettingAddContact.this, getResources().getString(R.string.quick_call_setting_error_tips));
            }
        }
    }

    
    
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back press finishes the activity and returns true; every
        // other key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
            this.finish();
        else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * 重新初始化通讯录
     */
    public void reloadContacts() {
        try {
            // Same copy as in initContactList, but the existing adapter is refreshed through
            // updateData rather than replaced.
            if (ContactStore.contacts != null && ContactStore.contacts.size() > 0) {
                contactList = new ArrayList<HashMap<String, Object>>();
                contactList.addAll(ContactStore.contacts);
                contactListView.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
            } else {
                // Old entries are removed so that the adapter shows none when the store is empty.
                if (contactList != null && contactList.size() > 0)
                    contactList.clear();
                contactListView.setVisibility(View.GONE);
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.contact_main_check_nocontact);
            }
            // contactList can still be null here if the store was never populated.
            contactAdapter.updateData(contactList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 添加补丁 自动补全号码
     */
    public void fillPhoneFromContact(Map<String, Object> value) {
        try {
            // A missing NAME or ID value throws here; the catch swallows it, so the click does
            // nothing.
            String name = value.get(CONTACT_KEYS[0]).toString();
            String contactId = value.get(CONTACT_KEYS[2]).toString();
            // The contact is looked up again by id to get its phone string.
            ContactBean contact = ContactStore.getInstance().getContact(this, contactId);
            if (contact == null) {
                Toast.makeText(this, R.string.contact_phoneIsNotExist_tips, Toast.LENGTH_LONG).show();
            } else {
                String phones = contact.getStrPhones();
                final ArrayList<String> phoneList = splitPhones(phones);
                if (phoneList == null || phoneList.size() == 0) 
                    return;
                // With a single number the whole phone string is the number; the cursor is moved
                // to the end of the text.
                if (phoneList.size() == 1) {
                    searchInput.setText(phones);
                    searchInput.setSelection(searchInput.getText().length());
                } else {
                    // Several numbers open a chooser, and the chosen index maps straight back into
                    // phoneList.
                    String[] items = new String[phoneList.size()];
                    for (int i = 0; i < phoneList.size(); i++) {
                        items[i] = phoneList.get(i);
                    }
                    UiHelper.showListDialog(QuickCallSettingAddContact.this,
                            UiHelper.getString(R.string.quick_call_setting_tips5), items,
                            new OnDialogListener() {

                                @Override
                                public void onSelected(int idx, Object value) {
                                    String numberStr = phoneList.get(idx);
                                    searchInput.setText(numberStr);
                                    searchInput.setSelection(searchInput.getText().length());
                                }
                            }, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<String> splitPhones(String phones) {
        ArrayList<String> list = new ArrayList<String>();
        if (phones == null || "".equals(phones))
            return list;
        // "111|222" becomes ["111", "222"], while "111" gives ["111"]; empty or null input gives
        // an empty list, so the caller returns without changes.
        if (phones.indexOf("|") > -1) {
            String[] array = Data.split(phones, "|");
            for (int i = 0; i < array.length; i++) {
                list.add(array[i]);
            }
        } else
            list.add(phones);
        return list;
    }
    
    /**
     * A single map reused by every submit; submitNumber clears it before each request.
     */
    private Map<Integer, String> chooseMap = new HashMap<Integer, String>();

    class ContactReadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(QuickCallSettingAddContact.CONTACT_ACTION)) {

                intent.getIntExtra("index", -1);

            } else if("action_contact_read_finished".equals(intent.getAction())){
                // The refresh goes through mHandler, where refreshMsgId leads to reloadContacts.
                Message msg = new Message();
                msg.what = refreshMsgId;
                mHandler.sendMessage(msg);
            	
            }

        }
    }
    
    
    /**
     * Final and set from a constant, so it is a compile-time constant and can serve as a case
     * label in mHandler.
     */
    private final int refreshMsgId = 10001;
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMsgId: // 处理延迟读取信息
                    reloadContacts();
                    break;
                  case MSG_SAVE_RESULT:
                	  try{
                		  UiHelper.dismissProgressDialog();
                		  // The empty-string test matches only when obj is an empty String; any
                		  // other object is turned to text with toString.
                		  if(msg.obj != null && !"".equals(msg.obj)){
                			  handleSaveResult(msg.obj.toString());
                		  }else{
                			  UiHelper.showToast(QuickCallSettingAddContact.this,getResources().getString(R.string.quick_call_setting_error_tips));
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
    
    void hideKeyboard() {
        try {
            // 隐藏键盘
            if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
