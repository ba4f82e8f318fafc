/*
 * Android implementation of OS: each call for the hardware returns a new SystemHardware, and
 * shutdown and reboot always report false without attempting anything.
 */
package com.quatelin.mobile.os;

import com.quatelin.os.OS;
import com.quatelin.os.SystemHardware;

/**
 * The OS of Android devices.
 */
public class MobileOS extends OS {

	@Override
	public SystemHardware getSystemHardware() throws Exception {
		return new SystemHardware();
	}

	/**
	 * Android lets only system apps shut the device down.
	 * 
	 * @return false
	 */
	@Override
	public boolean shutDown() {
		return false;
	}

	/**
	 * Android lets only system apps restart the device.
	 * 
	 * @return false
	 */
	@Override
	public boolean reboot() {
		return false;
	}
}
