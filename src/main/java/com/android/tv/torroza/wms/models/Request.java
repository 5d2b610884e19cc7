package com.android.tv.torroza.wms.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the CDMS customization and WMS app list requests: which customer and which dongle ask.
 */
public class Request {

    @SerializedName("customer_id")
    @Expose
    private int customerId;
    @SerializedName("dongle_chip_id")
    @Expose
    private String dongleChipId;

    public Request(int customerId, String dongleChipId) {
        this.customerId = customerId;
        this.dongleChipId = dongleChipId;
    }
}
