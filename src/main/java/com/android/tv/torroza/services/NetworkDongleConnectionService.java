/*
 * Runs a repeating health check for a network-connected dongle and broadcasts
 * CMD_NETWORK_DONGLE_DISCONNECTED when the dongle reports a status other than "connected". A
 * main-thread Runnable starts one second after onCreate and reposts itself every six seconds. Each
 * tick hands a check to a single-thread executor unless checkOnProgress shows that one is still
 * running. The worker queries the dongle SDK, parses its info XML and posts the verdict back to
 * the main looper, where the broadcast is sent and the flag is cleared.
 */
package com.android.tv.torroza.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.utils.NetworkDongleConnection;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Periodically checks the network dongle connection and broadcasts a disconnect command when it is lost
 */

public class NetworkDongleConnectionService extends Service {
    public static final int SERVER_CALL_TIME_DELAY = 1000;
    /**
     * The interval is counted from the end of each tick, whether or not that tick started a check.
     */
    public static final int SERVER_CALL_TIME_INTERVAL = 6000;
    public static final String CMD_NETWORK_DONGLE_DISCONNECTED = "CMD_NETWORK_DONGLE_DISCONNECTED";
    public static final String CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_SUCCESS = "CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_SUCCESS";
    public static final String CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_FAILURE = "CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_FAILURE";
    /**
     * Public static handle to the most recently constructed instance, set in the constructor.
     */
    public static NetworkDongleConnectionService mNetworkDongleConnectionService;
    private static final boolean DEBUG = false;
    private static final String TAG = NetworkDongleConnectionService.class.getSimpleName();
    private final Handler handler = new Handler();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handlerHeartbeat = new Handler(Looper.getMainLooper());
    private TorrozaDongleInit dongleObject;
    private NetworkDongleConnection networkDongleConnection;
    private boolean checkOnProgress = false;
    /**
     * Counts checks that found no network dongle connected; it goes back to 0 once the dongle is
     * connected.
     */
    private int howManyWait = 0;

    public NetworkDongleConnectionService() {
        mNetworkDongleConnectionService = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        networkDongleConnection = NetworkDongleConnection.getInstance();
        handler.postDelayed(periodicTask, SERVER_CALL_TIME_DELAY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY; //If we force closed, restart service.
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            if (!checkOnProgress) {
                checkHeartBeatTask();
            } else {
                Log("NetworkDongleConnectionService is under checking");
            }

            // Reposts unconditionally, so the cycle continues even when a check is skipped;
            // onDestroy removes it.
            handler.postDelayed(this, SERVER_CALL_TIME_INTERVAL);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(periodicTask);
        // shutdown lets a check that is already running finish but accepts no new ones.
        executor.shutdown();
    }

    private void checkHeartBeatTask() {
        checkOnProgress = true;
        executor.execute(() -> {
            boolean isConnected = false;
            //send heartbeat to dongle.
            try {
                Log("Sending Heartbeat...");
                do {
                    // A dongle that is not yet connected counts as connected and only increments
                    // howManyWait, so waiting for a connection never triggers the disconnect
                    // broadcast.
                    if (dongleObject.isNetworkDongleConnected()) {
                        howManyWait = 0;
                        networkDongleConnection.parseNetworkDongleInfoXml(dongleObject.getNetworkDongleConnectInfo());
                        // Only the exact status string "connected" counts as a good connection.
                        if (networkDongleConnection.getConnectStatus().equals("connected")) {
                            Log("Heartbeat: TCP Connection OK");
                            isConnected = true;
                        } else {
                            Log("Heartbeat: TCP Connection NOT-OK");
                            isConnected = false;
                        }

                    } else {
                        Log("HeartBeat Counter: " + howManyWait);
                        Log("Heartbeat: Dongle is not connected. Waiting for connection");
                        howManyWait++;
                        // still waiting, not reported as disconnected
                        isConnected = true;
                    }

                } while (howManyWait > 2 && !isConnected);
            } catch (Exception e) {
                Log("Heartbeat... Exception e");
                e.printStackTrace();
            }
            boolean finalIsConnected = isConnected;
            // The verdict goes back to the main looper, so the broadcast and the reset of
            // checkOnProgress happen on the thread that tests the flag.
            handlerHeartbeat.post(() -> {
                Log("===== handlerHeartbeat.post : " + finalIsConnected);
                if (!finalIsConnected)
                    sendLocalIntentMessage();
                checkOnProgress = false;
            });
        });
    }

    private void sendLocalIntentMessage() {
        Log("sendLocalMessage");
        Intent intent = new Intent("CMD_VIDEO_PLAYER_MENU");
        intent.putExtra("CMD", CMD_NETWORK_DONGLE_DISCONNECTED);
        Utils.sendLocalAppBroadCast(intent);
    }

    /**
     * Delegates to the dongle SDK; dongleObject is set in onCreate, so this must be called only
     * after the service has been created.
     */
    public void requestDisconnect() {
        Log("requestDisconnect");
        dongleObject.requestNetworkDongleDisconnect();
    }

    /**
     * Log the message
     *
     * @param message message what you want to log
     */
    private void Log(String message) {
        if (DEBUG)
            Log.d(TAG, TAG + " ::: " + message);
    }
}
