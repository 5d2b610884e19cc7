/*
 * Formats guide timestamps as text in the default locale and time zone, and loads channel images
 * through Glide. The text helpers are independent static methods. loadImageInto requests a bitmap
 * scaled to the given size and hands it to the caller's target.
 */
package com.android.tv.torroza.ui.epg.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.tv.torroza.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EPGUtil {


    private static final String TAG = EPGUtil.class.getSimpleName();


    /**
     * Follows the device 24-hour setting: 21:05 formats as 21:05, or as 9:05 with the locale's
     * AM/PM marker in 12-hour mode.
     */
    public static String getShortHHmmTimeFromTimeStamp(final long timestamp) {
        Date date = new Date(timestamp);
        String pattern = TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm a";
        DateFormat outputFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return outputFormat.format(date);
    }

    /**
     * Full weekday name in the default locale; DateFormat.format accepts the long timestamp as a
     * Number.
     */
    public static String getWeekdayName(final long timeStamp) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE"); // Day of week
        return dayFormat.format(timeStamp);
    }

    /**
     * Compares by calendar day, not by 24-hour distance, in the default time zone. Any day other
     * than today, yesterday or tomorrow gets the abbreviated weekday, the day of month and the
     * abbreviated month.
     */
    public static String getWeekdayMonthName(long timeMillis) {
        Calendar today = Calendar.getInstance();
        Calendar eventDate = Calendar.getInstance();
        eventDate.setTimeInMillis(timeMillis);

        if (isSameDay(today, eventDate)) {
            return "Today";
        }

        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(today, eventDate)) {
            return "Yesterday";
        }

        // Forward two days, because the same calendar was already moved back one for the Yesterday
        // check.
        today.add(Calendar.DAY_OF_YEAR, 2);
        if (isSameDay(today, eventDate)) {
            return "Tomorrow";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("EE, d MMM", Locale.getDefault());
        return dateFormat.format(timeMillis);
    }

    /**
     * Compares year as well as day-of-year, so equal day-of-year values in different years do not
     * match.
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * The start instant is derived as end minus utcMillis, so the third argument acts as a
     * duration. Example: an end of 21:00 today with utcMillis 3,600,000 gives Today | 8:00 PM -
     * 9:00 PM in an English locale. Times always use the 12-hour pattern, whatever the device
     * setting.
     */
    public static String formatTimeRange(long start, long end, long utcMillis) {

        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        String today = dateFormat.format(new Date());
        Date startDate = new Date(end - utcMillis);
        Date endDate = new Date(end);

        String startText;
        // Only the start's day is compared with today, as yyyyMMdd strings; other days show the
        // abbreviated month and a two-digit day.
        if (today.equals(dateFormat.format(startDate))) {
            startText = "Today";
        } else {
            SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
            startText = monthDayFormat.format(startDate);
        }

        return startText + " | " + timeFormat.format(startDate) + " - " + timeFormat.format(endDate);
    }

    public static void loadImageInto(Context mContext, String url, int scaledWidth, int scaledHeight, Target<Bitmap> bitmapTarget) {
        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    // Both callbacks return false, which lets Glide go on to deliver the bitmap or
                    // the failure to bitmapTarget.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        Log.e("TAG", "Error loading image", e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(new RequestOptions().override(scaledWidth, scaledHeight)) // Set desired size (max width, max height)
                .into(bitmapTarget);
    }

}
