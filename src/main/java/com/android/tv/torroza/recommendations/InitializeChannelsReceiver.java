/*
 * Broadcast receiver that deletes and recreates the recommendation programs when it gets the
 * com.android.tv.torroza.UPDATE_PROGRAMS action. It ignores every other action.
 */
package com.android.tv.torroza.recommendations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.tv.torroza.recommendations.utils.TvProviderUtility;

public class InitializeChannelsReceiver extends BroadcastReceiver {
    private static final String TAG = "InitializeChannelsReceiver";
    private static final boolean DEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log("onReceive(): " + intent);
        String action = intent.getAction();
        if (action.equals("com.android.tv.torroza.UPDATE_PROGRAMS")) {
            TvProviderUtility.deleteAndCreatePrograms(context);
        }
    }

    /**
     * Debug-only logging helper. DEBUG is a compile-time false constant, so nothing is written to
     * logcat.
     */
    private static void Log(String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg);
        }
    }
}
