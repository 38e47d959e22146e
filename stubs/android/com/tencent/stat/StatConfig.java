/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat), which no registry serves. It records and
 * sends nothing. Not part of the app.
 */
package com.tencent.stat;

public class StatConfig {
    public static void setDebugEnable(boolean enable) {
    }

    public static void setAutoExceptionCaught(boolean caught) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }

    public static void setSendPeriodMinutes(int minutes) {
    }
}
