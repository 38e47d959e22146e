/*
 * Hands out view ids. From API 17 it delegates to the platform; below that it uses a
 * compare-and-set loop over a shared counter starting at 1.
 */
package com.norravo.yunxinet.util;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class Idiutils {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    // 生成不重复的 View id，API 17 以下按 View.generateViewId 的方式自行生成
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // 不使用 aapt 生成的 id 范围
            }
            // Compare-and-set fails if another thread took this value first; the loop then rereads
            // the counter and retries.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
