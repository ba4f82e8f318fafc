package com.quatelin.mobile.animation;

/**
 * Work to run at a point of an {@link AnimationChain}.
 */
public interface AnimationTask {

	/**
	 * Runs the work.
	 */
	public void doTask();
}
