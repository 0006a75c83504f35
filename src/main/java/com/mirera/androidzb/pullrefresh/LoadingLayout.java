/*
 * The base for header and footer views. The subclass supplies the content view during
 * construction, and setState passes only real changes to onStateChanged, which calls one of the
 * empty hooks that subclasses may override.
 */
package com.mirera.androidzb.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.LoadingState.State;

/** A refresh header or "load more" footer: its content view and the state it shows. */
public abstract class LoadingLayout extends FrameLayout {
	private final View container;
	private State state = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// createLoadingView runs inside this superclass constructor, before any subclass field is
		// set, so it must not depend on those fields; FooterLoadingLayout looks up its views only
		// after super returns.
		container = createLoadingView(context, attrs);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	/** Shows or hides the content, so that a hidden list footer takes no room. */
	public void show(boolean show) {
		container.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setState(State state) {
		// Setting the same state again does nothing, so each hook runs once per transition.
		if (this.state != state) {
			State oldState = this.state;
			this.state = state;
			onStateChanged(state, oldState);
		}
	}

	public State getState() {
		return state;
	}

	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			releaseToRefresh();
			break;
		case REFRESHING:
			refreshing();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void pullToRefresh() {
	}

	protected void releaseToRefresh() {
	}

	protected void refreshing() {
	}

	/** scaleOfLayout: the pull distance over the content size, 1 when fully pulled */
	public void onPull(float scaleOfLayout) {
	}

	public void setLastUpdatedLabel(CharSequence label) {
	}

	/**
	 * Returns 0 until the content view has been laid out.
	 */
	public int getContentSize() {
		return container.getHeight();
	}
}
