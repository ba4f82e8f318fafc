/*
 * Hosts the app for one Robolectric run. A sticky ACTION_BATTERY_CHANGED built from system
 * properties sets the battery state. Then up to 20 rounds each launch the next activity the app
 * started, create or restart the services it started, and advance the paused clock frame by frame.
 * Only one started activity is taken per round, so later ones wait for the following rounds. print
 * then walks the last screen's view tree.
 */
package com.quatelin.batterywidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.HashMap;
import java.util.Map;

/**
 * The start (README): boots the app from its manifest in Robolectric, gives the device the battery state
 * from system properties (level, plugged, health, voltage, temperature, technology), launches the launcher
 * activity, does what Android does with what the app starts (creates its services, launches its own
 * activities), lets the clock run so the intro finishes and prints what the screen shows and what was started.
 * Run only by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

	@Test
	public void start() throws Exception {
		// The display draws a frame each 15 ms of the clock, not on demand: the glow and the flash loop forever.
		ShadowChoreographer.setPaused(true);
		Context app = RuntimeEnvironment.getApplication();
		// Sent sticky, so a receiver the app registers later gets it at once. Temperature is given
		// in degrees and sent in tenths: -Dtemperature=36.6 gives 366.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 42))
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, constant("BATTERY_PLUGGED_", System.getProperty("plugged", "usb")))
				.putExtra(BatteryManager.EXTRA_HEALTH, constant("BATTERY_HEALTH_", System.getProperty("health", "good")))
				.putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 4100))
				.putExtra(BatteryManager.EXTRA_TEMPERATURE,
						(int) Math.round(10 * Double.parseDouble(System.getProperty("temperature", "25"))))
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion")));

		ShadowApplication host = shadowOf((android.app.Application) app);
		ActivityController<? extends Activity> screen = null;
		Map<String, ServiceController<? extends Service>> services = new HashMap<>();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int round = 0; round < 20; round++) {
			if (intent != null) {
				// Intents for other packages, such as system settings screens, are only printed,
				// because no activity of theirs can be built here.
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
					// The covered screen is paused and stopped as Android would do, and destroyed
					// only if it called finish, so a screen left behind keeps its state.
					if (screen != null) {
						screen.pause().stop();
						if (screen.get().isFinishing())
							screen.destroy();
					}
					System.out.println("launch   " + intent.getComponent().getShortClassName());
					screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				} else {
					System.out.println("started  " + intent);
				}
			}
			for (Intent service; (service = host.getNextStartedService()) != null; ) {
				String name = service.getComponent().getClassName();
				// Each service class is created once and kept; later starts of it only run
				// onStartCommand on the same instance, with the round as start id, as for a
				// service already running.
				if (!services.containsKey(name)) {
					System.out.println("service  " + service.getComponent().getShortClassName());
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
				}
				services.get(name).withIntent(service).startCommand(0, round);
			}
			// With the choreographer paused, each idleFor moves the clock one frame delay and runs
			// what falls due; 134 frames at 15 ms give about two seconds per round.
			for (int frame = 0; frame < 134; frame++)
				shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			intent = host.getNextStartedActivity();
		}
		System.out.println("screen   " + screen.get().getClass().getSimpleName() + " (build " + Constants.BUILD + ")");
		print(screen.get().getWindow().getDecorView());
	}

	/** The BatteryManager constant named prefix + value, e.g. BATTERY_PLUGGED_USB; "none" gives 0. */
	private static int constant(String prefix, String value) throws Exception {
		// Reads the public BatteryManager constant by reflection, so plugged=ac becomes
		// BATTERY_PLUGGED_AC; a name with no such field throws NoSuchFieldException and ends the
		// run.
		return value.equalsIgnoreCase("none") ? 0 : BatteryManager.class.getField(prefix + value.toUpperCase()).getInt(null);
	}

	private static void print(View view) {
		// isShown is also false when an ancestor is hidden, so returning here skips the whole
		// hidden subtree.
		if (!view.isShown())
			return;
		// Ids above 0xffffff carry a package byte and so have a resource entry name; generated ids
		// and NO_ID print as an empty name.
		String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView)
			System.out.println("text     " + id + ": " + ((TextView) view).getText());
		else if (!id.isEmpty())
			System.out.println("view     " + id + " (" + view.getClass().getSimpleName() + ")");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
