/*
 * Tests that GooglePlayLicense validation under Robolectric ends in exactly one onValidation with
 * code 2 and no onError.
 */
package com.quatelin.mobile.licensing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.quatelin.license.ApplicationLicenseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayLicenseTest {

	@Test
	public void validationEndsInRefusal() {
		final List<String> answers = new ArrayList<String>();
		new GooglePlayLicense(RuntimeEnvironment.getApplication(), "device", new byte[] {1, 2, 3}, "YOUR_LICENSE_KEY")
				.validate(new ApplicationLicenseCallback() {
					public void onValidation(int code, int[] permissions) {
						answers.add("validation " + code);
					}

					public void onError(int number, String message) {
						answers.add("error " + number);
					}
				});
		// Runs whatever validate posted to the main looper before the answers are checked.
		shadowOf(getMainLooper()).idle();
		// Comparing the whole list's string checks both the single answer and that no error came
		// with it.
		assertEquals("[validation 2]", answers.toString());
	}
}
