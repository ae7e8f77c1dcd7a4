/*
 * Shows the message list. loadData fetches the messages, maps each entry's title and content into
 * a row, and binds the rows to a two-line SimpleAdapter. A non-1 code, a missing array or a
 * request error leaves the list empty without any toast.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * [功能描述]:消息中心
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener {

	private ListView list_view;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.list_page);
		((TextView) getView(R.id.main_title)).setText("消息中心");
		getView(R.id.back_btn).setOnClickListener(this);
		list_view = getView(R.id.list_view);
	}

	@Override
	public void loadData() {
		new AppActionImpl(this).getNewsFromServer(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray data = response.optJSONArray("data");
				if (response.optInt("code") != 1 || data == null)
					return;
				// rows is local, so each successful load builds a new adapter from only the
				// entries in that reply.
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject news = data.optJSONObject(i);
					Map<String, String> row = new HashMap<String, String>();
					row.put("title", news.optString("title"));
					row.put("content", news.optString("content"));
					rows.add(row);
				}
				list_view.setAdapter(new SimpleAdapter(MyMessageActivity.this, rows,
						android.R.layout.simple_list_item_2, new String[] { "title", "content" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view with this listener, so any click finishes.
		finish();
	}
}
