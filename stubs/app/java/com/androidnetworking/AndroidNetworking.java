/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which StreamResolver calls; only the
 * members the app calls. A GET runs on a background thread and answers on the main looper.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
