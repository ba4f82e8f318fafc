// Stand-in for the Facebook Android SDK's FacebookError (Facebook's Graph API can't be had here): an
// error that Graph reported.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
