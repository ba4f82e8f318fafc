/*
 * Tests FacebookAdapter against the local GraphServer. It covers a session restored from the token
 * and expiry in Settings, login, logout, preLogin and token extension. It also checks the form
 * bodies and error mapping of post and createPath, and the multipart upload of postImage with
 * progress reports. The last test checks the intent startAsyncDataService sends. Listener
 * callbacks can arrive off the test thread. They are gathered in a blocking queue and a
 * copy-on-write list, and next() waits for each completion in turn.
 */
package com.quatelin.mobile.social.facebook;

import static com.quatelin.mobile.social.SocialAdapter.CREATE_PATH_RESPONSE;
import static com.quatelin.mobile.social.SocialAdapter.POST_IMAGE_RESPONSE;
import static com.quatelin.mobile.social.facebook.FacebookAdapter.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.FacebookError;
import com.quatelin.mobile.config.Settings;
import com.quatelin.mobile.social.SocialAdapterListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdapterTest {

    private static final String[] PERMISSIONS = {"publish_stream"};

    private GraphServer graph;
    private Activity activity;
    private File dir;
    /**
     * Each completion is stored as its id, throwable and message, in that order, so it can be
     * compared as one array.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
    private final List<long[]> progress = new CopyOnWriteArrayList<long[]>();
    private final SocialAdapterListener listener = new SocialAdapterListener() {

        public void onDataUploaded(long dataWritten, long total) {
            progress.add(new long[] {dataWritten, total});
        }

        public void onComplete(int id, Throwable t, String message) {
            results.add(new Object[] {id, t, message});
        }
    };

    @Before
    public void setUp() throws Exception {
        graph = new GraphServer();
        // A set-up activity gives the adapter a context to start services and log in with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = new File(activity.getCacheDir(), "facebook");
    }

    @After
    public void tearDown() {
        graph.stop();
    }

    private Object[] next() throws InterruptedException {
        // Waits up to 10 s; a null result means the adapter never called back.
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return result;
    }

    private FacebookAdapter savedSession(String token, long expiry) {
        // The values must be in Settings before the adapter is built, because the new adapter
        // reads its session from them.
        Settings.getInstance().putString(FACEBOOK_ACCESS_TOKEN, token);
        Settings.getInstance().putLong(FACEBOOK_ACCESS_TOKEN_EXPIRY, expiry);
        return new FacebookAdapter(activity, "app", dir);
    }

    @Test
    public void sessionIsRestoredSavedByLoginAndClearedByLogout() throws Exception {
        // An expiry one minute ahead means the adapter starts logged in.
        FacebookAdapter adapter = savedSession("saved", System.currentTimeMillis() + 60000);
        assertTrue(adapter.isLoggedIn());
        adapter.login(PERMISSIONS, listener);
        // Logging in while the session is valid answers with "Already authenticated".
        assertArrayEquals(new Object[] {LOGIN_ACTIVITY_RESULT_ID, null, "Already authenticated"}, next());

        adapter.logout();
        assertFalse(adapter.isLoggedIn());
        // logout clears the stored token as well as the in-memory session.
        assertFalse(Settings.getInstance().contains(FACEBOOK_ACCESS_TOKEN));

        adapter.login(PERMISSIONS, listener);
        assertArrayEquals(new Object[] {LOGIN_ACTIVITY_RESULT_ID, null, "Authenticated"}, next());
        // The default "saved" makes a missing token fail the next check as surely as an unchanged
        // one.
        String token = Settings.getInstance().getString(FACEBOOK_ACCESS_TOKEN, "saved");
        assertNotEquals("saved", token);
        assertTrue(Settings.getInstance().getLong(FACEBOOK_ACCESS_TOKEN_EXPIRY, 0) > System.currentTimeMillis());
        // A new adapter with no app id or directory still finds the saved session.
        assertTrue(new FacebookAdapter(activity, null, null).isLoggedIn());
    }

    @Test
    public void preLoginRestoresTheSession() throws Exception {
        FacebookAdapter adapter = new FacebookAdapter(activity, "app", dir);
        assertFalse(adapter.isLoggedIn());
        // preLogin takes the expiry as a string of milliseconds.
        adapter.preLogin("restored", Long.toString(System.currentTimeMillis() + 60000));
        assertTrue(adapter.isLoggedIn());
        adapter.login(PERMISSIONS, listener);
        assertArrayEquals(new Object[] {LOGIN_ACTIVITY_RESULT_ID, null, "Already authenticated"}, next());
    }

    @Test
    public void loginExtendsAnExpiredTokenAndExtensionReportsUnderItsId() throws Exception {
        // An expiry one second past means the adapter is not logged in.
        FacebookAdapter adapter = savedSession("old", System.currentTimeMillis() - 1000);
        assertFalse(adapter.isLoggedIn());
        adapter.login(PERMISSIONS, listener);
        // login then extends the token rather than replacing it: the token stays "old" and only
        // the expiry moves ahead.
        assertArrayEquals(new Object[] {LOGIN_ACTIVITY_RESULT_ID, null, "Extended"}, next());
        assertTrue(adapter.isLoggedIn());
        assertEquals("old", Settings.getInstance().getString(FACEBOOK_ACCESS_TOKEN, null));
        assertTrue(Settings.getInstance().getLong(FACEBOOK_ACCESS_TOKEN_EXPIRY, 0) > System.currentTimeMillis());

        adapter.logout();
        // Extending after logout fails, and the error comes under the extension's own id, not the
        // login id.
        adapter.extendAccessToken(listener);
        Object[] result = next();
        assertEquals(EXTEND_TOKEN_ACTIVITY_RESULT_ID, result[0]);
        assertNotNull(result[1]);
    }

    @Test
    public void postAndCreatePathSendFormsAndReportGraphErrors() throws Exception {
        graph.answer("me/feed", "{\"id\":\"post1\"}");
        graph.answer("me/albums", "{\"id\":\"album1\"}");
        FacebookAdapter adapter = savedSession("tok", 0);

        adapter.post("Battery at 80%", listener);
        assertArrayEquals(new Object[] {WALL_POST_RESPONSE, null, "{\"id\":\"post1\"}"}, next());
        adapter.createPath("Battery", listener);
        assertArrayEquals(new Object[] {CREATE_PATH_RESPONSE, null, "{\"id\":\"album1\"}"}, next());

        assertEquals("POST me/feed", graph.requests.get(0).line);
        // Field order in the form is not fixed, so the body is split on "&" and checked for the
        // pairs. The space is encoded as "+" and "%" as "%25".
        assertTrue(Arrays.asList(graph.requests.get(0).body.split("&"))
                .containsAll(Arrays.asList("message=Battery+at+80%25", "access_token=tok")));
        assertEquals("POST me/albums", graph.requests.get(1).line);
        assertTrue(Arrays.asList(graph.requests.get(1).body.split("&"))
                .containsAll(Arrays.asList("name=Battery", "message=Battery", "access_token=tok")));

        // A 400 answer with an error object becomes a FacebookError carrying its message, with a
        // null response.
        graph.answer("me/feed", 400, "{\"error\":{\"message\":\"Duplicate\"}}".getBytes(StandardCharsets.UTF_8));
        adapter.post("Battery at 80%", listener);
        Object[] result = next();
        assertEquals(WALL_POST_RESPONSE, result[0]);
        assertEquals("Duplicate", ((FacebookError) result[1]).getMessage());
        assertNull(result[2]);
    }

    @Test
    public void postImageUploadsTheBytesToTheAlbumWithProgress() throws Exception {
        graph.answer("album1/photos", "{\"id\":\"photo1\"}");
        FacebookAdapter adapter = savedSession("tok", 0);
        byte[] photo = new byte[5000];
        for (int i = 0; i < photo.length; i++) {
            // Byte values cycle through 0 to 255, so every byte value is sent.
            photo[i] = (byte) i;
        }

        adapter.postImage("album1", photo, "Full", listener);
        assertArrayEquals(new Object[] {POST_IMAGE_RESPONSE, null, "{\"id\":\"photo1\"}"}, next());

        GraphServer.Request request = graph.requests.get(0);
        assertEquals("POST album1/photos", request.line);
        assertTrue(request.type.startsWith("multipart/form-data"));
        // ISO-8859-1 maps each byte to one character, so finding the string shows the bytes
        // arrived unaltered.
        assertTrue(request.body.contains(new String(photo, StandardCharsets.ISO_8859_1)));
        // The caption and the token each appear as the body of a multipart part, between the blank
        // line and CRLF.
        assertTrue(request.body.contains("\r\n\r\nFull\r\n"));
        assertTrue(request.body.contains("\r\n\r\ntok\r\n"));
        long total = request.body.length();
        // One progress report per LISTENER_UPDATE_AFTER bytes, rounded up. With a 2500-long body
        // and a step of 1000 that would be three reports.
        assertEquals((total + LISTENER_UPDATE_AFTER - 1) / LISTENER_UPDATE_AFTER, progress.size());
        // The last report always gives the full total as both written and total.
        assertArrayEquals(new long[] {total, total}, progress.get(progress.size() - 1));
    }

    @Test
    public void dataServiceStartsWithTheStoredWorkingPath() {
        // The first adapter, built with a directory, stores the working path. The second, built
        // with null, still passes it on.
        new FacebookAdapter(activity, "app", dir);
        Bundle config = new Bundle();
        config.putInt(FacebookAdapterService.INTENT_IMAGE_ROTATION, 90);

        new FacebookAdapter(activity, null, null).startAsyncDataService(config);

        // Robolectric records started services on the activity's shadow instead of running them.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FacebookAdapterService.class.getName(), started.getComponent().getClassName());
        assertEquals(dir.getAbsolutePath(), started.getStringExtra(FacebookAdapterService.INTENT_WORKING_PATH));
        // Extras from the config bundle are copied onto the service intent.
        assertEquals(90, started.getIntExtra(FacebookAdapterService.INTENT_IMAGE_ROTATION, 0));
    }
}
