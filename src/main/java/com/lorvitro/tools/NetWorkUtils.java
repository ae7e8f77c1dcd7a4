/*
 * Returns true only when an active network exists and reports itself connected.
 */
package com.lorvitro.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * [功能描述]:网络状态判断
 */
public class NetWorkUtils {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null and the result is false; a network that is still
		// connecting also gives false.
		return info != null && info.isConnected();
	}
}
