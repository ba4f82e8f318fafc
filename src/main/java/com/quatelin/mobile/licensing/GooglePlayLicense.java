package com.quatelin.mobile.licensing;

import android.content.Context;
import android.util.Log;

import com.quatelin.crypto.Cryptography;
import com.quatelin.license.ApplicationLicense;
import com.quatelin.license.ApplicationLicenseCallback;
import com.quatelin.security.AccessToken;
import com.quatelin.security.AccessTokenMember;
import com.quatelin.security.Security;
import com.quatelin.utils.ByteUtils;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Google Play licensing implementation as operational mode.
 */
public class GooglePlayLicense implements ApplicationLicense {

	/** Reference to the context. */
	private Context context;
	/** Device Id used by the obfuscator. */
	private String did;
	/** Original salt value. */
	private byte[] salt;
	/** Google Play license checker. */
	private LicenseChecker checker;
	/** Key used to encrypt the APK validation challenge. */
	private String apkKeygen = null;

	/**
	 * GooglePlayLicense service constructor.
	 * 
	 * @param context the context.
	 * @param did the device Id.
	 * @param salt the salt.
	 * @param apkKeygen the APK validation key.
	 */
	public GooglePlayLicense(Context context, String did, byte[] salt, String apkKeygen) {
		this.context = context;
		this.did = did;
		this.salt = salt;
		this.apkKeygen = apkKeygen;
	}

	/**
	 * Validates the APK, then checks the license with the Google Play server.
	 * 
	 * @param callback the response callback handler.
	 */
	public void validate(final ApplicationLicenseCallback callback) {

		try {

			// rndData is final so the inner callback can sum it. Only its encrypted form is handed
			// to ApkValidationLicense.
			final byte[] rndData = ByteUtils.generateRandomData(10);
			byte[] encData = Cryptography.getInstance().encrypt(rndData, apkKeygen);

			ApkValidationLicense apkLic = new ApkValidationLicense(context, encData);
			apkLic.validate(new ApplicationLicenseCallback() {
				@Override
				public void onValidation(int status, int[] ignore) {
					// The APK check passes only when the reported status equals the byte sum of
					// rndData. The array argument is not read. Results go out as 1 for allowed and
					// 2 for not allowed.
					if (status != ByteUtils.sumBytes(rndData)) {
						// APK validation failed.
						callback.onValidation(2, null);
					} else {
						// APK validated, check the license with Google Play.
						checker = new LicenseChecker(context, new ServerManagedPolicy(context, 
								new AESObfuscator(salt, context.getPackageName(), did)), getGooglePublicKey());
				
						// A new checker is built on each passed APK check and replaces the
						// previous one. Cached policy responses are encrypted with salt, package
						// name and did, so changing any of them makes earlier cache entries
						// unreadable.
						checker.checkAccess(new LicenseCheckerCallback() {
							@Override
							public void allow(int reason) {
								callback.onValidation(1, null);
							}
				
							@Override
							public void dontAllow(int reason) {
								callback.onValidation(2, null);
							}
				
							@Override
							public void applicationError(int errorCode) {
								// The checker's error code is passed through with no message.
								callback.onError(errorCode, null);
							}
						});
					}
				}

				@Override
				public void onError(int status, String message) {
					callback.onError(status, message);
				}
			});
		} catch (Exception e) {
			// Any exception here is only logged, and callback then receives no call at all.
			Log.w("WARNING", e);
		}
	}

	/**
	 * Returns the Google Play public key.
	 * 
	 * @return Google public key.
	 */
	private static String getGooglePublicKey() {
		
		// A bogus key is returned when the access token can't be verified.
		AccessToken token = new AccessToken(new AccessTokenMember(null,
		        GooglePlayLicense.class.getName(), null, null));
		
		// LicenseChecker expects a Base64-encoded public key string. The token is checked again on
		// every call.
		return !Security.verify(token) ? "MIIBIjANBflkjaqwrogihwelkjfli234890ashasdlkjfh290awhasdgflkhj2likasghljkhasd89hoih23fADKLFH23F089HADSFJLKOIAAsdfoih23f98hsdfljkhDLFHLKSDFLKsdlfkj2sdfjlkjsdfoiu2sdklfhsdlhrlih24jk243tjhSA8235ylhDSfklh24tljh/aiukhjasdiuDFJ2klj/Xkljw2elkjsdflkhjsadfkljSDFLKJ2lk1klallkjhsdiuh23489sdfjkh9fgjzxjnkzkjSDFkjgbSDFkjh+kjsdfjkh2kjsdfkjlhasdkfljhasdklfjh23iouh98fhzsxifdughjhkEFIugh23likuhDSF98yhawiuhdab" :
				"YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY";
	}
}
