/*
 * Drives the account screens under Robolectric against the server held in the inherited stub
 * field. It covers sign-up with a sent code, login, password recovery, settings and logout, and
 * the routing WelcomeActivity performs at launch. The helpers open each screen from the Intent its
 * predecessor started, type into fields, click and wait for a named Toast, and read the login flag
 * straight from the user_config preferences. This lets a test check both what a screen shows and
 * what the server and storage end up holding.
 */
package com.lorvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorvitro.activity.*;
import com.lorvitro.entity.UserConfig;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends StubTestBase {

	/**
	 * Fails here if a click started the wrong screen, rather than building an unrelated activity.
	 * A null intent, meaning nothing was started, fails with a NullPointerException.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Returns the next Intent the activity started, or null if the click started none. Each call
	 * consumes one queued intent.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clears recorded toasts first, so a toast with the same text from an earlier step cannot end
	 * the wait.
	 */
	private static void clickAndWait(Activity a, int id, String toast) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitForToast(toast);
	}

	/**
	 * Each poll advances the main looper's clock by 2 s so that delayed posts can run. The
	 * one-element array carries the found intent out of the lambda, which cannot assign a captured
	 * local.
	 */
	private static Intent routeFrom(WelcomeActivity w) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return (next[0] = shadowOf(w).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	/**
	 * Reads storage rather than UserConfig's fields, so a test can tell a logout that cleared the
	 * saved flag from one that only cleared the object. Returns false when the flag was never
	 * stored.
	 */
	private static boolean savedLogin() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_config", Context.MODE_PRIVATE)
				.getBoolean("isLogin", false);
	}

	private static StartPageActivity startPage() {
		return Robolectric.buildActivity(StartPageActivity.class).setup().get();
	}

	@Test // no answer from jzh.php: a saved login still opens MainActivity with the current code
	public void noServerStillRoutesWithTheCurrentCode() {
		loginAs("13800000001").isFirst = false;
		stub.stop();
		Intent next = routeFrom(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("code"));
	}

	@Test // start page "register" → get code → register with it creates the user
	public void signUpWithTheSentCodeCreatesTheUser() {
		RegisterActivity reg = open(RegisterActivity.class, click(startPage(), R.id.start_register));
		type(reg, R.id.edit_phone, "13900000009");
		clickAndWait(reg, R.id.btn_get_code, "验证码已发送");
		// The code is read back from the server's record for this phone, so the test does not
		// depend on how codes are generated.
		type(reg, R.id.edit_code, stub.lastCode("13900000009"));
		type(reg, R.id.edit_password, "pw789");
		clickAndWait(reg, R.id.btn_register, "注册成功");
		assertEquals("pw789", stub.password("13900000009"));
		assertTrue(reg.isFinishing());
	}

	@Test // a wrong code or a registered phone shows the server's message and keeps the screen
	public void signUpRefusesAWrongCodeOrARegisteredPhone() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edit_phone, "13900000008");
		clickAndWait(reg, R.id.btn_get_code, "验证码已发送");
		type(reg, R.id.edit_code, "0" + stub.lastCode("13900000008"));
		type(reg, R.id.edit_password, "pw");
		clickAndWait(reg, R.id.btn_register, "验证码错误");
		assertNull(stub.password("13900000008"));
		// Only the phone changes here; the rejected code and password stay typed. The registered
		// account's stored password must remain 123456.
		type(reg, R.id.edit_phone, "13800000002");
		clickAndWait(reg, R.id.btn_register, "该手机号已注册");
		assertEquals("123456", stub.password("13800000002"));
		assertFalse(reg.isFinishing());
	}

	@Test // start page "login" → login saves the user, opens MainActivity with the code, closes the start page
	public void loginSavesTheUserOpensMainAndClosesTheStartPage() {
		// Set before the start page is built; MainActivity must receive this value as its code
		// extra.
		App.theCode = "2";
		StartPageActivity start = startPage();
		LoginActivity login = open(LoginActivity.class, click(start, R.id.start_login));
		type(login, R.id.edit_phone, "13800000001");
		type(login, R.id.edit_password, "123456");
		login.findViewById(R.id.login_commit).performClick();
		Intent main = waitForStart(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("2", main.getStringExtra("code"));
		UserConfig c = UserConfig.instance();
		assertEquals("13800000001 10001 true", c.phone + " " + c.uid + " " + c.isLogin);
		assertTrue(savedLogin());
		waitFor(start::isFinishing);
		assertTrue(login.isFinishing());
	}

	@Test // short phone sends nothing; wrong password shows the server's msg; no server → request failed
	public void loginErrors() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Ten digits are rejected before any request is sent, so no progress dialog is ever
		// created.
		type(login, R.id.edit_phone, "1380000000");
		clickAndWait(login, R.id.login_commit, "请输入正确的手机号码");
		assertNull(ShadowDialog.getLatestDialog());
		type(login, R.id.edit_phone, "13800000001");
		type(login, R.id.edit_password, "bad");
		clickAndWait(login, R.id.login_commit, "密码错误");
		stub.stop();
		// The same valid input with the server stopped must give the network failure message and
		// leave the last dialog dismissed.
		clickAndWait(login, R.id.login_commit, "请求失败，请稍后再试");
		assertFalse(UserConfig.instance().isLogin || savedLogin());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test // login "forgot" → a registered phone gets its password sent; an unknown one the server's msg
	public void forgottenPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ForgetActivity forget = open(ForgetActivity.class, click(login, R.id.login_miss));
		type(forget, R.id.edit_phone, "13800000002");
		clickAndWait(forget, R.id.btn_commit, "密码已发送到您的手机");
		type(forget, R.id.edit_phone, "13900000007");
		clickAndWait(forget, R.id.btn_commit, "该手机号未注册");
	}

	@Test // settings open balance and about; log out leads to the start page and the next start stays out
	public void settingsAndLogOut() {
		UserConfig c = loginAs("13800000001");
		c.isFirst = false;
		// Storing isFirst as false means the reload below keeps it, so routing depends only on the
		// login flag that logout cleared.
		c.saveUserConfig(RuntimeEnvironment.getApplication());
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(BalanceActivity.class.getName(), click(set, R.id.set_balance).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), click(set, R.id.set_about).getComponent().getClassName());
		assertEquals(StartPageActivity.class.getName(), click(set, R.id.set_logout).getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertFalse(savedLogin());
		// Reloads the in-memory config from storage, so WelcomeActivity routes on what logout
		// persisted rather than on what loginAs filled in.
		c.getUserConfig(RuntimeEnvironment.getApplication());
		Intent next = routeFrom(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());
	}
}
