// Stand-in for the Play licensing library's policy (the licensing server can't be had here): with a
// server that always refuses there is nothing to cache.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
