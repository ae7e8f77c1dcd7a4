/*
 * Checks the fourth tab of MainActivity and the screens reached from it. It covers saved and then
 * server-fetched account data, the extra entries list, profile editing with a picked picture, card
 * recharge, coupons, and the remaining links. tab logs the phone in, builds MainActivity with code
 * 2 and taps the fourth button. It keeps the controller in main so a test can pause and resume the
 * activity. open clicks a view, asserts the class the started Intent targets, and builds that
 * activity from it.
 */
package com.lorvitro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.activity.*;
import com.lorvitro.entity.UserConfig;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MoreTabTest extends StubTestBase {

	private ActivityController<MainActivity> main;

	private MainActivity tab(String phone) {
		loginAs(phone);
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("code", "2")).setup();
		main.get().findViewById(R.id.menu_bottom_4).performClick();
		return main.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		Intent next = waitForStart(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	@Test
	public void tabShowsSavedThenServerAccountAndExtraEntries() {
		UserConfig c = loginAs("13800000001");
		// The tab must first show these locally set values. The server's reply later replaces them
		// with 50 and 2027-12-31.
		c.balance = "7";
		c.validate = "2020-01-01";
		MainActivity m = tab("13800000001");
		assertEquals("13800000001", text(m, R.id.tx_tel));
		assertEquals("7 元", text(m, R.id.tx_use));
		assertEquals("有效期至：2020-01-01", text(m, R.id.tx_time));
		// Compare entriesOpenTheirScreens, which sets App.theCode to 2 first and expects this row
		// to be visible.
		assertEquals(View.GONE, m.findViewById(R.id.rel_phone_list).getVisibility());
		ListView list = m.findViewById(R.id.mylistview);
		waitFor(() -> "50 元".equals(text(m, R.id.tx_use)) && list.getAdapter() != null && "小维".equals(text(m, R.id.nick_name)));
		assertEquals("有效期至：2027-12-31", text(m, R.id.tx_time));
		assertEquals(5, list.getAdapter().getCount());
		// Only the fourth entry shows the bold separator line.
		for (int i = 0; i < 5; i++)
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.bold_line).getVisibility());
		assertEquals("使用帮助", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tx_title)).getText());
		list.performItemClick(null, 1, 1);
		Intent web = waitForStart(m);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The entry at position 1 opens WebActivity on the server's web/more/2 page.
		assertEquals(stub.url() + "web/more/2", web.getStringExtra("url"));
	}

	@Test
	public void profileUploadsNameAndPictureAndTheHeaderShowsThem() throws Exception {
		UserConfig c = loginAs("13800000002");
		c.nickname_l = "旧";
		MainActivity m = tab("13800000002");
		// The server's empty nickname replaces the locally set one, and the header shows its
		// placeholder for an empty name.
		waitFor(() -> "".equals(c.nickname_l));
		assertEquals("未设置", text(m, R.id.nick_name));
		m.findViewById(R.id.rel_head).performClick();
		Intent req = shadowOf(m).getNextStartedActivityForResult().intent;
		ActivityController<SelectIconActivity> sc = Robolectric.buildActivity(SelectIconActivity.class, req).setup();
		SelectIconActivity s = sc.get();
		((TextView) s.findViewById(R.id.edit_nickname)).setText("阿明");
		s.findViewById(R.id.btn_pick).performClick();
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri uri = Uri.parse("content://com.lorvitro.test/pic");
		// The resolver serves these three bytes for the picked URI, so the upload can be compared
		// byte for byte with what user_icon_l serves afterwards.
		shadowOf(s.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		s.findViewById(R.id.btn_commit).performClick();
		waitFor(s::isFinishing);
		// Result code 2, not RESULT_OK, is what the tab is fed below to refresh its header.
		assertEquals(2, shadowOf(s).getResultCode());
		assertArrayEquals(new byte[] {1, 2, 3}, new URL(c.user_icon_l).openStream().readAllBytes());
		shadowOf(m).receiveResult(req, 2, null);
		assertEquals("阿明", text(m, R.id.nick_name));
		waitFor(() -> ((ImageView) m.findViewById(R.id.img_circle)).getDrawable() != null);
		SelectIconActivity again = open(m, R.id.rel_head, SelectIconActivity.class);
		((TextView) again.findViewById(R.id.edit_nickname)).setText("");
		again.findViewById(R.id.btn_commit).performClick();
		waitFor(again::isFinishing);
		assertEquals("阿明", c.nickname_l);
	}

	@Test
	public void profileFailureShowsServerMsg() {
		// This phone gets the server's error message, and the screen stays open.
		SelectIconActivity s = open(tab("13900000000"), R.id.rel_head, SelectIconActivity.class);
		s.findViewById(R.id.btn_commit).performClick();
		waitForToast("用户信息错误");
		assertFalse(s.isFinishing());
	}

	@Test
	public void rechargeRaisesBalanceShownOnTabAndBalance() {
		MainActivity m = tab("13800000001");
		RechargeActivity r = open(m, R.id.tx_recharge, RechargeActivity.class);
		// An empty password is rejected locally, so the toast exists at once and is read without
		// waiting.
		card(r, "80000001", "");
		assertEquals("请输入卡号和密码", ShadowToast.getTextOfLatestToast());
		card(r, "80000003", "333333");
		waitForToast("该卡已使用");
		card(r, "80000001", "111111");
		waitForToast("充值成功");
		// The balance rises from 50 to 100, so this card adds 50.
		assertEquals(0, stub.balance("13800000001").compareTo(new BigDecimal("100")));
		// A pause and resume makes the tab fetch its account data again, now showing the new
		// balance and date.
		main.pause().resume();
		waitFor(() -> "100 元".equals(text(m, R.id.tx_use)));
		assertEquals("有效期至：2028-01-30", text(m, R.id.tx_time));
		BalanceActivity b = open(open(m, R.id.tx_setting, SettingActivity.class), R.id.set_balance, BalanceActivity.class);
		waitFor(() -> "100元".equals(text(b, R.id.balance_money)));
		assertEquals("2028-01-30", text(b, R.id.balance_date));
	}

	/**
	 * Fills both fields and submits; checking any toast that results is left to the caller.
	 */
	private static void card(Activity r, String num, String pwd) {
		((TextView) r.findViewById(R.id.edit_card_num)).setText(num);
		((TextView) r.findViewById(R.id.edit_card_pwd)).setText(pwd);
		r.findViewById(R.id.btn_recharge).performClick();
	}

	@Test
	public void myCouponsListServerCouponsAndOpenTheirLink() {
		MyCouponActivity q = open(tab("13800000001"), R.id.rel_my_quan, MyCouponActivity.class);
		ListView list = q.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent link = waitForStart(q);
		assertEquals(QuanLinkActivity.class.getName(), link.getComponent().getClassName());
		// The coupon's link travels in the goodsid extra and its name in title.
		assertEquals(stub.url() + "web/coupon/2", link.getStringExtra("goodsid"));
		assertEquals("食品满99减10元", link.getStringExtra("title"));
	}

	@Test
	public void entriesOpenTheirScreens() {
		App.theCode = "2";
		MainActivity m = tab("13800000001");
		assertEquals(View.VISIBLE, m.findViewById(R.id.rel_phone_list).getVisibility());
		open(m, R.id.tx_msg, MyMessageActivity.class);
		RecommendActivity rec = open(m, R.id.rel_my_friend, RecommendActivity.class);
		Intent chooser = waitForStart(rec);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("13800000001"));
		m.findViewById(R.id.rel_phone).performClick();
		// With no hotline set, a toast is shown. Once UserConfig holds one, the same click opens
		// the dialer with a tel: URI.
		assertEquals("暂无客服热线", ShadowToast.getTextOfLatestToast());
		UserConfig.instance().hotline = "4001234567";
		m.findViewById(R.id.rel_phone).performClick();
		Intent dial = waitForStart(m);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
		assertTrue(open(m, R.id.rel_list, QuanLinkActivity.class).getIntent().getStringExtra("goodsid").endsWith("/olist.html"));
		assertEquals("购物车", open(m, R.id.rel_my_cur, QuanLinkActivity.class).getIntent().getStringExtra("title"));
		AboutActivity a = open(open(m, R.id.tx_setting, SettingActivity.class), R.id.set_about, AboutActivity.class);
		assertEquals("版本：V1.0", text(a, R.id.about_version));
		waitFor(() -> text(a, R.id.about_text).startsWith("本应用提供回拨电话"));
	}
}
