/*
 * Balance query screen. initViews binds the views and fetches UserConfig. loadData shows the
 * stored phone number and a "连接中" placeholder, then calls query. A reply with code 1 stores
 * balance and validity date in UserConfig and fills the views. Optional package details fill the
 * package name and expiry views. The pay button opens CallRecordActivity.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.R;
import com.lorvitro.entity.UserConfig;
import com.lorvitro.net.AppAction;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [功能描述]:余额查询
 * 
 * 
 */
public class BalanceActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView back_btn, main_title, tv_info_account, balance_money,
			tv_info_date, balance_date;
	private TextView tv_info_pack, pay_money;
	private UserConfig config;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.balance);
		// Fetched here because loadData, which runs right after initViews, reads config.phone.
		config = UserConfig.instance();
		back_btn = getView(R.id.back_btn);
		main_title = getView(R.id.main_title);
		tv_info_account = getView(R.id.tv_info_account);
		balance_money = getView(R.id.balance_money);
		tv_info_date = getView(R.id.tv_info_date);
		tv_info_pack = getView(R.id.tv_info_pack);
		balance_date = getView(R.id.balance_date);
		pay_money = getView(R.id.pay_money);
		pay_money.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		main_title.setText("余额查询");
		tv_info_account.setText(config.phone);
		// Placeholder that stays if the request fails or the reply code is not 1.
		balance_money.setText("连接中");
		query();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.pay_money:
			AppManager.getAppManager().startActivity(this,
					CallRecordActivity.class);
			break;
		}
	}

	private void query() {
		AppAction app = new AppActionImpl(this);
		app.AccountQuery(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int code = response.getInt("code");
					if (code == 1) {
						JSONObject data = response.getJSONObject("data");
						// String.valueOf accepts balance as either a JSON number or a string. For
						// example, 12.5 becomes "12.5" and is shown as "12.5元".
						String balance = String.valueOf(data.get("balance"));
						String validate = data.getString("valid_date");
						config.balance = balance;
						// Stored already formatted by Common.getDate, so balance_date shows the
						// same text that is kept in config.
						config.validate = Common.getDate(validate);
						balance_money.setText(config.balance + "元");
						balance_date.setText(config.validate);
						// The package object is optional. Without it, tv_info_pack and
						// tv_info_date keep their layout text.
						if (data.has("package")) {
							JSONObject packages = data.getJSONObject("package");
							String setmeal = packages.getString("setmeal");
							tv_info_pack.setText(setmeal);
							String exp_time = packages.getString("exp_time");
							tv_info_date.setText(Common.getDate(exp_time));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}
}
