/*
 * Pager adapter over a fixed list of prebuilt page views. Each position adds its view to the
 * pager, and destroyItem removes it, so a view is attached only while the pager keeps that page.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * [功能描述]:分类菜单分页适配器
 */
public class ViewPage_Meua_Adapter extends PagerAdapter {

	private List<View> list;

	/**
	 * lastIndex 为最后一页的下标，页数直接取 list 大小
	 */
	public ViewPage_Meua_Adapter(Context context, List<View> list, int lastIndex) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// The view must have no parent here; removal in destroyItem keeps that true when the page
		// is created again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
