/*
 * Shows the phone's contacts in a searchable, letter-indexed list and lets the user view, call,
 * text or delete a contact. The contact lists are static and shared with ContactStore. A
 * background read fills them, and a broadcast receiver turns "read finished" and "contacts
 * changed" intents into messages for ContactHandler, which redraws the list on the main thread.
 * Tapping a row opens the contact's numbers, and holding a row opens a call/SMS/delete dialog. A
 * chosen number passes through operateNumber, is split into landline or mobile handling, and
 * reaches checkNumber or UiHelper.callNumber, which need a network connection and, for landlines,
 * a known area code.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.MireraService;
import com.mirera.androidzb.CallingNewUI;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.Flash;
import com.mirera.androidzb.Look_Contact;
import com.mirera.androidzb.Newsmstext;
import com.mirera.androidzb.R;
import com.mirera.androidzb.SendBack;
import com.mirera.androidzb.bean.ContactBean;
import com.mirera.androidzb.bean.LookContactPhoneBean;
import com.mirera.androidzb.view.BaseAnimListView;
import com.mirera.select.city.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for the contacts tab; it also passes list animation settings on to the list view
 * through AnimListCallback.
 */
@SuppressLint("NewApi")
public class ContactFragment extends Fragment implements AnimListCallback {
	public static boolean ignoreCancel;
	public static boolean ignoreBack;
	
	public static String[][] phoneRows;
	public static int pageIndex;
	/**
	 * Operation codes passed down the call path; dealPhone and dealLandline treat any value above
	 * 3 as a send rather than a call, so OPERATE_SMS and the higher codes all get the send-error
	 * wording.
	 */
	public final static int OPERATE_CALL = 3;// 呼叫电话号码
	public final static int OPERATE_SMS = 4;// 发送短信
	public final static int OPERATE_DELETE = 5;
	public final static int OPERATE_BACK_CALL = 6;
	public final static int OPERATE_DIAL = 7;
	/**
	 * Handler codes 500 and 501 are kept apart from the small broadcast index codes (5 to 11) that
	 * ContactHandler also switches on.
	 */
	public static final int MSG_REFRESH_CONTACTS = 500;
	public static final int MSG_REFRESH_PHONES = 501;
	public static final String KEY_CONTACT_REFRESH = "contact_refresh_key";
	public static final String ACTION_CONTACT_REFRESH = "com.alc.Contect";
	public static final String ACTION_CONTACT_READ_FINISHED = "action_contact_read_finished";
	public static final String ACTION_CONTACT_PHONE_READ_FINISHED = "action_contact_phone_read_finished";
    /*
     * 联系人列表查询字段名键
     */
	public static final String[] columnKeys = 
		{"NAME", "PHONES", "ID", "RAW", "SORTKEY", "PINYIN", "LETTERINDEX"};
	/**
	 * Points to ContactStore's phone list when this class is loaded; removeContactById edits it
	 * together with contacts by the same index.
	 */
	public static List<HashMap<String, Object>> phoneContacts = ContactStore.phoneContacts;
	/**
	 * Last number handled by operateNumber or dealLandline, after a leading "+" has been rewritten
	 * to "00".
	 */
	public static String currentPhone = "";
	/**
	 * Rows the adapter and the search box show; refreshList hands this same list back to the
	 * adapter.
	 */
	public static List<HashMap<String, Object>> contacts = ContactStore.contacts;
	public static boolean contactsLoaded;
	private View inviteView;// 邀请好友布局视图
	private Button inviteButton;// 邀请好友按钮
	public ListView contactList;// 列表
	public View searchView;// 搜索栏视图
	public AutoCompleteTextView searchInput;// 搜索输入框

	public View dialogView;// 弹出窗视图
	public ListView dialogList;// 弹出窗列表
	public DialogListAdapter dialogAdapter;
	public static int contactShowIndex;
	
	public ArrayList<HashMap<String, Object>> dialogItems;
	public HashMap<String, Object> itemMap;
	public Data dataHelper;
	public UserDb userDb;
	
	public Button netButton;// 网络同步按钮
	public Button addButton;// 添加联系人按钮
	public TextView titleText;// 对话框标题
	public Dialog callDialog;// 对话框
	
	private TextView letterHint = null;// 显示字母提示
	private SideBar sideBar = null;// 字母索引栏
	private FrameLayout keywordLayout = null;
	
	public ImageButton toolButtonOne;
	public ImageButton toolButtonTwo;
	public ImageButton toolButtonThree;
	public ImageButton toolButtonFour;
	
	//--------监听变量--
	public ContactReceiver contactReceiver = null;
	/**
	 * Created while the fragment is built, so it handles messages on the main thread;
	 * ContactReceiver and ReloadPhonesThread post here instead of touching views themselves.
	 */
	public Handler mHandler = new ContactHandler(this);
    private String searchText = "";
    
    public String backPhone;
    public String lastPhone;
    public String lastName;
    public String pendingText;
    
	private String contactName = "";
	private String pendingPhone = "";
	public ArrayList<HashMap<String, Object>> pendingList;
	public TextView loadingText;// 加载中

