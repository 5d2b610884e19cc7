/* Stand-in for Fast Android Networking (not served): a request, sent with OkHttp, its JSON reply parsed by Gson. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a POST whose URL carries the builder's query parameters, with its headers and an empty
 * body, asynchronously through one shared OkHttpClient, then parses a successful reply with Gson
 * into the requested type. The result, or an ANError whose message holds the HTTP status code and
 * reply text, is posted to the main looper.
 */
public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public <T> void getAsObject(final Class<T> type, final ParsedRequestListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String json = body == null ? "" : body.string();
                    if (!response.isSuccessful()) {
                        main.post(() -> listener.onError(new ANError("HTTP " + response.code() + " " + json)));
                        return;
                    }
                    T parsed = new Gson().fromJson(json, type);
                    main.post(() -> listener.onResponse(parsed));
                } catch (IOException | RuntimeException e) {
                    main.post(() -> listener.onError(new ANError(e.getMessage())));
                }
            }
        });
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> queryParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return this;
        }

        public ANRequest build() {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
                httpUrl.addQueryParameter(parameter.getKey(), parameter.getValue());
            }
            Request.Builder builder = new Request.Builder().url(httpUrl.build()).post(RequestBody.create(null, new byte[0]));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            return new ANRequest(builder.build());
        }
    }
}
