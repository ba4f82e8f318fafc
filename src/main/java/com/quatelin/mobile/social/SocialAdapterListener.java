/*
 * Receives upload progress and a final result tagged with a response id.
 */
package com.quatelin.mobile.social;

public interface SocialAdapterListener {
    public void onDataUploaded (long dataWritten, long total);
    
    public void onComplete (int id, Throwable t, String message);
}
