/*
 * Detail screen for one system message. The message arrives as a serialized bean in the launching
 * intent, and its title, time and content are copied into text views. The screen registers itself
 * with ApplicationBase. Click listeners built with this activity handle the back button and the
 * underlined URL text.
 */
package com.mirera.androidzb.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.SysMsgBean;

import unnamed.BackButtonListener;
import unnamed.UrlClickListener;

public class SystemMsgDetailActivity extends BaseActivity {
	private SysMsgBean sysMsgBean = null;
	private TextView titleTextView;
	private TextView timeTextView;
	private TextView contentTextView;
	private TextView urlTextView;
	private TextView titleBarTextView;

	private Button backButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.system_msg_detail_view);
		ApplicationBase.getInstance().addActivity(this);
		initView();

	}

	void initView() {
		// The launching intent must carry a SysMsgBean under this key, because the bean is read
		// further down with no null check.
		sysMsgBean = (SysMsgBean) getIntent().getSerializableExtra("sysMsgBean_key");
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new BackButtonListener(this));

		titleBarTextView = (TextView) findViewById(R.id.title_txt);
		titleBarTextView.setText(R.string.system_message_details);

		titleTextView = (TextView) findViewById(R.id.sysMsg_detail_title_txt);
		titleTextView.setText(sysMsgBean.getTitle());

		timeTextView = (TextView) findViewById(R.id.sysMsg_detail_time_txt);
		timeTextView.setText(sysMsgBean.getCreate_time());

		contentTextView = (TextView) findViewById(R.id.system_msg_description_txt);
		contentTextView.setText(sysMsgBean.getContent());

		urlTextView = (TextView) findViewById(R.id.sysMsg_url_txt);
		// setFlags replaces all paint flags at once, so anti-aliasing is switched on again on the
		// next line.
		urlTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		urlTextView.getPaint().setAntiAlias(true);// 设置抗锯齿
		urlTextView.setOnClickListener(new UrlClickListener(this));
	}

	/**
	 * Static accessor that returns the bean held by the given activity, for callers that hold only
	 * the activity reference.
	 */
	public static SysMsgBean getSysMsgBean(SystemMsgDetailActivity systemMsgDetailActivity) {
		return systemMsgDetailActivity.sysMsgBean;
	}

}
