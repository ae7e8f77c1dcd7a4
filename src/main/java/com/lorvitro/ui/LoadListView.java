/*
 * A ListView that asks its listener for more rows once scrolling stops with the last row on
 * screen. onScroll records how far the visible window reaches, and onScrollStateChanged checks
 * that on going idle, shows the footer and calls onLoad. isLoading then blocks further requests
 * until the owner calls loadComplete, which hides the footer again.
 */
package com.lorvitro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * [功能描述]:滑到底部自动加载更多的ListView
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

	private View footer;
	private int lastVisibleItem;
	private int totalItemCount;
	private boolean isLoading;
	private ILoadListener iLoadListener;

	public LoadListView(Context context) {
		super(context);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 添加底部"正在加载"布局，默认隐藏
	 */
	private void initView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText("正在加载...");
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Only the TextView is kept and hidden. The LinearLayout around it stays in the list as
		// the footer row and collapses while its text is gone.
		footer = tv;
		footer.setVisibility(View.GONE);
		addFooterView(layout);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// This is one past the last visible position, so it equals totalItemCount exactly at the
		// bottom. The footer counts in both: with 10 rows plus the footer shown from position 3, 3
		// + 8 = 11 = total.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading && iLoadListener != null) {
				isLoading = true;
				footer.setVisibility(View.VISIBLE);
				iLoadListener.onLoad();
			}
		}
	}

	/**
	 * 加载完毕，隐藏底部布局
	 */
	public void loadComplete() {
		isLoading = false;
		footer.setVisibility(View.GONE);
	}

	public void setInterface(ILoadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

	/**
	 * 加载更多回调
	 */
	public interface ILoadListener {
		void onLoad();
	}
}
