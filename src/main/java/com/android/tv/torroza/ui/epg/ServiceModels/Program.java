/*
 * Holds one guide event as Gson reads it from the reply's JSON keys; start and end are compared by
 * EPGInfo with TvTime divided by 1000.
 */
package com.android.tv.torroza.ui.epg.ServiceModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One EPG event from the WMS XMLTV EPG. Start and end are epoch seconds.
 */
public class Program {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Boxed, so a missing key leaves null, and EPGInfo skips programs whose start or end is null.
     */
    @SerializedName("start_time")
    @Expose
    private Integer startTime;
    @SerializedName("end_time")
    @Expose
    private Integer endTime;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        // Missing fields print as null.
        return "Program{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
