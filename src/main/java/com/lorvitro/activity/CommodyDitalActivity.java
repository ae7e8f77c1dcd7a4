/*
 * Shows one product's detail and lets the user request a coupon for it. initViews binds the views,
 * reads the product id into goodsId and creates the shared AppActionImpl in app; loadData and
 * onClick both rely on these two fields. loadData requests the detail and fills the text views and
 * the image. The coupon button requests a link and opens it in QuanLinkActivity. Both requests
 * share errorListener, which only shows a network-error toast.
 */
package com.lorvitro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.R;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.TUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * [功能描述]:商品详情，extra "goodIds" 为商品 id
 */
public class CommodyDitalActivity extends BaseActivity implements View.OnClickListener {

	private TextView dital_name, dital_price, dital_quan, dital_sales, dital_desc;
	private ImageView dital_img;
	private AppActionImpl app;
	private String goodsId;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.commody_dital);
		((TextView) getView(R.id.main_title)).setText("商品详情");
		dital_img = getView(R.id.dital_img);
		dital_name = getView(R.id.dital_name);
		dital_price = getView(R.id.dital_price);
		dital_quan = getView(R.id.dital_quan);
		dital_sales = getView(R.id.dital_sales);
		dital_desc = getView(R.id.dital_desc);
		getView(R.id.back_btn).setOnClickListener(this);
		getView(R.id.dital_coupon).setOnClickListener(this);
		// A missing extra gives null, and that null goodsId is passed unchanged to both the detail
		// and the coupon request.
		goodsId = getIntent().getStringExtra("goodIds");
		app = new AppActionImpl(this);
	}

	@Override
	public void loadData() {
		app.GetZYCommodyDital(goodsId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				// A code other than 1, or a missing data object, counts as failure and shows the
				// server's msg. optInt gives 0 for an absent code, so an absent code also fails
				// here.
				if (response.optInt("code") != 1 || data == null) {
					TUtils.showShort(CommodyDitalActivity.this, response.optString("msg"));
					return;
				}
				dital_name.setText(data.optString("goods_name"));
				// optString returns an empty string for a missing key, so an absent price shows as
				// "淘宝价：元" rather than throwing.
				dital_price.setText("淘宝价：" + data.optString("goods_price") + "元");
				dital_quan.setText("可抵扣：" + data.optString("quan_price") + "元");
				dital_sales.setText("销量：" + data.optString("sales_num") + "件");
				dital_desc.setText(data.optString("goods_desc"));
				String url = data.optString("goods_pic");
				// An empty goods_pic skips Picasso, so the view keeps whatever the layout gives
				// it. No https: prefix is added here, unlike in GridAdapter, so the url is loaded
				// exactly as returned.
				if (url.length() > 0) {
					Picasso.with(CommodyDitalActivity.this).load(url).into(dital_img);
				}
			}
		}, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.dital_coupon:
			app.GetZYCoupon(goodsId, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					JSONObject data = response.optJSONObject("data");
					if (response.optInt("code") == 1 && data != null) {
						// The link is put under "goodsid", the extra QuanLinkActivity loads as its
						// URL, and the page title is fixed to 领券.
						startActivity(new Intent(CommodyDitalActivity.this, QuanLinkActivity.class)
								.putExtra("goodsid", data.optString("link")).putExtra("title", "领券"));
					} else {
						TUtils.showShort(CommodyDitalActivity.this, response.optString("msg"));
					}
				}
			}, errorListener);
			break;
		}
	}

	/**
	 * Only toasts, so after a failed detail load the views keep their layout defaults and nothing
	 * retries.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			TUtils.showShort(CommodyDitalActivity.this, getString(R.string.net_error));
		}
	};
}
