package com.android.tv.torroza.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Update data model class.
 */
public class UpdateDataModel implements Parcelable {
    /**
     * All fields are final, so an instance never changes after construction. Null values pass
     * through a Parcel as null.
     */
    private final String updateType;
    private final String fileUrl;
    private final String md5CheckSum;
    private final String fileSize;
    private final String changeLog;
    private final String swVersion;
    private final String hwType;

    /**
     * The constructor does not check updateType against these values, so any string is accepted.
     * These statics are not final.
     */
    public static String TYPE_DONGLE_FW = "DongleFW";
    public static String TYPE_DONGLE_FW_DEV = "DongleFWDev";
    public static String TYPE_DONGLE_CHLIST = "DongleChList";

    /**
     * Constructor of UpdateDataModel
     *
     * @param updateType  Type of update
     * @param fileUrl     Url to download the image
     * @param md5CheckSum MD5 check sum of the file
     * @param fileSize    Size of the image
     * @param changeLog   Change log of the update
     * @param swVersion   Software version corresponding to the update
     * @param hwType      Hardware version corresponding to the update
     */
    public UpdateDataModel(String updateType, String fileUrl, String md5CheckSum, String fileSize,
                           String changeLog, String swVersion, String hwType) {
        this.updateType = updateType;
        this.fileUrl = fileUrl;
        this.md5CheckSum = md5CheckSum;
        this.fileSize = fileSize;
        this.changeLog = changeLog;
        this.swVersion = swVersion;
        this.hwType = hwType;
    }


    /**
     * Must read fields in exactly the order writeToParcel writes them. Parcel strings carry no
     * tags, so reordering one side silently shifts every later value.
     */
    protected UpdateDataModel(Parcel in) {
        updateType = in.readString();
        fileUrl = in.readString();
        md5CheckSum = in.readString();
        fileSize = in.readString();
        changeLog = in.readString();
        swVersion = in.readString();
        hwType = in.readString();
    }

    /**
     * Update type of the image.
     *
     * @return One of the TYPE_X constants
     */
    public String getUpdateType() {
        return updateType;
    }

    /**
     * File url of the image.
     *
     * @return The url to be used for downloading the image
     */
    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * MD5 check sum of the image
     *
     * @return MD5 check sum
     */
    public String getMd5CheckSum() {
        return md5CheckSum;
    }

    /**
     * File size of the image.
     *
     * @return File size
     */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * Change log of the image.
     *
     * @return Change log
     */
    public String getChangeLog() {
        return changeLog;
    }

    /**
     * SW version corresponding to the image.
     *
     * @return SW version
     */
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * HW version corresponding to the image.
     *
     * @return HW version
     */
    public String getHwType() {
        return hwType;
    }

    @Override
    public int describeContents() {
        // Nothing but strings is written, so there are no file descriptors to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor above. Add a new field to both in the same
        // position.
        dest.writeString(updateType);
        dest.writeString(fileUrl);
        dest.writeString(md5CheckSum);
        dest.writeString(fileSize);
        dest.writeString(changeLog);
        dest.writeString(swVersion);
        dest.writeString(hwType);
    }

    /**
     * Parcelable requires this public static field to be named CREATOR. It unparcels through the
     * protected constructor.
     */
    public static final Creator<UpdateDataModel> CREATOR = new Creator<UpdateDataModel>() {
        @Override
        public UpdateDataModel createFromParcel(Parcel in) {
            return new UpdateDataModel(in);
        }

        @Override
        public UpdateDataModel[] newArray(int size) {
            return new UpdateDataModel[size];
        }
    };
}
