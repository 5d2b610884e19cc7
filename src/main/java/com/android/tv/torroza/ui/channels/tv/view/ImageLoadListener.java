/*
 * Hands loader callbacks to small runnables that apply them to one card's views. Each runnable
 * holds this listener and reads the card and image views from its fields.
 */
package com.android.tv.torroza.ui.channels.tv.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.tv.torroza.dishtv.DishTvImageLoader;

/**
 * Posting each result to the main Looper keeps view updates on the main thread whatever thread
 * calls back. Error and time callbacks are ignored.
 */
class ImageLoadListener implements DishTvImageLoader.EventLoadListener {
    /**
     * The constructor stores all three references as given, and the runnables use them to reach
     * the card's context and the target views.
     */
    final ChannelCardView cardView;
    final ImageView eventLogo;
    final ImageView imageView;

    ImageLoadListener(ChannelCardView channelCardView, ImageView eventLogo, ImageView imageView) {
        this.cardView = channelCardView;
        this.eventLogo = eventLogo;
        this.imageView = imageView;
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onTimeLoaded(String time, String zone) {

    }

    @Override
    public void onImageLoaded(String localPath) {
        // The local path is loaded into eventLogo.
        new Handler(Looper.getMainLooper()).post(new SetEventLogoRunnable(this, localPath));
    }

    @Override
    public void onTitleLoaded(String title, String desc) {
        // Only the title is passed on, and desc is dropped.
        new Handler(Looper.getMainLooper()).post(new SetEventTitleRunnable(this, title));
    }

    @Override
    public void onChLogoLoaded(String logoPath) {
        // The logo path is loaded into imageView, not eventLogo.
        new Handler(Looper.getMainLooper()).post(new SetChannelLogoRunnable(this, logoPath));
    }
}
