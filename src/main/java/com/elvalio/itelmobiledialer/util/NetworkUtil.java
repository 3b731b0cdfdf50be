/*
 * Small HTTP helpers: fetch does a plain GET and returns the body as one string, after
 * prepareNetwork turns off connection reuse.
 */
package com.elvalio.itelmobiledialer.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    /** Readies HttpURLConnection before a request: no kept-alive connections. */
    public static void prepareNetwork() {
        // This is a system property, so it affects every later HttpURLConnection in the process.
        System.setProperty("http.keepAlive", "false");
    }

    /** Returns the body of a GET request with line breaks removed, or null on any exception. */
    public static String fetch(String requestUrl) {
        prepareNetwork();
        try {
            HttpURLConnection httpConn = (HttpURLConnection) new URL(requestUrl).openConnection();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line ends, so a body "a\nb" comes back as "ab".
                    builder.append(line);
                }
                reader.close();
                return builder.toString();
            } finally {
                // Runs even when reading throws, so the connection is released in every case.
                httpConn.disconnect();
            }
        } catch (Exception e) {
            // Any failure ends here, such as a bad URL or an HTTP error status that makes
            // getInputStream throw.
            Log.v("NetworkUtil", "fetch failed: " + requestUrl, e);
            return null;
        }
    }
}
