/*
 * Sets a view's visibility when doTask runs, using the value and view fixed at construction, so
 * running the task again applies the same value again.
 */
package com.quatelin.mobile.animation;

import android.view.View;

/**
 * Task that sets a view's visibility.
 */
public class VisibilityAnimationTask implements AnimationTask {

	/** The visibility to set. */
	private int visibility;
	/** The view. */
	private View view;

	/**
	 * Constructor.
	 * 
	 * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE.
	 * @param view the view.
	 */
	public VisibilityAnimationTask(int visibility, View view) {
		this.visibility = visibility;
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quatelin.mobile.animation.AnimationTask#doTask()
	 */
	public void doTask() {
		view.setVisibility(visibility);
	}
}
