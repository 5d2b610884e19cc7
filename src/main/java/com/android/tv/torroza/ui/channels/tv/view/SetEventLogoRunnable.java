/*
 * Runnable that loads imageUrl into the listener's eventLogo view through Glide, using the card
 * view's context, fitted to centre with logo_default on error. Glide's into must run on the main
 * thread, so post this there.
 */
package com.android.tv.torroza.ui.channels.tv.view;

import com.android.tv.torroza.R;
import com.android.tv.torroza.utils.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

class SetEventLogoRunnable implements Runnable {
    final ImageLoadListener listener;
    final String imageUrl;

    SetEventLogoRunnable(ImageLoadListener eventLoadListener, String imgUrl) {
        this.listener = eventLoadListener;
        this.imageUrl = imgUrl;
    }

    @Override
    public void run() {
        GlideApp.with(listener.cardView.getContext())
                .load(imageUrl)
                .fitCenter()
                .error(R.drawable.logo_default)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(listener.eventLogo);
    }
}
