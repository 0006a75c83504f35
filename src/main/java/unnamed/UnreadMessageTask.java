package unnamed;

import android.os.AsyncTask;

import com.mirera.androidzb.Data;

import java.util.List;

/** Adds new messages to the account's unread count, which the message tips show. */
public class UnreadMessageTask extends AsyncTask<List<?>, Void, Void> {
	@Override
	protected Void doInBackground(List<?>... messages) {
		String key = Data.username + "msgRedIcon";
		Data.putInt(key, Data.getInt(key) + messages[0].size());
		return null;
	}
}
