/*
 * Drives the shopping screens under Robolectric against the stub server: the main tab's ads,
 * category pages and goods list, then search, category lists, goods detail and the order reward.
 * Each test starts an activity and runs the main looper through waitFor or idle until the network
 * answers are shown. It then reads or clicks views and builds the next activity from the intent
 * the previous one started. When a case needs other data, restartStub writes a changed copy of the
 * data file and starts a new stub on it.
 */
package com.lorvitro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.lorvitro.activity.*;
import com.lorvitro.entity.ZYCommodyList.ZYData;
import com.lorvitro.fragment.FoundFragment;

import com.lorvitro.entity.Configure;
import com.lorvitro.stub.StubServer;

import java.lang.management.*;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ShoppingTest extends StubTestBase {

	/**
	 * The user is set before setup(), so MainActivity starts logged in.
	 */
	private MainActivity main() {
		loginAs("13800000001");
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("code", "1")).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent i) throws Exception {
		return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/**
	 * Moves the paused main looper's clock on by s seconds and runs the delayed tasks that fall
	 * due in that time.
	 */
	private static void idle(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	/**
	 * Returns -1 when no adapter is set, so a list that is absent can be told apart from an empty
	 * one (0).
	 */
	private static int count(AdapterView<?> l) {
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	/**
	 * Assumes the adapter holds ZYData rows and has at least one.
	 */
	private static String first(ListView l) {
		return ((ZYData) l.getAdapter().getItem(0)).getGoods_name();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static FoundFragment found(MainActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof FoundFragment)
				return (FoundFragment) f;
		return null;
	}

	private static String stubData() throws Exception {
		return new String(Files.readAllBytes(Paths.get(StubServer.DATA_FILE)), "UTF-8");
	}

	/** Restarts the stub on this data and points the app at it. */
	private void restartStub(String data) throws Exception {
		Path file = Files.createTempFile("stub", ".properties");
		Files.write(file, data.getBytes("UTF-8"));
		// Port 0 gives the new stub a new free port, so Configure.server must follow its URL. The
		// stub field now holds the new server, which StubTestBase stops after the test.
		stub.stop();
		stub = StubServer.start(0, file);
		Configure.server = stub.url();
	}

	@Test
	public void tabShowsTitleAndTurningAdsThatOpenTheirLinks() throws Exception {
		loginAs("13800000001");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("code", "1")).setup();
		MainActivity a = c.get();
		ViewPager ads = a.findViewById(R.id.viewpage);
		// The ads adapter and the title both come from the network, so the test waits for both
		// together.
		waitFor(() -> ads.getAdapter() != null && text(a, R.id.main_title).length() > 0);
		assertEquals("欢迎使用回拨电话，通话清晰更省钱！", text(a, R.id.main_title));
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.ll_tag)).getChildCount());
		int item = ads.getCurrentItem();
		// Waits for the automatic turn to move the pager off the page first shown.
		waitFor(() -> ads.getCurrentItem() != item);
		String web = null, shop = null;
		// Each page, when clicked, starts either a web page or a goods detail. The test keeps the
		// last intent of each kind.
		for (int i = 0; i < ads.getChildCount(); i++) {
			ads.getChildAt(i).performClick();
			Intent in = shadowOf(a).getNextStartedActivity();
			if (in.getComponent().getClassName().equals(WebActivity.class.getName()))
				web = in.getStringExtra("url");
			else if (in.getComponent().getClassName().equals(CommodyDitalActivity.class.getName()))
				shop = in.getStringExtra("goodIds");
		}
		assertTrue(web.startsWith(stub.url() + "web/ad/"));
		assertEquals("101", shop);
		// The private "thread" field is read by reflection to reach the thread that turns the ads.
		Field field = FoundFragment.class.getDeclaredField("thread");
		field.setAccessible(true);
		Thread play = (Thread) field.get(found(a));
		ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
		ads.beginFakeDrag();
		Thread.sleep(3500);
		long used = cpu.getThreadCpuTime(play.getId());
		Thread.sleep(500);
		// getThreadCpuTime counts nanoseconds, so this allows the thread under 100 ms of CPU
		// during 500 ms of a held drag.
		assertTrue(cpu.getThreadCpuTime(play.getId()) - used < 100_000_000L);
		ads.endFakeDrag();
		// (?m) makes ^ and $ match at each line, so every "ad.N = ..." row is blanked. ad.txt1 has
		// no number and stays.
		restartStub(stubData().replaceAll("(?m)^ad\\.\\d+ = .*$", ""));
		found(a).onRefresh();
		idle(3);
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.ll_tag)).getChildCount() == 0);
		ads.requestLayout();
		idle(1);
		assertEquals(0, ads.getAdapter().getCount());
		// Once the activity is destroyed, the ad thread must end within 5 seconds.
		c.pause().stop().destroy();
		play.join(5000);
		assertFalse(play.isAlive());
	}

	@Test
	public void categoriesShowInPagesOfEightAndOpenTheirGoods() throws Exception {
		MainActivity a = main();
		ViewPager menu = a.findViewById(R.id.viewpagemeua);
		waitFor(() -> menu.getAdapter() != null);
		// Ten categories at eight a page make two pages: 8 and 2.
		assertEquals(2, menu.getAdapter().getCount());
		GridView page1 = menu.getChildAt(0).findViewById(R.id.gridview_meua);
		assertEquals(8, count(page1));
		assertEquals(2, count(menu.getChildAt(1).findViewById(R.id.gridview_meua)));
		waitFor(() -> page1.getChildCount() == 8);
		int[] pager = new int[2], cell = new int[2];
		menu.getLocationInWindow(pager);
		// Each cell's bottom edge must lie inside the pager, so no row of the grid is cut off.
		for (int i = 0; i < 8; i++) {
			page1.getChildAt(i).getLocationInWindow(cell);
			assertTrue(cell[1] + page1.getChildAt(i).getHeight() <= pager[1] + menu.getHeight());
		}
		page1.getChildAt(6).performClick();
		Intent in = waitForStart(a);
		// The seventh cell carries category id "7".
		assertEquals("7", in.getStringExtra("id"));
		CommodyMoreListActivity m = open(in);
		assertEquals("数码", text(m, R.id.main_title));
		ListView l = m.findViewById(R.id.commody_grid);
		waitFor(() -> count(l) == 4 && "手机壳".equals(first(l)));
		for (int n : new int[] {16, 17}) {
			StringBuilder more = new StringBuilder(stubData());
			// Adds cate.11 up to cate.n to the ten loaded categories. The stub puts its URL in
			// place of {server} when it loads them.
			for (int i = 11; i <= n; i++)
				more.append("\ncate.").append(i).append(" = ").append(i).append("|类").append(i).append("|{server}img/cate_1.png");
			restartStub(more.toString());
			ViewPager pages = main().findViewById(R.id.viewpagemeua);
			waitFor(() -> pages.getAdapter() != null);
			// (n + 7) / 8 rounds up: 16 categories give 2 pages and 17 give 3.
			assertEquals((n + 7) / 8, pages.getAdapter().getCount());
			pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
			List<Integer> cells = new ArrayList<>();
			for (int i = 0; i < pages.getChildCount(); i++)
				cells.add(count(pages.getChildAt(i).findViewById(R.id.gridview_meua)));
			Collections.sort(cells);
			// ViewPager keeps only the current page and its neighbours built. On the last page the
			// children are therefore the last two pages: 8 and 8 for 16 categories, 8 and 1 for
			// 17.
			assertEquals(n == 16 ? List.of(8, 8) : List.of(1, 8), cells);
		}
	}

	@Test
	public void goodsListPagesSortsRefreshesAndOpensGoods() throws Exception {
		MainActivity a = main();
		ListView l = a.findViewById(R.id.list);
		waitFor(() -> count(l) == 20);
		ScrollView sv = a.findViewById(R.id.scroll_view);
		idle(2);
		// The first load-more runs while the server is down. The loop below shows that paging
		// resumes once the server is back.
		serverDown(true);
		bottom(sv);
		serverDown(false);
		// Each pass idles and scrolls to the bottom again, until the count reaches 40 and then 45,
		// the whole goods table.
		for (int n : new int[] {40, 45})
			waitFor(() -> {
				idle(2);
				bottom(sv);
				return count(l) == n;
			});
		idle(2);
		bottom(sv);
		waitForToast("暂无数据");
		// The price tab appears twice, and the two clicks must give different first goods, so a
		// repeated click changes the order.
		int[] tabs = {R.id.tx_pople, R.id.tx_newest, R.id.tx_top, R.id.rel_price_sel, R.id.rel_price_sel};
		String[] firsts = {"防晒喷雾", "瑜伽垫", "直筒牛仔裤", "便利贴", "羊毛大衣"};
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			String f = firsts[i];
			waitFor(() -> f.equals(first(l)) && count(l) == 20);
		}
		// A tab change that failed while the server was down must not stop a later refresh from
		// loading the list again.
		serverDown(true);
		a.findViewById(R.id.tx_newest).performClick();
		serverDown(false);
		waitFor(() -> {
			found(a).onRefresh();
			idle(3);
			return "碎花连衣裙".equals(first(l)) && count(l) == 20;
		});
		l.performItemClick(null, 1, 1);
		// Row 1 is the second goods, id "102".
		assertEquals("102", waitForStart(a).getStringExtra("goodIds"));
	}

	@Test
	public void offlineTabShowsOnlyTheRetryBannerThatLoadsItLater() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the app treats itself as offline from the moment MainActivity
		// starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity a = main();
		View retry = a.findViewById(R.id.rel_img_net);
		ListView l = a.findViewById(R.id.list);
		waitFor(() -> text(a, R.id.main_title).length() > 0);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertNull(l.getAdapter());
		assertNull(((ViewPager) a.findViewById(R.id.viewpage)).getAdapter());
		shadowOf(cm).setActiveNetworkInfo(net);
		retry.performClick();
		waitFor(() -> count(l) == 20 && ((ViewPager) a.findViewById(R.id.viewpage)).getAdapter() != null);
		assertEquals(View.GONE, retry.getVisibility());
	}

	private static void bottom(ScrollView sv) {
		// 1 << 20 px is past the content height, and scrollTo stops at the bottom. The move event
		// then reaches the view's touch handling.
		sv.scrollTo(0, 1 << 20);
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
	}

	private static Intent search(Intent start, String term) throws Exception {
		// Each search runs in a new SearchActivity built from the same intent. The method returns
		// null when that activity started nothing.
		SearchActivity s = open(start);
		((EditText) s.findViewById(R.id.edit)).setText(term);
		s.findViewById(R.id.tx_search_start).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	private static void pageDown(CommodyMoreListActivity m, ListView l) {
		// A drag upward from y 500 to 400, then onScroll with the last row visible and a
		// touch-scroll state, makes the list ask for its next page.
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		m.onScroll(l, 0, count(l), count(l));
		m.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Test
	public void searchKeepsHistoryAndShowsMatchingGoods() throws Exception {
		MainActivity a = main();
		a.findViewById(R.id.text_search).performClick();
		Intent start = waitForStart(a);
		assertNull(search(start, ""));
		waitForToast("请输入搜索内容");
		Intent in = search(start, "手机");
		assertEquals("手机", in.getStringExtra("str"));
		CommodyMoreListActivity m = open(in);
		assertEquals("手机", text(m, R.id.main_title));
		ListView l = m.findViewById(R.id.commody_grid);
		waitFor(() -> count(l) == 3);
		// The three results fit on one page, so asking for the next page gives the empty toast and
		// leaves the count at 3.
		pageDown(m, l);
		waitForToast("暂无数据");
		assertEquals(3, count(l));
		// Together with "手机" this makes eleven searched terms, yet the history shows only ten.
		for (int i = 0; i < 10; i++)
			search(start, "词" + i);
		SearchActivity s = open(start);
		GridView history = s.findViewById(R.id.gridview1);
		assertEquals(10, count(history));
		history.performItemClick(null, 2, 2);
		assertEquals(history.getAdapter().getItem(2), shadowOf(s).getNextStartedActivity().getStringExtra("str"));
		s = open(start);
		s.findViewById(R.id.img_clean).performClick();
		assertEquals(0, count(s.findViewById(R.id.gridview1)));
		// After clearing, a new SearchActivity sets no adapter at all, hence -1 rather than 0.
		assertEquals(-1, count(((SearchActivity) open(start)).findViewById(R.id.gridview1)));
		// Adds a goods whose name holds '&', to check that such a term is searched whole.
		restartStub(stubData() + "\ngoods.46 = 146|2|T恤&衬衫套装|59.90|5|1|1|2026-01-01|套装");
		CommodyMoreListActivity t = tapBeforeTheFirstAnswer(new Intent().putExtra("str", "T恤&衬衫"));
		ListView found = t.findViewById(R.id.commody_grid);
		waitFor(() -> count(found) == 1 && "T恤&衬衫套装".equals(first(found)));
	}

	/** Opens the list and taps a sort tab while its first page is still on the way. */
	private static CommodyMoreListActivity tapBeforeTheFirstAnswer(Intent in) {
		// Only create() has run and the looper has not been idled, so the first page's answer
		// cannot have been delivered when the tab is clicked.
		ActivityController<CommodyMoreListActivity> c = Robolectric.buildActivity(CommodyMoreListActivity.class, in).create();
		c.get().findViewById(R.id.tx_newest).performClick();
		return c.start().resume().visible().get();
	}

	@Test
	public void categoryListPagesSortsRefreshesAndOpensGoods() throws Exception {
		StringBuilder data = new StringBuilder(stubData());
		// Twenty-one more goods in category 1 bring it to 26, so the first page holds 20 and the
		// second 6.
		for (int i = 0; i < 21; i++)
			data.append("\ngoods.").append(46 + i).append(" = ").append(201 + i).append("|1|新款").append(i).append("|9.90|1|1|1|2026-01-01|新款");
		restartStub(data.toString());
		CommodyMoreListActivity m = Robolectric.buildActivity(CommodyMoreListActivity.class,
				new Intent().putExtra("id", "1").putExtra("name", "女装")).setup().get();
		ListView l = m.findViewById(R.id.commody_grid);
		waitFor(() -> count(l) == 20);
		pageDown(m, l);
		waitFor(() -> count(l) == 26);
		// 0 stands for pull-to-refresh. Each action must replace the first row object and reset
		// the list to one page of 20.
		for (int id : new int[] {R.id.tx_pople, R.id.tx_newest, R.id.tx_top, R.id.rel_price, 0}) {
			Object row = l.getAdapter().getItem(0);
			if (id == 0) {
				m.onRefresh();
				idle(3);
			} else
				m.findViewById(id).performClick();
			waitFor(() -> l.getAdapter().getItem(0) != row && count(l) == 20);
		}
		l.performItemClick(null, 1, 1);
		assertEquals("111", waitForStart(m).getStringExtra("goodIds"));
		CommodyMoreListActivity early = tapBeforeTheFirstAnswer(m.getIntent());
		waitFor(() -> count(early.findViewById(R.id.commody_grid)) == 20);
	}

	@Test
	public void goodsDetailShowsTheGoodsAndOpensItsCoupon() throws Exception {
		CommodyDitalActivity d = Robolectric.buildActivity(CommodyDitalActivity.class,
				new Intent().putExtra("goodIds", "117")).setup().get();
		waitFor(() -> text(d, R.id.dital_name).equals("蓝牙耳机"));
		// The price, coupon and sales texts are joined so one assertion checks all three.
		assertEquals("淘宝价：179.90元可抵扣：26元销量：3993件", text(d, R.id.dital_price) + text(d, R.id.dital_quan) + text(d, R.id.dital_sales));
		d.findViewById(R.id.dital_coupon).performClick();
		Intent in = waitForStart(d);
		QuanLinkActivity q = open(in);
		assertEquals("领券", text(q, R.id.main_title));
		assertEquals(stub.url() + "web/quan/117", shadowOf((WebView) q.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	private static void order(Activity o, String number) {
		((EditText) o.findViewById(R.id.edit_view)).setText(number);
		o.findViewById(R.id.tx_search).performClick();
	}

	@Test
	public void orderSearchClaimsTheRewardOnceAndShowsTheOtherCases() throws Exception {
		MainActivity a = main();
		a.findViewById(R.id.back_btn).performClick();
		Activity o = open(waitForStart(a));
		order(o, " ");
		waitForToast("请输入订单号");
		order(o, "1");
		waitForToast("订单不存在");
		order(o, "202612010002");
		waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_about)).getText().toString().equals("该商品的返现活动尚未开始"));
		order(o, "202612010001");
		Intent in = waitForStart(o);
		GetMoneyActivity g = open(in);
		assertEquals(View.VISIBLE, g.findViewById(R.id.lin_rool).getVisibility());
		// Order number, goods name, price 119.90 and reward 5.50, joined.
		assertEquals("202612010001碎花连衣裙119.905.50", text(g, R.id.tx_order_num) + text(g, R.id.title) + text(g, R.id.price_num2) + text(g, R.id.phone_money));
		g.findViewById(R.id.back_money).performClick();
		waitFor(() -> text(g, R.id.back_money).equals("已领取"));
		assertFalse(g.findViewById(R.id.back_money).isEnabled());
		// compareTo is used because BigDecimal.equals also compares scale.
		assertEquals(0, stub.balance("13800000001").compareTo(new BigDecimal("55.50")));
		// On the first claim the stub clears the order's claim flag, so reopening the same order
		// finds the reward already taken.
		GetMoneyActivity again = open(in);
		again.findViewById(R.id.back_money).performClick();
		waitForToast("已领取过");
	}
}
