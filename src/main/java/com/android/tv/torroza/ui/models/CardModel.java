package com.android.tv.torroza.ui.models;

import android.content.Context;

/**
 * An item the leanback card presenters show. The type picks the presenter (see
 * CardPresenterSelector); channels, movies, EPG events and applications extend this class.
 */
public class CardModel {

    /**
     * Which kind of card this is; CardPresenterSelector chooses and caches one presenter per type.
     */
    public enum Type {
        MOVIE,
        MOVIE_COMPLETE,
        SQUARE_BIG,
        GRID_SQUARE,
        SIDE_INFO,
        ICON,
        ADVERT,
        APPLICATION,
        CHANNEL,
        RECENTLY,
        WATCHED_CH,
        EPG
    }

    private String mTitle = "";
    private String mDescription = "";
    private String mExtraText = "";
    private String mImageUrl;
    private String mLocalImageResource = null;
    private String mUrlToSite = "";
    private Type mType;
    private int mId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * The name of a drawable of this app (without extension), or null when the card has none.
     */
    public String getLocalImageResourceName() {
        return mLocalImageResource;
    }

    public void setLocalImageResource(String localImageResource) {
        mLocalImageResource = localImageResource;
    }

    /**
     * The drawable id of the local image name, 0 when there is no such drawable.
     */
    public int getLocalImageResourceId(Context context) {
        if (getLocalImageResourceName() == null) {
            return 0;
        }
        return context.getResources().getIdentifier(getLocalImageResourceName(), "drawable",
                context.getPackageName());
    }

    public String getmUrlToSite() {
        return mUrlToSite;
    }

    public void setmUrlToSite(String urlToSite) {
        mUrlToSite = urlToSite;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
}
