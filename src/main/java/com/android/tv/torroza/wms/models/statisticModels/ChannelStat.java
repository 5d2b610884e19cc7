/*
 * Holds one channel-viewing statistic: the dongle and customer ids, s_id, channel name, opened and
 * closed strings, start and stop times in milliseconds, and an event title. The five-argument
 * constructor fills the part known when a channel opens. closed_at, the millisecond times and
 * eventTitle stay null until their setters run. Gson writes each field under its @SerializedName
 * key, and ChannelStatList groups these records under "data".
 */
package com.android.tv.torroza.wms.models.statisticModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelStat {

    @Expose
    @SerializedName("dongle_chip_id")
    private String dongle_chip_id;
    @Expose
    @SerializedName("customer_id")
    private String customer_id;
    @Expose
    @SerializedName("s_id")
    private String s_id;
    @Expose
    @SerializedName("ch_name")
    private String ch_name;
    @Expose
    @SerializedName("opened_at")
    private String opened_at;

    /**
     * The constructor does not set this, so it stays null until setClosed_at is called.
     */
    @Expose
    @SerializedName("closed_at")
    private String closed_at;

    /**
     * The last three keys are camel case, unlike the snake-case keys above, and the JSON carries
     * them exactly as written. The boxed Long stays null when unset, and with default Gson
     * settings null fields are left out of the output.
     */
    @Expose
    @SerializedName("startTimeInMillis")
    private Long startTimeInMillis;

    @Expose
    @SerializedName("stopTimeInMillis")
    private Long stopTimeInMillis;

    @Expose
    @SerializedName("eventTitle")
    private String eventTitle;

    /**
     * A no-arg constructor for Gson or for callers that fill every field through setters.
     */
    public ChannelStat() {

    }

    /**
     * Fills the first five fields in declaration order. They are all Strings, so a swapped
     * argument compiles without error and lands under the wrong key.
     */
    public ChannelStat(String dongle_chip_id, String customer_id, String s_id, String ch_name, String opened_at) {
        this.dongle_chip_id = dongle_chip_id;
        this.customer_id = customer_id;
        this.s_id = s_id;
        this.ch_name = ch_name;
        this.opened_at = opened_at;
    }

    public String getDongle_chip_id() {
        return dongle_chip_id;
    }

    public void setDongle_chip_id(String dongle_chip_id) {
        this.dongle_chip_id = dongle_chip_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getCh_name() {
        return ch_name;
    }

    public void setCh_name(String ch_name) {
        this.ch_name = ch_name;
    }

    public String getOpened_at() {
        return opened_at;
    }

    public void setOpened_at(String opened_at) {
        this.opened_at = opened_at;
    }

    public String getClosed_at() {
        return closed_at;
    }

    public void setClosed_at(String closed_at) {
        this.closed_at = closed_at;
    }

    public Long getStartTimeInMillis() {
        return startTimeInMillis;
    }

    public void setStartTimeInMillis(Long startTimeInMillis) {
        this.startTimeInMillis = startTimeInMillis;
    }

    public Long getStopTimeInMillis() {
        return stopTimeInMillis;
    }

    public void setStopTimeInMillis(Long stopTimeInMillis) {
        this.stopTimeInMillis = stopTimeInMillis;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    @Override
    public String toString() {
        // Prints all nine fields, showing null for any that are unset.
        return "ChannelStat{" +
                "dongle_chip_id='" + dongle_chip_id + '\'' +
                ", customer_id='" + customer_id + '\'' +
                ", s_id='" + s_id + '\'' +
                ", ch_name='" + ch_name + '\'' +
                ", opened_at='" + opened_at + '\'' +
                ", closed_at='" + closed_at + '\'' +
                ", startTimeInMillis=" + startTimeInMillis +
                ", stopTimeInMillis=" + stopTimeInMillis +
                ", eventTitle='" + eventTitle + '\'' +
                '}';
    }
}
