/*
 * Turns each ACTION_BATTERY_CHANGED intent into BatteryInfoListener callbacks. onReceive reads all
 * the extras once and converts them: level to percent, plugged to ChargerType, health to Health,
 * and tenths of a degree to degrees. It then calls every callback on each listener in turn,
 * whether or not the value changed. The listener list is guarded by this object's lock: add and
 * remove are synchronized, and onReceive takes a snapshot under the same lock.
 */
package com.quatelin.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.quatelin.mobile.listeners.BatteryInfoListener;
import com.quatelin.mobile.listeners.BatteryInfoListener.ChargerType;
import com.quatelin.mobile.listeners.BatteryInfoListener.Health;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the battery broadcast (ACTION_BATTERY_CHANGED) and hands every value it carries to the
 * listeners.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {

	/** Listeners, in the order they were added. */
	private List<BatteryInfoListener> listeners = new ArrayList<BatteryInfoListener>();

	/**
	 * Adds a listener; adding it again has no effect.
	 * 
	 * @param listener the listener.
	 */
	public synchronized void addListener(BatteryInfoListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Removes a listener.
	 * 
	 * @param listener the listener.
	 */
	public synchronized void removeListener(BatteryInfoListener listener) {
		listeners.remove(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action that reach this receiver are ignored.
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
			return;

		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		// The scale defaults to 100, so when the scale is missing the level is read as a percent
		// already.
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A level of 45 on a scale of 50 gives 90. A zero or negative scale passes the raw level
		// through, which avoids dividing by zero.
		int percent = scale > 0 ? level * 100 / scale : level;

		ChargerType charger = toChargerType(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
		Health health = toHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
		int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		// The broadcast gives tenths of a degree Celsius.
		double temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
		// This is null when the intent carries no technology extra, and it is passed on as null.
		String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

		// A copy, so listeners may add or remove listeners while they are called.
		List<BatteryInfoListener> current;
		synchronized (this) {
			current = new ArrayList<BatteryInfoListener>(listeners);
		}

		for (BatteryInfoListener listener : current) {
			// The broadcast carries no estimate of the time left.
			listener.onBatteryLevelChanged(percent, -1);

			// A plugged value of 0 maps to NONE and takes the disconnected callback; every other
			// source takes the connected one.
			if (charger == ChargerType.NONE)
				listener.onChargerDisconnected(charger);
			else
				listener.onChargerConnected(charger);

			listener.onHealthChange(health);
			listener.onVoltageChange(voltage);
			listener.onTemperatureChange(temperature);
			listener.onTechnologyChange(technology);
		}
	}

	/**
	 * @param plugged the EXTRA_PLUGGED value.
	 * @return the charger type; a source other than USB or wireless counts as AC.
	 */
	private static ChargerType toChargerType(int plugged) {
		switch (plugged) {
			case 0: return ChargerType.NONE;
			case BatteryManager.BATTERY_PLUGGED_USB: return ChargerType.USB;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS: return ChargerType.WIRELESS;
			// Covers BATTERY_PLUGGED_AC and any value not listed above, such as a combination of
			// flags.
			default: return ChargerType.AC;
		}
	}

	/**
	 * @param health the EXTRA_HEALTH value.
	 * @return the health; values it doesn't know are UNKNOWN.
	 */
	private static Health toHealth(int health) {
		switch (health) {
			case BatteryManager.BATTERY_HEALTH_GOOD: return Health.GOOD;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT: return Health.OVERHEAT;
			case BatteryManager.BATTERY_HEALTH_DEAD: return Health.DEAD;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: return Health.OVER_VOLTAGE;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: return Health.UNSPECIFIED_FAILURE;
			case BatteryManager.BATTERY_HEALTH_COLD: return Health.COLD;
			// BATTERY_HEALTH_UNKNOWN, which is also the default when the extra is missing, has no
			// case of its own and ends up here.
			default: return Health.UNKNOWN;
		}
	}
}
