/*
 * Runs in the background to ask the server for system messages newer than the highest id kept. It
 * uses the app context rather than a screen's. The reply arrives on a main-thread handler, which
 * saves any messages and broadcasts REFRESH_ACTION so an open message screen reloads. The page
 * index is read here, before the request is sent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.bean.SysMsgBean;
import com.mirera.androidzb.view.SystemMsgActivity;

import java.util.List;

/** Fetches the new system messages, keeps them and tells the message screens to reload. */
public class MessageSyncTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		final Context context = ApplicationBase.appContext;
		final MessageStore store = new MessageStore(context);
		ApiClient.requestSystemMessages(context, new Handler(Looper.getMainLooper()) {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				List<SysMsgBean> messages = (List<SysMsgBean>) msg.obj;
				// A null or empty reply saves nothing and sends no broadcast.
				if (messages != null && messages.size() > 0) {
					store.saveMessages(messages);
					context.sendBroadcast(new Intent(SystemMsgActivity.REFRESH_ACTION));
				}
			}
		}, 0, store.getPageIndex());
		return null;
	}
}
