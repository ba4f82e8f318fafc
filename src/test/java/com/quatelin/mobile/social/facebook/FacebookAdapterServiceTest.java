/*
 * Runs FacebookAdapterService passes against a local GraphServer, which answers Graph paths with
 * set JSON or PNG bytes and records every request. A pass needs a saved access token and a working
 * path. It lists the albums and fetches the covers of albums that allow uploads. It transforms
 * each cover by the intent's extras and writes it under the working path. A FacebookAdapter then
 * reads the saved list back. The tests cover reuse of unchanged covers across passes, the
 * rotation, scale and reflection transforms, and a pass that stops without doing any work.
 */
package com.quatelin.mobile.social.facebook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quatelin.mobile.config.Settings;
import com.quatelin.mobile.social.SocialPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdapterServiceTest {

    private GraphServer graph;
    private Context context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        graph = new GraphServer();
        context = RuntimeEnvironment.getApplication();
        // The service writes covers into a FacebookAdapter subfolder of this directory, as the
        // first test checks.
        dir = new File(context.getCacheDir(), "work");
    }

    @After
    public void tearDown() {
        // Stops the server so the next test starts a fresh one.
        graph.stop();
    }

    private void runPass(Intent intent) throws InterruptedException {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        FacebookAdapterService service = Robolectric.buildService(FacebookAdapterService.class, intent).create()
                .startCommand(0, 1).get();
        // The pass runs off the main thread, so this polls for up to 20 s until the service stops
        // itself. Each round runs the main looper's work and sleeps 20 ms so the worker can
        // progress.
        for (long end = System.currentTimeMillis() + 20000; !shadowOf(service).isStoppedBySelf();) {
            assertTrue("pass did not finish", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String albums(String cover1, String cover2) {
        // Album 3 cannot take uploads, and the tests expect only albums 1 and 2 in the saved list.
        return "{\"data\":[{\"id\":\"1\",\"name\":\"A\",\"can_upload\":true,\"cover_photo\":\"" + cover1
                + "\"},{\"id\":\"2\",\"name\":\"B\",\"can_upload\":true,\"cover_photo\":\"" + cover2
                + "\"},{\"id\":\"3\",\"name\":\"Wall\",\"can_upload\":false,\"cover_photo\":\"c3\"}]}";
    }

    private void cover(String id) {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A solid 40x20 image that compresses to PNG and decodes back.
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The cover id answers with a picture URL on this same server, and that URL serves the PNG
        // bytes.
        graph.answer(id, "{\"picture\":\"" + graph.base + id + ".png\"}");
        graph.answer(id + ".png", 200, png.toByteArray());
    }

    /** The first pass, with a session, over albums with the covers c1 and c2, into the working path. */
    private void firstPass(Intent intent) throws InterruptedException {
        Settings.getInstance().putString(FacebookAdapter.FACEBOOK_ACCESS_TOKEN, "tok");
        graph.answer("me/albums", albums("c1", "c2"));
        cover("c1");
        cover("c2");
        // Only the first pass gets a working path; later passes in these tests pass none and still
        // write under it.
        runPass(intent.putExtra(FacebookAdapterService.INTENT_WORKING_PATH, dir.getPath()));
    }

    private List<SocialPath> savedList() {
        List<SocialPath> list = new FacebookAdapter(null, null, null).getPathList();
        for (SocialPath album : list) {
            assertTrue(album.hasRetrieved());
            Bitmap image = BitmapFactory.decodeFile(album.getPathImage().getFile());
            // 40x20 scaled to 30x10 and then turned 90 degrees gives 10x30. The second pass has no
            // extras, yet its new cover must come out the same size.
            assertEquals(10, image.getWidth());
            assertEquals(30, image.getHeight());
        }
        return list;
    }

    @Test
    public void passesCacheUploadableCoversAndReuseUnchangedOnes() throws Exception {
        firstPass(new Intent(context, FacebookAdapterService.class)
                .putExtra(FacebookAdapterService.INTENT_IMAGE_ROTATION, 90)
                .putExtra(FacebookAdapterService.INTENT_IMAGE_SCALE_W, 30)
                .putExtra(FacebookAdapterService.INTENT_IMAGE_SCALE_H, 10));

        List<SocialPath> first = savedList();
        assertEquals(2, first.size());
        // The token travels in the query string of the first request.
        assertEquals("access_token=tok", graph.requests.get(0).query);
        // Five requests: the album list, then the id and PNG for c1 and for c2. Album 3's cover is
        // never fetched.
        assertEquals(5, graph.requests.size());
        File firstCover = new File(first.get(0).getPathImage().getFile());
        assertEquals(new File(dir, "FacebookAdapter"), firstCover.getParentFile());

        graph.requests.clear();
        // Album 2's cover changes from c2 to c9 while album 1's stays c1.
        graph.answer("me/albums", albums("c1", "c9"));
        cover("c9");
        runPass(new Intent(context, FacebookAdapterService.class));

        List<SocialPath> second = savedList();
        // The unchanged cover keeps its path and file, and the replaced cover's old file is
        // deleted.
        assertEquals(first.get(0).getPathImage(), second.get(0).getPathImage());
        assertTrue(firstCover.exists());
        assertFalse(new File(first.get(1).getPathImage().getFile()).exists());
        // Three requests: the list, c9 and its PNG. c1 is not fetched again, so c9 comes second.
        assertEquals("GET c9", graph.requests.get(1).line);
        assertEquals(3, graph.requests.size());
    }

    @Test
    public void reflectionAloneIsAppliedAndAnAlbumThatLostItsCoverIsKept() throws Exception {
        // Reflection alone leaves the 40 width and adds a 4-pixel gap plus half the 20 height.
        firstPass(new Intent(context, FacebookAdapterService.class).putExtra(FacebookAdapterService.INTENT_IMAGE_REFLECTION, true));

        List<SocialPath> first = new FacebookAdapter(null, null, null).getPathList();
        Bitmap image = BitmapFactory.decodeFile(first.get(0).getPathImage().getFile());
        assertEquals(40, image.getWidth());
        assertEquals(20 + 4 + 10, image.getHeight());

        // Album 2 now has no cover_photo at all.
        graph.answer("me/albums", "{\"data\":[{\"id\":\"1\",\"name\":\"A\",\"can_upload\":true,\"cover_photo\":\"c1\"},"
                + "{\"id\":\"2\",\"name\":\"B\",\"can_upload\":true}]}");
        runPass(new Intent(context, FacebookAdapterService.class).putExtra(FacebookAdapterService.INTENT_IMAGE_REFLECTION, true));

        List<SocialPath> second = new FacebookAdapter(null, null, null).getPathList();
        // The coverless album stays in the list, marked as not retrieved, and its old cover file
        // is gone.
        assertEquals(2, second.size());
        assertFalse(second.get(1).hasRetrieved());
        assertFalse(new File(first.get(1).getPathImage().getFile()).exists());
    }

    @Test
    public void passStopsAtOnceWithoutWorkingPathOrSession() throws Exception {
        // Two passes: one with a session but no working path, one with a path but the token
        // removed. Neither may contact the server.
        Settings.getInstance().putString(FacebookAdapter.FACEBOOK_ACCESS_TOKEN, "tok");
        runPass(new Intent(context, FacebookAdapterService.class));
        Settings.getInstance().remove(FacebookAdapter.FACEBOOK_ACCESS_TOKEN);
        runPass(new Intent(context, FacebookAdapterService.class)
                .putExtra(FacebookAdapterService.INTENT_WORKING_PATH, dir.getPath()));
        assertTrue(graph.requests.isEmpty());
    }
}
