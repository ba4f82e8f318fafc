/*
 * Tests FadingTextView.fadeTextChange. The text must not change at once; it is swapped only when a
 * fade-out reaches alpha zero, and a fade-in then runs up to the given alpha. A null new text must
 * leave the old text in place.
 */
package com.quatelin.mobile.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FadingTextViewTest {

	private static float alphaShown(FadingTextView text) {
		Transformation shown = new Transformation();
		// Half of Long.MAX_VALUE is a time far past any animation's end, so this reads the alpha
		// the current animation finishes at.
		text.getAnimation().getTransformation(Long.MAX_VALUE / 2, shown);
		return shown.getAlpha();
	}

	@Test
	public void fadesOutChangesTheTextAndFadesInToTheAlpha() {
		final FadingTextView text = new FadingTextView(RuntimeEnvironment.getApplication());
		text.setText("40");
		final float[] alphaAtChange = { -1 };
		text.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// At the moment setText fires, getAnimation() is still the fade-out, so this
				// records the alpha the text is hidden at.
				alphaAtChange[0] = alphaShown(text);
			}
		});

		text.fadeTextChange("39", 0.5f, 100);
		// The change waits for the fade-out, so the old text is still shown.
		assertEquals("40", text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("39", text.getText().toString());
		assertEquals(0f, alphaAtChange[0], 0.001f);
		// After the swap the fade-in is current, and it ends at the 0.5 asked for.
		assertEquals(0.5f, alphaShown(text), 0.001f);

		// A null text keeps the old one.
		text.fadeTextChange(null, 0.5f, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("39", text.getText().toString());
	}
}
