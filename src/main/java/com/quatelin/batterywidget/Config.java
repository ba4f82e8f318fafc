/*
 * Holds global mutable settings as static fields: animation timings in milliseconds, alpha levels,
 * the low-battery threshold, the user's name prefix and the battery-fill gradient drawables.
 * Application.updateConfig overwrites many of them at startup, and the Animations factories read
 * them each time they build an animation.
 */
package com.quatelin.batterywidget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class Config {

	public static final int UPGRADE_BUTTON_STAY = 10000;
	public static final float UPGRADE_BUTTON_TRANSPARENCY = 0.382f;

	public static String USER_NAME = "";

	/**
	 * Holds 80 only until updateConfig runs, whose stored default is 15.
	 */
	public static int LOW_BATTERY_THRESHOLD = 80;

	/** Animation timings */
	public static int ANIMATE_ON_DELAY = 3000;
	public static int ANIMATE_OFF_DELAY = 1000;
	public static int ANIMATE_FILL_ON_DELAY = 2000;
	public static int ANIMATE_FILL_OFF_DELAY = 1000;
	public static int ANIMATE_TEXT_ON_DELAY = 1000;
	public static int ANIMATE_TEXT_OFF_DELAY = 250;
	public static int ANIMATE_LOW_BATTERY_TEXT_DELAY = 500;
	public static int ANIMATE_CHARGING_FILL_DELAY = 1000;
	public static int ANIMATE_INFO_TEXT_ON_DELAY = 250;
	public static int ANIMATE_INFO_TEXT_OFF_DELAY = 250;
	public static int ANIMATE_INFO_LEVEL_DELAY = 1000;
	public static int ANIMATE_QUICKACCESS_BUTTON_DELAY = 150;

	public static int ANIMATE_VIEW_DURATION = 1000;

	public static int ANIMATE_ICON_ON_DELAY = 500;
	public static int ANIMATE_ICON_OFF_DELAY = 250;

	public static float TEXT_TRANSPARENCY = 1.0f;
	public static float TEXT_FLASH_TRANSPARENCY = 0.4f;
	public static float BATTERY_CHARGING_TRANSPARENCY = 0.4f;

	/**
	 * Computed once when the class loads from the initial values: 3000 + 2000 + 1000 = 6000 ms on,
	 * 2250 off and 3000 off while charging; later changes to the parts do not update these sums.
	 */
	public static int ANIMATE_TOTAL_ON = ANIMATE_ON_DELAY + ANIMATE_FILL_ON_DELAY + ANIMATE_TEXT_ON_DELAY;
	public static int ANIMATE_TOTAL_OFF = ANIMATE_OFF_DELAY + ANIMATE_FILL_OFF_DELAY + ANIMATE_TEXT_OFF_DELAY;
	public static int ANIMATE_TOTAL_OFF_CHARGING = ANIMATE_OFF_DELAY + ANIMATE_FILL_OFF_DELAY
			+ ANIMATE_CHARGING_FILL_DELAY;

	/**
	 * Null until setGradientFillColor runs for the matching kind.
	 */
	public static GradientDrawable NORMAL_BATTERY_FILL = null;
	public static GradientDrawable LOW_BATTERY_FILL = null;
	public static GradientDrawable NORMAL_BATTERY_FILL_REFLECTION = null;
	public static GradientDrawable LOW_BATTERY_FILL_REFLECTION = null;

	public static String UNLOCKED_FEATURES = null;

	public static void setGradientFillColor(boolean lowFill, int basecolor) {
		int r = Color.red(basecolor);
		int g = Color.green(basecolor);
		int b = Color.blue(basecolor);

		// Two darker shades, each channel lowered by 75 and by 150 and clamped at 0: for rgb(120,
		// 188, 52) they are (45, 113, 0) and (0, 38, 0).
		int bempcolor = Color.rgb(r - 75 > 0 ? r - 75 : 0, g - 75 > 0 ? g - 75 : 0, b - 75 > 0 ? b - 75 : 0);
		int bbempcolor = Color.rgb(r - 150 > 0 ? r - 150 : 0, g - 150 > 0 ? g - 150 : 0, b - 150 > 0 ? b - 150 : 0);

		// Reflection colours: the base at alpha 120 fading to fully transparent.
		int lightcolor = Color.argb(120, r, g, b);
		int darkcolor = Color.argb(0, r, g, b);

		// Horizontal gradient from darker to base to darkest, left to right.
		int[] colors = { bempcolor, basecolor, bbempcolor };

		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		grad.setShape(GradientDrawable.RECTANGLE);

		int[] bcolors = { lightcolor, darkcolor };

		GradientDrawable bgrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bcolors);

		grad.setShape(GradientDrawable.RECTANGLE);
		bgrad.setShape(GradientDrawable.RECTANGLE);

		// lowFill picks which pair of fields receives both drawables; the other pair is left
		// unchanged.
		if (lowFill) {
			LOW_BATTERY_FILL = grad;
			LOW_BATTERY_FILL_REFLECTION = bgrad;
		} else {
			NORMAL_BATTERY_FILL = grad;
			NORMAL_BATTERY_FILL_REFLECTION = bgrad;
		}
	}
}
