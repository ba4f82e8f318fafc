/*
 * Reads the battery level from the sticky battery intent without keeping a receiver registered.
 */
package com.quatelin.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Device state utilities.
 */
public class MobileUtils {

	/**
	 * Returns the battery level from the last battery broadcast.
	 * 
	 * @param context the context.
	 * @return the battery level in percent, 0 when no battery state is known.
	 */
	public static int getBatteryLevel(Context context) {
		// Passing a null receiver only returns the current sticky intent; nothing is registered.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return 0;

		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A level of 3 on a scale of 4 gives 75, and a non-positive scale returns the raw level.
		return scale > 0 ? level * 100 / scale : level;
	}
}
