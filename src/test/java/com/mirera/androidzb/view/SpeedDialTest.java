/*
 * Robolectric tests for the nine-slot speed-dial grid. Each test logs in through AppTestBase,
 * builds QuickCallSetting with open(), and waits for the server's slots to reach the grid adapter
 * before acting. Slots are addressed by their 1-based number and read back through the adapter.
 * The tests cover names matched from device contacts, the contact-picker round trip, dialing, and
 * the long-press edit and delete menu, checked against the local cache,
 * ApplicationBase.quickCallMap and the server's account JSON.
 */
package com.mirera.androidzb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.QuickCallSettingBean;
import com.mirera.select.city.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ContactStore;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest extends AppTestBase {
	/**
	 * Kept so a test can later deliver a new intent to the same grid activity, as the picker round
	 * trip does.
	 */
	private ActivityController<QuickCallSetting> controller;
	private QuickCallSetting grid;
	private GridView cells;

	private void open() throws Exception {
		controller = Robolectric.buildActivity(QuickCallSetting.class).setup();
		grid = controller.get();
		cells = (GridView) grid.findViewById(R.id.call_setting_gv);
	}

	/**
	 * Slots are numbered 1 to 9 while adapter positions start at 0, so slot 1 reads position 0; an
	 * empty slot comes back as null.
	 */
	private QuickCallSettingBean slot(int number) {
		return (QuickCallSettingBean) cells.getAdapter().getItem(number - 1);
	}

	private void waitForSlot(final int number, final String phone) throws Exception {
		// The null check comes first because the adapter may still hold empty slots before the
		// server reply arrives; polling ends only when the slot holds the given phone.
		waitFor(() -> slot(number) != null && phone.equals(slot(number).getCallPhone()));
	}

	@Test
	public void theNineSlotsComeFromTheServerWithContactNames() throws Exception {
		open();
		// Without a login the grid shows a dialog instead of loading slots, and that activity is
		// finished before the logged-in run.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		grid.finish();

		device.addContact("爸爸", "13800000011");
		loginAs("13800000001", "123456");
		open();
		waitForSlot(1, "13800000011");
		assertEquals("爸爸", slot(1).getCallName());
		assertEquals("110", slot(3).getCallPhone());
		assertEquals(9, cells.getAdapter().getCount());
		// The loaded slots are also cached in preferences under the phone number plus
		// "_quickcall".
		assertTrue(Data.getPreference("13800000001_quickcall").contains("13800000011"));
	}

	@Test
	public void anEmptySlotIsFilledFromAContactOrTheTypedNumber() throws Exception {
		device.addContact("李四", "13900001111", "02088886666");
		// Contacts are read and the main looper idled before login, so the contact store already
		// holds 李四 when the picker is built.
		ContactStore.getInstance().readContacts(app);
		ShadowLooper.idleMainLooper();
		loginAs("13800000001", "123456");
		open();
		waitForSlot(1, "13800000011");
		// Clicking position 1 means slot 2, so the picker intent carries chooseId 2.
		cells.performItemClick(null, 1, 1);
		Intent pick = shadowOf(grid).getNextStartedActivity();
		assertEquals(2, pick.getIntExtra("chooseId", -1));
		QuickCallSettingAddContact picker = Robolectric.buildActivity(QuickCallSettingAddContact.class, pick).setup().get();
		ListView contacts = (ListView) picker.findViewById(R.id.listcontactsPhone);
		SideBar bar = (SideBar) picker.findViewById(R.id.sidrbar);
		// The bar is laid out 270 pixels high and touched at y = 11 * 10 + 5 = 115; that touch
		// must select the first contact row, which sits right after the list's header views.
		bar.layout(0, 0, 20, 270);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 11 * 10 + 5, 0));
		assertEquals(contacts.getHeaderViewsCount(), contacts.getSelectedItemPosition());
		contacts.getAdapter().getView(contacts.getHeaderViewsCount(), null, contacts).performClick();
		// The contact has two numbers, and dialog item 1 puts the second one, 02088886666, into
		// the input field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TextView input = (TextView) picker.findViewById(R.id.autocomplete);
		assertEquals("02088886666", input.getText().toString());
		picker.findViewById(R.id.contectadd).performClick();
		waitFor(() -> picker.isFinishing());
		assertEquals("02088886666", server.account("13800000001").getJSONObject("quickCalls").getString("number2"));

		// Handing the picker's outgoing intent to the grid through newIntent updates slot 2 in the
		// adapter and in ApplicationBase.quickCallMap, which is keyed by slot number.
		controller.newIntent(shadowOf(picker).getNextStartedActivity());
		assertEquals("02088886666", slot(2).getCallPhone());
		assertEquals("李四", slot(2).getCallName());
		assertEquals("02088886666", ApplicationBase.quickCallMap.get(2));
	}

	@Test
	public void contactsReadAfterThePickerOpensShowInIt() throws Exception {
		// The picker is built before any contact is read, so its list only becomes shown when the
		// later read reaches the already open picker.
		QuickCallSettingAddContact picker = Robolectric.buildActivity(QuickCallSettingAddContact.class).setup().get();
		device.addContact("李四", "13900001111");
		ContactStore.getInstance().readContacts(app);
		waitFor(() -> picker.findViewById(R.id.listcontactsPhone).isShown());
	}

	@Test
	public void aSlotIsCalledAndABalanceRefusalIsShown() throws Exception {
		loginAs("13800000001", "123456");
		open();
		waitForSlot(3, "110");
		// Position 2 is slot 3, which holds 110 and is dialed at once with an ACTION_CALL tel:
		// intent.
		cells.performItemClick(null, 2, 2);
		Intent emergency = shadowOf(grid).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, emergency.getAction());
		assertEquals("tel:110", emergency.getData().toString());

		// With callMode set to 2, tapping slot 1 is not checked as a tel: intent. The server
		// balance is set to 0.00 before callBackResult reads the outcome, which must be the
		// refusal text.
		Data.callMode = 2;
		cells.performItemClick(null, 0, 0);
		server.account("13800000001").put("mainAmount", "0.00");
		assertEquals("余额不足，请充值后再拨打", callBackResult(grid));
	}

	@Test
	public void theLongPressMenuEditsOrDeletesASlot() throws Exception {
		loginAs("13800000001", "123456");
		open();
		waitForSlot(1, "13800000011");
		cells.getOnItemLongClickListener().onItemLongClick(cells, null, 0, 0);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
		// Menu item 0 edits: it starts the picker for slot 1, so chooseId is 1.
		menu.performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(grid).getNextStartedActivity().getIntExtra("chooseId", -1));

		cells.getOnItemLongClickListener().onItemLongClick(cells, null, 0, 0);
		menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
		// Menu item 1 deletes: the slot's entry in quickCallMap becomes an empty string, the
		// server's number1 is cleared, and the adapter returns null for slot 1.
		menu.performItemClick(null, 1, 1);
		waitFor(() -> "".equals(ApplicationBase.quickCallMap.get(1)));
		assertEquals("", server.account("13800000001").getJSONObject("quickCalls").getString("number1"));
		assertEquals(null, slot(1));
	}

}
