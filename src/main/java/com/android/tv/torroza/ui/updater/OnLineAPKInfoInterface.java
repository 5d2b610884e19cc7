/*
 * Receives the app-update check's result string and its update-available flag.
 */
package com.android.tv.torroza.ui.updater;

public interface OnLineAPKInfoInterface {
    void onUpdateAPKTaskCompleted(String result, boolean isUpdateAvaility);
}
