/*
 * Values go in one at a time through the setters. The object then crosses to the player as a
 * Parcel: writeToParcel writes the id and then seven strings in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR is what Android calls to rebuild the
 * object on the other side. A field left unset travels as null, or as 0 for the id.
 */
package com.android.tv.torroza.ui.vod.tv.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a VOD player needs to play one item: the source URL, its media type (which picks the
 * player and the streaming protocol), DRM and the texts and art shown with it. It travels to the
 * player as an intent extra.
 */
public class MediaMetaData implements Parcelable {

    private int mMediaId;
    private String mMediaSourcePath;
    private String mMediaTitle;
    private String mMediaArtistName;
    private String mMediaGenre;
    private String mMediaAlbumArtUrl;
    private String mMediaType;
    private String mDrm;

    /**
     * Every string stays null and the id stays 0 until the setters run.
     */
    public MediaMetaData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected MediaMetaData(Parcel in) {
        // Seven of the eight values are strings, so a read out of step with the writes puts texts
        // into the wrong fields without raising any error.
        mMediaId = in.readInt();
        mMediaSourcePath = in.readString();
        mMediaTitle = in.readString();
        mMediaArtistName = in.readString();
        mMediaGenre = in.readString();
        mMediaAlbumArtUrl = in.readString();
        mMediaType = in.readString();
        mDrm = in.readString();
    }

    /**
     * Android finds this through the public static field named CREATOR; newArray is used when a
     * Parcel holds an array of these objects.
     */
    public static final Creator<MediaMetaData> CREATOR = new Creator<MediaMetaData>() {
        @Override
        public MediaMetaData createFromParcel(Parcel in) {
            return new MediaMetaData(in);
        }

        @Override
        public MediaMetaData[] newArray(int size) {
            return new MediaMetaData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read at the same position in the Parcel
        // constructor.
        dest.writeInt(mMediaId);
        dest.writeString(mMediaSourcePath);
        dest.writeString(mMediaTitle);
        dest.writeString(mMediaArtistName);
        dest.writeString(mMediaGenre);
        dest.writeString(mMediaAlbumArtUrl);
        dest.writeString(mMediaType);
        dest.writeString(mDrm);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the parcelled values is a file descriptor.
        return 0;
    }

    public void setmMediaId(int mediaId) {
        mMediaId = mediaId;
    }

    public String getMediaSourcePath() {
        return mMediaSourcePath;
    }

    public void setMediaSourcePath(String mediaSourcePath) {
        mMediaSourcePath = mediaSourcePath;
    }

    public String getMediaTitle() {
        return mMediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        mMediaTitle = mediaTitle;
    }

    public String getMediaArtistName() {
        return mMediaArtistName;
    }

    public void setMediaArtistName(String mediaArtistName) {
        mMediaArtistName = mediaArtistName;
    }

    public void setmMediaGenre(String mediaGenre) {
        mMediaGenre = mediaGenre;
    }

    public void setMediaAlbumArtUrl(String mediaAlbumArtUrl) {
        mMediaAlbumArtUrl = mediaAlbumArtUrl;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public void setDrm(String drm) {
        mDrm = drm;
    }
}
