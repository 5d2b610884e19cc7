/*
 * Holds the nested feature settings of a dongle registration, mapped by Gson from the mode, ads
 * and channel_operation_mode keys, with no logic beyond accessors.
 */
package com.android.tv.torroza.wms.models.registerDongleModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterDongleFeaturesModel {

    @SerializedName("mode")
    @Expose
    private String mode;

    /**
     * A primitive, so it reads false whenever the JSON omits ads.
     */
    @SerializedName("ads")
    @Expose
    private boolean ads;

    @SerializedName("channel_operation_mode")
    @Expose
    private String channelOperationMode;

    public RegisterDongleFeaturesModel() {
    }

    /**
     * Lets code build a features object locally. Gson uses the no-arg constructor above.
     */
    public RegisterDongleFeaturesModel(String mode, boolean ads, String channelOperationMode) {
        this.mode = mode;
        this.ads = ads;
        this.channelOperationMode = channelOperationMode;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public String getChannel_operation_mode() {
        return channelOperationMode;
    }

    public void setChannel_operation_mode(String channelOperationMode) {
        this.channelOperationMode = channelOperationMode;
    }

    @Override
    public String toString() {
        return "RegisterDongleFeaturesModel{" +
                "mode='" + mode + '\'' +
                ", ads=" + ads +
                ", channel_operation_mode='" + channelOperationMode + '\'' +
                '}';
    }
}
