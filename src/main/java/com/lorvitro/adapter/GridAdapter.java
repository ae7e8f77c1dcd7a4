/*
 * Adapter for product rows: each row shows an image loaded through Picasso plus the name, price,
 * sales and deductible amount of a ZYData entry. The list field comes from the caller. getData
 * swaps in a new list, and addData appends to the current one. Neither method notifies the view,
 * so notifyDataSetChanged must follow for changes to appear.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.R;
import com.lorvitro.entity.ZYCommodyList.ZYData;
import com.lorvitro.tools.PicassoRoundTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * [功能描述]:商品列表适配器（发现页及商品更多列表）
 */
public class GridAdapter extends BaseAdapter {

	private Context context;
	protected List<ZYData> list;

	public GridAdapter(Context context, List<ZYData> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 替换数据（保留传入的list）
	 */
	public void getData(List<ZYData> list) {
		this.list = list;
	}

	/**
	 * 追加数据
	 */
	public void addData(List<ZYData> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root layout params from the XML are not applied
			// to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_goods_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.icon);
			holder.tx_title = (TextView) convertView.findViewById(R.id.tx_title);
			holder.price_tb = (TextView) convertView.findViewById(R.id.price_tb);
			holder.sales_volume = (TextView) convertView.findViewById(R.id.sales_volume);
			holder.Deductible_price = (TextView) convertView.findViewById(R.id.Deductible_price);
			holder.coupon = (TextView) convertView.findViewById(R.id.coupon);
			convertView.setTag(holder);
		} else {
			// A recycled row carries its holder in the tag, so the child views are not looked up
			// again.
			holder = (ViewHolder) convertView.getTag();
		}
		ZYData data = list.get(position);
		// A null entry skips all binding, and the recycled row keeps its previous content.
		if (data != null) {
			if (data.getGoods_pic() != null) {
				String url = data.getGoods_pic();
				if (!url.startsWith("http")) {
					url = "https:" + url;
				}
				// Resized to 400 by 400 and center-cropped before the rounding transform, so every
				// image is square and fully filled.
				Picasso.with(context).load(url).resize(400, 400).centerCrop()
						.transform(new PicassoRoundTransform()).into(holder.img);
			}
			holder.tx_title.setText(data.getGoods_name());
			holder.price_tb.setText("淘宝价：" + data.getGoods_price() + "元");
			holder.sales_volume.setText("销量：" + data.getSales_num() + "件");
			holder.Deductible_price.setText("可抵扣：" + data.getQuan_price() + "元");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tx_title, price_tb, sales_volume, Deductible_price, coupon;
	}
}
