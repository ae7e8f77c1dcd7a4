/*
 * Lazily created singleton that wraps activity navigation. Every startActivity overload delegates
 * to the four-argument form, which attaches optional extras, starts the target and can finish the
 * caller. AppExit ends the whole process.
 */
package com.lorvitro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * [功能描述]:AppManager 跳转页面管理
 * 
 * 
 */

public class AppManager {
	private static AppManager instance;
	private String tag = "AppManager";

	private AppManager() {
	}

	/**
	 * The check-then-create is not synchronized, so it relies on callers using a single thread,
	 * such as the main thread.
	 */
	public static AppManager getAppManager() {
		if (null == instance)
			instance = new AppManager();
		return instance;
	}

	public void startActivity(Activity act, Class<?> cls, boolean isfinish,
			Bundle bundle) {
		if (null != act) {
			Intent intent = new Intent(act, cls);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			act.startActivity(intent);
			if (isfinish) {
				// Finishing after the start removes the caller from the back stack, so Back skips
				// it.
				act.finish();
			}
		} else {
			// A null activity is only logged; no exception reaches the caller.
			Log.e(tag, "act can't be null");
		}
	}

	public void startActivity(Activity act, Class<?> cls, boolean isfinish) {
		startActivity(act, cls, isfinish, null);
	}

	public void startActivity(Activity act, Class<?> cls) {
		startActivity(act, cls, false, null);
	}

	public void startActivity(Activity act, Class<?> cls, Bundle bundle) {
		startActivity(act, cls, false, bundle);
	}

	@SuppressLint("NewApi")
	public void AppExit(Context context) {
		try {
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Both the normal path and the exception path end in System.exit(0).
			activityMgr.killBackgroundProcesses(context.getPackageName());
			System.exit(0);
		} catch (Exception e) {
			System.exit(0);
		}
	}
}
