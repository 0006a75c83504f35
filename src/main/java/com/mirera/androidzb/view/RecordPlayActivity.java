/*
 * Plays one call recording, passed in through the launching Intent as a serialized RecordBean, and
 * lets the user pause, seek, export or delete it. onCreate fills the labels from the bean and
 * calls setListeners, which also creates the MediaPlayer. play, pause and seekToProgress drive
 * that player through the shared status field. While progressRunning is true, a ProgeressThread
 * polls the player once a second and posts message 1 to mHandler, which redraws the seek bar and
 * time label on the main thread; user drags post message 0 so seeking also runs there. Deleting
 * removes the record and its file, broadcasts ACTION_DELETE_RECORD with the bean, and closes the
 * screen.
 */
package com.mirera.androidzb.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.RecordBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import unnamed.AppLog;
import unnamed.DateUtils;
import unnamed.DialogListener;
import unnamed.FileUtils;
import unnamed.RecordManager;
import unnamed.UiHelper;

public class RecordPlayActivity extends Activity implements View.OnClickListener {
	
	private Button backButton;
	private ImageButton playButton;
	private SeekBar seekBar;
	private MediaPlayer mediaPlayer;
	private ImageView exportImageView;
	private ImageView deleteImageView;
	private TextView callNameText;
	private TextView durationText;
	private TextView storageText;
	private TextView startTimeText;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private Thread progressThread;
	private TextView titleText;
	
