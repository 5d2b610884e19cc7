/*
 * Gson model for one entry of the serviceListHW array: an s_id number, an integer accelerationType
 * and a hwType string, each bound to the JSON key of the same name. Missing keys leave 0 or null.
 */
package com.android.tv.torroza.wms.models.hwAccelModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HWAccelSidModel {
    /**
     * The field keeps the JSON spelling "s_id", so its accessors are named getS_id and setS_id.
     */
    @SerializedName("s_id")
    @Expose
    private int s_id;

    @SerializedName("accelerationType")
    @Expose
    private int accelerationType;

    @SerializedName("hwType")
    @Expose
    private String hwType;

    public HWAccelSidModel() {
    }

    public HWAccelSidModel(int s_id, int accelerationType, String hwType) {
        this.s_id = s_id;
        this.accelerationType = accelerationType;
        this.hwType = hwType;
    }

    public int getS_id() {
        return s_id;
    }

    public void setS_id(int s_id) {
        this.s_id = s_id;
    }

    public int getAccelerationType() {
        return accelerationType;
    }

    public void setAccelerationType(int accelerationType) {
        this.accelerationType = accelerationType;
    }

    public String getHwType() {
        return hwType;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }
}
