/*
 * Holds the data for one recording. Gson fills five fields from JSON keys; the other nine strings
 * carry no Gson annotations and are set through setters or read back from a Parcel. Android can
 * move instances between components as Parcelables: writeToParcel writes all fourteen fields in a
 * fixed order, and CREATOR rebuilds an instance through the protected Parcel constructor, which
 * reads them back in that same order.
 */
package com.android.tv.torroza.wms.models.recordingsModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*
* Recording Model.
*
* <note> implements parcelable.
* */
public class Recording implements Parcelable {


    /**
     * The uuid is the key that RecordingList.getRecordingByUuid matches on, so a recording whose
     * uuid is null makes that lookup throw if the loop reaches it.
     */
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("size")
    @Expose
    private long size;
    @SerializedName("duration")
    @Expose
    private int duration;
    @SerializedName("recorded_at")
    @Expose
    private long recordedAt;
    private String recDate;
    private String recChannelName;
    private String recTitle;
    private String recFilename;
    private String recDescription;
    private String recThumbnail;
    private String recChannelLogo;
    private String recStartTime;
    private String recStopTime;


    /**
     * The public no-arg constructor gives Gson and callers an empty instance. The other
     * constructor is protected and used only by CREATOR.
     */
    public Recording() {

    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getRecordedAt() {
        return recordedAt;
    }

    public void setRecordedAt(long recordedAt) {
        this.recordedAt = recordedAt;
    }

    public String getRecDate() {
        return recDate;
    }

    public void setRecDate(String recDate) {
        this.recDate = recDate;
    }

    public String getRecChannelName() {
        return recChannelName;
    }

    public void setRecChannelName(String recChannelName) {
        this.recChannelName = recChannelName;
    }

    public String getRecTitle() {
        return recTitle;
    }

    public void setRecTitle(String recTitle) {
        this.recTitle = recTitle;
    }

    public String getRecFilename() {
        return recFilename;
    }

    public void setRecFilename(String recFilename) {
        this.recFilename = recFilename;
    }

    public String getRecDescription() {
        return recDescription;
    }

    public void setRecDescription(String recDescription) {
        this.recDescription = recDescription;
    }

    public String getRecThumbnail() {
        return recThumbnail;
    }

    public void setRecThumbnail(String recThumbnail) {
        this.recThumbnail = recThumbnail;
    }

    public String getRecChannelLogo() {
        return recChannelLogo;
    }

    public void setRecChannelLogo(String recChannelLogo) {
        this.recChannelLogo = recChannelLogo;
    }

    public String getRecStartTime() {
        return recStartTime;
    }

    public void setRecStartTime(String recStartTime) {
        this.recStartTime = recStartTime;
    }

    public String getRecStopTime() {
        return recStopTime;
    }

    public void setRecStopTime(String recStopTime) {
        this.recStopTime = recStopTime;
    }

    @Override
    public String toString() {
        return "Recording{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", recordedAt=" + recordedAt +
                ", recDate='" + recDate + '\'' +
                ", recChannelName='" + recChannelName + '\'' +
                ", recTitle='" + recTitle + '\'' +
                ", recFilename='" + recFilename + '\'' +
                ", recDescription='" + recDescription + '\'' +
                ", recThumbnail='" + recThumbnail + '\'' +
                ", recChannelLogo='" + recChannelLogo + '\'' +
                ", recStartTime='" + recStartTime + '\'' +
                ", recStopTime='" + recStopTime + '\'' +
                '}';
    }

    /**
     * Parcel reads are positional, so this order and these types must match writeToParcel exactly.
     * Reordering or adding a field on one side only shifts every later value, so for example
     * swapping the size and duration reads would turn part of the long's bytes into the int.
     */
    protected Recording(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        size = in.readLong();
        duration = in.readInt();
        recordedAt = in.readLong();
        recDate = in.readString();
        recChannelName = in.readString();
        recTitle = in.readString();
        recFilename = in.readString();
        recDescription = in.readString();
        recThumbnail = in.readString();
        recChannelLogo = in.readString();
        recStartTime = in.readString();
        recStopTime = in.readString();

    }

    /**
     * The flags are ignored. Null strings survive the round trip because writeString accepts null
     * and readString then returns null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeLong(recordedAt);
        dest.writeString(recDate);
        dest.writeString(recChannelName);
        dest.writeString(recTitle);
        dest.writeString(recFilename);
        dest.writeString(recDescription);
        dest.writeString(recThumbnail);
        dest.writeString(recChannelLogo);
        dest.writeString(recStartTime);
        dest.writeString(recStopTime);
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by reflection, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Creator<Recording> CREATOR = new Creator<Recording>() {
        @Override
        public Recording createFromParcel(Parcel in) {
            return new Recording(in);
        }

        @Override
        public Recording[] newArray(int size) {
            return new Recording[size];
        }
    };
}
