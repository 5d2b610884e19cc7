/*
 * Keeps one process-wide list of guide events for all channels, created lazily under a class lock.
 * addEventEntry appends events, getEventList reads them back per programme index and
 * cleanChannelEvents drops them all. The CopyOnWriteArrayList lets getEventList iterate a snapshot
 * while other threads add or clear.
 */
package com.android.tv.torroza.ui.epg.misc;

import android.util.Log;

import com.android.tv.torroza.ui.epg.domain.EPGEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EPGHelper {

    private static final boolean DEBUG = false;

    private static final String TAG = EPGHelper.class.getSimpleName();

    private static EPGHelper mEPGHelperInstance;

    private final List<EPGEvent> channelEventsArray = new CopyOnWriteArrayList<>();

    //============================================================================================
    // Public interfaces
    //============================================================================================

    public static synchronized EPGHelper getInstance() {
        if (mEPGHelperInstance == null) {
            mEPGHelperInstance = new EPGHelper();
        }
        return mEPGHelperInstance;
    }

    public void addEventEntry(EPGEvent epgEvent) {
        channelEventsArray.add(epgEvent);
    }

    /**
     * Matches channelNumber against each event's programme index. It returns a new list of the
     * same event objects in insertion order, or an empty list when nothing matches.
     */
    public List<EPGEvent> getEventList(int channelNumber) {
        Log("getEventList");
        final List<EPGEvent> tempList = new ArrayList<>(channelEventsArray.size());
        for (EPGEvent channelDetails : channelEventsArray) {
            if (channelDetails.getProgIdx() == channelNumber) {

                tempList.add(channelDetails);
            }
        }
        return tempList;
    }

    public void cleanChannelEvents() {
        Log("cleanChannelEvents");
        channelEventsArray.clear();

    }

    private void Log(String msg) {
        if (DEBUG)
            Log.d(TAG, "" + msg);
    }
}
