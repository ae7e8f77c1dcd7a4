/*
 * List adapter that shows one phone-number string per row and reuses a recycled row view when one
 * is given. getCount reports 0 for a null list, so the other methods are then never asked for a
 * row.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvitro.R;

import java.util.List;

/**
 * [功能描述]:联系人电话号码列表适配器
 */
public class ContactPhoneAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public ContactPhoneAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			// attachToRoot is false, so the row gets the parent's layout params without being
			// added to the parent here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_phone, parent, false);
		}
		TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
		tv_phone.setText(list.get(position));
		return convertView;
	}
}
