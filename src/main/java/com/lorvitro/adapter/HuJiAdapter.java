/*
 * Adapter for call records: each row shows a HuJiaobean's called number, call time and price,
 * using a holder kept in the view tag. onDateChange swaps in a new list and refreshes the view
 * straight away.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvitro.R;
import com.lorvitro.entity.HuJiaobean;

import java.util.List;

/**
 * [功能描述]:呼叫记录适配器
 */
public class HuJiAdapter extends BaseAdapter {

	private Context context;
	private List<HuJiaobean> list;

	public HuJiAdapter(Context context, List<HuJiaobean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 更新数据
	 */
	public void onDateChange(List<HuJiaobean> list) {
		this.list = list;
		// Notifies by itself, so a caller only needs to pass the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not asked for any.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_call_record, parent, false);
			holder = new ViewHolder();
			holder.tv_called = (TextView) convertView.findViewById(R.id.tv_called);
			holder.tv_calltime = (TextView) convertView.findViewById(R.id.tv_calltime);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HuJiaobean bean = list.get(position);
		holder.tv_called.setText(bean.getCalled());
		// Values are inserted as given with no unit added; for example, a calltime of "35" shows
		// as 通话时间：35.
		holder.tv_calltime.setText("通话时间：" + bean.getCalltime());
		holder.tv_price.setText("费用：" + bean.getPrice());
		return convertView;
	}

	class ViewHolder {
		TextView tv_called, tv_calltime, tv_price;
	}
}
