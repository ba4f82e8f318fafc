// Stand-in for the Facebook Android SDK's Util (Facebook's Graph API can't be had here): the logging switch.
package com.facebook.android;

public final class Util {

    /**
     * When true, AsyncFacebookRunner logs each Graph request it sends.
     */
    public static boolean ENABLE_LOG = false;
}
