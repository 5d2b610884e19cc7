/*
 * Accessibility service that watches key presses and, when the app setting allows it, takes over
 * the home key, the app-switch key and key code 284, bringing DongleCheckActivity to the front if
 * the app is in the background; the other accessibility callbacks only log.
 */
package com.android.tv.torroza.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.utils.AppSettings;

public class TiViConAccessibilityService extends AccessibilityService {
    /* Constants */
    private static final String TAG = "TiViConAccessibilityService";
    private final boolean DEBUG = false;
    /* Variables */
    private AppSettings mAppSettings;
    public TiViConAccessibilityService() {
    }
    /**
     * Key code of the most recent key event, or null when the event was null; it is written on
     * every key event, whether or not the event is consumed.
     */
    private Integer lastKeyKode;

    private void Log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public final Integer getLastKeyKode() {
        return this.lastKeyKode;
    }

    public final void setLastKeyKode(Integer lastKeyKode) {
        this.lastKeyKode = lastKeyKode;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        Log("onAccessibilityEvent");
    }

    @Override
    public void onInterrupt() {

        Log("onInterrupt");
    }


    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        Log("onKeyEvent : " + event);
        this.lastKeyKode = (Integer)(event != null ? event.getKeyCode() : null);
        // A fresh AppSettings is built on every key event, so a change to the accessibility
        // setting takes effect on the next key press.
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        // Each of the three key tests checks the event for null first, so a null event falls
        // through to super.
        if( ( event != null && (KeyEvent.KEYCODE_HOME == event.getKeyCode()) ) || ( event != null && (KeyEvent.KEYCODE_APP_SWITCH == event.getKeyCode()) ) || ( event != null && (284 == event.getKeyCode()) ) ) {
            if (mAppSettings.isAccessibilityEnabled()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    startHome(this);
                }
                // Both down and up are consumed so the system never sees the key, but the activity
                // starts only on down, which gives one launch per press.
                return true;
            }
        }
        return super.onKeyEvent(event);
    }

    /**
     * Does nothing while the app is in the foreground. CLEAR_TASK with NEW_TASK starts
     * DongleCheckActivity in a fresh task and removes any older activities of that task.
     */
    public final void startHome(Context appContext) {
        if (TiViConConnectApp.isInBackground) {
            Intent it = new Intent(appContext, DongleCheckActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (appContext != null) {
                appContext.startActivity(it);
            }
        }
    }

}
