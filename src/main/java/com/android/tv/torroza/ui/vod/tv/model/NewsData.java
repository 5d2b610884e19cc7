package com.android.tv.torroza.ui.vod.tv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One news section: a row title and its cards.
 */
public class NewsData {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("cards")
    @Expose
    private List<Movie> cards;

    public String getTitle() {
        return title;
    }

    /**
     * Never null: a section without "cards" gives an empty list.
     */
    public List<Movie> getCards() {
        return cards != null ? cards : new ArrayList<>();
    }
}
