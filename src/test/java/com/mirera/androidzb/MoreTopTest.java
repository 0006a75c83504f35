package com.mirera.androidzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirera.androidzb.view.AccountInfoActivity;
import com.mirera.androidzb.view.BrowseActivity;
import com.mirera.androidzb.view.FeedbackActivity;
import com.mirera.androidzb.view.GuideActivity;
import com.mirera.androidzb.view.PhoneNumberAuthenticateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.UiHelper;

@RunWith(RobolectricTestRunner.class)
public class MoreTopTest extends AppTestBase {

	private MoreTop open(String username, String password) {
		loginAs(username, password);
		DesktopUI.checkNews = true;
		return Robolectric.buildActivity(MoreTop.class).setup().get();
	}

	private static void click(MoreTop more, int row) {
		more.findViewById(more.getResources().getIdentifier("more_items_id_" + row, "id", more.getPackageName())).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String pageLoaded(MoreTop more) {
		return shadowOf((WebView) more.findViewById(R.id.more_webview_id)).getLastLoadedUrl();
	}

	private static String okDialogText() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.center_text)).getText().toString();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void thePageShowsItsRowsAndTheDebugLineOnlyForTheTestAccounts() {
		MoreTop more = open("13800000001", "123456");
		assertEquals("实名认证", ((TextView) more.findViewById(R.id.more_items_id_0)).getText().toString());
		assertEquals("启动设置", ((TextView) more.findViewById(R.id.more_items_id_18)).getText().toString());
		assertEquals(View.GONE, more.findViewById(R.id.more_demo_test_id).getVisibility());

		more = open("00000000000", "x");
		TextView debug = (TextView) more.findViewById(R.id.more_demo_test_id);
		assertEquals(View.VISIBLE, debug.getVisibility());
		assertTrue(debug.getText().toString().contains("包名:com.mirera.androidzb"));
		assertTrue(debug.getText().toString().contains("渠道名称:official"));
	}

	@Test
	public void eachRowDoesItsAction() throws Exception {
		MoreTop more = open("13800000001", "123456");
		String base = server.url();

		click(more, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(PhoneNumberAuthenticateActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		click(more, 1);
		assertEquals(GuideActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertEquals(6, IntroduceUI.pageType);
		click(more, 2);
		assertTrue(pageLoaded(more).startsWith(base + "/mini/help/index.asp?username=13800000001&pwd="));
		assertEquals(View.VISIBLE, more.findViewById(R.id.layoutWeb).getVisibility());
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, more.findViewById(R.id.layoutWeb).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.widget_layout_zh).getVisibility());
		assertFalse(more.isFinishing());
		click(more, 3);
		Intent feedback = shadowOf(more).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals(4, feedback.getIntExtra(BrowseActivity.EXTRA_TYPE, 0));
		click(more, 5);
		assertTrue(okDialogText().startsWith("元旦充值优惠"));
		click(more, 6);
		assertEquals("0", more.getIntent().getStringExtra("istoshow"));
		click(more, 7);
		assertTrue(okDialogText().endsWith("update.apk"));
		assertTrue(new File(more.getFilesDir(), "update.apk").isFile());
		click(more, 8);
		assertTrue(pageLoaded(more).startsWith(base + "/mini/help/index.asp?username="));
		click(more, 9);
		assertEquals(base + "/mini/help/index.asp#t3", pageLoaded(more));
		click(more, 10);
		assertTrue(pageLoaded(more).startsWith(base + "/mini/sys/help.asp?username="));
		click(more, 11);
		assertTrue(pageLoaded(more).startsWith(base + "/mini/sys/report.asp?username=13800000001&ver=1.0&gk=Android("));
		click(more, 12);
		assertEquals(AccountInfoActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		click(more, 13);
		assertEquals("当前版本：1.0", okDialogText());
		int[] dialogViews = { R.id.edit_number, R.id.edittextoldmm, 0, R.id.backpasssms, R.id.radioBtn11 };
		for (int row = 14; row <= 18; row++) {
			click(more, row);
			if (row == 16) {
				assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
			} else {
				assertTrue(ShadowDialog.getLatestDialog().findViewById(dialogViews[row - 14]) != null);
			}
		}
		click(more, 4);
		assertTrue(more.isFinishing());
	}

	@Test
	public void newerNewsIsFetchedShownAndKeptAsRead() throws Exception {
		SharedPreferences news = app.getSharedPreferences("zb_gg_info", Context.MODE_PRIVATE);
		news.edit().putInt("zbnewssaveid", 1).putInt("zbnewsnewid", 3).commit();
		open("13800000001", "123456");
		assertTrue(okDialogText().contains("充值赠送20%话费"));
		assertEquals(3, news.getInt("zbnewssaveid", 0));
		assertFalse(DesktopUI.checkNews);

		ShadowDialog.reset();
		news.edit().putInt("zbnewssaveid", 3).commit();
		Robolectric.buildActivity(MoreTop.class).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theAccountDialogsCheckTheirInputAndDoTheirWork() throws Exception {
		MoreTop more = open("13800000001", "123456");

		more.showPasswordDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.edittextoldmm, "111111");
		dialog.findViewById(R.id.submit_update).performClick();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.edittextoldmm, "123456");
		type(dialog, R.id.edittextnewmm, "888888");
		type(dialog, R.id.edittextnewmmqr, "888887");
		dialog.findViewById(R.id.submit_update).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.edittextnewmmqr, "888888");
		dialog.findViewById(R.id.submit_update).performClick();
		waitFor(() -> "888888".equals(Data.password));
		assertFalse(dialog.isShowing());
		assertEquals("888888", server.account("13800000001").getString("password"));

		more.showUpdateDialog();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.submit_bt).performClick();
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.edit_number, "13800000002");
		type(dialog, R.id.edit_pass, "000000");
		dialog.findViewById(R.id.submit_bt).performClick();
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13800000001", Data.username);
		type(dialog, R.id.edit_pass, "654321");
		dialog.findViewById(R.id.submit_bt).performClick();
		waitFor(() -> "13800000002".equals(Data.username));
		assertEquals("654321", Data.getPrefs(app).getString("passWord", ""));

		loginAs("13800000001", "888888");
		more.showFindPasswordMenu();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(pageLoaded(more).startsWith(server.url() + "/mini/sys/findpwd.asp"));
		more.showFindPasswordMenu();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.backpasssms, "123");
		dialog.findViewById(R.id.left_submit).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.backpasssms, "13900000000");
		dialog.findViewById(R.id.left_submit).performClick();
		waitFor(() -> "该手机号不是账号绑定的手机号".equals(ShadowToast.getTextOfLatestToast()));
		type(dialog, R.id.backpasssms, "13800000001");
		dialog.findViewById(R.id.left_submit).performClick();
		final Dialog backPass = dialog;
		waitFor(() -> !backPass.isShowing());
		assertEquals("13800000001", server.account("13800000001").getString("passwordSentTo"));

		more.showBootSetDialog();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) dialog.findViewById(R.id.radioBtn11)).isChecked());
		dialog.findViewById(R.id.radioBtn22).performClick();
		assertFalse(((RadioButton) dialog.findViewById(R.id.radioBtn11)).isChecked());
		dialog.findViewById(R.id.radioBtn44).performClick();
		dialog.findViewById(R.id.radioBtnopencheckpass).performClick();
		dialog.findViewById(R.id.submit_bt).performClick();
		Data.bootStartFlag = Data.bootModeFlag = Data.checkPassFlag = "0";
		UiHelper.loadSettings(app);
		assertEquals("1", Data.bootStartFlag);
		assertEquals("1", Data.bootModeFlag);
		assertEquals("1", Data.checkPassFlag);

		click(more, 12);
		dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.edquhao, "123456");
		dialog.findViewById(R.id.submit_bt).performClick();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.edquhao, "888888");
		dialog.findViewById(R.id.submit_bt).performClick();
		assertEquals(AccountInfoActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOptionsMenuOpensTheGuideHelpFeedbackAndExits() {
		MoreTop more = open("13800000001", "123456");
		shadowOf(more).clickMenuItem(3);
		assertEquals(GuideActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		shadowOf(more).clickMenuItem(4);
		assertTrue(pageLoaded(more).contains("/mini/help/index.asp?username=13800000001"));
		shadowOf(more).clickMenuItem(5);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		shadowOf(more).clickMenuItem(7);
		assertTrue(more.isFinishing());
	}
}
