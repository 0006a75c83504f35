/*
 * Moves the list for its host in two ways: a smooth scroll to a row lasting animTime milliseconds,
 * or a translation of the whole view between two offsets. setAnimRange only sets the time that
 * later setAnimPosition calls use.
 */
package com.mirera.androidzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list that its host can slide: to a row, or by a fraction of a vertical move. */
public class BaseAnimListView extends ListView {
	private int animTime = 300;

	public BaseAnimListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Scrolls smoothly to the row, taking the time set by setAnimRange. */
	public void setAnimPosition(int position) {
		smoothScrollToPositionFromTop(position, 0, animTime);
	}

	/** Places the list at the fraction mul of the way from Ya to Yb. */
	public void setAnimValue(float mul, int Ya, int Yb) {
		// Example: mul 0.5 with Ya 0 and Yb 200 gives a translation of 100 pixels; mul 0 gives Ya
		// and mul 1 gives Yb.
		setTranslationY(Ya + mul * (Yb - Ya));
	}

	public void setAnimRange(int animTime, int countPerScreen) {
		this.animTime = animTime;
	}
}
