/*
 * Receives the image loader's events for the channel grid fragment and writes them into the
 * program info views that DongleCheckActivity holds in static fields. Each callback that does work
 * posts its update to the main looper. Each posted update is dropped if the fragment is no longer
 * added or has no view, so an event that arrives late cannot touch the views. Logo and error
 * events are ignored.
 */
package com.android.tv.torroza.ui.channels.tv;

import android.os.Handler;
import android.os.Looper;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.dishtv.DishTvImageLoader;
import com.android.tv.torroza.utils.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ChannelInfoLoadListener implements DishTvImageLoader.EventLoadListener {

    /**
     * Used only to check, before each view update, whether the fragment is still attached.
     */
    final BqTvChannelGridFragment fragment;

    ChannelInfoLoadListener(BqTvChannelGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageLoaded(String url) {
        // Callbacks are posted to the main thread because they update views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Does nothing once the fragment is detached or its view is gone, since the target
                // views are static fields of DongleCheckActivity.
                if (!fragment.isAdded() || fragment.getView() == null) {
                    return;
                }
                // Glide is bound to the activity context in dongleCtx, not to the fragment. A
                // failed load shows logo_default in the poster view.
                GlideApp.with(DongleCheckActivity.dongleCtx)
                        .load(url)
                        .fitCenter()
                        .error(R.drawable.logo_default)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(DongleCheckActivity.item_poster);
            }
        });
    }

    @Override
    public void onChLogoLoaded(String url) {

    }

    @Override
    public void onTitleLoaded(String title, String description) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded() || fragment.getView() == null) {
                    return;
                }
                // Title and description are set in the same posted runnable, so both change
                // together.
                DongleCheckActivity.item_name.setText(title);
                DongleCheckActivity.item_description.setText(description);
            }
        });
    }

    @Override
    public void onTimeLoaded(String time_, String duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded() || fragment.getView() == null) {
                    return;
                }
                // The Z is a quoted literal, so the time is read in the default zone with no
                // offset applied.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                // The output keeps the date, hours and minutes, and drops seconds and
                // milliseconds.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                try {
                    // Duration is in minutes. Example: "135" becomes "2h | 15min".
                    int dateVal = Integer.parseInt(duration);
                    int hours = dateVal / 60;
                    int mins = dateVal % 60;

                    String evn_duration = hours + "h | " + mins + "min";

                    Date date = sdf.parse(time_);
                    String time = sdf1.format(date);
                    // Three spaces separate the start time from the duration, and both go into the
                    // single time view.
                    time = time + "   " + evn_duration;
                    DongleCheckActivity.item_time.setText(time);

                } catch (ParseException | NumberFormatException e) {
                    // On a bad duration or time, the error is printed and item_time keeps its
                    // previous text.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onError(Exception e) {

    }
}
