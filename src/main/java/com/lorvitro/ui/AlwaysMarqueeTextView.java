/*
 * Scrolls its text leftward in an endless loop by posting itself as a Runnable on its own message
 * queue every DELAY ms. init must be called after the text is set and before startScroll, because
 * it caches the text width and display width that bound the scroll range. startScroll removes any
 * pending tick first, so calling it again restarts the loop rather than running two at once.
 */
package com.lorvitro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * [功能描述]:一直横向滚动的标题
 */
public class AlwaysMarqueeTextView extends TextView implements Runnable {

	/** 每次滚动的像素 */
	private static final int STEP = 2;
	/** 滚动间隔（毫秒） */
	private static final int DELAY = 30;

	private float textLength;
	private int viewWidth;
	private int currentScrollX;

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 测量文字宽度和屏幕宽度
	 */
	public void init(WindowManager windowManager) {
		setSingleLine(true);
		textLength = getPaint().measureText(getText().toString());
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		viewWidth = dm.widthPixels;
	}

	/**
	 * 开始滚动：文字从右侧进入，完全移出左侧后重新开始
	 */
	public void startScroll() {
		removeCallbacks(this);
		currentScrollX = -viewWidth;
		post(this);
	}

	@Override
	public void run() {
		currentScrollX += STEP;
		// For example, with a 720 px display and 300 px of text, scrollX climbs from -720 past 300
		// in 511 steps of 2 px, about 15 s, and then wraps back.
		if (currentScrollX > textLength) {
			currentScrollX = -viewWidth;
		}
		scrollTo(currentScrollX, 0);
		postDelayed(this, DELAY);
	}
}
