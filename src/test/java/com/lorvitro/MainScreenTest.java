/*
 * Exercises MainActivity and the screens it opens. It covers tab visibility and selection by code,
 * the back-to-exit timer, the newest-message dialog, the update download, the dialer and call-back
 * requests, the contact list with its sync service, paged call records, and the balance screen.
 * Before each test, a ContentProvider registered under the contacts and call-log authorities
 * serves rows from the static CONTACTS and CALLS lists. Tests therefore seed the phone's data by
 * adding maps before building the activity. The helpers find views by id, tap and drain the main
 * looper, and check selection across all four bottom tabs at once.
 */
package com.lorvitro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.lorvitro.activity.*;
import com.lorvitro.entity.*;
import com.lorvitro.fragment.ContactFragment;
import com.lorvitro.service.ContacterSyncService;
import com.lorvitro.tools.*;
import com.lorvitro.ui.LoadListView;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class MainScreenTest extends StubTestBase {
	static final String U1 = "13800000001", U2 = "13800000002", OK = "呼叫成功，请注意接听回拨来电";
	static final int[] TABS = { R.id.menu_bottom_1, R.id.menu_bottom_2, R.id.menu_bottom_3, R.id.menu_bottom_4 };
	/**
	 * Copy-on-write lists, so the provider can iterate while the test thread adds rows.
	 */
	static final List<Map<String, ?>> CONTACTS = new CopyOnWriteArrayList<>(), CALLS = new CopyOnWriteArrayList<>();
	Application app = RuntimeEnvironment.getApplication();

	/** The phone's contacts and call log: rows by column name, contacts filtered by contact_id. */
	public static class Phone extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Picks the list by URI authority and copies only the requested columns, with missing ones
		 * becoming null. When selection args are given, it keeps rows whose contact_id equals the
		 * first arg and ignores the selection string.
		 */
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(cols);
			for (Map<String, ?> r : uri.getAuthority().equals("call_log") ? CALLS : CONTACTS)
				if (args == null || args[0].equals(r.get("contact_id"))) {
					Object[] v = new Object[cols.length];
					for (int i = 0; i < cols.length; i++) v[i] = r.get(cols[i]);
					c.addRow(v);
				}
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static void contact(String id, String name, String number) {
		CONTACTS.add(Map.of("contact_id", id, "display_name", name, "data1", number));
	}

	@Before
	public void phone() {
		CONTACTS.clear();
		CALLS.clear();
		// One provider instance answers both authorities, separated by a semicolon as in a
		// manifest authorities attribute.
		Robolectric.buildContentProvider(Phone.class).create("com.android.contacts;call_log");
	}

	static MainActivity main(String code) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("code", code)).setup().get();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(0);
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * True only when the given tab is selected and every other tab is not.
	 */
	static boolean selected(Activity a, int tab) {
		for (int t : TABS) if (a.findViewById(t).isSelected() != (t == TABS[tab])) return false;
		return true;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsFollowTheCodeTapsSwipesAndBack() {
		MainActivity m = main("2");
		ViewPager pager = m.findViewById(R.id.main_fragment);
		for (int t : TABS) assertTrue(shown(m, t));
		assertTrue(pager.getCurrentItem() == 0 && selected(m, 0));
		tap(m, TABS[3]);
		assertTrue(pager.getCurrentItem() == 3 && selected(m, 3));
		pager.setCurrentItem(1);
		idle(0);
		assertTrue(selected(m, 1));
		// One back press shows the exit hint and queues EXIT_INFO. The two idle steps show the
		// message still pending at 1990 ms and gone by 2000 ms.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		idle(1990);
		assertTrue(m.mHandler.hasMessages(MainActivity.EXIT_INFO));
		idle(10);
		assertFalse(m.mHandler.hasMessages(MainActivity.EXIT_INFO));

		// With code 1, only the last two tabs show and the pager starts on page 2.
		MainActivity one = main("1");
		assertFalse(shown(one, TABS[0]) || shown(one, TABS[1]));
		assertTrue(shown(one, TABS[2]) && shown(one, TABS[3]) && selected(one, 2));
		assertEquals(2, ((ViewPager) one.findViewById(R.id.main_fragment)).getCurrentItem());
	}

	@Test
	public void newestMessageIsShownAndOpensTheMessageList() {
		loginAs(U1);
		MainActivity m = main("2");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("系统维护公告", ((TextView) d.findViewById(R.id.dialog_text)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.dialog_text_about)).getText().toString().startsWith("12月20日"));
		d.findViewById(R.id.dialog_ok).performClick();
		Activity list = Robolectric.buildActivity(MyMessageActivity.class, waitForStart(m)).setup().get();
		ListView lv = list.findViewById(R.id.list_view);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("充值优惠", ((Map<?, ?>) lv.getAdapter().getItem(1)).get("title"));
	}

	@Test
	public void updateIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		UserConfig c = loginAs(U1);
		c.isFirst = false;
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Waits until an update has been flagged, then advances the looper 2 s so WelcomeActivity
		// has started its next screen.
		waitFor(() -> c.isupdate);
		idle(2000);
		MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
		AlertDialog d = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("发现新版本", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = waitForStart(m);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file must be as long as what the update URL serves, which shows the download
		// wrote every byte.
		assertEquals(new URL(c.update_url).openStream().readAllBytes().length, apk.length());
	}

	@Test
	public void dialerBuildsTheNumberCallsBackAndListsThePhoneCallLog() {
		CALLS.add(Map.of("name", "张三", "number", "13700000001", "date", 1700000000000L));
		loginAs(U1);
		MainActivity m = main("2");
		ListView log = m.findViewById(R.id.call_log_list);
		assertTrue(((String) log.getAdapter().getItem(0)).startsWith("张三  13700000001\n"));
		// Eleven digits give 13900000008. The delete then removes the character the pound key
		// added, leaving the number unchanged.
		for (int k : new int[] { R.id.key_1, R.id.key_3, R.id.key_9, R.id.key_0, R.id.key_0, R.id.key_0, R.id.key_0,
				R.id.key_0, R.id.key_0, R.id.key_0, R.id.key_8, R.id.key_pound, R.id.dial_delete })
			tap(m, k);
		assertEquals("13900000008", text(m, R.id.dial_number));
		tap(m, R.id.dial_call);
		waitForToast(OK);
		assertEquals(List.of("13900000008"), stub.calls(U1));
		// One call must lower the balance from 50 to 49.88. compareTo ignores scale, so a value
		// such as 49.880 still matches.
		assertEquals(0, stub.balance(U1).compareTo(new BigDecimal("49.88")));
		// The second account shows a balance of 0 on the balance screen. Its call must be refused,
		// with nothing recorded on the server.
		loginAs(U2);
		tap(m, R.id.dial_call);
		waitForToast("余额不足，请充值");
		assertTrue(stub.calls(U2).isEmpty());
	}

	@Test
	public void keypadAndNoNetworkNoticeFollowTheMessages() {
		// With no active network, the no-network notice is shown at start; message 902 hides it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity m = main("2");
		assertTrue(shown(m, R.id.no_net) && shown(m, R.id.dialer_num));
		m.mHandler.sendEmptyMessage(902);
		idle(0);
		assertFalse(shown(m, R.id.no_net));
		// Tapping the dial tab while it is selected toggles the keypad. Switching to another tab
		// hides it, and coming back shows it again.
		tap(m, TABS[0]);
		assertFalse(shown(m, R.id.dialer_num));
		tap(m, TABS[0]);
		assertTrue(shown(m, R.id.dialer_num));
		tap(m, TABS[1]);
		assertFalse(shown(m, R.id.dialer_num));
		tap(m, TABS[0]);
		assertTrue(shown(m, R.id.dialer_num));
	}

	@Test
	public void contactsAreListedReloadedAndCalledBack() {
		contact("1", "张三", "13700000001");
		// Two rows sharing contact_id 1 form one contact with two numbers, so the list has two
		// entries.
		contact("1", "张三", "13700000002");
		contact("2", "李四", "13700000003");
		loginAs(U1);
		MainActivity m = main("2");
		waitFor(() -> ContactDB.Instance().getContacts().size() == 2);
		tap(m, TABS[1]);
		ListView lv = null;
		for (Fragment f : m.getSupportFragmentManager().getFragments())
			if (f instanceof ContactFragment) lv = (ListView) f.getView();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("13700000001", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("number"));
		// Robolectric only records the service start, so the service is created here by hand
		// before the change notification below.
		Robolectric.buildService(ContacterSyncService.class, shadowOf(app).getNextStartedService()).create();
		contact("3", "王五", "13700000004");
		app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		waitFor(() -> ContactDB.Instance().getContacts().size() == 3);
		tap(m, TABS[2]);
		tap(m, TABS[1]);
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, waitForStart(m)).setup().get();
		assertEquals("张三", text(detail, R.id.contact_name));
		ListView numbers = detail.findViewById(R.id.contact_phone);
		assertEquals(2, numbers.getAdapter().getCount());
		numbers.performItemClick(null, 1, 1);
		waitForToast(OK);
		assertEquals(List.of("13700000002"), stub.calls(U1));
	}

	@Test
	public void callRecordsListTheUsersCallsPageByPage() throws Exception {
		App.theCode = "2";
		loginAs(U1);
		// Nine call-backs are placed one at a time, each awaited on the server, so the records
		// arrive in a known order.
		for (int i = 1; i <= 9; i++) {
			new CallManager(app).DialBack("", "1370000000" + i);
			int n = i;
			waitFor(() -> stub.calls(U1).size() == n);
		}
		MainActivity m = main("2");
		tap(m, TABS[3]);
		tap(m, R.id.rel_phone_list);
		Activity rec = Robolectric.buildActivity(CallRecordActivity.class, waitForStart(m)).setup().get();
		LoadListView lv = rec.findViewById(R.id.list_view);
		// The count is ten records plus the loading footer, which is why getView(10) yields the
		// footer layout.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		assertEquals("13700000009", ((HuJiaobean) lv.getAdapter().getItem(0)).getCalled());
		View loading = ((ViewGroup) lv.getAdapter().getView(10, null, lv)).getChildAt(0);
		serverDown(true);
		// A window reaching the last row, followed by an idle state, triggers a load without real
		// scrolling. With the server down, the footer must show and then hide again, which shows
		// isLoading is released on failure.
		lv.onScroll(lv, 0, 11, 11);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitFor(() -> loading.getVisibility() == View.GONE);
		serverDown(false);
		lv.onScroll(lv, 0, 11, 11);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Once the server is back, the next page adds one row, placed right after the first ten.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertEquals("13900000009", ((HuJiaobean) lv.getAdapter().getItem(10)).getCalled());
	}

	@Test
	public void balanceShowsTheAccountAndOpensTheCallRecords() {
		loginAs(U1);
		Activity b = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		waitFor(() -> text(b, R.id.balance_money).endsWith("元"));
		assertEquals(List.of(U1, "50元", "2027-12-31", "畅聊月卡", "2027-06-30"), List.of(text(b, R.id.tv_info_account),
				text(b, R.id.balance_money), text(b, R.id.balance_date), text(b, R.id.tv_info_pack), text(b, R.id.tv_info_date)));
		loginAs(U2);
		Activity b2 = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		waitFor(() -> text(b2, R.id.balance_money).endsWith("元"));
		assertEquals(List.of("0元", "2026-06-30", "无"),
				List.of(text(b2, R.id.balance_money), text(b2, R.id.balance_date), text(b2, R.id.tv_info_pack)));
		// pay_money opens CallRecordActivity, which reports that this account has no data.
		tap(b2, R.id.pay_money);
		Robolectric.buildActivity(CallRecordActivity.class, waitForStart(b2)).setup();
		waitForToast("暂无数据!");
	}
}
