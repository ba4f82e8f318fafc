/*
 * Shows the about layout and fills its version field with the versionName the package manager
 * reports for this package.
 */
package com.quatelin.batterywidget.activities;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.quatelin.mobile.R;

/**
 * The about screen: the about text from the layout and the installed version.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		try {
			((TextView) findViewById(R.id.version)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			// If the lookup fails, only a warning is logged, and the version field keeps the text
			// the layout gave it.
			Log.w("WARNING", e);
		}
	}
}
