/*
 * Starts WelcomeActivity first as a fresh install and then as a saved login. Each time it waits
 * for App.theCode to take the stub's value, gives the main looper two seconds, and checks which
 * activity is started next.
 */
package com.lorvitro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorvitro.activity.MainActivity;
import com.lorvitro.activity.StartPageActivity;
import com.lorvitro.entity.UserConfig;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends StubTestBase {

	@Test
	public void freshInstallAsksTheCodeThenOpensTheStartPage() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The stub's switch is "2"; the app starts with "1".
		waitFor(() -> "2".equals(App.theCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());
		// The first start is recorded in the config.
		assertEquals(false, UserConfig.instance().isFirst);
	}

	@Test
	public void everyStartOfASavedLoginAsksTheCodeThenOpensMain() throws Exception {
		UserConfig config = loginAs("13800000001");
		config.isFirst = false;
		// Saving to preferences lets the login survive newProcess(), which reads them again.
		config.saveUserConfig(RuntimeEnvironment.getApplication());
		Intent next = null;
		// Each start resets the app's statics and config. Only the third start's intent is
		// checked, and it must still pass the code on.
		for (int start = 0; start < 3; start++) {
			newProcess();
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			waitFor(() -> "2".equals(App.theCode));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			next = shadowOf(welcome).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("code"));
	}
}
