/*
 * Callback reporting a dongle firmware update task's result and whether updating is needed.
 */
package com.android.tv.torroza.ui.updater;

public interface OnLineDongleInfoInterface {

    void onUpdateDongleFwTaskCompleted(String result, boolean isUpdateRequired);

}
