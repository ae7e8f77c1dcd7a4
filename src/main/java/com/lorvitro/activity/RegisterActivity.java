/*
 * Registration screen built on one AppAction. "Get code" sends the phone to VerifyCode, and
 * "register" sends phone, password and code. Both show the server's msg. Only a register reply
 * with code 1 closes the screen, and both requests share errorListener for network failures.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.R;
import com.lorvitro.net.AppAction;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.TUtils;

import org.json.JSONObject;

/**
 * [功能描述]:注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_phone, edit_code, edit_password;
	private AppAction app;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.register);
		((TextView) getView(R.id.main_title)).setText("注册");
		edit_phone = getView(R.id.edit_phone);
		edit_code = getView(R.id.edit_code);
		edit_password = getView(R.id.edit_password);
		getView(R.id.back_btn).setOnClickListener(this);
		getView(R.id.btn_get_code).setOnClickListener(this);
		getView(R.id.btn_register).setOnClickListener(this);
		app = new AppActionImpl(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		// Read before the switch on every click, including back, so both requests use the same
		// trimmed phone value.
		String phone = edit_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_get_code:
			// No local validation: an empty phone is still sent and the server's msg reports the
			// result.
			app.VerifyCode(phone, "", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					TUtils.showShort(RegisterActivity.this, response.optString("msg"));
				}
			}, errorListener);
			break;
		case R.id.btn_register:
			// The password is not trimmed, so its leading or trailing spaces are kept, while phone
			// and code are trimmed.
			app.Register(phone, edit_password.getText().toString(), edit_code.getText().toString().trim(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							TUtils.showShort(RegisterActivity.this, response.optString("msg"));
							// Only code 1 counts as success; any other code leaves the form open
							// for another try.
							if (response.optInt("code") == 1) {
								finish();
							}
						}
					}, errorListener);
			break;
		}
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			TUtils.showShort(RegisterActivity.this, "请求失败，请检查网络");
		}
	};
}
