/*
 * Starts a news request from its constructor, so creating the object is the whole action. A
 * response with code 1 and a non-empty data array causes two steps. The first item's title and
 * content are stored as title and msg in the default shared preferences, then action_xiaoxi is
 * broadcast. Any other response, a JSON error or a network error leaves the stored values alone
 * and sends nothing.
 */
package com.lorvitro.net;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [功能描述]:启动后获取最新通知，保存后广播 action_xiaoxi
 */
public class PreLoading {

	public PreLoading(final Context context) {
		AppAction app = new AppActionImpl(context);
		app.getNewsFromServer(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// getInt throws JSONException when code is missing or not numeric, and the
					// catch below absorbs it.
					if (response.getInt("code") == 1) {
						JSONArray data = response.getJSONArray("data");
						if (data.length() > 0) {
							JSONObject news = data.getJSONObject(0);
							// The values are committed synchronously before the broadcast, so
							// receivers that read title and msg see the new values.
							PreferenceManager.getDefaultSharedPreferences(context).edit()
									.putString("title", news.getString("title"))
									.putString("msg", news.getString("content")).commit();
							context.sendBroadcast(new Intent("action_xiaoxi"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
}
