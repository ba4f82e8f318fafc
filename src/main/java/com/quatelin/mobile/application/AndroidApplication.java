/*
 * Keeps the most recently built application in a static field, so code without a Context can reach
 * it through getContext.
 */
package com.quatelin.mobile.application;

import android.app.Application;
import android.content.Context;

/**
 * Application base that makes the running application reachable from anywhere as a Context.
 */
public class AndroidApplication extends Application {

	/** The running application. */
	private static AndroidApplication instance = null;

	/**
	 * Constructor. The instance is known from here on, so subclasses need not call
	 * super.onCreate for getContext to work.
	 */
	public AndroidApplication() {
		super();
		// The field is set in the constructor, so the context is available before onCreate runs,
		// and each new instance replaces the last one.
		instance = this;
	}

	/**
	 * Returns the application's context.
	 * 
	 * @return the running application, null before it is created.
	 */
	public static Context getContext() {
		return instance;
	}
}
