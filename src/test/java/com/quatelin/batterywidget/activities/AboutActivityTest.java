/*
 * Checks that the about screen shows the installed package's versionName in its version view, and
 * the aboutBody string in the first child of the layout holding that view.
 */
package com.quatelin.batterywidget.activities;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.quatelin.batterywidget.AppHarness;
import com.quatelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends AppHarness {

	@Test
	public void showsTheAboutTextAndTheVersion() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text(about, R.id.version));
		// Relies on the body text being the first child of the version view's parent, so
		// reordering that layout breaks this test.
		ViewGroup screen = (ViewGroup) about.findViewById(R.id.version).getParent();
		assertEquals(about.getString(R.string.aboutBody), ((TextView) screen.getChildAt(0)).getText().toString());
	}
}
