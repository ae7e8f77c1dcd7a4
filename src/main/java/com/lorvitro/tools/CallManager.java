/*
 * Asks the server, through AppAction.OutGoingCall, to place a call-back to a number, and reports
 * the outcome as a short toast.
 */
package com.lorvitro.tools;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.net.AppAction;
import com.lorvitro.net.AppActionImpl;

import org.json.JSONObject;

/**
 * [功能描述]:回拨电话
 */
public class CallManager {

	private Context context;

	public CallManager(Context context) {
		this.context = context;
	}

	/**
	 * [请服务器回拨 number]
	 */
	public void DialBack(String name, String number) {
		// A new AppActionImpl is built for each call; the stored context serves both the request
		// and the toasts.
		AppAction app = new AppActionImpl(context);
		app.OutGoingCall(number, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// optInt gives 0 when code is missing, which counts as failure and shows msg, an
				// empty string if that is absent.
				if (response.optInt("code") == 1) {
					TUtils.showShort(context, "呼叫成功，请注意接听回拨来电");
				} else {
					TUtils.showShort(context, response.optString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TUtils.showShort(context, "呼叫失败，请检查网络");
			}
		});
	}
}
