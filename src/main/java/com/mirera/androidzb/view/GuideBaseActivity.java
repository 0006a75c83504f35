/*
 * Base activity for the guide screens. It reports each resume and pause to the analytics agent. On
 * start and on pause it records its own simple class name in the shared
 * RuntimeState.currentActivityName. On resume, if that shared name matches and the network is
 * available, it starts a background sync. It also creates a fresh HomeKeyWatcher on every resume
 * and stops it shortly after each pause, while subclasses get startActivityByClass and showMsg as
 * shortcuts for navigation and short toasts.
 */
package com.mirera.androidzb.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import unnamed.DataSync;
import unnamed.AppLog;
import unnamed.RuntimeState;
import com.mirera.androidzb.Data;
import unnamed.HomeKeyWatcher;

public class GuideBaseActivity extends FragmentActivity {
	protected String mTag=getClass().getSimpleName();
	static int startCount=1;
	public HomeKeyWatcher homeKeyWatcher;//监听Home键的事件
	/**
	 * 切换Activity类
	 *
	 * @param clazz
	 */
	protected void startActivityByClass(Class<?> clazz) {
		Intent intent = new Intent(GuideBaseActivity.this, clazz);
		startActivity(intent);
	}

	protected void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		AppLog.e(mTag, "=======================onResume vNameLog="+RuntimeState.currentActivityName);

		// The shared name is written by onStart and onPause of whichever subclass ran last, so
		// this compares against the most recently recorded screen. A null name skips the sync.
		if (RuntimeState.currentActivityName!=null && RuntimeState.currentActivityName.equals(mTag)) {
			runSyncIfConnected();
		}
		super.onResume();
		//启动监听Home键
		homeKeyWatcher = new HomeKeyWatcher(this);
		homeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
			}
			@Override
			public void onHomeLongPressed() {
				Log.e(mTag, "onHomeLongPressed");
			}
		});
		homeKeyWatcher.startWatch();

	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		RuntimeState.currentActivityName = mTag;
		// The current watcher is captured before the delay. If onResume runs again within 100 ms
		// and installs a new watcher, only the old one is stopped, and the field is cleared only
		// while it still points at the old one.
		final HomeKeyWatcher pausedWatcher = homeKeyWatcher;
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	if(pausedWatcher!=null){
		    		pausedWatcher.stopWatch(); //取消监听器
		    		if(homeKeyWatcher==pausedWatcher) homeKeyWatcher = null;
		    	}
		    }
		}, 100);
		super.onPause();
	}
	
    @Override
    protected void onStart() {
         RuntimeState.currentActivityName = mTag;// 记录当前显示的activity
        super.onStart();
    }
    
	/**
	 * 如果在onResume中做sync操作，则使其在syncTask中处理
	 */
	class ResumeSyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return doBackgroundWork(params);
		}

		/**
		 * The result is always 0 whatever the type. 100 is the only value runSyncIfConnected
		 * passes, and it is the only case that constructs a DataSync.
		 */
		protected Integer doBackgroundWork(Integer... params) {
			int type = params[0];
			DataSync syncTask;
			switch (type) {
			case 100:
				syncTask = new DataSync();
		        break; 
			default:
				break;
			}
			return 0;
		}
	}

	private void runSyncIfConnected() {
		if (Data.isNetworkAvailable(this)) {
			ResumeSyncTask task = new ResumeSyncTask();
			task.execute(100);
		}

	}
}
