/*
 * Keeps a cache of cover images for the signed-in user's Facebook albums that accept uploads, plus
 * the saved list describing them. Each start stores any settings passed as intent extras, re-arms
 * a daily alarm that starts the service again, and calls process(). On a background thread,
 * process() fetches the album list and merges it with the list saved in Settings, keeping cached
 * files whose cover has not changed and deleting the rest. It then saves the list and downloads
 * the missing covers one at a time, optionally scaling, overlaying, reflecting and rotating them.
 * The processing flag allows only one run at a time, and the Wi-Fi lock is held from the start of
 * a run until prepareFinish().
 */
package com.quatelin.mobile.social.facebook;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import com.quatelin.gui.Dimension;
import com.quatelin.io.FileUtil;
import com.quatelin.mobile.application.AndroidApplication;
import com.quatelin.mobile.config.Settings;
import com.quatelin.mobile.graphics.GraphicsUtils;
import com.quatelin.mobile.net.MobileNetworkManager;
import com.quatelin.mobile.social.SocialAdapterListener;
import com.quatelin.net.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FacebookAdapterService extends Service {

    /* intent strings */
    public static final String INTENT_WORKING_PATH = "workingPath";
    /**
     * An extra of Integer.MAX_VALUE, which is also the default when the extra is absent, means
     * "not given" and leaves the stored rotation unchanged.
     */
    public static final String INTENT_IMAGE_ROTATION = "imageRotation";
    /**
     * An extra of -1, the default when absent, means "not given" and keeps the current overlay
     * resource.
     */
    public static final String INTENT_IMAGE_OVERLAY = "imageOverlay";
    public static final String INTENT_IMAGE_REFLECTION = "imageReflection";
    /**
     * Read only when both the width and height extras are present; otherwise the stored scale is
     * kept.
     */
    public static final String INTENT_IMAGE_SCALE_W = "imageScaleWidth";
    public static final String INTENT_IMAGE_SCALE_H = "imageScaleHeight";

    /* settings cfg */
    private static final String CFG_WORKING_PATH = "workingPath";
    /**
     * Uses the same Settings key as FacebookAdapter.ALBUM_LIST. It holds the FacebookAlbum list
     * from the last run, including each album's cached image path and retrieved flag.
     */
    private static final String CFG_MASTER_ALBUM_LIST = FacebookAdapter.ALBUM_LIST;
    private static final String CFG_IMAGE_ROTATION = "imageRotation";
    private static final String CFG_IMAGE_OVERLAY = "imageOverlay";
    /**
     * Stored through Settings.put as a Dimension object, not as two ints.
     */
    private static final String CFG_IMAGE_SCALE = "imageScale";
    private static final String CFG_IMAGE_REFLECTION = "imageReflection";

    /* something unique to identify this requests */
    private static final int RESPONSE_ID = 82462;
    /**
     * Every request in this service is a GET sent with RESPONSE_ID as its transaction id; the
     * album list comes from the "me/albums" graph path.
     */
    private static final String REQUEST_TYPE = "GET";
    private static final String GRAPH_PATH = "me/albums";

    /**
     * Appended to the configured path, so the settings keep the parent directory while images are
     * written in this subfolder.
     */
    private static final String SUB_WORKING_PATH = "FacebookAdapter";

    /**
     * Stays null until a path arrives from settings or an intent; a run that starts while it is
     * null stops at once.
     */
    private File workingPath = null;
    private FacebookAdapter facebookAdapter = null;
    /**
     * Tested and set under the service's monitor in process(), and cleared in prepareFinish() at
     * the end of every run.
     */
    private boolean processing = false;
    private MobileNetworkManager networkManager = (MobileNetworkManager) NetworkManager
            .getInstance();
    /**
     * Built when the instance is constructed, so MobileNetworkManager.wifiManager must already be
     * set before the system creates this service.
     */
    private WifiManager.WifiLock wifiLock = MobileNetworkManager.wifiManager.createWifiLock(
            WifiManager.WIFI_MODE_FULL,
            "Created to asynchronously download social data");

    /**
     * Zero means no rotation, and a zero rotation on its own does not trigger the decode and
     * re-encode step.
     */
    private int imageRotation = 0;
    /**
     * -1 means no overlay is drawn.
     */
    private int imageOverlayResource = -1;
    /**
     * Null means downloaded images keep their size.
     */
    private Dimension scaledSize = null;

    /**
     * Reloaded from Settings at the start of each run, with an empty list when nothing is saved.
     */
    private List<FacebookAlbum> masterAlbumList = null;

    private boolean reflection = false;

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is used only through startService and the alarm.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate() {

        // Restores the saved values with saveConfig false, since they came from Settings. The
        // defaults passed are the same "not given" sentinels, so a missing key leaves the field at
        // its initial value.
        setWorkingPath(Settings.getInstance().getString(CFG_WORKING_PATH, null),
                false);
        setImageRotation(
                Settings.getInstance().getInt(CFG_IMAGE_ROTATION,
                        Integer.MAX_VALUE), false);
        setImageOverlay(
                Settings.getInstance().getInt(CFG_IMAGE_OVERLAY, -1), false);
        setImageScale((Dimension) Settings.getInstance().get(CFG_IMAGE_SCALE, null), false);

        setImageReflection(
                Settings.getInstance().getBoolean(CFG_IMAGE_REFLECTION, false), false);

        // Created once per service instance and shared by the album-list request and every
        // cover-photo request.
        facebookAdapter = new FacebookAdapter(null, null, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("INFO", "FacebookAdapterService started");

        // With START_STICKY, the system can restart the service with a null intent; in that case
        // only the values restored in onCreate are used.
        if (intent != null) {

            // Each setter stores and persists only the values actually supplied, so a later start
            // without extras still uses them.
            setWorkingPath(intent.getStringExtra(INTENT_WORKING_PATH), true);
            setImageRotation(
                    intent.getIntExtra(INTENT_IMAGE_ROTATION, Integer.MAX_VALUE),
                    true);
            setImageOverlay(
                    intent.getIntExtra(INTENT_IMAGE_OVERLAY, -1), true);
            setImageReflection(intent.getBooleanExtra(INTENT_IMAGE_REFLECTION, false),
                    true);

            if (intent.hasExtra(INTENT_IMAGE_SCALE_W)
                    && intent.hasExtra(INTENT_IMAGE_SCALE_H)) {
                // For example, width 120 and height 90 give Dimension(120, 90), which is saved and
                // used for every later download.
                Dimension size = new Dimension(
                        intent.getIntExtra(INTENT_IMAGE_SCALE_W, 0),
                        intent.getIntExtra(INTENT_IMAGE_SCALE_H, 0));
                setImageScale(size, true);
            }
        }

        // The alarm is re-armed on every start, so the next run is about one day after the most
        // recent start.
        scheduleSelf();
        process();

        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    private void setWorkingPath(String path, boolean saveConfig) {

        if (path != null) {

            // For example, a path of "/sdcard/app" gives a working directory of
            // "/sdcard/app/FacebookAdapter"; the result of mkdirs is not checked.
            workingPath = new File(path, SUB_WORKING_PATH);
            workingPath.mkdirs();

            if (saveConfig) {

                try {
                    // Saves the parent path without the subfolder, so onCreate can rebuild the
                    // same File by calling this method again.
                    Settings.getInstance().putString(CFG_WORKING_PATH, path);
                } catch (Exception e) {
                    Log.w("WARNING",
                            "Problem saving working path", e);
                }
            }
        }
    }

    private void setImageRotation(int rotation, boolean saveConfig) {

        // Any other value, including negative ones, is accepted as given.
        if (rotation != Integer.MAX_VALUE) {

            imageRotation = rotation;

            if (saveConfig) {

                try {
                    Settings.getInstance().putInt(CFG_IMAGE_ROTATION, rotation);
                } catch (Exception e) {
                    Log.w("WARNING",
                            "Problem saving image rotation", e);
                }
            }
        }
    }

    private void setImageOverlay(int resourceId, boolean saveConfig) {

        if (resourceId != -1) {

            imageOverlayResource = resourceId;

            if (saveConfig) {

                try {
                    Settings.getInstance().putInt(CFG_IMAGE_OVERLAY, resourceId);
                } catch (Exception e) {
                    Log.w("WARNING",
                            "Problem saving image overlay", e);
                }
            }
        }
    }

    private void setImageScale(Dimension imageScale, boolean saveConfig) {

        // A null scale leaves the current value, so a scale cannot be cleared through this method.
        if (imageScale != null) {

            scaledSize = imageScale;

            if (saveConfig) {

                try {
                    Settings.getInstance().put(CFG_IMAGE_SCALE, imageScale);
                } catch (Exception e) {
                    Log.w("WARNING",
                            "Problem saving image scale", e);
                }
            }
        }
    }

    private void setImageReflection(boolean enable, boolean saveConfig) {

        // Has no "not given" value: the flag is always overwritten, and saved when saveConfig is
        // true.
        reflection = enable;

        if (saveConfig) {

            try {
                Settings.getInstance().putBoolean(CFG_IMAGE_REFLECTION, enable);
            } catch (Exception e) {
                Log.w("WARNING",
                        "Problem saving image reflection", e);
            }
        }
    }

    private void scheduleSelf() {

        Log.i("INFO", "Scheduling FacebookAdapter service");

        // The intent carries no extras, so alarm-started runs rely on the values saved in
        // Settings. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request
        // code, so repeated starts leave one active alarm.
        PendingIntent pending = PendingIntent.getService(this, 0, new Intent(
                this, FacebookAdapterService.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // RTC alarms do not wake the device. The first alarm fires one day from now and then
        // repeats about daily, with inexact timing.
        alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis()
                + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pending);
    }

    /**
     * Check for a logged in user, retrieve the uploadable album list and
     * download the album cover images
     */
    private void process() {

        // Checking and setting the flag under the lock makes a start that arrives mid-run return
        // at once instead of launching a second thread.
        synchronized (this) {

            if (processing) {
                return;
            }

            processing = true;
        }

        // Network and file work runs off the main thread; onStartCommand returns without waiting
        // for it.
        new Thread() {

            @SuppressWarnings("unchecked")
            @Override
            public void run() {

                // Acquired before any check, because every exit path below goes through
                // prepareFinish(), which releases it.
                wifiLock.acquire();

                if (workingPath == null) {

                    Log.w("WARNING",
                            "Empty working path, FacebookAdapterService cannot continue.");
                    prepareFinish();
                    return;
                }

                // Without a valid session no request is made, and the service stops until the next
                // alarm or start.
                if (!facebookAdapter.isLoggedIn()) {

                    Log.w("WARNING",
                            "No user logged in or session invalid. FacebookAdapterService has nothing to do.");
                    prepareFinish();
                    return;
                }

                Log.i("INFO",
                        "FacebookAdapterService found a user logged in, continuing async services");

                // Read on the worker thread so the previous run's list is current; it is only read
                // here, and the merged result is saved as a new list.
                masterAlbumList = (List<FacebookAlbum>) Settings
                        .getInstance().get(CFG_MASTER_ALBUM_LIST,
                                new ArrayList<FacebookAlbum>());

                // The callback carries the rest of the run, and each of its exits ends in
                // prepareFinish().
                facebookAdapter.request(GRAPH_PATH, null, REQUEST_TYPE,
                        RESPONSE_ID, new SocialAdapterListener() {

                            public void onComplete(int transactionId,
                                    Throwable throwable, String results) {

                                // A failed request keeps the saved list and cached files
                                // unchanged.
                                if (throwable != null) {

                                    Log.w("WARNING",
                                            "Failed to retrieve Facebook album information",
                                            throwable);
                                    prepareFinish();
                                    return;
                                }

                                Log.i("WARNING",
                                        "Retrieved Facebook album list");

                                JSONObject jsonResponse = null;

                                try {

                                    // Any parse failure ends the run before Settings or any file
                                    // is touched.
                                    jsonResponse = new JSONObject(
                                            new JSONTokener(results));

                                } catch (Exception e) {

                                    Log.w("WARNING",
                                            "Could not parse JSON respose from Facebook",
                                            e);
                                    prepareFinish();
                                    return;
                                }

                                // Receives only uploadable albums and becomes the saved list at
                                // the end of the run.
                                List<FacebookAlbum> newAlbumList = new ArrayList<FacebookAlbum>();

                                JSONArray albumArray = null;

                                try {

                                    // getJSONArray throws when "data" is missing or is not an
                                    // array, which the catch turns into an early finish.
                                    albumArray = jsonResponse
                                            .getJSONArray("data");

                                } catch (Exception e) {

                                    Log.w("WARNING",
                                            "Facebook response missing data node",
                                            e);
                                    prepareFinish();
                                    return;
                                }

                                if (albumArray == null) {

                                    Log.w("WARNING",
                                            "No facebook albums exist");
                                    prepareFinish();
                                    return;
                                }

                                // Each record is handled in its own try, so one bad record is
                                // logged and skipped while the others are still processed.
                                for (int i = 0; i < albumArray.length(); i++) {

                                    try {

                                        JSONObject albumRecord = albumArray
                                                .getJSONObject(i);

                                        // A record without "can_upload" counts as not uploadable
                                        // and is left out.
                                        boolean canUpload = albumRecord
                                                .optBoolean("can_upload", false);

                                        if (canUpload) {

                                            // Every new album first gets a fresh .jpg path in the
                                            // working directory, which does not exist yet. Missing
                                            // fields default to name "?", id null, count 0 and
                                            // cover null.
                                            FacebookAlbum album = new FacebookAlbum(
                                                    albumRecord.optString(
                                                            "name", "?"),
                                                    albumRecord.optString("id",
                                                            null), new File(
                                                            workingPath,
                                                            FileUtil.generateFileName(".jpg"))
                                                            .toURI().toURL(),
                                                    albumRecord
                                                            .optInt("count", 0),
                                                    albumRecord.optString(
                                                            "cover_photo",
                                                            null));

                                            // Scans the previous run's albums for one with the
                                            // same id, which decides whether the new album reuses
                                            // a cached image.
                                            Iterator<FacebookAlbum> masterAlbumListItr = masterAlbumList
                                                    .iterator();

                                            while (masterAlbumListItr
                                                    .hasNext()) {

                                                FacebookAlbum masterAlbum = masterAlbumListItr
                                                        .next();

                                                // Matched by album id. With the same cover, the
                                                // cached file and its retrieved flag carry over so
                                                // the image is not downloaded again. With a new
                                                // cover, the old file is deleted and the album keeps
                                                // its new path with retrieved false. A missing cover
                                                // matches none. Only the first match counts.
                                                if (masterAlbum.getPathId()
                                                        .equals(album
                                                                .getPathId())) {

                                                    if (masterAlbum
                                                            .getCoverPhotoId() != null
                                                            && masterAlbum
                                                            .getCoverPhotoId()
                                                            .equals(album
                                                                    .getCoverPhotoId())) {

                                                        album.setPathImage(masterAlbum
                                                                .getPathImage());
                                                        album.setRetrieved(masterAlbum.hasRetrieved());
                                                        
                                                    } else {
                                                        new File(masterAlbum
                                                                .getPathImage()
                                                                .getFile()).delete();
                                                    }

                                                    break;
                                                }
                                            }

                                            // Added whether or not a match was found; an unmatched
                                            // album keeps its fresh path with retrieved false, so
                                            // its cover is downloaded below.
                                            newAlbumList.add(album);
                                        }

                                    } catch (Exception e) {
                                        // Logged and skipped; the album is left out of the saved
                                        // list for this run.
                                        Log.w("WARNING", e);
                                    }

                                }

                                Log.i("INFO",
                                        "FacebookAdapterService found "
                                                + newAlbumList.size()
                                                + " uploadable albums");

                                // Second pass over the previous list. It deletes the cached file
                                // of any album that no longer appears with the same id and the
                                // same non-null cover, such as an album that was removed, is no
                                // longer uploadable, or whose cover changed.
                                Iterator<FacebookAlbum> albumListItr = masterAlbumList
                                        .iterator();

                                while (albumListItr.hasNext()) {

                                    boolean foundRecord = false;

                                    FacebookAlbum masterAlbum = albumListItr
                                            .next();

                                    Iterator<FacebookAlbum> newAlbumListItr = newAlbumList
                                            .iterator();

                                    while (newAlbumListItr.hasNext()) {

                                        FacebookAlbum owner = newAlbumListItr
                                                .next();

                                        // For example, an old album "A" with cover "c1" and a new
                                        // album "A" with cover "c1" match, so the file kept in the
                                        // first pass survives. A new cover "c2" gives no match,
                                        // and the old file is deleted.
                                        if (owner
                                                .getPathId()
                                                .equals(masterAlbum
                                                        .getPathId())
                                                && owner.getCoverPhotoId() != null
                                                && owner.getCoverPhotoId()
                                                        .equals(masterAlbum
                                                                .getCoverPhotoId())) {

                                            foundRecord = true;
                                            break;
                                        }
                                    }

                                    // delete() returns false without throwing when the first pass
                                    // has already removed the file.
                                    if (!foundRecord) {
                                        /* no longer needed file */
                                        new File(masterAlbum.getPathImage()
                                                .getFile()).delete();
                                    }
                                }

                                try {
                                    // Saved before downloading, so the new paths are stored even
                                    // if the downloads below fail or are interrupted.
                                    Settings.getInstance().put(
                                            CFG_MASTER_ALBUM_LIST,
                                            newAlbumList);
                                } catch (Exception e) {
                                    Log.w("WARNING",
                                            "Problem saving album list", e);
                                }

                                // Blocks until every needed cover has finished or timed out, so
                                // prepareFinish() runs only after the downloads.
                                downloadAlbumCoverPhotos(newAlbumList);

                                prepareFinish();

                            }

                            public void onDataUploaded(long bytesUploaded,
                                    long totalBytes) {
                                /**
                                 * Not used on GET
                                 */
                            }
                        });
            }

        }.start();
    }

    private void prepareFinish() {

        // Lets the next start or alarm begin a new run.
        processing = false;

        wifiLock.release();
        // Stops the service; the repeating alarm stays set and will start it again.
        stopSelf();
    }

    private void downloadAlbumCoverPhotos(final List<FacebookAlbum> albumList) {

        // Each album that needs a download waits on this lock until its request callback signals
        // completion.
        final Object lockObject = new Object();

        Iterator<FacebookAlbum> itr = albumList.iterator();

        while (itr.hasNext()) {

            final FacebookAlbum album = itr.next();
            // Set when this album's request has completed, so a notification sent before the
            // wait below begins is not lost.
            final boolean[] completed = { false };

            // Albums without a cover, or whose cached image carried over from the last run, are
            // skipped without a request.
            if (album.getCoverPhotoId() != null && !album.hasRetrieved()) {

                // The cover id is used as the graph path, and the returned object's "picture"
                // field gives the image URL.
                facebookAdapter.request(album.getCoverPhotoId(), null,
                        REQUEST_TYPE, RESPONSE_ID, new SocialAdapterListener() {

                            public void onComplete(int transactionId,
                                    Throwable throwable, String results) {

                                try {

                                    // On failure the album stays unretrieved and is tried again on
                                    // the next run.
                                    if (throwable != null) {
                                        Log.w("WARNING",
                                                "Failed to retrieve Facebook cover photo information",
                                                throwable);
                                    } else {

                                        JSONObject jsonResponse = null;

                                        try {

                                            jsonResponse = new JSONObject(
                                                    new JSONTokener(results));

                                        } catch (Exception e) {

                                            Log.w("WARNING",
                                                    "Could not parse JSON respose from Facebook to retrieve the cover photo information",
                                                    e);
                                            // The finally block below still runs on this return,
                                            // so the waiting loop is woken.
                                            return;
                                        }

                                        URL writeFile;
                                        
                                        try {
                                            // Throws when "picture" is missing or is not a valid
                                            // URL; the album is then left unretrieved.
                                            writeFile = new URL(jsonResponse
                                                .getString("picture"));
                                        } catch (Exception e) {
                                            
                                            Log.w("WARNING",
                                                    "Facebook response missing icon field from response for cover photo",
                                                    e);
                                            return;
                                        }

                                        Bitmap overlayBitmap = null;

                                        // The overlay is decoded again for each album, and
                                        // BitmapFactory returns null when the resource cannot be
                                        // decoded, in which case no overlay is drawn.
                                        if (imageOverlayResource != -1) {

                                            try {
                                                overlayBitmap = BitmapFactory
                                                        .decodeResource(
                                                                AndroidApplication
                                                                        .getContext()
                                                                        .getResources(),
                                                                imageOverlayResource);
                                            } catch (Exception e) {
                                                Log.w("WARNING",
                                                        "Could not load image overlay",
                                                        e);
                                            }
                                        }

                                        try {
                                            
                                            Log.i("INFO", "Downloading Facebook album image " + writeFile);
                                            
                                            // The download overwrites the album's own path, so any
                                            // transform below reads this file and writes the
                                            // result back to it.
                                            File existing = new File(album.getPathImage().getFile());
                                            networkManager
                                                    .downloadFile(writeFile,
                                                            existing);

                                            // The image is decoded and re-encoded only when a
                                            // transform is set; otherwise the downloaded file is
                                            // kept as it is.
                                            if (imageRotation != 0
                                                    || scaledSize != null
                                                    || overlayBitmap != null
                                                    || reflection) {

                                                // decodeFile returns null for a file it cannot
                                                // decode. The next call then throws, the outer catch
                                                // logs it, and the album stays unretrieved.
                                                Bitmap loadBitmap = BitmapFactory
                                                        .decodeFile(existing
                                                                .getAbsolutePath());

                                                // Transforms run in a fixed order: scale, then
                                                // overlay, then reflection, then rotation. Rotation
                                                // is applied last, to the already scaled and
                                                // decorated image.
                                                if (scaledSize != null) {

                                                    loadBitmap = Bitmap
                                                            .createScaledBitmap(
                                                                    loadBitmap,
                                                                    scaledSize.width,
                                                                    scaledSize.height,
                                                                    true);
                                                }

                                                if (overlayBitmap != null) {

                                                    loadBitmap = GraphicsUtils
                                                            .overlayBitmap(loadBitmap,
                                                                    overlayBitmap);
                                                }
                                                
                                                if (reflection) {
                                                    
                                                    loadBitmap = GraphicsUtils.createBitmapWithReflection(loadBitmap, 4);
                                                }

                                                Bitmap bitmapToWrite = loadBitmap;

                                                // Rotation produces a new bitmap, so the unrotated
                                                // one is recycled and the rotated one is written
                                                // instead.
                                                if (imageRotation != 0) {

                                                    Bitmap rotatedBitmap = GraphicsUtils
                                                            .rotateBitmap(
                                                                    loadBitmap,
                                                                    imageRotation);

                                                    /* cleanup the unused resource */
                                                    loadBitmap.recycle();

                                                    bitmapToWrite = rotatedBitmap;
                                                }

                                                FileOutputStream fOut = null;
                                                
                                                try {

                                                    // Overwrites the downloaded file with the
                                                    // transformed image as a JPEG at quality 100.
                                                    fOut = new FileOutputStream(
                                                            existing);

                                                    bitmapToWrite
                                                            .compress(
                                                                    Bitmap.CompressFormat.JPEG,
                                                                    100, fOut);

                                                } finally {

                                                    if (fOut != null) {
                                                        fOut.close();
                                                    }

                                                    // Recycled after writing because the bitmap is no
                                                    // longer needed once the file is saved.
                                                    bitmapToWrite.recycle();
                                                }
                                            }

                                            // Marked retrieved only after the download and any
                                            // transform succeed, so later runs skip this album
                                            // while its cover stays the same.
                                            album.setRetrieved(true);

                                            try {
                                                // The whole list is saved after each cover, so
                                                // progress survives if the service stops partway
                                                // through.
                                                Settings.getInstance().put(
                                                        CFG_MASTER_ALBUM_LIST,
                                                        albumList);
                                            } catch (Exception e) {
                                                Log.w("WARNING",
                                                        "Problem saving album list",
                                                        e);
                                            }

                                        } catch (Exception e) {
                                            // Any download, decode or write error leaves retrieved
                                            // false, so the cover is tried again on the next run.
                                            Log.w("WARNING", e);
                                        }
                                    }

                                } finally {

                                    // Runs on every exit from the callback, including early
                                    // returns and exceptions, so the waiting loop always gets a
                                    // signal.
                                    synchronized (lockObject) {
                                        completed[0] = true;
                                        lockObject.notifyAll();
                                    }
                                }
                            }

                            public void onDataUploaded(long bytesUploaded,
                                    long totalBytes) {
                                /**
                                 * Not used on GET
                                 */
                            }

                        });

                /* wait for the request to complete before starting the next one */
                synchronized (lockObject) {

                    try {
                        // The flag covers a callback that finishes before the wait starts.
                        // Otherwise the loop waits up to 120000 ms, two minutes, and then moves on
                        // to the next album even if the request is still pending.
                        if (!completed[0])
                            lockObject.wait(120000);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
