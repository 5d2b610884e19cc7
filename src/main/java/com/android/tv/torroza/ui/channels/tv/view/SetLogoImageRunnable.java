/*
 * Runnable that loads chLogo into the ChannelLogoListener's imageView through Glide, using the
 * card view's context, fitted to centre with logo_default on error. Glide's into must run on the
 * main thread, so post this there.
 */
package com.android.tv.torroza.ui.channels.tv.view;

import com.android.tv.torroza.R;
import com.android.tv.torroza.utils.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

class SetLogoImageRunnable implements Runnable {
    final ChannelLogoListener listener;
    final String chLogo;

    SetLogoImageRunnable(ChannelLogoListener eventLoadListener, String imgUrl) {
        this.listener = eventLoadListener;
        this.chLogo = imgUrl;
    }

    @Override
    public void run() {
        GlideApp.with(listener.cardView.getContext())
                .load(chLogo)
                .fitCenter()
                .error(R.drawable.logo_default)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(listener.imageView);
    }
}
