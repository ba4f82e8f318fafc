// Stand-in for the Facebook Android SDK's upload progress listener (Facebook's Graph API can't be had
// here).
package com.facebook.android;

public interface DataListener {

    /**
     * Called each time another chunk of the request body has been written.
     */
    public void onDataUploaded(long uploaded, long total);

    /**
     * Bytes written between two progress reports.
     */
    public int getWriteChunkSize();
}
