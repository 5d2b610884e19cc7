/*
 * Gson model for one VOD usage record: the title's id, the dongle's chip id, the customer id, the
 * title, poster, date and genre, all set once through the constructor. Every field carries
 * @Expose, so it is still serialized when Gson is built to skip fields without that annotation.
 * customer_id is held and sent as a JSON string, not a number.
 */
package com.android.tv.torroza.wms.models.statisticModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Usage record for one opened VOD title. The date is a plain String, so the caller sets its
 * format.
 */
public class VodStat {

    @Expose
    @SerializedName("vod_id")
    private int vod_id;
    @Expose
    @SerializedName("dongle_chip_id")
    private String dongle_chip_id;
    @Expose
    @SerializedName("customer_id")
    private String customer_id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("poster")
    private String poster;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("genre")
    private String genre;

    /**
     * Values are stored as given; under Gson's default settings a null string is left out of the
     * JSON.
     */
    public VodStat(int vod_id, String dongle_chip_id, String customer_id, String title,
                   String poster, String date, String genre) {
        this.vod_id = vod_id;
        this.dongle_chip_id = dongle_chip_id;
        this.customer_id = customer_id;
        this.title = title;
        this.poster = poster;
        this.date = date;
        this.genre = genre;
    }

    @Override
    public String toString() {
        return "VodStat{" +
                "vod_id=" + vod_id +
                ", dongle_chip_id='" + dongle_chip_id + '\'' +
                ", customer_id='" + customer_id + '\'' +
                ", title='" + title + '\'' +
                ", poster='" + poster + '\'' +
                ", date='" + date + '\'' +
                ", genre='" + genre + '\'' +
                '}';
    }
}