	private boolean initialized;
	public boolean finishedFlag;
	public SettingsHelper settingsHelper;
	public ContactAdapter contactAdapter;
	long lastClickTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are found before listeners are bound, and both happen before initData, because
		// initData may call refreshList, which uses the search box, list and loading text. The
		// background read starts last.
		View view = inflater.inflate(R.layout.contect, container, false);		
		initViews(view);
		bindListeners();
		AppLog.e("==========================contact  onCreate initData");
		initData();
		new ContactLoadTask(getActivity()).execute();
		return view;
	}
	
	private void initData(){
		AppLog.e("========================Contect  initData");
		// Registers the receiver only once per instance; onDestroy clears the field so a new view
		// would register again.
		if(contactReceiver==null){
			contactReceiver = new ContactReceiver();
			IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CONTACT_REFRESH);
            filter.addAction(ACTION_CONTACT_READ_FINISHED);
            UiHelper.registerAppReceiver(getActivity(), contactReceiver, filter);
		}
		settingsHelper = new SettingsHelper();
		dataHelper = new Data();
		dataHelper.openDatabase(getActivity());
		// Contacts left over from an earlier read are shown at once; otherwise the loading text
		// stays up until MSG_REFRESH_CONTACTS arrives.
		if(contacts!=null && contacts.size()>0){
			refreshList();
		} else {// 显示正在读取联系人
			if(contactList!=null && !contactList.isShown()){
				contactList.setVisibility(View.GONE);
			}
			if(loadingText!=null){
				loadingText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void reserved (){
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UiHelper.loadSettings(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UiHelper.loadSettings(getActivity());
		// Reloads the stored login when either the user name or the password is null or empty.
		if(Data.username==null || "".equals(Data.username) || Data.password==null || "".equals(Data.password)){
			Data.loadUserInfo(getActivity());
		}
		AppLog.e("=================================contact  onResume");
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in initData and clears the field so it is not
		// unregistered twice.
		if(contactReceiver!=null){
			getActivity().unregisterReceiver(contactReceiver);
			contactReceiver = null;
		}
		super.onDestroy();
	}
	
	private void initViews(View view){// 初始化组件 
		contactList = (ListView)view.findViewById(R.id.listcontactsPhone);// 列表
		keywordLayout = (FrameLayout)view.findViewById(R.id.keyword_phone_layout);
		keywordLayout.setOnClickListener(new KeywordLayoutClickListener(this));
		loadingText = (TextView)view.findViewById(R.id.conloading);// 加载中
		loadingText.setVisibility(View.VISIBLE);
		loadingText.invalidate();
		searchView = LayoutInflater.from(getActivity()).inflate(R.layout.search_layout, null);
		inviteView = LayoutInflater.from(getActivity()).inflate(R.layout.invite_layout, null);
		searchInput = (AutoCompleteTextView)searchView.findViewById(R.id.autocomplete);
		// A threshold of 1 starts suggestions after the first typed character.
		searchInput.setThreshold(1);
		searchInput.setDropDownWidth(0);
		
		if(contacts!=null) {
			searchInput.setHint(getString(R.string.contact_search_num_tips, String.valueOf(contacts.size())));
		}
		// The search box is the list's first row, so list positions are one past the adapter's
		// positions (see LetterSelectListener).
		contactList.addHeaderView(searchView);// 设置头部视图
		contactList.addFooterView(inviteView);// 设置底部视图
		
		contactAdapter = new ContactAdapter(getActivity(), contacts, columnKeys);// 初始化列表适配器
		contactList.setAdapter(contactAdapter);// 将适配器附加到列表中
		searchInput.setAdapter(contactAdapter);// 设置自动补齐列表适配器
		
		inviteButton = (Button)inviteView.findViewById(R.id.btnInvite);// 邀请好友按钮
		netButton = (Button)view.findViewById(R.id.contectnet);// 网络同步通讯录
		addButton = (Button)view.findViewById(R.id.contectadd);// 添加联系人
		letterHint = (TextView) view.findViewById(R.id.dialog_txt);//显示字母提示文本
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);//字母索引栏
		sideBar.setTextView(letterHint);//显示文本设置
		sideBar.setOnTouchingLetterChangedListener(new LetterSelectListener(this));//字母选择监听
		// New users get neither the invite row nor its button.
		if(UiHelper.isNewUser(getActivity())){
			inviteView.setVisibility(View.GONE);
			inviteButton.setVisibility(View.GONE);
		}
		inviteButton.setOnClickListener(new InviteClickListener(this));
		netButton.setOnClickListener(new NetSyncClickListener(this));
		addButton.setOnClickListener(new AddContactClickListener(this));
		
	}

	private void bindListeners(){
		contactList.setOnItemClickListener(new ContactItemClickListener(this));
		contactList.setOnItemLongClickListener(new ContactItemLongClickListener(this));
	}
	
	public void showList(){// 显示列表
		AppLog.e("contact  onResume showList contactShowIndex="+contactShowIndex);
		// Refreshes only when index 0 is the one being shown and phone contacts have been read;
		// the shown notice is sent for index 0 whatever the list holds.
		if(contactShowIndex==0){
			if(phoneContacts!=null && phoneContacts.size()>0){
				AppLog.e("contact  onResume showList mHandler.post(mLoadingCons)");
				refreshList();
			}
			UiHelper.onContactListShown();
		}
	}
	
	final void showNumberPicker() {
		UiHelper.showPicker(getActivity(), Data.pickerItems, null, new NumberPickerListener(this));
	}

	public void showEmptyState(int state){// 显示空状态
		// 0=显示联系人列表
		// 1=联系人为空，显示联系人为空的提示
		if(state == 0){
			if(contactList!=null) {
				contactList.setVisibility(View.VISIBLE);
			}
			if(loadingText!=null){
				loadingText.setVisibility(View.GONE);
			}
		} else if (state == 1) {
			if(contactList!=null) {
				contactList.setVisibility(View.GONE);
			}
			if(loadingText!=null){
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText(R.string.contact_main_check_nocontact);
			}
		}
	}

	/**
	 * Updates the hint with the current contact count, shows the list and invite row, hides the
	 * loading text and gives the adapter the contact list. Any exception, for example views not
	 * yet created, is printed and the list is left as it was.
	 */
	final void refreshList() {
		try {
			if(contacts!=null) {
				searchInput.setHint(getString(R.string.contact_search_num_tips, String.valueOf(contacts.size())));
			}
			String filterString = searchInput.getText().toString();
			inviteView.setVisibility(View.VISIBLE);
			contactList.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.GONE);
			contactAdapter.updateData(contacts);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the phone's contacts off the main thread. The result is taken from ContactStore by the
	 * handler when MSG_REFRESH_CONTACTS arrives, not returned here.
	 */
	class ContactLoadTask extends AsyncTask<Void, Void, Void>{
		Context context = null;
		List<HashMap<String, Object>> contacts = null;
		public ContactLoadTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			ContactStore.getInstance().readContacts(context);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * 批量删除旧联系人的回调函数
	 */
	final void deletePhoneList(String[] phones){
		AppLog.e("Contect delPhoneList");
		int count;
		// Returns with nothing redrawn when there is no array or the list is empty. Otherwise the
		// adapter redraws the list, which already holds the change, and the invite row is shown
		// only if phone contacts remain.
		if(phones==null||contacts==null||contacts.size()==0){
			return;
		}
		count = contacts.size();
		try {
			contactAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(phoneContacts!=null && phoneContacts.size()>0){
			inviteView.setVisibility(View.VISIBLE);
		} else {
			inviteView.setVisibility(View.GONE);
		}
	}

	/**
	 * 修改联系人(修改联系人号码和姓名)
	 */
	private void changePhoneList(String[] ph, String[] id){
		AppLog.i("Contect changePhoneList修改联系人后的处理");
		// Nothing happens unless both arrays are given and contacts is non-empty; the list is then
		// redrawn and the invite row follows whether phone contacts exist.
		if(ph==null||id==null||contacts==null||contacts.size()==0){
			return;
		}
		try {
			contactAdapter.notifyDataSetChanged();
			if(inviteView!=null){
				if(phoneContacts!=null && phoneContacts.size()>0){
					inviteView.setVisibility(View.VISIBLE);
				} else {
					inviteView.setVisibility(View.GONE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 联系人变动后刷新列表并更新邀请栏的显示
	private void updateList(ArrayList<String[]> info){
		// Used for the broadcast index 6 message, whose list holds the removed entry's array and
		// then the new one. After the null and empty checks it redraws the list and sets the
		// invite row the same way as deletePhoneList.
		if(info==null || contacts==null ||contacts.size()==0){
			return;
		}
		
		int count = info.size();
		int lenght = contacts.size();
		try {
			contactAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(phoneContacts!=null && phoneContacts.size()>0){
			inviteView.setVisibility(View.VISIBLE);
		} else {
			inviteView.setVisibility(View.GONE);
		}
	}
	
	
	private void lookContact(HashMap<String, Object> maps, boolean isMultiPhone) {
		// During a live call the calling screen is brought up instead of opening the contact.
		if(CallState.callCount > 0){
			UiHelper.openActivity(getActivity(), CallingNewUI.class);
			return;
		} else {
			hideKeyboard();
		}
		String nameKey = columnKeys[0];
		String contactidKey = columnKeys[2];
		Object nameObj = maps.get(nameKey);
		// Despite its name this holds the ID column, which is used to fetch the contact fresh from
		// ContactStore; a missing name or ID ends the method quietly.
		Object phonesObj = maps.get(contactidKey);
		if(nameObj==null || phonesObj==null){
			return;
		}
		String name = nameObj.toString();
		String contactID = phonesObj.toString();
		ContactBean info = ContactStore.getInstance().getContact(getActivity(), contactID);
		// A null result means the contact is gone from the phone, for example deleted elsewhere
		// since the list was read.
		if(info==null){// 这个表示联系人不存在了
			Toast.makeText(getActivity(), R.string.contact_phoneIsNotExist_tips, Toast.LENGTH_LONG).show();
		} else {
			String numbers = info.getStrPhones();
			Log.e("Contact info", "Contact info name ="+name+" numbers = "+numbers);
			if(!isMultiPhone){
				ArrayList<LookContactPhoneBean> lookContactPhoneBeans = new ArrayList<LookContactPhoneBean>();
				// Each number becomes one bean with its GuiShuDi text and a phone type of "1" for
				// mobile or "2" for others. If no numbers split out, nothing opens.
				ArrayList<String> mList = Data.splitPhones(numbers);
				if(mList!=null && mList.size()!=0){
					for(int i=0;i<mList.size(); i++){
						String phoneNumber = mList.get(i);
						String phoneNumGuiShuDi = UiHelper.getGuiShuDi(UiHelper.cutPhone(phoneNumber));
						LookContactPhoneBean lookContactPhoneBean = new LookContactPhoneBean();
						lookContactPhoneBean.setPhoneNum(phoneNumber);
						lookContactPhoneBean.setPhoneNumGuiShuDi(phoneNumGuiShuDi);
						lookContactPhoneBean.setContactName(name);
						lookContactPhoneBean.setIsChoosePhone("2");
						if(UiHelper.isMobileNumber(UiHelper.cutPhone(phoneNumber))){
							lookContactPhoneBean.setPhoneType("1");
						} else {
							lookContactPhoneBean.setPhoneType("2");
						}
						lookContactPhoneBeans.add(lookContactPhoneBean);
					}
				} else {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("lookContactPhoneBeans", lookContactPhoneBeans);
				intent.putExtra("contactID", contactID);
				intent.putExtra("contactName", name);
				intent.putExtra("flag", "0");
				intent.setClass(getActivity(), Look_Contact.class);
				startActivity(intent);
			} else {
				// The long-press path shows the action dialog with all numbers as one string;
				// operateNumber later splits it on "|".
				showCallDialog(getActivity(), name, numbers, contactID);
			}
		}
	}
	
	public void showCallDialog(Activity activity, String name, String numberp, final String contactID){
		AppLog.i("ContactTongbuNetlook  showCallType");
		// A new dialog is built on every call and stored in callDialog, so the close button and
		// row listener always dismiss the one currently shown.
		callDialog = new Dialog(activity, R.style.mydialog);
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题窗
		callDialog.setCanceledOnTouchOutside(true);
		
		// 对话框点击事件 
		dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.showdialog_call_list_click, null, false);
		((Button) dialogView.findViewById(R.id.text_close)).setOnClickListener(new DialogCloseListener(this));
		
		dialogList = (ListView)dialogView.findViewById(R.id.dialoglist);
		dialogList.setCacheColorHint(0);
		dialogItems = new ArrayList<HashMap<String, Object>>();
		
		titleText = (TextView)dialogView.findViewById(R.id.texttitle);
		titleText.setText(name + "("+ numberp +")");
		
		// The three rows are added in the order call, SMS, delete; CallDialogItemListener depends
		// on that order, treating position 0 as call, 1 as SMS and anything else as delete.
		itemMap = new HashMap<String, Object>();
		itemMap.put("ItemTextB", getString(R.string.contact_main_to_call));
		itemMap.put("ItemTextS", getString(R.string.contact_main_toCall_tips));
		dialogItems.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("ItemTextB", getString(R.string.contact_main_to_msg));
		itemMap.put("ItemTextS", getString(R.string.contact_main_toMsg_tips));
		dialogItems.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("ItemTextB", getString(R.string.contact_main_delete_onebady));
		itemMap.put("ItemTextS", "");
		dialogItems.add(itemMap);
		
		
		dialogAdapter = new DialogListAdapter(activity, dialogItems, 
				R.layout.showdialog_call_list_click_listview_item,
				new String[]{"ItemTextB", "ItemTextS"},
				new int[]{R.id.textbig, R.id.textsmall});
		dialogList.setAdapter(dialogAdapter);
		dialogList.setVisibility(View.VISIBLE);
		// Sizes the list to its three rows, since it sits inside the dialog rather than scrolling
		// on its own.
		ListViewHelper.setListViewHeight(dialogList);
		dialogList.setOnItemClickListener(new CallDialogItemListener(this, numberp, name, contactID));

		try {
			// The window attributes are set before show and adjustDialog runs after it. Failures
			// are printed and the dialog may simply not appear.
			callDialog.setContentView(dialogView);
			WindowManager.LayoutParams ps = callDialog.getWindow().getAttributes();
			UiHelper.setDialogAttributes(ps, getActivity());
			callDialog.show();
			Data.adjustDialog(callDialog, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 处理联系人号码拨打
	 * @param numberss 号码
	 * @param name 联系人的姓名
	 * @param operateType OPERATE_CALL打电话，OPERATE_SMS是发信息
	 */
	public void operateNumber(String numberss, String name, String s, final int operateType) {
		AppLog.i("OperateNumber number="+numberss);
		AppLog.i("OperateNumber name="+name);
		// Spaces are removed before the empty check, so a number of only spaces is reported as an
		// error.
		if(numberss!=null) numberss = numberss.replace(" ", "");
		if(numberss==null||"".equals(numberss)){
			String errorHint = getString(R.string.contact_main_phone_error);
			UiHelper.showTipDialog(getActivity(), errorHint, null);
			return;
		}
		// 通过号码切割判断
		if(numberss.lastIndexOf("|")>0){ // 如果有 "|" 字符
			final String[] choiceNumbers = Data.split(numberss, "|");
			String title = getString(R.string.newdial_choice);
			UiHelper.showListDialog(getActivity(), title, choiceNumbers, 
					new NumberChoiceListener(this, choiceNumbers, name, s, operateType), true);
			return;
		}
		
		currentPhone = numberss.trim();
		String savePhone = currentPhone;
		// International form is rewritten for dialing while savePhone keeps the original. For
		// "+123", currentPhone becomes "00123" and savePhone stays "+123".
		if(currentPhone.startsWith("+")){
			savePhone = currentPhone;
			currentPhone = "00" + currentPhone.substring(1, currentPhone.length());
		}
		if (UiHelper.isLandline(currentPhone)) {
			dealLandline(name, operateType, currentPhone, savePhone);
		} else {
			dealPhone(name, operateType, currentPhone, savePhone);
		}
	}
	
	/**
	 * 拨打电话前的初步检测网络(通讯录拨号)
	 * @param savePhone 原始号码，以+开头的号码转换为00开头后由strPhone保存
	 */
	final void checkNumber(String strName, String strPhone, String s, int operateType, String savePhone) {
		AppLog.i("CheckNumber strName="+strName);
		AppLog.i("CheckNumber strPhone="+strPhone);
		AppLog.i("CheckNumber savePhone="+savePhone);
		// 检测是否启动网络
		if (!Data.isNetworkAvailable(getActivity())) {
			UiHelper.showNoNetwork(getActivity());
			return;
		}
		// Code 4 (OPERATE_SMS) opens the message editor with the name and number; every other code
		// places a call through UiHelper with this fragment's handler.
		if (operateType == 4) {// 如果为短信发送则跳转界面，输入短信内容
			HashMap<String, String> mList = new HashMap<String, String>();
			mList.put("name", strName);
			mList.put("phone", strPhone);
			UiHelper.startActivityWithParams(getActivity(), Newsmstext.class, mList, false);
		} else {// 拨打电话
			UiHelper.callNumber(getActivity(), strName, strPhone, mHandler, 0, savePhone);
		}
	}
	
	/**
	 * A callType of 0 is resolved from Data.callMode: 1 gives 1, 2 gives 2, and 3 gives 1 with
	 * fewer than two SIMs and 2 otherwise. Any other mode leaves 0, and a non-zero callType is
	 * returned unchanged.
	 */
	private int resolveCallType(int callType){
		int newCallType = callType;
		if(newCallType == 0){// 未指定类型时按全局设置决定
			if(Data.callMode == 1){
				newCallType = 1;// 直拨类型
			} else if(Data.callMode == 2){
				newCallType = 2;// 回拨类型
			} else if(Data.callMode == 3){
				if(Data.getSimCount(getActivity()) < 2){
					newCallType = 1;
				} else {
					newCallType = 2;
				}
			}
		}
		return newCallType;
	}
	/**
	 * 处理手机号码 
	 */
	private void dealPhone(String strName, int s, String strPhone, String savePhone) {
		AppLog.i("dealPhone strName="+strName);
		AppLog.i("dealPhone strPhone="+strPhone);
		AppLog.i("dealPhone savePhone="+savePhone);
		// Numbers shorter than 11 characters are rejected, counted after the "+" to "00" rewrite.
		// "12345" fails, while "+1234567890" becomes "001234567890" (12 characters) and passes.
		if (strPhone.length() < 11) {
			String errorHint = null;
			if(s > 3){
				errorHint = getString(R.string.contact_main_sendPhone_error, strPhone);
				
			} else {
				errorHint = getString(R.string.contact_main_callPhone_error, strPhone);
			}
			UiHelper.showTipDialog(getActivity(), errorHint, null);
			return;
		}
		checkNumber(strName, strPhone, "", s, savePhone);	
	}
	
	private void dealLandline(String strName, int s, String strPhone, String savePhone) {
		AppLog.i("dealZuoJi strName="+strName);
		AppLog.i("dealZuoJi strPhone="+strPhone);
		AppLog.i("dealZuoJi savePhone="+savePhone);
		// The check is repeated on the number passed in; a number that is not a landline gets a
		// send error or the add-area-code error.
		if (UiHelper.isLandline(strPhone)) {// 如果是座机
			// A landline cannot receive a text, so OPERATE_SMS stops here with an error.
			if(s == 4){
				String errorHint = getString(R.string.contact_main_sendPhone_error, strPhone);
				UiHelper.showTipDialog(getActivity(), errorHint, null);
				return;
			}
			// A landline call needs the stored area code; without one the user is told and no call
			// is placed.
			String strNumTelCode = Data.areaCode;// 获取电话归属地区号
			if (strNumTelCode == null || "".equals(strNumTelCode)) {
				UiHelper.showAreaCodeMissing(getActivity());
				return;
			}
			currentPhone = strPhone;
			UiHelper.callNumber(getActivity(), strName, currentPhone, mHandler, 0, savePhone);
		} else {
			String errorHint = null;
			if(s > 3){
				errorHint = getString(R.string.contact_main_sendPhone_error, strPhone);
			} else {
				errorHint = getString(R.string.contact_main_callPhone_error_addCode, strPhone);
			}
			UiHelper.showTipDialog(getActivity(), errorHint, null);
		}
	}
	
	/**
	 * 删除联系人
	 */
	final boolean deleteContact(String contactid) {
		AppLog.e("Contect deletePhoneContact");
		long id = 0;
		boolean result = false;
		try {
			// A non-numeric ID throws, which is caught, so the method returns false and the caller
			// shows the failure toast.
			id = Long.parseLong(contactid);
			// Platform level 6 and above use the ContactsContract contacts URI, and lower levels
			// use the older People URI. Success means the provider reported at least one deleted
			// row.
			Uri deleteUri = ContentUris.withAppendedId(Flash.sdkVersion >= 6 ? ContactsContract.Contacts.CONTENT_URI : Contacts.People.CONTENT_URI, id);
			int count = getActivity().getContentResolver().delete(deleteUri, null, null);
			if (count > 0) {
				result = true;
			}
			AppLog.e("Contect deletePhoneContact rows="+count);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	final void confirmDelete(final String name, final String id){
		String title = getString(R.string.contact_main_dialog_delete);
		String text = getString(R.string.more_cancel);
		String text2 = getString(R.string.contact_main_dialog_tips);
		// The ID goes to DeleteConfirmListener; the name is shown nowhere in this dialog.
		UiHelper.showConfirmDialog(getActivity(), title, text, text2, null, new DeleteConfirmListener(this, id), null);
	}
	final void removeContactById(String id){
		// Stops when the ID is empty or either list is missing; with an empty phone list only the
		// contactChanged flag is reset.
		if(TextUtils.isEmpty(id) || phoneContacts==null || contacts==null){
			return;
		}
		int length = phoneContacts.size();
		if(length > 0){
			if(userDb==null){
				userDb = new UserDb();
				userDb.open(getActivity());
			}
			try {
				// The ID is recorded in UserDb before the list is searched, even if no row
				// matches. The database is opened on first use and kept in userDb.
				userDb.insertUser(id);
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.e("AliLog", "--------------contact----3400-----dbUser.insertUser==========ERROR==========");
			}
			HashMap<String, Object> maps = null;
			// Stops at the first row whose ID column matches and removes that index from both
			// phoneContacts and contacts, so this relies on the two lists holding rows in the same
			// order. Message 11 then redraws the list.
			for(int i=0;i<length;i++){
				try {
					maps = phoneContacts.get(i);
					if(maps!=null){
						Object obj = maps.get(columnKeys[2]);
						String tongbuId = obj.toString();
						if(id!=null && id.equals(tongbuId)){
							try {
								phoneContacts.remove(i);
								contacts.remove(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mHandler.sendEmptyMessage(11);
		}
		// Reset on every path past the first check, whether or not a row was removed.
		MireraService.contactChanged = "0";
	}
	
	public static ArrayList<ArrayList<Integer>> toLetterCodes(String letter) {
		// Returns null when the input holds 1, 0, * or #. Otherwise each character gives one inner
		// list: uppercase A to Z get their own character code, and any other character gets an
		// empty list. "AB" gives [[65],[66]], and "AB1" gives null.
		if (letter.indexOf("1") <= -1 && letter.indexOf("0") <= -1 && letter.indexOf("*") <= -1 && letter.indexOf("#") <= -1) {
			char[] letterItem = letter.toCharArray();
			ArrayList<ArrayList<Integer>> letters = new ArrayList<ArrayList<Integer>>(letter.length());
			for (int i = 0; i < letterItem.length; i++) {
				ArrayList<Integer> alternate = new ArrayList<Integer>(3);
				switch (letterItem[i]) {
				case 'A': alternate.add(65); break;
				case 'B': alternate.add(66); break;
				case 'C': alternate.add(67); break;
				case 'D': alternate.add(68); break;
				case 'E': alternate.add(69); break;
				case 'F': alternate.add(70); break;
				case 'G': alternate.add(71); break;
				case 'H': alternate.add(72); break;
				case 'I': alternate.add(73); break;
				case 'J': alternate.add(74); break;
				case 'K': alternate.add(75); break;
				case 'L': alternate.add(76); break;
				case 'M': alternate.add(77); break;
				case 'N': alternate.add(78); break;
				case 'O': alternate.add(79); break;
				case 'P': alternate.add(80); break;
				case 'Q': alternate.add(81); break;
				case 'R': alternate.add(82); break;
				case 'S': alternate.add(83); break;
				case 'T': alternate.add(84); break;
				case 'U': alternate.add(85); break;
				case 'V': alternate.add(86); break;
				case 'W': alternate.add(87); break;
				case 'X': alternate.add(88); break;
				case 'Y': alternate.add(89); break;
				case 'Z': alternate.add(90); break;
			}
				letters.add(alternate);
		}
			return letters;
	}
		return null;
	}
	
	private void reloadPhones(String[] users){
		if(phoneContacts==null){
			return;
		}
		// Re-reads on a new thread; the users array is not passed on, since the thread reads all
		// contacts again.
		new ReloadPhonesThread(this, users).start();
	}
	private void hideKeyboard() {
		try {
			if (searchView != null) {
				searchView.clearFocus();
			}
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the search header's window token; any failure, such as no activity, is printed
			// and ignored.
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final void showBackCall(String strName, String strPhone, String savePhone) {
		// The name is copied to the dial screen only when it is non-empty and not just the number
		// again.
		if(strName!=null && !"".equals(strName) && !strName.equals(strPhone)){
			DialFragment.dialText = strName;
		}
		backPhone = strPhone;
		
		HashMap<String, String> mList = new HashMap<String, String>();
		mList.put("SendBackName", strName);
		mList.put("SendBackPhone", strPhone);
		if(dataHelper==null){
			dataHelper = new Data();
		}
		AppLog.i("Contect showBackCall  addCallNum");
		// The call is logged with type "5" and both number forms before the call-back screen
		// opens.
		dataHelper.addCallNum(getActivity(), strPhone, "5", savePhone);
		UiHelper.startActivityWithParams(getActivity(), SendBack.class, mList, false);
	}
	
	@Override
	public void setAnimPosition(int position) {
		// The animation methods only act when the list is a BaseAnimListView; for a plain ListView
		// they do nothing.
		if(contactList instanceof BaseAnimListView){
			BaseAnimListView rankListAnim = (BaseAnimListView) contactList;
			rankListAnim.setAnimPosition(position);
		}
	}

	@Override
	public void setAnimValue(float mul, int Ya, int Yb) {
		if(contactList instanceof BaseAnimListView){
			BaseAnimListView rankListAnim = (BaseAnimListView) contactList;
			rankListAnim.setAnimValue(mul, Ya, Yb);
		}
	}

	@Override
	public void setAnimRange(int animTime, int countPerScreen) {
		if(contactList instanceof BaseAnimListView){
			BaseAnimListView rankListAnim = (BaseAnimListView) contactList;
			rankListAnim.setAnimRange(animTime, countPerScreen);
		}
	}
	class ContactReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AppLog.e("Contect MyContectReceiver action="+action);
			if (ACTION_CONTACT_REFRESH.equals(action)) {
				// Intents without an "index" extra default to -1 and are dropped.
				int index = intent.getIntExtra("index", -1);
				AppLog.e("Contect MyContectReceiver index="+index);
				if (index != -1) {
					Message message = new Message();
					message.what = index;
					// Indexes 5, 8 and 9 carry the "addcon" array and 7 carries "dellist". For 6,
					// the "changedel" and "changecon" arrays are packed in that order into one
					// list for updateList. Other indexes reach the handler with no payload.
					if(index==8 || index==9 || index==5){
						String[] userinfo = intent.getStringArrayExtra("addcon");
						message.obj = userinfo;
					} else if(index==7){
						String[] userinfo = intent.getStringArrayExtra("dellist");
						AppLog.e("Contect MyContectReceiver dellist="+String.valueOf(userinfo));
						message.obj = userinfo;
					} else if(index==6){
						String[] delUserinfo = intent.getStringArrayExtra("changedel");
						String[] userinfo = intent.getStringArrayExtra("changecon");
						ArrayList<String[]> info = new ArrayList<String[]>();
						info.add(delUserinfo);
						info.add(userinfo);
						message.obj = info;
					}
					AppLog.e("Contect MyContectReceiver sendMessage what="+index);
					mHandler.sendMessage(message);
				}
			} else if(ACTION_CONTACT_READ_FINISHED.equals(action)){
				Log.e("readContacts1 ===", "联系人刷新通知  arrayListPhone.size()===== "+ContactFragment.contacts.size());
				// Only the message is sent here; the handler decides between the empty state and a
				// refresh once it runs.
				mHandler.sendEmptyMessage(MSG_REFRESH_CONTACTS);
			}
		}
	}

	/** The contacts tab's messages: the list read or changed, and contact changes told by broadcast. */
	static class ContactHandler extends Handler {
		private final ContactFragment f;

		ContactHandler(ContactFragment f) {
			this.f = f;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped, because
			// every branch needs the activity or its views.
			if (f.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_REFRESH_CONTACTS:
				// A finished read with no contacts shows the "no contacts" text instead of an
				// empty list.
				if (contacts == null || contacts.isEmpty()) {
					f.showEmptyState(1);
				} else {
					f.refreshList();
				}
				break;
			case MSG_REFRESH_PHONES:
			// Code 11 is sent by removeContactById after a row is deleted.
			case 11:
				f.refreshList();
				break;
			// Add and change notices trigger a full re-read on ReloadPhonesThread rather than a
			// local edit.
			case 5:
			case 8:
			case 9:
				f.reloadPhones((String[]) msg.obj);
				break;
			case 6:
				f.updateList((ArrayList<String[]>) msg.obj);
				break;
			case 7:
				f.deletePhoneList((String[]) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/** The letter bar's top: back to the search box. */
	static class KeywordLayoutClickListener implements View.OnClickListener {
		private final ContactFragment f;

		KeywordLayoutClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Row 0 is the search header, so this scrolls the list back to the search box.
			f.contactList.setSelection(0);
		}
	}

	/** A letter of the side bar: jumps to its first contact, past the search header. */
	static class LetterSelectListener implements SideBar.OnTouchingLetterChangedListener {
		private final ContactFragment f;

		LetterSelectListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onTouchingLetterChanged(String letter) {
			f.searchInput.clearFocus();
			// A letter with no contact gives -1 and the list does not move. A match at adapter
			// position 4 with one header row selects list row 5.
			int position = f.contactAdapter.getPositionForLetter(letter);
			if (position != -1) {
				f.contactList.setSelection(position + f.contactList.getHeaderViewsCount());
			}
		}
	}

	static class InviteClickListener implements View.OnClickListener {
		private final ContactFragment f;

		InviteClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			UiHelper.openInvite(f.getActivity());
		}
	}

	/** Reads the phone's contacts again. */
	static class NetSyncClickListener implements View.OnClickListener {
		private final ContactFragment f;

		NetSyncClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Starts a fresh background read; its result arrives through the same
			// MSG_REFRESH_CONTACTS path as the first load.
			f.new ContactLoadTask(f.getActivity()).execute();
		}
	}

	/** Opens the phone's screen for a new contact. */
	static class AddContactClickListener implements View.OnClickListener {
		private final ContactFragment f;

		AddContactClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Opens the contact editor with an empty number.
			UiHelper.startContactEditor(f.getActivity(), "", false);
		}
	}

	/** A contact row: its numbers with where they are from. */
	static class ContactItemClickListener implements AdapterView.OnItemClickListener {
		private final ContactFragment f;

		ContactItemClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// Rows that are not a map, such as the search header and invite footer, are ignored.
			if (item instanceof HashMap) {
				f.lookContact((HashMap<String, Object>) item, false);
			}
		}
	}

	/** A contact row held down: call, SMS or delete. */
	static class ContactItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final ContactFragment f;

		ContactItemLongClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof HashMap) {
				f.lookContact((HashMap<String, Object>) item, true);
			}
			// Returning true consumes the long press, so a normal click does not also fire.
			return true;
		}
	}

	/** The number picked from the picker is called. */
	static class NumberPickerListener implements OnDialogListener {
		private final ContactFragment f;

		NumberPickerListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onSelected(int selectIndex, Object obj) {
			// The picked value is sent as a call with no name; a value containing "|" goes through
			// the choice list again.
			f.operateNumber(String.valueOf(obj), "", "", OPERATE_CALL);
		}
	}

	static class DialogCloseListener implements View.OnClickListener {
		private final ContactFragment f;

		DialogCloseListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			f.callDialog.dismiss();
		}
	}

	/** The action dialog's rows: call, SMS, delete. */
	static class CallDialogItemListener implements AdapterView.OnItemClickListener {
		private final ContactFragment f;
		private final String numbers;
		private final String name;
		private final String contactId;

		CallDialogItemListener(ContactFragment f, String numbers, String name, String contactId) {
			this.f = f;
			this.numbers = numbers;
			this.name = name;
			this.contactId = contactId;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The dialog is closed first, so any dialog opened by the chosen action appears on its
			// own.
			f.callDialog.dismiss();
			if (position == 0) {
				f.operateNumber(numbers, name, "", OPERATE_CALL);
			} else if (position == 1) {
				f.operateNumber(numbers, name, "", OPERATE_SMS);
			} else {
				f.confirmDelete(name, contactId);
			}
		}
	}

	/** The number chosen of a contact's several. */
	static class NumberChoiceListener implements OnDialogListener {
		private final ContactFragment f;
		private final String[] choices;
		private final String name;
		private final String s;
		private final int operateType;

		NumberChoiceListener(ContactFragment f, String[] choices, String name, String s, int operateType) {
			this.f = f;
			this.choices = choices;
			this.name = name;
			this.s = s;
			this.operateType = operateType;
		}

		@Override
		public void onSelected(int selectIndex, Object obj) {
			// The choices come from the "|" split in operateNumber, so the picked number returns
			// there without the separator and goes on to the landline or mobile checks.
			f.operateNumber(choices[selectIndex], name, s, operateType);
		}
	}

	/** On confirm, deletes the contact from the phone and the list. */
	static class DeleteConfirmListener implements OnDialogListener {
		private final ContactFragment f;
		private final String contactId;

		DeleteConfirmListener(ContactFragment f, String contactId) {
			this.f = f;
			this.contactId = contactId;
		}

		@Override
		public void onSelected(int selectIndex, Object obj) {
			// Only button index 1 goes ahead with the delete; any other choice leaves the contact
			// alone.
			if (selectIndex != 1) {
				return;
			}
			// The in-memory list is changed only after the provider reports a deleted row, so the
			// list never drops a contact that is still on the phone.
			if (f.deleteContact(contactId)) {
				f.removeContactById(contactId);
			} else {
				UiHelper.showToast(f.getActivity(), f.getString(R.string.contact_delete_failed));
			}
		}
	}

	/** Reads the numbers again after the phone's contacts changed, then redraws the list. */
	static class ReloadPhonesThread extends Thread {
		private final ContactFragment f;
		private final Context context;

		ReloadPhonesThread(ContactFragment f, String[] users) {
			this.f = f;
			// The application context is taken here on the main thread, where the fragment is
			// attached; run then reads without needing the fragment.
			this.context = f.getActivity().getApplicationContext();
		}

		@Override
		public void run() {
			ContactStore.getInstance().readContacts(context);
			// The list is redrawn on the main thread through the handler, which drops the message
			// if the fragment has been detached by then.
			f.mHandler.sendEmptyMessage(MSG_REFRESH_PHONES);
		}
	}
}
