/*
 * Tests for AnimationChain, with time driven by Robolectric's paused main looper. A chain holding
 * a view fade, logging tasks and a nested chain must run each item in turn on its own target. It
 * must report its start and end to listeners and accept a restart from inside its own end
 * callback. The shared log records that order, and "?" in it means a task ran before the animation
 * it follows had ended. A second test checks that the battery fill animation from Animations runs
 * when a view starts it.
 */
package com.quatelin.mobile.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.quatelin.batterywidget.Animations;
import com.quatelin.batterywidget.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimationChainTest {

	private final StringBuilder log = new StringBuilder();

	private View view() {
		View v = new View(RuntimeEnvironment.getApplication());
		// Targets start INVISIBLE so the test can see that a target becomes visible only when its
		// own item starts.
		v.setVisibility(View.INVISIBLE);
		return v;
	}

	private static Animation fade() {
		Animation a = new AlphaAnimation(0, 1);
		a.setDuration(100);
		return a;
	}

	private static void idle(long ms) {
		// On the paused looper, time and posted work advance only here, so animations and chain
		// tasks run only during these calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A task that logs its name when the animation before it has ended. */
	private AnimationChainTask after(final Animation done, final String name) {
		return new AnimationChainTask(new AnimationTask() {
			public void doTask() {
				// Logging "?" instead of the name makes a task that fires before its animation has
				// ended show up in the final string.
				log.append(done.hasEnded() ? name : "?");
			}
		});
	}

	@Test
	public void runsItemsInOrderOnTheirTargetsAndCanStartAgainFromItsEnd() {
		View a = view(), b = view();
		Animation fadeA = fade(), fadeB = fade();
		AnimationChain nested = new AnimationChain();
		nested.addAnimation(b, fadeB);
		// Tasks take a null view because they act on no target.
		nested.addAnimation(null, after(fadeB, "b"));

		final AnimationChain chain = new AnimationChain();
		chain.addAnimation(a, fadeA);
		chain.addAnimation(null, after(fadeA, "a"));
		chain.addAnimation(null, nested);
		chain.addAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				log.append("<");
			}

			public void onAnimationEnd(Animation animation) {
				log.append(">");
				// Started again once from its end, as the charging glow and the low-battery flash do.
				if (log.length() < 5)
					chain.start();
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

		chain.start();
		assertEquals(View.VISIBLE, a.getVisibility());
		assertSame(fadeA, a.getAnimation());
		// Right after start only the first item runs, so b is still hidden and has no animation.
		assertEquals(View.INVISIBLE, b.getVisibility());
		assertNull(b.getAnimation());

		// 1000 ms is more than enough for two passes of two 100 ms fades each.
		idle(1000);
		// Trace: "<" at start, "a" after fadeA, "b" after the nested fadeB, ">" at the end. The
		// log is then 4 long, under 5, so the chain restarts. After the second "<ab>" it is 8 long
		// and stops.
		assertEquals("<ab><ab>", log.toString());
		assertEquals(View.VISIBLE, b.getVisibility());
	}

	@Test
	public void runsWhenAViewStartsIt() {
		ImageView fill = new ImageView(RuntimeEnvironment.getApplication());
		fill.setVisibility(View.GONE);

		fill.startAnimation(Animations.getBatteryFill(fill));
		// Waits past the fill's start delay with 100 ms to spare.
		idle(Config.ANIMATE_FILL_ON_DELAY + 100);
		// The chain made the fill visible, then ran the fill's growth on it to the end.
		assertEquals(View.VISIBLE, fill.getVisibility());
		assertTrue(fill.getAnimation() instanceof AnimationSet);
		assertTrue(fill.getAnimation().hasEnded());
	}
}
