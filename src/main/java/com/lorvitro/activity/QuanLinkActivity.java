/*
 * Reuses WebActivity's page, but takes its fixed title from the "title" extra and its URL from
 * "goodsid". The page's own title is not used.
 */
package com.lorvitro.activity;

/**
 * [功能描述]:领券及商城网页，extra "goodsid" 为地址，"title" 为标题
 */
public class QuanLinkActivity extends WebActivity {

	@Override
	public void loadData() {
		main_title.setText(getIntent().getStringExtra("title"));
		web_view.loadUrl(getIntent().getStringExtra("goodsid"));
	}
}
