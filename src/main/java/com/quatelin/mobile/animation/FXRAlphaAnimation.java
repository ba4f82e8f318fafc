/*
 * Wraps AlphaAnimation so that the visibility change and the caller's listener share one inner
 * listener, registered on the superclass. The overridden setAnimationListener only stores the
 * caller's listener, so callers such as AnimationChain cannot remove the visibility handling.
 */
package com.quatelin.mobile.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Alpha animation that also shows its view as it starts or hides it as it ends.
 */
public class FXRAlphaAnimation extends AlphaAnimation {

	/** The animated view. */
	private View view;
	/** The visibility change. */
	private AnimationExtensions.VisibilityModifier modifier;
	/** The listener set by the user. */
	private AnimationListener listener = null;

	/**
	 * Constructor.
	 * 
	 * @param view the view the animation runs on.
	 * @param fromAlpha the starting alpha.
	 * @param toAlpha the ending alpha.
	 * @param modifier the visibility change.
	 */
	public FXRAlphaAnimation(View view, float fromAlpha, float toAlpha, AnimationExtensions.VisibilityModifier modifier) {
		super(fromAlpha, toAlpha);
		this.view = view;
		this.modifier = modifier;

		// The visibility changes before the user's listener hears of the start or the end.
		super.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				if (FXRAlphaAnimation.this.modifier == AnimationExtensions.VisibilityModifier.VisibleBefore)
					FXRAlphaAnimation.this.view.setVisibility(View.VISIBLE);
				// The caller's listener gets the same animation object, so an AnimationChain that
				// compares it with its running item still finds a match.
				if (listener != null)
					listener.onAnimationStart(animation);
			}

			public void onAnimationEnd(Animation animation) {
				// INVISIBLE, not GONE, keeps the view's space in the layout, so nearby views do
				// not move when it fades out.
				if (FXRAlphaAnimation.this.modifier == AnimationExtensions.VisibilityModifier.InvisibleAfter)
					FXRAlphaAnimation.this.view.setVisibility(View.INVISIBLE);
				if (listener != null)
					listener.onAnimationEnd(animation);
			}

			public void onAnimationRepeat(Animation animation) {
				if (listener != null)
					listener.onAnimationRepeat(animation);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.animation.Animation#setAnimationListener(android.view.animation.Animation.AnimationListener)
	 */
	@Override
	public void setAnimationListener(AnimationListener listener) {
		// The inner listener reads this field on every event, so whichever listener was set last
		// is told, even one set after the animation started.
		this.listener = listener;
	}
}
