/*
 * Changes the text behind a fade. fadeTextChange builds a chain on this view of a fade-out, a task
 * that sets the text and a fade-in, then records that fade-out with the pending text. changeText
 * sets the text either when the task runs or, if another animation replaces the fade-out first,
 * from startAnimation. A null fadeOut means no change is waiting.
 */
package com.quatelin.mobile.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Text View that fades its text out and the new text in.
 */
public class FadingTextView extends TextView {

	/** The fade-out of the text change that waits for it, and the text it sets; null when none waits. */
	private Animation fadeOut = null;
	private String pendingText = null;

	/**
	 * Constructor.
	 * 
	 * @param context the view context.
	 */
	public FadingTextView(Context context) {
		super(context);
	}

	/**
	 * Constructor.
	 * 
	 * @param context the view context.
	 * @param attrs the attribute set.
	 */
	public FadingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fades the text out, changes it and fades it in.
	 * 
	 * @param text the new text; null keeps the old one.
	 * @param alpha the alpha to fade out from and in to.
	 * @param duration the duration of each fade in milliseconds.
	 */
	public void fadeTextChange(final String text, float alpha, int duration) {
		final AlphaAnimation fadeOut = new AlphaAnimation(alpha, 0.0f);
		fadeOut.setDuration(duration);
		// fillAfter holds the view at alpha 0 from the end of the fade-out until the fade-in
		// starts, so the old text does not flash back.
		fadeOut.setFillAfter(true);

		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, alpha);
		fadeIn.setDuration(duration);
		fadeIn.setFillAfter(true);

		AnimationChain chain = new AnimationChain();
		chain.addAnimation(this, fadeOut);
		chain.addAnimation(null, new AnimationChainTask(new AnimationTask() {
			public void doTask() {
				// A newer call replaces fadeOut, so the task of an older chain sets nothing; only
				// the latest fade-out's task changes the text.
				if (FadingTextView.this.fadeOut == fadeOut)
					changeText();
			}
		}));
		chain.addAnimation(this, fadeIn);
		chain.start();
		// Recorded after chain.start. Its startAnimation(fadeOut) still sees any earlier change
		// that is waiting and sets that text first, so an interrupted change is not lost.
		this.fadeOut = fadeOut;
		pendingText = text;
	}

	/**
	 * Another animation started on the view replaces the fade-out, which then never ends: the text
	 * it waits for is set now.
	 */
	@Override
	public void startAnimation(Animation animation) {
		// When the fade-in starts, the task has already cleared fadeOut, so the text is not set
		// twice.
		if (fadeOut != null && animation != fadeOut)
			changeText();
		super.startAnimation(animation);
	}

	private void changeText() {
		fadeOut = null;
		// A null text still clears fadeOut but keeps the text already shown.
		if (pendingText != null)
			setText(pendingText);
	}
}
