/*
 * Shows the preference screen over a named preferences file and reacts to each change. It reports
 * the changed key and value to the analytics tracker and applies the low-battery threshold and
 * notification toggle. In non-premium builds it resets locked features to their defaults and
 * offers either a share-to-unlock flow or an upgrade dialog. The change listener is attached to
 * Settings only between onStart and onStop, and is detached around its own writes so they do not
 * re-enter it. onActivityResult takes the share flow's outcome and either records the unlocked
 * feature or writes the returned default, then restarts the screen; updateConfig then refreshes
 * config and requests battery updates for keys that affect display.
 */
package com.quatelin.batterywidget.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Button;

import com.quatelin.batterywidget.Application;
import com.quatelin.batterywidget.Config;
import com.quatelin.batterywidget.Constants;
import com.quatelin.batterywidget.services.BatteryReceiverService;
import com.quatelin.crypto.Cryptography;
import com.quatelin.mobile.Device;
import com.quatelin.mobile.R;
import com.quatelin.mobile.config.Settings;

public class PreferencesActivity extends PreferenceActivity {
	/**
	 * Built in onCreate but attached only in onStart; it is also detached for the duration of
	 * onActivityResult.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen reads and writes this named file rather than the app's default preferences
		// file.
		getPreferenceManager().setSharedPreferencesName("fxrAndroidBatteryLevel");
		addPreferencesFromResource(R.xml.preferences);

		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				try {
					// getBoolean throws when the stored value is not a boolean, so reporting falls
					// back to the string value, then the int as hex (e.g. Color.RED, -65536, is
					// reported as "ffff0000"); if all three fail, no value event is sent.
					if (prefs.getBoolean(key, false)) {
						Application.getTracker().trackEvent(Constants.ANALYTICS_BASE + "/preferences", key, "true", 1);
					} else {
						Application.getTracker().trackEvent(Constants.ANALYTICS_BASE + "/preferences", key, "false", 1);
					}
				} catch (Exception e) {
					try {
						Application.getTracker().trackEvent(Constants.ANALYTICS_BASE + "/preferences", key, prefs.getString(key, "-BAD-"), 1);
					} catch (Exception e1) {
						try {
							Application.getTracker().trackEvent(Constants.ANALYTICS_BASE + "/preferences", key, Integer.toHexString(prefs.getInt(key, Color.WHITE)), 1);
						} catch (Exception e2) {
						}
					}
				}
				Application.getTracker().dispatch();

				try {

					if (key.equals("lowBatteryThreshold")) {
						try {
							// The threshold is kept as a string, so text that does not parse
							// resets both Config and storage to 15; e.g. "abc" becomes 15.
							Config.LOW_BATTERY_THRESHOLD = Integer.parseInt(prefs.getString("lowBatteryThreshold", "15"));
						} catch (Exception ne) {
							Config.LOW_BATTERY_THRESHOLD = 15;
							Settings.getInstance().putString(key, "15");
						}
					}

					if (key.equals("notificationEnabled")) {
						if (prefs.getBoolean(key, false)) {
							BatteryReceiverService.enableNotification();
						} else {
							BatteryReceiverService.disableNotification();
						}
					}
					// Locked features are reset without re-entering this listener.
					if (Constants.BUILD != Constants.Build.Premium) {
						prefs.unregisterOnSharedPreferenceChangeListener(this);

						if (!key.equals(Config.UNLOCKED_FEATURES)) {
							// With nothing unlocked yet (null), the user is sent to the share flow
							// carrying the feature's default, and the user's value stays unless
							// that flow fails. Once a feature is unlocked, the default is written
							// at once and the upgrade dialog is shown.
							if (key.equals("animationSpeed")) {
								if (Config.UNLOCKED_FEATURES == null) {
									showShareToUpgrade("animationSpeed", "0");
								} else {
									Settings.getInstance().putString("animationSpeed", "0");
									showUpgradeDialog("animationSpeed");
								}
							} else if (key.equals("normalBatteryFill")) {
								if (Config.UNLOCKED_FEATURES == null) {
									// The colour default travels as an Integer, so
									// showShareToUpgrade stores it as an int extra.
									showShareToUpgrade("normalBatteryFill", -8863948);
								} else {
									Settings.getInstance().putInt("normalBatteryFill", -8863948);
									showUpgradeDialog("normalBatteryFill");
								}
							} else if (key.equals("lowBatteryFill")) {
								if (Config.UNLOCKED_FEATURES == null) {
									showShareToUpgrade("lowBatteryFill", Color.RED);
								} else {
									Settings.getInstance().putInt("lowBatteryFill", Color.RED);
									showUpgradeDialog("lowBatteryFill");
								}
							} else if (key.equals("voiceNotificationMsg")) {
								if (Config.UNLOCKED_FEATURES == null) {
									// Voice defaults come from string resources, so the restored
									// text follows the device locale.
									showShareToUpgrade("voiceNotificationMsg", getString(R.string.ttsDefault));
								} else {
									Settings.getInstance().putString("voiceNotificationMsg", getString(R.string.ttsDefault));
									showUpgradeDialog("voiceNotificationMsg");
								}
							} else if (key.equals("voiceNotificationFullMsg")) {
								if (Config.UNLOCKED_FEATURES == null) {
									showShareToUpgrade("voiceNotificationFullMsg", getString(R.string.ttsFullDefault));
								} else {
									Settings.getInstance().putString("voiceNotificationFullMsg", getString(R.string.ttsFullDefault));
									showUpgradeDialog("voiceNotificationFullMsg");
								}
							}
						}

						prefs.registerOnSharedPreferenceChangeListener(this);
					}
				} catch (Exception npe) {
					// A failure in the threshold, notification or reset steps is only logged;
					// updateConfig below still runs.
					Log.w("WARNING", npe);
				}

				updateConfig(key);
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		Settings.getInstance().registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void onStop() {
		super.onStop();
		Settings.getInstance().unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void onBackPressed() {
		// Back always leads to MainActivity, which is launched after this screen finishes.
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public synchronized void onActivityResult(int callCode, int resultCode, Intent intent) {
		// The writes below must not trigger analytics or resets. The finally block re-attaches the
		// listener even after the early return or an exception.
		Settings.getInstance().unregisterOnSharedPreferenceChangeListener(listener);
		try {
			// A successful share while nothing is unlocked records the feature name as unlocked,
			// both in Config and encrypted with the device id in storage. The locked setting keeps
			// the value the user chose.
			if (intent != null && resultCode == RESULT_OK && Config.UNLOCKED_FEATURES == null) {
				String upgradeFeature = intent.getStringExtra("upgradeFeature");
				if (upgradeFeature == null) {
					return;
				}
				Config.UNLOCKED_FEATURES = upgradeFeature;
				Settings.getInstance().putString(
						"unlockedFeatures",
						Cryptography.getInstance().encrypt(upgradeFeature, Device.getDeviceId(this, "DEVICE_ID_SECRET_PLACEHOLDER")));
			} else if (intent != null) {
				String upgradeFeature = intent.getStringExtra("upgradeFeature");
				Object value = intent.getExtras().get("upgradeFeatureValue");
				// The value's runtime type picks putString or putInt; any other type writes
				// nothing.
				if (value instanceof String) {
					Settings.getInstance().putString(upgradeFeature, (String) value);
				} else if (value instanceof Integer) {
					Settings.getInstance().putInt(upgradeFeature, (Integer) value);
				}
				updateConfig(upgradeFeature);
				// Finishing and relaunching with no transition redraws the preferences with the
				// stored values.
				finish();
				overridePendingTransition(0, 0);
				startActivity(getIntent());
			}
		} catch (Exception e) {
			Log.w("WARNING", e);
		} finally {
			Settings.getInstance().registerOnSharedPreferenceChangeListener(listener);
		}
	}

	private void updateConfig(String key) {
		// Only these four keys reload Application config and ask BatteryReceiverService for
		// updates; other keys, such as animationSpeed, trigger nothing here.
		if (key.equals("normalBatteryFill")
				|| key.equals("lowBatteryFill")
				|| key.equals("lowBatteryThreshold")
				|| key.equals("voiceNotificationUserName")) {
			Application.updateConfig();

			BatteryReceiverService.requestAllUpdates();
		}
	}

	/**
	 * The default is put as a typed extra so onActivityResult can read it back as a String or
	 * Integer. The request code 0 is not checked on return.
	 */
	private void showShareToUpgrade(String feature, Object value) {
		Intent i = new Intent(this, FacebookActivity.class);
		i.putExtra("displayMessage", getString(R.string.facebookShareUpgradePopupBody));
		i.putExtra("upgradeFeature", feature);
		if (value instanceof String) {
			i.putExtra("upgradeFeatureValue", (String) value);
		} else if (value instanceof Integer) {
			i.putExtra("upgradeFeatureValue", (Integer) value);
		}
		startActivityForResult(i, 0);
	}

