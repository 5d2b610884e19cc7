package com.android.tv.crenova.wms;

public interface GetCustomizationDataInterface {
    void onGetCustomizationDataFinish(boolean status);
}
