/*
 * Holds build-wide values read elsewhere: which build and store apply, the analytics and upgrade
 * strings, the licence salt and the animation timings for each speed. BUILD and ANALYTICS_BASE are
 * mutable statics kept in step. The static initializer calls loadBuildData once, and any code that
 * changes BUILD must call it again, or tracked pages keep the old prefix.
 */
package com.quatelin.batterywidget;

/**
 * Build-wide constants: the build and store this package ships for, analytics and market
 * addresses, the licence salt and the animation speed presets that Application.updateConfig picks
 * from.
 */
public class Constants {

	public enum Build {
		Premium, PiratedPremium
	}

	public enum AppStore {
		GooglePlay
	}

	/**
	 * This is the paid build. MainActivity switches it to PiratedPremium when the licence is
	 * refused, and Application does so at start when the previous check was refused.
	 */
	public static Build BUILD = Build.Premium;
	public static AppStore APP_STORE = AppStore.GooglePlay;

	public static final String GOOGLE_ANALYTICS_UA = "YOUR_GOOGLE_ANALYTICS_UA";
	public static final String UPGRADE_URI = "market://details?id=com.quatelin.paid.batterywidget";

	/** Prefix of every tracked page and event, set by loadBuildData for the current build. */
	public static String ANALYTICS_BASE = null;

	/**
	 * Animation timings in ms, one entry per animationSpeed preset: 0 normal (Config's defaults),
	 * 1 fast, 2 very fast.
	 */
	public static final int[] ANIMATE_ON_DELAY = { 3000, 1500, 750 };
	/**
	 * Every table is indexed by the same preset. Each step halves the one before, rounded down by
	 * integer division: 250 gives 125 and then 62, and 150 gives 75 and then 37.
	 */
	public static final int[] ANIMATE_OFF_DELAY = { 1000, 500, 250 };
	public static final int[] ANIMATE_FILL_ON_DELAY = { 2000, 1000, 500 };
	public static final int[] ANIMATE_FILL_OFF_DELAY = { 1000, 500, 250 };
	public static final int[] ANIMATE_TEXT_ON_DELAY = { 1000, 500, 250 };
	public static final int[] ANIMATE_TEXT_OFF_DELAY = { 250, 125, 62 };
	public static final int[] ANIMATE_LOW_BATTERY_TEXT_DELAY = { 500, 250, 125 };
	public static final int[] ANIMATE_CHARGING_FILL_DELAY = { 1000, 500, 250 };
	public static final int[] ANIMATE_INFO_TEXT_ON_DELAY = { 250, 125, 62 };
	public static final int[] ANIMATE_INFO_TEXT_OFF_DELAY = { 250, 125, 62 };
	public static final int[] ANIMATE_INFO_LEVEL_DELAY = { 1000, 500, 250 };
	public static final int[] ANIMATE_QUICKACCESS_BUTTON_DELAY = { 150, 75, 37 };
	public static final int[] ANIMATE_ICON_ON_DELAY = { 500, 250, 125 };
	public static final int[] ANIMATE_ICON_OFF_DELAY = { 250, 125, 62 };

	/**
	 * getLicenseSalt hands out this same array to every caller; no copy is made.
	 */
	private static final byte[] LICENSE_SALT = { 46, -65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36,
			-113, -11, 32, -64, 89 };

	static {
		// Runs when the class is first used, so ANALYTICS_BASE already matches BUILD's starting
		// value before any code reads it.
		loadBuildData();
	}

	/**
	 * Salt of the licence policy's obfuscator; fixed, so cached licence responses stay readable.
	 */
	public static byte[] getLicenseSalt() {
		return LICENSE_SALT;
	}

	/**
	 * Sets the values that depend on BUILD. Called again after BUILD changes.
	 */
	public static void loadBuildData() {
		// Only Premium gets /paid; every other build falls to /pirated.
		if (BUILD == Build.Premium) {
			ANALYTICS_BASE = "/paid";
		} else {
			ANALYTICS_BASE = "/pirated";
		}
	}
}
