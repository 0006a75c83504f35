/*
 * Wraps a ListView in the PullToRefreshBase container and loads more rows automatically when the
 * list is scrolled to its end. The list is built in createListView, which makes this object its
 * scroll listener, and the caller's own listener gets each event after the load check. Enabling
 * the footer creates a FooterLoadingLayout once and attaches it as a non-selectable list footer;
 * later toggles only show or hide it. While the footer is enabled, getFooterLayout returns it in
 * place of the base footer. Its state follows startLoading (REFRESHING), reset (RESET) and
 * setHasMoreData(false) (NO_MORE_DATA), and NO_MORE_DATA blocks further automatic loads.
 */
package com.mirera.androidzb.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import unnamed.LoadingState.State;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {
	/**
	 * Assigned in createListView; setFooterEnabled and the top and bottom checks dereference it.
	 */
	private ListView listView;
	/**
	 * Created on the first enable and kept afterwards, even while the feature is switched off.
	 */
	private LoadingLayout footerLayout;
	private AbsListView.OnScrollListener scrollListener;

	@Override
	protected View createRefreshableView(Context context,
			AttributeSet attributeSet) {
		ListView listView = this.createListView(context, attributeSet);
		return listView;
	}

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pull-up dragging is disabled; loading more relies on the scroll-state check instead.
		setPullLoadEnabled(false);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setPullLoadEnabled(false);
	}

	protected ListView createListView(Context context, AttributeSet attrs) {
		listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	/**
	 * 设置是否有更多数据可以加载，没有更多数据时将footer置为NO_MORE_DATA状态。
	 * 
	 * @param hasMoreData
	 *            是否有更多的数据
	 */
	public void setHasMoreData(boolean hasMoreData) {
		// While the list footer is enabled, getFooterLayout returns this same object, so it is set
		// twice. While it is disabled, the base class footer gets NO_MORE_DATA too.
		if (!hasMoreData) {// 无更多数据
			if (footerLayout != null) {// 上拉加载
				footerLayout.setState(State.NO_MORE_DATA);
			}
			LoadingLayout footerLoadingLayout = getFooterLayout();
			if (footerLoadingLayout != null) {
				footerLoadingLayout.setState(State.NO_MORE_DATA);
			}
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isListAtBottom();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isListAtTop();
	}

	@Override
	protected void startLoading() {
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
		// Calls that don't change the flag are skipped, so the footer is never re-added or
		// re-shown needlessly.
		if (isFooterEnabled() != enabled) {
			super.setFooterEnabled(enabled);
			// 启动加载更多
			if (enabled) {
				if (footerLayout == null) {
					footerLayout = new FooterLoadingLayout(getContext());
					// The false selectable flag keeps the footer from being clicked or focused as
					// a list item. It is added only once, because the field is reused on later
					// enables.
					listView.addFooterView(footerLayout, null, false);
				}
				footerLayout.show(true);
			}
			// 关闭加载更多
			else if (footerLayout != null) {
				// Disabling hides the footer but leaves it attached to the list and keeps its
				// state.
				footerLayout.show(false);
			}
		}
	}

	@Override
	public LoadingLayout getFooterLayout() {
		// While auto-load is on, the list footer replaces the base class footer, so setHasMoreData
		// and other callers reach the one attached to the list.
		if (isFooterEnabled()) {
			return footerLayout;
		}
		return super.getFooterLayout();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果加载更多可见，当前状态是空闲或者回滚，并且此刻View也有可能RefreshableView就绪，那么开始加载更新页面
		if (isFooterEnabled() && isMoreDataAvailable()) {
			// Fling counts like idle, so loading can start the moment a fling begins if the end of
			// the list is already in view.
			if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING)
					&& isReadyForPullUp()) {// 滚到底部
				startLoading();// 加载数据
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
	 * 检查ListView是否到达顶部或者是无法滚动的状态
	 * 
	 * @return 如果到达顶部或者不能滚动，那么返回true
	 */
	private boolean isListAtTop() {
		Adapter adapter = listView.getAdapter();
		// A missing or empty adapter means nothing can scroll, so pull-down is allowed.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Row 0 must be first and fully shown; a first child top of -5 means it is partly scrolled
		// off.
		int top = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop()
				: 0;
		return listView.getFirstVisiblePosition() == 0 && top >= 0;// 到达顶部
	}

	/**
	 * 判断ListView是否滚到了底部或者无法滚动的状态
	 * 
	 * @return 如果滚到了底部或者无法滚动，那么返回true
	 */
	private boolean isListAtBottom() {
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Once a footer view is attached, ListView.getAdapter returns its header/footer wrapper,
		// so this count includes the footer row. Because the test below accepts lastItemPosition -
		// 1, a list of 10 rows (last position 9) passes once position 8 is visible.
		int lastItemPosition = adapter.getCount() - 1;
		int lastVisiblePosition = listView.getLastVisiblePosition();// 最后一个可见的位置
		// 根据item的已经划过的位置。我们可以判断出是否已经到达了底部。
		if (lastVisiblePosition >= lastItemPosition - 1) {
			// 最后一条数据要不能超出容器的显示范围
			final int childIndex = Math.min(lastVisiblePosition
					- listView.getFirstVisiblePosition(),
					listView.getChildCount() - 1);
			// Index is the last visible position's offset from the first visible one, capped at
			// the last child; first 40 and last 47 give child 7.
			final View lastVisibleChild = listView.getChildAt(childIndex);
			if (lastVisibleChild != null) {
				// The last child must end no lower than the list's bottom value for the list to
				// count as at its end.
				return lastVisibleChild.getBottom() <= listView.getBottom();
			}
		}
		return false;
	}
}
