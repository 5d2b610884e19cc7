/*
 * Loads a channel's logo into the player activity's chLogo view when the image loader reports its
 * path, and ignores every other loader event. The load is posted to the main thread and skipped
 * once the activity is finishing or destroyed.
 */
package com.android.tv.torroza.ui.player;

import android.os.Handler;
import android.os.Looper;

import com.android.tv.torroza.R;
import com.android.tv.torroza.dishtv.DishTvImageLoader;
import com.android.tv.torroza.utils.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

class ChannelLogoListener implements DishTvImageLoader.EventLoadListener {
    final VlcVideoPlayerActivity activity;

    ChannelLogoListener(final VlcVideoPlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onChLogoLoaded(final String channelLogo) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Glide refuses to start a load for a destroyed activity, so a logo that arrives
                // after the player has closed is dropped here.
                if(!activity.isDestroyed() && !activity.isFinishing()){
                    // A missing or failed image shows logo_default instead, and AUTOMATIC lets
                    // Glide choose what it keeps in its disk cache.
                    GlideApp.with(activity)
                            .load(channelLogo)
                            .fitCenter()
                            .error(R.drawable.logo_default)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(activity.chLogo);
                }
            }
        });
    }

    @Override
    public void onTimeLoaded(String startTime, String endTime) {

    }

    @Override
    public void onTitleLoaded(String title, String date) {

    }

    @Override
    public void onImageLoaded(String uri) {

    }

    @Override
    public void onError(Exception e) {

    }
}
