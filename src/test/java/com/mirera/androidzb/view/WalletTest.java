/*
 * Robolectric tests for the main-account wallet screen and the gift-balance screen, driven by the
 * server's account data. Tests change fields such as mainExpire or secondAmount on the server,
 * build the activity, and wait until its views show the loaded values. They then check text,
 * colours, empty-state views, the pages each button starts, and the no-network toast.
 */
package com.mirera.androidzb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountGiveBean;
import com.mirera.androidzb.bean.AccountInfoData;
import com.mirera.androidzb.wxapi.QuickRechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTestBase {

	/**
	 * Locale.US keeps the digits plain whatever the device locale is. A negative days value gives
	 * a date already past.
	 */
	private static String inDays(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
	}

	private TextView expiryOf(String mainExpire) throws Exception {
		server.account("13800000001").put("mainExpire", mainExpire);
		// Clearing the static mainAmount keeps an earlier wallet's balance from satisfying the
		// wait below. The balance reaching 58.60, the server's value, shows the account load has
		// finished, so the expiry text is final when it is read.
		AccountInfoData.mainAmount = null;
		MainAccountPayActivity wallet = Robolectric.buildActivity(MainAccountPayActivity.class).setup().get();
		final TextView balance = (TextView) wallet.findViewById(R.id.balance);
		waitFor(() -> "58.60".equals(balance.getText().toString()));
		return (TextView) wallet.findViewById(R.id.balance_time);
	}

	@Test
	public void theExpiryShowsInTheColourOfHowCloseItIs() throws Exception {
		loginAs("13800000001", "123456");
		int normal = app.getResources().getColor(R.color.main_account_expire_color);
		int warning = app.getResources().getColor(R.color.main_account_daoqi_color);
		// A far expiry is shown reformatted with slashes in the normal colour; one only 10 days
		// away already switches to the warning colour.
		TextView far = expiryOf("2030-01-31");
		assertEquals("有效期至：2030/01/31", far.getText().toString());
		assertEquals(normal, far.getCurrentTextColor());
		TextView near = expiryOf(inDays(10));
		assertEquals(warning, near.getCurrentTextColor());
		// A past expiry replaces the date with the expired text, still in the warning colour, and
		// an empty expiry shows the dash placeholder.
		TextView past = expiryOf(inDays(-2));
		assertEquals("账户已过期", past.getText().toString());
		assertEquals(warning, past.getCurrentTextColor());
		TextView none = expiryOf("");
		assertEquals("有效期至：— —", none.getText().toString());
	}

	@Test
	public void theLastRechargeShowsOrItsAbsenceOrTheLogin() throws Exception {
		// Opened before any login, the wallet shows a dialog, and it is finished before logging
		// in.
		MainAccountPayActivity wallet = Robolectric.buildActivity(MainAccountPayActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		wallet.finish();

		loginAs("13800000001", "123456");
		wallet = Robolectric.buildActivity(MainAccountPayActivity.class).setup().get();
		final TextView price = (TextView) wallet.findViewById(R.id.price_tv);
		waitFor(() -> price.getText().length() > 0);
		// The last recharge amount and time come from the first account's server record.
		assertEquals("50.00", price.getText().toString());
		assertEquals("2026-11-20 09:30", ((TextView) wallet.findViewById(R.id.pay_time_tv)).getText().toString());

		loginAs("13800000002", "654321");
		wallet = Robolectric.buildActivity(MainAccountPayActivity.class).setup().get();
		final View none = wallet.findViewById(R.id.no_recharge_record_ll);
		// The second account has no recharges, so the empty-record view becomes visible instead.
		waitFor(() -> none.getVisibility() == View.VISIBLE);
	}

	@Test
	public void theWalletOpensRechargeTheGiftPageAndTheHistory() {
		loginAs("13800000001", "123456");
		MainAccountPayActivity wallet = Robolectric.buildActivity(MainAccountPayActivity.class).setup().get();
		wallet.findViewById(R.id.recharge_ll).performClick();
		// Each tap starts one activity, read back in order: the recharge screen, then a web page
		// for the gift offer, then one for the recharge history. Both page URLs are built from the
		// server URL.
		assertEquals(QuickRechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		wallet.findViewById(R.id.share_ll).performClick();
		Intent gift = shadowOf(wallet).getNextStartedActivity();
		assertEquals(server.url() + "/application/views/activity/telcharge/index_test.html", gift.getStringExtra("urlKey"));
		wallet.findViewById(R.id.charge_record_tv).performClick();
		assertEquals(server.url() + "/application/views/faxian/pay/recordList.html",
				shadowOf(wallet).getNextStartedActivity().getStringExtra("urlKey"));
	}

	@Test
	public void theGiftBalanceAndItsRecordsComeFromTheServer() throws Exception {
		loginAs("13800000001", "123456");
		AccountGiveActivity gifts = Robolectric.buildActivity(AccountGiveActivity.class).setup().get();
		final ListView list = (ListView) gifts.findViewById(R.id.charge_list_lv);
		final TextView balance = (TextView) gifts.findViewById(R.id.balance);
		// The first account has two gift records and a gift balance of 5.00, and the list's first
		// record gives 2.00.
		waitFor(() -> list.getAdapter().getCount() == 2 && "5.00".equals(balance.getText().toString()));
		assertEquals("2.00", ((AccountGiveBean) list.getAdapter().getItem(0)).getGive_money());

		server.account("13800000001").put("secondAmount", "7.50");
		// Tapping the balance row reloads the gift balance from the server, so the changed 7.50
		// appears.
		gifts.findViewById(R.id.balance_rl).performClick();
		waitFor(() -> "7.50".equals(balance.getText().toString()));

		loginAs("13800000002", "654321");
		gifts = Robolectric.buildActivity(AccountGiveActivity.class).setup().get();
		final View none = gifts.findViewById(R.id.no_give_record_ll);
		waitFor(() -> none.getVisibility() == View.VISIBLE);

		// With no active network, building the gift screen shows the no-network toast at once.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(AccountGiveActivity.class).setup();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
