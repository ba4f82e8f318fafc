/*
 * Checks the quick-access menu: each of its four buttons starts its screen, the two system screens
 * start nothing where no activity resolves them, and a touch outside closes the menu.
 */
package com.quatelin.batterywidget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.quatelin.batterywidget.AppHarness;
import com.quatelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickAccessActivityTest extends AppHarness {

	@Test
	public void buttonsStartTheirScreensAndATouchOutsideCloses() {
		battery(50, 0);
		QuickAccessActivity menu = Robolectric.buildActivity(QuickAccessActivity.class).setup().get();
		idle(1);

		int[] buttons = { R.id.menuBattery, R.id.menuDisplay, R.id.menuAbout, R.id.menuSettings };
		String[] started = { "android.intent.action.POWER_USAGE_SUMMARY", "android.settings.DISPLAY_SETTINGS",
				AboutActivity.class.getName(), PreferencesActivity.class.getName() };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(View.VISIBLE, visibility(menu, buttons[i]));
			menu.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(menu).getNextStartedActivity();
			// The first two buttons start implicit system actions and are matched by action; About
			// and Settings are explicit and matched by class.
			assertEquals(started[i], i < 2 ? intent.getAction() : intent.getComponent().getClassName());
		}

		// A device without the power-usage or display screen: the taps start nothing
		shadowOf((Application) app).checkActivities(true);
		menu.findViewById(R.id.menuBattery).performClick();
		menu.findViewById(R.id.menuDisplay).performClick();
		// With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
		// activity resolves, so the taps must survive that and leave the queue empty.
		assertNull(shadowOf(menu).getNextStartedActivity());

		// A down event far below the window lies outside it and finishes the menu.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5000, 0));
		assertTrue(menu.isFinishing());
	}
}
