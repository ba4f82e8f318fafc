// Stand-in for the Facebook Android SDK's DialogError (Facebook's sign-in can't be had here): a failed
// sign-in dialog. The sign-in stand-in never fails, so nothing raises it.
package com.facebook.android;

public class DialogError extends Exception {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
