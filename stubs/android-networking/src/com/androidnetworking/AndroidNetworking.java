/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served by any registry): only the members the
 * app calls. AndroidNetworking.post(url) builds a POST request that OkHttp sends; the JSON reply is parsed with
 * Gson and handed to the listener on the main thread.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    private AndroidNetworking() {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
