/*
 * Holds one app-usage statistic for Gson serialization: the dongle chip id, customer id, package
 * name, launcher name and a date, each written under the snake-case key shown. The only
 * constructor takes all five values, and the setters can replace any of them afterwards.
 */
package com.android.tv.torroza.wms.models.statisticModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppStat {

    @Expose
    @SerializedName("dongle_chip_id")
    private String dongle_chip_id;
    @Expose
    @SerializedName("customer_id")
    private String customer_id;
    @Expose
    @SerializedName("package_name")
    private String package_name;
    @Expose
    @SerializedName("launcher_name")
    private String launcher_name;
    /**
     * Kept as a plain string, so its format is whatever the caller passes in, and nothing here
     * parses or checks it.
     */
    @Expose
    @SerializedName("date")
    private String date;

    /**
     * All five parameters are Strings, so passing them in the wrong order still compiles. Swapping
     * package_name and launcher_name, for example, silently swaps those two values in the JSON.
     */
    public AppStat(String dongle_chip_id, String customer_id, String package_name,
                   String launcher_name, String date) {
        this.dongle_chip_id = dongle_chip_id;
        this.customer_id = customer_id;
        this.package_name = package_name;
        this.launcher_name = launcher_name;
        this.date = date;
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

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getLauncher_name() {
        return launcher_name;
    }

    public void setLauncher_name(String launcher_name) {
        this.launcher_name = launcher_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Prints every field, showing null for any that were never set.
     */
    @Override
    public String toString() {
        return "AppStat{" +
                "dongle_chip_id='" + dongle_chip_id + '\'' +
                ", customer_id='" + customer_id + '\'' +
                ", package_name='" + package_name + '\'' +
                ", launcher_name='" + launcher_name + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

}
