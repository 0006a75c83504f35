/*
 * Runs the loads that Data.startLoad* request, chosen by the intent's action. Call records are
 * read on a new thread, which joins the app's own OCZB rows for the current account with the
 * phone's calls and broadcasts them to DialFragment.TAG. Server requests go through ApiClient with
 * a handler from withId, which hands each reply to the main handler together with its start id.
 * That handler parses the account figures or stores the call-screen texts, then stops that start.
 * Broadcasts stay inside this package.
 */
package com.mirera.androidzb;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.mirera.androidzb.bean.AccountInfoData;
import com.mirera.androidzb.bean.CallHistoryBean;

import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.BalanceInfo;
import unnamed.CallDbHelper;
import unnamed.DialFragment;
import unnamed.JsonUtils;
import unnamed.PhoneCallUtil;

/**
 * The background loader behind Data.startLoad*: reads the call records and fetches the account,
 * the recharge products and the call-screen texts, answering with the broadcasts that the screens
 * listen for.
 */
public class MireraService extends Service {
	public static final String ACTION_LOAD_CALL_LOGS = "com.mirera.androidzb.LOAD_CALL_LOGS";
	public static final String ACTION_LOAD_ACCOUNT = "com.mirera.androidzb.LOAD_ACCOUNT";
	public static final String ACTION_LOAD_RECHARGE = "com.mirera.androidzb.LOAD_RECHARGE";
	public static final String ACTION_LOAD_ADVERTS = "com.mirera.androidzb.LOAD_ADVERTS";
	public static final String EXTRA_ARG = "arg";
	public static final String ACTION_REFRESH_BALANCE = "refresh_balance";
	/** "0" once the contacts tab has applied a change of the phone's contacts */
	public static String contactChanged = "0";
	public static NotificationManager notificationManager;
	private static final int MSG_ACCOUNT = 1;
	private static final int MSG_ADVERTS = 2;
	private static final int MSG_RECHARGE = 3;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A reply that is not a string counts as empty and is skipped, but the start is still
			// stopped.
			String reply = msg.obj instanceof String ? (String) msg.obj : "";
			if (reply.length() > 0) {
				if (msg.what == MSG_ACCOUNT) {
					JsonUtils.parseAccountInfo(reply);
					// Only a retVal of 0 copies the main balance into BalanceInfo and sends
					// refresh_balance. In every other case the screens hear nothing.
					if (AccountInfoData.retVal == 0) {
						BalanceInfo.currentMoney = AccountInfoData.mainAmount;
						broadcast(new Intent(ACTION_REFRESH_BALANCE));
					}
				} else if (msg.what == MSG_ADVERTS) {
					// Kept as raw JSON under "adverts", where SendBack reads its "callback" text.
					Data.getPrefs(MireraService.this).edit().putString("adverts", reply).commit();
				}
			}
			// stopSelf with a start id stops the service only if no newer start has arrived, so
			// loads that overlap each get to finish.
			stopSelf(msg.arg1);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent, an unknown action, or a server load without a logged-in account stops the
		// start at once.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_LOAD_CALL_LOGS.equals(action)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<CallHistoryBean> calls = new ArrayList<CallHistoryBean>(CallDbHelper.query(MireraService.this, "OCZB",
							new String[] { "mirera_account" }, new String[] { Data.username }));
					calls.addAll(PhoneCallUtil.getInstance().readCalls(MireraService.this));
					// The joined list goes out with tag 6 and isHandler. OCZB rows come first,
					// then the phone's calls.
					broadcast(new Intent(DialFragment.TAG).putExtra("tag", 6).putExtra("isHandler", true).putExtra("oldcall", calls));
					stopSelf(startId);
				}
			}).start();
		} else if (ACTION_LOAD_ACCOUNT.equals(action) && Data.username.length() > 0) {
			ApiClient.queryAccountInfo(withId(MSG_ACCOUNT, startId), this, MSG_ACCOUNT);
		} else if (ACTION_LOAD_RECHARGE.equals(action) && Data.username.length() > 0) {
			// "need" fetches every product again, otherwise only what changed since the last fetch
			String since = "need".equals(intent.getStringExtra(EXTRA_ARG)) ? "" : Data.getPreference(Data.username + "_updateTime");
			ApiClient.requestRechargeData(this, since, withId(MSG_RECHARGE, startId), MSG_RECHARGE);
		} else if (ACTION_LOAD_ADVERTS.equals(action) && Data.username.length() > 0) {
			ApiClient.requestAdverts(this, withId(MSG_ADVERTS, startId), MSG_ADVERTS);
		} else {
			stopSelf(startId);
		}
		// If the process is killed, the system does not restart the service with these loads.
		return START_NOT_STICKY;
	}

	/** A handler whose replies carry the start id, so the service stops once they are handled. */
	private Handler withId(final int what, final int startId) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// arg1 carries the start id to handleMessage, which passes it to stopSelf.
				handler.sendMessage(handler.obtainMessage(what, startId, 0, msg.obj));
			}
		};
	}

	private void broadcast(Intent intent) {
		// setPackage keeps the broadcast inside this app.
		sendBroadcast(intent.setPackage(getPackageName()));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
