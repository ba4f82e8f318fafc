package com.quatelin.mobile.animation;

/**
 * Options shared by the animations of this package.
 */
public class AnimationExtensions {

	/** What an animation does to its view's visibility. */
	public enum VisibilityModifier {
		/** The view is made visible when the animation starts. */
		VisibleBefore,
		/** The view is made invisible when the animation ends. */
		InvisibleAfter
	}
}
