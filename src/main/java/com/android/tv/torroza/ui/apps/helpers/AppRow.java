/*
 * Carries the list of app cards handed from the data manager to the grid. The type is always
 * TYPE_DEFAULT and the shadow flag is always true, and setmCards stores the given list reference
 * as is.
 */
package com.android.tv.torroza.ui.apps.helpers;

import com.android.tv.torroza.ui.apps.model.AppCard;

import java.util.List;

public class AppRow {
    private static final int TYPE_DEFAULT = 0;
    private final boolean mShadow;
    private String mTitle;
    private List<AppCard> mCards;
    private final int mType;

    public AppRow() {
        mType = TYPE_DEFAULT;
        mShadow = true;
    }


    public void setmCards(List<AppCard> applications) {
        this.mCards = applications;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public List<AppCard> getCards() {
        return mCards;
    }

    public boolean useShadow() {
        return mShadow;
    }
}
