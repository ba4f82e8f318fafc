/*
 * Stores a colour typed as text in its int form: persistString parses the text into an ARGB int
 * and saves that, and getPersistedString turns the stored int back into six upper-case hex digits
 * for the edit dialog.
 */
package com.quatelin.batterywidget;

import android.content.Context;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A colour preference edited as #RRGGBB text and stored as an int, the form the colour settings
 * are read in.
 */
public class ColorPreference extends EditTextPreference {

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Text that is no colour is not stored.
		try {
			return persistInt(Color.parseColor(value));
		} catch (IllegalArgumentException e) {
			return false;
		} catch (StringIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!shouldPersist())
			return defaultReturnValue;
		// Masking with 0xFFFFFF drops the alpha byte, so a stored 0xFF336699 is shown as #336699,
		// and nothing stored gives #000000.
		return String.format("#%06X", 0xFFFFFF & getPersistedInt(0));
	}
}
