/*
 * Implements the social adapter on the Facebook Android SDK, keeping one Facebook session whose
 * access token and expiry are mirrored in Settings so that a later instance can resume it.
 * initialize must run first: it takes the client id and working path from its arguments or from
 * stored settings, then builds the session that later calls use together with the stored activity.
 * Login reuses a valid session, tries to extend a token it already has, and falls back to the
 * authorization dialog, saving the new token on success. Graph requests run through
 * AsyncFacebookRunner, and each outcome becomes one onComplete call carrying a fixed response id.
 */
package com.quatelin.mobile.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DataListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.quatelin.mobile.config.Settings;
import com.quatelin.mobile.social.SocialAdapter;
import com.quatelin.mobile.social.SocialAdapterListener;
import com.quatelin.mobile.social.SocialPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for interacting with a Facebook service
 * 
 */
public class FacebookAdapter implements SocialAdapter {

    /**
     * Created in initialize and null until then, so initialize must run before any method that
     * touches the session.
     */
    private Facebook facebook = null;
    
    /**
     * Handed to the SDK for login dialogs, token extension and logout, and used as the context for
     * starting the data service.
     */
    private Activity activity = null;
    
    private String id = null;
    
    /**
     * Local copy of the token; postImage sends this value instead of reading it from the session,
     * and getPreLoginData exports it.
     */
    private String accessToken = null;
    
    /**
     * Expiry as read from Settings; 0 means none was stored, and in that case it is not pushed
     * into the session.
     */
    private long expires = 0;
    
    /**
     * Its absolute path is passed to the background service in startAsyncDataService.
     */
    private File workingPath = null;
    
    /**
     * Key for reading/writing Facebook token to settings
     */
    public static final String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
    
    /**
     * Key for reading/writing token expiry to settings
     */
    public static final String FACEBOOK_ACCESS_TOKEN_EXPIRY = "facebookAccessTokenExpiry";
    
    /**
     * Key for reading/writing Facebook app id to settings
     */
    public static final String FACEBOOK_ACCESS_ID = "facebookAccessId";
    
    /**
     * Key for the working path on the local device
     */
    public static final String WORKING_PATH = "facebookAdapterWorkingPath";
    
    /**
     * Settings key for the list that getPathList reads.
     */
    public static final String ALBUM_LIST = "facebookAlbumList";
    
    /**
     * Result id signaling that the login activity has completed
     */
    public static final int LOGIN_ACTIVITY_RESULT_ID = 2934698;
    
    /**
     * Result id signaling that the token extension request has completed
     */
    public static final int EXTEND_TOKEN_ACTIVITY_RESULT_ID = 572876;

    /**
     * Result id signaling that the wall post request has completed
     */
    public static final int WALL_POST_RESPONSE = -682534;

    /**
     * Result id signaling that the path list request has completed
     */
    public static final int GET_ALL_PATHS_RESPONSE = 56193567;

    /**
     * Term to use when no specific folder is provided
     */
    public static final String ME = "me";
    
    /**
     * Update listener after 2k of data transfer
     */
    public static final int LISTENER_UPDATE_AFTER = 2048;

    /**
     * Prefix of Facebook wall targeted requests
     */
    public static final String WALL_PREFIX = ME + "/feed";
    
    /**
     * Prefix of Facebook album targeted requests
     */
    public static final String ALBUM_PREFIX = ME + "/albums";
    
    /**
     * Prefix of Facebook album upload requests
     */
    public static final String UPLOAD_PHOTO = "::UID::/photos";
    
    /**
     * Placeholder for the UID in predetermined URLs
     */
    public static final String UID = "::UID::";
    
    /**
     * Constructor
     */
    public FacebookAdapter () {
        
    }

    /**
     * Constructor
     * @param activity Activity to associate with this service client 
     * @param clientId OAuth client id 
     * @param workingPath Working path on the local device
     * 
     */
    public FacebookAdapter (Activity activity, String clientId, File workingPath) {
        // Same as the no-argument constructor followed by initialize.
        initialize (activity, clientId, workingPath);
    }
    
