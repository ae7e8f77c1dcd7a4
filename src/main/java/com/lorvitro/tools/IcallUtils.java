/*
 * Hides the soft keyboard for an activity, using the window token of the focused view, or of the
 * decor view when nothing has focus.
 */
package com.lorvitro.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * [功能描述]:软键盘工具
 */
public class IcallUtils {

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			// The decor view belongs to the same window, so its token still lets the keyboard be
			// hidden.
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
