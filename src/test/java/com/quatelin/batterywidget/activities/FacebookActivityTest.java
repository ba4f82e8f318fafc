/*
 * Drives the share screen against a small HTTP server on the loopback address that answers as the
 * Graph API; the facebook.graph.url system property points the app at it. share starts the server,
 * opens the screen with a locked-feature request, taps share and waits for the screen to finish.
 * Each test then checks what was posted and the result handed back. The last test runs the cancel
 * path from PreferencesActivity and back, with no server.
 */
package com.quatelin.batterywidget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;

import com.quatelin.batterywidget.AppHarness;
import com.quatelin.batterywidget.Config;
import com.quatelin.batterywidget.Constants;
import com.quatelin.mobile.R;
import com.quatelin.mobile.config.Settings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest extends AppHarness {

	private HttpServer graph;
	private String posted;

	/** The share screen as PreferencesActivity opens it for a locked feature. */
	private FacebookActivity open() {
		return Robolectric.buildActivity(FacebookActivity.class, new Intent(app, FacebookActivity.class)
				.putExtra("upgradeFeature", "animationSpeed").putExtra("upgradeFeatureValue", "0")).setup().get();
	}

	/** Shares through a Graph server on this machine that answers with status and body. */
	private FacebookActivity share(final int status, final String answer) throws Exception {
		// Port 0 takes any free port, read back through getAddress for the URL, so runs never
		// clash over a fixed port.
		graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		graph.createContext("/", exchange -> {
			// Keeps the last request as path, '?' and the raw body, so one string shows both the
			// endpoint and the encoded message.
			posted = exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		graph.start();
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + graph.getAddress().getPort() + "/");

		FacebookActivity facebook = open();
		facebook.findViewById(R.id.shareButton).performClick();
		// The post completes off the main thread, so this polls up to 200 times with 50 ms sleeps,
		// about ten seconds, calling idle(0) on each pass until the screen finishes.
		for (int i = 0; i < 200 && !facebook.isFinishing(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertTrue(facebook.isFinishing());
		return facebook;
	}

	@After
	public void stopGraph() {
		// Clearing the property and stopping the server with no delay keep later tests from
		// reaching this port; graph stays null when a test never shared.
		System.clearProperty("facebook.graph.url");
		if (graph != null)
			graph.stop(0);
	}

	@Test
	public void shareMakesThePostAndReturnsOkWithTheFeature() throws Exception {
		FacebookActivity facebook = share(200, "{\"id\":\"1_2\"}");

		assertTrue(posted.startsWith("/me/feed?"));
		// URLEncoder uses form encoding, with spaces as '+', so this matches only if the body is
		// encoded the same way.
		assertTrue(posted.contains("message=" + URLEncoder.encode(facebook.getString(R.string.facebookShareBody), "UTF-8")));
		assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
		assertEquals("animationSpeed", shadowOf(facebook).getResultIntent().getStringExtra("upgradeFeature"));
	}

	@Test
	public void refusedPostCancelsWithTheCallersExtras() throws Exception {
		// A 400 answer with an error body must still finish the screen, as canceled, with both of
		// the caller's extras passed back.
		ShadowActivity facebook = shadowOf(share(400, "{\"error\":{\"message\":\"refused\"}}"));

		assertEquals(Activity.RESULT_CANCELED, facebook.getResultCode());
		assertEquals("animationSpeed", facebook.getResultIntent().getStringExtra("upgradeFeature"));
		assertEquals("0", facebook.getResultIntent().getStringExtra("upgradeFeatureValue"));
	}

	@Test
	public void notNowCancelsWithTheCallersExtrasAndPreferencesRestoreTheValue() {
		Constants.BUILD = Constants.Build.PiratedPremium;
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		((ListPreference) preferences.findPreference("animationSpeed")).setValue("2");
		// Choosing a locked value in the pirated build starts the share screen for result; the
		// same request intent opens FacebookActivity here and later delivers its result.
		Intent request = shadowOf(preferences).getNextStartedActivityForResult().intent;

		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, request).setup().get();
		assertEquals(facebook.getString(R.string.facebookShareUpgradePopupBody), text(facebook, R.id.msgBody));
		facebook.findViewById(R.id.cancelButton).performClick();
		assertTrue(facebook.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(facebook).getResultCode());

		// Feeding back the canceled result makes the preferences put animationSpeed back to 0,
		// unlock nothing, finish and start themselves again.
		shadowOf(preferences).receiveResult(request, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		assertEquals("0", Settings.getInstance().getString("animationSpeed", null));
		assertNull(Config.UNLOCKED_FEATURES);
		assertTrue(preferences.isFinishing());
		assertEquals(PreferencesActivity.class.getName(), shadowOf(preferences).getNextStartedActivity().getComponent().getClassName());
	}
}
