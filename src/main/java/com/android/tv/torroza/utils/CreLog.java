/*
 * Writes to the Android log under one shared tag, but only when the build's debug-sample flag is
 * set. Each message is prefixed with the calling file and method, read from the current thread's
 * stack.
 */
package com.android.tv.torroza.utils;

import android.util.Log;

import com.android.tv.torroza.BuildConfig;

/**
 * Wrapper class around {@link android.util.Log}
 */
public class CreLog {

    final static String TAG = "TorroZa";

    public static void e(String msg) {
        if (BuildConfig.DEBUG_SAMPLE_BUILD)
            Log.e(TAG, buildLogMsg(msg));
    }

    public static void w(String msg) {
        if (BuildConfig.DEBUG_SAMPLE_BUILD)
            Log.w(TAG, buildLogMsg(msg));
    }

    public static void i(String msg) {
        if (BuildConfig.DEBUG_SAMPLE_BUILD)
            Log.i(TAG, buildLogMsg(msg));
    }

    public static void d(String msg) {
        if (BuildConfig.DEBUG_SAMPLE_BUILD)
            Log.d(TAG, buildLogMsg(msg));
    }

    public static void v(String msg) {
        if (BuildConfig.DEBUG_SAMPLE_BUILD)
            Log.v(TAG, buildLogMsg(msg));
    }

    /** Log specific to ui message **/
    public static void ui(String msg) {
        // Needs both the UI-log setting and the debug flag; msg below works the same with the
        // player-log setting.
        if (AppSettings.ENABLE_UI_LOGS)
            if (BuildConfig.DEBUG_SAMPLE_BUILD)
                Log.d(TAG, buildLogMsg(msg));
    }

    /** Log specific to player message **/
    public static void msg(String msg) {
        if (AppSettings.ENABLE_PLAYER_LOGS)
            if (BuildConfig.DEBUG_SAMPLE_BUILD)
                Log.d(TAG, buildLogMsg(msg));
    }

    /**
     * Uses current thread's stack trace to formulate log message to print on the console
     */
    public static String buildLogMsg(String msg) {
        try {
            // Index 4 skips the frames of the stack-trace call, this method and the wrapper,
            // landing on the wrapper's caller: CreLog.d("start") in PlayerActivity.onCreate gives
            // "[PlayerActivity::onCreate]start".
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
            String fileName = stackTraceElement.getFileName().replace(".java", "");
            String methodName = stackTraceElement.getMethodName();

            msg = "[" + fileName +
                    "::" + methodName + "]" + msg;
        } catch (ArrayIndexOutOfBoundsException ignored) {
            // ignore
        }
        // On a stack too shallow for index 4, the access throws before msg is reassigned, so the
        // text comes back unprefixed.
        return msg;
    }

}
