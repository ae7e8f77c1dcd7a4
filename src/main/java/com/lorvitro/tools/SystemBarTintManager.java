/*
 * Adds a full-width view to the top of the activity's decor view, sized to the status bar's height
 * and hidden at first. Callers enable it and set its background to color the area behind a
 * transparent status bar.
 */
package com.lorvitro.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * [功能描述]:沉浸式状态栏着色，在透明状态栏下方铺一块指定颜色的View
 */
public class SystemBarTintManager {

	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		// The decor view is a FrameLayout, which is why FrameLayout parameters with TOP gravity
		// pin the view to the top.
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		// Stays hidden until setStatusBarTintEnabled(true) is called.
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView);
	}

	/**
	 * 是否显示状态栏着色
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置状态栏颜色资源
	 */
	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	private static int getStatusBarHeight(Resources res) {
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// If the platform has no status_bar_height dimension, the height is 0 and the tint view
		// takes no space.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
