/*
 * Drives a share in two steps through FacebookAdapter: share first logs in asking for publish
 * permission, and only a login without a throwable leads to the post. Every outcome goes through
 * close, which shows a toast and sets the result on the UI thread. The adapter is initialized in
 * onCreate, before either button can be pressed.
 */
package com.quatelin.batterywidget.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelin.mobile.R;
import com.quatelin.mobile.social.SocialAdapterListener;
import com.quatelin.mobile.social.facebook.FacebookAdapter;

/**
 * Asks the user to share the app on Facebook. The result carries the caller's extras back:
 * RESULT_OK once the post is made, RESULT_CANCELED when it fails or the user declines, so that
 * PreferencesActivity can unlock the feature or restore its value.
 */
public class FacebookActivity extends Activity {

	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	private FacebookAdapter facebook = new FacebookAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_share);

		// Back and Not now leave this result in place.
		setResult(RESULT_CANCELED, new Intent().putExtras(getIntent()));

		// A caller can supply the prompt in the displayMessage extra; without it, the default
		// string resource is shown.
		String message = getIntent().getStringExtra("displayMessage");
		((TextView) findViewById(R.id.msgBody)).setText(message != null ? message : getString(R.string.facebookSharePopupBody));

		facebook.initialize(this, FACEBOOK_APP_ID, getCacheDir());

		findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share();
			}
		});

		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result this activity receives is also passed to the adapter, so a login it started
		// can finish.
		facebook.onActivityResult(requestCode, resultCode, data);
	}

	private void share() {
		Toast.makeText(this, R.string.facebookPosting, Toast.LENGTH_SHORT).show();
		try {
			// If the login callback gets a throwable, the result is RESULT_CANCELED with the
			// login-failure toast, and the post is never tried.
			facebook.login(new String[] { "publish_stream" }, new SocialAdapterListener() {
				public void onDataUploaded(long dataWritten, long total) {
				}

				public void onComplete(int id, Throwable t, String message) {
					if (t != null) {
						close(RESULT_CANCELED, R.string.facebookLoginFail);
						return;
					}
					facebook.post(getString(R.string.facebookShareBody), new SocialAdapterListener() {
						public void onDataUploaded(long dataWritten, long total) {
						}

						public void onComplete(int id, Throwable t, String message) {
							// Both the result code and the toast depend only on whether the post
							// reported a throwable.
							close(t == null ? RESULT_OK : RESULT_CANCELED, t == null ? R.string.facebookSuccess : R.string.facebookFail);
						}
					});
				}
			});
		} catch (Exception e) {
			// An exception thrown by the login call itself is handled the same way as a failed
			// login.
			close(RESULT_CANCELED, R.string.facebookLoginFail);
		}
	}

	/**
	 * The adapter answers on a background thread; the result is set and the screen closed on the
	 * UI thread.
	 */
	private void close(final int resultCode, final int toast) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(FacebookActivity.this, toast, Toast.LENGTH_SHORT).show();
				// The caller's extras are copied into the result again, so the caller can tell
				// which request this answers.
				setResult(resultCode, new Intent().putExtras(getIntent()));
				finish();
			}
		});
	}
}
