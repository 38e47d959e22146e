/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat), which no registry serves. It records and
 * sends nothing. Not part of the app.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {
    public static void onPause(Context context) {
    }
}
