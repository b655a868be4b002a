/*
 * Performs one blocking GET on the given address and decodes the full body as UTF-8. Any
 * exception, such as a malformed URL, a connection failure or an error status, is logged with the
 * URL and turns into null.
 */
package com.mm.bahi;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Makes a GET request and returns the whole body as text, or null when the request fails.
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            // getInputStream throws on an HTTP error status, so that too returns null.
            InputStream in = conn.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "Request to " + reqUrl + " failed: " + e);
            return null;
        } finally {
            // Runs on success and failure alike; conn is still null here only when building or
            // opening the URL threw.
            if (conn != null) conn.disconnect();
        }
    }
}
