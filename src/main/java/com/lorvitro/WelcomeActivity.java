/*
 * Splash screen that decides which screen the app starts on. It first sends a version check, whose
 * reply stores the update flag and URL in UserConfig. Then it either asks the server for the
 * open/close code (when config.isloaded is set) or routes straight away. loadDatafromService
 * routes to StartPageActivity on first run or when logged out, and to MainActivity with the code
 * in a Bundle when logged in. The first-run and isloaded branches wait two seconds on
 * BaseActivity's handler and save their flag changes with saveUserConfig.
 */
package com.lorvitro;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.activity.AppManager;
import com.lorvitro.activity.BaseActivity;
import com.lorvitro.activity.MainActivity;
import com.lorvitro.activity.StartPageActivity;
import com.lorvitro.entity.UserConfig;
import com.lorvitro.net.AppAction;
import com.lorvitro.net.AppActionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [功能描述]:splash页面
 * 
 * 
 */

public class WelcomeActivity extends BaseActivity {

	private WelcomeActivity instance;
	private UserConfig config;

	@Override
	public void initVariables() {
		// BaseActivity.onCreate calls initVariables before it checks mAllowFullScreen. Setting it
		// false here keeps the title feature and skips the tinted status bar on the splash.
		super.initVariables();
		config = UserConfig.instance();
		mAllowFullScreen = false;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// Kept so the anonymous listeners and runnables below can pass this activity to
		// saveUserConfig and startActivity.
		instance = this;
		setContentView(R.layout.welcome);
		// The update check is sent first, but its reply is handled apart from the routing below
		// and can arrive at any time.
		getUpdateInfo();
		if (config.isloaded) {
			initView();
		} else {
			loadDatafromService(App.theCode);
		}

	}

	private void initView() {
		AppAction app = new AppActionImpl(this);
		// On success, the server's "code" replaces App.theCode before routing. On a network error,
		// routing uses the current value, which is "1" unless already replaced.
		app.getOpenOrClose(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response.has("code")) {
					try {
						String code = response.getString("code");
						App.theCode = code;
						loadDatafromService(App.theCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadDatafromService(App.theCode);
			}
		});
	}

	@Override
	public void loadData() {
	}

	public void loadDatafromService(String code) {

		// Checked before isloaded and isLogin, so a first run goes to StartPageActivity even if
		// the other flags are set.
		if (config.isFirst) {
			// 2 * 1000 gives a 2000 ms delay before leaving the splash.
			mhandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					config.isFirst = false;
					config.isLive = true;
					config.saveUserConfig(instance);
					AppManager.getAppManager().startActivity(instance,
							StartPageActivity.class, true);
				}
			}, 2 * 1000);
		} else if (config.isloaded) {
			mhandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Clearing isloaded means the delayed path runs once in this process.
					config.isloaded = false;
					config.saveUserConfig(instance);
					if (config.isLogin) {
						config.isLive = true;
						Bundle bundle = new Bundle();
						bundle.putString("code", App.theCode);
						AppManager.getAppManager().startActivity(instance,
								MainActivity.class, true, bundle);
					} else {
						if (!config.isLive) {
							config.isLive = true;
						}
						AppManager.getAppManager().startActivity(instance,
								StartPageActivity.class, true);

						finish();
					}
				}
			}, 2 * 1000);
		} else if (config.isLogin) {
			// Immediate branch: no delay and no saveUserConfig call, just navigation with the
			// current code.
			config.isLive = true;
			Bundle bundle = new Bundle();
			bundle.putString("code", App.theCode);
			AppManager.getAppManager().startActivity(instance,
					MainActivity.class, true, bundle);
		} else {
			if (!config.isLive) {
				config.isLive = true;
			}
			AppManager.getAppManager().startActivity(instance,
					StartPageActivity.class, true);
			finish();
		}
	}

	private void getUpdateInfo() {
		// If the package lookup fails, the empty string is sent as the old version.
		String oldVersion = "";
		try {
			oldVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		AppAction app = new AppActionImpl(this);
		app.UpdateVersion(oldVersion, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Code 1 means an update is available, and only then is data.url read. Any
					// other code sets isupdate false and leaves update_url unchanged.
					int code = response.getInt("code");
					if (code == 1)
						config.update_url = response.getJSONObject("data").getString("url");
					config.isupdate = code == 1;
					config.saveUserConfig(instance);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}

}
