/*
 * Covers the main screen: start under the licence check, battery updates through
 * BatteryReceiverService, the info toggle, share, quick access, the spoken welcome and the exit
 * sequence. Every screen is built through launch and kept in screens, so leave can pause, stop and
 * destroy it after each test. Battery states come from battery(level, plugged) and time from idle.
 * A test therefore sets the battery before launching and idles before checking anything the intro
 * delays.
 */
package com.quatelin.batterywidget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;

import com.quatelin.batterywidget.AppHarness;
import com.quatelin.batterywidget.Config;
import com.quatelin.batterywidget.Constants;
import com.quatelin.batterywidget.services.BatteryReceiverService;
import com.quatelin.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

	private List<ActivityController<MainActivity>> screens = new ArrayList<ActivityController<MainActivity>>();

	private ActivityController<MainActivity> launch(Intent intent) {
		screens.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
		return screens.get(screens.size() - 1);
	}

	/** Leaves every screen, so that none stays a listener of the service. */
	@After
	public void leave() {
		for (ActivityController<MainActivity> screen : screens)
			screen.pause().stop().destroy();
	}

	/** The screen after the licence refusal, as the restart launches it. */
	private MainActivity launchPirated() {
		// The build is set before launch so the screen is not sent through the licence refusal and
		// restart; idle(10) lets the intro finish before the test acts.
		Constants.BUILD = Constants.Build.PiratedPremium;
		MainActivity main = launch(null).get();
		idle(10);
		return main;
	}

	@Test
	public void startRefusedByLicenceRunsAsPiratedWithLevelUpgradeAndAds() {
		battery(50, 0);
		// With the default build the launch is refused: the build switches to PiratedPremium, the
		// battery service is started and this screen finishes after starting a new MainActivity.
		ActivityController<MainActivity> first = launch(null);

		assertEquals(Constants.Build.PiratedPremium, Constants.BUILD);
		assertTrue(first.get().isFinishing());
		assertEquals(BatteryReceiverService.class.getName(), shadowOf(first.get()).getNextStartedService().getComponent().getClassName());
		Intent restart = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		MainActivity main = launch(restart).get();
		// Ads stay hidden until the intro has run, which idle(10) below lets happen.
		assertEquals(View.GONE, visibility(main, R.id.adView));
		idle(10);

		// Checked once: the restarted screen stays.
		assertFalse(main.isFinishing());
		assertEquals("50", text(main, R.id.batteryText));
		// 50 is above the stored threshold (15) though below Config's own default (80).
		assertSame(Config.NORMAL_BATTERY_FILL, main.findViewById(R.id.batteryFill).getBackground());
		assertEquals(View.VISIBLE, visibility(main, R.id.upgrade));
		assertEquals(View.VISIBLE, visibility(main, R.id.adView));
	}

	@Test
	public void batteryEventsReachTheScreenThroughTheService() {
		battery(10, 0);
		MainActivity main = launchPirated();
		// Before the service runs, the screen has the current values from requestAllUpdates.
		assertEquals(main.getString(R.string.notCharging), text(main, R.id.batteryCharging));
		// At level 10 the low fill is used and the level text flashes, because 10 is below the
		// stored threshold of 15.
		assertSame(Config.LOW_BATTERY_FILL, main.findViewById(R.id.batteryFill).getBackground());
		assertTrue(animating(main.findViewById(R.id.batteryText)));

		// The service is created after launch, so from here on battery events reach the screen
		// only through it.
		ServiceController<BatteryReceiverService> service = Robolectric.buildService(BatteryReceiverService.class).create();
		battery(50, BatteryManager.BATTERY_PLUGGED_USB);
		idle(5);
		assertEquals(main.getString(R.string.charging) + " USB", text(main, R.id.batteryCharging));
		assertEquals(main.getString(R.string.health) + " GOOD", text(main, R.id.batteryHealth));
		assertEquals("4100" + main.getString(R.string.voltage), text(main, R.id.batteryVoltage));
		// The harness's 25 °C shows as 77 °F (25 × 9 / 5 + 32); both are formatted with the
		// default-locale %.1f so the decimal mark matches.
		assertEquals(String.format("%.1f", 25.0) + main.getString(R.string.degreeC) + " / " + String.format("%.1f", 77.0)
				+ main.getString(R.string.degreeF), text(main, R.id.batteryTemperature));
		assertEquals("Li-ion " + main.getString(R.string.battery), text(main, R.id.batteryTechnology));
		assertEquals("50", text(main, R.id.batteryText));
		assertSame(Config.NORMAL_BATTERY_FILL, main.findViewById(R.id.batteryFill).getBackground());
		// On a charger at 50 the level text stops flashing and the fill animates instead;
		// unplugging below stops the fill again.
		assertFalse(animating(main.findViewById(R.id.batteryText)));
		assertTrue(animating(main.findViewById(R.id.batteryFill)));

		battery(50, 0);
		idle(5);
		assertEquals(main.getString(R.string.notCharging), text(main, R.id.batteryCharging));
		assertFalse(animating(main.findViewById(R.id.batteryFill)));
		// A connect callback without a charger is a disconnect
		main.onChargerConnected(MainActivity.ChargerType.NONE);
		// A null charger type is handled like NONE, leaving the screen not charging and the fill
		// still.
		main.onChargerConnected(null);
		assertEquals(main.getString(R.string.notCharging), text(main, R.id.batteryCharging));
		assertFalse(animating(main.findViewById(R.id.batteryFill)));
		service.destroy();
	}

	@Test
	public void lowUnpluggedLevelReachesTheTextWhileItFlashes() {
		// Starting on wireless at 71 makes the drop to 12 unplugged a change into the low state;
		// the next level, 11, must still replace the text while the flash runs.
		battery(71, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		MainActivity main = launchPirated();
		ServiceController<BatteryReceiverService> service = Robolectric.buildService(BatteryReceiverService.class).create();
		battery(12, 0);
		idle(3);
		assertEquals("12", text(main, R.id.batteryText));
		battery(11, 0);
		idle(3);
		assertEquals("11", text(main, R.id.batteryText));
		assertTrue(animating(main.findViewById(R.id.batteryText)));
		service.destroy();
	}

	@Test
	public void tapOnTheBatteryShowsAndHidesTheInfo() {
		battery(50, 0);
		Constants.BUILD = Constants.Build.PiratedPremium;
		MainActivity main = launch(null).get();
		int[] info = { R.id.batteryText2, R.id.batteryCharging, R.id.batteryTemperature, R.id.batteryVoltage,
				R.id.batteryTechnology, R.id.batteryHealth };

		// Ignored while the intro runs.
		main.findViewById(R.id.batteryImage).performClick();
		idle(10);
		assertEquals(View.INVISIBLE, visibility(main, R.id.batteryHealth));

		// After the intro a tap swaps the level text for the six info views, and the next tap
		// swaps them back.
		main.findViewById(R.id.batteryImage).performClick();
		idle(10);
		for (int id : info)
			assertEquals(View.VISIBLE, visibility(main, id));
		assertEquals(View.INVISIBLE, visibility(main, R.id.batteryText));

		main.findViewById(R.id.batteryImage).performClick();
		idle(10);
		for (int id : info)
			assertEquals(View.INVISIBLE, visibility(main, id));
		assertEquals(View.VISIBLE, visibility(main, R.id.batteryText));
	}

	@Test
	public void shareOpensTheChooserWithSubjectAndBody() {
		battery(50, 0);
		MainActivity main = launchPirated();
		main.findViewById(R.id.share).performClick();

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser intent as EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.shareSubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.shareBody), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuIconAndMenuKeyOpenQuickAccess() {
		battery(50, 0);
		MainActivity main = launchPirated();
		main.findViewById(R.id.menu).performClick();
		assertEquals(QuickAccessActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		View window = main.getWindow().getDecorView();
		// MENU is sent as a down and up pair on the decor view, as a hardware key arrives; each
		// getNextStartedActivity takes one start off the queue, so this second check sees only the
		// key's start.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(QuickAccessActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void welcomeIsSpokenOnTheFirstRunOnly() {
		battery(50, 0);
		Constants.BUILD = Constants.Build.PiratedPremium;
		ActivityController<MainActivity> first = launch(null);
		TextToSpeech talker = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow never calls onInit by itself, so the test does, and the welcome is spoken
		// then.
		shadowOf(talker).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(first.get().getString(R.string.welcomeMessage), shadowOf(talker).getLastSpokenText());

		launch(null);
		// A second launch makes no new TextToSpeech, so the welcome is not spoken again.
		assertSame(talker, ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void backRunsTheExitSequenceThenFinishes() {
		battery(50, 0);
		Constants.BUILD = Constants.Build.PiratedPremium;
		MainActivity main = launch(null).get();
		// Ignored while the intro runs.
		main.onBackPressed();
		idle(10);
		assertFalse(main.isFinishing());
		assertEquals(View.VISIBLE, visibility(main, R.id.adView));

		// The second back hides the ad at once, but the screen finishes only after the exit
		// sequence has run on the clock.
		main.onBackPressed();
		assertEquals(View.GONE, visibility(main, R.id.adView));
		assertFalse(main.isFinishing());
		idle(10);
		assertTrue(main.isFinishing());
	}
}
