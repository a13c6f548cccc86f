/*
 * Posts form requests to the game data server on a background thread. Each public call URL-encodes
 * its fields. send adds the app's package name as game and starts a thread, and post does the HTTP
 * exchange. The callback gets the response body, or null on any failure, and runs on that
 * background thread, not the main one.
 */
package com.wz.senddata.cj;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// 向游戏数据服务器发送数据
public class Manager {
	private static final String TAG = "senddata";
	public static final String SERVER = "https://senddata.example/cj/";

	// 兑换码
	public static void sendRedeemcodeRequest(Context context, String code, ResultInterface callback) {
		send(context, "redeem", "code=" + encode(code), callback);
	}

	// 抽奖
	public static void sendLotteryRequest(Context context, String uid, ResultInterface callback) {
		send(context, "lottery", "uid=" + encode(uid), callback);
	}

	// 留资
	public static void sendContactInfoRequest(Context context, String uid, String phone, ResultInterface callback) {
		send(context, "info", "uid=" + encode(uid) + "&phone=" + encode(phone), callback);
	}

	private static void send(final Context context, final String path, final String fields,
			final ResultInterface callback) {
		new Thread(new Runnable() {
			public void run() {
				String value = null;
				try {
					// post throws on a non-200 status or a network error, and each such failure is
					// logged and leaves value null.
					value = post(SERVER + path, fields + "&game=" + encode(context.getPackageName()));
				} catch (Exception e) {
					Log.e(TAG, "request " + path + " failed: " + e);
				}
				callback.result(value);
			}
		}).start();
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting and reading each wait at most 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads the body in 1024-byte chunks until end of stream, then decodes it as UTF-8.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			// null is sent as an empty value, and "a b&c" becomes "a+b%26c", so a field value
			// can't split the form body.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
