/*
 * Looks up an order by its number and shows or acts on it. A search calls
 * AppActionImpl.GetTBListMsg; on response code 1 the "data" object is parsed with Gson into
 * TbOrderInfo, and goDitalAct opens GetMoneyActivity with it when getSdfl is "1", or shows a
 * one-button dialog otherwise. loadData fills the detail block from the "info" intent extra
 * through setData, which also sets the reward button's label, colour and enabled state. Tapping
 * that button calls GetTBListReward and disables the button on success. Server messages and lookup
 * errors reach the user as toasts through handler with what 1.
 */
package com.lorvitro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvitro.R;
import com.lorvitro.entity.TbOrderInfo;
import com.lorvitro.net.AppActionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class Search_My_OrderActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit_view;
	private TextView tx_search;
	private LinearLayout lin_rool;
	private TextView back_btn;
	private TextView title;
	private TextView tx_order_num;
	private TextView tx_time;
	private TextView price_num;
	private TextView num_code;
	private TextView price_num2;
	private TextView phone_money;
	private TextView back_money;
	private Dialog dialog;
	private Button dialog_ok_one;
	private Search_My_OrderActivity instance;
	private AppActionImpl app;
	private TextView main_title;
	private Gson gson;
	/**
	 * Current order: taken from the intent in loadData and replaced by a successful lookup; null
	 * hides the detail block.
	 */
	private TbOrderInfo info;
	/**
	 * Last trimmed order number entered for a lookup.
	 */
	private String code;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.my_order);
		instance = this;
		initView();
		app = new AppActionImpl(this);
		gson = new Gson();
	}

	private void initView() {
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText(R.string.order_search);
		edit_view = (EditText) findViewById(R.id.edit_view);
		lin_rool = (LinearLayout) findViewById(R.id.lin_rool);
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		tx_search = (TextView) findViewById(R.id.tx_search);
		tx_search.setOnClickListener(this);
		tx_order_num = (TextView) findViewById(R.id.tx_order_num);
		tx_time = (TextView) findViewById(R.id.tx_time);
		title = (TextView) findViewById(R.id.title);
		price_num = (TextView) findViewById(R.id.price_num);
		num_code = (TextView) findViewById(R.id.num_code);
		price_num2 = (TextView) findViewById(R.id.price_num2);
		phone_money = (TextView) findViewById(R.id.phone_money);
		back_money = (TextView) findViewById(R.id.back_money);
		back_money.setOnClickListener(this);
		showSoftInput();
	}
	  private void showSoftInput() {
		  edit_view.setFocusable(true);
	        edit_view.requestFocus();
	        edit_view.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	showOrHideSoftInput(edit_view, false);
	                }
	        }, 300);
		}
	@Override
	public void loadData() {
		// GetMoneyActivity brings the order found by the search as "info".
		info = (TbOrderInfo) getIntent().getSerializableExtra("info");
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This case is reached only after showDialog has created the dialog and registered this
		// listener on its OK button.
		case R.id.dialog_ok_one:
			dialog.dismiss();
			break;
		case R.id.back_btn:
			showOrHideSoftInput(edit_view, true);
			finish();
			break;
		case R.id.tx_search:
			showOrHideSoftInput(edit_view, true);
			code = edit_view.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty and no request is
			// sent.
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(instance, "请输入订单号", Toast.LENGTH_SHORT).show();
				return;
			}
			getOrderInfo(code);
			break;
		case R.id.back_money:
			// Uses the order number of whatever order info holds at the moment of the click.
			getOrderReward(info.getOrder_sn());
			break;
		}
	}

	private void getOrderReward(String code) {
		app.GetTBListReward(code, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					// This local code is the response status and hides both the parameter and the
					// field of the same name.
					int code = arg0.getInt("code");
					// Success shows the same grey, disabled "claimed" state that setData shows for
					// jies "1" with sd "0".
					if (code == 1) {
						back_money.setText(getString(R.string.back_money_get));
						back_money.setBackgroundColor(Color.GRAY);
						back_money.setEnabled(false);
					} else {
						String str = arg0.getString("msg");
						Message message = new Message();
						message.what = 1;
						message.obj = str;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// On a network error the button is left as it was and nothing is shown.
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}

	private void getOrderInfo(String order) {
		app.GetTBListMsg(order, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					int code = arg0.getInt("code");
					if (code == 1) {
						JSONObject object =arg0.getJSONObject("data");
						// The parsed order replaces info, but setData is not called, so the fields
						// on screen keep the earlier order while goDitalAct passes on the new one.
						info=gson.fromJson(object.toString(), TbOrderInfo.class);
						goDitalAct();
					} else {
						String str = arg0.getString("msg");
						Message message = new Message();
						message.what = 1;
						message.obj = str;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Message message = new Message();
				message.what = 1;
				// The error's string form is shown to the user as the toast text.
				message.obj = arg0.toString();
				handler.sendMessage(message);
			}
		});
	}

	protected void goDitalAct() {
		if(info != null){
			// Only the exact value "1" opens GetMoneyActivity; any other value shows the dialog.
			if(info.getSdfl().equals("1")){
				startActivity(new Intent(instance,GetMoneyActivity.class).putExtra("info",info));
			}else{
				showDialog();
			}
		}
	}
	
	public void showDialog() {
		RelativeLayout lin_dialog = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.act_dialog, null);
		// show() comes first because AlertDialog installs its own layout when first shown, which
		// would replace a content view set on the window beforehand.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setContentView(lin_dialog);
		LinearLayout lin_bt = (LinearLayout) lin_dialog.findViewById(R.id.lin_bt);
		// Hides the two-button row and shows the single OK button, whose click onClick handles by
		// dismissing the dialog.
		lin_bt.setVisibility(View.GONE);
		dialog_ok_one = (Button) lin_dialog.findViewById(R.id.dialog_ok_one);
		dialog_ok_one.setVisibility(View.VISIBLE);
		dialog_ok_one.setOnClickListener(this);
		TextView dialog_text_about = (TextView) lin_dialog.findViewById(R.id.dialog_text_about);
		TextView dialog_text = (TextView) lin_dialog.findViewById(R.id.dialog_text);
		dialog_text.setText(R.string.title);
		dialog_text_about.setText(R.string.the_act_not_start);
	}

	protected void setData() {
		if (info == null) {
			lin_rool.setVisibility(View.GONE);
		} else {
			lin_rool.setVisibility(View.VISIBLE);
			String js = info.getJies();
			String sd = info.getSd();
			// For example, jies "1" with sd "0" gives a grey claimed button, jies "1" with any
			// other sd gives a red enabled one, and jies "0" gives grey "no reward". Any other
			// jies, such as null or "2", leaves the button as it was.
			if (!TextUtils.isEmpty(js) && js.equals("1")) {
				if (!TextUtils.isEmpty(sd) && sd.equals("0")) {
					back_money.setText(getString(R.string.back_money_get));
					back_money.setBackgroundColor(Color.GRAY);
					back_money.setEnabled(false);
				} else {
					back_money.setText(getString(R.string.back_money));
					back_money.setBackgroundColor(Color.RED);
					back_money.setEnabled(true);
				}
			} else if (!TextUtils.isEmpty(js) && js.equals("0")) {
				back_money.setText(getString(R.string.back_money_no));
				back_money.setBackgroundColor(Color.GRAY);
				back_money.setEnabled(false);
			}
			tx_order_num.setText(info.getOrder_sn());
			tx_time.setText(info.getCreate_time());
			title.setText(info.getGoods_title());
			price_num.setText(info.getGoods_price());
			num_code.setText(info.getGoods_num());
			price_num2.setText(info.getPay_price());
			phone_money.setText(info.getSd_price());
		}
	}

	/**
	 * For what 1 it shows msg.obj, which must be a String, as a toast; other values do nothing.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String str = (String) msg.obj;
				Toast.makeText(instance, str, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
