/*
 * Pages share one fixed set of ImageViews. instantiateItem takes image position % size, detaches
 * it from any earlier parent and adds it to the pager. destroyItem leaves views in place, so the
 * same view moves between positions.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvitro.entity.AdBean;

import java.util.List;

/**
 * [功能描述]:广告轮播适配器。多于一张图时页数无限，按 position % size 取图
 */
public class MyViewPageAdapter extends PagerAdapter {

	private List<ImageView> images;

	/**
	 * 广告点击由各ImageView自己处理，adList 不在此使用
	 */
	public MyViewPageAdapter(Context context, List<ImageView> images, List<AdBean> adList) {
		this.images = images;
	}

	@Override
	public int getCount() {
		int size = images.size();
		// A single image gives a count of 1 and does not scroll. With 3 images, position 7 shows
		// image 7 % 3 = 1.
		return size > 1 ? Integer.MAX_VALUE : size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = images.get(position % images.size());
		// With few images, the same view can be needed at a new position while it is still
		// attached. addView throws for a child that already has a parent, so the view is removed
		// from that parent first.
		ViewGroup parent = (ViewGroup) iv.getParent();
		if (parent != null) {
			parent.removeView(iv);
		}
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片会被复用，在 instantiateItem 中先从旧的父布局移除，这里不移除
	}
}
