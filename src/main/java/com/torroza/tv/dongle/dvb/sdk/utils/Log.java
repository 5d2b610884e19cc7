package com.torroza.tv.dongle.dvb.sdk.utils;

/** The SDK's debug log, for the app screens that log through it. */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
