/*
 * Checks that the battery level is read from the sticky battery broadcast as a percentage of its
 * scale.
 */
package com.quatelin.mobile.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileUtilsTest {

	@Test
	public void batteryLevelIsThePercentOfTheStickyBroadcast() {
		Context context = RuntimeEnvironment.getApplication();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 30);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
		// Sticky, so a later registration for this action still receives the intent.
		context.sendStickyBroadcast(battery);

		// Level 30 on a scale of 200 is 30 * 100 / 200 = 15, not the raw 30.
		assertEquals(15, MobileUtils.getBatteryLevel(context));
	}
}
