/*
 * Runs the launch path. The test builds SplashActivity, waits for a non-zero UserId in
 * preferences, and checks the token prefix and service URL. It then advances the main looper 3
 * seconds and follows the started intent to CardPicSelectedActivity. That screen's text and PNG
 * path are printed, and its take-photo button must exist.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, as the README's start command runs it: the launcher SplashActivity registers
 * the demo user and, after 3 s, hands over to the card-photo screen, which is printed and saved
 * as target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashRegistersDemoUserAndOpensCardPhotoScreen() throws Exception {
		StubServer.use();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
		// 0 is the default for a missing UserId, so a non-zero value means registration finished
		// and was stored.
		StubServer.waitFor(() -> prefs.getLong("UserId", 0) != 0);
		assertTrue(prefs.getString("Token", "").startsWith("androiddemo_"));
		assertNotNull(prefs.getString("PrehandleServiceUrls", null));

		// Moving the main looper's clock 3 seconds runs the splash's delayed hand-over without
		// waiting in real time.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Only the component name is compared; the card-photo screen is then built from that very
		// intent.
		assertEquals(CardPicSelectedActivity.class.getName(), next.getComponent().getClassName());
		CardPicSelectedActivity screen = Robolectric.buildActivity(CardPicSelectedActivity.class, next).setup().get();
		System.out.println("Screen shown after the splash: " + screen.getClass().getSimpleName() + "\n"
				+ Screens.text(screen) + "PNG: " + Screens.png(screen, "start").getAbsolutePath());
		assertNotNull(screen.findViewById(R.id.takePhotoBtn));
	}
}
