/*
 * A ViewPager subclass that only forwards the two standard constructors, so it can be declared in
 * layouts under its own class name.
 */
package com.lorvitro.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * [功能描述]:主页面Fragment容器
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
