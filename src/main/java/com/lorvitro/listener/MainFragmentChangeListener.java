/*
 * Keeps the main screen's bottom menu in step with the ViewPager by mapping the selected page
 * index to a FragmentsAvailable constant.
 */
package com.lorvitro.listener;

import android.support.v4.view.ViewPager;

import com.lorvitro.activity.FragmentsAvailable;
import com.lorvitro.activity.MainActivity;

/**
 * [功能描述]:主页面滑动时选中对应的底部菜单
 */
public class MainFragmentChangeListener implements ViewPager.OnPageChangeListener {

	private MainActivity activity;

	public MainFragmentChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Page positions must follow the declaration order of FragmentsAvailable. A position
		// beyond its last constant throws ArrayIndexOutOfBoundsException.
		activity.selectMenu(FragmentsAvailable.values()[position]);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
