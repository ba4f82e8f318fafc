/*
 * Sequences animations through listeners. start, or the first getTransformation call, resets the
 * index and calls next, which starts one item with itemListener attached. That item's end calls
 * next again, until the list runs out and the chain's own listeners hear the end. Tasks run at
 * once and move the chain on without waiting. A nested chain reports its end through the listener
 * set on it, so chains can nest without a view of their own.
 */
package com.quatelin.mobile.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs animations one after another, each on its own view. An item without a view is a nested
 * chain or an {@link AnimationChainTask}, run in place. A chain runs when {@link #start()} is
 * called or when a view starts it as its animation; it can run again once it has ended.
 */
public class AnimationChain extends Animation {

	/** The views, one per item; null for an item run in place. */
	private List<View> targets = new ArrayList<View>();
	/** The items. */
	private List<Animation> animations = new ArrayList<Animation>();
	/** Listeners told of the start and the end of the whole chain. */
	private List<AnimationListener> listeners = new ArrayList<AnimationListener>();
	/** The listener set by setAnimationListener, e.g. by a chain this one is an item of. */
	private AnimationListener listener = null;
	/** Index of the running item. */
	private int current = -1;
	/** True once the view this chain was started on has started it. */
	private boolean startedByView = false;

	/** Moves on when the running item ends. */
	private AnimationListener itemListener = new AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Only the end of the item now running moves the chain on; any other end reaching this
			// listener is ignored, so no item is skipped.
			if (current >= 0 && current < animations.size() && animations.get(current) == animation)
				next();
		}

		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * Adds an item at the end of the chain.
	 * 
	 * @param target the view the animation runs on, made visible first; null for a nested chain
	 *        or an {@link AnimationChainTask}.
	 * @param animation the animation.
	 */
	public void addAnimation(View target, Animation animation) {
		targets.add(target);
		animations.add(animation);
	}

	/**
	 * Adds a listener told when the whole chain starts and ends.
	 * 
	 * @param listener the listener.
	 */
	public void addAnimationListener(AnimationListener listener) {
		listeners.add(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.animation.Animation#setAnimationListener(android.view.animation.Animation.AnimationListener)
	 */
	@Override
	public void setAnimationListener(AnimationListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs the chain from its first item.
	 */
	@Override
	public void start() {
		current = -1;
		// The listeners are walked over a copy, so a listener that adds another during its
		// callback does not break the loop.
		for (AnimationListener l : new ArrayList<AnimationListener>(listeners))
			l.onAnimationStart(this);
		if (listener != null)
			listener.onAnimationStart(this);

		next();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.animation.Animation#reset()
	 */
	@Override
	public void reset() {
		super.reset();
		// A view resets its animation when it starts it, so the next frame runs the chain again.
		startedByView = false;
	}

	/**
	 * Called by the view this chain is the animation of. The first call runs the chain; the view
	 * itself is left untransformed and done at once, so that the items run undisturbed.
	 */
	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		// Clearing leaves the hosting view untransformed. Returning false tells the view the
		// animation has no more frames, while the items keep running on their own views.
		outTransformation.clear();
		if (!startedByView) {
			startedByView = true;
			start();
		}
		return false;
	}

	/**
	 * Starts the next item, or ends the chain after the last one.
	 */
	private void next() {
		current++;

		// An empty chain comes straight here from start, so its listeners hear the start and then
		// the end at once.
		if (current >= animations.size()) {
			for (AnimationListener l : new ArrayList<AnimationListener>(listeners))
				l.onAnimationEnd(this);
			if (listener != null)
				listener.onAnimationEnd(this);
			return;
		}

		View target = targets.get(current);
		Animation animation = animations.get(current);

		if (animation instanceof AnimationChainTask) {
			((AnimationChainTask) animation).doTask();
			// A task takes no time, so the chain moves on in the same call; several tasks in a row
			// nest one next call each.
			next();
			return;
		}

		// Showing the view first lets an item animate a view that an earlier item left hidden.
		if (target != null)
			target.setVisibility(View.VISIBLE);

		// This replaces any listener already on the item. On an FXRAlphaAnimation or a nested
		// chain it fills their stored listener instead.
		animation.setAnimationListener(itemListener);

		// A nested chain is started directly. Its end comes back to itemListener because
		// setAnimationListener on a chain stores the listener.
		if (animation instanceof AnimationChain)
			((AnimationChain) animation).start();
		else
			target.startAnimation(animation);
	}
}
