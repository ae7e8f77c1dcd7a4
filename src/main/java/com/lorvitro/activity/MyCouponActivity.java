/*
 * Lists the user's coupons and opens a tapped coupon's link in QuanLinkActivity. loadData fetches
 * one page and turns each JSON entry into a row map stored in the rows field. Those rows are then
 * bound to a two-line SimpleAdapter. onItemClick reads link and title back from rows by position,
 * so rows and the adapter must share the same list in the same order.
 */
package com.lorvitro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.R;
import com.lorvitro.net.AppActionImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * [功能描述]:我的优惠券，点击打开领券链接
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView list_view;
	/**
	 * Each row holds title, info and link; only title and info are displayed, and link is kept for
	 * the click handler.
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.list_page);
		((TextView) getView(R.id.main_title)).setText("我的优惠券");
		getView(R.id.back_btn).setOnClickListener(this);
		list_view = getView(R.id.list_view);
		list_view.setOnItemClickListener(this);
	}

	@Override
	public void loadData() {
		// Only page 1 with a page size of 20 is requested; no later pages are fetched.
		new AppActionImpl(this).GetMyTbQuan(1, 20, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray data = response.optJSONArray("data");
				if (response.optInt("code") != 1 || data == null) {
					// A failed code or a missing data array shows the no-data toast and leaves the
					// list without an adapter.
					Toast.makeText(MyCouponActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
					return;
				}
				for (int i = 0; i < data.length(); i++) {
					JSONObject quan = data.optJSONObject(i);
					Map<String, String> row = new HashMap<String, String>();
					row.put("title", quan.optString("title"));
					// Example: price "5" gives "5元  有效期至：" followed by the end_time text as
					// returned.
					row.put("info", quan.optString("price") + "元  有效期至：" + quan.optString("end_time"));
					row.put("link", quan.optString("link"));
					rows.add(row);
				}
				list_view.setAdapter(new SimpleAdapter(MyCouponActivity.this, rows,
						android.R.layout.simple_list_item_2, new String[] { "title", "info" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes rows directly because the adapter was built on this same list.
		startActivity(new Intent(this, QuanLinkActivity.class).putExtra("goodsid", rows.get(position).get("link"))
				.putExtra("title", rows.get(position).get("title")));
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any click here closes the screen.
		finish();
	}
}
