package com.android.tv.torroza.ui.models;

import java.util.List;

/**
 * A titled row of cards for the UI; CardListRow keeps the one it was built from.
 */
public class CardRow {

    /**
     * This stays null until setmCards is called.
     */
    private List<? extends CardModel> mCards;
    private String mTitle;

    /**
     * The list is stored as given, not copied.
     */
    public void setmCards(List<? extends CardModel> mCards) {
        this.mCards = mCards;
    }

    public List<? extends CardModel> getCards() {
        return mCards;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getTitle() {
        return mTitle;
    }
}
