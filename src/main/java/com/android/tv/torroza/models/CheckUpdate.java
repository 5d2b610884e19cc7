/*
 * Gson-mapped holder for an update-check response, with every value kept as a String. Each field
 * is bound to its JSON key by @SerializedName, so Gson fills the object and callers read it
 * through getters. The filesize value can be read and written through two differently cased
 * getter/setter pairs.
 */
package com.android.tv.torroza.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckUpdate {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("filesize")
    private String filesize;
    @Expose
    @SerializedName("md5sum")
    private String md5sum;
    @Expose
    @SerializedName("change_log")
    private String changeLog;
    @Expose
    @SerializedName("dongle_sw_version")
    private String version;
    @Expose
    @SerializedName("dongle_hw_type")
    private String hwType;
    @Expose
    @SerializedName("current_binary_channel_list_version")
    private String current_binary_channel_list_version;

    /**
     * Gson calls this no-argument constructor when it exists and then sets the fields
     * reflectively, so any field absent from the JSON stays null.
     */
    public CheckUpdate() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * getFileSize/setFileSize and getFilesize/setFilesize (below) read and write the same filesize
     * field, so either pair sees the other's changes.
     */
    public String getFileSize() {
        return filesize;
    }

    public void setFileSize(String filesize) {
        this.filesize = filesize;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public void setMd5sum(String md5sum) {
        this.md5sum = md5sum;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHwType() {
        return hwType;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public String getCurrent_binary_channel_list_version() {
        return current_binary_channel_list_version;
    }

    public void setCurrent_binary_channel_list_version(String current_binary_channel_list_version) {
        this.current_binary_channel_list_version = current_binary_channel_list_version;
    }

    @Override
    public String toString() {
        // For version and hwType the labels use the JSON key names rather than the Java field
        // names, so the output reads like the parsed JSON.
        return "CheckUpdate{" +
                "status='" + status + '\'' +
                ", url='" + url + '\'' +
                ", filesize='" + filesize + '\'' +
                ", md5sum='" + md5sum + '\'' +
                ", changeLog='" + changeLog + '\'' +
                ", dongle_sw_version='" + version + '\'' +
                ", dongle_hw_type='" + hwType + '\'' +
                ", current_binary_channel_list_version='" + current_binary_channel_list_version +
                '\'' +
                '}';
    }
}
