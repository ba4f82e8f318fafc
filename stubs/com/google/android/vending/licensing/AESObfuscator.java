// Stand-in for the Play licensing library's obfuscator (the licensing server can't be had here): with
// a server that always refuses there is no cached response to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
