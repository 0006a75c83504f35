/*
 * Robolectric tests for the message center, its per-category lists and the system message screens.
 * Messages are added to the fake server's account, and openCenter waits until the center has
 * synced into the local message store. Category positions in the center are fixed: 0 is the
 * account category with type "8", 1 holds type "9", and 3 holds the offers category with a link.
 * The tests read unread counts through category beans and straight from the message table, and
 * they check a per-account unread badge total kept in Data.
 */
package com.mirera.androidzb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.DialQQList;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.MessageCenterBean;
import com.mirera.androidzb.bean.SysMsgBean;
import com.mirera.androidzb.fragment.HomeFragmentActivity;
import com.mirera.androidzb.pullrefresh.PullToRefreshListView;
import com.mirera.androidzb.wxapi.QuickRechargeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import unnamed.LoadingState.State;
import unnamed.MessageCenterAdapter;
import unnamed.MessageListAdapter;
import unnamed.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {

	/**
	 * Adds a message to the first account's server-side list. summaryType decides which screen a
	 * tap opens, and the date string controls newest-first ordering.
	 */
	private void addServerMessage(int id, String type, String summaryType, String url, String day) throws Exception {
		server.account("13800000001").getJSONArray("messages").put(new JSONObject().put("msg_id", id).put("messageType", type)
				.put("title", "消息" + id).put("content", "内容" + id).put("summary_type", summaryType).put("summary_url", url)
				.put("created_time", day));
	}

	/**
	 * Kept so that a test can send a new intent to the same running center and make it sync again.
	 */
	private ActivityController<MessageCenterActivity> centerController;

	private MessageCenterActivity openCenter() throws Exception {
		loginAs("13800000001", "123456");
		centerController = Robolectric.buildActivity(MessageCenterActivity.class).setup();
		final MessageCenterActivity center = centerController.get();
		// Returns once the fixture's own messages are in: one unread message in category 3, and
		// two rows in the store.
		waitFor(() -> "1".equals(category(center, 3).getRed_num()) && new MessageStore(app).loadMessages().size() == 2);
		return center;
	}

	private static MessageCenterBean category(MessageCenterActivity center, int position) {
		// Reads the bean behind a category row. Its red count is a string, so comparisons use "0",
		// "1" and so on.
		return (MessageCenterBean) ((MessageCenterAdapter) center.listView.getAdapter()).getItem(position);
	}

	private MessageListSuperActivity openCategory(MessageCenterActivity center, int position) throws Exception {
		// The click starts the category list. That intent is then built into a real activity,
		// because Robolectric does not launch started activities by itself.
		center.listView.performItemClick(null, position, position);
		final MessageListSuperActivity list = Robolectric
				.buildActivity(MessageListSuperActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		// Waits until the list has either rows or its empty layout showing, so it works for a
		// category with messages and for one emptied by deletion.
		waitFor(() -> list.adapter.getCount() > 0 || list.emptyLayout.getVisibility() == View.VISIBLE);
		return list;
	}

	/**
	 * Counts unread rows of one message type directly in the local table, where read state is
	 * stored as the string '0'.
	 */
	private static long unread(Context context, String type) {
		return DatabaseUtils.queryNumEntries(Data.getDatabase(context), "message_tb", "messageType = ? AND isRead = '0'",
				new String[] { type });
	}

	@Test
	public void theCenterShowsCategoriesWithUnreadDotsAndKeepsNewMessages() throws Exception {
		MessageCenterActivity center = openCenter();
		assertEquals("8", category(center, 0).getMessageType());
		assertEquals("充值到账", category(center, 0).getTitle());
		// A category with no unread messages has a red count of "0", and its row hides the dot, as
		// checked below.
		assertEquals("0", category(center, 1).getRed_num());
		assertEquals("1", category(center, 3).getRed_num());
		View row = center.listView.getAdapter().getView(1, null, center.listView);
		assertEquals(View.GONE, row.findViewById(R.id.message_item_dot).getVisibility());
		// The badge total is stored per account under the username followed by a fixed suffix. The
		// fixture starts it at 3.
		assertEquals(3, Data.getInt("13800000001msgRedIcon"));

		addServerMessage(4, "9", "", "", "2026-12-14 08:00:00");
		final MessageCenterActivity same = center;
		// Delivering a new intent to the live activity makes it sync again without recreating it,
		// so the same instance is polled below.
		centerController.newIntent(new Intent());
		waitFor(() -> "1".equals(category(same, 1).getRed_num()));
		assertEquals("消息4", category(center, 1).getTitle());
		assertEquals(1, unread(app, "9"));
		// The one new unread message raises the stored badge total from 3 to 4 and adds one unread
		// type-"9" row in the store.
		assertEquals(4, Data.getInt("13800000001msgRedIcon"));
	}

	@Test
	public void aCategoryShowsItsNewestPageLoadsMoreAtTheBottomAndIsMarkedRead() throws Exception {
		// Twenty-five type-8 messages are added, one per day, so the message with the highest id
		// is the newest.
		for (int i = 10; i < 35; i++) {
			addServerMessage(i, "8", "5", "", String.format("2026-12-%02d 10:00:00", i - 9));
		}
		// An extra message dated well before the rest, so it sorts below all of them.
		addServerMessage(40, "8", "5", "", "2025-01-01 10:00:00");
		final MessageCenterActivity center = openCenter();
		// Waiting for the full unread count confirms the whole batch has synced before the
		// category is opened.
		waitFor(() -> "27".equals(category(center, 0).getRed_num()));
		MessageListSuperActivity list = openCategory(center, 0);
		// Only the first page of 20 is shown, newest first, so the top row is message 34.
		assertEquals(20, list.adapter.getCount());
		assertEquals("消息34", list.adapter.getData().get(0).getTitle());
		// Opening a category marks all of its messages read in the store, and the center's red
		// count follows to "0".
		assertEquals(0, unread(app, "8"));
		waitFor(() -> "0".equals(category(center, 0).getRed_num()));

		PullToRefreshListView refresh = (PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview);
		ListView rows = refresh.getRefreshableView();
		// A negative top padding means the pull-to-refresh header is hidden while the list is
		// idle.
		assertTrue(refresh.getPaddingTop() < 0);
		// Selecting near the end puts the last rows on screen, and the idle scroll event then
		// triggers loading more from the footer.
		rows.setSelection(rows.getCount() - 2);
		ShadowLooper.idleMainLooper();
		refresh.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The footer switches to REFRESHING as soon as the scroll settles. Draining the looper
		// then delivers the next page.
		assertEquals(State.REFRESHING, refresh.getFooterLayout().getState());
		ShadowLooper.idleMainLooper();
		// The second page adds 6 rows for 26 in total, and it ends with the fixture's own category
		// message.
		assertEquals(26, list.adapter.getCount());
		assertEquals("充值到账", list.adapter.getData().get(25).getTitle());
		// Once the end is reached the footer shows NO_MORE_DATA, and a further idle scroll adds
		// nothing.
		assertEquals(State.NO_MORE_DATA, refresh.getFooterLayout().getState());
		refresh.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertEquals(26, list.adapter.getCount());
	}

	@Test
	public void aMessageOpensTheScreenOfItsSummaryTypeAndIsCopiedOrDeletedOnLongPress() throws Exception {
		// Targets indexed by summary type minus one. Type 8 opens nothing, and types 10, 12 and 14
		// all return to the home activity.
		String[] expected = { TimingCallbackActivity.class.getName(), FeedbackActivity.class.getName(),
				DialSettingActivity.class.getName(), MyRecordActivity.class.getName(), MainAccountPayActivity.class.getName(),
				AccountGiveActivity.class.getName(), QuickCallSetting.class.getName(), null,
				PhoneNumberAuthenticateActivity.class.getName(), HomeFragmentActivity.class.getName(),
				QuickRechargeActivity.class.getName(), HomeFragmentActivity.class.getName(), DialQQList.class.getName(),
				HomeFragmentActivity.class.getName() };
		for (int type = 1; type <= 14; type++) {
			// The day is 15 minus the type, so type 1 is newest and sits at row 0. Type n is
			// therefore at row n - 1, which the click loop below relies on.
			addServerMessage(100 + type, "9", String.valueOf(type), "", String.format("2026-12-%02d 09:00:00", 15 - type));
		}
		MessageCenterActivity center = openCenter();
		MessageListSuperActivity list = openCategory(center, 1);
		for (int type = 1; type <= 14; type++) {
			list.listView.performItemClick(null, type - 1, 0);
			Intent next = shadowOf(list).getNextStartedActivity();
			// For a summary type with no target, no activity is started and the queue yields null.
			if (type == 8) {
				assertNull(next);
			} else {
				assertEquals(expected[type - 1], next.getComponent().getClassName());
			}
			// Type 10 goes to the home activity and selects tab index 2.
			if (type == 10) {
				assertEquals(2, next.getIntExtra(HomeFragmentActivity.TAB_INDEX_KEY, -1));
			}
		}

		MessageListSuperActivity offers = openCategory(center, 3);
		offers.listView.performItemClick(null, 0, 0);
		// A tap on the offers message opens the browse screen with the message's own summary URL.
		assertEquals("http://www.example.com/huodong.html",
				shadowOf(offers).getNextStartedActivity().getStringExtra(BrowseActivity.EXTRA_URL));
		// A long press opens an action dialog. The copy action puts the message content, not its
		// title, on the clipboard.
		offers.listView.getOnItemLongClickListener().onItemLongClick(offers.listView, null, 0, 0);
		Dialog actions = ShadowDialog.getLatestDialog();
		actions.findViewById(R.id.copy_ll).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("充100送50，活动进行中", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The listener is called again, but the test clicks through the dialog reference from the
		// first long press.
		offers.listView.getOnItemLongClickListener().onItemLongClick(offers.listView, null, 0, 0);
		actions.findViewById(R.id.delete_ll).performClick();
		ShadowLooper.idleMainLooper();
		// Deleting the only offers message empties the list, shows the empty layout, and leaves
		// the center's category with no title.
		assertEquals(0, offers.adapter.getCount());
		assertEquals(View.VISIBLE, offers.emptyLayout.getVisibility());
		assertNull(category(center, 3).getTitle());
		// Reopening the category still shows nothing, so the deletion reached the local store and
		// did not only change the adapter.
		assertEquals(0, openCategory(center, 3).adapter.getCount());

		MessageListSuperActivity account = openCategory(center, 0);
		account.listView.getOnItemLongClickListener().onItemLongClick(account.listView, null, 0, 0);
		// For account-category messages the action dialog hides the copy option.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.copy_ll).getVisibility());
	}

	@Test
	public void systemMessagesSyncListDeleteMarkReadAndOpenTheirLinks() throws Exception {
		loginAs("13800000001", "123456");
		// Starts the badge total at 2 so the test can see the system message screen reset it to 0.
		Data.putInt("13800000001msgRedIcon", 2);
		// The notification flag is set as if the screen had been opened from a notification. The
		// screen then syncs two system messages from the server.
		final SystemMsgActivity screen = Robolectric.buildActivity(SystemMsgActivity.class,
				new Intent().putExtra(SystemMsgActivity.FROM_NOTIFICATION_KEY, true)).setup().get();
		waitFor(() -> screen.adapter.getCount() == 2);
		assertEquals(0, Data.getInt("13800000001msgRedIcon"));
		List<SysMsgBean> shown = screen.adapter.getMessages();
		assertEquals("新功能上线", shown.get(0).getTitle());

		screen.listView.performItemClick(null, 0, 0);
		assertEquals("http://www.example.com/news.html",
				shadowOf(screen).getNextStartedActivity().getStringExtra(BrowseActivity.EXTRA_URL));
		// Tapping a message opens its link and also marks it read in the store.
		assertEquals(1, new MessageStore(app).loadMessages().get(0).getIsread());

		screen.titleRightTxt.performClick();
		assertTrue(((MessageListAdapter) screen.adapter).isEditMode());
		// With edit mode on but nothing selected, delete removes nothing.
		screen.findViewById(R.id.del_btn).performClick();
		assertEquals(2, screen.adapter.getCount());
		// In edit mode a row click selects the row rather than opening it. Deleting the selection
		// then also leaves edit mode.
		screen.listView.performItemClick(null, 0, 0);
		screen.findViewById(R.id.del_btn).performClick();
		assertEquals(1, screen.adapter.getCount());
		assertFalse(screen.adapter.isEditMode());
		assertEquals("系统维护通知", new MessageStore(app).loadMessages().get(0).getTitle());

		screen.titleRightTxt.performClick();
		screen.findViewById(R.id.setting_isread_btn).performClick();
		assertEquals(1, new MessageStore(app).loadMessages().get(0).getIsread());
		// Mark-read updates the store and also the bean objects in the list fetched earlier. Both
		// hold the same flag.
		assertEquals(1, shown.get(0).getIsread());

		SysMsgBean message = shown.get(0);
		// The detail screen takes the bean as an intent extra, which is why the class can be
		// passed in an intent.
		SystemMsgDetailActivity detail = Robolectric.buildActivity(SystemMsgDetailActivity.class,
				new Intent().putExtra(SystemMsgActivity.SYS_MSG_BEAN_KEY, message)).setup().get();
		assertEquals("12月20日凌晨2点至4点系统维护",
				((TextView) detail.findViewById(R.id.system_msg_description_txt)).getText().toString());
		detail.findViewById(R.id.sysMsg_url_txt).performClick();
		assertEquals("http://www.example.com/notice.html",
				shadowOf(detail).getNextStartedActivity().getStringExtra(BrowseActivity.EXTRA_URL));
		detail.findViewById(R.id.back_btn).performClick();
		assertTrue(detail.isFinishing());
	}
}
