/*
 * Runs a background service that polls the WMS keep-alive endpoint and applies its answer to app
 * settings. A two-thread scheduler started in onCreate fires KeepAliveTimer, which hops onto the
 * main thread and sends one request at a time, guarded by checkOnProgress until the observer's
 * onComplete or onError clears it. Responses update the ad setting, STB mode, authorization and
 * EPG source, and broadcast local commands for channel reload and for sending the STB mode; errors
 * fall back to satellite mode. When the customer id is 212, a second task downloads the multicast
 * channel list every five seconds while no dongle is connected, and the stored list is replaced
 * whenever the versions differ.
 */
package com.android.tv.torroza.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.ui.scan.iptv.MultiCastChannelListDownload;
import com.android.tv.torroza.ui.scan.iptv.MultiCastTaskInterface;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.keepAliveModels.KeepAlive;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * KeepAliveService will periodically call the WMS keep-alive api and apply the returned dongle settings.
 * <p>
 */

public class KeepAliveService extends Service implements MultiCastTaskInterface {
    /**
     * Public command string, broadcast under the "CMD" extra, that asks for the current STB mode
     * to be sent.
     */
    public static final String CMD_OTAFW_SEND_STBMODE = "CMD_OTAFW_SEND_STBMODE";
    /**
     * The first keep-alive tick comes 30 s after scheduling and each later tick 20 s after the
     * previous one returns; since a tick only posts and returns, that gap does not wait for the
     * network reply.
     */
    public static final int SERVER_CALL_TIME_DELAY = 30_000;
    public static final int SERVER_CALL_TIME_INTERVAL = 20_000;
    private static final boolean DEBUG = false;
    private static final String TAG = KeepAliveService.class.getSimpleName();
    /**
     * Static, so the dialog always targets the activity registered last; it may be null or
     * finishing, which displayDongleUnauthorizedInfo checks before building a dialog.
     */
    private static Activity actContext;
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    /**
     * Created when the service is constructed, so it is bound to the main looper; timer ticks use
     * it to leave the scheduler threads.
     */
    private final Handler timeHandler = new Handler();
    private final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    /**
     * This pool is replaced as soon as onCreate calls restartScheduler.
     */
    private ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(2);
    /**
     * True from the moment a keep-alive request is sent until onComplete or onError, so at most
     * one request is outstanding at a time.
     */
    private boolean checkOnProgress = false;
    /**
     * Records that the STB mode command has been sent, so the response path sends it only once
     * unless the mode changes.
     */
    private boolean sentSTBModeFlag = false;
    /**
     * Limits the error path to one STB mode send; it stays true until a send from the response
     * path clears it.
     */
    private boolean sentSTBModeErrorFlag = false;

    public static void setActContext(Activity activity) {
        actContext = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log("onCreate");
        restartScheduler();
    }

