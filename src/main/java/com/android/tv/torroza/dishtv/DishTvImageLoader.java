package com.android.tv.torroza.dishtv;

/**
 * Loader of a DISH TV channel's logo and current event (image, title, time). The app's code only
 * holds it and implements its listener, through which the loaded parts arrive one by one.
 */
public class DishTvImageLoader {

    /**
     * Results of one load; callbacks may come on any thread.
     */
    public interface EventLoadListener {
        void onError(Exception e);

        void onTimeLoaded(String time, String duration);

        void onImageLoaded(String url);

        void onTitleLoaded(String title, String description);

        void onChLogoLoaded(String url);
    }
}
