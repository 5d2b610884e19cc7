/*
 * Plain mutable holder pairing a transModeId string with an int networkId. networkId reads as 0
 * until it is set.
 */
package com.android.tv.torroza.models;

public class VariationDataModel {
    private String transModeId;
    private int networkId;

    public String getTransModeId() {
        return transModeId;
    }

    public void setTransModeId(String transModeId) {
        this.transModeId = transModeId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }
}
