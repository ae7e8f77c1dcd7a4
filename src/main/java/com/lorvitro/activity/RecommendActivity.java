/*
 * Has no layout of its own. loadData builds a plain-text share intent inviting friends, with the
 * stored phone as the referrer number. It shows the system chooser and then finishes at once, so
 * no screen of its own remains.
 */
package com.lorvitro.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorvitro.R;
import com.lorvitro.entity.UserConfig;

/**
 * [功能描述]:推荐好友，通过系统分享发送邀请
 */
public class RecommendActivity extends BaseActivity {

	@Override
	public void initViews(Bundle savedInstanceState) {
	}

	@Override
	public void loadData() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "我在用" + getString(R.string.app_name) + "打电话、领优惠券，快来一起用吧！注册时填写推荐人手机号："
				+ UserConfig.instance().phone);
		startActivity(Intent.createChooser(intent, "推荐给好友"));
		finish();
	}
}
