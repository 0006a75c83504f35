/*
 * Robolectric tests for the call recording list and player. Each recording is an empty file under
 * the app's files dir, a row in the record table, and a ShadowMediaPlayer entry giving its length,
 * so the player can prepare it. The list shows only the logged-in account's recordings, newest
 * first. The tests cover display formats, playback with seeking, and deletion from both the list
 * and the player.
 */
package com.mirera.androidzb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.RecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest extends AppTestBase {

	private File addRecording(String account, String name, String start, int seconds) throws Exception {
		// The file name is the digits of the start time, so each start time gives a separate file.
		File file = new File(app.getFilesDir(), "record/" + start.replaceAll("\\D", "") + ".amr");
		file.getParentFile().mkdirs();
		// Creates an empty file. Only its existence is checked, and playback data comes from the
		// registered media info.
		new FileOutputStream(file).close();
		ContentValues values = new ContentValues();
		values.put("mirera_account", account);
		values.put("call_contact_name", name);
		// Duration is stored as a string of seconds.
		values.put("record_duration", String.valueOf(seconds));
		values.put("record_storage", "手机存储");
		values.put("record_start_time", start);
		values.put("record_file_storage_path", file.getPath());
		// Rows are marked saved and not deleted, which is the state the list shows.
		values.put("record_file_is_save", "1");
		values.put("record_file_is_delete", "0");
		Data.getDatabase(app).insert("record_tb", null, values);
		// Registers the length in milliseconds for this path. Without it the shadow media player
		// has no info for the data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return file;
	}

	/**
	 * Clicks the positive button of the latest alert dialog and drains the looper, so the action
	 * it confirms has finished before the test goes on.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private MyRecordActivity openList() throws Exception {
		final MyRecordActivity list = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
		// The list is loaded asynchronously. It is ready when either the bottom bar or the empty
		// layout becomes visible.
		waitFor(() -> list.findViewById(R.id.bottom_ll).getVisibility() == View.VISIBLE
				|| list.findViewById(R.id.no_record_ll).getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void theAccountsRecordingsShowNewestFirst() throws Exception {
		addRecording("13800000001", "张三", "2026-12-01 09:00:00", 75);
		addRecording("13800000001", "李四", "2026-12-03 18:30:00", 3700);
		// A recording of another account, which must not appear in the list.
		addRecording("13800000002", "王五", "2026-12-02 10:00:00", 10);
		loginAs("13800000001", "123456");
		MyRecordActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.system_msg_listView);
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("李四", ((TextView) first.findViewById(R.id.record_item_name)).getText().toString());
		// The start time is shown without seconds.
		assertEquals("2026-12-03 18:30", ((TextView) first.findViewById(R.id.record_item_time)).getText().toString());
		// 3700 seconds is 1 hour, 1 minute and 40 seconds, shown as h:mm:ss when there is at least
		// one hour.
		assertEquals("1:01:40", ((TextView) first.findViewById(R.id.record_item_duration)).getText().toString());

		loginAs("13800000003", "x");
		list = openList();
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_record_ll).getVisibility());

		// With no account logged in, the screen asks for login and shows the empty layout.
		loginAs("", "");
		list = openList();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_record_ll).getVisibility());
	}

	@Test
	public void aRecordingPlaysPausesAndSeeks() throws Exception {
		addRecording("13800000001", "张三", "2026-12-01 09:00:00", 90);
		loginAs("13800000001", "123456");
		MyRecordActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.system_msg_listView);
		rows.performItemClick(null, 0, 0);
		RecordPlayActivity player = Robolectric.buildActivity(RecordPlayActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		// The player shows the total as mm:ss, so 90 seconds is 01:30.
		assertEquals("01:30", ((TextView) player.findViewById(R.id.duration_tv)).getText().toString());

		final ImageButton play = (ImageButton) player.findViewById(R.id.btn_play);
		play.performClick();
		assertEquals(R.drawable.record_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		final SeekBar bar = (SeekBar) player.findViewById(R.id.record_play_seekbar);
		// Advancing the looper 45 seconds moves shadow playback and the progress updates. The bar
		// reaches about half, so the test only requires at least 40.
		ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
		waitFor(() -> bar.getProgress() >= 40);
		play.performClick();
		assertEquals(R.drawable.record_play, shadowOf(play.getDrawable()).getCreatedFromResId());

		// Calls ProgressBar's internal setter with the from-user flag set, so the seek bar reports
		// a user seek the way a drag would.
		ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
				ClassParameter.from(int.class, 20), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
		ShadowLooper.idleMainLooper();
		// Progress 20 on a 90-second recording maps to 18 seconds, which suggests the bar runs
		// from 0 to 100.
		assertEquals("00:18", ((TextView) player.findViewById(R.id.current_time_tv)).getText().toString());
	}

	/**
	 * A list row is deleted first. The remaining recording is then opened in the player, exported,
	 * and deleted from there, and each step is checked against the files on disk.
	 */
	@Test
	public void recordingsAreDeletedFromTheListOrThePlayerAndTheExportSaysWhere() throws Exception {
		File first = addRecording("13800000001", "张三", "2026-12-01 09:00:00", 30);
		File second = addRecording("13800000001", "李四", "2026-12-02 09:00:00", 40);
		loginAs("13800000001", "123456");
		MyRecordActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.system_msg_listView);

		list.findViewById(R.id.title_right_txt).performClick();
		// The list is newest first, so row 1 is the older recording, which is the first file
		// created.
		rows.performItemClick(null, 1, 1);
		list.findViewById(R.id.del_btn).performClick();
		// Deletion waits for the dialog to be confirmed. The row count and the file checks only
		// hold after confirm() has clicked and drained the looper.
		confirm();
		assertEquals(1, rows.getAdapter().getCount());
		assertFalse(first.exists());
		assertTrue(second.exists());

		rows.performItemClick(null, 0, 0);
		RecordPlayActivity player = Robolectric.buildActivity(RecordPlayActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		player.findViewById(R.id.record_export_iv).performClick();
		AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
		// The export dialog's message names the directory under the app's files dir where
		// recordings are kept.
		assertTrue(((TextView) export.findViewById(android.R.id.message)).getText().toString().contains("files/record"));

		player.findViewById(R.id.record_delete_iv).performClick();
		confirm();
		// Deleting from the player finishes it and removes the file.
		assertTrue(player.isFinishing());
		assertFalse(second.exists());
		// The list updates after the player returns. The looper is drained so the empty state is
		// shown.
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_record_ll).getVisibility());
	}
}
