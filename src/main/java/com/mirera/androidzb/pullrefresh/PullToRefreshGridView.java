/*
 * Wraps a GridView in the PullToRefreshBase container and adds scroll-triggered loading of more
 * items. The grid is built in createGridView, which registers this object as its scroll listener.
 * A listener the caller sets through setOnScrollListener is kept separately and gets each event
 * after the load check has run. Loading starts when scrolling goes idle or begins a fling,
 * provided the footer is enabled, more data has not been declared exhausted, and the grid's last
 * row is within its bottom edge. The footer state moves between REFRESHING, RESET and NO_MORE_DATA
 * as startLoading, reset and setHasMoreData are called.
 */
package com.mirera.androidzb.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

import unnamed.LoadingState.State;

/**
 * 实现了下拉刷新以及滑动到底端自动加载更多的GridView控件
 *
 */
public class PullToRefreshGridView extends PullToRefreshBase implements
		AbsListView.OnScrollListener {
	/**
	 * Assigned by createGridView; isGridAtTop and isGridAtBottom dereference it.
	 */
	private GridView gridView;
	/**
	 * Created the first time the footer is enabled and null until then. Every state change on it
	 * is guarded by a null check, and a null footer counts as more data being available.
	 */
	private LoadingLayout footerLayout;
	/**
	 * The caller's listener; the grid itself reports to this object, which relays to it.
	 */
	private AbsListView.OnScrollListener scrollListener;

	/*
	 * 以下重载了拉动刷新view的抽象方法
	 */

	@Override
	protected View createRefreshableView(Context context,
			AttributeSet attributeSet) {
		GridView gridView = this.createGridView(context, attributeSet);
		return gridView;
	}

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pull-up dragging is turned off; more items are loaded by the scroll-state check in
		// onScrollStateChanged instead.
		setPullLoadEnabled(false);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setPullLoadEnabled(false);
	}

	protected GridView createGridView(Context context, AttributeSet attrs) {
		gridView = new GridView(context);
		// Registering this object routes scroll state changes through the auto-load check before
		// they reach the caller's listener.
		gridView.setOnScrollListener(this);
		return gridView;
	}

	/**
	 * 设置是否有更多数据可以加载，没有更多数据时将加载更多的footer置为NO_MORE_DATA状态
	 * 
	 * @param hasMoreData
	 *            是否有更多的数据
	 */
	public void setHasMoreData(boolean hasMoreData) {
		// Passing true does nothing, so this never clears NO_MORE_DATA; reset is what moves the
		// footer back to RESET.
		if (footerLayout != null && !hasMoreData) {
			footerLayout.setState(State.NO_MORE_DATA);
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isGridAtBottom();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isGridAtTop();
	}

	@Override
	protected void startLoading() {
		// Base loading runs first, then the footer, if created, shows REFRESHING.
		super.startLoading();
		if (footerLayout != null) {
			footerLayout.setState(State.REFRESHING);
		}
	}

	@Override
	public void reset() {
		super.reset();
		if (footerLayout != null) {
			footerLayout.setState(State.RESET);
		}
	}

	@Override
	public void setFooterEnabled(boolean enabled) {
		super.setFooterEnabled(enabled);
		// 启动加载更多
		if (enabled) {
			if (footerLayout == null) {
				footerLayout = new FooterLoadingLayout(getContext());
			}
		}
		// 关闭加载更多
		else if (footerLayout != null) {

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果加载更多可见，当前状态是空闲或者回滚，并且此刻View也有可能RefreshableView就绪，那么开始加载更新页面
		if (isFooterEnabled() && isMoreDataAvailable()) {
			// Fling counts like idle, so loading can start the moment a fling begins if the last
			// row is already within the grid's bounds at that moment.
			if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING)
					&& isReadyForPullUp()) {
				startLoading();
			}
		}

		// Relayed after the load check, so if loading was started it has already begun when the
		// caller's listener runs.
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * 更多数据是否可获取到
	 * 
	 * @return true如果footerLayout为空或者状态不为NO_MORE_DATA
	 */
	private boolean isMoreDataAvailable() {
		return footerLayout == null
				|| footerLayout.getState() != State.NO_MORE_DATA;
	}

	/**
	 * 判断Grid是否滚到了顶部或者滚动不可能发生
	 * 
	 * @return true 如果是顶部或者不可滚动
	 */
	private boolean isGridAtTop() {
		Adapter adapter = gridView.getAdapter();
		// With no adapter or no items the grid cannot scroll, so it counts as at the top and a
		// pull-down is allowed.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// The first child's top is 0 or more only when row 0 is fully shown; a first child at top
		// -12 means the grid has scrolled 12 pixels into row 0 and is not at the top.
		int top = gridView.getChildCount() > 0 ? gridView.getChildAt(0).getTop()
				: 0;
		return gridView.getFirstVisiblePosition() == 0 && top >= 0;
	}

	/**
	 * 判断Grid是否滚到了底部，或者滚动不可能发生
	 * 
	 * @return true 如果到达底部，或者不可滚动
	 */
	private boolean isGridAtBottom() {
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = adapter.getCount() - 1;
		int lastVisiblePosition = gridView.getLastVisiblePosition();
		// Accepts the last or second-to-last adapter position as visible; with 20 items (last
		// position 19), a last visible position of 18 or 19 passes on to the pixel check.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			// Turns the adapter position into a child index, capped at the last child; first
			// visible 12 and last visible 19 give child 7.
			final int childIndex = Math.min(lastVisiblePosition
					- gridView.getFirstVisiblePosition(),
					gridView.getChildCount() - 1);
			final View lastVisibleChild = gridView.getChildAt(childIndex);
			if (lastVisibleChild != null) {
				// True only when the last visible child's bottom edge is no lower than the grid's
				// bottom value; a partly hidden last row returns false.
				return lastVisibleChild.getBottom() <= gridView.getBottom();
			}
		}
		return false;
	}
}
