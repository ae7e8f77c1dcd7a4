package com.lorvitro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorvitro.entity.Configure;
import com.lorvitro.entity.UserConfig;
import com.lorvitro.stub.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared test helper: a fresh stub server for each test, the app pointed at it, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

	protected StubServer stub;

	@Before
	public void startStub() throws Exception {
		stub = StubServer.start(0);
		Configure.server = stub.url();
		newProcess();
	}

	/** What a new process starts with: the app's own values and the config read from its preferences. */
	protected static void newProcess() throws Exception {
		Field instance = UserConfig.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UserConfig.instance().getUserConfig(RuntimeEnvironment.getApplication());
		App.theCode = "1";
		App.title = "";
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** While down, the app's requests go to a port where no server listens; up points them back at the stub. */
	protected void serverDown(boolean down) throws IOException {
		if (down) {
			StubServer gone = StubServer.start(0);
			gone.stop();
			Configure.server = gone.url();
		} else
			Configure.server = stub.url();
	}

	/** Saves a logged-in user, as LoginActivity does. */
	protected static UserConfig loginAs(String phone) {
		UserConfig config = UserConfig.instance();
		config.phone = phone;
		config.isLogin = true;
		return config;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call())
					return;
				Thread.sleep(20);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent waitForStart(final Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
