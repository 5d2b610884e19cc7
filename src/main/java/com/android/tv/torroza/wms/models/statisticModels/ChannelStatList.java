/*
 * Wraps a list of ChannelStat under the JSON key "data" so Gson can send them as one object.
 */
package com.android.tv.torroza.wms.models.statisticModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChannelStatList {

    @Expose
    @SerializedName("data")
    private ArrayList<ChannelStat> list;

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up in this
     * object.
     */
    public ChannelStatList(ArrayList<ChannelStat> list){
        this.list = list;
    }

    public ArrayList<ChannelStat> getList() {
        return list;
    }

    public void setList(ArrayList<ChannelStat> list) {
        this.list = list;
    }


}
