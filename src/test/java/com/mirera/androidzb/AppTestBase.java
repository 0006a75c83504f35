package com.mirera.androidzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mirera.androidzb.bean.AccountInfoData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import device.DeviceProvider;
import server.ApiServer;
import unnamed.ApiClient;
import unnamed.BalanceInfo;
import unnamed.CallState;
import unnamed.ContactStore;
import unnamed.DialFragment;

/**
 * Starts the server replacement for each test, points the app's server setting at it, registers
 * the phone's contacts and call log, and clears what the app keeps in static fields.
 */
public abstract class AppTestBase {
	protected ApiServer server;
	protected Application app;
	protected DeviceProvider device;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new ApiServer();
		device = DeviceProvider.register();
		Data.username = "";
		Data.password = "";
		Data.initState = 0;
		Data.lastMoneyTipsDate = "";
		Data.differentAccount = 0;
		BalanceInfo.currentMoney = null;
		ContactStore.contacts.clear();
		DialFragment.allCallBeans = null;
		DialFragment.dialNumber = "";
		CallState.callCount = 0;
		AccountInfoData.isAuth = 0;
		AccountInfoData.AllowRecharge = null;
		AccountInfoData.retVal = -1;
		AccountInfoData.mainAmount = null;
		AccountInfoData.secondAmount = null;
		Data.getPrefs(app).edit().putString(ApiClient.SERVER_URL_KEY, server.url()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
		device.shutdown();
	}

	/** Keeps an account as a past login would have. */
	protected void loginAs(String username, String password) {
		Data.getPrefs(app).edit().putString("userName", username).putString("passWord", password).commit();
		Data.loadUserInfo(app);
	}

	/**
	 * Runs the call-back screen that the caller started, hands its result back and returns the
	 * text of the one dialog that the caller shows for it.
	 */
	protected String callBackResult(Activity caller) throws Exception {
		Intent back = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(SendBack.class.getName(), back.getComponent().getClassName());
		SendBack call = Robolectric.buildActivity(SendBack.class, back).setup().get();
		waitFor(() -> call.isFinishing());
		int shown = ShadowDialog.getShownDialogs().size();
		shadowOf(caller).receiveResult(back, shadowOf(call).getResultCode(), shadowOf(call).getResultIntent());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Runs the main looper until the condition holds, as replies from the server arrive. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting");
	}
}
