/*
 * Gives the current wall-clock time as milliseconds since the epoch.
 */
package com.norravo.yunxinet.ad;

public class AdvertiseUtil {

    // 当前时间(毫秒)
    public static long getCurrentDateMil() {
        return System.currentTimeMillis();
    }
}
