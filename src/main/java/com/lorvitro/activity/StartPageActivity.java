/*
 * Landing screen for signed-out users, with login and register buttons. It publishes a static
 * Handler that other screens can post to; a message whose what is 1 finishes this screen.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lorvitro.R;

/**
 * [功能描述]:未登录时的首页，可登录或注册；登录成功后收到消息 1 关闭
 */
public class StartPageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static so another screen can reach it. Each initViews run replaces it, so it refers to the
	 * most recently created page.
	 */
	public static Handler handler;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.start_page);
		((TextView) getView(R.id.main_title)).setText(R.string.app_name);
		getView(R.id.back_btn).setOnClickListener(this);
		getView(R.id.start_login).setOnClickListener(this);
		getView(R.id.start_register).setOnClickListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any other what value is ignored and the screen stays open.
				if (msg.what == 1) {
					finish();
				}
			}
		};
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
		case R.id.start_login:
			AppManager.getAppManager().startActivity(this, LoginActivity.class);
			break;
		case R.id.start_register:
			AppManager.getAppManager().startActivity(this, RegisterActivity.class);
			break;
		}
	}
}
