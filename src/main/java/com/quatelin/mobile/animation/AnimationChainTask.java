/*
 * Wraps an AnimationTask as an Animation so it can sit in an AnimationChain, which calls doTask
 * instead of starting it on a view.
 */
package com.quatelin.mobile.animation;

import android.view.animation.Animation;

/**
 * An {@link AnimationChain} item that runs a task when the chain reaches it and completes at once.
 */
public class AnimationChainTask extends Animation {

	/** The task. */
	private AnimationTask task;

	/**
	 * Constructor.
	 * 
	 * @param task the task to run.
	 */
	public AnimationChainTask(AnimationTask task) {
		this.task = task;
	}

	/**
	 * Runs the task.
	 */
	void doTask() {
		task.doTask();
	}
}
