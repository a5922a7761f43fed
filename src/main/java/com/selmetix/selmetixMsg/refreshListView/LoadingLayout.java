/*
 * One loading view class serves both ends of the list. The flag decides whether a second, smaller
 * label for the update time is added. setState maps each state to its hint text and records the
 * state for getState.
 */
package com.selmetix.selmetixMsg.refreshListView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The loading view above the list (header: pull-down hints and the last-updated label) or at its
 * end (footer: loading more, no more data).
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final boolean isHeader;
	private final int contentSize;
	private TextView hintView;
	private TextView timeView;
	private State state = State.NONE;

	public LoadingLayout(Context context, boolean isHeader) {
		super(context);
		this.isHeader = isHeader;
		// 60dp in pixels, for example 120 at density 2.0. This is also the fixed height and the
		// offset by which the header is hidden.
		contentSize = (int) (60 * context.getResources().getDisplayMetrics().density);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, contentSize));
		hintView = addText(15);
		if (isHeader) {
			// The footer has no time label, so setLastUpdatedLabel does nothing on it.
			timeView = addText(12);
		}
		setState(State.RESET);
	}

	private TextView addText(int size) {
		TextView textView = new TextView(getContext());
		textView.setTextSize(size);
		textView.setTextColor(Color.parseColor("#707070"));
		textView.setGravity(Gravity.CENTER);
		addView(textView);
		return textView;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		if (timeView != null) {
			timeView.setText("最后更新: " + label);
		}
	}

	@Override
	public int getContentSize() {
		return contentSize;
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state) {
		switch (state) {
		case PULL_TO_REFRESH:
			hintView.setText("下拉可以刷新");
			break;
		case RELEASE_TO_REFRESH:
			hintView.setText("松开后刷新");
			break;
		case REFRESHING:
		case LOADING:
			hintView.setText("正在加载...");
			break;
		case NO_MORE_DATA:
			hintView.setText("没有更多数据了");
			break;
		// RESET and NONE land here: the header shows the pull hint and the footer shows the
		// load-more hint.
		default:
			hintView.setText(isHeader ? "下拉可以刷新" : "加载更多");
			break;
		}
		this.state = state;
	}

	@Override
	public void onPull(float scale) {
		// The header has no arrow to turn: its hint changes with the state alone.
	}
}
