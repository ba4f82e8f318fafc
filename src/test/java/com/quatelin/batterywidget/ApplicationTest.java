/*
 * Checks that Application.updateConfig maps the animation settings onto Config timings, and that
 * uncaught exceptions still reach the previous default handler after onCreate.
 */
package com.quatelin.batterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatelin.mobile.R;
import com.quatelin.mobile.config.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest extends AppHarness {

	@Test
	public void everyOfferedSpeedLoadsPresetZeroIsTheDefaultAndDisabledAnimationsKeepTheTimings() {
		String[] speeds = app.getResources().getStringArray(R.array.animationSpeedValues);
		int previous = Integer.MAX_VALUE;
		for (String speed : speeds) {
			Settings.getInstance().putString("animationSpeed", speed);
			Application.updateConfig();
			// The offered speed values must be ordered so that each gives a strictly shorter
			// ANIMATE_ON_DELAY than the one before.
			assertTrue(Config.ANIMATE_ON_DELAY < previous);
			previous = Config.ANIMATE_ON_DELAY;
		}

		Settings.getInstance().putBoolean("animationsEnabled", false);
		Settings.getInstance().putString("animationSpeed", "0");
		Application.updateConfig();
		// With animations off, the delay stays at the last preset's value even though the speed
		// setting changed to 0.
		assertEquals(previous, Config.ANIMATE_ON_DELAY);

		Settings.getInstance().putBoolean("animationsEnabled", true);
		Application.updateConfig();
		assertEquals(3000, Config.ANIMATE_ON_DELAY);
		assertEquals(150, Config.ANIMATE_QUICKACCESS_BUTTON_DELAY);
		assertEquals(250, Config.ANIMATE_ICON_OFF_DELAY);
	}

	@Test
	public void uncaughtExceptionsGoOnToThePlatformHandler() {
		final Throwable[] passed = new Throwable[1];
		Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passed[0] = throwable);
		try {
			((Application) app).onCreate();
			RuntimeException crash = new RuntimeException("crash");
			// Whatever handler onCreate left as the default must pass the crash on to the
			// recording handler set above, or passed[0] stays null.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, passed[0]);
		} finally {
			// Restores the original handler so that later tests in the same process do not inherit
			// the recording one.
			Thread.setDefaultUncaughtExceptionHandler(platform);
		}
	}
}
