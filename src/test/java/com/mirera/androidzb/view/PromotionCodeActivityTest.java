/*
 * Robolectric tests for the promotion code screen and the login dialog it shows when no one is
 * logged in. The login tests check local validation, a server refusal and a success. They then
 * check that the saved credentials come back when the welcome screen starts after the in-memory
 * values are cleared. The logged-in tests check the list of credited invites, exchanging a code
 * through the fake server, and the share intent for an invite.
 */
package com.mirera.androidzb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.Flash;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountGiveBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromotionCodeActivityTest extends AppTestBase {

	/**
	 * setup() runs the whole create-to-resume sequence, so the login dialog or the invite load has
	 * already started when this returns.
	 */
	private PromotionCodeActivity open() {
		return Robolectric.buildActivity(PromotionCodeActivity.class).setup().get();
	}

	/**
	 * Fills both fields of the login dialog, found by id in the dialog's own layout, and presses
	 * its positive button.
	 */
	private void login(AlertDialog dialog, String name, String pwd) {
		((EditText) dialog.findViewById(R.id.login_username_edt)).setText(name);
		((EditText) dialog.findViewById(R.id.login_password_edt)).setText(pwd);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void logInFromTheDialogIsCheckedAndKept() throws Exception {
		open();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		// An empty password is refused before any request, so the server records no calls.
		login(dialog, "13800000001", "");
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		assertTrue(server.lastCalls.isEmpty());

		// A wrong password is refused by the server. The dialog stays open and no username is
		// stored.
		login(dialog, "13800000001", "000000");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertEquals("", Data.username);

		login(dialog, "13800000001", "123456");
		// A successful login closes the dialog.
		waitFor(() -> !dialog.isShowing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		// the app restarts: the welcome screen restores the kept account
		Data.username = "";
		// Clearing the in-memory credentials simulates a restart, so that only what was saved can
		// fill them again.
		Data.password = "";
		// Building the welcome activity is enough to reload the saved account into Data.
		Robolectric.buildActivity(Flash.class).setup();
		assertEquals("13800000001", Data.username);
		assertEquals("123456", Data.password);
	}

	@Test
	public void loggedInTheScreenListsTheAccountsInvites() throws Exception {
		loginAs("13800000001", "123456");
		final PromotionCodeActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.duihuan_list_lv);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("新用户注册赠送3元", ((AccountGiveBean) list.getAdapter().getItem(1)).getDesc());
		// With an account already logged in, the screen does not show the login dialog.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exchangeCreditsACodeOnceAndRefusesBadInput() throws Exception {
		loginAs("13800000001", "123456");
		final PromotionCodeActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.duihuan_list_lv);
		waitFor(() -> list.getAdapter().getCount() == 2);
		EditText code = (EditText) activity.findViewById(R.id.promotion_code_edt);

		// An inner space is refused locally with a format toast, and no exchange request is sent.
		code.setText("AB CD");
		activity.findViewById(R.id.duihuan_btn).performClick();
		assertEquals("促销码格式错误，请勿包含空格", ShadowToast.getTextOfLatestToast());
		assertFalse(server.lastCalls.containsKey("exchangePromotionCode"));

		// Leading and trailing spaces are trimmed, so the server receives the bare code.
		code.setText(" GIFT10 ");
		activity.findViewById(R.id.duihuan_btn).performClick();
		// A successful exchange reloads the list. The new credit appears first, with the code in
		// its description.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("GIFT10", server.lastCalls.get("exchangePromotionCode").get("code"));
		assertTrue(((AccountGiveBean) list.getAdapter().getItem(0)).getDesc().contains("GIFT10"));
		assertEquals("", code.getText().toString());
		// The success message uses a custom toast layout, so the text is read from a view inside
		// it rather than from the toast text.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zhibo_record_sd_card_full_tv);
		assertEquals("兑换成功", toast.getText().toString());
		// The fake server's second balance after the exchange. The exact figure follows from the
		// fixture's starting balance plus the credit.
		assertEquals("15.00", server.account("13800000001").getString("secondAmount"));

		// Repeating the same code is refused by the server, and the list keeps its three entries.
		code.setText("GIFT10");
		activity.findViewById(R.id.duihuan_btn).performClick();
		waitFor(() -> "该促销码已兑换过".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void inviteRowSharesTheInvite() {
		loginAs("13800000001", "123456");
		PromotionCodeActivity activity = open();
		activity.findViewById(R.id.invite_ll).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The invite is shared through a chooser that wraps an ACTION_SEND intent. Its text
		// contains the logged-in account.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("13800000001"));
	}
}
