/*
 * Checks the output sizes of three GraphicsUtils transforms applied to a 100x60 bitmap.
 */
package com.quatelin.mobile.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsUtilsTest {

	private static void assertSize(int width, int height, Bitmap bitmap) {
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	@Test
	public void outputSizes() {
		Bitmap cover = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);

		// The overlay's own 20x200 size does not matter; the result keeps the base's 100x60.
		assertSize(100, 60, GraphicsUtils.overlayBitmap(cover, Bitmap.createBitmap(20, 200, Bitmap.Config.ARGB_8888)));
		// Reflection adds the 4-pixel gap plus half the height: 60 + 4 + 60/2 = 94.
		assertSize(100, 60 + 4 + 30, GraphicsUtils.createBitmapWithReflection(cover, 4));
		// A 90-degree turn swaps the sides, giving 60x100.
		assertSize(60, 100, GraphicsUtils.rotateBitmap(cover, 90));
	}
}
