/*
 * Stand-alone helpers: a connectivity check, reading a stream fully into a UTF-8 string, sorting a
 * string's characters, and comparing dotted version strings numerically part by part.
 */
package com.norravo.yunxinet.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BaseLibs {

    // 检查当前是否有可用网络
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    // 读取整个输入流为字符串(UTF-8)
    public String stream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // read returns -1 at end of stream; only the len bytes actually read are copied.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The stream is closed here, so callers must not read from it afterwards.
        in.close();
        return out.toString("UTF-8");
    }

    // 答案字母排序，如 "CA" -> "AC"
    public String letterSort(String letters) {
        char[] chars = letters.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    // 版本号逐段按数字比较，如 "1.10" 新于 "1.9"
    public static int compareVersion(String a, String b) {
        // Missing parts count as empty and read as 0, so "1" equals "1.0". For "1.10" against
        // "1.9", the second part gives 10 - 9 = 1, a positive result.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = versionPart(i < x.length ? x[i] : "") - versionPart(i < y.length ? y[i] : "");
            if (d != 0) return d;
        }
        return 0;
    }

    private static int versionPart(String part) {
        // Only the leading digits count: "3rc1" gives 3, and "rc" gives an empty string, which
        // reads as 0.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
