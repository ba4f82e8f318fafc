/*
 * Tests that FXRAlphaAnimation changes its target's visibility at the right moment. The text-on
 * animation from Animations must show a GONE view once it has started. The InvisibleAfter modifier
 * must hide the view before the animation's own listener hears of the end.
 */
package com.quatelin.mobile.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quatelin.batterywidget.Animations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FXRAlphaAnimationTest {

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void visibleBeforeShowsTheViewAsItStarts() {
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		text.setVisibility(View.GONE);

		text.startAnimation(Animations.getAnimateTextOn(text, 100));
		// 20 ms is enough for the first frame, so visibility is checked early in the animation
		// rather than after it.
		idle(20);
		assertEquals(View.VISIBLE, text.getVisibility());
	}

	@Test
	public void invisibleAfterHidesTheViewBeforeItsListenerHearsOfTheEnd() {
		final TextView text = new TextView(RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous listener write the value; -1 stays if the end is
		// never heard.
		final int[] seenAtEnd = { -1 };
		FXRAlphaAnimation fade = new FXRAlphaAnimation(text, 1, 0, AnimationExtensions.VisibilityModifier.InvisibleAfter);
		fade.setDuration(100);
		fade.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				seenAtEnd[0] = text.getVisibility();
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

		text.startAnimation(fade);
		idle(200);
		// The value seen inside onAnimationEnd, not just the one afterwards, shows the hide
		// happens before listeners are told.
		assertEquals(View.INVISIBLE, seenAtEnd[0]);
		assertEquals(View.INVISIBLE, text.getVisibility());
	}
}
