/*
 * Builds the account page: it shows the user's phone, nickname, avatar, balance and validity date,
 * a list of extra links sent by the server, and rows that open other screens. initViews creates
 * the request helper, the shared UserConfig and the empty link list. loadData then binds the
 * views, fills them from UserConfig and starts the user-info and link requests, and onResume asks
 * for the balance each time the page comes back. Each reply is parsed in a Volley callback that
 * writes into UserConfig and updates the bound views, so the views must be bound before those
 * replies arrive. All clicks go through one onClick switch on the view id.
 */
package com.lorvitro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.App;
import com.lorvitro.R;
import com.lorvitro.activity.AppManager;
import com.lorvitro.activity.CallRecordActivity;
import com.lorvitro.activity.MyCouponActivity;
import com.lorvitro.activity.MyMessageActivity;
import com.lorvitro.activity.QuanLinkActivity;
import com.lorvitro.activity.RechargeActivity;
import com.lorvitro.activity.RecommendActivity;
import com.lorvitro.activity.SelectIconActivity;
import com.lorvitro.activity.SettingActivity;
import com.lorvitro.activity.WebActivity;
import com.lorvitro.custom.CircleImageView;
import com.lorvitro.custom.MyList;
import com.lorvitro.entity.AdBean;
import com.lorvitro.entity.UserConfig;
import com.lorvitro.net.AppAction;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.AsyncBitmapLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
	private AsyncBitmapLoader bitmaploader;/* 头像加载 */
	private AppAction app; //接口
	private static final int GETICON_CAMERA = 1;/*用户头像请求码*/
	private static final int GETNAME =2;/*修改昵称请求码*/
	private static final int GETICON_LOCAL =3;/*本地图像*/
	private static final int CUT_PIC = 4;/*剪切图片*/
	private static final String FILE_NAME = "header.jpg";/*图片名称*/
	private UserConfig config;//用户信息
	/**
	 * Holds the link entries parsed by getMoreData; the adapter built in initGridView shares this
	 * same list, and the item click handler reads links from it by position.
	 */
	private List<AdBean> list_more=null;
	private CircleImageView img_circle;
	private RelativeLayout rel_head,rel_list,rel_my_cur,rel_my_quan,rel_my_friend,rel_phone,rel_phone_list;
	private TextView nick_name,tx_tel,tx_msg,tx_setting,tx_money,tx_use,tx_time,tx_recharge;
	private MyList mylistview;//列表


	@Override
	public void initVariables() {


	}

	/**
	 * Creates the helpers and state that loadData and the callbacks use, so it has to run first;
	 * the layout is inflated with no parent, so it gets no parent layout params.
	 */
	@Override
	public View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bitmaploader=new AsyncBitmapLoader();/*图片加载*/
		app = new AppActionImpl(getActivity());
		list_more=new ArrayList<AdBean>();
		config=UserConfig.instance();
		View view= inflater.inflate(R.layout.fragment_more, null);
		return view;
	}

	/**
	 * Binds every view, makes this fragment the click listener for the rows and text buttons,
	 * shows the cached balance, date and phone from UserConfig, then starts the link and user-info
	 * requests, whose callbacks fill the list, nickname and avatar later.
	 */
	@Override
	public void loadData(View view) {
		img_circle=(CircleImageView)view.findViewById(R.id.img_circle);
		rel_head=(RelativeLayout)view.findViewById(R.id.rel_head);
		rel_head.setOnClickListener(this);
		rel_list=(RelativeLayout)view.findViewById(R.id.rel_list);
		rel_list.setOnClickListener(this);
		rel_my_cur=(RelativeLayout)view.findViewById(R.id.rel_my_cur);
		rel_my_cur.setOnClickListener(this);
		rel_my_quan=(RelativeLayout)view.findViewById(R.id.rel_my_quan);
		rel_my_quan.setOnClickListener(this);
		rel_my_friend=(RelativeLayout)view.findViewById(R.id.rel_my_friend);
		rel_my_friend.setOnClickListener(this);
		rel_phone=(RelativeLayout)view.findViewById(R.id.rel_phone);
		rel_phone.setOnClickListener(this);

		nick_name=(TextView)view.findViewById(R.id.nick_name);
		tx_tel=(TextView)view.findViewById(R.id.tx_tel);
		tx_msg=(TextView)view.findViewById(R.id.tx_msg);
		tx_msg.setOnClickListener(this);
		tx_setting=(TextView)view.findViewById(R.id.tx_setting);
		tx_setting.setOnClickListener(this);

		tx_money=(TextView)view.findViewById(R.id.tx_money);
		tx_use=(TextView)view.findViewById(R.id.tx_use);
		// Shows the cached balance at once; query replaces it when the server answers.
		tx_use.setText(config.balance+" 元");
		tx_time=(TextView)view.findViewById(R.id.tx_time);
		tx_time.setText("有效期至："+config.validate);
		tx_recharge=(TextView)view.findViewById(R.id.tx_recharge);
		tx_recharge.setOnClickListener(this);

		rel_phone_list=(RelativeLayout)view.findViewById(R.id.rel_phone_list);
		rel_phone_list.setOnClickListener(this);
		// The call-record row is hidden only when App.theCode equals "1"; any other value shows
		// it.
		if (App.theCode.equals("1")) {
			rel_phone_list.setVisibility(View.GONE);
		} else {
			rel_phone_list.setVisibility(View.VISIBLE);
		}

		mylistview=(MyList)view.findViewById(R.id.mylistview);//更多

		tx_tel.setText(config.phone);
		getMoreData();/*更多*/


		getIcon();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just the first display, so balance and date are fetched again
		// each time the page returns.
		query();/*余额*/
	}

	/* 获取用户信息 */
	private void getIcon() {
		// Asks for the user profile; on reply it stores nickname and icon in UserConfig, saves it,
		// and redraws through setViewData. A missing "data", "nickname" or "icon" key makes
		// getJSONObject or getString throw JSONException, which is caught and printed, leaving the
		// views as they were; network errors are ignored.
		app.getUserInfo(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject data = response.getJSONObject("data");
					if (data != null) {
						if (data.getString("nickname") != null) {
							config.nickname_l = data.getString("nickname");
						} else {
							config.nickname_l = "";
						}
						// 用户头像
						config.user_icon_l = data.getString("icon");
						config.saveUserConfig(getActivity());
						setViewData();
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

	/**
	 * Draws nickname and avatar from UserConfig: a null, empty or literal "null" nickname shows
	 * the placeholder text instead, and the avatar loads only for a non-empty icon address, with
	 * the image set only when the loader returns a bitmap.
	 */
	protected void setViewData() {
		// 昵称判断
		if (config.nickname_l != null
				&& !TextUtils.isEmpty(config.nickname_l)
				&& !config.nickname_l.equals("")
				&& !config.nickname_l.equals("null")) {
			nick_name.setText(config.nickname_l);/*昵称*/
		} else {
			nick_name.setText("未设置");
		}

		if (config.user_icon_l != null && config.user_icon_l.length() > 0) {
			bitmaploader.loadBitmap("", getActivity(), img_circle, config.user_icon_l, new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});/*头像*/
		}
	}



	/*更多*/
	private void getMoreData() {
		// Fetches extra link entries; only a reply with code 1 is read. Each item's "icon" goes
		// into AdBean.content and "url" into link, and the list is shown only when it holds at
		// least one entry. Entries are appended, not replaced, so each call adds to what list_more
		// already holds.
		app.AccountMore(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					if (response.getInt("code")==1) {
						JSONArray data=response.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject jo=data.getJSONObject(i);
							AdBean ad=new AdBean();
							ad.title=jo.getString("title");
							ad.content=jo.getString("icon");
							ad.link=jo.getString("url");
							list_more.add(ad);
						}
						if (list_more.size()>0) {
							initGridView();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		});
	}

	/**
	 * Attaches an adapter over list_more and opens the tapped entry's link in WebActivity under
	 * the "url" key; position indexes list_more directly because the adapter shows that same list
	 * in order.
	 */
	protected void initGridView() {
		ListAdapter adapter=new ListAdapter(getActivity(), list_more);
		mylistview.setAdapter(adapter);
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String link = list_more.get(position).link;
				Bundle bundle = new Bundle();
				bundle.putString("url",link);
				AppManager.getAppManager().startActivity(getActivity(),
						WebActivity.class, bundle);
			}
		});
	}


	//余额
	private void query() {
		// Reads balance and validity date when code is 1 and writes both into UserConfig and the
		// views. The balance is read with get and String.valueOf, so a JSON number such as 12.5
		// becomes "12.5" and shows as "12.5 元". Any other exception, not just JSONException, is
		// swallowed.
		app.AccountQuery(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("code")==1) {

						JSONObject data=response.getJSONObject("data");

						String balance=String.valueOf(data.get("balance"));
						String valid_date=data.getString("valid_date");

						if (balance!=null) {
							config.balance=balance;
							tx_use.setText(balance+" 元");/*余额*/
						}

						// A literal "null" date is skipped. When the date holds a space, only the
						// part before it is kept: "X Y" splits into ["X","Y"] and shows "X". With
						// no space, or nothing after it ("X " splits into ["X"]), the whole string
						// is used.
						if (valid_date!=null) {
							if (valid_date!=null&&!"null".equals(valid_date)) {
								if (valid_date.contains(" ")) {
									String []va=valid_date.split(" ");
									if (va!=null&&va.length>1) {
										tx_time.setText("有效期至："+va[0]);
										config.validate=va[0];
									} else {
										tx_time.setText("有效期至："+valid_date);
										config.validate=valid_date;
									}
								} else {
									tx_time.setText("有效期至："+valid_date);
									config.validate=valid_date;
								}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}


	@Override
	public void initListener() {

	}

	@Override
	public void onClick(View v) {
		// Each case opens a screen for the tapped row or text; the avatar row uses
		// startActivityForResult so onActivityResult can redraw once an icon was set.
		switch (v.getId()) {
		case R.id.tx_msg://消息中心
			startActivity(new Intent(getActivity(),MyMessageActivity.class));
			break;
		case R.id.tx_setting://设置
			startActivity(new Intent(getActivity(),SettingActivity.class));
			break;
		case R.id.rel_head://头像
			startActivityForResult(new Intent(getActivity(),SelectIconActivity.class), GETICON_CAMERA);
			break;
		case R.id.tx_recharge://充值
			AppManager.getAppManager().startActivity(getActivity(),
					RechargeActivity.class);
			break;
		case R.id.rel_list://淘宝订单
			startAct(1);
			break;
		case R.id.rel_my_cur://购物车
			startAct(2);
			break;
		case R.id.rel_my_quan://优惠券
			startActivity(new Intent(getActivity(),MyCouponActivity.class));
			break;
		case R.id.rel_my_friend://我的好友
			AppManager.getAppManager().startActivity(getActivity(),
					RecommendActivity.class);
			break;	
		case R.id.rel_phone://客服热线
			// An empty hotline shows a toast instead of opening the dialer; ACTION_DIAL only puts
			// the number in the dialer and does not place the call.
			String phone = config.hotline;
			if (!phone.equals("")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phone));
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "暂无客服热线", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rel_phone_list://通话记录
			AppManager.getAppManager().startActivity(getActivity(),CallRecordActivity.class);
			break;
		default:
			break;
		}
	}
	/**
	 * Redraws only for request code GETICON_CAMERA with result code 2; the new icon and nickname
	 * are read from UserConfig, not from the returned Intent. Here the icon address must be longer
	 * than five characters to load.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==GETICON_CAMERA&&resultCode==2) {//头像设置success
			if (config.user_icon_l != null && config.user_icon_l.length() > 5) {
				bitmaploader.loadBitmap("", getActivity(), img_circle, config.user_icon_l, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});/*头像*/
			}
			if (config.nickname_l != null&&!TextUtils.isEmpty(config.nickname_l)&&!config.nickname_l.equals("null")) {
				nick_name.setText(config.nickname_l);
			} else {
				nick_name.setText("未设置");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Type 1 opens the order list and any other type opens the cart. If the app with that package
	 * is installed, an explicit Intent names its activity by class; if starting it throws, a toast
	 * is shown and the same page opens inside QuanLinkActivity, with the web address under
	 * "goodsid" plus a title. Without the app, a different toast is shown and the same web page
	 * opens.
	 */
	private void startAct(int type) {
		boolean taobao=checkPackage(getActivity(),"com.taobao.taobao");
		if (taobao) {
			try {
				Intent intent = new Intent();
				intent.setAction("Android.intent.action.VIEW");
				Uri uri = Uri.parse("http://uland.taobao.com/coupon/edetail?");
				intent.setData(uri);
				if (type==1) {
					intent.setClassName("com.taobao.taobao","com.taobao.order.list.OrderListActivity");
				} else {
					intent.setClassName("com.taobao.taobao","com.taobao.android.trade.cart.CartActivity");
				}
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.open_link_erro, Toast.LENGTH_SHORT).show();
				if (type==1) {
					startActivity(new Intent(getActivity(),QuanLinkActivity.class)
					.putExtra("goodsid", "http://h5.m.taobao.com/mlapp/olist.html")
					.putExtra("title", "淘宝订单"));
				} else {
					startActivity(new Intent(getActivity(),QuanLinkActivity.class)
					.putExtra("goodsid", "http://h5.m.taobao.com/mlapp/cart.html")
					.putExtra("title", "购物车"));
				}
			}
		} else {
			Toast.makeText(getActivity(), R.string.open_link_onWeb, Toast.LENGTH_SHORT).show();
			if (type==1) {
				startActivity(new Intent(getActivity(),QuanLinkActivity.class)
				.putExtra("goodsid", "http://h5.m.taobao.com/mlapp/olist.html")
				.putExtra("title", "淘宝订单"));
			} else {
				startActivity(new Intent(getActivity(),QuanLinkActivity.class)
				.putExtra("goodsid", "http://h5.m.taobao.com/mlapp/cart.html")
				.putExtra("title", "购物车"));
			}
		}
	}

	/**
	 * Returns true only when the package manager finds the package; a null or empty name gives
	 * false without a lookup, and flag 0 asks for no extra package details.
	 */
	public static boolean checkPackage(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


	//适配器
	public class ListAdapter extends BaseAdapter {
		/**
		 * The same list object as the fragment's list_more, so getCount and getView read those
		 * entries directly.
		 */
		private List<AdBean> list;
		private Context context;

		public ListAdapter(Context context,List<AdBean> list) {
			this.context=context;
			this.list=list;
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
			return position;
		}


		/**
		 * Reuses a recycled row and its ViewHolder from the tag when one is given, otherwise
		 * inflates more_item and caches its views. The bold divider shows under every fourth row:
		 * position 3 gives (3+1)%4 == 0, so it is visible, while positions 0 to 2 hide it.
		 * Visibility is set both ways because recycled rows keep their last state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.more_item, null);
				holder.img_icon = (CircleImageView) convertView.findViewById(R.id.img_icon);
				holder.tx_title = (TextView)convertView.findViewById(R.id.tx_title);
				holder.bold_line=convertView.findViewById(R.id.bold_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AdBean bean = list.get(position);

			if ((position+1)%4==0) {
				holder.bold_line.setVisibility(View.VISIBLE);
			} else {
				holder.bold_line.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(bean.content, holder.img_icon);
			holder.tx_title.setText(bean.title);
			return convertView;
		}
	}

	// ViewHolder定义
	public class ViewHolder {
		/**
		 * Cached child views of one row, stored in the row's tag so getView skips findViewById on
		 * reuse.
		 */
		public CircleImageView img_icon;
		public TextView tx_title;
		public View bold_line;
	}
}
