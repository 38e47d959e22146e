/*
 * Sends debug and error messages to Logcat, all under the one fixed tag JHLogs.
 */
package com.norravo.util.logs;

import android.util.Log;

public class JHLogs {
    private static final String TAG = "JHLogs";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
