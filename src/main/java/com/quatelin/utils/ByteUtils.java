/*
 * Byte-array helpers: random bytes from one shared SecureRandom, and a sum of the bytes as signed
 * values.
 */
package com.quatelin.utils;

import java.security.SecureRandom;

public class ByteUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Returns n bytes from a SecureRandom.
	 */
	public static byte[] generateRandomData(int n) {
		byte[] data = new byte[n];
		RANDOM.nextBytes(data);
		return data;
	}

	/**
	 * Adds up the bytes as signed values, e.g. {1, -2, 3} gives 2.
	 */
	public static int sumBytes(byte[] data) {
		int sum = 0;
		for (byte b : data) {
			// Each byte adds between -128 and 127, so arrays of up to 16,777,216 bytes cannot
			// overflow the int.
			sum += b;
		}
		return sum;
	}
}
