/*
 * Tests the Settings singleton. An object value such as a list of Dimension must round-trip
 * through put and get, and boolean writes must land in the "fxrAndroidBatteryLevel" shared
 * preferences file. Registered change listeners must hear each key in write order. get must hand
 * back the given default for a key never written, and an unregistered listener must hear nothing
 * more.
 */
package com.quatelin.mobile.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatelin.gui.Dimension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void roundTripsObjectsInThePreferenceScreensFileAndTellsListeners() {
		Settings settings = Settings.getInstance();
		final List<String> changed = new ArrayList<String>();
		SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				changed.add(key);
			}
		};
		settings.registerOnSharedPreferenceChangeListener(listener);

		ArrayList<Dimension> sizes = new ArrayList<Dimension>();
		sizes.add(new Dimension(120, 80));
		settings.put("imageScale", sizes);
		settings.putBoolean("notificationEnabled", true);

		@SuppressWarnings("unchecked")
		List<Dimension> read = (List<Dimension>) settings.get("imageScale", null);
		assertEquals(120, read.get(0).width);
		assertEquals(80, read.get(0).height);
		// One notification per write, in the order the keys were written.
		assertEquals(List.of("imageScale", "notificationEnabled"), changed);
		assertTrue(RuntimeEnvironment.getApplication()
				.getSharedPreferences("fxrAndroidBatteryLevel", Context.MODE_PRIVATE).getBoolean("notificationEnabled", false));

		Object none = new Object();
		// For a key that was never written, the default comes back as the very same object.
		assertSame(none, settings.get("masterAlbumList", none));

		settings.unregisterOnSharedPreferenceChangeListener(listener);
		settings.remove("imageScale");
		// Still two, because the listener was unregistered before the remove.
		assertEquals(2, changed.size());
	}
}
