/*
 * In-app browser. initViews enables JavaScript and keeps link navigation inside the WebView.
 * loadData updates the title bar from each page's title and loads the "url" extra. Subclasses
 * reuse main_title and web_view and may override loadData.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvitro.R;

/**
 * [功能描述]:网页，显示 extra "url" 的页面
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	protected TextView main_title;
	protected WebView web_view;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.web);
		main_title = getView(R.id.main_title);
		web_view = getView(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes clicked links load in this view instead of handing them to
		// another app.
		web_view.setWebViewClient(new WebViewClient());
		getView(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void loadData() {
		web_view.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				main_title.setText(title);
			}
		});
		web_view.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// Back steps through the WebView's history first and closes the screen only when no
		// earlier page remains.
		if (web_view.canGoBack()) {
			web_view.goBack();
		} else {
			finish();
		}
	}
}
