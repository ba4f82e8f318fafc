package com.quatelin.mobile.sensor;

import android.hardware.SensorEvent;

/**
 * Collection of utilities around android.hardware sensor routines
 * 
 */
public class SensorUtils {

    /**
     * Calculate the device orientation relative to the ground.
	 *  
	 * @param event Sensor event 
     *  
	 * @return 0, 90, 180 or 270 representing the device orientation
	 */
	public static short calculateDeviceOrientation (SensorEvent event) {

		float   x = event.values[0];
		float   y = event.values[1];
		
		// Thresholds are inclusive: y of 6.5 gives 0 and y of -6.5 gives 180. Between them only
		// the sign of x decides, and x of exactly 0 gives 90.
		if (y >= 6.5) {
		    return 0;
		} else if (y <= -6.5) {
		    return 180;
		} else {
		    if (x < 0) { 
		        return 270;
		    } else {
		        return 90;
		    }
		}
	}
}
