/*
 * Sends one file as the single part named "file" of a multipart/form-data POST. On HTTP 200 it
 * returns the response body read as UTF-8. Any other status or any exception is logged and gives
 * "error".
 */
package com.norravo.yunxinet.util;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 以 multipart/form-data 方式上传文件
 */
public class UploadUtil {
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    // 返回服务器的响应内容，失败时返回 "error"
    public static String uploadFile(File file, String url) {
        // A random boundary is unlikely to occur inside the file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // The part header is "--boundary", the disposition, the content type, and then a blank
            // line that separates it from the raw file bytes.
            String head = PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: image/*" + LINE_END
                    + LINE_END;
            dos.write(head.getBytes("UTF-8"));
            InputStream is = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                dos.write(bytes, 0, len);
            }
            is.close();
            // CRLF ends the file data, then "--boundary--" closes the multipart body.
            dos.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            dos.flush();
            dos.close();

            // Sends the request and waits for the status, limited by the timeouts set above.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return new BaseLibs().stream2String(conn.getInputStream());
            }
            Log.e("upload", "response code " + code);
        } catch (Exception e) {
            Log.e("upload", e.toString());
        } finally {
            // Runs on every path; on success the body string is already built before the
            // disconnect.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after a non-200 status or an exception.
        return "error";
    }
}
