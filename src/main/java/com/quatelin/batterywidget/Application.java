/*
 * Sets up process-wide state when the app starts: onCreate stores the singleton, installs a
 * logging uncaught-exception handler, opens the shared Settings store, loads build and
 * unlocked-feature data, then copies user preferences into Config's static fields through
 * updateConfig. updateConfig is public and can be run again after preferences change. getTracker
 * starts the analytics session lazily on first use.
 */
package com.quatelin.batterywidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.quatelin.crypto.Cryptography;
import com.quatelin.mobile.Device;
import com.quatelin.mobile.application.AndroidApplication;
import com.quatelin.mobile.config.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Vector;

public class Application extends AndroidApplication {

	/**
	 * Set in onCreate; getTracker passes it as the session context, so it must run after onCreate.
	 */
	private static Application instance = null;
	private static GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	private static Vector<Activity> activityStack = new Vector<Activity>();
	/**
	 * Set by the first getTracker call so later calls return the tracker without starting another
	 * session.
	 */
	private static boolean trackerSessionStarted = false;

	/**
	 * Singleton method that returns the GoogleAnalyticsTracker.
	 */
	public static GoogleAnalyticsTracker getTracker() {
		if (trackerSessionStarted)
			return tracker;

		tracker.startNewSession(Constants.GOOGLE_ANALYTICS_UA, instance);
		trackerSessionStarted = true;
		return tracker;
	}

	public static void updateConfig() {
		Settings settings = Settings.getInstance();
		Config.USER_NAME = settings.getString("voiceNotificationUserName", "");
		// Appends a comma and space to a non-empty name so it can prefix a phrase, e.g. "name"
		// becomes "name, "; an empty name stays empty.
		Config.USER_NAME = Config.USER_NAME != null && Config.USER_NAME.length() > 0 ? Config.USER_NAME + ", " : Config.USER_NAME;

		// Rebuilds both fill gradients from stored colours, defaulting to rgb(120, 188, 52) for
		// normal and red for low.
		Config.setGradientFillColor(false, settings.getInt("normalBatteryFill", Color.rgb(120, 188, 52)));
		Config.setGradientFillColor(true, settings.getInt("lowBatteryFill", Color.RED));

		// Stored as a string; a non-numeric value throws NumberFormatException, which is not
		// caught here. The stored default is 15.
		Config.LOW_BATTERY_THRESHOLD = Integer.parseInt(settings.getString("lowBatteryThreshold", "15"));

		/** Animations */
		if (settings.getBoolean("animationsEnabled", true)) {
			// animationSpeed is an index into each Constants timing array, 0 by default; an index
			// outside an array throws. When animations are disabled, Config keeps its current
			// timings.
			int index = Integer.parseInt(settings.getString("animationSpeed", "0"));
			Config.ANIMATE_ON_DELAY = Constants.ANIMATE_ON_DELAY[index];
			Config.ANIMATE_OFF_DELAY = Constants.ANIMATE_OFF_DELAY[index];
			Config.ANIMATE_FILL_ON_DELAY = Constants.ANIMATE_FILL_ON_DELAY[index];
			Config.ANIMATE_FILL_OFF_DELAY = Constants.ANIMATE_FILL_OFF_DELAY[index];
			Config.ANIMATE_TEXT_ON_DELAY = Constants.ANIMATE_TEXT_ON_DELAY[index];
			Config.ANIMATE_TEXT_OFF_DELAY = Constants.ANIMATE_TEXT_OFF_DELAY[index];
			Config.ANIMATE_LOW_BATTERY_TEXT_DELAY = Constants.ANIMATE_LOW_BATTERY_TEXT_DELAY[index];
			Config.ANIMATE_CHARGING_FILL_DELAY = Constants.ANIMATE_CHARGING_FILL_DELAY[index];
			Config.ANIMATE_INFO_TEXT_ON_DELAY = Constants.ANIMATE_INFO_TEXT_ON_DELAY[index];
			Config.ANIMATE_INFO_TEXT_OFF_DELAY = Constants.ANIMATE_INFO_TEXT_OFF_DELAY[index];
			Config.ANIMATE_INFO_LEVEL_DELAY = Constants.ANIMATE_INFO_LEVEL_DELAY[index];
			Config.ANIMATE_QUICKACCESS_BUTTON_DELAY = Constants.ANIMATE_QUICKACCESS_BUTTON_DELAY[index];
			Config.ANIMATE_ICON_ON_DELAY = Constants.ANIMATE_ICON_ON_DELAY[index];
			Config.ANIMATE_ICON_OFF_DELAY = Constants.ANIMATE_ICON_OFF_DELAY[index];
		}
	}

	@Override
	public void onCreate() {
		instance = this;
		initialize();
	}

	private void initialize() {
		// Installed first so failures during the rest of setup are logged.
		registerUncaughtExceptionHandler();

		// Must run before any Settings.getInstance() call below, including those in updateConfig.
		Settings.setInstance(new Settings(this, "fxrAndroidBatteryLevel", Context.MODE_PRIVATE));
		boolean hasRan = Settings.getInstance().getBoolean("lastRun", false);

		if (hasRan) {
			Constants.BUILD = Constants.Build.PiratedPremium;
			Constants.loadBuildData();
		}

		// Any exception from the decrypt call is swallowed, leaving UNLOCKED_FEATURES at its prior
		// value, null by default.
		try {
			Config.UNLOCKED_FEATURES = Cryptography.getInstance().decrypt(
					Settings.getInstance().getString("unlockedFeatures", null),
					Device.getDeviceId(getContext(), "DEVICE_ID_SECRET_PLACEHOLDER"));
		} catch (Exception e) {
		}

		// Runs last, once Settings is in place.
		updateConfig();
	}

	private void registerUncaughtExceptionHandler() {
		// Uncaught exceptions are logged under the tag ERROR, then passed on to the platform's
		// default handler, which ends the process.
		final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				Log.e("ERROR", "UNCAUGHT EXCEPTION", throwable);
				if (platformHandler != null)
					platformHandler.uncaughtException(thread, throwable);
			}
		});
	}
}
