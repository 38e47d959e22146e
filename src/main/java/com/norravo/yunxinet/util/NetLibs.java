/*
 * Sends blocking HTTP requests to paths under the configured site address with a cookie kept in
 * shared preferences, and returns the reply as a string or a marker such as "error". POST checks
 * the stored cookie's age before sending and saves the server's new cookie on success, while GET
 * sends the stored cookie unchanged. Each call opens and closes its own connection, so callers
 * should run them off the UI thread.
 */
package com.norravo.yunxinet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norravo.util.logs.JHLogs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NetLibs {
	public static final String domain = Constants.url;
    private static final String ip= Constants.ip;
    private static final String port=Constants.port;
	// 阻塞模块
	public String POST(Context context, String url, String send) {
		String _mErrCode = "";
		HttpURLConnection connection = null;
		// 1.链接URL
		try {
			// 调用SP对象存储cookie
            SharedPreferences sp = context.getSharedPreferences("configuration",context.MODE_PRIVATE);
			String cookies = sp.getString("cookie","");
            Log.e("cookies", cookies.compareTo("") != 0 ? "present" : "none");

			//检验cookie是否过期
			if (cookies.compareTo("")!=0){

				// The cookie is read as semicolon-separated parts: a start time in milliseconds at
				// characters 6 to 18 of the first part, and a lifetime after the ninth character
				// of the third part.
				String[] list = cookies.split(";");

				Long starttime = Long.valueOf(list[0].substring(6, 19));
				Long expires = Long.valueOf(list[2].substring(9));
				Long endtime = starttime+expires;

				Date date = new Date();
				// For example, a start of 1000 and a lifetime of 500 give an end of 1500, so if
				// the clock reads 1600 the cookie is dropped and the request is sent without it.
				if (date.getTime()>endtime){
					cookies = "";
				}
			}
			Log.e("1",domain+url);
			URL _url = new URL(domain + url);
			connection = (HttpURLConnection) _url
					.openConnection();
			connection.setRequestMethod("POST");
			// 自定义 cookie 字符串
			connection.setRequestProperty("Cookie", cookies);
			connection.setRequestProperty("platforms","jhcloud");
			connection.setDoOutput(true);
			// With redirects off, a 3xx reply is not HTTP 200, so the method returns an empty
			// string.
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(5000);// 连接服务器的超时请求
			connection.setReadTimeout(10 * 1000);// 从服务端读取数据的超时时间
			// 向输出流中写入数据
			OutputStream os = connection.getOutputStream();

			// The body is a single form field named val that holds the URL-encoded payload.
			os.write(("val" + "=" + URLEncoder.encode(send, "UTF-8")).getBytes());
			os.close();

			// 发送请求
			InputStream in = connection.getInputStream();
			BaseLibs libs = new BaseLibs();
			String strin = libs.stream2String(in);

			Log.e("----in", "recedata  ：" + strin);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The new cookie replaces the stored one only on HTTP 200, and it is the value
				// checked for expiry on the next POST.
				String cookieval = connection.getHeaderField("Set-Cookie");
				sp.edit().putString("cookie", cookieval).commit();

				// The body must be a JSON object, otherwise the JSONException makes the result
				// "error".
				JSONObject obj = new JSONObject(strin);
				JHLogs.d("recv:"+obj.toString());
				_mErrCode=obj.toString();

			}

		} catch (Exception e) {
			Log.e("--", e.toString());
			_mErrCode = "error";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return _mErrCode;
	}

	/**
	 * Returns the JSON text only when the reply is HTTP 200 and holds a code of 1. A missing or
	 * different code gives "error", while a non-200 status or an IO or JSON failure gives "system
	 * err".
	 */
	public String GET(Context context, String url) {
		HttpURLConnection connection = null;
		try {
			// 调用SP对象存储cookie
			SharedPreferences sp = context.getSharedPreferences("configuration",context.MODE_PRIVATE);

			URL _url = new URL(domain + url);

			connection = (HttpURLConnection) _url.openConnection();
			connection.setRequestMethod("GET");

			// Only the connect timeout is set, so reads use the connection's default.
			connection.setConnectTimeout(5000);// 连接服务器的超时请求
			// 连接带着cookie
			connection.setRequestProperty("Cookie", sp.getString("cookie",""));
			connection.setRequestProperty("platforms","jhcloud");

			InputStream in = connection.getInputStream();
			BaseLibs libs = new BaseLibs();
			String strin = libs.stream2String(in);
			Log.e("----get", strin);

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				JSONObject obj = new JSONObject(strin);
				Log.e("get data", obj.toString());

				if(!obj.isNull("code")){
					int code = obj.getInt("code");
					if (code == 1){
						return obj.toString();
					}else{
						return "error";
					}
				}else{
					return "error";
				}
			} else {
				return "system err";
			}

		} catch (IOException e) {
			e.printStackTrace();

			Log.e("e1", e.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("e2", e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return "system err";
	}
}
