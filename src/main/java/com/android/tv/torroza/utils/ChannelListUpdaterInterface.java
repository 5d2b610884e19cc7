package com.android.tv.torroza.utils;

/**
 * Receiver of the steps of a ChannelListUpdater run. statusText is one of the ChannelListUpdater
 * constants (CH_LIST_UPDATE_READY, CH_LIST_UPDATE_EMPTY, CH_LIST_LCN_CONFLICT,
 * BQ_LIST_UPDATE_READY, BQ_LIST_UPDATE_EMPTY); status tells whether that step left a usable list.
 * It is called on the updater's background thread, so UI work has to be posted by the receiver.
 */
public interface ChannelListUpdaterInterface {
    void onChannelListUpdateFinish(String statusText, boolean status);
}
