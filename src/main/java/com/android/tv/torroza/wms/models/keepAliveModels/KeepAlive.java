/*
 * Builds a keep-alive payload for Gson from a chip id, a last-online value, a features object, an
 * authorized flag and a timezone ID. authorized and timezone get values when the object is
 * created, so they are sent even if no setter is called. The other fields stay null until set, and
 * Gson leaves null fields out by default when serializing.
 */
package com.android.tv.torroza.wms.models.keepAliveModels;

import com.android.tv.torroza.wms.models.registerDongleModels.RegisterDongleFeaturesModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

public class KeepAlive {
    @SerializedName("dongle_chip_id")
    @Expose
    private String dongleChipId;
    /**
     * Integer rather than int, so an unset value is null and is left out of the output instead of
     * being sent as 0.
     */
    @SerializedName("last_online")
    @Expose
    private Integer lastOnline;
    @SerializedName("dongle_features")
    @Expose
    private RegisterDongleFeaturesModel dongleFeatures;
    /**
     * Starts as true; only setAuthorized(false), or a false "authorized" key when Gson builds the
     * object, turns it off.
     */
    @SerializedName("authorized")
    @Expose
    private boolean authorized = true;

    /**
     * Read once per instance when the object is created, so a later change to the device's default
     * zone does not update existing objects. It holds a zone ID string such as "UTC".
     */
    @SerializedName("timezone")
    @Expose
    private String timezone = TimeZone.getDefault().getID();

    public RegisterDongleFeaturesModel getDongleFeatures() {
        return dongleFeatures;
    }

    public void setDongleFeatures(RegisterDongleFeaturesModel dongleFeatures) {
        this.dongleFeatures = dongleFeatures;
    }

    public String getDongleChipId() {
        return dongleChipId;
    }

    public void setDongleChipId(String dongleChipId) {
        this.dongleChipId = dongleChipId;
    }

    public Integer getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(Integer lastOnline) {
        this.lastOnline = lastOnline;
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
        return "KeepAlive{" +
                "dongleChipId='" + dongleChipId + '\'' +
                ", lastOnline=" + lastOnline +
                ", dongleFeatures=" + dongleFeatures +
                ", authorized=" + authorized +
                ", timezone='" + timezone + '\'' +
                '}';
    }
}
