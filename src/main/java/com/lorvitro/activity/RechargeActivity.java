/*
 * Recharges the signed-in account with a card. The recharge button checks that both card number
 * and password are filled. It then sends them to AccountRecharge along with the phone held in
 * UserConfig. The server's msg is shown whatever its code, and a request failure shows a fixed
 * network toast.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.R;
import com.lorvitro.entity.UserConfig;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.TUtils;

import org.json.JSONObject;

/**
 * [功能描述]:充值卡充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_card_num, edit_card_pwd;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.recharge);
		((TextView) getView(R.id.main_title)).setText("充值");
		edit_card_num = getView(R.id.edit_card_num);
		edit_card_pwd = getView(R.id.edit_card_pwd);
		getView(R.id.back_btn).setOnClickListener(this);
		getView(R.id.btn_recharge).setOnClickListener(this);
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
		case R.id.btn_recharge:
			String num = edit_card_num.getText().toString().trim();
			String pwd = edit_card_pwd.getText().toString().trim();
			// Both fields are trimmed first, so input made only of spaces counts as empty and
			// stops here without a request.
			if (TextUtils.isEmpty(num) || TextUtils.isEmpty(pwd)) {
				TUtils.showShort(this, "请输入卡号和密码");
				return;
			}
			// The account is identified only by the phone in the UserConfig singleton, so that
			// value must already be set when this screen is used.
			new AppActionImpl(this).AccountRecharge(UserConfig.instance().phone, num, pwd,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							TUtils.showShort(RechargeActivity.this, response.optString("msg"));
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							TUtils.showShort(RechargeActivity.this, "请求失败，请检查网络");
						}
					});
			break;
		}
	}
}
