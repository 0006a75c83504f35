/*
 * Pull-to-refresh header that shows a rotating arrow and a hint text. The arrow turns with the
 * pull distance, spins without end while refreshing, and snaps back to zero on reset. The views
 * are found once in init and then used by the state callbacks, which only switch the hint string
 * and the arrow's rotation.
 */
package com.mirera.androidzb.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirera.androidzb.R;

import unnamed.LoadingState.State;

/**
 * 这个类封装了下拉刷新的布局
 */
public class RotateLoadingLayout extends LoadingLayout {

	/**
	 * Length of one animation cycle in milliseconds. Each cycle turns 720 degrees, so one full
	 * turn takes 600 ms.
	 */
	static final int ROTATE_DURATION = 1200;

	/**
	 * A linear curve keeps the spin at a constant speed, so there is no visible slowdown where
	 * each repeat joins the next.
	 */
	static final Interpolator interpolator = new LinearInterpolator();
	private Animation rotateAnimation;

	private RelativeLayout headerContent;
	private ImageView arrowImageView;
	private TextView hintTextView;
	private TextView lastUpdateTextView;
	private TextView timeTextView;

	public RotateLoadingLayout(Context context) {
		super(context);
		init(context);
	}

	public RotateLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Every lookup goes through findViewById on this layout, so the header layout must already
		// be in the view tree when init runs.
		headerContent = (RelativeLayout) findViewById(R.id.pull_to_refresh_header_content);
		arrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		hintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		timeTextView = (TextView) findViewById(R.id.pull_to_refresh_header_time);

		lastUpdateTextView = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);

		arrowImageView.setScaleType(ImageView.ScaleType.CENTER);
		arrowImageView.setImageResource(R.drawable.default_ptr_rotate);

		// Animation
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(ROTATE_DURATION);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		View container = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header2, null);
		return container;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// An empty or null label hides the label view but keeps its space, since it is INVISIBLE
		// and not GONE.
		lastUpdateTextView.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
		timeTextView.setText(label);
	}

	@Override
	public int getContentSize() {
		if (null != headerContent)
			return headerContent.getHeight();

		// This fallback applies only when no content view was found: 60 dp converted to pixels,
		// for example 120 px at density 2.0.
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		resetRotation();
		hintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void releaseToRefresh() {
		hintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void pullToRefresh() {
		hintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void refreshing() {
		// The arrow is cleared before spinning, so a pull angle left by onPull does not offset the
		// loading spin.
		resetRotation();
		arrowImageView.startAnimation(rotateAnimation);
		hintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	public void onPull(float scaleOfLayout) {
		// The arrow's angle follows the pull linearly: a scale of 0.5 gives 90 degrees and 1.0
		// gives 180.
		arrowImageView.setRotation(180 * scaleOfLayout);
	}

	private void resetRotation() {
		// The running animation is cleared first, because its transform would otherwise override
		// the rotation property set next.
		arrowImageView.clearAnimation();
		arrowImageView.setRotation(0);

	}

}
