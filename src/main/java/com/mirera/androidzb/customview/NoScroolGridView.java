/*
 * A GridView that measures to the full height of its content, so a surrounding scrolling parent
 * does all the scrolling.
 */
package com.mirera.androidzb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScroolGridView extends GridView {

	public NoScroolGridView(Context context) {
		super(context);
	}

	public NoScroolGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScroolGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// The parent's height spec is replaced by AT_MOST a quarter of Integer.MAX_VALUE. That is
		// large enough for every row, yet small enough to fit in the 30 size bits a MeasureSpec
		// leaves beside its mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >>2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
