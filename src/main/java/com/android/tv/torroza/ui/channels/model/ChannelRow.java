/*
 * Wraps a list of channel cards for one row. The type is always the default 0, and the list stays
 * null until setmCards stores the given reference.
 */
package com.android.tv.torroza.ui.channels.model;

import java.util.List;

public class ChannelRow {

    private static final int TYPE_DEFAULT = 0;

    private List<ChannelCard> mCards;
    private final int mType;

    public ChannelRow() {
        this.mType = TYPE_DEFAULT;
    }

    public void setmCards(List<ChannelCard> mCards) {
        this.mCards = mCards;
    }

    public List<ChannelCard> getCards() {
        return mCards;
    }

    public int getType() {
        return mType;
    }
}
