package com.android.tv.torroza.wms.models.dynamicStreamUrlModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of WMS channel-manager/url/dynamic: the stream URL of an OTT service, or the message to
 * show when the dongle may not play it.
 */
public class DynamicStreamUrl {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * False when the reply has no "authorized" key.
     */
    @SerializedName("authorized")
    @Expose
    private boolean authorized;

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    @Override
    public String toString() {
        return "DynamicStreamUrl{" +
                "url='" + url + '\'' +
                ", message='" + message + '\'' +
                ", authorized=" + authorized +
                '}';
    }
}
