/*
 * Performs a blocking GET and parses the whole response body as one JSON object, so it must run
 * off the main thread. Any failure is logged and returns null.
 */
package cn.m4399.recharge.utils.common.network;

import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 同步的 GET 请求，供后台线程使用
 */
public class HttpStack {

    public static HttpStack newHttpStack() {
        return new HttpStack();
    }

    /**
     * @return 返回的 JSON，请求失败时为 null
     */
    public JSONObject performRequest(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            // The "\\A" delimiter makes the whole stream a single token, so next() returns the
            // full body.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            // An empty body becomes "", which JSONObject rejects, so it also returns null through
            // the catch.
            return new JSONObject(body);
        } catch (Exception e) {
            FtnnLog.e("Request %s failed: %s", url, e);
            return null;
        } finally {
            if (connection != null) {
                // The connection is released on success and on failure alike.
                connection.disconnect();
            }
        }
    }
}
