/*
 * Defines the contract for a social-network client. A caller sets it up with an activity, a client
 * id and a working directory, authenticates, and then creates named paths, lists them, and posts
 * text or images. Results arrive later through a SocialAdapterListener, tagged with a response id.
 */
package com.quatelin.mobile.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.List;

public interface SocialAdapter {
    
    /**
     * Interface fields are implicitly static and final, so these are constants:
     * POST_IMAGE_RESPONSE is 100 and CREATE_PATH_RESPONSE is 101, passed as the id in onComplete.
     */
    public static int POST_IMAGE_RESPONSE = 100;
    public static int CREATE_PATH_RESPONSE = POST_IMAGE_RESPONSE + 1;
    
    public void initialize (Activity activity, String clientId, File workingPath);
    
    public void enableDebug (boolean val);
    
    public String getId ();
    
    /**
     * In FacebookAdapter this returns the token and expiry in the two-entry shape that preLogin
     * accepts, so a session can be saved and restored.
     */
    public String[] getPreLoginData ();
    
    public void preLogin (String ...data) throws Exception;
    
    public void login (String[] permissions, SocialAdapterListener listener) throws Exception;
    
    public void logout () throws Exception;
    
    public void extendAccessToken (SocialAdapterListener listener);
    
    public void extendAccessTokenIfNeeded (SocialAdapterListener listener);
    
    public boolean isLoggedIn ();
    
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    
    public void startAsyncDataService (Bundle config);
    
    public void createPath (String pathName, SocialAdapterListener listener);
    
    public List<SocialPath> getPathList ();
    
    public void postImage (String pathId, Object param, String caption, SocialAdapterListener listener);

    public void post (String param, SocialAdapterListener listener);
}
