/*
 * Holds one ad record as Gson maps it from JSON, each field bound to its JSON key by
 * @SerializedName and marked @Expose, which matters only when the Gson instance is set to exclude
 * unmarked fields. Gson fills an instance through the no-argument constructor, while code can also
 * build one directly through the two constructors, one for banner-style ads and one for url ads
 * with a skip delay. The getters and setters read and replace fields with no checks or copying.
 * toString prints every field for logging.
 */
package com.android.tv.torroza.ads.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every field can be null after parsing except skippableAfter, because each is a reference type
 * that Gson leaves untouched when its key is absent.
 */
public class RandomAdData {

    /**
     * Boxed, so a missing "id" key leaves null, and unboxing that into an int throws
     * NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * No code here limits type to a fixed set of values; any string from the payload is kept.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("extraText")
    @Expose
    private String extraText;
    /**
     * Fields typed Object take whatever JSON shape arrives: a string, a number as Double, a map, a
     * list or null. Callers must check the runtime type before casting.
     */
    @SerializedName("image")
    @Expose
    private Object image;
    @SerializedName("cover")
    @Expose
    private Object cover;
    @SerializedName("video_cover")
    @Expose
    private Object videoCover;
    /**
     * Unlike video_url, this is typed String, so a JSON object or array under "url" makes Gson
     * fail the whole parse instead of storing it.
     */
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("video_url")
    @Expose
    private Object videoUrl;
    /**
     * Boxed like id, so an absent "status" reads back as null rather than 0.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("hotelName")
    @Expose
    private Object hotelName;
    /**
     * Elements are untyped, so Gson fills them with its default types: a category sent as 3
     * arrives as the Double 3.0, and a JSON object arrives as a map.
     */
    @SerializedName("checkedCategories")
    @Expose
    private List<Object> checkedCategories;
    /**
     * The Java name differs from the snake_case JSON key, so renaming the field is safe but
     * changing the annotation string breaks the mapping.
     */
    @SerializedName("admob_id")
    @Expose
    private String admobId;
    @SerializedName("click_url")
    @Expose
    private String clickUrl;
    /**
     * A primitive int, unlike the boxed fields, so when the key is missing it stays 0 rather than
     * null.
     */
    @SerializedName("skippable_after")
    @Expose
    private int skippableAfter;

    /**
     * Each of the five banner size fields is Object, so one payload may send a string for one size
     * and a map or null for another.
     */
    @SerializedName("banner")
    @Expose
    private Object banner;
    @SerializedName("large_banner")
    @Expose
    private Object largeBanner;
    @SerializedName("medium_rectangle")
    @Expose
    private Object mediumRectangle;
    @SerializedName("full_banner")
    @Expose
    private Object fullBanner;
    @SerializedName("leaderboard")
    @Expose
    private Object leaderboard;

    /**
     * Lets Gson create the instance before it fills the fields from JSON.
     */
    public RandomAdData() {
    }

    /**
     * Builds a banner-style ad. url and the other banner sizes stay null, and skippableAfter stays
     * 0.
     */
    public RandomAdData(Integer id, String type, String title, String description, String clickUrl, Object fullBanner, Object leaderboard) {
        // Only these seven fields are set; banner, largeBanner and mediumRectangle stay null even
        // though they are banner sizes too.
        this.id = id;
        this.type = type;
        this.title = title;
        this.description = description;
        this.clickUrl = clickUrl;
        this.fullBanner = fullBanner;
        this.leaderboard = leaderboard;
    }

    /**
     * Builds an ad that points at a url with a skip delay. title, description and every banner
     * field stay null.
     */
    public RandomAdData(Integer id, String type, String url, String clickUrl, int skippableAfter) {
        // The skip delay is stored as given, so passing 5 stores 5, while a Gson-built instance
        // lacking the key keeps 0.
        this.id = id;
        this.type = type;
        this.url = url;
        this.clickUrl = clickUrl;
        this.skippableAfter = skippableAfter;
    }

    /**
     * Returns null when the parsed JSON had no "id" or an explicit null.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public Object getImage() {
        return image;
    }

    public void setImage(Object image) {
        this.image = image;
    }

    public Object getCover() {
        return cover;
    }

    public void setCover(Object cover) {
        this.cover = cover;
    }

    public Object getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(Object videoCover) {
        this.videoCover = videoCover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(Object videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Object getHotelName() {
        return hotelName;
    }

    public void setHotelName(Object hotelName) {
        this.hotelName = hotelName;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this object,
     * and the result is null when the key was absent.
     */
    public List<Object> getCheckedCategories() {
        return checkedCategories;
    }

    public void setCheckedCategories(List<Object> checkedCategories) {
        this.checkedCategories = checkedCategories;
    }

    public String getAdmobId() {
        return admobId;
    }

    public void setAdmobId(String admobId) {
        this.admobId = admobId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Gives 0 both when the payload sent 0 and when it had no "skippable_after" key, so callers
     * cannot tell the two apart.
     */
    public int getSkippableAfter() {
        return skippableAfter;
    }

    public void setSkippableAfter(int skippableAfter) {
        this.skippableAfter = skippableAfter;
    }

    public Object getBanner() {
        return banner;
    }

    public void setBanner(Object banner) {
        this.banner = banner;
    }

    public Object getLargeBanner() {
        return largeBanner;
    }

    public void setLargeBanner(Object largeBanner) {
        this.largeBanner = largeBanner;
    }

    public Object getMediumRectangle() {
        return mediumRectangle;
    }

    public void setMediumRectangle(Object mediumRectangle) {
        this.mediumRectangle = mediumRectangle;
    }

    public Object getFullBanner() {
        return fullBanner;
    }

    public void setFullBanner(Object fullBanner) {
        this.fullBanner = fullBanner;
    }

    public Object getLeaderboard() {
        return leaderboard;
    }

    public void setLeaderboard(Object leaderboard) {
        this.leaderboard = leaderboard;
    }

    /**
     * String fields are wrapped in single quotes except url and clickUrl, so a null type prints as
     * 'null' with quotes while a null url prints a bare null.
     */
    @Override
    public String toString() {
        // Object fields print through their own toString, so a map payload shows in key=value form
        // and a missing value prints as null.
        return "RandomAdData{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", extraText='" + extraText + '\'' +
                ", image=" + image +
                ", cover=" + cover +
                ", videoCover=" + videoCover +
                ", url=" + url +
                ", videoUrl=" + videoUrl +
                ", status=" + status +
                ", hotelName=" + hotelName +
                ", checkedCategories=" + checkedCategories +
                ", admobId='" + admobId + '\'' +
                ", clickUrl=" + clickUrl +
                ", skippableAfter=" + skippableAfter +
                ", banner=" + banner +
                ", largeBanner=" + largeBanner +
                ", mediumRectangle=" + mediumRectangle +
                ", fullBanner=" + fullBanner +
                ", leaderboard=" + leaderboard +
                '}';
    }
}
