/*
 * Pairs a category name with the list of movie cards shown under it. The category starts as an
 * empty string, while the video list stays null until it is set.
 */
package com.android.tv.torroza.ui.vod.tv.model;

import java.util.List;

public class MovieModel {

    private String mCategory = "";
    private List<MovieCard> mVideos;

    public MovieModel() {
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }


    public List<MovieCard> getVideos() {
        return mVideos;
    }

    public void setVideos(List<MovieCard> mVideos) {
        this.mVideos = mVideos;
    }
}
