package com.android.tv.torroza.ads.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of WMS news/random-banner and news/random-video: the advert to show, under "data".
 */
public class RandomAd {

    @SerializedName("data")
    @Expose
    private RandomAdData data;

    public RandomAdData getData() {
        return data;
    }
}
