/*
 * Places a ScrollView inside the PullToRefreshBase container and answers the base class's two
 * readiness checks from the scroll offset. Pull-down is ready only at scroll offset 0. Pull-up is
 * ready once the offset reaches the first child's height minus this container's height.
 */
package com.mirera.androidzb.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 扩展的下拉刷新Scrollview
 *
 */
public class PullToRefreshScrollView extends PullToRefreshBase {

	@Override
	protected View createRefreshableView(Context context,
			AttributeSet attributeSet) {
		ScrollView scrollView = this.createScrollView(context, attributeSet);
		return scrollView;
	}

	public PullToRefreshScrollView(Context context) {
		this(context, null);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	protected ScrollView createScrollView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return ((ScrollView) refreshableView).getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View child = ((ScrollView) refreshableView).getChildAt(0);
		if (child != null) {
			// A 1500-pixel child in a 600-pixel container is at its end once scrollY is 900 or
			// more. A child shorter than the container gives a negative bound, so pull-up is
			// always ready.
			return ((ScrollView) refreshableView).getScrollY() >= (child.getHeight() - getHeight());
		}
		// With no child there is nothing to scroll, so pull-up stays off.
		return false;
	}
}
