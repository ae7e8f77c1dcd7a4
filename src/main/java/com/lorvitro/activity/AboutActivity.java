/*
 * About screen. initViews binds the title, back button and text views. loadData, which
 * BaseActivity calls right after initViews, sets the title and the installed version name, then
 * requests the about text from the server. The reply's data.content is shown only when code is 1.
 * Other codes, JSON errors and network errors leave about_text as the layout defines it.
 */
package com.lorvitro.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.R;
import com.lorvitro.net.AppAction;
import com.lorvitro.net.AppActionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [功能描述]:关于我们
 * 
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView back_btn, main_title;
	private TextView about_text, about_version;

	@Override
	public void initVariables() {
		super.initVariables();
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.about_us);
		back_btn = getView(R.id.back_btn);
		main_title = getView(R.id.main_title);
		about_text = getView(R.id.about_text);
		about_version = getView(R.id.about_version);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		main_title.setText("关于我们");
		// If the lookup fails, the label reads just "版本：V".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		about_version.setText("版本：V" + version);
		getAboutInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private void getAboutInfo() {
		AppAction app = new AppActionImpl(this);
		app.GetAboutInfo(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String data;
				try {
					// Only code 1 carries data.content. With any other code the text view is left
					// untouched.
					int status = response.getInt("code");
					if (status == 1) {
						data = response.getJSONObject("data").getString("content");
						about_text.setText(data);
					}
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
