/*
 * Keeps the application object in a static field when the app starts, so code without its own
 * context can fetch one through getContext.
 */
package com.norravo.yunxinet.util;

import android.app.Application;
import android.content.Context;

public class ApplicationUtil extends Application {

	public static Context CONTEXT;

	@Override
	public void onCreate() {
		super.onCreate();
		setContext(this);
	}

	public static void setContext(Context context) {
		CONTEXT = context;
	}

	/**
	 * Returns null until onCreate or setContext has run.
	 */
	public static Context getContext() {
		if (CONTEXT != null)
			return CONTEXT;
		else
			return null;
	}
}
