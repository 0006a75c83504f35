/*
 * Folds the dial keypad away on the first drag of the list by setting HomeFragmentActivity's
 * static keyboardState and asking the activity to apply it; until setHomeActivity is called, drags
 * leave the keypad alone.
 */
package com.mirera.androidzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mirera.androidzb.fragment.HomeFragmentActivity;

/** A list of the dial tab: dragging it folds the keypad away while nothing is being typed. */
public class AnimListView extends ListView {
	private HomeFragmentActivity homeActivity;

	public AnimListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHomeActivity(HomeFragmentActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Acts only while the keypad is expanded, so later moves in the same drag do not refresh
		// it again; the event still goes to the list so it scrolls.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && homeActivity != null && !HomeFragmentActivity.isInputting
				&& HomeFragmentActivity.keyboardState == HomeFragmentActivity.stateExpanded) {
			HomeFragmentActivity.keyboardState = HomeFragmentActivity.stateCollapsed;
			homeActivity.refreshKeyboard(0);
		}
		return super.onTouchEvent(ev);
	}
}
