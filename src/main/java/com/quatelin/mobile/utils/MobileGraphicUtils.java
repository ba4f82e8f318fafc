/*
 * Copies a drawable through its ConstantState and mutates the copy, so its state is no longer
 * shared with the original.
 */
package com.quatelin.mobile.utils;

import android.graphics.drawable.Drawable;

/**
 * Drawable utilities.
 */
public class MobileGraphicUtils {

	/**
	 * Returns a copy of a drawable, so that changing the copy's state leaves the original alone.
	 * 
	 * @param drawable the drawable to copy.
	 * @return the copy.
	 */
	public static Drawable cloneDrawable(Drawable drawable) {
		// getConstantState can return null for drawables that have none, which makes this line
		// throw.
		return drawable.getConstantState().newDrawable().mutate();
	}
}
