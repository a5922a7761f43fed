/*
 * Supplies the ListView to PullToRefreshBase and tells it when the list is at its top or its last
 * row. Its own scroll listener starts loading when scroll-load is on and the list settles at the
 * end.
 */
package com.selmetix.selmetixMsg.refreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. The footer is a ListView footer after the rows, so row positions stay
 * the list's indices; with scroll-load on, stopping at the last row loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {
	private ListView mListView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context);
		mListView.setOnScrollListener(this);
		return mListView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (!scrollLoadEnabled) {
			mListView.removeFooterView(mFooterLayout);
		} else if (mListView.getFooterViewsCount() == 0) {
			// Not selectable, so the footer takes no clicks.
			mListView.addFooterView(mFooterLayout, null, false);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		View first = mListView.getChildAt(0);
		// An empty list, which has no child, counts as being at the top.
		return first == null
				|| (mListView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		// The adapter counts the footer, so it is taken off: 10 rows plus a footer give 11, and
		// the list is at its end once position 9 shows.
		int rows = adapter == null ? 0 : adapter.getCount() - mListView.getFooterViewsCount();
		return rows > 0 && mListView.getLastVisiblePosition() >= rows - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// No loading starts during a pull-down refresh; startLoading also skips it while already
		// loading or when there is no more data.
		if (isScrollLoadEnabled() && !isPullRefreshing() && isReadyForPullUp()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
