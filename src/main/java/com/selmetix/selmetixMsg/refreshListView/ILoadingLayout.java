package com.selmetix.selmetixMsg.refreshListView;

/**
 * Contract for a pull-to-refresh loading view: it reports its size, holds a State and follows pull
 * progress.
 */
public interface ILoadingLayout {

	public enum State {
		/** 什么都不做 **/
		NONE,
		/** 重置状态 **/
		RESET,
		/** 下拉刷新 **/
		PULL_TO_REFRESH,
		/** 松开刷新 **/
		RELEASE_TO_REFRESH,
		/** 刷新中 **/
		REFRESHING,
		/** 加载中 **/
		@Deprecated
		LOADING,
		/** 没有更多数据 **/
		NO_MORE_DATA;
	}

	/** 获取内容视图的大小 **/
	public int getContentSize();

	/** 获取当前的状态 **/
	public State getState();

	/** 设置当前的状态 **/
	public void setState(State state);

	/** 拉动时回调, scale为拉动的比例 **/
	public void onPull(float scale);

}
