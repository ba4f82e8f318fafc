// Stand-in for the Play licensing library's checker (the licensing server can't be had here): the
// server always refuses, so every check answers dontAllow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	/** Reason given with every refusal. */
	private static final int NOT_LICENSED = 1;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		// Refuses at once without contacting Google Play.
		callback.dontAllow(NOT_LICENSED);
	}
}
