/*
 * Base for the Robolectric tests. Before each test it resets the app's static configuration and
 * pauses the Choreographer. It offers helpers that post a battery state as a sticky broadcast,
 * step the main looper in 15 ms slices, and read views.
 */
package com.quatelin.batterywidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * What the tests share: the app's statics back at a fresh start, and the device's battery state
 * given by its sticky broadcast.
 */
public abstract class AppHarness {

	protected Context app;

	@Before
	public void freshStart() {
		// The app's statics outlive a test in the sandbox; the Application itself is new.
		app = RuntimeEnvironment.getApplication();
		Constants.BUILD = Constants.Build.Premium;
		Constants.loadBuildData();
		Config.UNLOCKED_FEATURES = null;
		// Frames come only as the test moves the clock: the charging glow and the low battery
		// flash loop for as long as they last, so an idle that ran frames until none were left
		// would never end.
		ShadowChoreographer.setPaused(true);
	}

	/** The device's battery: level in percent, plugged as BatteryManager gives it. */
	protected void battery(int level, int plugged) {
		// A sticky broadcast stays available after delivery, so code that reads it later through
		// registerReceiver with a null receiver sees this state too; a temperature of 250 reads as
		// 25.0 degrees.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
		// idle(0) runs one 15 ms step, so receivers on the main looper handle the broadcast before
		// the test goes on.
		idle(0);
	}

	/** Lets the clock run frame by frame. */
	protected static void idle(int seconds) {
		// The loop bound is inclusive, so idle(0) runs one step and idle(1) runs 67 steps, 1005 ms
		// in all.
		for (int ms = 0; ms <= seconds * 1000; ms += 15)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** True while an animation runs on the view. */
	protected static boolean animating(View view) {
		return view.getAnimation() != null && !view.getAnimation().hasEnded();
	}
}
