/*
 * Places a WebView inside the PullToRefreshBase container and decides from its scroll offset when
 * a pull may start. Pull-down is ready only at scroll offset 0. Pull-up is ready once the offset
 * reaches the scaled content height minus the view's height.
 */
package com.mirera.androidzb.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 实现下拉刷新以及滚到底部自动加载更多的WebView
 *
 */
public class PullToRefreshWebView extends PullToRefreshBase {

	@Override
	protected View createRefreshableView(Context context,
			AttributeSet attributeSet) {
		WebView webView = this.createWebView(context, attributeSet);
		return webView;
	}

	public PullToRefreshWebView(Context context) {
		this(context, null);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected WebView createWebView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return ((WebView) refreshableView).getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// The content height is multiplied by the current zoom scale to get screen pixels, then
		// floored; 1000 at scale 1.5 gives 1500.
		float exactContentHeight = (float) Math.floor((((WebView) refreshableView).getContentHeight() * ((WebView) refreshableView).getScale()));
        // With a view height of 800, that 1500 makes pull-up ready from scrollY 700 onward.
        return ((WebView) refreshableView).getScrollY() >= (exactContentHeight - ((WebView) refreshableView).getHeight());
	}
}
