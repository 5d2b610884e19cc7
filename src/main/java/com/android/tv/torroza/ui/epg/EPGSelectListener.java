/*
 * Single callback raised when the grid selects an EPG event.
 */
package com.android.tv.torroza.ui.epg;

import com.android.tv.torroza.ui.epg.domain.EPGEvent;

public interface EPGSelectListener {
    void onEventSelected(EPGEvent event);
}
