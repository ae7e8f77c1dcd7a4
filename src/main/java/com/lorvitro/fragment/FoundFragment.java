/*
 * Builds a shop home screen with a rotating ad banner at the top, a paged grid of category
 * shortcuts, and a product grid with sort tabs, pull-to-refresh and load-more when scrolled to the
 * bottom. The layout is inflated once, and lazyLoad builds the content only after the view exists
 * and the fragment is visible; loadData then wires the views and starts the ad, menu and goods
 * requests through AppActionImpl callbacks. The fields page, order, isLoad and isRefresh are
 * shared by the sort clicks, the scroll listener, the refresh handler and the goods callback to
 * keep requests from overlapping. Ad autoplay runs on a MyThread that posts the page in pos to the
 * main-thread handler every 3 s. isStart pauses it while the user drags the pager, and during a
 * refresh until the new ads are built.
 */
package com.lorvitro.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvitro.App;
import com.lorvitro.R;
import com.lorvitro.activity.AppManager;
import com.lorvitro.activity.CommodyDitalActivity;
import com.lorvitro.activity.CommodyMoreListActivity;
import com.lorvitro.activity.SearchActivity;
import com.lorvitro.activity.Search_My_OrderActivity;
import com.lorvitro.activity.WebActivity;
import com.lorvitro.adapter.GridAdapter;
import com.lorvitro.adapter.MyViewPageAdapter;
import com.lorvitro.adapter.ViewPage_Meua_Adapter;
import com.lorvitro.custom.MyList;
import com.lorvitro.custom.MyScrollView;
import com.lorvitro.custom.ViewpagerView;
import com.lorvitro.entity.AdBean;
import com.lorvitro.entity.CommodyListTj;
import com.lorvitro.entity.TBbean;
import com.lorvitro.entity.ZYCommodyList;
import com.lorvitro.entity.ZYCommodyList.ZYData;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.AsynImageLoadFromService;
import com.lorvitro.tools.ImageLruCache;
import com.lorvitro.tools.NetWorkUtils;
import com.lorvitro.ui.AlwaysMarqueeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance answers clicks, pager changes, list scrolling and pull-to-refresh; onClick tells
 * its many sources apart by view id.
 */
public class FoundFragment extends MyBaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener ,AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener{

	
	/**
	 * Inflated only on the first onCreateView and returned again on later calls, so every view
	 * reference found in loadData stays valid across view recreation.
	 */
	private View view;
	/**
	 * Together with isVisible from the base class and mHasLoadedOnce, this gates lazyLoad so that
	 * loadData runs exactly once, after inflation and while visible.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private AsynImageLoadFromService loadImage;
	private ImageLruCache lruCache;
	/**
	 * Indicator dots, one per ad, rebuilt by createTag and recolored in onPageSelected.
	 */
	private ImageView[] tags;
	private int[] pic={R.drawable.number_bg1,R.drawable.number_bg2,R.drawable.number_bg3,R.drawable.number_bg4,
			R.drawable.number_bg5};
	private LinearLayout ll_tag;
	private ViewPager viewpage;
	/**
	 * The ad images in display order; MyViewPageAdapter is built on this list, so setAd clears it
	 * before refilling it.
	 */
	private List<ImageView> viewList;
	private MyViewPageAdapter adapter2;
	/**
	 * Counts the images added during the current setAd pass; getImageView attaches the pager
	 * adapter when the count reaches the ad list size.
	 */
	private int num=0;
	private MyThread thread;
	private LayoutInflater inflater;
	/**
	 * Both fields are written on the UI thread and read by MyThread, hence volatile; pos is the
	 * page the thread shows next.
	 */
	private volatile boolean isStart=false;
	private volatile int pos=0;//图片当前位置
	
	private ArrayList<TBbean> listTb=new ArrayList<TBbean>();
	private ImageView img;
	private GridView gridview_meua;
	private ViewpagerView viewpagemeua;
	private Dialog dialog;
	/**
	 * 1-based goods page; 1 replaces the grid contents and higher pages are appended by
	 * initGridview.
	 */
	private int page=1;
	private int page_size=20;
	private List<Integer> list=new ArrayList<Integer>();
	private AppActionImpl app;
	private Gson gson;
	private CommodyListTj commodyListTj;
	private String order="";//排序方式：popular、newest、sales、price1、price2
	private TextView tx_pople,tx_newest,tx_top,tx_price,tx_pople1,tx_newest1,tx_top1,tx_price1,tx_title;
	private ImageView img_price,img_price_up,img1_price,img2_price_up,img_net;
	/**
	 * Direction of the next price-sort click: true requests price1 and then flips, so clicks
	 * alternate price1, price2, price1.
	 */
	private boolean isCheap=true;
	private int lastY=-1;
	private RelativeLayout rel_price_sel,rel_price_sel1,rel_img_net;
	
