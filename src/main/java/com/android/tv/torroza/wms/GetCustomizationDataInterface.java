/*
 * Callback that learns whether the customization fetch and storage succeeded.
 */
package com.android.tv.torroza.wms;

public interface GetCustomizationDataInterface {
    void onGetCustomizationDataFinish(boolean status);
}
