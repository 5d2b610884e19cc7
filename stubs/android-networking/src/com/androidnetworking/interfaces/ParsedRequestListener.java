/* Stand-in for Fast Android Networking (not served): receives a request's parsed reply or its error. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface ParsedRequestListener<T> {
    void onResponse(T response);

    void onError(ANError anError);
}