    @Override
    public void onDestroy() {
        Log("onDestroy");
        super.onDestroy();
        mScheduler.shutdownNow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Shuts down the current pool and cancels its tasks before building a new one, so the
     * keep-alive task never runs twice.
     */
    private void restartScheduler() {
        if (mScheduler != null) {
            mScheduler.shutdownNow();
        }
        mScheduler = Executors.newScheduledThreadPool(2);
        mScheduler.scheduleWithFixedDelay(new KeepAliveTimer(), SERVER_CALL_TIME_DELAY, SERVER_CALL_TIME_INTERVAL,
                TimeUnit.MILLISECONDS);

        // The multicast download task is scheduled only when the dongle customer id equals 212.
        if (mDongleSessionInfo.getDongleCustomerId() == 212) {
            // download multi-cast channel list every 5sec, if dongle is not connected
            mScheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // The download starts only while the dongle is not connected and the tuner
                    // type is OTT; its result arrives in onDownloadIPTVChListTaskCompleted.
                    if (!mAppSettings.isDongleConnected()) {
                        if (TunerUtils.isOTTTunerType()) {
                            new MultiCastChannelListDownload(KeepAliveService.this,
                                    mDongleSessionInfo.getOttChannelListUrl()).execute();
                        }
                    }
                }
            }, 0, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Wraps cmd in a CMD_VIDEO_PLAYER_MENU intent under the "CMD" extra and sends it as an
     * app-local broadcast.
     */
    private void sendLocalIntentMessage(String cmd) {
        Log("sendLocalMessage");
        Intent intent = new Intent("CMD_VIDEO_PLAYER_MENU");
        intent.putExtra("CMD", cmd);
        Utils.sendLocalAppBroadCast(intent);
    }

    private void sendKeepAliveCommand() {
        // Set before the request goes out, so a tick that arrives while it is in flight skips
        // sending.
        checkOnProgress = true;

        HashMap<String, String> map = new HashMap<>();
        map.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
        String api_key = WmsURI.getWmsApiKey();
        // The request runs on an IO thread and the observer callbacks run on the main thread, so
        // KeepAliveObserver can change flags and show dialogs directly.
        TiViConConnectApp.getWmsApiService().dongleKeepAlive(api_key, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new KeepAliveObserver());
    }

    private void displayDongleUnauthorizedInfo() {
        Log("displayDongleUnauthorizedInfo");
        try {
            // The dialog is built only for a registered activity that is not finishing; otherwise
            // nothing is shown.
            if (actContext != null && !actContext.isFinishing()) {
                AlertDialog mAlertDialog = new AlertDialog.Builder(actContext)
                        .setTitle(getString(R.string.string_app_dongle_warning))
                        .setMessage(getString(R.string.string_app_dongle_check_activity_failed_hw_expired,
                                mDongleSessionInfo.getDongleChipId()))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                            // Pressing OK also finishes the registered activity.
                            actContext.finish();
                        })
                        .create();
                if (!mAlertDialog.isShowing()) {
                    mAlertDialog.show();
                    mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadIPTVChListTaskCompleted(String xml) {
        // A failed download gives "", which must not replace the stored list.
        if (xml.isEmpty()) {
            return;
        }
        ChannelListManager channelListManager = ChannelListManager.getInstance();
        // Any difference between the versions, higher or lower, triggers a replace; for example,
        // server 4 and local 6 reloads the list and stores 4.
        int serverVersion = channelListManager.getDVBIptvXmlChannelListVersion(xml);
        int localVersion = mAppSettings.getChannelListVersion();
        if (serverVersion != localVersion) {
            //updating channel list
            Log("Updating channel list: serverVersion = " + serverVersion + ", localVersion = " + localVersion);
            // The old IPTV entries are removed before the XML is added, so afterwards the stored
            // list holds only the channels from this XML.
            channelListManager.removeIPTVChannelList();
            channelListManager.addMultiCastChannelsFromXml(xml);
            mAppSettings.setChannelListVersion(serverVersion);
            sendLocalIntentMessage("CMD_PLAYER_UPDATE_CHANNEL_LIST");
        } else {
            //channel list is up to date
            Log("Channel list is up to date");
        }
    }

    /**
     * Writes to logcat only when DEBUG is true.
     */
    private void Log(String msg) {
        if (DEBUG) {
            Log.d(TAG, TAG + " ::: " + msg);
        }
    }

    /**
     * Runs on a scheduler thread but only posts to timeHandler, so the checkOnProgress test and
     * the request start both happen on the main thread.
     */
    private class KeepAliveTimer extends TimerTask {
        @Override
        public void run() {
            timeHandler.post(() -> {
                if (!checkOnProgress) {
                    sendKeepAliveCommand();
                } else {
                    Log("KeepAliveService is under checking");
                }
            });
        }
    }

    /**
     * Handles a single keep-alive reply on the main thread; both onComplete and onError clear
     * checkOnProgress.
     */
    private class KeepAliveObserver implements Observer<KeepAlive> {

        @Override
        public void onSubscribe(Disposable d) {
            Log("onSubscribe");
        }

        @Override
        public void onNext(KeepAlive keepAlive) {
            Log("onNext : " + keepAlive.toString());
            handleKeepAliveResponse(keepAlive);
        }

        @Override
        public void onError(Throwable e) {
            Log("onError: " + e.getMessage());
            handleKeepAliveError();
        }

        @Override
        public void onComplete() {
            Log("onComplete");
            checkOnProgress = false;
        }

        private void handleKeepAliveResponse(KeepAlive keepAlive) {
            mAppSettings.saveShowAds(keepAlive.getDongleFeatures().isAds());

            // update mode
            String currentMode = keepAlive.getDongleFeatures().getChannel_operation_mode();
            // The stored mode is read before it is overwritten, so a change of mode can be
            // detected.
            String previousMode = mAppSettings.getStbMode();
            mAppSettings.setStbMode(currentMode);
            mAppSettings.setStbAuthorized(keepAlive.isAuthorized());

            // On a change of mode the player is told to reload channels, and with OTA enabled the
            // mode is sent and the error flag is cleared.
            if (!previousMode.equals(currentMode)) {
                Log("New STB MODE detected, reloading channel list");
                // update channel list
                sendLocalIntentMessage("CMD_PLAYER_UPDATE_CHANNEL_LIST");

                // send STB mode
                if (DongleSessionInfo.getInstance().isOTAEnabled()) {
                    sendLocalIntentMessage(CMD_OTAFW_SEND_STBMODE);
                    sentSTBModeFlag = true;
                    sentSTBModeErrorFlag = false;
                }
            }

            // Send STB mode once if it has not been sent yet
            if (DongleSessionInfo.getInstance().isOTAEnabled() && !sentSTBModeFlag) {
                sendLocalIntentMessage(CMD_OTAFW_SEND_STBMODE);
                sentSTBModeFlag = true;
                sentSTBModeErrorFlag = false;
            }

            // Notify the app to check whether the app need to use xmltv provider
            boolean bUseXMLTVEpg = !currentMode.equals("MODE_SAT");
            mDongleSessionInfo.setUseXMLTVEpg(bUseXMLTVEpg);

            // Check if the user has enough authorization to use the service
            if (!mAppSettings.isStbAuthorized()) {
                displayDongleUnauthorizedInfo();
            }
        }

        /**
         * On any failed request the stored mode becomes MODE_SAT, so a later successful reply with
         * another mode counts as a change. The STB mode is sent once per run of errors: three
         * failed polls in a row send one command, because sentSTBModeErrorFlag stays true until a
         * send from the response path resets it.
         */
        private void handleKeepAliveError() {
            // Set as default value to SAT mode
            mAppSettings.setStbMode("MODE_SAT");
            // Notify to use SAT mode
            mDongleSessionInfo.setUseXMLTVEpg(false);
            // Reset checkOnProgress flag
            checkOnProgress = false;
            if (DongleSessionInfo.getInstance().isOTAEnabled() && !sentSTBModeErrorFlag) {
                sendLocalIntentMessage(CMD_OTAFW_SEND_STBMODE);
                sentSTBModeFlag = true;
                sentSTBModeErrorFlag = true;
            }
        }
    }
}