    /* (non-Javadoc)
     * @see com.quatelin.mobile.social.SocialAdapter#initialize(android.app.Activity, java.lang.String, java.io.File)
     */
    @Override
    public void initialize (Activity activity, String clientId, File workingPath) {

        // The fields take the arguments first; the null branches below then replace them from
        // Settings.
        this.activity = activity;
        this.id = clientId;
        this.workingPath = workingPath;

        // A null client id reuses the one saved by an earlier call, and a non-null one is saved
        // for the next run. Storage failures are swallowed, so the id still applies to this
        // instance.
        if (clientId == null) {
            clientId = Settings.getInstance().getString(FACEBOOK_ACCESS_ID, null);
            this.id = clientId;
        } else {
            try {
                Settings.getInstance().putString (FACEBOOK_ACCESS_ID, clientId);
            } catch (Exception e) {
            }
        }
        
        // The working path follows the same pattern: null loads the stored path if one exists and
        // otherwise leaves the field null, while a given path is stored in its absolute form.
        if (workingPath == null) {
            if (Settings.getInstance().contains(WORKING_PATH)) {
                this.workingPath = new File (Settings.getInstance().getString(WORKING_PATH, null));
            }
        } else {
            try {
                Settings.getInstance().putString (WORKING_PATH, workingPath.getAbsolutePath());
            } catch (Exception e) {
            }
        }
        
        // Restores the persisted session state before the SDK object is built. A missing token
        // stays null and a missing expiry reads as 0, and neither is applied, so the session keeps
        // its own defaults.
        accessToken = Settings.getInstance().getString(FACEBOOK_ACCESS_TOKEN, null);
        expires = Settings.getInstance().getLong(FACEBOOK_ACCESS_TOKEN_EXPIRY, 0);
        facebook = new Facebook(clientId);
        if (accessToken != null) {
            facebook.setAccessToken(accessToken);
        }
        if (expires != 0) {
            facebook.setAccessExpires(expires);
        }
    }
    
    @Override
    public void enableDebug(boolean val) {
        // Sets a static flag in the SDK's Util class, so it affects every adapter instance, not
        // just this one.
        Util.ENABLE_LOG = val;
    }
    
    @Override
    public String getId() {
        return this.id;
    }
    
    /* (non-Javadoc)
     * @see com.quatelin.mobile.social.SocialAdapter#getPreLoginData()
     */
    @Override
    public String[] getPreLoginData () {
        // Example: token "abc" with expiry 5000 yields {"abc", "5000"}, and an unset expiry gives
        // "0". A null token becomes a null first entry, which preLogin treats as keep the current
        // value.
        return new String[]{this.accessToken, Long.toString(this.expires)};
    }

    /* (non-Javadoc)
     * @see com.quatelin.mobile.social.SocialAdapter#preLogin(java.lang.String[])
     */
    @Override
    public void preLogin (String ...data) throws Exception {
        // Exactly two entries are required. A null entry keeps the current value, and a
        // non-numeric expiry throws NumberFormatException. Both go to the Facebook session too.
        if (data.length != 2) {
            throw new Exception ("Missing access token and expiry");
        }
        
        if (data[0] != null) {
            this.accessToken = data[0];
            facebook.setAccessToken(this.accessToken);
        }
        
        if (data[1] != null) {
            this.expires = Long.parseLong(data[1]);
            facebook.setAccessExpires(this.expires);
        }
    }
    
