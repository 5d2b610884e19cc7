/*
 * Gson fills every field from the JSON key given in its SerializedName, and the class offers only
 * getters, so its values come only from a parsed reply. A key missing from the reply leaves its
 * string null and the id 0.
 */
package com.android.tv.torroza.ui.vod.tv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One VOD title (WMS movies/get-movies, vodpremium/get-all) or one card of a news section (WMS
 * news/get-all), where type tells a movie ("MOV") from an advert ("ADVERT").
 */
public class Movie {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("genre")
    @Expose
    private String genre;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    @SerializedName("poster")
    @Expose
    private String poster;
    @SerializedName("wallpaper")
    @Expose
    private String wallpaper;
    @SerializedName("trailer")
    @Expose
    private String trailer;
    @SerializedName("media_type")
    @Expose
    private String mediaType;
    @SerializedName("drm")
    @Expose
    private String drm;
    @SerializedName("local_image_resource")
    @Expose
    private String localImageResource;
    /**
     * This key is camelCase, unlike the snake_case keys around it, and Gson matches it exactly as
     * written.
     */
    @SerializedName("extraText")
    @Expose
    private String extraText;
    @SerializedName("url_to_site")
    @Expose
    private String urlToSite;

    /**
     * These getters return the raw parsed values. Unlike the list getters of MovieList and
     * NewsData, they put no default in place of a missing value, so callers must handle null.
     */
    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getGenre() {
        return genre;
    }

    public String getDuration() {
        return duration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPoster() {
        return poster;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public String getTrailer() {
        return trailer;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getDrm() {
        return drm;
    }

    public String getLocalImageResource() {
        return localImageResource;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getUrlToSite() {
        return urlToSite;
    }
}
