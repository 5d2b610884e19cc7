/*
 * Contract for EPG content looked up by channel and event id, with a way to merge another data set
 * into it.
 */
package com.android.tv.torroza.ui.epg;

import com.android.tv.torroza.ui.epg.domain.EPGChannel;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;

import java.util.List;

public interface EPGData {
    void addEPGData(EPGData data);

    EPGChannel getChannel(int channelId);

    int getChannelCount();

    EPGEvent getEvent(int channelId, int eventId);

    List<EPGEvent> getEvents(int channelId);

    boolean hasData();
}
