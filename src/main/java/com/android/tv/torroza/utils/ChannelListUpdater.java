package com.android.tv.torroza.utils;

import android.util.Log;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reloads the app's channel database from the dongle in two steps, each reported through
 * ChannelListUpdaterInterface.onChannelListUpdateFinish on a background thread:
 * getChannelList() reads the dongle's channel list (CH_LIST_UPDATE_READY, CH_LIST_UPDATE_EMPTY or
 * CH_LIST_LCN_CONFLICT), then the caller asks getBouquetList(), which reads the dongle's bouquets
 * and refreshes ChannelsAndBouquetsDBOperations (BQ_LIST_UPDATE_READY or BQ_LIST_UPDATE_EMPTY).
 * IPTV and OTT channels stored from the IPTV server are left in place.
 */
public class ChannelListUpdater {
    private static final String TAG = ChannelListUpdater.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final String CH_LIST_UPDATE_READY = "CH_LIST_UPDATE_READY";
    public static final String CH_LIST_UPDATE_EMPTY = "CH_LIST_UPDATE_EMPTY";
    public static final String CH_LIST_LCN_CONFLICT = "CH_LIST_LCN_CONFLICT";
    public static final String BQ_LIST_UPDATE_READY = "BQ_LIST_UPDATE_READY";
    public static final String BQ_LIST_UPDATE_EMPTY = "BQ_LIST_UPDATE_EMPTY";

    /**
     * "<ch_List></ch_List>" and "<bouquet_Info></bouquet_Info>", what the SDK returns when the
     * dongle holds no list, are 19 and 29 characters long; a bouquet list holding anything is at
     * least 33 (the same limits the scan screens use).
     */
    private static final int EMPTY_CH_LIST_XML_LENGTH = 19;
    private static final int MIN_BQ_LIST_XML_LENGTH = 33;

    /**
     * One thread for every updater, so the removal and re-insertion of the lists of two updaters
     * (e.g. a grid on resume and the player) never interleave.
     */
    private static final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();

    private final ChannelListUpdaterInterface mListener;
    private final ChannelListManager mChannelListManager = ChannelListManager.getInstance();

    public ChannelListUpdater(ChannelListUpdaterInterface listener) {
        this.mListener = listener;
    }

    /**
     * Removes the stored TV/radio channels and bouquets, so the next getChannelList() starts from
     * the dongle's list alone.
     */
    public void clearChannelListDB() {
        Log("clearChannelListDB");
        bgExecutor.execute(() -> {
            mChannelListManager.removeChannelList();
            mChannelListManager.removeBouquetsList();
        });
    }

    /**
     * Replaces the stored TV/radio channels with the dongle's channel list. A reply that is not
     * valid XML or is the empty list leaves the database as it is. Reports CH_LIST_LCN_CONFLICT when
     * the new list has channels sharing a logical channel number, else CH_LIST_UPDATE_READY when the
     * database holds any channel and CH_LIST_UPDATE_EMPTY when it holds none.
     */
    public void getChannelList() {
        Log("getChannelList");
        bgExecutor.execute(() -> {
            String chListXml = dongle().getDVBChListXmlString();
            if (XMLParsers.getInstance().checkXmlValid(chListXml) && chListXml.length() != EMPTY_CH_LIST_XML_LENGTH) {
                ArrayList<ChannelCard> channelList = mChannelListManager.getChannelListFromXml(chListXml);
                mChannelListManager.removeChannelList();
                mChannelListManager.addChannelListToDatabase(channelList);
                if (mChannelListManager.hasLCNConflicts(channelList)) {
                    report(CH_LIST_LCN_CONFLICT, false);
                    return;
                }
            }
            if (mChannelListManager.getChannelListCount() > 0) {
                report(CH_LIST_UPDATE_READY, true);
            } else {
                report(CH_LIST_UPDATE_EMPTY, false);
            }
        });
    }

    /**
     * Replaces the stored bouquets with the dongle's bouquet list and reloads
     * ChannelsAndBouquetsDBOperations from the database.
     */
    public void getBouquetList() {
        Log("getBouquetList");
        bgExecutor.execute(() -> {
            mChannelListManager.removeBouquetsList();
            String bqListXml = dongle().getBouquetListXmlString();
            if (XMLParsers.getInstance().checkXmlValid(bqListXml) && bqListXml.length() >= MIN_BQ_LIST_XML_LENGTH) {
                mChannelListManager.addBouquetToDb(bqListXml);
            }
            boolean hasBouquets = !mChannelListManager.getBouquetList().isEmpty();
            ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
            if (hasBouquets) {
                report(BQ_LIST_UPDATE_READY, true);
            } else {
                report(BQ_LIST_UPDATE_EMPTY, false);
            }
        });
    }

    private TorrozaDongleInit dongle() {
        return TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
    }

    private void report(String statusText, boolean status) {
        Log("report: " + statusText + " " + status);
        if (mListener != null) {
            mListener.onChannelListUpdateFinish(statusText, status);
        }
    }

    private static void Log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
