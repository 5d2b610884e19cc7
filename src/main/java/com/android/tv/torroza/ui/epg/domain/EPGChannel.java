/*
 * Immutable value holding one guide channel's display name, identifier, a Bitmap and an image URL.
 * All four are set once in the constructor and are only read back through getters.
 */
package com.android.tv.torroza.ui.epg.domain;

import android.graphics.Bitmap;

public class EPGChannel {

    private final String name;
    private final String channelID;
    private final Bitmap image;
    private final String imageURL;

    public EPGChannel(Bitmap image, String imageURL, String name, String channelID) {
        this.name = name;
        this.channelID = channelID;
        this.image = image;
        this.imageURL = imageURL;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getName() {
        return name;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getImageURL() {
        return imageURL;
    }
}
