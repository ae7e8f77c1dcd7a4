/*
 * Settings menu. Balance and about open their screens. Logout clears the login flag and saves it,
 * finishes the MainActivity instance if one exists, and opens StartPageActivity.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvitro.R;
import com.lorvitro.entity.UserConfig;

/**
 * [功能描述]:设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.setting);
		((TextView) getView(R.id.main_title)).setText("设置");
		getView(R.id.back_btn).setOnClickListener(this);
		getView(R.id.set_balance).setOnClickListener(this);
		getView(R.id.set_about).setOnClickListener(this);
		getView(R.id.set_logout).setOnClickListener(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.set_balance:
			AppManager.getAppManager().startActivity(this, BalanceActivity.class);
			break;
		case R.id.set_about:
			AppManager.getAppManager().startActivity(this, AboutActivity.class);
			break;
		case R.id.set_logout:
			UserConfig config = UserConfig.instance();
			// Only isLogin is reset; the other stored user fields stay and are saved along with
			// it.
			config.isLogin = false;
			config.saveUserConfig(this);
			// instance() is asked for only when isInstantiated reports a MainActivity, so logout
			// works even when none exists.
			if (MainActivity.isInstantiated()) {
				MainActivity.instance().finish();
			}
			AppManager.getAppManager().startActivity(this, StartPageActivity.class, true);
			break;
		}
	}
}
