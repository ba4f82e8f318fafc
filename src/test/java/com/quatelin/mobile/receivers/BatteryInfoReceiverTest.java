/*
 * Tests that BatteryInfoReceiver turns an ACTION_BATTERY_CHANGED broadcast into calls on its
 * listeners. broadcast() sends a sticky intent with fixed level, health, voltage, temperature and
 * technology extras and a chosen plug state. It then idles the looper so the registered receiver
 * gets the intent. The listener writes each callback as a string, so one list shows both which
 * calls came and their order.
 */
package com.quatelin.mobile.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;

import com.quatelin.mobile.listeners.BatteryInfoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoReceiverTest {

	private final List<String> calls = new ArrayList<String>();

	private final BatteryInfoListener listener = new BatteryInfoListener() {
		public void onBatteryLevelChanged(int level, int minutesLeft) {
			calls.add("level " + level + " " + minutesLeft);
		}

		public void onChargerConnected(ChargerType type) {
			calls.add("connected " + type);
		}

		public void onChargerDisconnected(ChargerType type) {
			calls.add("disconnected " + type);
		}

		public void onHealthChange(Health health) {
			calls.add("health " + health);
		}

		public void onVoltageChange(int voltage) {
			calls.add("voltage " + voltage);
		}

		public void onTemperatureChange(double temp) {
			calls.add("temperature " + temp);
		}

		public void onTechnologyChange(String tech) {
			calls.add("technology " + tech);
		}
	};

	private static void broadcast(Context context, int plugged) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Level 120 on a scale of 200 is reported as 60 percent.
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 120);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT);
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
		// The extra is in tenths of a degree, so 315 reaches the listener as 31.5.
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
		battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		context.sendStickyBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void turnsTheBatteryBroadcastIntoListenerCalls() {
		Context context = RuntimeEnvironment.getApplication();
		BatteryInfoReceiver receiver = new BatteryInfoReceiver();
		receiver.addListener(listener);
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		broadcast(context, BatteryManager.BATTERY_PLUGGED_USB);
		// The first reading gives -1 minutes left. The calls come in this fixed order: level,
		// charger, health, voltage, temperature, technology.
		assertEquals(List.of("level 60 -1", "connected USB", "health OVERHEAT", "voltage 4100", "temperature 31.5",
				"technology Li-ion"), calls);

		calls.clear();
		// Plug state 0 after USB is reported as a disconnect with type NONE, the second call of
		// the reading.
		broadcast(context, 0);
		assertEquals("disconnected NONE", calls.get(1));

		calls.clear();
		receiver.removeListener(listener);
		broadcast(context, BatteryManager.BATTERY_PLUGGED_AC);
		// Once the listener is removed, even a switch to AC produces no calls.
		assertEquals(0, calls.size());
	}
}
