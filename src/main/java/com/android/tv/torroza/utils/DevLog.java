package com.android.tv.torroza.utils;

import android.util.Log;

/**
 * Developer log used by classes that gate their own calls with a local DEBUG flag; every call is
 * written.
 */
public class DevLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
