/*
 * Tests that SensorUtils.calculateDeviceOrientation maps the x and y gravity values of a
 * SensorEvent to one of 0, 90, 180 or 270 degrees.
 */
package com.quatelin.mobile.sensor;

import static org.junit.Assert.*;

import android.hardware.SensorEvent;

import org.junit.Test;

public class SensorUtilsTest {

    @Test
    public void orientationFollowsGravity() {
        assertEquals(0, orientation(-3f, 6.5f));
        assertEquals(180, orientation(3f, -6.5f));
        // Each case reaches a different one of the four results.
        assertEquals(270, orientation(-1f, 6.4f));
        assertEquals(90, orientation(0f, -6.4f));
    }

    private static short orientation(float x, float y) {
        // Only x and y vary; z is always 0.
        return SensorUtils.calculateDeviceOrientation(new SensorEvent(null, 0, 0, new float[] { x, y, 0f }));
    }
}
