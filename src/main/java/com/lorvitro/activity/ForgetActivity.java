/*
 * Password recovery screen: the commit button sends the trimmed phone number to BackPwd and shows
 * the server's msg whatever its code. A request failure shows a fixed network toast, and nothing
 * is loaded on start.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.R;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.TUtils;

import org.json.JSONObject;

/**
 * [功能描述]:找回密码
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_phone;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.forget);
		((TextView) getView(R.id.main_title)).setText("找回密码");
		edit_phone = getView(R.id.edit_phone);
		getView(R.id.back_btn).setOnClickListener(this);
		getView(R.id.btn_commit).setOnClickListener(this);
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
		case R.id.btn_commit:
			// No local check is made, so an empty phone is still sent and the server's reply
			// decides the outcome; each click builds a fresh AppActionImpl.
			new AppActionImpl(this).BackPwd(edit_phone.getText().toString().trim(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							TUtils.showShort(ForgetActivity.this, response.optString("msg"));
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							TUtils.showShort(ForgetActivity.this, "请求失败，请检查网络");
						}
					});
			break;
		}
	}
}
