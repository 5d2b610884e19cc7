/*
 * Holds one guide row's list of EPGEvent cards, together with a type code that the constructor
 * always sets to 0.
 */
package com.android.tv.torroza.ui.epg;

import com.android.tv.torroza.ui.epg.domain.EPGEvent;

import java.util.List;

public class EpgRow {
    private List<EPGEvent> mCards;
    private static final int EPG = 0;

    private final int mType;

    public EpgRow() {
        this.mType = EPG;
    }

    public void setmCards(List<EPGEvent> cards) {
        this.mCards = cards;
    }

    public List<EPGEvent> getCards() {
        return this.mCards;
    }

    public int getType() {
        return mType;
    }
}
