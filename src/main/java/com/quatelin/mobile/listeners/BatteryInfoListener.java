/*
 * Callbacks for the battery state; BatteryInfoReceiver calls every one of them, in a fixed order,
 * on each battery broadcast, with the charger and health values mapped from BatteryManager
 * constants.
 */
package com.quatelin.mobile.listeners;

/**
 * Receives the battery state.
 */
public interface BatteryInfoListener {

	/** Power source the battery charges from. */
	public enum ChargerType {
		NONE, AC, USB, WIRELESS
	}

	/** Battery health. */
	public enum Health {
		UNKNOWN, GOOD, OVERHEAT, DEAD, OVER_VOLTAGE, UNSPECIFIED_FAILURE, COLD
	}

	/**
	 * @param level the battery level in percent.
	 * @param minutesLeft the estimated minutes left, -1 when there is no estimate.
	 */
	public void onBatteryLevelChanged(int level, int minutesLeft);

	/**
	 * @param type the power source.
	 */
	public void onChargerConnected(ChargerType type);

	/**
	 * @param type {@link ChargerType#NONE}.
	 */
	public void onChargerDisconnected(ChargerType type);

	/**
	 * Receives UNKNOWN for any health value the receiver has no mapping for, including a missing
	 * extra.
	 */
	public void onHealthChange(Health health);

	/**
	 * @param voltage the voltage in millivolts.
	 */
	public void onVoltageChange(int voltage);

	/**
	 * @param temp the temperature in degrees Celsius.
	 */
	public void onTemperatureChange(double temp);

	/**
	 * @param tech the battery technology, e.g. "Li-ion".
	 */
	public void onTechnologyChange(String tech);
}
