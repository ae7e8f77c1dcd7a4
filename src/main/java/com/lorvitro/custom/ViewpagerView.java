/*
 * ViewPager whose height fits its tallest current child. Each child is measured with a large
 * AT_MOST bound, and the maximum height becomes an EXACTLY spec for the normal measure pass.
 */
package com.lorvitro.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * [功能描述]:高度随最高页面自适应的ViewPager
 */
public class ViewpagerView extends ViewPager {

	public ViewpagerView(Context context) {
		super(context);
	}

	public ViewpagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// Only attached children count, so pages not yet instantiated do not affect the height;
		// with no children the height is 0.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A bounded height: a GridView measured with none reports a single row.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			int h = child.getMeasuredHeight();
			if (h > height) {
				height = h;
			}
		}
		// Example: children measuring 300 and 450 pixels give an exact height of 450.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
