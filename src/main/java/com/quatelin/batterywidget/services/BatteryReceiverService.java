/*
 * Runs a long-lived battery monitor. One static receiver passes each battery broadcast to its
 * listeners, this service among them, and only then calls onBatteryChanged. The listener callbacks
 * just record level and charging, and onBatteryChanged then compares the new low and full flags
 * with the old ones, so that order matters. The static methods share the receiver and the
 * notification id, so they work at any time. Live broadcasts arrive only between onCreate and
 * onDestroy, while requestAllUpdates replays the sticky one whenever it is called.
 */
package com.quatelin.batterywidget.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import com.quatelin.batterywidget.Application;
import com.quatelin.batterywidget.Config;
import com.quatelin.batterywidget.activities.MainActivity;
import com.quatelin.mobile.R;
import com.quatelin.mobile.config.Settings;
import com.quatelin.mobile.listeners.BatteryInfoListener;
import com.quatelin.mobile.receivers.BatteryInfoReceiver;
import com.quatelin.mobile.utils.MobileUtils;

/**
 * Keeps receiving the battery broadcasts and hands them to the listeners added here. It also keeps
 * the status-bar notification up to date and speaks the low and full battery messages. The static
 * methods work before the service has started: the receiver and its listeners are static.
 */
public class BatteryReceiverService extends Service implements BatteryInfoListener {

	private static final int NOTIFICATION_ID = 1;

	/**
	 * Set in onCreate and cleared in onDestroy. Broadcasts replayed while it is null still reach
	 * the listeners but run no notification or speech check.
	 */
	private static BatteryReceiverService instance = null;

	/**
	 * Once the receiver has handed one broadcast to every listener, the service checks the new
	 * state as a whole.
	 */
	private static BatteryInfoReceiver receiver = new BatteryInfoReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if (instance != null)
				instance.onBatteryChanged();
		}
	};

	private TextToSpeech talker = null;

	private int level = 0;
	private boolean charging = false;
	private boolean low = false;
	private boolean full = false;
	private boolean firstBroadcast = true;

	public static void addListener(BatteryInfoListener listener) {
		receiver.addListener(listener);
	}

	public static void removeListener(BatteryInfoListener listener) {
		receiver.removeListener(listener);
	}

	/**
	 * Hands the current battery state, the last sticky broadcast, to every listener again.
	 */
	public static void requestAllUpdates(Context context) {
		// A null receiver registers nothing; the call returns the last sticky battery intent, or
		// null if none has been sent, and the null case is skipped.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null)
			receiver.onReceive(context, battery);
	}

	public static void requestAllUpdates() {
		requestAllUpdates(Application.getContext());
	}

	/**
	 * Shows, or brings up to date, the status-bar notification of the level and charging state.
	 */
	public static void enableNotification() {
		Context context = Application.getContext();
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// The level comes from MobileUtils, but the charging suffix comes from EXTRA_PLUGGED in
		// the sticky intent. Any nonzero plug type, AC or USB for example, adds the suffix.
		String text = context.getString(R.string.notificationText) + " " + MobileUtils.getBatteryLevel(context) + "%";
		if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
			text += " " + context.getString(R.string.notificationCharging);

		// Notifying again with the same NOTIFICATION_ID replaces the earlier notification instead
		// of adding another. setOngoing keeps the user from swiping it away.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.notificationicon)
				.setContentTitle(context.getString(R.string.notificationTitle))
				.setContentText(text)
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0))
				.build();

		((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	public static void disableNotification() {
		((NotificationManager) Application.getContext().getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		talker = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
			}
		});

		// The listener is added before registering, so the sticky broadcast delivered on
		// registration sets level and charging before the first onBatteryChanged.
		receiver.addListener(this);
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		if (Settings.getInstance().getBoolean("notificationEnabled", false))
			enableNotification();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		receiver.removeListener(this);
		disableNotification();
		talker.shutdown();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Brings the notification up to date, and speaks when the battery falls to the low threshold
	 * while on battery or reaches 100 while charging. The first broadcast only sets the starting
	 * state.
	 */
	private void onBatteryChanged() {
		Settings settings = Settings.getInstance();

		if (settings.getBoolean("notificationEnabled", false))
			enableNotification();

		// The previous flags are kept so that speech fires only when the battery becomes low or
		// full, not on every broadcast while it stays that way.
		boolean wasLow = low;
		boolean wasFull = full;
		// If the threshold is 15, level 15 on battery is low, but level 15 on a charger is not.
		// Full needs both level 100 and a charger, so the two flags are never true together.
		low = level <= Config.LOW_BATTERY_THRESHOLD && !charging;
		full = level >= 100 && charging;

		// The first broadcast is skipped so that a battery already low or full at start is not
		// announced just because the flags began false.
		if (!firstBroadcast && settings.getBoolean("voiceNotificationEnabled", false)) {
			// QUEUE_ADD lets the message wait behind any speech already playing. The user's saved
			// text, or the default string, is prefixed with Config.USER_NAME.
			if (low && !wasLow)
				talker.speak(Config.USER_NAME + settings.getString("voiceNotificationMsg", getString(R.string.ttsDefault)),
						TextToSpeech.QUEUE_ADD, null);
			else if (full && !wasFull)
				talker.speak(Config.USER_NAME + settings.getString("voiceNotificationFullMsg", getString(R.string.ttsFullDefault)),
						TextToSpeech.QUEUE_ADD, null);
		}
		// Cleared even when voice is off, so turning voice on later still speaks only on real
		// changes.
		firstBroadcast = false;
	}

	@Override
	public void onBatteryLevelChanged(int level, int minutesLeft) {
		this.level = level;
	}

	@Override
	public void onChargerConnected(ChargerType type) {
		// A null type or NONE counts as not charging, so a connect callback can also clear the
		// flag.
		charging = type != null && type != ChargerType.NONE;
	}

	@Override
	public void onChargerDisconnected(ChargerType type) {
		charging = false;
	}

	@Override
	public void onHealthChange(Health health) {
	}

	@Override
	public void onVoltageChange(int voltage) {
	}

	@Override
	public void onTemperatureChange(double temp) {
	}

	@Override
	public void onTechnologyChange(String tech) {
	}
}
