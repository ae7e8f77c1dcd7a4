/*
 * Shows a short Toast with the given text in the given context.
 */
package com.lorvitro.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * [功能描述]:Toast提示
 */
public class TUtils {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
