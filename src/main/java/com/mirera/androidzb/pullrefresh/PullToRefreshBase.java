/*
 * Stacks a header above a view made by the subclass and hides the header with negative top
 * padding. onInterceptTouchEvent records where a gesture starts and takes it over once a move
 * passes the touch slop in a direction the subclass reports as ready. onTouchEvent then moves the
 * header and steps its state from PULL_TO_REFRESH to RELEASE_TO_REFRESH to REFRESHING. The loading
 * flag blocks new pulls and loads until reset clears it.
 */
package com.mirera.androidzb.pullrefresh;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import unnamed.LoadingState.State;

/**
 * A view under a pull-down refresh header: pulling the view down past the header's height and
 * letting go refreshes; a pull up at its end (or startLoading) loads more.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The scroll states, under the short name the subclasses use. */
	protected interface OnScrollListener extends AbsListView.OnScrollListener {
	}

	/** the pull moves the header by a part of the finger's way */
	private static final float FRICTION = 2.5f;
	protected T refreshableView;
	private final LoadingLayout headerLayout;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean footerEnabled = false;
	/**
	 * True from the start of a refresh or load until reset; while it is set, moves are not
	 * intercepted and startLoading returns early.
	 */
	private boolean loading = false;
	private final int touchSlop;
	private float downY;
	/**
	 * The header's laid-out height, which is 0 before the first layout.
	 */
	private int headerHeight;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("unchecked")
	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new RotateLoadingLayout(context);
		headerLayout.setState(State.RESET);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = (T) createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract View createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	/** Keeps the header above the view, by its height once it is laid out. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Padding is recomputed only when the height changes, and the header stays open if a
		// refresh is running; for example, a 120px header at rest gets padding -120.
		if (headerLayout.getContentSize() != headerHeight) {
			headerHeight = headerLayout.getContentSize();
			setHeaderOffset(headerLayout.getState() == State.REFRESHING ? headerHeight : 0);
		}
	}

	/** Shows offset pixels of the header; the rest stays above the view. */
	private void setHeaderOffset(int offset) {
		// With a 100px header, offset 0 gives padding -100 (hidden), offset 100 gives 0 (fully
		// shown), and a larger offset pushes the view further down.
		setPadding(0, offset - headerHeight, 0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			return false;
		}
		float dy = ev.getY() - downY;
		// Takes over a move only when no load is running and the finger has passed the slop,
		// either downward with the view ready at the top or upward with it ready at the end.
		return ev.getAction() == MotionEvent.ACTION_MOVE && !loading
				&& (pullRefreshEnabled && dy > touchSlop && isReadyForPullDown()
						|| pullLoadEnabled && -dy > touchSlop && isReadyForPullUp());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullRefreshEnabled && dy > 0 && !loading) {
				// The header follows part of the drag; for example, a 300px drag divided by 2.5
				// gives offset 120, and once the offset exceeds the header height the state
				// becomes RELEASE_TO_REFRESH.
				int offset = (int) (dy / FRICTION);
				setHeaderOffset(offset);
				// The check guards against dividing by zero before the header is laid out.
				headerLayout.onPull(headerHeight == 0 ? 0 : (float) offset / headerHeight);
				headerLayout.setState(offset > headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a pull past the header starts a refresh with the header held open, and a
			// long enough upward pull at the end loads more. Anything else springs the header
			// back, unless a load is running.
			if (headerLayout.getState() == State.RELEASE_TO_REFRESH) {
				loading = true;
				headerLayout.setState(State.REFRESHING);
				setHeaderOffset(headerHeight);
				if (refreshListener != null) {
					refreshListener.onPullDownToRefresh(this);
				}
			} else if (pullLoadEnabled && -dy > touchSlop && isReadyForPullUp()) {
				startLoading();
			} else if (!loading) {
				headerLayout.setState(State.RESET);
				setHeaderOffset(0);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Starts loading more: the listener hears of it once the caller has shown its footer as
	 * loading, and not again until reset.
	 */
	protected void startLoading() {
		if (loading) {
			return;
		}
		loading = true;
		post(new Runnable() {
			@Override
			public void run() {
				if (refreshListener != null) {
					refreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	/** Ends any refresh or load. */
	public void reset() {
		loading = false;
		headerLayout.setState(State.RESET);
		setHeaderOffset(0);
	}

	/** Ends a pull-down refresh and notes its time on the header. */
	public void onPullDownRefreshComplete() {
		// Does nothing unless a pull-down refresh is showing, so a finished load-more does not
		// stamp a time on the header.
		if (headerLayout.getState() == State.REFRESHING) {
			headerLayout.setLastUpdatedLabel(DateFormat.format("MM-dd HH:mm", System.currentTimeMillis()));
			reset();
		}
	}

	public void setFooterEnabled(boolean enabled) {
		footerEnabled = enabled;
	}

	public boolean isFooterEnabled() {
		return footerEnabled;
	}

	/** the base's own pull-up footer: none, the subclasses keep theirs */
	public LoadingLayout getFooterLayout() {
		return null;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}
}
