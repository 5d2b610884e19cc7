package com.android.tv.torroza.ui.vod.tv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of WMS news/get-all: the news sections shown as rows on the home screen.
 */
public class NewsRequest {

    @SerializedName("data")
    @Expose
    private List<NewsData> data;

    /**
     * Never null: a reply without "data" gives an empty list.
     */
    public List<NewsData> getData() {
        return data != null ? data : new ArrayList<>();
    }
}
