/*
 * Calls AppActionImpl's request methods against the stub server and checks the JSON of each
 * answer. Each call is wrapped as a Call lambda. answer() gives it two listeners that store
 * whatever arrives, then runs the main looper through waitFor until one of them has fired.
 * StubTestBase starts a fresh stub for each test, so a changed password or a used card does not
 * carry over into other tests.
 */
package com.lorvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.entity.Configure;
import com.lorvitro.net.AppActionImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServerCallsTest extends StubTestBase {

	/**
	 * Takes only the two listeners, so one lambda can stand for any request method and answer()
	 * can run every call the same way.
	 */
	private interface Call {
		void to(Response.Listener<JSONObject> ok, Response.ErrorListener err);
	}

	private AppActionImpl app;

	@Before
	public void setUp() {
		loginAs("13800000001");
		app = new AppActionImpl(RuntimeEnvironment.getApplication());
	}

	/**
	 * A one-slot array lets both lambdas write the result. waitFor runs the main looper, where the
	 * listeners are called, and fails after 10 seconds if neither listener has fired.
	 */
	private Object answer(Call call) {
		Object[] got = new Object[1];
		call.to(r -> got[0] = r, e -> got[0] = e);
		waitFor(() -> got[0] != null);
		return got[0];
	}

	private JSONObject ask(Call call) {
		return (JSONObject) answer(call);
	}

	/**
	 * Collects one string field from each element of the answer's "data" array, in order. A
	 * missing array or field throws JSONException.
	 */
	private static List<String> ids(JSONObject answer, String field) throws Exception {
		JSONArray data = answer.getJSONArray("data");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < data.length(); i++)
			out.add(data.getJSONObject(i).getString(field));
		return out;
	}

	@Test // ReTakePwd, GetCZorder, postSuggest
	public void accountCalls() throws Exception {
		assertEquals(1, ask((ok, err) -> app.ReTakePwd("123456", "654321", ok, err)).getInt("code"));
		// The new password returns uid 10001 and the old one returns code 0, which shows the
		// change on the line above reached the stub.
		assertEquals("10001", ask((ok, err) -> app.Login("13800000001", "654321", ok, err)).getJSONObject("data").getString("uid"));
		assertEquals(0, ask((ok, err) -> app.Login("13800000001", "123456", ok, err)).getInt("code"));
		assertEquals(1, ask((ok, err) -> app.AccountRecharge("13800000001", "80000002", "222222", ok, err)).getInt("code"));
		// The recharge just made comes first because the stub puts new rows at the front of the
		// pay log. 80000003 is the one row loaded from the data.
		JSONObject log = ask((ok, err) -> app.GetCZorder(1, 10, ok, err));
		assertEquals(List.of("80000002", "80000003"), ids(log, "cardnum"));
		assertEquals("100", log.getJSONArray("data").getJSONObject(0).getString("money"));
		assertEquals(1, ask((ok, err) -> app.postSuggest("声音 & 画面都很清楚", ok, err)).getInt("code"));
		// The text holds a space, an '&' and Chinese, and must reach the stub's feedback list
		// unchanged.
		assertEquals(List.of("声音 & 画面都很清楚"), stub.feedback());
	}

	@Test // UpdateVersion, GetHelpInfo, GetFoundUrl, GetBackNum, getGoodsNum
	public void infoCalls() throws Exception {
		JSONObject update = ask((ok, err) -> app.UpdateVersion("1.0", ok, err)).getJSONObject("data");
		assertEquals("1.1", update.getString("version"));
		// The stub puts its own URL in place of {server} in its data, so links are compared
		// against stub.url().
		assertEquals(stub.url() + "download/app.apk", update.getString("url"));
		assertTrue(ask(app::GetHelpInfo).getJSONObject("data").getString("content").contains("充值卡充值后即可拨打电话"));
		assertEquals(stub.url() + "web/find", ask(app::GetFoundUrl).getJSONObject("data").getString("url"));
		assertEquals("02088880000", ask(app::GetBackNum).getJSONObject("data").getString("num"));
		assertEquals("45", ask(app::getGoodsNum).getJSONObject("data").getString("num"));
	}

	@Test // GetTBMenu, GetTBCommody, GetTBListCommody, GetTBCommodyDital, GetTBRecomment, GetTBCoupon
	public void shopCalls() throws Exception {
		JSONObject menu = ask(app::GetTBMenu);
		assertEquals(10, menu.getJSONArray("data").length());
		assertEquals("女装", menu.getJSONArray("data").getJSONObject(0).getString("cate_name"));
		// Three pages of 20 hold all 45 goods: 20 + 20 + 5.
		List<String> prices = ids(ask((ok, err) -> app.GetTBCommody(1, 20, "", "price1", ok, err)), "goods_price");
		prices.addAll(ids(ask((ok, err) -> app.GetTBCommody(2, 20, "", "price1", ok, err)), "goods_price"));
		prices.addAll(ids(ask((ok, err) -> app.GetTBCommody(3, 20, "", "price1", ok, err)), "goods_price"));
		assertEquals(45, prices.size());
		// Prices rise strictly across the joined pages. That shows price1 sorts cheapest first and
		// that no goods appears on two pages.
		for (int i = 1; i < prices.size(); i++)
			assertTrue(Double.parseDouble(prices.get(i - 1)) < Double.parseDouble(prices.get(i)));
		List<String> phones = ids(ask((ok, err) -> app.GetTBCommody(1, 20, "手机", "price2", ok, err)), "id");
		assertEquals(List.of("137", "107", "127"), phones);
		// 4009 is the stub's code for an empty goods list. "手机" alone finds three goods, so the
		// '&' must stay inside the search term rather than split the query.
		assertEquals(4009, ask((ok, err) -> app.GetTBCommody(1, 20, "手机&壳", "price2", ok, err)).getInt("code"));
		assertEquals(List.of("117", "137", "107", "127"),
				ids(ask((ok, err) -> app.GetTBListCommody("7", 1, 20, "price2", ok, err)), "id"));
		JSONObject detail = ask((ok, err) -> app.GetTBCommodyDital("101", ok, err)).getJSONObject("data");
		assertEquals("碎花连衣裙", detail.getString("goods_name"));
		assertTrue(detail.getString("goods_desc").contains("领券立减19元"));
		List<String> recommended = ids(ask(app::GetTBRecomment), "id");
		assertEquals(List.of("134", "103", "136"), recommended.subList(0, 3));
		assertEquals(stub.url() + "web/quan/101",
				ask((ok, err) -> app.GetTBCoupon("101", ok, err)).getJSONObject("data").getString("link"));
	}

	@Test // a call signed with another key is refused with 4001
	public void wrongSignIsRefused() throws Exception {
		String key = Configure.sign_key;
		// sign_key is static, so the finally block restores it even when the assertion fails.
		// Without the restore, later calls would be refused.
		Configure.sign_key = "other_key";
		try {
			assertEquals(4001, ask(app::GetHelpInfo).getInt("code"));
		} finally {
			Configure.sign_key = key;
		}
		assertEquals(1, ask(app::GetHelpInfo).getInt("code"));
	}

	@Test // a server that does not answer reaches the error listener
	public void closedPortCallsTheErrorListener() throws Exception {
		// Points the app at a port where a stub was started and then stopped. The connection
		// fails, so the error listener gets a VolleyError.
		serverDown(true);
		assertTrue(answer(app::GetBackNum) instanceof VolleyError);
	}
}
