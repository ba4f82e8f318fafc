package com.quatelin.mobile.gui;

import android.content.res.Resources;

/**
 * Display values for laying out the GUI.
 */
public class GuiMobileUtils {

	/** The display's height in pixels. */
	public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
}
