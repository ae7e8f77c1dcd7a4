/*
 * Runs the search screen. It reads the saved search history from the default shared preferences
 * under "SEARCH_CODE", shows up to ten entries in gridview1 through Grid1Adapter, and opens
 * CommodyMoreListActivity with the chosen or typed text as the "str" extra before finishing. A
 * typed search is first added to the saved set, and the clean icon empties both the list and the
 * saved set. Every launch first checks the network, and empty input or no network becomes a toast
 * through handle. loadData uses the views that setView binds in initViews.
 */
package com.lorvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.R;
import com.lorvitro.entity.CommodyListTj;
import com.lorvitro.tools.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * 描述：搜索页面，显示搜索历史
 * <p>
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit;
	private ImageView img_search;
	private TextView tx_search_start;
	private CommodyListTj commodyListTj;
	private GridView gridview1;
	private GridView gridview2;
	private Grid1Adapter adapter;
	private ImageView img_clean;
	private SearchActivity instance;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	/**
	 * Empty default for getStringSet; rebuilt from myList on each new search before it is saved.
	 */
	private Set<String> strList = new HashSet<String>();
	/**
	 * History entries shown in the grid; Grid1Adapter holds this same list object, so changes here
	 * show up after notifyDataSetChanged.
	 */
	private List<String> myList = new ArrayList<String>();
	private LinearLayout lin_list;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.search_act);
		instance = this;
		setView();
	}

	@SuppressLint("NewApi")
	@Override
	public void loadData() {
		share = PreferenceManager.getDefaultSharedPreferences(instance);
		editor = share.edit();
		// With nothing saved yet this returns the empty strList, so the grid gets no adapter.
		Set<String> list = share.getStringSet("SEARCH_CODE",strList);
		for (String type : list) {
			myList.add(type);
		}
		if(myList!=null && myList.size()>0){
			// Entries come in the stored set's iteration order, not search order, so for 14 saved
			// terms the ten shown are simply the first ten iterated.
			if(myList.size() >10){
				myList=myList.subList(0, 10);
			}
			adapter = new Grid1Adapter(instance, myList);
			gridview1.setAdapter(adapter);
			gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes the same list the adapter draws, so the tapped cell and
					// the searched term match.
					String code = myList.get(position);
					showOrHideSoftInput(edit, true);
					if (NetWorkUtils.isNetWorkAvailable(instance)) {
						startActivity(new Intent(SearchActivity.this, CommodyMoreListActivity.class).putExtra("str",code));
						finish();
					} else {
						handle.sendEmptyMessage(2);
					}
				}
			});
		}
		showSoftInput();
	}
	private void showSoftInput() {
		edit.setFocusable(true);
		edit.requestFocus();
		edit.postDelayed(new Runnable() {
			@Override
			public void run() {
				showOrHideSoftInput(edit, false);
			}
		}, 300);
	}

	private void setView() {
		findViewById(R.id.back_btn).setVisibility(View.GONE);
		findViewById(R.id.text_search).setVisibility(View.GONE);
		findViewById(R.id.lin_list).setVisibility(View.GONE);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setVisibility(View.VISIBLE);
		img_search.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.edit);
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(this);
		tx_search_start = (TextView) findViewById(R.id.tx_search_start);
		tx_search_start.setVisibility(View.VISIBLE);
		tx_search_start.setOnClickListener(this);
		gridview1 = (GridView) findViewById(R.id.gridview1);
		gridview2 = (GridView) findViewById(R.id.gridview2);
		img_clean = (ImageView) findViewById(R.id.img_clean);
		img_clean.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_search:
			showOrHideSoftInput(edit, true);
			this.finish();
			break;
		case R.id.edit:
			edit.setFocusable(true);
			edit.requestFocus();
			break;
		case R.id.tx_search_start:
			String str=edit.getText().toString();
			if (NetWorkUtils.isNetWorkAvailable(instance)) {
				if (!TextUtils.isEmpty(str)) {
					// The set written back is built from myList only, so with 12 saved, 10 shown
					// and one new term, 11 entries are stored.
					strList=new HashSet<String>(myList);
					// A term already in the history is not written again, but the search still
					// runs.
					if(!strList.contains(str)){
						strList.add(str);
						editor.putStringSet("SEARCH_CODE", strList);
						editor.commit();
					}
					showOrHideSoftInput(edit, true);
					startActivity(new Intent(this,CommodyMoreListActivity.class).putExtra("str",edit.getText().toString()));
					this.finish();
				} else {
					handle.sendEmptyMessage(1);
				}
			} else {
				handle.sendEmptyMessage(2);
			}
			break;
		case R.id.img_clean:
			// The adapter exists only when history was non-empty at load time; this guard keeps
			// the clear from reaching a null adapter.
			if(myList!=null && myList.size()>0){
				myList.clear();
				// A fresh empty set is saved, replacing the whole stored history.
				editor.putStringSet("SEARCH_CODE", new HashSet<String>(myList));
				editor.commit();
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

  /**
 * Handler 刷新页面UI
 */
	public Handler handle = new Handler() {
		// what 1 means empty input and what 2 means no network; other values are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(instance, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	

	/**
	 * 
	 * <p>
	 * 描述：GridView适配器
	 * <p>
	 */
	public class Grid1Adapter extends BaseAdapter {
		/**
		 * Shared by reference with the activity's myList, so clearing that list empties the grid
		 * once it is notified.
		 */
		private List<String> list;
		private Context context;

		public Grid1Adapter(Context context, List<String> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled cell and its holder when one is given, and inflates only when
			// there is none.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.grid_search_history, null);
				holder.tx_search_his = (TextView) convertView.findViewById(R.id.tx_search_his);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String str = list.get(position);
			holder.tx_search_his.setText(str);
			return convertView;
		}
	}

	
	/**
	 * Caches the cell's text view in the row tag so getView skips findViewById on reuse.
	 */
	public class ViewHolder {
		public TextView tx_search_his;
	}
	
	
}
