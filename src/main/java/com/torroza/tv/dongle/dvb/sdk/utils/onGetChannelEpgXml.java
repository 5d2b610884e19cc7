package com.torroza.tv.dongle.dvb.sdk.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The video view's overlay text (fingerprint and CAS messages), placed and styled by TiViConVideoPlayerView. */
public class onGetChannelEpgXml extends TextView {
    public onGetChannelEpgXml(Context context) {
        super(context);
    }

    public onGetChannelEpgXml(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
