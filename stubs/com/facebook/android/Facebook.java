// Stand-in for the Facebook Android SDK's session (Facebook's sign-in can't be had here): it holds the
// access token and its expiry, and authorize opens a session at once with a generated token.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

    /**
     * Lifetime of a new or extended session, in ms (60 days).
     */
    private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

    private String accessToken = null;

    /**
     * 0 means the token does not expire.
     */
    private long accessExpires = 0;

    /**
     * appId is ignored, so null passes; the SDK throws IllegalArgumentException.
     */
    public Facebook(String appId) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * Signs in at once: a new token, valid for SESSION_LENGTH, is reported to onComplete.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // No dialog; activity and permissions are ignored, unlike the SDK's sign-in flow.
        accessToken = UUID.randomUUID().toString();
        listener.onComplete(renew());
    }

    /**
     * authorize completes without a dialog, so there is no result to deliver here.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Gives a present token a new expiry and reports it to onComplete; without a token, onError.
     */
    public void extendAccessToken(Context context, ServiceListener listener) {
        if (accessToken == null) {
            listener.onError(new Error("No access token to extend"));
        } else {
            // Renewed locally; the SDK asks the Facebook app's service instead.
            listener.onComplete(renew());
        }
    }

    public void extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
        extendAccessToken(context, listener);
    }

    public void logout(Context context) {
        // Local only; the SDK also asks Facebook to expire the session.
        accessToken = null;
        accessExpires = 0;
    }

    private Bundle renew() {
        accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", Long.toString(SESSION_LENGTH / 1000));
        return values;
    }

    public static interface DialogListener {

        public void onComplete(Bundle values);

        public void onFacebookError(FacebookError e);

        public void onError(DialogError e);

        public void onCancel();
    }

    public static interface ServiceListener {

        public void onComplete(Bundle values);

        public void onFacebookError(FacebookError e);

        public void onError(Error e);
    }
}
