/*
 * Each view gets its attributes from a set built by Robolectric and is drawn by calling onDraw
 * directly on a RecordingCanvas. No window or real drawing is involved. The canvas keeps only the
 * summed rotation and the origin of the last text drawn, which is enough to check angle, pivot and
 * justification.
 */
package com.quatelin.mobile.gui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quatelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each custom view reads the attributes of its styleable and draws by them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewAttributesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Records the rotation and the text origin that a view draws with. */
	private static class RecordingCanvas extends Canvas {
		float degrees;
		float x, y;

		@Override
		public void rotate(float degrees) {
			// Rotations add up, so two calls of 45 would record 90.
			this.degrees += degrees;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Only the last drawText call is kept.
			this.x = x;
			this.y = y;
		}
	}

	@Test
	public void angledTextViewRotatesByItsAngleAboutItsPivot() {
		AngledTextView view = new AngledTextView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.rotationAngle, "45").addAttribute(R.attr.rotationX, "7").addAttribute(R.attr.rotationY, "9")
				.build());
		view.setText("42");
		RecordingCanvas canvas = new RecordingCanvas();
		view.onDraw(canvas);

		// The test expects rotationX and rotationY to become the text origin, here 7 and 9.
		assertEquals(45, canvas.degrees, 0);
		assertEquals(7, canvas.x, 0);
		assertEquals(9, canvas.y, 0);
	}

	@Test
	public void reorientedViewsTurnByTheirFlags() {
		ReorientedTextView text = new ReorientedTextView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.upsideDown, "true").addAttribute(R.attr.flipped, "true").addAttribute(R.attr.justify, "1")
				.build());
		// A 100x300 layout puts the center x at 50 and makes half the height 150, the numbers used
		// below.
		text.layout(0, 0, 100, 300);
		RecordingCanvas canvas = new RecordingCanvas();
		text.onDraw(canvas);
		// upsideDown together with flipped gives -90, while the button below with flipped alone
		// gives +90.
		assertEquals(-90, canvas.degrees, 0);
		// Justified left: half the height left of the center.
		assertEquals(50 - 150, canvas.x, 0);
		// Justification can be changed after construction, and the next draw uses it.
		text.justify(ReorientedTextView.Justify.RIGHT);
		canvas = new RecordingCanvas();
		text.onDraw(canvas);
		// Justified right: half the height right of the center, less the (empty) text.
		assertEquals(50 + 150, canvas.x, 0);

		ReorientedButton button = new ReorientedButton(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.flipped, "true").build());
		canvas = new RecordingCanvas();
		// Drawn without a layout, so only the rotation is checked.
		button.onDraw(canvas);
		assertEquals(90, canvas.degrees, 0);
	}

	@Test
	public void imageProgressBarReadsItsProgressMaxAndOrientation() {
		ImageProgressBar bar = new ImageProgressBar(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.progress, "30").addAttribute(R.attr.max, "60").addAttribute(R.attr.vertical, "true")
				.build());

		// The attribute strings "30" and "60" are read back as integers.
		assertEquals(30, bar.getProgress());
		assertEquals(60, bar.getMax());
		assertTrue(bar.isVertical());
	}
}