	/**
	 * what=1 moves the ad pager to the page in obj, 2 shows the network error toast, and 0 shows
	 * the no-data toast.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The Integer here is pos, sent by MyThread; this runs on the main thread, so the
				// pager may be touched safely.
				int page =(Integer) msg.obj;
				viewpage.setCurrentItem(page);
				break;
			case 2:
				Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private TextView back_btn;
	private GridView grid;
	private PopupWindow popupWindow;
	private TextView text_search;
	private GridAdapter adapter;
	private MyList gridview;
	private MyScrollView scroll_view;
	/**
	 * All eight sort labels (each tab exists twice in the layout). setView depends on the order in
	 * which loadData adds them.
	 */
	private List<TextView> tx_list=new ArrayList<TextView>();
	/**
	 * A mirror of the goods shown in the grid, indexed by click position to find the product id.
	 */
	private List<ZYData> datalist=new ArrayList<ZYData>();
	private List<TBbean> sublist=new ArrayList<TBbean>();
	private HorizontalScrollView hori_sctoll;
	private int scrollPos = 0;
	private int flag=0;//跳回第一个
	private boolean isLoading=false;
	private LinearLayout lin_list;
	private Timer scrollTimer;
	private TimerTask scrollerSchedule;
	private SwipeRefreshLayout swipeLayout;
	private boolean isRefresh=false;
	private AlwaysMarqueeTextView main_title;
	private List<AdBean> listAdbean;
	/**
	 * Size of the latest ad list; onPageScrollStateChanged pauses and resumes autoplay only when
	 * it is above 1.
	 */
	private int adNum;
	private boolean isnet=true;
	
	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Each id is checked by its own if rather than else-if, so every branch is evaluated on every
	 * click.
	 */
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.lin_list){
			
			if(!NetWorkUtils.isNetWorkAvailable(getActivity())){
				handler.sendEmptyMessage(2);
			}
		}
		if(v.getId() == R.id.text_search){
			
			startActivity(new Intent(getActivity(),SearchActivity.class));
		}
		if(v.getId() == R.id.tx_hidepopuwindow){
			
			popupWindow.dismiss();
		}
		if(v.getId() == R.id.back_btn){
			
			startActivity(new Intent(getActivity(),Search_My_OrderActivity.class));
		}
		if(v.getId() == R.id.tx_pople || v.getId() == R.id.tx_pople1){
			// A new sort restarts at page 1 and sets isLoad, so scrolling to the bottom cannot
			// request page 2 until the goods callback clears isLoad 1.5 s after the response.
			setView(tx_pople,tx_pople1);
			page=1;
			order="popular";
			isRefresh=true;
			isLoad=true;
			getGoodsFromService(order);
		}
		if(v.getId() == R.id.tx_newest || v.getId() == R.id.tx_newest1){
			order="newest";
			page=1;
			setView(tx_newest,tx_newest1);
			isRefresh=true;
			isLoad=true;
			getGoodsFromService(order);
		}
		if(v.getId() == R.id.tx_top || v.getId() == R.id.tx_top1){
			order="sales";
			page=1;
			setView(tx_top,tx_top1);
			isRefresh=true;
			isLoad=true;
			getGoodsFromService(order);
		}
		// setView runs before isCheap flips, so the arrows are drawn from the same pre-click value
		// that picks price1 or price2.
		if(v.getId() == R.id.rel_price_sel || v.getId() == R.id.rel_price_sel1){
			page=1;
			setView(tx_price,tx_price1);
			isRefresh=true;
			isLoad=true;
			if(isCheap){
				order="price1";
				getGoodsFromService(order);
				isCheap=!isCheap;
				
			}else{
				order="price2";
				getGoodsFromService(order);
				isCheap=!isCheap;
			}
		}
		
		// Tapping the offline overlay retries: with no network it stays visible with a toast,
		// otherwise it hides and the ads and the goods in the current order are requested again.
		if(v.getId() == R.id.rel_img_net){
			if(!NetWorkUtils.isNetWorkAvailable(getActivity())){
				rel_img_net.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(2);
			}else{
				rel_img_net.setVisibility(View.GONE);
				isnet=true;
				getAdFromService();
				getGoodsFromService(order);
			}
		}
		if(v.getId() == R.id.dialog_ok_one){
			if(dialog != null)
			dialog.dismiss();
		}
	}

	/**设置文本颜色
	 * @param tx
	 * @param tx1
	 */
	private void setView(TextView tx, TextView tx1) {
		// The clicked pair turns red and the rest black. The arrow images are rewritten on every
		// iteration, so the final state comes from the last element, tx_price1: price arrows
		// survive only when the price tab is clicked, and the other tabs leave the plain arrows.
		if(tx_list!=null && tx_list.size()!=0){
			for(TextView tx_view:tx_list){
				if(tx == tx_view || tx1 == tx_view){
					tx.setTextColor(Color.RED);
					tx1.setTextColor(Color.RED);
					if(isCheap){
						img_price.setImageResource(R.drawable.j_1);
						img_price_up.setImageResource(R.drawable.j_2_1);
						img1_price.setImageResource(R.drawable.j_1);
						img2_price_up.setImageResource(R.drawable.j_2_1);
					}else{
						img_price.setImageResource(R.drawable.j_1_1);
						img_price_up.setImageResource(R.drawable.j_2);
						img1_price.setImageResource(R.drawable.j_1_1);
						img2_price_up.setImageResource(R.drawable.j_2);
					}
				}else{
					tx_view.setTextColor(Color.BLACK);
					img_price.setImageResource(R.drawable.j_1);
					img_price_up.setImageResource(R.drawable.j_2);
					img1_price.setImageResource(R.drawable.j_1);
					img2_price_up.setImageResource(R.drawable.j_2);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lruCache=new ImageLruCache(getActivity());
		loadImage=new AsynImageLoadFromService();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.inflater=inflater;
		// With a cached view the whole load path is skipped, so reattaching the fragment does not
		// send a second round of requests.
		if(null==view){
			view = inflater.inflate(R.layout.fragment_found, container, false);
			isPrepared=true;
			lazyLoad();
		}
		
		//缓存的view需要判断是否已经被加载过parent， 如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}
	
	
	@Override
	protected void lazyLoad() {
		// Returns early if the view is not inflated yet, the fragment is hidden, or loading
		// already happened.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// app and gson exist only after this point, so every request method in the class relies on
		// lazyLoad having passed its gate.
		app=new AppActionImpl(getActivity());
		gson=new Gson();
		mHasLoadedOnce = true;
		loadData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}




	public void loadData(){
		viewpage=(ViewPager) view.findViewById(R.id.viewpage);
		ll_tag=(LinearLayout) view.findViewById(R.id.ll_tag);
		grid = (GridView) view.findViewById(R.id.grid);
		gridview=(MyList) view.findViewById(R.id.list);
		gridview.setFocusable(false);
		lin_list=(LinearLayout) view.findViewById(R.id.lin_list);
		text_search=(TextView) view.findViewById(R.id.text_search);
		viewpagemeua=(ViewpagerView) view.findViewById(R.id.viewpagemeua);
        scroll_view=(MyScrollView) view.findViewById(R.id.scroll_view);
        hori_sctoll=(HorizontalScrollView) view.findViewById(R.id.hori_sctoll);
        
        main_title=(AlwaysMarqueeTextView) view.findViewById(R.id.main_title);
        // The title is cached in App.title; getTitleFromSer stores the fetched value there, so
        // later loads skip the request.
        if(App.title != null && !App.title.isEmpty())
        initTitle(App.title);
        else {
        	getTitleFromSer();//获取标题
		}
        
        back_btn=(TextView) view.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        swipeLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        tx_pople=(TextView) view.findViewById(R.id.tx_pople);
        tx_pople.setOnClickListener(this);
        // The add order of the labels is significant for setView's final arrow state; tx_price1
        // must remain last.
        tx_list.add(tx_pople);
        tx_newest=(TextView) view.findViewById(R.id.tx_newest);
        tx_newest.setOnClickListener(this);
        tx_list.add(tx_newest);
        tx_top=(TextView) view.findViewById(R.id.tx_top);
        tx_top.setOnClickListener(this);
        tx_list.add(tx_top);
        // The price labels get no listener themselves; clicks arrive through their rel_price_sel
        // containers, which share the price branch in onClick.
        tx_price=(TextView) view.findViewById(R.id.tx_price);
        tx_list.add(tx_price);
        rel_price_sel=(RelativeLayout) view.findViewById(R.id.rel_price_sel);
        rel_price_sel.setOnClickListener(this);
        tx_pople1=(TextView) view.findViewById(R.id.tx_pople1);
        tx_pople1.setOnClickListener(this);
        tx_list.add(tx_pople1);
        tx_newest1=(TextView) view.findViewById(R.id.tx_newest1);
        tx_newest1.setOnClickListener(this);
        tx_list.add(tx_newest1);
        tx_top1=(TextView) view.findViewById(R.id.tx_top1);
        tx_top1.setOnClickListener(this);
        tx_list.add(tx_top1);
        tx_price1=(TextView) view.findViewById(R.id.tx_price1);
        tx_list.add(tx_price1);
        rel_price_sel1=(RelativeLayout) view.findViewById(R.id.rel_price_sel1);
        rel_price_sel1.setOnClickListener(this);
        img_price=(ImageView) view.findViewById(R.id.img_price);
        img_price_up=(ImageView) view.findViewById(R.id.img_price_up);
        img1_price=(ImageView) view.findViewById(R.id.img1_price);
        img2_price_up=(ImageView) view.findViewById(R.id.img2_price_up);
        
        img_net=(ImageView) view.findViewById(R.id.img_net);
        rel_img_net=(RelativeLayout) view.findViewById(R.id.rel_img_net);
        rel_img_net.setOnClickListener(this);
        
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.gray_del), Color.GREEN, Color.BLUE);
        swipeLayout.setDistanceToTriggerSync(300);
        viewList=new ArrayList<ImageView>();
        // Offline, the overlay is shown and no request is made; the banner, menu and goods stay
        // empty until rel_img_net is tapped.
        if(!NetWorkUtils.isNetWorkAvailable(getActivity())){
        	rel_img_net.setVisibility(View.VISIBLE);
        	isnet=false;
        }else{
        	isnet=true;
        	getAdFromService();
            getMenuFromService();
            getGoodsFromService(order);
        }
        
        // Load-more fires on move events at the bottom. For example, content height 3000, scrollY
        // 1900 and view height 1100 give 3000 <= 3000, so page is raised and requested. isLoad
        // stops repeats while the finger keeps moving, and returning false lets the scroll itself
        // proceed.
        scroll_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {  
		            case MotionEvent.ACTION_MOVE:  
		            	int scrollY = scroll_view.getScrollY();     //scrollY是ScrollView滚轮滚动的竖直距离
		            	int height  = scroll_view.getChildAt(0).getMeasuredHeight(); //height是内容的总高度
		            	int scrollViewMeasuredHeight = scroll_view.getHeight();      //ScrollViewMeasuredHeight是布局时，可视界面的实际高度（哪怕滚轮下滑隐藏也是固定值）
		            	if(height <= scrollY + scrollViewMeasuredHeight){         //滚动到底部时加载下一页
		            		if(!isLoad){
		            			page++;
		            			isLoad=true;
		            			getGoodsFromService(order);
		            		}
		            	}
		            	break;  
		        default:  
		            break;  
		        }
				return false;
			}
		});
        // While a finger is on the category pager, pull-to-refresh is disabled so a horizontal
        // swipe is not taken as a refresh; up or cancel turns it back on.
        viewpagemeua.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {  
	            case MotionEvent.ACTION_DOWN:  
	                swipeLayout.setEnabled(false);
	                break; 
	            case MotionEvent.ACTION_MOVE:  
	            	swipeLayout.setEnabled(false);  
	                break;  
	            case MotionEvent.ACTION_CANCEL:  
	                swipeLayout.setEnabled(true);  
	                break;  
	            case MotionEvent.ACTION_UP:  
	                 swipeLayout.setEnabled(true);  
	                 break;  
	            default:  
	                break;  
		        }
				return false;
			}
		});
        
		// Runs last, because it needs viewpage, lin_list and text_search to be already found.
		initListener();
	}
	
	private void getTitleFromSer() {
		// Uses the same AccountInfo request as the ads and takes the first element of the txt1
		// array as the marquee text. Failures are ignored, so the title simply stays empty.
		app.AccountInfo(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				try {
					int code=response.getInt("code");
					if(code == 1){//成功
						
						JSONObject jsonObject=response.getJSONObject("data");
						if(jsonObject.has("txt1")){
						   JSONArray jsonArray=jsonObject.getJSONArray("txt1");
						   if(jsonArray!=null){
							 App.title=jsonArray.getString(0);
						    initTitle(App.title);
						   }
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	private void getGoodsNum(){
		app.getGoodsNum(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int code=response.getInt("code");
					if(code == 1){//成功
						JSONObject jsonObject=response.getJSONObject("data");
						String num=jsonObject.getString("num");
						if(num != null && !num.isEmpty())
						showMyDialog(num);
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

	
	protected void showMyDialog(String countText) {
		int number=Integer.valueOf(countText);
		
		if(number > 50000){
			Toast.makeText(getActivity(), "刷新了 "+number+" 条商品数据", Toast.LENGTH_SHORT).show();
		}else{
			int num=(int) Math.floor(Math.random()*6001+58320);
			Toast.makeText(getActivity(), "刷新了 "+num+" 条商品数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * @param string
	 * 初始化滚动Title
	 */
	private void initTitle(String string) {
		main_title.setText(string);
		main_title.init(getActivity().getWindowManager());
		main_title.startScroll();
	}
	
	
	
	/**获取广告信息
	 */
	private void getAdFromService() {
		// pic4 holds image URLs and pic4_url holds the matching links, paired by index. setAd is
		// called only when pic4 is present, so a response without it keeps the current banner.
		app.AccountInfo(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int code=response.getInt("code");
					if(code == 1){//成功
						// listAdbean is replaced only on a success code.
						listAdbean=new ArrayList<AdBean>();
						JSONObject jsonObject=response.getJSONObject("data");
					if(jsonObject.has("pic4")){	
						JSONArray jsonArray=jsonObject.getJSONArray("pic4");
						JSONArray jsonArray_url=jsonObject.getJSONArray("pic4_url");
						if(jsonArray != null && jsonArray.length()>0){
							for(int i=0;i < jsonArray.length();i++){
								AdBean b=new AdBean();
								b.content=jsonArray.getString(i);
								b.link=jsonArray_url.getString(i);
								listAdbean.add(b);
							}
						}
						setAd(listAdbean);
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
	
	/**设置广告位
	 * @param listAdbean
	 */
	protected void setAd(List<AdBean> listAdbean) {
			// num is reset so getImageView can count up to the new list size, and isStart is
			// cleared so autoplay waits until the new pager adapter is attached.
			num=0;
			viewList.clear();
			// The shown pager reads viewList, so it learns that its pages are gone.
			if(adapter2 != null)
				adapter2.notifyDataSetChanged();
			ll_tag.removeAllViews();
			isStart=false;
			for(int i=0;i < listAdbean.size();i++){
				getImageView(listAdbean.get(i).content,listAdbean,listAdbean.get(i).link);
			}
	}

	
	private int totalItems;
	private int lastVisibleItem;
	
	/**
	 * @param order 排序方式
	 * 获取商品列表
	 */
	private void getGoodsFromService(String order) {
		// The response is parsed with Gson. Code 1 renders the page and 4009 shows the no-data
		// toast. Other codes change nothing in the grid, but they still release isRefresh and
		// isLoad.
		app.GetMyTBCommody(page,page_size,order,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ZYCommodyList cl=gson.fromJson(response.toString(), ZYCommodyList.class);
				int code=cl.getCode();
				if(code == 1){//成功
					initGridview(cl.getData());
				}else if(code == 4009){
					handler.sendEmptyMessage(0);
				}
				isRefresh=false;
				// The 1.5 s delay before clearing isLoad throttles load-more, since every move
				// event at the bottom would otherwise start another request.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isLoad=false;
					}
				}, 1500);
			}
		}, new Response.ErrorListener() {

			// A failed page is asked again by the next load-more, and refresh and sorting are free again.
			@Override
			public void onErrorResponse(VolleyError error) {
				if(page > 1)
					page--;
				isRefresh=false;
				isLoad=false;
			}
		});
	}

	private void getRecommendFromService() {
		app.GetTBRecomment(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				commodyListTj=gson.fromJson(response.toString(), CommodyListTj.class);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}

	/**获取淘宝分类
	 * 
	 */
	private void getMenuFromService() {
		app.GetZYTBMenu(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int code=response.getInt("code");
					if(code == 1){//成功
						JSONArray jsonArray=response.getJSONArray("data");
						if(jsonArray != null && jsonArray.length() > 0){
							for(int i=0;i < jsonArray.length();i++){
								TBbean tb=new TBbean();
								JSONObject json=jsonArray.getJSONObject(i);
								tb.cate_name=json.getString("cate_name");
								tb.cate_icon=json.getString("cate_icon");
								tb.id=json.getString("id");
								listTb.add(tb);
							}
							setMeuaData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Each page is an inflated GridView with its own GridMeuaAdapter over a subList view of
	 * listTb. The pager adapter is attached once, after the last page is added.
	 */
	protected void setMeuaData() {
		// The number of full pages of 8. For example, 5 categories give 0 (one page of 5), 8 give
		// 1, and 13 give 1 (pages of 8 and 5).
		int size=listTb.size()/8;
		List<View> listView=new ArrayList<View>();
		for(int i=0;i <= size;i++){
			if(size == 0){//只有一页数据
				sublist=listTb.subList(0, listTb.size());
			}else{
				// With a multiple of 8 categories the last page would be empty. size is set to 0 so
				// the loop ends, and the adapter is attached on the page before by the check below.
				if(i == size && listTb.size() == 8 * size){
					size=0;
					continue;
				}if(i == 0){
					sublist=listTb.subList(0, 8);
				}else{
					sublist=listTb.subList(8 * i, Math.min(8 * i + 8, listTb.size()));
				}
			}
			
			// With at most 4 categories, the menu pager's height is fixed at 240 px and centered.
			if(listTb.size() <= 4){
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) viewpagemeua.getLayoutParams();
		        linearParams.height = 240;//控件的高强制设成240
		        linearParams.gravity = Gravity.CENTER_VERTICAL;
		        viewpagemeua.setLayoutParams(linearParams);
			}
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.gridelist_meua, null);
			gridview_meua=(GridView) view.findViewById(R.id.gridview_meua);
			GridMeuaAdapter adapter=new GridMeuaAdapter(getActivity(), sublist);
			gridview_meua.setAdapter(adapter);
			listView.add(view);
			// Trace for 13 categories: size is 1, pages hold 0–8 and 8–13, and i == size attaches
			// 2 pages. For 16: size is 2, pages hold 0–8 and 8–16, and the second clause attaches
			// them at i = 1 before the i = 2 pass resets size and exits.
			if( i == size || (i == size - 1 && listTb.size() == 8 * size)){
				ViewPage_Meua_Adapter adapter_meua=new ViewPage_Meua_Adapter(getActivity(), listView, i);
				viewpagemeua.setAdapter(adapter_meua);
			}
		}
		
	}
	/**
	 * True from a sort click, refresh or load-more until 1.5 s after a successful response, or
	 * until an error; the scroll listener checks it before requesting the next page.
	 */
	private boolean isLoad=false;
	/**
	 * On page 1 the adapter is created or its data replaced, and datalist is cleared first. Later
	 * pages append only non-empty results, and datalist is extended with the same goods, so grid
	 * positions keep matching datalist indexes.
	 */
	private void initGridview(final List<ZYData> goods) {
		if(page == 1){
		if(adapter == null){
				adapter=new GridAdapter(getActivity(),goods);
				gridview.setAdapter(adapter);
		 }else{
			 datalist.clear();
			 adapter.getData(goods);
			 adapter.notifyDataSetChanged();
		   }
		}else{
			if(goods != null && goods.size()>0){
				if(adapter !=null ){
						adapter.addData(goods);
						adapter.notifyDataSetChanged();
					}
			}
		}
		if(goods != null)
			datalist.addAll(goods);
		// The listener is replaced on every page, but it always reads the shared datalist, so
		// positions in appended pages resolve too.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(!NetWorkUtils.isNetWorkAvailable(getActivity())){
					handler.sendEmptyMessage(2);
				}else{
					startActivity(new Intent(getActivity(),CommodyDitalActivity.class)
					.putExtra("goodIds", datalist.get(position).getId()));
				}
			}
		});
	}




	/**
	 * Creeps the horizontal strip 2 px to the right per call. When the previous target equals this
	 * one and is beyond the real scroll position, meaning the strip could not move further, it
	 * returns to the left edge.
	 */
	protected void moveScrollView() {
		if(scrollPos > hori_sctoll.getScrollX() && scrollPos > 1 && flag == scrollPos){
			hori_sctoll.smoothScrollTo(0 , 0);
			scrollPos = 0;
		}else{
			flag=scrollPos;
			scrollPos = hori_sctoll.getScrollX()+2;
			hori_sctoll.smoothScrollTo(scrollPos , 0);
		}
	}

	/**添加单个图片
	 * @param url
	 */
	@SuppressLint("NewApi")
	private void getImageView(String url,final List<AdBean> listBean,final String link) {
		// Each call builds one banner page. Picasso loads the URL into the view sized to fit,
		// using RGB_565 at 2 bytes per pixel instead of 4.
		adNum=listBean.size();
		num++;
		ImageView iv=new ImageView(getActivity());
		Picasso.with(getActivity()).load(url).fit().config(Bitmap.Config.RGB_565).into(iv);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!TextUtils.isEmpty(link)){
					if(!NetWorkUtils.isNetWorkAvailable(getActivity())){
						handler.sendEmptyMessage(2);
					}else{
						if(link.startsWith("http")){//网页广告
							 Bundle bundle=new Bundle();
							 bundle.putString("url",link);
							 AppManager.getAppManager().startActivity(getActivity(), WebActivity.class, bundle);
						}else if(link.startsWith("shop://")){//商品广告页面
							String str=link.replace("shop://", "");
							startActivity(new Intent(getActivity(), CommodyDitalActivity.class)
							.putExtra("goodIds", str)
							.putExtra("list", commodyListTj));
						}
					}
				}
			}
		});
		viewList.add(iv);
		// Only when the last ad is added is the pager adapter built, the dots created and autoplay
		// enabled. The thread is created only the first time; later refreshes reuse it through
		// isStart.
		if(num == listBean.size()){
			 adapter2=new MyViewPageAdapter(getActivity(),viewList,listBean);
			 viewpage.setAdapter(adapter2);
			 createTag(listBean.size());
			isStart=true;
			if(thread == null){
				thread=new MyThread(listBean.size());
				thread.start();
			}
 		}
	}

	/**
	 * 动态创建tag
	 * @param size
	 */
	private void createTag(int size) {
		// The first dot starts selected to match page 0. Each dot is 40×40 px with 10 px padding.
		tags=new ImageView[size];
		for(int j=0;j<size;j++){
			ImageView iv=new ImageView(getActivity());
			if(j==0){
				iv.setImageResource(R.drawable.page_point_selected);
			}else{
				iv.setImageResource(R.drawable.page_point_normal);
			}
			iv.setPadding(10, 10, 10, 10);
			iv.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
			tags[j]=iv;
			ll_tag.addView(iv);
		}
	}


    public void initListener(){
    	if(viewpage != null){
    		viewpage.setOnPageChangeListener(this);
    		lin_list.setOnClickListener(this);
    		text_search.setOnClickListener(this);
    	}
    }
    
	/**
	 * Each pass posts pos, sleeps 3 s and then advances pos by one. pos is not wrapped here;
	 * onPageSelected writes back the page actually shown.
	 */
	public class MyThread extends Thread{
		private int size;
		
		public MyThread(int num) {
			this.size=num;
		}
		
		@Override
		public void run() {
			super.run();
			// Runs until onDestroy interrupts it.
			while(!isInterrupted()){
				// With one ad, or while paused, the loop waits in onThreadWait instead of posting.
				if(isStart && size > 1){
					Message msg=new Message();
					msg.what=1;
					msg.obj=pos;
					handler.sendMessage(msg);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						// An interrupt during the sleep ends the thread at once.
						return;
					}
					pos=pos+1;
				}else{
					onThreadWait();
				}
			}
		}
	}
	
	/**
	 * Autoplay is paused or has a single ad: the thread waits on its own monitor and looks again
	 * after 3 s. An interrupt from onDestroy is kept, so the loop ends.
	 */
	private void onThreadWait() {
		try {
			// Called from MyThread.run, so the thread waits on its own monitor. Nothing shown
			// notifies it, so it wakes after the 3 s timeout or an interrupt.
			synchronized (thread) {
				thread.wait(3000);
			}
		} catch (InterruptedException e) {
			thread.interrupt();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the autoplay thread so it no longer posts to the handler after the fragment is
		// destroyed.
		if(thread != null)
			thread.interrupt();
		super.onDestroy();
	}

	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Autoplay pauses while the user drags and resumes when the pager settles, only when there
		// is more than one ad. Settling is ignored.
		if(adNum > 1){
		switch (arg0) {
		case ViewPager.SCROLL_STATE_IDLE:
			startRun();
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			stopRun();
			break;
		}
		}
	}
	/**
	 * Only isStart changes; MyThread sees it on its next pass, within about 3 s.
	 */
	private void startRun(){
		isStart=true;
	}
	private void stopRun(){
		isStart=false;
	} 

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	

	@Override
	public void onPageSelected(int arg0) {
		// Syncing pos lets autoplay continue from the page the user swiped to. The dot index uses
		// the modulo: with 3 ads, page 7 lights dot 1.
		pos=arg0;
		
		int newPosition=arg0%tags.length;
		for(int i=0;i < tags.length;i++){
			if(i == newPosition){
				tags[i].setImageResource(R.drawable.page_point_selected);
			}else{
				tags[i].setImageResource(R.drawable.page_point_normal);
			}
		}
	}
	
	/**
	 * View holder cached in the tag of each category cell to skip repeated findViewById calls.
	 */
	public class Holder{
		public ImageView img;
		public TextView tx_title;
	}
	
	
	 
	 /**
	  * Adapter for one category page; list is the subList slice handed over by setMeuaData.
	  */
	 public class GridMeuaAdapter extends BaseAdapter{

		 private Context context;
		 private TextView tx_title;
		 private List<TBbean> list;
		 
		 public GridMeuaAdapter(Context con,List<TBbean> list){
			 this.context=con;
			 this.list=list;
		 }
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) {
			Holder holder;
			// A recycled cell reuses its holder; a new one is inflated and tagged.
			if(convertView == null){
				holder=new Holder();
				convertView=LayoutInflater.from(context).inflate(R.layout.meua_item_page, null);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				holder.tx_title=(TextView) convertView.findViewById(R.id.tx_title);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			final TBbean bean=list.get(pos);
			ImageLoader.getInstance().displayImage(bean.cate_icon, holder.img);
			holder.tx_title.setText(bean.cate_name);
			
			// The listener is set on every bind so the captured bean matches the current position
			// when a cell is recycled.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!NetWorkUtils.isNetWorkAvailable(getActivity())){
						handler.sendEmptyMessage(2);
					}else{
						startActivity(new Intent(getActivity(),CommodyMoreListActivity.class)
						.putExtra("id", bean.id)
						.putExtra("name",bean.cate_name));
					}
				}
			});
			
			return convertView;
		}
	 }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibleItem and totalItems come from onScroll; reaching the end while idle shows the
		// loading toast unless isLoading is set.
		if((lastVisibleItem == totalItems) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)){
			if(!isLoading){
				Toast.makeText(getActivity(), "加载中", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 10 with 6 visible gives 16, which equals a total of 16 at the
		// end of the list.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
        totalItems = totalItemCount;  
	}








	@Override
	public void onRefresh() {
		// isRefresh blocks a second refresh while one is pending; it is also set by the sort
		// clicks and cleared by the goods callback.
		if(!isRefresh){
			isRefresh=true;
			if(!NetWorkUtils.isNetWorkAvailable(getActivity())){
				rel_img_net.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(2);
				// Offline, the spinner stops at once and the overlay is shown instead of waiting.
				swipeLayout.setRefreshing(false);
			}else{
				// Online, the reload starts after 3 s. It pauses autoplay and reloads the ads,
				// resets the sort to default with black labels, and reloads goods page 1.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isStart=false;
						getAdFromService();
						swipeLayout.setRefreshing(false);
						isRefresh=false;
						setBackView();
						page=1;
						isLoad=true;
						order="";
		        		getGoodsFromService(order);
					}
				}, 3000);
			}
			             
		}
	}
	/**
	 * Only the label colors are reset; the price arrow images keep their last state.
	 */
	protected void setBackView() {
		for(TextView textView:tx_list){
			textView.setTextColor(Color.BLACK);
		}
	}


}
