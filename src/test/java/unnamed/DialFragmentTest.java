/*
 * Exercises the dial tab of the home screen under Robolectric. openDial builds
 * HomeFragmentActivity on its default tab and fetches the fragment tagged "tab0". Helpers press
 * its key buttons, clear and read the input, press the call area and wait for the recent-call
 * adapter. Tests seed the device's call log and contacts, and the app's own records kept in table
 * OCZB through Data.addCallNum, before opening the tab, because the tab loads them when it opens.
 * Several checks read static fields of DialFragment (dialNumber, viewPagerLayout, isToUpdateValue)
 * and set Data.callMode and Data.dialStyle, which outlive one activity. Background lookups are
 * waited out by polling, short sleeps and idling the main looper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.Newsmstext;
import com.mirera.androidzb.R;
import com.mirera.androidzb.SendBack;
import com.mirera.androidzb.bean.CallHistoryBean;
import com.mirera.androidzb.fragment.HomeFragmentActivity;
import com.mirera.androidzb.view.AccountInfoActivity;
import com.mirera.androidzb.view.DialSettingActivity;
import com.mirera.androidzb.view.DialTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialFragmentTest extends AppTestBase {
	private HomeFragmentActivity home;
	private DialFragment dial;

	private DialFragment openDial() {
		home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		dial = (DialFragment) home.getSupportFragmentManager().findFragmentByTag("tab0");
		return dial;
	}

	private void type(String digits) throws InterruptedException {
		for (char c : digits.toCharArray()) {
			// keyButtons is indexed by digit, so c - '0' maps '0'..'9' to buttons 0..9. Any other
			// character would reach another button or fall out of range.
			dial.keyButtons[c - '0'].performClick();
			// lets the number-place lookup of each key finish before the next
			Thread.sleep(30);
			ShadowLooper.idleMainLooper();
		}
	}

	private void clearInput() {
		// A long press on delete clears the whole input; idling runs the updates it posts.
		dial.deleteButton.performLongClick();
		ShadowLooper.idleMainLooper();
	}

	private String input() {
		return dial.dialInput.getText().toString();
	}

	private void pressCall() {
		long now = SystemClock.uptimeMillis();
		// Sends only an ACTION_UP, with no preceding down, as the press that starts the call.
		dial.dialCallLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	private void waitForCalls(final int count) throws Exception {
		waitFor(() -> dial.recentCallAdapter.getCount() == count);
	}

	private static void longPress(ListView list, int position) {
		// Calls the long-click listener directly with the child at that index, using the position
		// as the id too. getChildAt gives null where no child is laid out.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	private static long minutesAgo(int minutes) {
		// The 60000L keeps the product in long: 30 minutes gives 1,800,000 ms before now.
		return System.currentTimeMillis() - minutes * 60000L;
	}

	private int appRecords(String type) {
		// Counts the OCZB rows whose calltype equals the given type.
		return CallDbHelper.query(app, "OCZB", new String[] { "calltype" }, new String[] { type }).size();
	}

	@Test
	public void typingFillsTheInputAndTheKeysEditIt() throws Exception {
		openDial();
		// no recent calls: the guide pages show in their place
		assertEquals(View.VISIBLE, DialFragment.viewPagerLayout.getVisibility());
		type("1234567890123456");
		// Sixteen digits are more than the input shows, so it keeps the last fifteen behind "...",
		// while DialFragment.dialNumber holds all sixteen.
		assertEquals("...234567890123456", input());
		assertEquals("1234567890123456", DialFragment.dialNumber);

		// A short press on delete drops the last digit: 16 digits become 15.
		dial.deleteButton.performClick();
		assertEquals("123456789012345", input());
		clearInput();
		assertEquals("", input());
		// The paste button shows once the input is empty.
		assertEquals(View.VISIBLE, dial.pasteButton.getVisibility());

		// A long press on 0 types "+", so pressing 4 twice after it gives "+44".
		dial.keyButtons[0].performLongClick();
		type("44");
		assertEquals("+44", input());
		clearInput();

		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("x", "call me"));
		// paste reads the clipboard only a second after the last typing
		Thread.sleep(1100);
		dial.pasteButton.performClick();
		// Text with no digits pastes nothing. "138-0013 8000" keeps only its digits, giving
		// 13800138000, and no typing has happened since, so the one-second wait still holds.
		assertEquals("", input());
		clipboard.setPrimaryClip(ClipData.newPlainText("x", "138-0013 8000"));
		dial.pasteButton.performClick();
		assertEquals("13800138000", input());
	}

	@Test
	public void typingAKnownPrefixShowsWhereTheNumberIsFrom() throws Exception {
		openDial();
		// Each prefix is looked up in the background, so the label is polled. A mobile prefix, a
		// three-digit service number and a 00-prefixed international code each get their own place
		// text.
		type("1380013");
		waitFor(() -> "北京移动".equals(dial.addressText.getText().toString()));
		// Clearing between numbers keeps each lookup to its own digits.
		clearInput();
		type("110");
		waitFor(() -> "报警电话".equals(dial.addressText.getText().toString()));
		clearInput();
		type("0044");
		waitFor(() -> "英国".equals(dial.addressText.getText().toString()));
	}

	@Test
	public void recentCallsGroupTheAppsRecordsAndThePhonesLogByNumber() throws Exception {
		// The first two log entries are one number, once written with spaces. Grouped by number
		// they make one row, beside the missed landline call and the app's record: three rows in
		// all.
		device.addCall("13800138000", minutesAgo(30), 60, CallLog.Calls.INCOMING_TYPE);
		device.addCall("138 0013 8000", minutesAgo(20), 30, CallLog.Calls.OUTGOING_TYPE);
		device.addCall("02088886666", minutesAgo(10), 0, CallLog.Calls.MISSED_TYPE);
		new Data().addCallNum(app, "13900001111", "5", "13900001111");
		openDial();
		waitForCalls(3);
		// Row 0 is the app's record for 13900001111, the newest (added now). The grouped row sits
		// last at index 2, counts 2 calls and takes type 2, that of its latest entry, the outgoing
		// call from 20 minutes ago.
		CallHistoryBean first = dial.recentCallAdapter.getItem(0);
		assertEquals("13900001111", first.getCallNum());
		CallHistoryBean grouped = dial.recentCallAdapter.getItem(2);
		assertEquals(2, grouped.getCallCount());
		assertEquals("2", grouped.getCallType());
		// Once there are recent calls, the guide pages are hidden.
		assertEquals(View.GONE, DialFragment.viewPagerLayout.getVisibility());
	}

	@Test
	public void thePopupFiltersRecentCallsByType() throws Exception {
		device.addCall("13800138000", minutesAgo(30), 60, CallLog.Calls.INCOMING_TYPE);
		device.addCall("13800138001", minutesAgo(20), 30, CallLog.Calls.OUTGOING_TYPE);
		device.addCall("13800138002", minutesAgo(10), 0, CallLog.Calls.MISSED_TYPE);
		new Data().addCallNum(app, "13900001111", "4", "13900001111");
		openDial();
		waitForCalls(4);
		String[] expected = { null, "13800138000", "13800138001", "13800138002" };
		int[] counts = { 4, 1, 2, 1 };
		// Works back from row 3, reopening the popup for each choice. Row 0 shows all 4 calls, row
		// 1 only the incoming call, row 2 the two outgoing ones (the log's call and the app's
		// record of type 4), and row 3 the missed call.
		for (int i = 3; i >= 0; i--) {
			home.findViewById(R.id.contact_more_ll).performClick();
			ViewGroup rows = (ViewGroup) dial.popupWindow.getContentView();
			rows.getChildAt(i).performClick();
			assertEquals(counts[i], dial.recentCallAdapter.getCount());
			// Rows 0 and 2 hold more than one call, so only the single-row filters check which
			// number they show.
			if (i == 1 || i == 3) {
				assertEquals(expected[i], dial.recentCallAdapter.getItem(0).getCallNum());
			}
		}
	}

	@Test
	public void deletingANumbersCallsClearsTheListTheLogAndTheRecords() throws Exception {
		// Two log spellings of 138 0013 8000 and the app's record in 0086 form merge into one row,
		// next to 13900001111's row, so two rows load.
		device.addCall("13800138000", minutesAgo(30), 60, CallLog.Calls.INCOMING_TYPE);
		device.addCall("+86 138 0013 8000", minutesAgo(5), 60, CallLog.Calls.OUTGOING_TYPE);
		device.addCall("13900001111", minutesAgo(20), 30, CallLog.Calls.OUTGOING_TYPE);
		loginAs("13800000002", "123456");
		new Data().addCallNum(app, "008613800138000", "4", "008613800138000");
		// the app's record is older than the row's latest call, which the row is named by
		Data.getDatabase(app).execSQL("UPDATE OCZB SET timezb = ?", new Object[] {
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(minutesAgo(10))) });
		openDial();
		waitForCalls(2);
		// The merged row is named by its newest entry, the +86 spelling from 5 minutes ago.
		assertEquals("+86 138 0013 8000", dial.recentCallAdapter.getItem(0).getCallNum());
		ListView list = (ListView) home.findViewById(R.id.dialoldcalllist);
		longPress(list, 0);
		ListView menu = dial.dialogListView;
		// Finds the delete entry by its text, so the test does not depend on the menu's order;
		// delete stays -1 if the entry is absent.
		int delete = -1;
		for (int i = 0; i < menu.getCount(); i++) {
			if ("删除通话记录".equals(menu.getItemAtPosition(i))) {
				delete = i;
			}
		}
		// Choosing delete shows a confirm layout in the fragment; its button runs the deletion,
		// which reports success in a toast.
		menu.performItemClick(null, delete, 0);
		assertEquals(View.VISIBLE, dial.confirmDeleteLayout.getVisibility());
		dial.confirmDeleteLayout.findViewById(R.id.confirm_delete_btn).performClick();
		waitFor(() -> "删除通话记录成功".equals(ShadowToast.getTextOfLatestToast()));
		waitForCalls(1);
		// lets the reload started by each deleted row's notice finish
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// Only 13900001111 is left, with one call. The device log keeps just its entry and no
		// type-4 record remains, so both log spellings and the 0086 record went.
		assertEquals("13900001111", dial.recentCallAdapter.getItem(0).getCallNum());
		assertEquals(1, dial.recentCallAdapter.getItem(0).getCallCount());
		assertEquals(1, device.count("calls"));
		assertEquals(0, appRecords("4"));

		// A record stored in +86 form is also removed when deleting by the 0086 form of the same
		// number.
		new Data().addCallNum(app, "+86 138 0013 8000", "4", "+86 138 0013 8000");
		CallDbHelper.deleteMireraCallNum(app, "008613800138000");
		assertEquals(0, appRecords("4"));
	}

	@Test
	public void t9DigitsFindContactsByNameOrNumberToCallOrMessage() throws Exception {
		// On the keypad 5 is JKL and 7 is PQRS, so 57 spells L then S, the pinyin initials of 李四
		// (Li Si). Tom would need 8 and 张三 9.
		device.addContact("张三", "13800138000");
		long li = device.addContact("李四", "13900001111", "02088886666");
		device.addContact("Tom", "15000000000");
		openDial();
		Data.callMode = 1;
		type("57");
		// Lets main-looper tasks due within one second run before the match count is polled.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> dial.phoneMatchAdapter.getCount() == 1);
		assertEquals("李四", dial.phoneMatchAdapter.getItem(0).get("DIALNAME"));
		assertEquals(View.VISIBLE, dial.phoneMatchList.getVisibility());

		clearInput();
		// 0013 occurs only inside 13800138000 (digits 4 to 7), so digits also match within
		// numbers, not just at their start.
		type("0013");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> dial.phoneMatchAdapter.getCount() == 1);
		assertEquals("张三", dial.phoneMatchAdapter.getItem(0).get("DIALNAME"));

		clearInput();
		type("57");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> dial.phoneMatchAdapter.getCount() == 1);
		// In direct mode a tap on the match asks which of 李四's numbers to call; item 1 dials the
		// landline with ACTION_CALL.
		dial.phoneMatchList.performItemClick(null, 0, 0);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(1);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02088886666", call.getData().toString());

		// A long press on the match gives a menu. Item 0 opens Newsmstext for the first number,
		// and item 1 views the contact by the id that addContact returned.
		longPress(dial.phoneMatchList, 0);
		dial.dialogListView.performItemClick(null, 0, 0);
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals(Newsmstext.class.getName(), sms.getComponent().getClassName());
		assertEquals("13900001111", sms.getStringExtra("phone"));
		longPress(dial.phoneMatchList, 0);
		dial.dialogListView.performItemClick(null, 1, 0);
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + li, view.getData().toString());
	}

	@Test
	public void callsGoDirectOrByCallBackAsTheCallModeSays() throws Exception {
		loginAs("13800000001", "123456");
		openDial();
		// Direct mode: the call starts ACTION_CALL, the app writes a record of type 4 and the
		// input is cleared.
		Data.callMode = 1;
		type("13900001111");
		pressCall();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001111", call.getData().toString());
		assertEquals(1, appRecords("4"));
		assertEquals("", input());

		// After switching to call back, tapping the recent row for that number starts SendBack for
		// a result and writes a record of type 5.
		Data.callMode = 2;
		waitForCalls(1);
		ListView list = (ListView) home.findViewById(R.id.dialoldcalllist);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent back = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(SendBack.class.getName(), back.getComponent().getClassName());
		assertEquals(1, appRecords("5"));
		// Building SendBack from that intent sends the request to the server, whose lastCalls
		// keeps the phone it received; the status text confirms the send.
		final SendBack sendBack = Robolectric.buildActivity(SendBack.class, back).setup().get();
		waitFor(() -> "回拨请求已发送，请注意接听来电".equals(
				((TextView) sendBack.findViewById(R.id.send_back_status)).getText().toString()));
		assertEquals("13900001111", server.lastCalls.get("callBack").get("phone"));

		// The row now counts both calls. With the balance set to 0.00, a second call back is
		// refused with the top-up message.
		waitFor(() -> dial.recentCallAdapter.getItem(0).getCallCount() == 2);
		server.account("13800000001").put("mainAmount", "0.00");
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("余额不足，请充值后再拨打", callBackResult(home));
	}

	@Test
	public void theTypedNumberIsSavedAsANewOrAnExistingContact() throws Exception {
		openDial();
		type("13900001111");
		// The add button offers a menu: item 0 inserts a new contact with the typed number as its
		// phone, and item 1 opens the platform's insert-or-edit flow.
		dial.addContactButton.performClick();
		assertEquals("新建联系人", dial.dialogListView.getItemAtPosition(0));
		dial.dialogListView.performItemClick(null, 0, 0);
		Intent insert = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("13900001111", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		dial.addContactButton.performClick();
		dial.dialogListView.performItemClick(null, 1, 0);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void theKeypadHidesAndTheDialSettingsAreKept() {
		openDial();
		// The toggle hides the key rows, and a second press shows them again.
		home.findViewById(R.id.dialupdown).performClick();
		assertEquals(View.GONE, dial.keyRow1Layout.getVisibility());
		home.findViewById(R.id.dialupdown).performClick();
		assertEquals(View.VISIBLE, dial.keyRow4Layout.getVisibility());

		// keyButtons[12] is a key past the ten digits; it opens the screen that the settings
		// activity is built from below.
		dial.keyButtons[12].performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		DialSettingActivity setting = Robolectric.buildActivity(DialSettingActivity.class, settings).setup().get();
		((RadioButton) setting.findViewById(R.id.dial_setting_mode_direct)).performClick();
		// After choosing direct mode, opens the style screen, picks the option at realativelayout4
		// and leaves.
		setting.findViewById(R.id.dial_setting_style).performClick();
		DialTypeActivity type = Robolectric.buildActivity(DialTypeActivity.class, shadowOf(setting).getNextStartedActivity())
				.setup().get();
		type.findViewById(R.id.realativelayout4).performClick();
		type.findViewById(R.id.more_dial_back).performClick();

		// Overwrites the statics before opening a new settings screen. It still shows direct mode
		// and the chosen style, so it reads the kept settings rather than these fields.
		Data.callMode = 2;
		Data.dialStyle = 3;
		setting = Robolectric.buildActivity(DialSettingActivity.class).setup().get();
		assertTrue(((RadioButton) setting.findViewById(R.id.dial_setting_mode_direct)).isChecked());
		assertEquals("回拨优先", ((TextView) setting.findViewById(R.id.dial_setting_style_value)).getText().toString());
	}

	@Test
	public void theBalanceShowsAndANearExpiryIsRemindedOnceADay() throws Exception {
		openDial();
		// Before login a tap on the balance opens a dialog; after login the same tap opens
		// AccountInfoActivity.
		home.findViewById(R.id.showmoneytext).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		home.finish();

		loginAs("13800000001", "123456");
		Calendar day = Calendar.getInstance();
		// An expiry 10 days ahead makes the opened tab show a reminder that names 10 days; its
		// charge button opens the recharge screen.
		day.add(Calendar.DAY_OF_MONTH, 10);
		String inTenDays = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
		server.account("13800000001").put("mainExpire", inTenDays);
		openDial();
		waitFor(() -> "58.60".equals(dial.balanceText.getText().toString()));
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertTrue(reminder.isShowing());
		assertEquals("您的账户还有10天到期，请及时充值。", ((TextView) reminder.findViewById(R.id.textcon)).getText().toString());
		reminder.findViewById(R.id.buttoncharge).performClick();
		assertEquals("com.mirera.androidzb.wxapi.QuickRechargeActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.showmoneytext).performClick();
		assertEquals(AccountInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.finish();

		// Counting the shown dialogs before reopening proves that a second open on the same day
		// adds no reminder.
		int shown = ShadowDialog.getShownDialogs().size();
		openDial();
		waitFor(() -> "58.60".equals(dial.balanceText.getText().toString()));
		assertEquals("no second reminder", shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void closingTheHomeScreenStopsWatchingTheCallLogAndTheCallState() throws Exception {
		ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		// Setup registers a call-log observer, and destroying the activity must remove exactly
		// one.
		int observers = shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).size();
		controller.destroy();
		assertEquals(observers - 1, shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).size());

		// isToUpdateValue is cleared first, so a listener still registered that sets it on the
		// off-hook-to-idle change makes the check fail.
		DialFragment.isToUpdateValue = false;
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertFalse("the closed dial tab still hears the call state", DialFragment.isToUpdateValue);
	}
}
