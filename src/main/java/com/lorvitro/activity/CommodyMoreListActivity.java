/*
 * Lists goods in pages of 20, either for a category (when a name extra arrives, using the id
 * extra) or for a search term (the str extra), and opens a detail screen for a tapped row. Sort
 * tabs, pull-to-refresh and an upward drag at the end of the list each reset or advance page, then
 * call one of three request methods. Their Volley callbacks build or update the adapter and mirror
 * its rows into dataList. isSearch, set only in the category case, picks the request family on
 * every path, and isLoading is the shared flag that stops a second load-more from starting.
 */
package com.lorvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvitro.R;
import com.lorvitro.adapter.GridAdapter;
import com.lorvitro.entity.ZYCommodyList;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.AsynImageLoadFromService;
import com.lorvitro.tools.ImageLruCache;
import com.lorvitro.tools.NetWorkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：商品更多列表
 */

public class CommodyMoreListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView tx_pople, tx_newest, tx_top, tx_price, main_title;
    private TextView back_btn;
    private PopupWindow popupWindow;
    private RelativeLayout rel_price;
    private ImageView img_tx_right, img1, img2;
    private View view_1, view_2, view_3, view_4;
    /**
     * list holds the four tab underline views and tx_list the four tab labels, in matching order,
     * for setView.
     */
    private List<View> list;
    private List<TextView> tx_list;
    private ListView commody_grid;
    private MyGridviewAdapter adapter;
    private CommodyMoreListActivity instance;
    /**
     * Page number asked for next, starting at 1; tabs and refresh reset it to 1, load-more adds 1,
     * and a failed further page takes it back.
     */
    private int page = 1;
    private int page_size = 20;
    private String id = "", name;
    private AppActionImpl app;
    /**
     * Sort word set by the tabs and passed to the request methods; neither request call sends it.
     */
    private String order;
    /**
     * Price tab state: true makes the next price click use price1 and flip to false, false makes
     * it use price2 and flip back, so clicks alternate.
     */
    private boolean isCheap = true;
    /**
     * While true, a successful response builds a fresh adapter; once any tab or refresh sets it
     * false, responses replace the existing adapter's data, or build it when none exists yet.
     */
    private boolean isFirst = true;
    private String searchKey = null;
    /**
     * True only when a category name arrived; then every load goes through getDataSearch,
     * otherwise through getData or getMoreDataSearch.
     */
    private boolean isSearch = false;
    /**
     * Last parsed response, overwritten by each successful callback.
     */
    private ZYCommodyList commodyList;
    /**
     * Separate copy of the rows on screen; item clicks read the goods id from it by position.
     */
    private List<ZYCommodyList.ZYData> dataList = new ArrayList<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.morelist);
        instance = this;
        // Category id and name from the starting intent; a non-empty name selects category mode in
        // initView.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        app = new AppActionImpl(instance);
        initView();
    }

    @Override
    public void loadData() {

    }

    private void initView() {
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setOnClickListener(this);
        back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        tx_pople = (TextView) findViewById(R.id.tx_pople);
        tx_pople.setOnClickListener(this);
        tx_newest = (TextView) findViewById(R.id.tx_newest);
        tx_newest.setOnClickListener(this);
        tx_top = (TextView) findViewById(R.id.tx_top);
        tx_top.setOnClickListener(this);
        tx_price = (TextView) findViewById(R.id.tx_price);
        rel_price = (RelativeLayout) findViewById(R.id.rel_price);
        rel_price.setOnClickListener(this);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img1.setImageResource(R.drawable.j_1);
        img2.setImageResource(R.drawable.j_2);
        tx_list = new ArrayList<>();
        tx_list.add(tx_pople);
        tx_list.add(tx_newest);
        tx_list.add(tx_top);
        tx_list.add(tx_price);
        view_1 = findViewById(R.id.view_1);
        view_2 = findViewById(R.id.view_2);
        view_3 = findViewById(R.id.view_3);
        view_4 = findViewById(R.id.view_4);
        list = new ArrayList<>();
        list.add(view_1);
        list.add(view_2);
        list.add(view_3);
        list.add(view_4);
        commody_grid = (ListView) findViewById(R.id.commody_grid);
        commody_grid.setOnScrollListener(this);
        commody_grid.setOnTouchListener(this);
        img_tx_right = (ImageView) findViewById(R.id.img_tx_right);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefresh.setOnRefreshListener(this);
        //设置旋转动画的颜色
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.gray_del), Color.GREEN, Color.BLUE);
        //设置响应距离的
        swipeRefresh.setDistanceToTriggerSync(300);
        searchKey = getIntent().getStringExtra("str");
        order = "popular";
        // A category name takes precedence over a search term; if neither extra is set, nothing is
        // requested here and adapter stays null.
        if (!TextUtils.isEmpty(name)) {
            main_title.setText(name);
            isSearch = true;
            getDataSearch(id);
        } else if (!TextUtils.isEmpty(searchKey)) {
            // Opened from SearchActivity with only the term: show it and its first page.
            main_title.setText(searchKey);
            getData(order);
        }


    }


    /**
     * On code 1 this shows the current page of the category id (page 1 replaces the rows, later
     * pages append); other codes and network errors leave the list as it is. The sort word that
     * callers pass is not sent: the category call carries no order.
     */
    private void getDataSearch(String order) {
        app.GetZYTBMenuList(page, page_size, id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                try {
                    if (response.getInt("code") == 1) {
                        commodyList = gson.fromJson(response.toString(), ZYCommodyList.class);
                        // A page above 1 appends, which expects the adapter built by an earlier
                        // page-1 reply.
                        if (page > 1) {
                            adapter.addData(commodyList.getData());
                            adapter.notifyDataSetChanged();
                        } else if (isFirst || adapter == null) {
                            setGridview(commodyList);
                        } else {
                            adapter.setData(commodyList.getData());
                            adapter.notifyDataSetChanged();
                            // dataList is emptied after the adapter gets the new rows and refilled
                            // below, so both lists start again at position 0; the posted runnable
                            // scrolls to the top once the list has taken the new data.
                            dataList.clear();
                            commody_grid.post(new Runnable() {
                                @Override
                                public void run() {
                                    commody_grid.requestFocusFromTouch();
                                    commody_grid.setSelection(0);
                                }
                            });
                        }
                        // Reached by all three code-1 branches, so dataList gains exactly the rows
                        // the adapter got.
                        dataList.addAll(commodyList.getData());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Frees the load-more guard set in onScrollStateChanged or onRefresh, whatever the code.
                isLoading=false;

            }
        }, new Response.ErrorListener() {

            // A failed further page is asked again by the next load-more.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (page > 1)
                    page--;
                isLoading = false;
            }
        });
    }

    /**
     * Shows the first page of the search term; the term call carries no order.
     */
    private void getData(String order) {
        app.GetMyTBCommody(page, page_size, searchKey, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                commodyList = gson.fromJson(response.toString(), ZYCommodyList.class);
                // Unlike getDataSearch, the code is read from the parsed object; there is no
                // append branch because every caller sets page to 1 first.
                if (commodyList.getCode() == 1) {
                    if (isFirst || adapter == null) {
                        setGridview(commodyList);
                    } else {
                        adapter.setData(commodyList.getData());
                        adapter.notifyDataSetChanged();
                        dataList.clear();
                        commody_grid.post(new Runnable() {
                            @Override
                            public void run() {
                                commody_grid.requestFocusFromTouch();
                                commody_grid.setSelection(0);
                            }
                        });
                    }
                    dataList.addAll(commodyList.getData());
                }
                isLoading=false;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
            }
        });
    }

    /**
     * Clicks read ids from dataList, not the adapter, so the two lists must stay aligned by
     * position.
     */
    protected void setGridview(ZYCommodyList goods) {
        // A new adapter replaces any earlier one, and the click listener is attached only here, so
        // rows are clickable from the first setGridview on.
        adapter = new MyGridviewAdapter(this, goods.getData());
        commody_grid.setAdapter(adapter);
        commody_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network, message 1 on handle shows the network-error toast instead of
                // opening the detail screen.
                if (!NetWorkUtils.isNetWorkAvailable(instance)) {
                    handle.sendEmptyMessage(1);
                } else {
                    startActivity(new Intent(CommodyMoreListActivity.this, CommodyDitalActivity.class).putExtra
                            ("goodIds", dataList.get(position).getId()));
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each sort tab clears isFirst, highlights itself, resets page to 1 and reloads the first
        // page, so the reply replaces the current rows.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tx_pople:
                isFirst = false;
                setView(view_1, tx_pople);
                order = "popular";
                page = 1;
                if (isSearch) {
                    getDataSearch(order);
                } else {
                    getData(order);
                }
                break;
            case R.id.tx_newest:
                isFirst = false;
                setView(view_2, tx_newest);
                order = "newest";
                page = 1;
                if (isSearch) {
                    getDataSearch(order);
                } else {
                    getData(order);
                }
                break;
            case R.id.tx_top:
                isFirst = false;
                setView(view_3, tx_top);
                order = "sales";
                page = 1;
                if (isSearch) {
                    getDataSearch(order);
                } else {
                    getData(order);
                }
                break;
            case R.id.rel_price:
                isFirst = false;
                setView(view_4, tx_price);
                page = 1;
                // setView runs before isCheap flips, so the arrows reflect the value that chose
                // this click's order: the first price click sees isCheap true and uses price1.
                if (isCheap) {
                    order = "price1";
                    if (isSearch) {
                        getDataSearch(order);
                    } else {
                        getData(order);
                    }
                    isCheap = !isCheap;
                } else {
                    order = "price2";
                    if (isSearch) {
                        getDataSearch(order);
                    } else {
                        getData(order);
                    }
                    isCheap = !isCheap;
                }
                break;

            case R.id.tx_hidepopuwindow:
                popupWindow.dismiss();
                img_tx_right.setImageResource(R.drawable.setting_biao2_1);
                break;
        }
    }

    /**
     * Shows only the underline v and colours only tx red, the rest black; both arrow images change
     * only when tx is the price tab, otherwise both reset. Returns early when either list is
     * missing or empty.
     */
    private void setView(View v, TextView tx) {
        if (list == null || list.size() == 0)
            return;
        if (tx_list == null || tx_list.size() == 0)
            return;
        for (View view : list) {
            if (view == v) {
                v.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        for (TextView tx_view : tx_list) {
            if (tx == tx_view) {
                tx.setTextColor(Color.RED);
            } else {
                tx_view.setTextColor(Color.BLACK);
            }
            if (tx == tx_price) {
                if (isCheap) {
                    img1.setImageResource(R.drawable.j_1);
                    img2.setImageResource(R.drawable.j_2_1);
                } else {
                    img1.setImageResource(R.drawable.j_1_1);
                    img2.setImageResource(R.drawable.j_2);
                }
            } else {
                img1.setImageResource(R.drawable.j_1);
                img2.setImageResource(R.drawable.j_2);
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more starts only when a touch drag begins while the last row is already visible and
        // the latest move went up (isup). Example: firstVisibleItem 15 and visibleItemCount 5 give
        // lastVisibleItem 20; with totalItemCount 20 they match, so page goes from 1 to 2.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (!isup) {
                return;
            }
            if (!isLoading) {
                isLoading = true;
                page++;
                // A category pages through getDataSearch, a search term through getMoreDataSearch.
                if (isSearch) {
                    getDataSearch(order);
                } else {
                    getMoreDataSearch(order);
                }
            }
        }
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            // 滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            // 滑动过快时一般是手指抛起滑动时，会进到这里
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    /**
     * Appends the next page to both the adapter and dataList in the same order. Code 4009 shows
     * the no-data toast.
     */
    private void getMoreDataSearch(String order) {
        app.GetMyTBCommody(page, page_size, searchKey, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                commodyList = gson.fromJson(response.toString(), ZYCommodyList.class);
                // Appends to the adapter and then to dataList in the same order, keeping click
                // positions aligned.
                if (commodyList.getCode() == 1) {
                    adapter.addData(commodyList.getData());
                    adapter.notifyDataSetChanged();
                    dataList.addAll(commodyList.getData());
                } else if (commodyList.getCode() == 4009) {
                    Toast.makeText(instance, R.string.no_data, Toast.LENGTH_SHORT).show();
                }

                // The guard is released 2 s after any reply, whatever its code, so repeated drags
                // at the end do not request again at once.
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 2000);
            }
        }, new Response.ErrorListener() {
            // The failed page is asked again by the next load-more.
            @Override
            public void onErrorResponse(VolleyError error) {
                page--;
                isLoading = false;
            }
        });
    }


    /**
     * Filled by onScroll and compared in onScrollStateChanged; lastVisibleItem is one past the
     * last visible position.
     */
    private int lastVisibleItem;
    int totalItemCount;


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    private float x1, y1;
    /**
     * isup is true when the latest move is more than 30 px above the last down point, that is, a
     * drag toward the list end.
     */
    private boolean isup;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float y2 = event.getY();
            // Example: down at y1 500, move to y2 460 gives 40, above 30, so isup becomes true; a
            // move to 480 gives 20 and clears it.
            if (y1 - y2 > 30) {
                isup = true;
            } else {
                isup = false;
            }

        }
        // Returning false leaves the event to the ListView, so it still scrolls.
        return false;
    }

    public class MyGridviewAdapter extends GridAdapter {

        private DisplayImageOptions options;
        private ImageLruCache lruCache;
        private AsynImageLoadFromService imageLoader;
        private boolean state = false;

        public MyGridviewAdapter(Context con, List<ZYCommodyList.ZYData> list2) {
            super(con, list2);
        }


        public void setScrollState(boolean state) {
            this.state = state;
        }

        public void updateUI() {
        }

        /**
         * Empties the list object the adapter held, then points the adapter at list2; callers call
         * notifyDataSetChanged afterwards.
         */
        public void setData(List<ZYCommodyList.ZYData> list2) {
            list.clear();
            this.list = list2;
        }
    }


    private SwipeRefreshLayout swipeRefresh;
    /**
     * Load-more guard: set in onScrollStateChanged and onRefresh, cleared by the request
     * callbacks.
     */
    boolean isLoading;
    /**
     * Created with the activity's thread looper; what 1 shows the network-error toast for item
     * clicks, and getMoreDataSearch also posts its delayed guard release here.
     */
    public Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Only direct children that are ImageViews are released; child layouts are not searched
        // for images.
        int count = commody_grid.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = commody_grid.getChildAt(i);
            if (view instanceof ImageView)
                releaseImage((ImageView) view);
        }
        System.gc();
        super.onDestroy();
    }

    private void releaseImage(ImageView view) {
        if (view != null) {
            Drawable drawable = view.getDrawable();
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            // A bitmap that is already recycled is skipped, so releasing the same view twice does
            // nothing more.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private boolean isRefresh = false;

    @Override
    public void onRefresh() {
        // isRefresh drops further pulls until the 3 s delay ends. After that, the spinner stops
        // and page returns to 1. The first page of the category or term is reloaded, replacing the
        // current rows.
        if (!isRefresh) {
            isRefresh = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The spinner stops when the reload starts, not when its reply arrives.
                    swipeRefresh.setRefreshing(false);
                    isRefresh = false;
                    // isFirst false makes the reply replace rows in the existing adapter;
                    // isLoading true blocks load-more until the page-1 reply clears it.
                    isFirst = false;
                    isLoading = true;
                    page = 1;
                    if (isSearch) {
                        getDataSearch(order);
                    } else {
                        getData(order);
                    }
                }
            }, 3000);
        }

    }
}
