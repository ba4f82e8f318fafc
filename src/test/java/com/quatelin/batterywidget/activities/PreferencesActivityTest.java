/*
 * Exercises PreferencesActivity through its Preference objects: setting a value fires the screen's
 * change handling. Its effects are read back from Config, Settings, the notification manager,
 * dialogs and activities started for result. The lock tests set the static Constants.BUILD and
 * Config.UNLOCKED_FEATURES by hand before opening the screen.
 */
package com.quatelin.batterywidget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.quatelin.batterywidget.AppHarness;
import com.quatelin.batterywidget.Application;
import com.quatelin.batterywidget.Config;
import com.quatelin.batterywidget.Constants;
import com.quatelin.mobile.R;
import com.quatelin.mobile.config.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest extends AppHarness {

	private PreferencesActivity open() {
		return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
	}

	@Test
	public void thresholdIsUsedAndNonNumberFallsBackTo15() {
		EditTextPreference threshold = (EditTextPreference) open().findPreference("lowBatteryThreshold");
		// setText stores the text and fires the change listener, which updates Config at once.
		threshold.setText("20");
		assertEquals(20, Config.LOW_BATTERY_THRESHOLD);

		threshold.setText("abc");
		// A non-number is replaced by 15, both in Config and in the stored text.
		assertEquals(15, Config.LOW_BATTERY_THRESHOLD);
		assertEquals("15", Settings.getInstance().getString("lowBatteryThreshold", null));
	}

	@Test
	public void colourChangeRebuildsTheFillAndNonColourTextIsNotStored() {
		EditTextPreference colour = (EditTextPreference) open().findPreference("normalBatteryFill");
		colour.setText("#0000FF");
		// The colour is stored as a parsed int rather than as text, and index 1 of the rebuilt
		// gradient's colours carries it.
		assertEquals(Color.BLUE, Settings.getInstance().getInt("normalBatteryFill", 0));
		assertEquals(Color.BLUE, Config.NORMAL_BATTERY_FILL.getColors()[1]);

		colour.setText("not a colour");
		// Text that does not parse as a colour keeps the stored int, and a reopened screen still
		// shows the last good colour.
		assertEquals(Color.BLUE, Settings.getInstance().getInt("normalBatteryFill", 0));
		assertEquals("#0000FF", ((EditTextPreference) open().findPreference("normalBatteryFill")).getText());
	}

	@Test
	public void lockedKeyOpensShareAndTheUnlockSurvivesARestart() {
		Constants.BUILD = Constants.Build.PiratedPremium;
		PreferencesActivity preferences = open();
		((ListPreference) preferences.findPreference("animationSpeed")).setValue("2");

		IntentForResult share = shadowOf(preferences).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), share.intent.getComponent().getClassName());
		assertEquals("animationSpeed", share.intent.getStringExtra("upgradeFeature"));
		// The OK result carries the request's extras back, and the feature they name is what gets
		// unlocked.
		shadowOf(preferences).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtras(share.intent));
		assertEquals("animationSpeed", Config.UNLOCKED_FEATURES);

		// Clearing the static and rerunning Application.onCreate shows that the unlock and the
		// chosen value were persisted, not only held in memory.
		Config.UNLOCKED_FEATURES = null;
		((Application) app).onCreate();
		assertEquals("animationSpeed", Config.UNLOCKED_FEATURES);
		assertEquals("2", Settings.getInstance().getString("animationSpeed", null));
	}

	@Test
	public void withAnotherFeatureUnlockedALockedKeyIsResetAndTheUpgradeOffered() {
		Constants.BUILD = Constants.Build.PiratedPremium;
		Config.UNLOCKED_FEATURES = "lowBatteryFill";
		PreferencesActivity preferences = open();

		// The unlocked feature itself may change.
		((EditTextPreference) preferences.findPreference("lowBatteryFill")).setText("#00FF00");
		assertEquals(Color.GREEN, Settings.getInstance().getInt("lowBatteryFill", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		((ListPreference) preferences.findPreference("animationSpeed")).setValue("2");
		// With a different feature already unlocked, this key goes back to 0 and an upgrade dialog
		// opens instead of the share screen.
		assertEquals("0", Settings.getInstance().getString("animationSpeed", null));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(preferences.getString(R.string.upgradeTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(preferences).getNextStartedActivityForResult());
	}

	@Test
	public void notificationSettingShowsAndRemovesTheLevelNotification() {
		battery(57, BatteryManager.BATTERY_PLUGGED_AC);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		CheckBoxPreference enabled = (CheckBoxPreference) open().findPreference("notificationEnabled");

		enabled.setChecked(true);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// At level 57 on AC the text is the notification text, the level with a percent sign, then
		// the charging text.
		assertEquals(app.getString(R.string.notificationText) + " 57% " + app.getString(R.string.notificationCharging),
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		enabled.setChecked(false);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}
}
