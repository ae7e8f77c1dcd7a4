/*
 * Paged call record list. initViews requests page 1. A reply with code 1 is parsed into HuJiaobean
 * rows in the network callback and sent to mUIHandler as message 1, which appends them to lists
 * and displays them. Message 2 ends the list's loading state. LoadListView calls onLoad through
 * ILoadListener, which advances page and requests the next page. Known error codes show a toast.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.R;
import com.lorvitro.adapter.HuJiAdapter;
import com.lorvitro.entity.HuJiaobean;
import com.lorvitro.net.AppAction;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.ui.LoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [功能描述]:呼叫记录
 * 
 * 
 */
public class CallRecordActivity extends BaseActivity implements
		View.OnClickListener, LoadListView.ILoadListener {

	private TextView back_btn, main_title;
	private HuJiAdapter adapter;
	private LoadListView listview;
	/**
	 * Number of the page last requested. It starts at 1 and is sent to the server as a string.
	 */
	int page = 1;

	/**
	 * Collects the rows of every page received so far, and is passed to the adapter.
	 */
	ArrayList<HuJiaobean> lists = new ArrayList<HuJiaobean>();

	@Override
	public void initVariables() {
		super.initVariables();
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.call_record);
		back_btn = getView(R.id.back_btn);
		main_title = getView(R.id.main_title);
		listview = (LoadListView) findViewById(R.id.list_view);
		// The first request goes out here, before loadData sets the title.
		loadRecord(page + "");
		back_btn.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		main_title.setText("话单查询");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private void showListView(List<HuJiaobean> rows) {
		// The load listener is registered only when the first page creates the adapter. Later
		// pages pass the same growing list to onDateChange.
		if (adapter == null) {
			listview.setInterface(this);
			adapter = new HuJiAdapter(this, rows);
			listview.setAdapter(adapter);
		} else {
			adapter.onDateChange(rows);
		}

	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 1 carries one page's rows. They are appended to lists, the whole list is
			// shown, and loading ends.
			case 1:
				if (msg.obj != null) {
					try {
						@SuppressWarnings("unchecked")
						List<HuJiaobean> list = (List<HuJiaobean>) msg.obj;
						if (list != null) {
							lists.addAll(list);
							showListView(lists);
							listview.loadComplete();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Message 2 only ends the loading state and leaves the rows unchanged.
			case 2:
				try {
					listview.loadComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	public void loadRecord(String position) {
		AppAction app = new AppActionImpl(this);
		app.loadCallRecord(position, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// optInt returns 0 when "code" is missing or not a number, and 0 falls to the
					// default branch.
					switch (response.optInt("code")) {
					case 4001:
						Toast.makeText(CallRecordActivity.this, "验证串错误!", Toast.LENGTH_SHORT)
								.show();
						break;
					case 103:
						Toast.makeText(CallRecordActivity.this, "接口请求错误!", Toast.LENGTH_SHORT)
								.show();
						break;
					case 3:
						Toast.makeText(CallRecordActivity.this, "用户信息错误!", Toast.LENGTH_SHORT)
								.show();
						break;
					case 102:
						Toast.makeText(CallRecordActivity.this, "参数不完整!", Toast.LENGTH_SHORT)
								.show();
						break;
					case 4002:
						Toast.makeText(CallRecordActivity.this, "暂无数据!", Toast.LENGTH_SHORT)
								.show();
						break;
					case 1:
						// Each record's eight fields are read with getString. A missing field
						// throws JSONException, which skips the remaining records and message 2.
						JSONObject jsonObject = response.getJSONObject("data");
						JSONArray dataArray = jsonObject.getJSONArray("data");
						if (dataArray != null && !"".equals(dataArray)) {
							List<HuJiaobean> list = new ArrayList<HuJiaobean>();
							for (int i = 0; i < dataArray.length(); i++) {
								String called = dataArray.getJSONObject(i)
										.getString("called");
								String caller = dataArray.getJSONObject(i)
										.getString("caller");
								String calltime = dataArray.getJSONObject(i)
										.getString("calltime");
								String calltype = dataArray.getJSONObject(i)
										.getString("calltype");
								String endtime = dataArray.getJSONObject(i)
										.getString("endtime");
								String prefixprice = dataArray.getJSONObject(i)
										.getString("prefixprice");
								String price = dataArray.getJSONObject(i)
										.getString("price");
								String starttime = dataArray.getJSONObject(i)
										.getString("starttime");

								HuJiaobean bean = new HuJiaobean(called,
										caller, calltime, calltype, endtime,
										prefixprice, price, starttime);
								list.add(bean);

							}
							// Sent to the same handler before message 2 below, so the rows are
							// appended before that message is handled.
							Message message = mUIHandler.obtainMessage(1);
							message.obj = list;
							message.sendToTarget();
						}

						break;
					default:
						break;
					}
					// Reached after any code, including the toast cases and unknown codes, so the
					// loading state ends for those replies too.
					mUIHandler.obtainMessage(2).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// A network error puts the page number back, so the next load asks this page again, and
			// ends the loading state.
			@Override
			public void onErrorResponse(VolleyError arg0) {
				page--;
				mUIHandler.obtainMessage(2).sendToTarget();
			}
		});
	}

	@Override
	public void onLoad() {
		// For example, after page 1 has loaded, page becomes 2 and "2" is requested. A network
		// error then sets it back to 1.
		page++;
		loadRecord(page + "");

	}

}
