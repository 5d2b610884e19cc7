/*
 * Checks whether the WMS server offers a newer binary channel list than the one stored on this
 * device. checkBinChListVersion sends the dongle's chip id, customer id and hardware type, runs
 * the request on an io thread and handles the reply on the main thread. The reply is kept in a
 * static field for later readers. The listener then gets the status, turned into NO_UPDATE when
 * the offered version equals the stored one. The listener is called exactly once per check: with
 * CONNECTION_ERROR on a failure or an empty reply, otherwise with the reply status.
 */
package com.android.tv.torroza.wms.models.channelListModels;

import android.util.Log;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.CheckUpdate;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.updater.OnLineDongleInfo;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.wms.WmsURI;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * Asks the WMS API for the binary channel list of this customer and dongle, and compares its
 * version with the channel list version stored on this device. The reply is kept for the update
 * screens (getServerChListData), which download the file it names.
 */
public class BinChannelList {

    private final static String TAG = BinChannelList.class.getSimpleName();
    /**
     * Must stay false for Log to print nothing; true sends each step to logcat under TAG.
     */
    private final static boolean DEBUG = false;

    /**
     * Receives exactly one result per checkBinChListVersion call, because the stream ends in
     * either onError or onComplete, never both.
     */
    private final BinChannelListInterface postTaskListener;
    /**
     * Static, so the last reply outlives the instance. Null until a reply has arrived.
     */
    private static CheckUpdate serverChListData = null;

    public BinChannelList(BinChannelListInterface listener) {
        this.postTaskListener = listener;
    }

    /**
     * Returns the last reply received by any instance, even one without a status; null before the
     * first reply.
     */
    public static CheckUpdate getServerChListData() {
        return serverChListData;
    }

    /**
     * Reads the ids from the DongleSessionInfo singleton at call time and returns at once; the
     * result arrives later through the listener.
     */
    public void checkBinChListVersion() {
        DongleSessionInfo sessionInfo = DongleSessionInfo.getInstance();
        HashMap<String, Object> chListCheckMap = new HashMap<>();
        chListCheckMap.put("dongle_chip_id", sessionInfo.getDongleChipId());
        chListCheckMap.put("dongle_customer_id", sessionInfo.getDongleCustomerId());
        chListCheckMap.put("dongle_hw_type", sessionInfo.getDongleHwType());
        Log("chListCheckMap = " + chListCheckMap);

        // subscribeOn moves the request to an io thread wherever it sits in the chain, while
        // observeOn delivers onNext, onError and onComplete on the main thread, so the listener
        // runs there.
        TiViConConnectApp.getWmsApiService().getBinChList(WmsURI.getWmsApiKey(), chListCheckMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<CheckUpdate>() {
                    // Per-subscription copy of the reply, checked in onComplete; the static field
                    // alone could still hold an earlier check's reply when this one delivers no
                    // item.
                    private CheckUpdate reply = null;

                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("onSubscribe");
                    }

                    @Override
                    public void onNext(CheckUpdate checkUpdate) {
                        Log("onNext = " + checkUpdate);
                        reply = checkUpdate;
                        serverChListData = checkUpdate;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("onError: " + e.getMessage());
                        // An error ends the stream without onComplete, so this is the only
                        // listener call in that case.
                        postTaskListener.onGetBinChListTaskCompleted(OnLineDongleInfo.CONNECTION_ERROR, false);
                    }

                    @Override
                    public void onComplete() {
                        // A stream that completes without an item, or a reply without a status,
                        // counts as a connection error.
                        if (reply == null || reply.getStatus() == null) {
                            postTaskListener.onGetBinChListTaskCompleted(OnLineDongleInfo.CONNECTION_ERROR, false);
                            return;
                        }
                        String status = reply.getStatus();
                        // Example: status UPDATE with server version "12" while 12 is stored gives
                        // NO_UPDATE and false; with server version "13" it stays UPDATE and true.
                        if (status.equals(OnLineDongleInfo.UPDATE) && isLocalVersion(reply.getCurrent_binary_channel_list_version())) {
                            // The server offers the list this device already has.
                            status = OnLineDongleInfo.NO_UPDATE;
                        }
                        // Only UPDATE requires an update; any other status string passes through
                        // to the listener with false.
                        boolean isUpdateRequired = status.equals(OnLineDongleInfo.UPDATE);
                        Log("onComplete : " + status + " " + isUpdateRequired);
                        postTaskListener.onGetBinChListTaskCompleted(status, isUpdateRequired);
                    }
                });
    }

    /**
     * Compares the stored version, turned into text with String.valueOf, with the trimmed server
     * string; a null server version never matches. Example: stored 12 matches " 12 " but not
     * "12.0" or "012".
     */
    private static boolean isLocalVersion(String serverVersion) {
        if (serverVersion == null) {
            return false;
        }
        AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        return String.valueOf(appSettings.getChannelListVersion()).equals(serverVersion.trim());
    }

    private static void Log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
