/*
 * At application start, fetches the JHCrashHandler instance and initializes it with the
 * application context.
 */
package com.norravo.util.crashhandler;

import android.app.Application;

/* * App 
 * 功能：初始化JHCrashHandler
 */
public class JHCrashApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		JHCrashHandler jhCrashHandler = JHCrashHandler.getInstance();
		jhCrashHandler.init(getApplicationContext());
	}
}
