/*
 * A ViewPager with swipe paging off by default. While touchEnabled is false, both interception and
 * touch handling return false, so drags pass through to other views. Pages then change only
 * through setCurrentItem.
 */
package com.mirera.androidzb.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 去除左右滑动功能
 */
public class NoScrollViewPager extends ViewPager{
	
	/**
	 * Starts false; setTouchEnabled(true) restores normal ViewPager dragging.
	 */
	private boolean touchEnabled = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void setTouchEnabled(boolean enabled){
		this.touchEnabled = enabled;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchEnabled ? super.onInterceptTouchEvent(ev) : false;
	}
}
