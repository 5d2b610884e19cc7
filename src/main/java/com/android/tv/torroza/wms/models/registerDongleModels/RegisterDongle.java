/*
 * Gson model of a dongle registration response: the dongle id, status and message, the nested
 * feature settings, and per-dongle display settings. Several fields start with defaults: the logo
 * strings are empty, authorized is true, and timezone is the device's default zone ID. These
 * defaults survive when the JSON leaves a key out, provided Gson builds the object through the
 * no-arg constructor. The class holds no logic beyond its accessors and toString.
 */
package com.android.tv.torroza.wms.models.registerDongleModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

public class RegisterDongle {

    /**
     * Boxed Integer, so a response without dongle_id leaves it null rather than 0.
     */
    @SerializedName("dongle_id")
    @Expose
    private Integer dongleId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Stays null until the JSON supplies dongle_features, so callers must check it before they
     * call any of its getters.
     */
    @SerializedName("dongle_features")
    @Expose
    private RegisterDongleFeaturesModel dongle_features = null;


    /* Dongle Specific Settings */
    @SerializedName("default_logo")
    @Expose
    private String default_logo = "";
    @SerializedName("menu_logo")
    @Expose
    private String menu_logo = "";
    @SerializedName("channel_logo")
    @Expose
    private String channel_logo = "";
    @SerializedName("boot_logo")
    @Expose
    private String boot_logo = "";
    /**
     * A response that omits authorized leaves this true. Gson also keeps the default when a
     * primitive field receives JSON null. A String field such as boot_logo, by contrast, is set to
     * null by an explicit JSON null.
     */
    @SerializedName("authorized")
    @Expose
    private boolean authorized = true;
    /**
     * Evaluated when each instance is built, so it holds the device's default zone ID at that
     * moment, unless the JSON overwrites it.
     */
    @SerializedName("timezone")
    @Expose
    private String timezone = TimeZone.getDefault().getID();


    /**
     * With a no-arg constructor present, Gson calls it during deserialization, so the field
     * defaults above run. Without one, Gson may allocate the object without running any
     * initializer.
     */
    public RegisterDongle() {

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getDongleId() {
        return dongleId;
    }

    public void setDongleId(Integer dongleId) {
        this.dongleId = dongleId;
    }

    public RegisterDongleFeaturesModel getDongle_features() {
        return dongle_features;
    }

    public void setDongle_features(RegisterDongleFeaturesModel dongle_features) {
        this.dongle_features = dongle_features;
    }

    public String getDefault_logo() {
        return default_logo;
    }

    public void setDefault_logo(String default_logo) {
        this.default_logo = default_logo;
    }

    public String getMenu_logo() {
        return menu_logo;
    }

    public void setMenu_logo(String menu_logo) {
        this.menu_logo = menu_logo;
    }

    public String getChannel_logo() {
        return channel_logo;
    }

    public void setChannel_logo(String channel_logo) {
        this.channel_logo = channel_logo;
    }

    public String getBoot_logo() {
        return boot_logo;
    }

    public void setBoot_logo(String boot_logo) {
        this.boot_logo = boot_logo;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        // The nested features object is printed through its own toString, or as null.
        return "RegisterDongle{" +
                "dongleId=" + dongleId +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", dongle_features=" + dongle_features +
                ", default_logo='" + default_logo + '\'' +
                ", menu_logo='" + menu_logo + '\'' +
                ", channel_logo='" + channel_logo + '\'' +
                ", boot_logo='" + boot_logo + '\'' +
                ", authorized=" + authorized +
                ", timezone='" + timezone + '\'' +
                '}';
    }
}
