/*
 * Checks the APK's signing certificate by using it as a key. The MD5 hash of the first signature's
 * bytes decrypts the stored challenge, and the byte sum of the result is passed to the callback as
 * the status. Any failure along the way reports INVALID instead, so the callback is always called
 * exactly once, on the caller's thread, with null as its second argument.
 */
package com.quatelin.mobile.licensing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.quatelin.crypto.Cryptography;
import com.quatelin.crypto.HashType;
import com.quatelin.license.ApplicationLicense;
import com.quatelin.license.ApplicationLicenseCallback;
import com.quatelin.utils.ByteUtils;

import java.io.ByteArrayInputStream;

/**
 * Validates that the APK is signed with the expected certificate: the challenge only decrypts
 * with the key derived from that certificate.
 */
public class ApkValidationLicense implements ApplicationLicense {

	/** Status reported when the APK can't be validated; no byte sum can equal it. */
	private static final int INVALID = Integer.MIN_VALUE;

	/** Reference to the context. */
	private Context context;
	/** The encrypted challenge. */
	private byte[] challenge;

	/**
	 * Constructor.
	 * 
	 * @param context the context.
	 * @param challenge the challenge, encrypted with the key of the expected certificate.
	 */
	public ApkValidationLicense(Context context, byte[] challenge) {
		this.context = context;
		this.challenge = challenge;
	}

	/**
	 * Decrypts the challenge with the key derived from this APK's signing certificate, and reports
	 * the byte sum of the result as the status, or {@link #INVALID} when that fails.
	 * 
	 * @param callback the response callback handler.
	 */
	@SuppressWarnings("deprecation")
	public void validate(ApplicationLicenseCallback callback) {
		int status;

		try {
			// Only signatures[0] is used, and with no signatures the index access throws and the
			// status becomes INVALID.
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			String key = Cryptography.getHash(HashType.MD5, new ByteArrayInputStream(signatures[0].toByteArray()));
			// decrypt and sumBytes run inside the try, so a failed decryption also lands in the
			// catch instead of reaching the callback.
			status = ByteUtils.sumBytes(Cryptography.getInstance().decrypt(challenge, key));
		} catch (Exception e) {
			Log.w("WARNING", "APK validation failed", e);
			status = INVALID;
		}

		callback.onValidation(status, null);
	}
}
