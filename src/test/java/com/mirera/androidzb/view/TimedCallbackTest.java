/*
 * Robolectric tests for the timed call-back task list and its add/edit screen. open() builds
 * TimingCallbackActivity and holds its active and past ListViews, and tests wait for those
 * adapters to fill from a cached JSON list or from the server. The editor is driven by capturing
 * the list's for-result intent and building TimingCallbackAddActivity from it. Tests then compare
 * the saved task with the server's timedCallbacks array for the logged-in account, and hand the
 * editor's result back to the list. That account starts with two server entries, one active and
 * one past.
 */
package com.mirera.androidzb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.TimingCallbackBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import server.ApiServer;
import unnamed.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class TimedCallbackTest extends AppTestBase {
	private TimingCallbackActivity tasks;
	private ListView active;
	private ListView past;

	private void open() throws Exception {
		tasks = Robolectric.buildActivity(TimingCallbackActivity.class).setup().get();
		active = (ListView) tasks.findViewById(R.id.proceed_lv);
		past = (ListView) tasks.findViewById(R.id.expire_lv);
	}

	/**
	 * The array mixes active and past tasks. A newly added task is appended, so with the two
	 * starting entries it lands at index 2.
	 */
	private JSONArray serverTasks() throws Exception {
		return server.account("13800000001").getJSONArray("timedCallbacks");
	}

	/** Opens the add screen the way the list does, then hands its result back. */
	private TimingCallbackAddActivity editor(Intent intent) {
		// The intent must be the one the list started for result, so the editor gets the same
		// extras the list set, such as the task being edited.
		return Robolectric.buildActivity(TimingCallbackAddActivity.class, intent).setup().get();
	}

	private void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted, so the editor's fields
		// are updated before the next assertion.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tasksShowFromTheCacheThenTheServerInTheirTabs() throws Exception {
		loginAs("13800000001", "123456");
		// The cache key is the phone number plus "_timing_callback_list", and it holds the retVal,
		// activationData and pastData shape the list parses. With the server stopped, task id 9
		// can only come from this cache.
		Data.saveString("13800000001_timing_callback_list", new JSONObject().put("retVal", "0")
				.put("activationData", new JSONArray().put(new JSONObject().put("id", "9").put("loop", "0")
						.put("call_time", "2030-01-01 08:00").put("be_call_user", "13700000000")))
				.put("pastData", new JSONArray()).toString());
		server.stop();
		open();
		assertEquals("9", ((TimingCallbackBean) active.getAdapter().getItem(0)).getId());
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.not_expire_ll).getVisibility());

		// A fresh server is started and its URL written under ApiClient.SERVER_URL_KEY so the next
		// open reaches it. Its tasks then replace the cached id 9 with id 1 and one past task.
		server = new ApiServer();
		Data.getPrefs(app).edit().putString(ApiClient.SERVER_URL_KEY, server.url()).commit();
		open();
		waitFor(() -> active.getAdapter().getCount() == 1 && past.getAdapter().getCount() == 1
				&& "1".equals(((TimingCallbackBean) active.getAdapter().getItem(0)).getId()));
		assertEquals("最多保留10条过期任务", ((TextView) tasks.findViewById(R.id.save_expire_task_tv)).getText().toString());

		loginAs("13800000002", "654321");
		open();
		// Waiting also for the timedCallbacks call means the empty-state view is judged after the
		// server answered for the second account, which has no tasks.
		waitFor(() -> tasks.findViewById(R.id.initial_add_ll).getVisibility() == View.VISIBLE
				&& server.lastCalls.containsKey("timedCallbacks"));
		assertEquals(View.GONE, tasks.findViewById(R.id.tabhost).getVisibility());
	}

	@Test
	public void aTaskIsAddedWithItsDateTimeRepeatAndRemark() throws Exception {
		loginAs("13800000001", "123456");
		open();
		waitFor(() -> active.getAdapter().getCount() == 1);
		tasks.findViewById(R.id.right_add_task_btn).performClick();
		Intent add = shadowOf(tasks).getNextStartedActivityForResult().intent;
		TimingCallbackAddActivity editor = editor(add);

		editor.findViewById(R.id.add_contact_iv).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		// The number picker is opened with flag "4". The returned number's leading plus is written
		// as 00, so +8613700000001 becomes 008613700000001.
		assertEquals("4", pick.getStringExtra("flag"));
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectNumKey", "+8613700000001"));
		assertEquals("008613700000001", ((EditText) editor.findViewById(R.id.call_number_edt)).getText().toString());
		((EditText) editor.findViewById(R.id.call_number_edt)).setText("13700000001");

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		editor.findViewById(R.id.call_date_tv).performClick();
		AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = (DatePicker) dateDialog.findViewById(R.id.date_picker);
		// The date picker must not allow dates 31 days or more ahead of now.
		assertTrue(date.getMaxDate() < System.currentTimeMillis() + 31L * 24 * 3600 * 1000);
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		confirm(dateDialog);

		editor.findViewById(R.id.call_time_tv).performClick();
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker time = (TimePicker) timeDialog.findViewById(R.id.time_picker);
		// Picking 07:06 must show 07:30 in the time field, and that shown time is what ends up in
		// call_time.
		time.setCurrentHour(7);
		time.setCurrentMinute(6);
		confirm(timeDialog);
		assertEquals("07:30", ((TextView) editor.findViewById(R.id.call_time_tv)).getText().toString());

		editor.findViewById(R.id.loop_tv).performClick();
		// Choosing the weekly row in the repeat dialog must save loop "2" together with a week_no
		// for the chosen day.
		ShadowDialog.getLatestDialog().findViewById(R.id.loop_week_ll).performClick();
		((EditText) editor.findViewById(R.id.remark_edt)).setText("提醒开会");
		editor.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> editor.isFinishing());
		JSONObject saved = serverTasks().getJSONObject(2);
		assertEquals("13700000001", saved.getString("be_call_user"));
		assertEquals("2", saved.getString("loop"));
		assertTrue(saved.getString("call_time").endsWith(" 07:30"));
		// week_no maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to Monday 1 through Sunday 7.
		// A Monday gives (2 + 5) % 7 + 1 = 1, and a Sunday gives (1 + 5) % 7 + 1 = 7.
		assertEquals(String.valueOf((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1), saved.getString("week_no"));
		assertEquals("提醒开会", saved.getString("remark"));

		// The original request intent and the editor's result intent go back to the list, which
		// then reloads and shows two active tasks.
		shadowOf(tasks).receiveResult(add, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		waitFor(() -> active.getAdapter().getCount() == 2);

		// Clearing the active network makes OK on a fresh editor show the no-network toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TimingCallbackAddActivity offline = editor(add);
		offline.findViewById(R.id.ok_btn).performClick();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTappedTaskOpensFilledAndItsChangeIsSaved() throws Exception {
		loginAs("13800000001", "123456");
		open();
		waitFor(() -> active.getAdapter().getCount() == 1);
		active.performItemClick(null, 0, 0);
		Intent edit = shadowOf(tasks).getNextStartedActivityForResult().intent;
		TimingCallbackAddActivity editor = editor(edit);
		// Tapping an active task opens the editor in edit mode, filled from that task: title,
		// number, repeat text with time, and remark.
		assertEquals("修改任务", ((TextView) editor.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("13900001111", ((EditText) editor.findViewById(R.id.call_number_edt)).getText().toString());
		assertEquals("每天 08:30", ((TextView) editor.findViewById(R.id.loop_tv)).getText().toString());
		assertEquals("叫醒", ((EditText) editor.findViewById(R.id.remark_edt)).getText().toString());
		((EditText) editor.findViewById(R.id.remark_edt)).setText("起床");
		editor.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> editor.isFinishing());
		// Saving the edited remark changes the first server entry in place, and the array stays at
		// two entries.
		assertEquals("起床", serverTasks().getJSONObject(0).getString("remark"));
		assertEquals(2, serverTasks().length());
	}

	@Test
	public void aHeldTaskIsDeletedAfterConfirming() throws Exception {
		loginAs("13800000001", "123456");
		open();
		waitFor(() -> active.getAdapter().getCount() == 1);
		active.getOnItemLongClickListener().onItemLongClick(active, null, 0, 0);
		Dialog menu = ShadowDialog.getLatestDialog();
		// The delete row in the long-press dialog removes the task from both the server and the
		// list. One server entry is left, and the empty active-tab view is shown.
		menu.findViewById(R.id.delete_ll).performClick();
		waitFor(() -> active.getAdapter().getCount() == 0);
		assertEquals(1, serverTasks().length());
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.not_proceed_ll).getVisibility());
	}

	@Test
	public void helpOpensItsPage() throws Exception {
		loginAs("13800000001", "123456");
		open();
		tasks.findViewById(R.id.help_btn).performClick();
		Intent help = shadowOf(tasks).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), help.getComponent().getClassName());
		// The help page URL is the configured server URL plus a fixed path, passed to
		// BrowseActivity under urlKey.
		assertEquals(server.url() + "/application/views/help/help001.html", help.getStringExtra("urlKey"));
	}
}
