/*
 * Declares the callback a bouquet row fires when tapped, carrying the bouquet's name.
 */
package com.android.tv.torroza.tv2smartMobile.channel;

import com.android.tv.torroza.ui.channels.model.ChannelCard;

import java.util.ArrayList;

public interface ItemClickListener {
    void onClick(boolean isSelected, ArrayList<ChannelCard> channelList, String bqName);
}
