/*
 * Tests that ApkValidationLicense refuses the app when run under Robolectric. A random 10-byte
 * challenge is encrypted with Cryptography and handed to the license. The callback must then
 * receive exactly one validation code, and that code must differ from the challenge's byte sum.
 * Errors are logged as null, so they show up both in the count and in the check.
 */
package com.quatelin.mobile.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.quatelin.crypto.Cryptography;
import com.quatelin.license.ApplicationLicenseCallback;
import com.quatelin.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkValidationLicenseTest {

	private final List<Integer> codes = new ArrayList<Integer>();

	private final ApplicationLicenseCallback callback = new ApplicationLicenseCallback() {
		public void onValidation(int code, int[] permissions) {
			codes.add(code);
		}

		public void onError(int number, String message) {
			// Recording null for an error keeps the count honest, and it would make the unboxing
			// in the final assert throw.
			codes.add(null);
		}
	};

	@Test
	public void refusesAnApkItCannotValidate() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A fresh random challenge each run means no fixed code could match its sum by chance.
		byte[] challenge = ByteUtils.generateRandomData(10);

		// The asserts follow with no looper idling, so the answer must arrive before validate
		// returns.
		new ApkValidationLicense(context, Cryptography.getInstance().encrypt(challenge, "YOUR_LICENSE_KEY")).validate(callback);
		// A status, never an error, and one that can't match the challenge's sum.
		assertEquals(1, codes.size());
		assertNotEquals(ByteUtils.sumBytes(challenge), (int) codes.get(0));
	}
}
