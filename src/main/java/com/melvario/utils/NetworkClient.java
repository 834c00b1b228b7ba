/*
 * Static network helpers: a blocking HTTP GET that returns the body as text, a connectivity check,
 * and a grid column count from the screen width. fetch must run off the main thread; MovieAdapter
 * calls it from an AsyncTask's background step.
 */
package com.melvario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkClient {

    /**
     * GETs the url and gives the body as text. Characters that a URL cannot carry (the spaces of
     * a feedback or search text) are escaped first. A failed connection or an answer other than
     * 2xx throws IOException.
     */
    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getResponseCode sends the request. Any status outside 200 to 299 throws, including a
            // 3xx left unfollowed.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static String escape(String url) {
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Masking turns Java's signed byte into a value from 0 to 255.
            int c = b & 0xff;
            // Control characters, the space, every non-ASCII byte and the listed unsafe signs
            // become %XX. For example, "a b" becomes "a%20b", and é (UTF-8 C3 A9) becomes
            // "%C3%A9". A '%' passes through unchanged, so text that is already escaped is not
            // escaped twice.
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                escaped.append(String.format("%%%02X", c));
            } else {
                escaped.append((char) c);
            }
        }
        return escaped.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, the answer is false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** How many columns of columnWidthDp fit the screen's width. */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = metrics.widthPixels / metrics.density;
        // Rounds to the nearest count. For example, 1080 px at density 2.625 is about 411 dp; 411
        // / 120 = 3.43, and adding 0.5 then truncating gives 3.
        return (int) (screenWidthDp / columnWidthDp + 0.5);
    }
}
