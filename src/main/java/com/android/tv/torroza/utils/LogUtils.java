package com.android.tv.torroza.utils;

import android.util.Log;

/**
 * Thin wrapper around {@link android.util.Log}; callers gate their calls with their own DEBUG flag.
 */
public class LogUtils {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
