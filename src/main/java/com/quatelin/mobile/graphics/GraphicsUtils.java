/*
 * Builds new ARGB_8888 bitmaps by drawing the inputs through a Canvas or a Matrix: one bitmap laid
 * over another, a bitmap with a fading mirrored reflection added below it, and a rotated bitmap.
 * The inputs are only read, and the temporary reflection slice is recycled once it has been drawn.
 */
package com.quatelin.mobile.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Bitmap transformations. Each returns a new bitmap and leaves its arguments as they are.
 */
public class GraphicsUtils {

	/**
	 * Draws one bitmap over another.
	 * 
	 * @param base the bitmap below.
	 * @param overlay the bitmap drawn over it, from the top left corner.
	 * @return a bitmap of the base's size.
	 */
	public static Bitmap overlayBitmap(Bitmap base, Bitmap overlay) {
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, 0, 0, null);
		// An overlay larger than the base is clipped to the base's size.
		canvas.drawBitmap(overlay, 0, 0, null);
		return result;
	}

	/**
	 * Adds a reflection below a bitmap: its lower half mirrored, fading out downwards.
	 * 
	 * @param bitmap the bitmap.
	 * @param gap the space in pixels between the bitmap and its reflection.
	 * @return a bitmap as wide as the original and height + gap + height / 2 high.
	 */
	public static Bitmap createBitmapWithReflection(Bitmap bitmap, int gap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int top = height + gap;

		Matrix mirror = new Matrix();
		mirror.preScale(1, -1);
		// Takes the bottom height / 2 rows and flips them vertically. For a height of 101 that is
		// rows 51 to 100, 50 rows in all. A height of 1 gives a slice zero rows high, which
		// Bitmap.createBitmap rejects.
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height - height / 2, width, height / 2, mirror, false);

		// With a height of 101 and a gap of 4, top is 105 and the result is 105 + 50 = 155 pixels
		// high.
		Bitmap result = Bitmap.createBitmap(width, top + height / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, top, null);

		// Keeps the reflection's pixels with an alpha falling from 0x70 to nothing.
		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, top, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the pixels already drawn and scales their alpha by the gradient's alpha, so
		// only the reflection rectangle fades and the original above top is left untouched.
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, top, width, result.getHeight(), fade);

		reflection.recycle();
		return result;
	}

	/**
	 * Rotates a bitmap about its center.
	 * 
	 * @param bitmap the bitmap.
	 * @param degrees the clockwise rotation.
	 * @return a bitmap holding the whole rotated image, e.g. 90 degrees swaps width and height.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
