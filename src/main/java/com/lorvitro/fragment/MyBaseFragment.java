/*
 * lazyLoad runs every time the visibility hint turns true, not just once. isVisible keeps the
 * latest hint for subclasses to check.
 */
package com.lorvitro.fragment;

import android.support.v4.app.Fragment;

/**
 * [功能描述]:懒加载 Fragment，可见时调用 lazyLoad
 */
public abstract class MyBaseFragment extends Fragment {

	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
