/*
 * Exercises the contacts tab of the home screen under Robolectric. openContacts seeds four
 * contacts on the device, opens HomeFragmentActivity on tab index 1, fetches the fragment by its
 * tag "tab1" and waits until its adapter holds all four rows; every test except the picker one
 * starts there. nameAt reads a row's NAME entry and act drives the long-press action dialog, so
 * the tests reach the fragment's list, adapter and dialog fields directly. The call tests set the
 * static Data.callMode before acting, because that field chooses between direct dialling and call
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.Look_Contact;
import com.mirera.androidzb.Newsmstext;
import com.mirera.androidzb.R;
import com.mirera.androidzb.SendBack;
import com.mirera.androidzb.bean.LookContactPhoneBean;
import com.mirera.androidzb.fragment.HomeFragmentActivity;
import com.mirera.androidzb.view.BoHaoContectActivity;
import com.mirera.select.city.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest extends AppTestBase {
	private HomeFragmentActivity home;
	private ContactFragment contacts;
	private long li;

	private void openContacts() throws Exception {
		device.addContact("张三", "13800138000");
		li = device.addContact("李四", "13900001111", "02088886666");
		device.addContact("王五", "10086");
		device.addContact("Anna", "15000000000");
		Intent intent = new Intent(app, HomeFragmentActivity.class).putExtra(HomeFragmentActivity.TAB_INDEX_KEY, 1);
		home = Robolectric.buildActivity(HomeFragmentActivity.class, intent).setup().get();
		contacts = (ContactFragment) home.getSupportFragmentManager().findFragmentByTag("tab1");
		// Contacts reach the adapter after setup returns, so the count is polled until it reaches
		// 4 rather than read at once.
		waitFor(() -> contacts.contactAdapter.getCount() == 4);
	}

	private String nameAt(int row) {
		// Adapter rows are maps, and String.valueOf turns a missing NAME into the text "null"
		// instead of throwing, so a wrong row fails the assertion rather than the helper.
		return String.valueOf(contacts.contactAdapter.getItem(row).get("NAME"));
	}

	/** The contact's action dialog: 0 call, 1 SMS, 2 delete. */
	private void act(String name, int action) {
		ListView list = contacts.contactList;
		// Scans the whole adapter, so every row with that name gets a long press. The adapter
		// index is shifted by the header count because the listener receives list positions, which
		// count header rows first.
		for (int i = 0; i < contacts.contactAdapter.getCount(); i++) {
			if (name.equals(nameAt(i))) {
				int position = i + list.getHeaderViewsCount();
				list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
			}
		}
		// Runs even when no row matched, clicking the action index on whatever dialogList the
		// fragment holds. The position doubles as the row id.
		contacts.dialogList.performItemClick(null, action, action);
	}

	@Test
	public void theListIsSortedByPinyinWithALetterIndexAndASearch() throws Exception {
		openContacts();
		// The expected order follows the pinyin of each name: Anna (A), 李四 (Li), 王五 (Wang), 张三
		// (Zhang).
		assertEquals("Anna", nameAt(0));
		assertEquals("李四", nameAt(1));
		assertEquals("王五", nameAt(2));
		assertEquals("张三", nameAt(3));

		SideBar bar = (SideBar) home.findViewById(R.id.sidrbar);
		// Lays the bar out at a fixed 20 by 270 pixels so the touch maps to a known band. y = 22 *
		// 10 + 5 = 225 is the middle of the 10-pixel band starting at 220, which the test expects
		// to jump the list to 王五 at row 2.
		bar.layout(0, 0, 20, 270);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 22 * 10 + 5, 0));
		// getSelectedItemPosition counts header rows, hence the added header count.
		assertEquals(2 + contacts.contactList.getHeaderViewsCount(), contacts.contactList.getSelectedItemPosition());

		// "zs" are the initials of 张三 (Zhang San). Idling the main looper runs the work the text
		// change posted before the filtered count is polled.
		contacts.searchInput.setText("zs");
		ShadowLooper.idleMainLooper();
		waitFor(() -> contacts.contactAdapter.getCount() == 1);
		assertEquals("张三", nameAt(0));
		// A digit query matches numbers too: 0208 is the start of 李四's landline 02088886666, so
		// only that contact is left.
		contacts.searchInput.setText("0208");
		waitFor(() -> contacts.contactAdapter.getCount() == 1 && "李四".equals(nameAt(0)));
	}

	@Test
	public void aTapShowsTheContactsNumbersWithTheirPlaces() throws Exception {
		openContacts();
		ListView list = contacts.contactList;
		// Position 2 counts the list's header rows. The contact reached must be 李四, the only one
		// with two numbers, and its second bean carries the place of the landline.
		list.performItemClick(null, 2, 2);
		Intent look = shadowOf(home).getNextStartedActivity();
		assertEquals(Look_Contact.class.getName(), look.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<LookContactPhoneBean> numbers = (ArrayList<LookContactPhoneBean>) look.getSerializableExtra("lookContactPhoneBeans");
		assertEquals(2, numbers.size());
		assertEquals("广东广州", numbers.get(1).getPhoneNumGuiShuDi());
		// Builds the detail screen from the same intent, so it lists those two numbers; the SMS
		// view of row 0 must open Newsmstext.
		Look_Contact screen = Robolectric.buildActivity(Look_Contact.class, look).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.look_contact_list);
		assertEquals(2, rows.getAdapter().getCount());
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.look_contact_sms).performClick();
		assertEquals(Newsmstext.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		loginAs("13800000001", "123456");
		server.account("13800000001").put("mainAmount", "0.00");
		// Call back (callMode 2) with a zero balance on the server makes the call view end with
		// the top-up message instead of a call.
		Data.callMode = 2;
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.look_contact_call).performClick();
		assertEquals("余额不足，请充值后再拨打", callBackResult(screen));
	}

	@Test
	public void callingAContactChecksTheNumberAndTheNetwork() throws Exception {
		openContacts();
		Data.callMode = 2;
		// In call-back mode a call opens SendBack for a result, with the contact's only number in
		// SendBackPhone.
		act("张三", 0);
		Intent back = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(SendBack.class.getName(), back.getComponent().getClassName());
		assertEquals("13800138000", back.getStringExtra("SendBackPhone"));
		// Takes the same start off the plain started-activity queue as well, so the null check
		// after 王五 only sees what that action started.
		shadowOf(home).getNextStartedActivity();

		act("王五", 0);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		// In call-back mode the five-digit 10086 is refused: only a message dialog appears and no
		// screen starts.
		assertEquals("号码10086不正确，无法拨打", ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		Data.callMode = 1;
		// With direct calling (callMode 1), a contact with two numbers first asks which one to
		// use. Item 1 is the landline, dialled as a tel: URI.
		act("李四", 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("tel:02088886666", shadowOf(home).getNextStartedActivity().getData().toString());
		CallState.callCount = 0;

		// With no active network, even a valid number stops at a toast before any screen opens.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		act("张三", 0);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void anSmsGoesToTheContactThroughThePhone() throws Exception {
		openContacts();
		// Action 1 of the dialog opens Newsmstext for the contact's number.
		act("张三", 1);
		Intent write = shadowOf(home).getNextStartedActivity();
		assertEquals(Newsmstext.class.getName(), write.getComponent().getClassName());
		Newsmstext screen = Robolectric.buildActivity(Newsmstext.class, write).setup().get();
		// 79 Chinese characters, more than the 70 that one UCS-2 message holds, so the send must
		// go out as a multipart message of two parts whose joining gives the text back.
		String text = "晚上七点在公司楼下的咖啡馆见面，带上合同和发票，顺便把上周的报表也打印一份，我们一起核对一下数字，有问题随时打电话，路上堵车的话提前发个短信告诉我，不见不散。";
		((EditText) screen.findViewById(R.id.newsms_content)).setText(text);
		screen.findViewById(R.id.newsms_send).performClick();
		assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
		assertEquals(2, parts.size());
		assertEquals(text, parts.get(0) + parts.get(1));
	}

	@Test
	public void aDeletedContactLeavesTheListAndThePhone() throws Exception {
		openContacts();
		UiHelper.initSdkVersion(); // as the welcome screen does at the start
		act("王五", 2);
		// Deleting asks for confirmation; the positive button removes the contact, and idling the
		// looper lets the list reload.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, contacts.contactAdapter.getCount());
		for (int i = 0; i < 3; i++) {
			assertFalse("王五".equals(nameAt(i)));
		}
		// Also checks the device's contact table, so the contact was removed from storage and not
		// only from the adapter.
		assertEquals(3, device.count("contacts"));
	}

	@Test
	public void thePickerHandsBackTheChosenNumber() throws Exception {
		// Seeds only 李四 and skips openContacts, since the picker screen loads contacts on its own.
		device.addContact("李四", "13900001111", "02088886666");
		// With flag "4" the screen does not dial: as the checks below show, it finishes with
		// RESULT_OK and puts the chosen number in selectNumKey.
		Intent pick = new Intent(app, BoHaoContectActivity.class).putExtra("flag", "4");
		final BoHaoContectActivity picker = Robolectric.buildActivity(BoHaoContectActivity.class, pick).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.bohao_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).performClick();
		// The two-number contact again asks which number to use; item 1 picks the landline.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("02088886666", shadowOf(picker).getResultIntent().getStringExtra("selectNumKey"));
	}
}