	/**
	 * Each of the three exits logs its outcome with source as the label, then closes this screen.
	 * Accepting opens Constants.UPGRADE_URI, while declining or cancelling relaunches the
	 * preferences.
	 */
	private void showUpgradeDialog(final String source) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(getString(R.string.upgradeTitle));
		alert.setMessage(getString(R.string.upgradeBody));
		alert.setButton(getString(R.string.upgradeBtn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Application.getTracker().trackEvent(Constants.ANALYTICS_BASE + "/application/upgrade", "accepted", source, 1);
				Application.getTracker().dispatch();
				finish();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.UPGRADE_URI)));
			}
		});
		alert.setButton2(getString(R.string.noThanks), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Application.getTracker().trackEvent(Constants.ANALYTICS_BASE + "/application/upgrade", "denied", source, 1);
				Application.getTracker().dispatch();
				finish();
				overridePendingTransition(0, 0);
				startActivity(getIntent());
			}
		});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				Application.getTracker().trackEvent(Constants.ANALYTICS_BASE + "/application/upgrade", "canceledWindow", source, 1);
				Application.getTracker().dispatch();
				finish();
				overridePendingTransition(0, 0);
				startActivity(getIntent());
			}
		});
		alert.show();

		// The buttons are looked up only after show(), since the dialog builds its views then.
		Button btn1 = (Button) alert.findViewById(android.R.id.button1);
		btn1.getBackground().setColorFilter(0xFFFFA800, PorterDuff.Mode.MULTIPLY);
		btn1.setTextColor(Color.WHITE);

		Button btn2 = (Button) alert.findViewById(android.R.id.button2);
		// Dims the negative button: background alpha 75 of 255, and text recoloured with the same
		// alpha and its original RGB.
		btn2.getBackground().setAlpha(75);
		int defaultBtnColor = btn2.getTextColors().getDefaultColor();
		btn2.setTextColor(Color.argb(75, Color.red(defaultBtnColor), Color.green(defaultBtnColor), Color.blue(defaultBtnColor)));
	}

}