	private RecordBean recordBean;
	private int progress = 0;
	/**
	 * play() switches on this value: 1 prepares the file from scratch, 2 resumes, 3 pauses and 4
	 * restarts from currentPositionMs. Whatever the branch, play() leaves it at 3.
	 */
	private int status = 1;//1未播放 2暂停 3正在播放 4播放完成
	/**
	 * Set first from the bean's seconds value times 1000, then replaced by the player's own
	 * duration after prepare. It is the divisor for the seek bar percentage.
	 */
	private int totalDurationMs = 0;
	/**
	 * Written by the progress thread and by seeks, and read on the main thread.
	 */
	private int currentPositionMs = 0;
	private boolean playing = false;
	/**
	 * Loop condition of ProgeressThread; clearing it lets the running thread exit after its
	 * current one-second sleep.
	 */
	private boolean progressRunning = false;
	public static final String ACTION_DELETE_RECORD = "action_delete_record";

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and its
	 * messages may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: //如果用户点击拖动seekbar
				seekToProgress();
				break;
			case 1: //根据播放进度刷新seekbar的和时间进度
				try {
					// Example: 45000 of 90000 ms gives 50. If totalDurationMs is 0 the division
					// throws ArithmeticException, the catch swallows it, and neither view is
					// updated.
					int pro = currentPositionMs * 100 / totalDurationMs;
					seekBar.setProgress(pro);
					currentTimeText.setText(DateUtils
							.formatDuration(currentPositionMs));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: // 返回
			finish();
			break;
		case R.id.btn_play: //播放或者暂停
			// Clicks are ignored when no bean arrived with the Intent.
			if(recordBean!=null){
				try {
					if (!playing) { //当前不是播放状态 则开始播放 反之则暂停
						//判断 文件是否存在，如果存在直接播放文件
						final File file = new File(
								recordBean.getRecord_file_storage_path());// 录音文件路径

						// A missing file only shows a toast, and playing stays false.
						if (file != null && file.exists()) {
							playButton.setImageResource(R.drawable.record_pause);
							// playing is set before play() so the completion listener, which
							// checks it, treats this run as active.
							playing = true;
							play();
						} else {// 如果文件不存在 提示错误信息
							Toast.makeText(this,
									getString(R.string.record_play_file_not_exist),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						playing = false;
						playButton.setImageResource(R.drawable.record_play);
						pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.record_delete_iv://删除记录
			try {
				// Analytics failures are swallowed so the dialog is still shown.
				MobclickAgent.onEvent(this,"mine_setup_recording_cellOpen_delete");
			} catch (Exception e) {
				e.printStackTrace();
			}
			showDeleteDialog();
			break;
		case R.id.record_export_iv://导出记录
			try {
				MobclickAgent.onEvent(this,"mine_setup_recording_cellOpen_export");
			} catch (Exception e) {
				e.printStackTrace();
			}
			showExportDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_play_activity);
		initViews();
		Intent intent = getIntent();
		if (intent != null) { //获取传递过来的参数
			// Read under the key "RecordBean", the same key the delete broadcast uses.
			recordBean = (RecordBean) intent
					.getSerializableExtra("RecordBean");
			//根据参数填充页面信息 
			fillRecordInfo();
		}
		// Must come after initViews, because it dereferences the views found there.
		setListeners();
	}

	
	/**
	 * 定位view组件
	 */
	private void initViews(){
		titleText = (TextView)findViewById(R.id.title_txt);
		backButton = (Button) findViewById(R.id.back_btn);
		playButton = (ImageButton) findViewById(R.id.btn_play);
		callNameText = (TextView) findViewById(R.id.call_name_tv);
		durationText = (TextView) findViewById(R.id.record_duration_tv);
		storageText = (TextView) findViewById(R.id.record_storage_tv);
		startTimeText = (TextView) findViewById(R.id.record_start_time_tv);
		currentTimeText = (TextView) findViewById(R.id.current_time_tv);
		totalTimeText = (TextView) findViewById(R.id.duration_tv);
		seekBar = (SeekBar) findViewById(R.id.record_play_seekbar);
		exportImageView = (ImageView) findViewById(R.id.record_export_iv);
		deleteImageView = (ImageView) findViewById(R.id.record_delete_iv);
	}

	/**
	 * 填充录音信息
	 */
	private void fillRecordInfo() {
		try {
			titleText.setText(recordBean.getCall_contact_name());
			callNameText.setText(recordBean.getCall_contact_name());
			// The duration is a string of whole seconds, for example "75" becomes 75000 ms. A
			// non-numeric value throws and the catch skips the storage and start-time labels too.
			if(recordBean.getRecord_duration()!=null&&!"".equals(recordBean.getRecord_duration())){
				int s = (Integer.valueOf(recordBean.getRecord_duration()));
				totalDurationMs = s*1000;
				String duration = DateUtils.formatDuration(s*1000);
				durationText.setText(duration);
				totalTimeText.setText(duration);
			}
			storageText.setText(recordBean.getRecord_storage());
			startTimeText.setText(DateUtils.formatStartTime(recordBean
					.getRecord_start_time()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加监听器
	 */
	private void setListeners(){
		backButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		exportImageView.setOnClickListener(this);
		deleteImageView.setOnClickListener(this);
		
		// The player lives from here until onDestroy releases it.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) { //当播放完成的时候
				try {
					// Completion is handled only while playing is true.
					if(mediaPlayer != null&&playing){
						AppLog.log("RecordPlayActivity", "onCompletion  mediaPlayer.stop()");
						seekBar.setProgress(100);
						if(recordBean.getRecord_duration()!=null&&!"".equals(recordBean.getRecord_duration())){
							int s = (Integer.valueOf(recordBean.getRecord_duration()));
							String duration = DateUtils.formatDuration(s*1000);
							currentTimeText.setText(duration);
						}
						// Stops the poll thread and sets status 4, so the next play() seeks to
						// currentPositionMs (now 0) and restarts without preparing again.
						progressRunning = false;
						status = 4;
						playing = false;
						currentPositionMs = 0;
						playButton.setImageResource(R.drawable.record_play);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) { //停止拖动

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) { //开始拖动seekbar

			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int arg1,
					boolean arg2) { // 拖动seekbar的任何时候
				try {
					// arg2 is true only for user drags, so the handler's own setProgress calls do
					// not trigger a seek.
					if (arg2&&Math.abs(arg1 - progress) >= 1) {
						AppLog.log("RecordPlayActivity", "onProgressChanged progress111="+progress);
						progress = arg1;
						AppLog.log("RecordPlayActivity", "onProgressChanged progress222="+progress);
						seekbar.setProgress(progress);
						// The seek itself runs later on the main thread through message 0.
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	
	@Override
	protected void onResume() { //当显示这个录音页面的时候
		super.onResume();
		AppLog.log("RecordPlayActivity", "onResume  isrunable="+progressRunning);
		// A fresh thread is started each time the screen returns after onStop cleared the flag.
		if (!progressRunning) {// 只有显示这个录音页面的时候 才启动播放进度刷新线程
			progressRunning = true;
			progressThread = new ProgeressThread();
			progressThread.start();
		}
	}
	
	@Override
	protected void onStop() { //当离开这个录音页面的时候  
		super.onStop();
		// Clearing the flag ends the poll thread within about a second; onResume starts a new one.
		if(progressRunning){
			progressRunning = false;
		}
	}
	
	@Override
	protected void onDestroy() { //当销毁这个录音页面的时候
		super.onDestroy();
		// Setting the field to null makes a still-running poll thread skip the player on its next
		// pass.
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
	}
	

	/**
	 * 播放或者暂停
	 */
	private void play() {
		AppLog.log("RecordPlayActivity", "play status="+status);
		switch (status) {
		case 1:
			try {
				// reset returns the reused player to its idle state so setDataSource is accepted.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(recordBean
						.getRecord_file_storage_path());
				mediaPlayer.prepare();
				// A position chosen by dragging before the first play is applied once the file is
				// prepared.
				if(currentPositionMs>0){ //如果seekto处于进度不为0的地方
					mediaPlayer.seekTo(currentPositionMs);
				}
				mediaPlayer.start();
				totalDurationMs = mediaPlayer.getDuration();
				
				AppLog.log("RecordPlayActivity", "play isrunable="+progressRunning);
				// Restarts polling if onStop or completion stopped it.
				if(!progressRunning){
					progressRunning = true;
					progressThread = new ProgeressThread();
					progressThread.start();
				}
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				mediaPlayer.pause();
				status = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4: //播放完成
			try {
				// After completion currentPositionMs is 0 unless the user dragged the bar
				// afterwards.
				mediaPlayer.seekTo(currentPositionMs);
				mediaPlayer.start();
				
				AppLog.log("RecordPlayActivity", "play isrunable111="+progressRunning);
				if(!progressRunning){
					progressRunning = true;
					progressThread = new ProgeressThread();
					progressThread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;
		}
		// Recorded as playing whichever branch ran above.
		status = 3;
	}

	/**
	 * 暂停
	 */
	private void pause() {
		try {
			mediaPlayer.pause();
			// Status 2 makes the next play() call simply resume.
			status = 2;
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户滑动seekbar后 刷新播放进度
	 * 
	 */
	private void seekToProgress() {
		try {
			AppLog.log("RecordPlayActivity", "seek totalms="+ totalDurationMs);
			AppLog.log("RecordPlayActivity", "seek progress="+ progress);
			// Example: progress 40 with 90000 ms gives 36000 ms. At 99 or 100 the label copies the
			// total time and currentPositionMs keeps its previous value.
			if(progress<99){
				currentPositionMs = (int) (progress * totalDurationMs) / 100;
				currentTimeText.setText(DateUtils
						.formatDuration(currentPositionMs));
			}else{
				currentTimeText.setText(totalTimeText.getText().toString());
			}
			AppLog.log("RecordPlayActivity", "seek nowcurr="+ currentPositionMs);
			AppLog.log("RecordPlayActivity", "seek status="+ status);
			// In state 1 the position is only stored; play() applies it after prepare.
			if (status == 1) {
			} else if (status == 2) {
				mediaPlayer.seekTo(currentPositionMs);
			} else if (status == 3) {
				mediaPlayer.seekTo(currentPositionMs);
			} else if (status == 4) {
				mediaPlayer.seekTo(currentPositionMs);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放进度更新线程
	 */
	class ProgeressThread extends Thread {
		@Override
		public void run() {
				AppLog.log("RecordPlayActivity", "ProgeressThread isrunable="+progressRunning);
				// Posts only while the player reports playing, so a paused or finished player
				// leaves the bar where it is.
				while (progressRunning) {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						currentPositionMs = mediaPlayer.getCurrentPosition();
						mHandler.sendEmptyMessage(1);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		}
	}
	
	/**
	 * 显示导出记录窗口
	 */
	private void showExportDialog(){
		// Informational only; no listener is passed.
		UiHelper.showDialog(this, getString(R.string.record_play_export_tips), getString(R.string.record_play_export_tips_title), getString(R.string.record_play_export_ok_btn), null);
	}
	
	/**
	 * 显示删除对话窗口
	 * 
	 */
	private void showDeleteDialog(){
		UiHelper.showDialog(this,  getString(R.string.contact_main_dialog_delete),getString(R.string.more_cancel), getString(R.string.my_record_delete_tips), null, new DialogListener() {
			
			@Override
			public void onConfirm(int viewId, Object extra) {
				if(recordBean!=null){
					try {
						AppLog.log("RecordPlayActivity", "deleteRecord recordBean="+String.valueOf(recordBean));
						// The returned count gates the rest: the file is deleted, the broadcast
						// sent and the screen closed only when at least one record was removed and
						// the path is non-empty.
						long row = RecordManager.deleteRecord(RecordPlayActivity.this,recordBean);
						AppLog.log("RecordPlayActivity", "deleteRecord row="+row);
						if(row>0){
							String path = recordBean.getRecord_file_storage_path();
							if(path!=null&&!"".equals(path)){
								FileUtils.deleteFile(path);
								AppLog.log("RecordPlayActivity", "deleteRecord deleteFile");
								Toast.makeText(RecordPlayActivity.this,R.string.system_message_del_successtips,
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setAction(ACTION_DELETE_RECORD);
								intent.putExtra("RecordBean", recordBean);
								AppLog.log("RecordPlayActivity", "sendBroadcast action="+ACTION_DELETE_RECORD);
								// Sent through the application instance, carrying the deleted bean
								// so receivers can tell which record went away.
								ApplicationBase.instance.sendBroadcast(intent);
								RecordPlayActivity.this.finish();
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, null);
	}
	
}
