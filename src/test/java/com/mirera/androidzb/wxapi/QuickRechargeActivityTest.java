/*
 * Robolectric tests for the recharge screen. Products load from the server or a cache into a
 * three-item grid, the chosen product sets the description and the pay-method rows, and each row
 * starts a payment route. pay() taps rows by tag, while payRows() and dialogText() read what the
 * screen shows. The tests check the server's lastCalls and orders, toasts, dialogs and started
 * activities for the SDK and card routes, plus the monthly-plan block and the WeChat result page.
 */
package com.mirera.androidzb.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountInfoData;
import com.mirera.androidzb.view.RechargeCardPassActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickRechargeActivityTest extends AppTestBase {
	private QuickRechargeActivity recharge;

	/**
	 * Three products in the grid mark the server or cache load as done, and every test waits on
	 * this before touching pay rows.
	 */
	private QuickRechargeActivity open() throws Exception {
		recharge = Robolectric.buildActivity(QuickRechargeActivity.class).setup().get();
		final GridView grid = (GridView) recharge.findViewById(R.id.products_gv);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		return recharge;
	}

	/**
	 * Reads the description of the product now chosen; right after load that is the first product.
	 */
	private String describe() {
		return ((TextView) recharge.findViewById(R.id.choose_product_describe_tv)).getText().toString();
	}

	/** The pay rows shown, by their titles. */
	private String payRows() {
		// Each child row adds the text of its title view plus a space, and the last space is
		// trimmed, so five rows read as five titles separated by single spaces.
		ViewGroup rows = (ViewGroup) recharge.findViewById(R.id.recharge_paymethods_ll);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			titles.append(((TextView) rows.getChildAt(i).findViewById(R.id.items_body_id)).getText()).append(' ');
		}
		return titles.toString().trim();
	}

	private void pay(String method) {
		ViewGroup rows = (ViewGroup) recharge.findViewById(R.id.recharge_paymethods_ll);
		// Rows are matched by the tag of their click target, which holds a method code such as
		// "ALIPAY"; a code that no row carries clicks nothing.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i).findViewById(R.id.item_rows_id);
			if (method.equals(row.getTag())) {
				row.performClick();
			}
		}
	}

	private String dialogText() {
		// Reads the message of the newest alert dialog; callers that may run before any dialog
		// exists check for null first.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void productsComeFromTheServerAndAreKeptForNextTime() throws Exception {
		loginAs("13800000001", "123456");
		open();
		assertEquals("赠送10元话费", describe());
		assertEquals("支付宝支付 微信支付 银联支付 移动充值卡 联通充值卡", payRows());
		// The server's update time is stored under the phone number plus "_updateTime". The
		// product list is cached too, so it loads again with the server stopped.
		assertEquals("2026-12-01 10:00:00", com.mirera.androidzb.Data.getPreference("13800000001_updateTime"));
		recharge.finish();

		server.stop();
		recharge = Robolectric.buildActivity(QuickRechargeActivity.class).setup().get();
		assertEquals(3, ((GridView) recharge.findViewById(R.id.products_gv)).getAdapter().getCount());
		assertEquals("赠送10元话费", describe());
	}

	@Test
	public void choosingAProductShowsItsTextAndPayMethods() throws Exception {
		loginAs("13800000001", "123456");
		open();
		GridView grid = (GridView) recharge.findViewById(R.id.products_gv);
		// Choosing the third product swaps in its own description and narrows the pay rows to
		// three.
		grid.performItemClick(null, 2, 2);
		assertEquals("赠送50元话费，有效期一年", describe());
		assertEquals("支付宝支付 银联支付 移动充值卡", payRows());
	}

	@Test
	public void sdkPaymentsAreOrderedAndEndUnpaid() throws Exception {
		loginAs("13800000001", "123456");
		open();
		// Without WeChat installed the screen shows a dialog, yet the order request has already
		// been sent with paymethod WXPAY.
		pay("WXPAY");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您还没有安装微信，请安装后再使用微信支付".equals(dialogText()));
		assertEquals("WXPAY", server.lastCalls.get("order").get("paymethod"));

		pay("UNIONPAY");
		// UnionPay starts PayActivity for result once its order returns. That screen's result is
		// fed back, and the recharge screen stays open.
		waitFor(() -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
		Intent payScreen = shadowOf(recharge).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), payScreen.getComponent().getClassName());
		PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, payScreen).setup().get();
		shadowOf(recharge).receiveResult(payScreen, Activity.RESULT_OK, shadowOf(unionPay).getResultIntent());
		assertFalse(recharge.isFinishing());

		pay("ALIPAY");
		waitFor(() -> "ALIPAY".equals(server.lastCalls.get("order").get("paymethod")));
		// The sleep and idle let background work and posted callbacks finish, so the check that
		// the screen stays open is not made too early.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertFalse(recharge.isFinishing());
		// Three orders exist, one per route, while the main balance is still 58.60, so none of
		// them credited the account.
		assertEquals(3, server.account("13800000001").getJSONArray("orders").length());
		assertEquals("58.60", server.account("13800000001").getString("mainAmount"));
	}

	@Test
	public void aUnionPayFailureIsShownAndAResultWithoutExtrasIsIgnored() throws Exception {
		loginAs("13800000001", "123456");
		open();
		// A pay_result of fail shows the failure toast; a result with no extras changes nothing
		// and leaves the screen open.
		recharge.onActivityResult(UPPayAssistEx.REQUEST_PAY, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		recharge.onActivityResult(UPPayAssistEx.REQUEST_PAY, Activity.RESULT_OK, new Intent());
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void cardsAreCheckedBeforeTheServerRefusesThem() throws Exception {
		loginAs("13800000001", "123456");
		// isAuth is set before open so the screen reads it during setup.
		AccountInfoData.isAuth = 1;
		open();
		EditText card = (EditText) recharge.findViewById(R.id.top_up_account_id);
		EditText password = (EditText) recharge.findViewById(R.id.top_up_password_id);
		card.setText("123");
		recharge.findViewById(R.id.top_up_sumbit_id).performClick();
		// Checks run in order: an empty password is reported first, then a card number of the
		// wrong length. Neither sends a cardPay request.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		password.setText("654321");
		recharge.findViewById(R.id.top_up_sumbit_id).performClick();
		assertEquals("卡号位数不正确", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCalls.get("cardPay"));
		card.setText("1234567890123456");
		recharge.findViewById(R.id.top_up_sumbit_id).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "充值卡无效，充值失败".equals(dialogText()));
		// A 16-digit card with a password passes the local checks and reaches the server, which
		// refuses it; this form pays with method MIRERA.
		assertEquals("MIRERA", server.lastCalls.get("cardPay").get("paymethod"));

		pay("SZX");
		Intent szx = shadowOf(recharge).getNextStartedActivity();
		assertEquals(RechargeCardPassActivity.class.getName(), szx.getComponent().getClassName());
		// The SZX card screen is told to expect 17-digit cards and 18-digit passwords, and the
		// UNICOM one 15-digit cards.
		assertEquals(17, szx.getIntExtra("accountLength", 0));
		assertEquals(18, szx.getIntExtra("passwordLength", 0));
		pay("UNICOM");
		Intent unicom = shadowOf(recharge).getNextStartedActivity();
		assertEquals(15, unicom.getIntExtra("accountLength", 0));
		RechargeCardPassActivity cardScreen = Robolectric.buildActivity(RechargeCardPassActivity.class, unicom).setup().get();
		((EditText) cardScreen.findViewById(R.id.card_pass_number)).setText("123456789012345");
		((EditText) cardScreen.findViewById(R.id.card_pass_password)).setText("12345");
		cardScreen.findViewById(R.id.card_pass_submit).performClick();
		// A 5-digit password fails the card screen's local check. The 19-digit one is sent with
		// method UNICOM and refused by the server, and the card screen stays open.
		assertEquals("密码位数不正确", ShadowToast.getTextOfLatestToast());
		((EditText) cardScreen.findViewById(R.id.card_pass_password)).setText("1234567890123456789");
		cardScreen.findViewById(R.id.card_pass_submit).performClick();
		waitFor(() -> "UNICOM".equals(server.lastCalls.get("cardPay").get("paymethod")));
		waitFor(() -> "充值卡无效，充值失败".equals(dialogText()));
		assertFalse(cardScreen.isFinishing());
	}

	@Test
	public void monthlyPlansCannotRecharge() throws Exception {
		loginAs("13800000001", "123456");
		// With AllowRecharge set to "0", every method, SDK or card, shows the monthly-plan dialog,
		// sends no order and starts no activity.
		AccountInfoData.AllowRecharge = "0";
		open();
		for (String method : new String[] { "ALIPAY", "WXPAY", "UNIONPAY", "SZX", "UNICOM" }) {
			pay(method);
			assertEquals("您是包月用户，暂不能充值", dialogText());
		}
		assertNull(server.lastCalls.get("order"));
		assertNull(shadowOf(recharge).getNextStartedActivity());
	}

	@Test
	public void theHelpFoldsOutAndTheTabsSwitch() throws Exception {
		loginAs("13800000001", "123456");
		AccountInfoData.isAuth = 1;
		open();
		View tips = recharge.findViewById(R.id.direct_recharge_desc_tips_ll);
		// Each tap on the help header flips its tips between visible and gone.
		recharge.findViewById(R.id.direct_recharge_desc_rl).performClick();
		assertEquals(View.VISIBLE, tips.getVisibility());
		recharge.findViewById(R.id.direct_recharge_desc_rl).performClick();
		assertEquals(View.GONE, tips.getVisibility());

		assertEquals(View.VISIBLE, recharge.findViewById(R.id.tab_rl).getVisibility());
		android.widget.TabHost tabs = (android.widget.TabHost) recharge.findViewById(R.id.quick_recharge_tabhost);
		// Switching to the second tab shows the other-recharge panel and colours that tab's title
		// with the chosen colour.
		tabs.setCurrentTab(1);
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.other_recharge_ll).getVisibility());
		int chosen = recharge.getResources().getColor(R.color.recharge_button_choose_color);
		assertEquals(chosen, ((TextView) recharge.findViewById(R.id.other_recharge_head_tab_tv)).getCurrentTextColor());
	}

	@Test
	public void theWeChatResultIsToldAndThePageCloses() throws Exception {
		loginAs("13800000001", "123456");
		// Set up with no response to handle, the WeChat entry page closes itself at once.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		assertTrue(entry.isFinishing());

		PayResp cancel = new PayResp();
		cancel.errCode = -2;
		// The page is built without setup so onResp can be called directly; each error code shows
		// its own toast and closes the page.
		entry = Robolectric.buildActivity(WXPayEntryActivity.class).get();
		entry.onResp(cancel);
		assertEquals("已取消微信支付", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		PayResp fail = new PayResp();
		fail.errCode = -1;
		entry = Robolectric.buildActivity(WXPayEntryActivity.class).get();
		entry.onResp(fail);
		assertEquals("微信支付失败", ShadowToast.getTextOfLatestToast());

		// With a recharge screen open, a successful response closes both pages and starts the
		// service with ACTION_LOAD_ACCOUNT.
		open();
		PayResp paid = new PayResp();
		paid.errCode = 0;
		entry = Robolectric.buildActivity(WXPayEntryActivity.class).get();
		entry.onResp(paid);
		ShadowLooper.idleMainLooper();
		assertTrue(entry.isFinishing());
		assertTrue(recharge.isFinishing());
		assertEquals(com.mirera.androidzb.MireraService.ACTION_LOAD_ACCOUNT, shadowOf(app).getNextStartedService().getAction());
	}
}
