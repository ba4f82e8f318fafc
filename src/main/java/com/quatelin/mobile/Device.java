/*
 * Derives a device id for each use by hashing the Android id.
 */
package com.quatelin.mobile;

import android.content.Context;
import android.provider.Settings.Secure;

import com.quatelin.crypto.Cryptography;
import com.quatelin.crypto.HashType;

/**
 * Identity of the device.
 */
public class Device {

	/**
	 * Returns a stable id of the device: its Android id hashed with a salt.
	 * 
	 * @param context the context.
	 * @param salt the salt, so that each use gets its own id.
	 * @return the id in hex.
	 */
	public static String getDeviceId(Context context, String salt) {
		String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		// The salt is appended before hashing, so two salts give two unrelated 32-digit hex ids
		// for the same device, and the same salt always gives the same id.
		return Cryptography.getHash(HashType.MD5, androidId + salt);
	}
}
