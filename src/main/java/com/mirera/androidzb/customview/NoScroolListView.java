/*
 * A ListView that measures tall enough to lay out every row, leaving all scrolling to an enclosing
 * scroll view.
 */
package com.mirera.androidzb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScroolListView extends ListView {
	public NoScroolListView(Context context) {
		super(context);
	}

	public NoScroolListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScroolListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Integer.MAX_VALUE >>2 进行右移两位，就变成最大值的1/4，作为 AT_MOST 高度使列表展开显示全部条目
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// The incoming height spec is ignored entirely, so an exact height set in layout has no
		// effect; the width spec passes through unchanged.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
