/*
 * Wraps an Activity so that a click callback can be attached to one of its views by id.
 * getViewUtils builds a new wrapper on every call. setOnclick does nothing when the id matches no
 * view in the current layout.
 */
package com.lorvitro.tools;

import android.app.Activity;
import android.view.View;

/**
 * [功能描述]:为页面控件设置点击事件
 */
public class ViewUtils {

	private Activity activity;

	private ViewUtils(Activity activity) {
		this.activity = activity;
	}

	public static ViewUtils getViewUtils(Activity activity) {
		return new ViewUtils(activity);
	}

	public void setOnclick(int id, final OnViewUtilsClick click) {
		View view = activity.findViewById(id);
		if (view == null) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.onClick(v);
			}
		});
	}

	public interface OnViewUtilsClick {
		void onClick(View v);
	}
}
