/*
 * Holds guide data as two parallel lists: the channel at index i owns the event list at index i.
 * The constructor copies keys and values out of the same map, so their orders match. addEPGData
 * appends another EPGData's channels and event lists pairwise at the end. Positions outside the
 * lists make the lookups throw IndexOutOfBoundsException.
 */
package com.android.tv.torroza.ui.epg.misc;

import com.android.tv.torroza.ui.epg.EPGData;
import com.android.tv.torroza.ui.epg.domain.EPGChannel;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public class EPGDataImpl implements EPGData {

    private final List<EPGChannel> channels;
    private final List<List<EPGEvent>> events;


    public EPGDataImpl(Map<EPGChannel, List<EPGEvent>> epgData) {
        channels = Lists.newArrayList(epgData.keySet());
        events = Lists.newArrayList(epgData.values());

    }

    @Override
    public void addEPGData(EPGData newEpgData) {
        for (int channelIndex = 0; channelIndex < newEpgData.getChannelCount(); channelIndex++) {
            channels.add(newEpgData.getChannel(channelIndex));
            events.add(newEpgData.getEvents(channelIndex));
        }
    }

    @Override
    public EPGChannel getChannel(int channelIndex) {
        return channels.get(channelIndex);
    }

    @Override
    public List<EPGEvent> getEvents(int channelIndex) {
        return events.get(channelIndex);
    }

    @Override
    public EPGEvent getEvent(int channelIndex, int eventIndex) {
        return events.get(channelIndex).get(eventIndex);
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    /**
     * True only when more event lists than channels are stored.
     */
    public boolean isEventData() {
        return events.size() > channels.size();
    }

    @Override
    public boolean hasData() {
        return !channels.isEmpty();
    }

}
