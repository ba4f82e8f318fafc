/*
 * Tests BatteryReceiverService on its own. start creates the service and returns the shadow of the
 * latest TextToSpeech instance, and stop destroys the service after each test unless the test
 * already did. Settings are written before start and battery events sent after it, so the reaction
 * to each event is checked as it happens.
 */
package com.quatelin.batterywidget.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;

import com.quatelin.batterywidget.AppHarness;
import com.quatelin.batterywidget.Config;
import com.quatelin.mobile.R;
import com.quatelin.mobile.config.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverServiceTest extends AppHarness {

	private ServiceController<BatteryReceiverService> service;

	private ShadowTextToSpeech start() {
		service = Robolectric.buildService(BatteryReceiverService.class).create();
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@After
	public void stop() {
		if (service != null)
			service.destroy();
	}

	@Test
	public void speaksTheLowAndFullMessagesWhenEnabled() {
		Settings.getInstance().putBoolean("voiceNotificationEnabled", true);
		battery(50, 0);
		ShadowTextToSpeech talker = start();

		// From 50 unplugged, 15 is a change into low, so the low message is spoken with the user
		// name in front.
		battery(15, 0);
		assertEquals(Config.USER_NAME + app.getString(R.string.ttsDefault), talker.getLastSpokenText());

		battery(100, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(Config.USER_NAME + app.getString(R.string.ttsFullDefault), talker.getLastSpokenText());
	}

	@Test
	public void speaksOnlyOnAChangeToLowOnBatteryOrFullOnChargerAndOnlyWhenEnabled() {
		Settings.getInstance().putBoolean("voiceNotificationEnabled", true);
		battery(10, 0);
		// The state the service starts in is not news.
		ShadowTextToSpeech talker = start();
		// None of these is news: 9 stays low, 16 and 15 are on a charger, and 100 is full but
		// unplugged.
		battery(9, 0);
		battery(16, BatteryManager.BATTERY_PLUGGED_USB);
		battery(15, BatteryManager.BATTERY_PLUGGED_USB);
		battery(100, 0);
		assertNull(talker.getLastSpokenText());

		Settings.getInstance().putBoolean("voiceNotificationEnabled", false);
		// Once disabled, even a real change to low and then to full on a charger is not spoken.
		battery(10, 0);
		battery(100, BatteryManager.BATTERY_PLUGGED_USB);
		assertNull(talker.getLastSpokenText());
	}

	@Test
	public void notificationIsUpAtStartFollowsTheLevelAndGoesWithTheService() {
		Settings.getInstance().putBoolean("notificationEnabled", true);
		battery(40, 0);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		start();
		assertEquals(app.getString(R.string.notificationText) + " 40%", text(shadowOf(notifications).getAllNotifications().get(0)));

		battery(41, 0);
		assertEquals(app.getString(R.string.notificationText) + " 41%", text(shadowOf(notifications).getAllNotifications().get(0)));

		// Destroyed and nulled here so that stop does not destroy it a second time; the
		// notification goes with the service.
		service.destroy();
		service = null;
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
