package com.android.tv.torroza.ui.vod.tv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of WMS movies/get-movies and vodpremium/get-all.
 */
public class MovieList {

    @SerializedName("movies")
    @Expose
    private List<Movie> movies;

    /**
     * Never null: a reply without "movies" gives an empty list.
     */
    public List<Movie> getMovies() {
        return movies != null ? movies : new ArrayList<>();
    }
}
