package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mirera.androidzb.view.BrowseActivity;
import com.mirera.androidzb.view.SystemMsgDetailActivity;

/** Opens the system message's link in the browser. */
public class UrlClickListener implements View.OnClickListener {
	private final SystemMsgDetailActivity activity;

	public UrlClickListener(SystemMsgDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String url = SystemMsgDetailActivity.getSysMsgBean(activity).getUrl();
		if (!TextUtils.isEmpty(url)) {
			activity.startActivity(new Intent(activity, BrowseActivity.class).putExtra(BrowseActivity.EXTRA_URL, url));
		}
	}
}