    /* (non-Javadoc)
     * @see com.quatelin.mobile.social.SocialAdapter#login(java.lang.String[], com.quatelin.mobile.social.SocialAdapterListener)
     */
    @Override
    public void login (final String[] permissions, final SocialAdapterListener listener) throws Exception {
        
        Log.i("INFO", "Authenticating Facebook user");
        
        // When the session has no token, the persisted token and expiry are tried; the stored
        // token may itself be null, which leaves the session still without one.
        if (facebook.getAccessToken() == null) {
            facebook.setAccessToken(Settings.getInstance().getString(FACEBOOK_ACCESS_TOKEN, null));
            Log.i("INFO", "Using stored Facebook token");
            
            if (Settings.getInstance().contains(FACEBOOK_ACCESS_TOKEN_EXPIRY)) {
                facebook.setAccessExpires(Settings.getInstance().getLong(FACEBOOK_ACCESS_TOKEN_EXPIRY, 0));
            }
        }
        
        // A valid session reports success at once. Otherwise a null token leads to a fresh
        // authorization, and a token that exists but is not valid is first extended.
        if (!facebook.isSessionValid()) {
            
            if (facebook.getAccessToken() == null) {
                authorize (permissions, listener);
            } else {
                // Try to extend the existing access token.
                extendAccessToken(new SocialAdapterListener () {
    
                    @Override
                    public void onDataUploaded(long dataWritten, long total) {
                        
                    }
    
                    @Override
                    public void onComplete(int id, Throwable t, String message) {
                        // Any extension error falls back to the full authorization dialog, which
                        // reports to the original listener. Success is relabelled with
                        // LOGIN_ACTIVITY_RESULT_ID, so the caller sees one id for every login
                        // outcome.
                        if (t != null) {
                            authorize (permissions, listener);
                        } else {
                            listener.onComplete(LOGIN_ACTIVITY_RESULT_ID, t, message);
                        }
                    }});
            }
        } else {
            // For an already valid session the callback runs synchronously on the calling thread.
            listener.onComplete(LOGIN_ACTIVITY_RESULT_ID, null, "Already authenticated");
        }
    }
    
    @Override
    public void logout () throws Exception {
        // Clears the SDK session, the local copies and the stored token and expiry. The stored
        // client id and working path are kept, so a later initialize called with nulls still finds
        // them.
        facebook.logout(this.activity);
        this.accessToken = null;
        this.expires = 0;
        Settings.getInstance().remove(FACEBOOK_ACCESS_TOKEN);
        Settings.getInstance().remove(FACEBOOK_ACCESS_TOKEN_EXPIRY);
        
        
    }
    
    @Override
    public void extendAccessToken (final SocialAdapterListener listener) {
        // On success the renewed token is persisted before the caller is told. Both kinds of error
        // are passed on as the throwable with a null message.
        facebook.extendAccessToken (this.activity, new Facebook.ServiceListener() {

            @Override
            public void onError(Error e) {
                listener.onComplete(EXTEND_TOKEN_ACTIVITY_RESULT_ID, e, null);
            }

            @Override
            public void onComplete(Bundle values) {
                saveTokenData();
                Log.i("INFO", "Access token extended");
                listener.onComplete(EXTEND_TOKEN_ACTIVITY_RESULT_ID, null, "Extended");
            }
            
            @Override
            public void onFacebookError(FacebookError e) {
                listener.onComplete(EXTEND_TOKEN_ACTIVITY_RESULT_ID, e, null);
            }});
    }
    
    @Override
    public boolean isLoggedIn() {
        // Validity is judged by the SDK session alone, not by the stored token.
        return facebook.isSessionValid();
    }

