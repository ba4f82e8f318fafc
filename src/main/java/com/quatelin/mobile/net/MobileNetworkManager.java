/*
 * Adds the Android wifi service to NetworkManager, looked up through AndroidApplication's static
 * context when a manager is built.
 */
package com.quatelin.mobile.net;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.quatelin.mobile.application.AndroidApplication;
import com.quatelin.net.NetworkManager;

/**
 * The NetworkManager of an Android device.
 */
public class MobileNetworkManager extends NetworkManager {

	/** The device's wifi service, set when the manager is created. */
	public static WifiManager wifiManager = null;

	/**
	 * Constructor; takes the wifi service of the running application.
	 */
	public MobileNetworkManager() {
		// getContext returns null before the application is constructed, which makes this line
		// throw, and each new manager replaces the shared field.
		wifiManager = (WifiManager) AndroidApplication.getContext().getSystemService(Context.WIFI_SERVICE);
	}
}
