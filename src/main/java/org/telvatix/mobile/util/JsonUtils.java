/*
 * Two static network helpers: a connectivity check, and a blocking POST that sends a JSONObject
 * and reads the whole reply as UTF-8 text. getJSONString does network I/O on the calling thread,
 * which Android refuses on the main thread, so it must be called from a background thread.
 */
package org.telvatix.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class JsonUtils {

    /**
     * Whether the device has a connected network, as the connectivity service reports it.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, so this reports false.
        return info != null && info.isConnected();
    }

    /**
     * Posts the JSON as the request body and returns the reply's text. A failed call or a reply
     * that is not 2xx gives null.
     */
    public static String getJSONString(String url, String contentType, JSONObject json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Allows 60 seconds each to connect and to read.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            // The body is always UTF-8, whatever charset contentType names.
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Integer division tests the status class: 200 or 204 pass, while 404 gives 4 and 500
            // gives 5, both returning null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every exit, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
