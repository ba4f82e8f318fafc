// Stand-in for the Google Analytics tracker (an analytics service that can't be had here): it keeps
// what is tracked until dispatch(), which logs it and clears it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private final List<String> pending = new ArrayList<String>();
	private String accountId = null;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String page) {
		pending.add("page view " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		pending.add("event " + category + " " + action + " " + label + " " + value);
	}

	/**
	 * Logs and clears everything tracked since the last dispatch; false when there was nothing.
	 */
	public synchronized boolean dispatch() {
		for (String hit : pending) {
			// Hits are only logged, whereas the real tracker sends them to Google Analytics.
			Log.i("GoogleAnalyticsTracker", accountId + ": " + hit);
		}
		boolean sent = !pending.isEmpty();
		pending.clear();
		return sent;
	}
}
