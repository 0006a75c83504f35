/*
 * Robolectric tests for the settings screen and the screens it opens. Values the fake server sends
 * for settings are applied to fields on Data and saved, so they can be loaded again. The
 * bind-phone row depends on the static auth fields on AccountInfoData. Other tests cover the bill
 * password lock, password change, row navigation with the one-time badge, and logout.
 */
package com.mirera.androidzb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.DialQQList;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountInfoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UiHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	private SettingActivity openSettings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Clicks a row and returns the class of the activity it started. Each call takes that intent
	 * off the queue.
	 */
	private String opened(Activity from, int row) {
		from.findViewById(row).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theServersSettingsAreAppliedAndTheBindRowShowsTheAccount() throws Exception {
		loginAs("13800000001", "123456");
		openSettings();
		// Settings from the server are applied to static fields on Data while the screen loads.
		waitFor(() -> "010".equals(Data.areaCode));
		assertEquals(2, Data.callMode);
		// After the value is cleared, loadSettings restores it from saved storage rather than from
		// the server.
		Data.areaCode = "";
		UiHelper.loadSettings(app);
		assertEquals("010", Data.areaCode);

		// These static fields are set directly, and each openSettings call builds a new activity
		// that reads them again.
		AccountInfoData.isAuth = 1;
		AccountInfoData.authMobile = "13800000001";
		// When the bound mobile equals the account, the bind row is hidden.
		assertEquals(View.GONE, openSettings().findViewById(R.id.setting_bind_phone_layout).getVisibility());
		AccountInfoData.authMobile = "13900001111";
		SettingActivity settings = openSettings();
		assertEquals("13900001111", ((TextView) settings.findViewById(R.id.txt_authentication_mobilenumber)).getText().toString());
		AccountInfoData.isAuth = 0;
		settings = openSettings();
		// With isAuth 0 the row shows the unbound text and leads to the authentication screen.
		assertEquals("未绑定", ((TextView) settings.findViewById(R.id.txt_authentication_mobilenumber)).getText().toString());
		assertEquals(PhoneNumberAuthenticateActivity.class.getName(), opened(settings, R.id.setting_bind_phone_layout));
	}

	@Test
	public void aBoundPhoneShowsInSettings() throws Exception {
		loginAs("13800000002", "654321");
		final PhoneNumberAuthenticateActivity bind = Robolectric.buildActivity(PhoneNumberAuthenticateActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.phone_auth_number)).setText("12345");
		bind.findViewById(R.id.phone_auth_submit).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.phone_auth_number)).setText("13912345678");
		bind.findViewById(R.id.phone_auth_submit).performClick();
		// The screen finishes once the server accepts the binding. A settings screen opened
		// afterwards shows the new number.
		waitFor(() -> bind.isFinishing());
		assertEquals("13912345678", server.account("13800000002").getString("authMobile"));
		SettingActivity settings = openSettings();
		assertEquals("13912345678", ((TextView) settings.findViewById(R.id.txt_authentication_mobilenumber)).getText().toString());
	}

	@Test
	public void theBillLockChecksThePasswordAndFlipsOnTheServer() throws Exception {
		loginAs("13800000001", "123456");
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		// The bill lock starts off as the string "0" from the server. Clicking the switch then
		// asks for the password.
		waitFor(() -> "0".equals(Data.billEncrypt));
		settings.findViewById(R.id.switch_bill_encrypt_iv).performClick();
		// The check is started for a result, so the intent is read from the started-for-result
		// queue.
		Intent lock = shadowOf(settings).getNextStartedActivityForResult().intent;
		final BillEncryptActivity check = Robolectric.buildActivity(BillEncryptActivity.class, lock).setup().get();
		assertEquals("开启话单密码锁", ((TextView) check.findViewById(R.id.bill_encrypt_title_tv)).getText().toString());
		EditText password = (EditText) check.findViewById(R.id.password_edt);
		// Each pair is an input and its expected toast. The checks run in this order: blank after
		// trimming, fewer than six characters, non-alphanumeric characters, then wrong password.
		String[][] refusals = { { "   ", "请输入账号密码" }, { "12345", "密码不能少于6位" }, { "12#456", "密码不能含有特殊字符" },
				{ "654321", "密码错误" } };
		for (String[] refusal : refusals) {
			password.setText(refusal[0]);
			check.findViewById(R.id.submit_btn).performClick();
			assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
		}
		password.setText("123456");
		check.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> check.isFinishing());
		// The correct password turns the flag on in the server account's settings before the check
		// screen finishes.
		assertEquals("1", server.account("13800000001").getJSONObject("settings").getString("bill_encrypt"));
		// Robolectric does not send a result back between separately built activities, so the
		// result is delivered to the settings screen by hand. The settings screen then confirms
		// the lock is on.
		shadowOf(settings).receiveResult(lock, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		assertEquals("话单密码锁已开启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRightPasswordOpensTheAccountsCallRecords() throws Exception {
		loginAs("13800000001", "123456");
		// Adds one call record for the account so the call log has a row to show.
		new Data().addCallNum(app, "13900001111", "4", "13900001111");
		BillEncryptActivity check = Robolectric.buildActivity(BillEncryptActivity.class,
				new Intent(app, BillEncryptActivity.class).putExtra("flag", "2")).setup().get();
		((EditText) check.findViewById(R.id.password_edt)).setText("123456");
		check.findViewById(R.id.submit_btn).performClick();
		Intent records = shadowOf(check).getNextStartedActivity();
		CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class, records).setup().get();
		ListView list = (ListView) log.findViewById(R.id.call_log_list);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aChangedPasswordIsTakenAndKept() throws Exception {
		loginAs("13800000001", "123456");
		final PasswModifyActivity change = Robolectric.buildActivity(PasswModifyActivity.class).setup().get();
		((EditText) change.findViewById(R.id.passw_old)).setText("000000");
		((EditText) change.findViewById(R.id.passw_new)).setText("abc12345");
		((EditText) change.findViewById(R.id.passw_confirm)).setText("abc12345");
		change.findViewById(R.id.passw_submit).performClick();
		// The old password is checked first. The confirmation mismatch below is reported only once
		// the old password is correct.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.passw_old)).setText("123456");
		((EditText) change.findViewById(R.id.passw_confirm)).setText("abc1234");
		change.findViewById(R.id.passw_submit).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.passw_confirm)).setText("abc12345");
		change.findViewById(R.id.passw_submit).performClick();
		waitFor(() -> change.isFinishing());
		assertEquals("abc12345", server.account("13800000001").getString("password"));
		// Reloading user info from storage shows that the new password was saved as well as sent
		// to the server.
		Data.loadUserInfo(app);
		assertEquals("abc12345", Data.password);
	}

	@Test
	public void theRowsOpenTheirScreensAndTheBadgeGoesAfterTheFirstVisit() throws Exception {
		loginAs("13800000001", "123456");
		SettingActivity settings = openSettings();
		assertEquals(DialQQList.class.getName(), opened(settings, R.id.setting_dial_qq_list_layout));
		assertEquals(QuickCallSetting.class.getName(), opened(settings, R.id.quick_call_setting_layout));
		assertEquals(DialSettingActivity.class.getName(), opened(settings, R.id.dial_setting_layout));
		assertEquals(MyRecordActivity.class.getName(), opened(settings, R.id.setting_record_layout));
		assertEquals(AboutActivity.class.getName(), opened(settings, R.id.setting_about_layout));
		assertEquals(DoctorActivity.class.getName(), opened(settings, R.id.setting_doctor_layout));
		// The timing callback row shows a "new" badge until it has been visited once. After that,
		// a fresh settings screen hides it.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.timing_callback_new_img).getVisibility());
		assertEquals(TimingCallbackActivity.class.getName(), opened(settings, R.id.timing_callback_layout));
		assertEquals(View.GONE, openSettings().findViewById(R.id.timing_callback_new_img).getVisibility());

		final DialQQList family = Robolectric.buildActivity(DialQQList.class).setup().get();
		final ListView numbers = (ListView) family.findViewById(R.id.family_list);
		waitFor(() -> numbers.getAdapter().getCount() == 2);
		// In call mode 1 a tap on a family number starts a tel: intent for that number.
		Data.callMode = 1;
		numbers.performItemClick(null, 1, 1);
		assertEquals("tel:13800000012", shadowOf(family).getNextStartedActivity().getData().toString());

		final DoctorActivity doctor = Robolectric.buildActivity(DoctorActivity.class).setup().get();
		// The doctor screen fills its account and server status asynchronously.
		waitFor(() -> "正常".equals(((TextView) doctor.findViewById(R.id.doctor_account)).getText().toString()));
		assertEquals("正常", ((TextView) doctor.findViewById(R.id.doctor_server)).getText().toString());
	}

	@Test
	public void logOutClearsTheAccountAndTheLoginIsAskedAgain() throws Exception {
		loginAs("13800000001", "123456");
		final MainAccountPayActivity wallet = Robolectric.buildActivity(MainAccountPayActivity.class).setup().get();
		// Waiting for the balance makes sure the wallet has loaded for the logged-in account
		// before logging out.
		waitFor(() -> "58.60".equals(((TextView) wallet.findViewById(R.id.balance)).getText().toString()));
		SettingActivity settings = openSettings();
		// Logging out clears the username in memory and in saved preferences.
		settings.findViewById(R.id.setting_exit_layout).performClick();
		assertEquals("", Data.username);
		assertEquals("", Data.getPrefs(app).getString("userName", ""));
		// A wallet opened after logout asks for login and shows an empty balance.
		MainAccountPayActivity after = Robolectric.buildActivity(MainAccountPayActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", ((TextView) after.findViewById(R.id.balance)).getText().toString());
	}
}