    @Override
    public void extendAccessTokenIfNeeded (final SocialAdapterListener listener) {
        // Uses the same three callbacks and result shape as extendAccessToken; the SDK call
        // decides whether a refresh happens.
        facebook.extendAccessTokenIfNeeded (this.activity, new Facebook.ServiceListener() {

            @Override
            public void onError(Error e) {
                listener.onComplete(EXTEND_TOKEN_ACTIVITY_RESULT_ID, e, null);
            }

            @Override
            public void onComplete(Bundle values) {
                saveTokenData();
                Log.i("INFO", "Access token extended");
                listener.onComplete(EXTEND_TOKEN_ACTIVITY_RESULT_ID, null, "Extended");
            }
            
            @Override
            public void onFacebookError(FacebookError e) {
                listener.onComplete(EXTEND_TOKEN_ACTIVITY_RESULT_ID, e, null);
            }});
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosting activity must forward its onActivityResult here so that authorize can finish
        // and call its dialog listener.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    @Override
    public void startAsyncDataService (Bundle config) {
        // The service receives the caller's bundle plus the working path under "workingPath". The
        // config bundle is changed in place, and a working path must have been set by initialize.
        Intent intent = new Intent (activity, FacebookAdapterService.class);
        config.putString("workingPath", workingPath.getAbsolutePath());
        intent.putExtras(config);
        
        activity.startService(intent);
    } 
    
    /* (non-Javadoc)
     * @see com.quatelin.mobile.social.SocialAdapter#createPath(java.lang.String, com.quatelin.mobile.social.SocialAdapterListener)
     */
    public void createPath (String path, SocialAdapterListener listener) {
        // The album name and its message are both set to the requested name, and the result is
        // reported under CREATE_PATH_RESPONSE (101).
        final Bundle params = new Bundle();
        params.putString("name", path);
        params.putString("message", path);
        request(ALBUM_PREFIX, params, "POST", CREATE_PATH_RESPONSE, listener);
    }

    /* (non-Javadoc)
     * @see com.quatelin.mobile.social.SocialAdapter#getPathList()
     */
    @SuppressWarnings("unchecked")
    public List<SocialPath> getPathList () {
        // Returns what Settings yields for ALBUM_LIST, with a new empty list passed as the
        // default.
        List<SocialPath> pathList = (List<SocialPath>)Settings.getInstance().get(ALBUM_LIST, new ArrayList<SocialPath>());
        return pathList;
    }
    
    /* (non-Javadoc)
     * @see com.quatelin.mobile.social.SocialAdapter#postImage(java.lang.String, java.lang.Object, java.lang.String, com.quatelin.mobile.social.SocialAdapterListener)
     */
    @Override
    public void postImage (String pathId, Object image, String caption, final SocialAdapterListener listener) {
        
        // Parameters go in a HashMap so the photo can stay an untyped Object. The token comes from
        // this adapter's field, not from the session.
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("access_token", this.accessToken);
        params.put("photo", image);
        params.put("caption", caption);

        String graphPath = null;
        // Example: a null pathId targets "me/photos", and pathId "42" targets "42/photos".
        // replaceAll reads UID as a regex, which matches literally because colons are not special
        // characters.
        if (pathId == null) {
            graphPath =  UPLOAD_PHOTO.replaceAll(UID, ME);
        } else {
            graphPath =  UPLOAD_PHOTO.replaceAll(UID, pathId);
        }
        
        AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
        // Progress calls are forwarded straight to the caller, and getWriteChunkSize gives the
        // runner LISTENER_UPDATE_AFTER as its reporting step.
        mAsyncRunner.request(graphPath, params, "POST", new DataListener() {

                @Override
                public void onDataUploaded(long uploaded, long of) {
                    listener.onDataUploaded(uploaded, of);
                }

                @Override
                public int getWriteChunkSize() {
                    return LISTENER_UPDATE_AFTER;
                }
            }, new AsyncFacebookRunner.RequestListener() {

                // Every outcome ends in one onComplete with POST_IMAGE_RESPONSE: the raw response
                // text on success, and otherwise the exception with a null message.
                @Override
                public void onComplete(String response, Object state) {
                    listener.onComplete(POST_IMAGE_RESPONSE, null, response);
                }

                @Override
                public void onIOException(IOException e, Object state) {
                    listener.onComplete(POST_IMAGE_RESPONSE, e, null);
                }

                @Override
                public void onFacebookError(FacebookError e, Object state) {
                    listener.onComplete(POST_IMAGE_RESPONSE, e, null);
                }

                @Override
                public void onFileNotFoundException(FileNotFoundException e, Object state) {
                    listener.onComplete(POST_IMAGE_RESPONSE, e, null);
                }

                @Override
                public void onMalformedURLException(MalformedURLException e, Object state) {
                    listener.onComplete(POST_IMAGE_RESPONSE, e, null);
                }

                @Override
                public void onException(Exception e, Object state) {
                    listener.onComplete(POST_IMAGE_RESPONSE, e, null);
                }
            }, null);
    }
    
    /* (non-Javadoc)
     * @see com.quatelin.mobile.social.SocialAdapter#post(java.lang.String, com.quatelin.mobile.social.SocialAdapterListener)
     */
    public void post (String text, final SocialAdapterListener listener) {
        // Posts plain text to the user's feed, reported under WALL_POST_RESPONSE.
        final Bundle params = new Bundle();
        params.putString("message", text);
        request(WALL_PREFIX, params, "POST", WALL_POST_RESPONSE, listener);
    }
    
    /**
     * Send a Facebook request
     * @param graphPath Facebook resource path 
     * @param params HTTP query params
     * @param requestType HTTP request type
     * @param responseId Response id to use in the server callback
     * @param listener Callback listener to receive the server response
     */
    public void request (String graphPath, Bundle params, String requestType, final int responseId, final SocialAdapterListener listener) {
        // A new runner is made for each call. AsyncFacebookRunner performs the request on its own
        // thread and calls the listener there, so callers that update the UI must switch threads
        // themselves.
        final AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
        mAsyncRunner.request(graphPath, params, requestType, new AsyncFacebookRunner.RequestListener() {

            // All six callbacks produce the same shape, so callers only need to check whether the
            // throwable is null. The state argument is ignored, and null is passed as the state
            // below.
            @Override
            public void onComplete(String response, Object state) {
                listener.onComplete(responseId, null, response);
            }

            @Override
            public void onIOException(IOException e, Object state) {
                listener.onComplete(responseId, e, null);
            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {
                listener.onComplete(responseId, e, null);
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
                listener.onComplete(responseId, e, null);
            }

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
                listener.onComplete(responseId, e, null);
            }

            @Override
            public void onException(Exception e, Object state) {
                listener.onComplete(responseId, e, null);
            }
        }, null);
    }

    /**
     * Authorize user on a Facebook service 
     * @param permissions Permissions to request
     * @param listener Callback listener to receive the login result
     */
    private void authorize (String[] permissions, final SocialAdapterListener listener) {
        // Starts the SDK login flow; its result can come back through onActivityResult, which is
        // why that method forwards to authorizeCallback.
        facebook.authorize(this.activity, permissions, new Facebook.DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                // The token is persisted before success is reported, so a later initialize can
                // restore it.
                saveTokenData();
                listener.onComplete(LOGIN_ACTIVITY_RESULT_ID, null, "Authenticated");
            }

            @Override
            public void onFacebookError(FacebookError error) {
                // Dialog errors and cancellation are wrapped in plain Exceptions so that every
                // failure carries a non-null throwable, with the same text passed as the message.
                listener.onComplete(LOGIN_ACTIVITY_RESULT_ID, error, error.getMessage());
            }

            @Override
            public void onError(DialogError e) {
                listener.onComplete(LOGIN_ACTIVITY_RESULT_ID, new Exception (e.getMessage()), e.getMessage());
            }

            @Override
            public void onCancel() {
                listener.onComplete(LOGIN_ACTIVITY_RESULT_ID, new Exception ("Request canceled"), "Request canceled");
            }
        });
    }
    
    private void saveTokenData() {
        // Copies the session's token into the field and writes the token and expiry to Settings. A
        // storage failure is only logged, so the in-memory session still works for this run.
        accessToken = facebook.getAccessToken();
        try {
            Settings.getInstance().putString(FACEBOOK_ACCESS_TOKEN, facebook.getAccessToken());
            Settings.getInstance().putLong(FACEBOOK_ACCESS_TOKEN_EXPIRY, facebook.getAccessExpires());
        } catch (Exception e) {
            Log.w("WARNING", e);
        }
    }
}
