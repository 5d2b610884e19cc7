/*
 * Callbacks the EPG grid raises for exiting, channel clicks, event clicks and reset;
 * EpgGridActivity acts only on event clicks and reset.
 */
package com.android.tv.torroza.ui.epg;

import com.android.tv.torroza.ui.epg.domain.EPGChannel;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;

public interface EPGClickListener {
    void onCanExit();

    void onChannelClicked(int channelPosition, EPGChannel channel);

    void onEvent();

    void onEventClicked(int channelPosition, int eventPosition, EPGEvent event);

    void onResetButtonClicked();
}
