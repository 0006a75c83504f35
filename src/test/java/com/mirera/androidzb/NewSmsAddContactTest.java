package com.mirera.androidzb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;

import unnamed.ContactStore;

@RunWith(RobolectricTestRunner.class)
public class NewSmsAddContactTest extends AppTestBase {
	private NewSmsAddContact picker;

	private int row(String name) {
		List<HashMap<String, Object>> rows = picker.contactList;
		for (int i = 0; i < rows.size(); i++) {
			if (name.equals(rows.get(i).get(NewSmsAddContact.mapKeys[0]))) {
				return i;
			}
		}
		return -1;
	}

	private void tap(String name) {
		int i = row(name);
		View view = picker.phoneAdapter.getView(i, null, picker.contactListView);
		picker.contactListView.performItemClick(view, i + 1, i + 1);
	}

	private String selected(String name) {
		return String.valueOf(picker.contactList.get(row(name)).get(NewSmsAddContact.mapKeys[3]));
	}

	private void search(String text) throws Exception {
		picker.searchInput.setText(text);
		ShadowLooper.idleMainLooper();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void recipientsPickedForANewMessageGetItThroughThePhone() throws Exception {
		device.addContact("张三", "13800138000");
		device.addContact("李四", "13900001111");
		device.addContact("赵六", "0044123456789|13700000001");
		ContactStore.getInstance().readContacts(app);
		ShadowLooper.idleMainLooper();
		Newsmscreate.selectedContacts = null;
		Newsmscreate message = Robolectric.buildActivity(Newsmscreate.class).setup().get();
		message.findViewById(R.id.newsms_add).performClick();
		picker = Robolectric.buildActivity(NewSmsAddContact.class, shadowOf(message).getNextStartedActivity()).setup().get();
		waitFor(() -> picker.phoneAdapter != null && picker.phoneAdapter.getCount() == 3);

		tap("张三");
		search("李");
		assertEquals(1, picker.contactList.size());
		tap("李四");
		search("");
		assertEquals("1", selected("张三"));
		assertEquals("1", selected("李四"));

		tap("张三");
		tap("张三");
		assertEquals(2, picker.checkedMaps.size());
		tap("赵六");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("13700000001", picker.checkedMaps.get(2).get("Number"));

		picker.findViewById(R.id.ok_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, Newsmscreate.selectedContacts.size());
		assertEquals("李四、张三、赵六", ((TextView) message.findViewById(R.id.newsms_recipients)).getText().toString());

		ActivityController<NewSmsAddContact> reopened = Robolectric.buildActivity(NewSmsAddContact.class).setup();
		picker = reopened.get();
		waitFor(() -> picker.phoneAdapter != null && picker.phoneAdapter.getCount() == 3);
		app.sendBroadcast(new Intent(ContactStore.ACTION_CONTACT_PHONE_READ_FINISHED));
		ShadowLooper.idleMainLooper();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertEquals(3, picker.checkedMaps.size());
		assertEquals("1", selected("赵六"));

		((EditText) message.findViewById(R.id.newsms_content)).setText("明天开会");
		message.findViewById(R.id.newsms_send).performClick();
		assertEquals("13700000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("明天开会", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		final long loaders = liveLoaders();
		reopened.destroy();
		waitFor(() -> liveLoaders() == loaders - 1);
	}

	private static long liveLoaders() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("thumbnail-loader")).count();
	}
}
