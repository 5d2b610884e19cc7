/* Stand-in for Fast Android Networking (not served): a failed request. */
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }
}
