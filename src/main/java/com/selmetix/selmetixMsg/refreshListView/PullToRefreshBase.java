/*
 * Stacks the header and the subclass's view vertically and moves them by scrolling itself; a
 * negative scrollY reveals the header that the top padding hides. A vertical drag is intercepted
 * once it passes the touch slop and the subclass reports the view at its top (pull down) or its
 * end (pull up, when enabled). Moves then drag the header, and release starts a refresh, starts
 * loading, or springs back. mPullDownState and mPullUpState track each end, and the listener's
 * owner must call onPullDownRefreshComplete or onPullUpRefreshComplete to end them.
 */
package com.selmetix.selmetixMsg.refreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.selmetix.selmetixMsg.refreshListView.ILoadingLayout.State;

/**
 * A header loading view above a refreshable view: pulling down at the top past the header's size
 * and letting go refreshes; reaching the end loads more into the footer, which the subclass shows.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** Finger movement is divided by this, so the header follows at a slower pace. */
	private static final float OFFSET_RATIO = 2.5f;
	/**
	 * Protected so the subclass can place the footer; this class only changes its state.
	 */
	protected LoadingLayout mHeaderLayout;
	protected LoadingLayout mFooterLayout;
	private T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * Set once a drag is claimed. While it is true, onInterceptTouchEvent takes the events from
	 * the child and onTouchEvent moves the header.
	 */
	private boolean mIsHandledTouchEvent = false;
	/**
	 * Y of the last event counted, so each move adds only its own delta.
	 */
	private float mLastMotionY = -1;
	private int mTouchSlop;
	private Scroller mScroller;
	private State mPullDownState = State.NONE;
	private State mPullUpState = State.NONE;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// The header sits above the top edge until it is pulled down.
		setPadding(0, -mHeaderLayout.getContentSize(), 0, 0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	public boolean isPullRefreshing() {
		return mPullDownState == State.REFRESHING;
	}

	public boolean isPullLoading() {
		return mPullUpState == State.REFRESHING;
	}

	/**
	 * Shows the header refreshing and calls onPullDownToRefresh after the delay.
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		// Posted, so it runs on the UI thread after the delay.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing(smoothScroll);
			}
		}, delayMillis);
	}

	private void startRefreshing(boolean smoothScroll) {
		// A second call during a refresh does nothing, so the listener is called once per refresh.
		if (isPullRefreshing()) {
			return;
		}
		mHeaderLayout.setState(State.REFRESHING);
		// Scrolling to minus the header height shows all of it, for example -120 for a 120-pixel
		// header.
		scrollToY(-mHeaderLayout.getContentSize(), smoothScroll);
		mPullDownState = State.REFRESHING;
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * Shows the footer loading and calls onPullUpToRefresh, unless there is no more data.
	 */
	protected void startLoading() {
		if (isPullLoading() || mFooterLayout.getState() == State.NO_MORE_DATA) {
			return;
		}
		mFooterLayout.setState(State.REFRESHING);
		mPullUpState = State.REFRESHING;
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	// The views change before the state, so a call that fails off the UI thread can be made again.
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mHeaderLayout.setState(State.RESET);
			scrollToY(0, true);
			mPullDownState = State.RESET;
		}
	}

	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mFooterLayout.setState(State.RESET);
			mPullUpState = State.RESET;
		}
	}

	/**
	 * False pins the footer at no-more-data, which blocks startLoading. True clears only that
	 * state and leaves a load in progress as it is.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		if (!hasMoreData) {
			mFooterLayout.setState(State.NO_MORE_DATA);
		} else if (mFooterLayout.getState() == State.NO_MORE_DATA) {
			mFooterLayout.setState(State.RESET);
		}
	}

	private void scrollToY(int y, boolean smoothScroll) {
		// Stops any running animation so the new one starts from where the view is now.
		mScroller.forceFinished(true);
		if (smoothScroll) {
			// Animates over 250 ms from the current scrollY, for example from -150 back to 0 by
			// 150; computeScroll applies each step.
			mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
			invalidate();
		} else {
			scrollTo(0, y);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			// No new drag is claimed during a refresh, and mLastMotionY moves on only once the
			// slop is passed.
			if (Math.abs(deltaY) > mTouchSlop && !isPullRefreshing()) {
				mLastMotionY = event.getY();
				mIsHandledTouchEvent = (deltaY > 0 && isReadyForPullDown())
						|| (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp());
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the list took no part of the touch (an empty list, say).
			mLastMotionY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A move that arrives here without a claimed drag is checked the way intercept would
			// check it, so a drag on an empty list can still be claimed.
			if (!mIsHandledTouchEvent) {
				onInterceptTouchEvent(event);
				return true;
			}
			float deltaY = event.getY() - mLastMotionY;
			mLastMotionY = event.getY();
			// The header is only pulled while it stays at or above its rest position. From scrollY
			// 0, a 10-pixel upward move would give 4 and is dropped, so a pull-up drag leaves the
			// view still.
			if (getScrollY() - deltaY / OFFSET_RATIO <= 0) {
				pullHeaderLayout(deltaY / OFFSET_RATIO);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsHandledTouchEvent) {
				return false;
			}
			mIsHandledTouchEvent = false;
			if (mPullDownState == State.RELEASE_TO_REFRESH) {
				startRefreshing(true);
			} else {
				// A claimed upward drag ends here with scrollY 0, which is how pull-up loading
				// starts.
				if (getScrollY() == 0 && mPullLoadEnabled && isReadyForPullUp()) {
					startLoading();
				}
				mHeaderLayout.setState(State.RESET);
				mPullDownState = State.RESET;
				scrollToY(0, true);
			}
			return true;
		default:
			return false;
		}
	}

	private void pullHeaderLayout(float delta) {
		scrollTo(0, (int) (getScrollY() - delta));
		// The share of the header shown. For example, scrollY -90 with a 120-pixel header gives
		// 0.75 (pull hint), and -120 or beyond gives 1 or more (release hint).
		float scale = -getScrollY() / (float) mHeaderLayout.getContentSize();
		mHeaderLayout.onPull(scale);
		mPullDownState = scale >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		mHeaderLayout.setState(mPullDownState);
	}
}
