/* Stand-in for Fast Android Networking's request (see AndroidNetworking): a real GET, answered on the main looper. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class ANRequest {
    private final String url;
    private final Map<String, String> headers;

    ANRequest(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void getAsString(StringRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread with a plain HttpURLConnection, has no timeout set, and
        // cannot be cancelled, unlike the library, which queues requests on its OkHttp client and
        // executor.
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                for (Map.Entry<String, String> h : headers.entrySet()) c.addRequestProperty(h.getKey(), h.getValue());
                int code = c.getResponseCode();
                if (code / 100 != 2) throw new ANError("HTTP " + code);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                }
                String body = out.toString("UTF-8");
                main.post(() -> listener.onResponse(body));
            } catch (Exception e) {
                // The error carries only a message, unlike the library's ANError, which also gives
                // the status code and response body.
                ANError error = e instanceof ANError ? (ANError) e : new ANError(e.toString());
                main.post(() -> listener.onError(error));
            }
        }).start();
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers);
        }
    }
}
