/*
 * Runnable that makes the card's eventText view visible and sets it to the given title. It looks
 * the view up on listener.cardView on each run, so it must run on the main thread.
 */
package com.android.tv.torroza.ui.channels.tv.view;

import android.view.View;
import android.widget.TextView;

import com.android.tv.torroza.R;

class SetEventTitleRunnable implements Runnable {
    final ImageLoadListener listener;
    final String titleStr;

    SetEventTitleRunnable(ImageLoadListener eventLoadListener, String title) {
        this.listener = eventLoadListener;
        this.titleStr = title;
    }

    @Override
    public void run() {
        TextView tw = listener.cardView.findViewById(R.id.eventText);
        tw.setVisibility(View.VISIBLE);
        tw.setText(titleStr);
    }
}
