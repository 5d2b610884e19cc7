package com.torroza.tv.dongle.dvb.sdk.utils;

/**
 * The SDK's log: debug(msg) for its messages, trace(msg) for the command
 * dispatcher's trace, both on logcat under one tag. The callers decide with their own flags what to log.
 */
public class SdkLog {
    private static final String TAG = "TorrozaDongleSdk";

    public static void debug(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void trace(String msg) {
        android.util.Log.v(TAG, String.valueOf(msg));
    }

    public static void trace() {
        android.util.Log.v(TAG, "");
    }
}
