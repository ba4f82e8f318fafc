/*
 * Shows a short strip at the bottom of the screen with a battery fill image and four menu buttons.
 * It closes on any unconsumed touch, on the menu key, and whenever it pauses. onCreate sizes and
 * places the window, picks the low or normal fill by comparing the current battery level with
 * Config.LOW_BATTERY_THRESHOLD, and wires buttons that log a page view before opening battery
 * usage, display settings, the about screen or preferences. onStart reveals the buttons, at once
 * or staggered with an entry animation. The "animationsEnabled" setting also controls the open and
 * close transitions.
 */
package com.quatelin.batterywidget.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.quatelin.batterywidget.Application;
import com.quatelin.batterywidget.Config;
import com.quatelin.batterywidget.Constants;
import com.quatelin.mobile.R;
import com.quatelin.mobile.config.Settings;
import com.quatelin.mobile.gui.GuiMobileUtils;
import com.quatelin.mobile.utils.MobileGraphicUtils;
import com.quatelin.mobile.utils.MobileUtils;

public class QuickAccessActivity extends Activity {
	private ImageView fillArea = null;
	private Button menuBattery = null;
	private Button menuDisplay = null;
	private Button menuSettings = null;
	private Button menuAbout = null;

	private long offDuration = 0;
	private Settings settings = Settings.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is 72 pixels tall and offset by screenHeight - 72; e.g. an 800-pixel screen
		// gives y = 728.
		getWindow().getAttributes().height = 72;
		getWindow().getAttributes().y = (GuiMobileUtils.screenHeight - 72);
		if (settings.getBoolean("animationsEnabled", true)) {
			// Set in onCreate so the slide-in replaces the default transition for this launch.
			overridePendingTransition(R.anim.quickaccesson, 0);
		}
		setContentView(R.layout.quickaccess);

		fillArea = (ImageView) findViewById(R.id.batteryFill);
		menuBattery = (Button) findViewById(R.id.menuBattery);
		menuDisplay = (Button) findViewById(R.id.menuDisplay);
		menuAbout = (Button) findViewById(R.id.menuAbout);
		menuSettings = (Button) findViewById(R.id.menuSettings);

		offDuration = AnimationUtils.loadAnimation(this, R.anim.quickaccessoff).getDuration();

		final int currentBatteryLevel = MobileUtils.getBatteryLevel(this);
		// The comparison is inclusive, so with a threshold of 15 a level of exactly 15 shows the
		// low fill.
		if (currentBatteryLevel <= Config.LOW_BATTERY_THRESHOLD) {
			fillArea.setBackgroundDrawable(MobileGraphicUtils.cloneDrawable(Config.LOW_BATTERY_FILL));
		} else {
			fillArea.setBackgroundDrawable(MobileGraphicUtils.cloneDrawable(Config.NORMAL_BATTERY_FILL));
		}

		menuBattery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Application.getTracker().trackPageView(Constants.ANALYTICS_BASE + "/application/menu/usage");
				Application.getTracker().dispatch();
				// Implicit system actions: if no activity handles one, the tap is only logged.
				try {
					startActivity(new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
				} catch (ActivityNotFoundException e) {
					Log.w("WARNING", e);
				}
			}
		});

		menuDisplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Application.getTracker().trackPageView(Constants.ANALYTICS_BASE + "/application/menu/display");
				Application.getTracker().dispatch();
				try {
					startActivity(new Intent("android.settings.DISPLAY_SETTINGS"));
				} catch (ActivityNotFoundException e) {
					Log.w("WARNING", e);
				}
			}
		});

		menuAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Application.getTracker().trackPageView(Constants.ANALYTICS_BASE + "/application/menu/about");
				Application.getTracker().dispatch();
				startActivity(new Intent(QuickAccessActivity.this, AboutActivity.class));
			}
		});

		menuSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Application.getTracker().trackPageView(Constants.ANALYTICS_BASE + "/application/menu/settings");
				Application.getTracker().dispatch();
				startActivity(new Intent(QuickAccessActivity.this, PreferencesActivity.class));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		Application.getTracker().trackPageView(Constants.ANALYTICS_BASE + "/application/menu");
		Application.getTracker().dispatch();
		// With animations off, all four buttons become visible together. Otherwise they appear in
		// the order battery, display, about, settings, at one to four times
		// ANIMATE_QUICKACCESS_BUTTON_DELAY.
		if (!settings.getBoolean("animationsEnabled", true)) {
			menuBattery.setVisibility(Button.VISIBLE);
			menuDisplay.setVisibility(Button.VISIBLE);
			menuSettings.setVisibility(Button.VISIBLE);
			menuAbout.setVisibility(Button.VISIBLE);
		} else {
			menuBattery.postDelayed(new Runnable() {
				public void run() {
					menuBattery.setVisibility(Button.VISIBLE);
					menuBattery.startAnimation(AnimationUtils.loadAnimation(QuickAccessActivity.this, R.anim.quickaccessbuttonon));
				}
			}, Config.ANIMATE_QUICKACCESS_BUTTON_DELAY);
			menuDisplay.postDelayed(new Runnable() {
				public void run() {
					menuDisplay.setVisibility(Button.VISIBLE);
					menuDisplay.startAnimation(AnimationUtils.loadAnimation(QuickAccessActivity.this, R.anim.quickaccessbuttonon));
				}
			}, Config.ANIMATE_QUICKACCESS_BUTTON_DELAY * 2);
			menuAbout.postDelayed(new Runnable() {
				public void run() {
					menuAbout.setVisibility(Button.VISIBLE);
					menuAbout.startAnimation(AnimationUtils.loadAnimation(QuickAccessActivity.this, R.anim.quickaccessbuttonon));
				}
			}, Config.ANIMATE_QUICKACCESS_BUTTON_DELAY * 3);
			menuSettings.postDelayed(new Runnable() {
				public void run() {
					menuSettings.setVisibility(Button.VISIBLE);
					menuSettings.startAnimation(AnimationUtils.loadAnimation(QuickAccessActivity.this, R.anim.quickaccessbuttonon));
				}
			}, Config.ANIMATE_QUICKACCESS_BUTTON_DELAY * 4);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a button reach here, so tapping the strip's background closes
		// it.
		finish();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown; the menu key just closes the strip.
		finish();
		return false;
	}

	@Override
	public void onPause() {
		// The exit transition is set before finish. Finishing on every pause means launching any
		// button's target also closes the strip.
		if (settings.getBoolean("animationsEnabled", true)) {
			overridePendingTransition(0, R.anim.quickaccessoff);
		}
		finish();
		super.onPause();
	}
}
