/*
 * Logs every uncaught exception with its thread name and stack trace, then passes it on to the
 * default handler that was installed before init ran. The single instance is created eagerly but
 * only takes effect once init has been called.
 */
package com.norravo.util.crashhandler;

import android.content.Context;
import android.util.Log;

import com.norravo.util.logs.JHLogs;

/**
 * 未捕获异常处理：记录异常堆栈后交给原来的处理器
 */
public class JHCrashHandler implements Thread.UncaughtExceptionHandler {
    private static JHCrashHandler instance = new JHCrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private JHCrashHandler() {
    }

    public static JHCrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复初始化时不能把自己当作原来的处理器
        if (current != this) {
            // If no handler was installed before, this stays null and uncaughtException only logs.
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        JHLogs.e("crash in " + thread.getName() + ":\n" + Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
