/*
 * Converts Celsius to Fahrenheit; 25 gives 25 * 9 / 5 + 32 = 77.
 */
package com.quatelin.utils;

public class TemperatureUtils {

	public static double celsiusToFahrenheit(double celsius) {
		return celsius * 9 / 5 + 32;
	}
}
