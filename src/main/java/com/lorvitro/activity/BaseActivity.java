/*
 * Base for the app's screens. onCreate runs a fixed template: initVariables, a portrait lock,
 * optional title removal and status bar tint, the translucent status flag, handler creation, then
 * initViews, loadData and initListener in that order. Subclasses set their content view and bind
 * views in initViews, and the subclasses shown read those views in loadData. Lifecycle callbacks
 * record the latest state in activityState. getView returns findViewById results typed as the
 * caller expects.
 */
package com.lorvitro.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorvitro.R;
import com.lorvitro.tools.SystemBarTintManager;

/**
 * [功能描述]:BaseActivity
 * 
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public abstract class BaseActivity extends Activity {

	public Handler mhandler;
	/**
	 * Read once in onCreate right after initVariables, so a subclass must change it there to have
	 * any effect.
	 */
	public boolean mAllowFullScreen = true;// 是否全屏
	/**
	 * Colour resource used for the status bar tint. The same timing rule as mAllowFullScreen
	 * applies.
	 */
	public int mainColor = R.color.main_app_color;// 状态栏颜色

	/**
	 * activity状态
	 */
	public int activityState;
	/**
	 * activityState only ever takes these four values, set in onResume, onStop, onPause and
	 * onDestroy.
	 */
	private static final int ACTIVITY_RESUME = 0;
	private static final int ACTIVITY_STOP = 1;
	private static final int ACTIVITY_PAUSE = 2;
	private static final int ACTIVITY_DESTROY = 3;

	private static final String TAG = "BaseActivity";
	private static final int JETER_OK = 0;
	private static final int JETER_LOADING = 1;
	private static final int JETER_FAIL = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initVariables();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (mAllowFullScreen) {
			// 取消标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			initSystemBar();
		}
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Created before initViews and loadData so subclasses can post delayed work from them, as
		// WelcomeActivity does.
		mhandler = new Handler();
		initViews(savedInstanceState);
		loadData();
		initListener();
	}

	/**
	 * 设置状态栏颜色
	 */
	
	private void initSystemBar() {
		// KitKat is the first level that offers FLAG_TRANSLUCENT_STATUS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(mainColor);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent bit. AND with the complement clears only that bit, and
			// all other window flags keep their values.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public abstract void initViews(Bundle savedInstanceState);

	public abstract void loadData();

	public void initListener() {
	}

	public void initVariables() {
	}

	/**
	 * [获得当前页面的控件]
	 * 
	 */
	@SuppressWarnings("unchecked")
	public final <E extends View> E getView(int id) {
		try {
			// Returns null when the id is not in the current content view.
			return (E) findViewById(id);
		} catch (ClassCastException ex) {
			Log.e(TAG, "Could not cast View to concrete class.", ex);
			throw ex;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityState = ACTIVITY_RESUME;
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityState = ACTIVITY_STOP;
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityState = ACTIVITY_PAUSE;

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityState = ACTIVITY_DESTROY;
	}



	/**
	 * [在需要弹出软键盘的位置调用即可]
	 * 
	 */
	public void showOrHideSoftInput(EditText edit, boolean hide) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// hide false shows the keyboard with SHOW_IMPLICIT. hide true hides it using the
		// EditText's window token.
		if (!hide) {
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}

}
