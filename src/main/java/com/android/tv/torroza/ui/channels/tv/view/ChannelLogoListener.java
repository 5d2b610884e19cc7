/*
 * Receives image-loader events for one channel card and acts only on the channel logo. The logo
 * path and this listener, which holds the card and its image view, go to a SetLogoImageRunnable
 * posted on the main thread.
 */
package com.android.tv.torroza.ui.channels.tv.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.tv.torroza.dishtv.DishTvImageLoader;

class ChannelLogoListener implements DishTvImageLoader.EventLoadListener {
    final ChannelCardView cardView;
    final ImageView imageView;

    ChannelLogoListener(ChannelCardView channelCardView, ImageView eventLogo) {
        this.cardView = channelCardView;
        this.imageView = eventLogo;
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onTimeLoaded(String time, String zone) {

    }

    @Override
    public void onImageLoaded(String localPath) {

    }

    @Override
    public void onTitleLoaded(String title, String desc) {

    }

    @Override
    public void onChLogoLoaded(String logoPath) {
        // Posting to the main looper runs the update on the main thread, whatever thread delivers
        // this callback, since views may only change there.
        new Handler(Looper.getMainLooper()).post(new SetLogoImageRunnable(this, logoPath));
    }
}
