/*
 * Static download folder and APK path, and DownloadService reads downloadDir.
 */
package com.norravo.util.AutoUpdate;

public class UpdateInformation {
    public static String downloadDir = "/sdcard/cloudstudy/downloads/";
    public static String saveFileName = downloadDir + "cloudstudy" + ".apk";
}
