/*
 * Writes error-level log lines only while the static isLog switch is true.
 */
package com.norravo.yunxinet.util;

import android.util.Log;

public class JHLog {
	public static boolean isLog = true;

	public static void log(String tag, String msg) {
		if (isLog) {
			Log.e(tag, msg);
		}
	}
}
