package com.torroza.tv.dongle.dvb.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MulticastSocket;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Foreground service that exchanges data with the dongle: pipe and stream setup,
// channel change handling and the local broadcasts to the rest of the app.
public class onDongleGetIntegerData extends Service {

    private com.torroza.tv.dongle.dvb.sdk.ui.player.e.TorroZaDongleInitListener tuneChannelATSCJ83;

    /**
     * These fields are static, so a recreated service sees the thread and read stream left by the
     * previous instance.
     */
    private static onDongleGetIntegerData.onDongleCommunicationStatus onGetBouquetListXml_2;
    private static FileInputStream onGetChannelExtInfoXml;

    static MulticastSocket onGetSignalStatus;

    ConcurrentLinkedQueue<byte[]> requestNetworkDongleDisconnect;
    private ConcurrentLinkedQueue<byte[]> getChannelExtendedInfoXmlString;

    private ScheduledExecutorService getAboutDongleInfo;
    private ScheduledFuture<?> getCustomerVariation;
    private Runnable getProductionReport;

    private final byte[] onGetScanResultXml = new byte[4];
    private final byte[] onSwitchChannel = new byte[4];
    private final byte[] getInstance = new byte[4];

    private static String onGetAboutDongleXml;
    private static String getPackageName;

    private int getSpeedTestMbps;

    private final Handler enableRecording;
    private boolean playDVRFile;
    private boolean getAboutDongleInfoXML;

    boolean getSession;
    boolean getSdkVersion;
    boolean openCasMainMenu;
    boolean tuneChannelIPTVByServiceId;
    int getNetworkDongleConnectInfo;
    int removeChannelByProgIdx;

    final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText TorrozaDongleInit = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText();
    StringBuilder performLOOPTest;

    private onDongleGetIntegerData_2 removeChannelList;

    int getBouquetListXml = 0;

    private Thread confirmRemoveChannel;

    @Override
    public void onDestroy() {

        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("onDestroy");
        
        // Stream threads are stopped before the flags change and before the status task and socket
        // are closed.
        onSwitchChannel();
        
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("stopWriteToDongle");
        
        openCasMainMenu = false;
        playDVRFile = false;
        getSdkVersion = true;

        onGetScanResultXml();
        // The multicast socket is static and may never have been opened, hence the null check.
        if(onGetSignalStatus != null) {
            onGetSignalStatus.close();
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] Socket closed.");
        }

        // This broadcast is sent while the service context is still valid, before the receiver is
        // unregistered and super.onDestroy runs.
        TorroZaDongleInitListener("ACTION_ALL_SERVICE_STOPPED", "ACTION_ALL_SERVICE_STOPPED");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeChannelList);
        super.onDestroy();
    }

    /**
     * A failed close, including a NullPointerException when no pipe was opened, is rethrown as a
     * RuntimeException.
     */
    private  static void onGetAboutDongleXml() {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("closePipe");
        try {
            onGetChannelExtInfoXml.close();
        } catch (Exception error) {
            throw new RuntimeException(error);
        }
    }
    /**
     * Rebuilds the stream path. It drops queued data, replaces both queues and opens a new pipe.
     * Errors while clearing or closing, including null fields, are only logged, so the rebuild
     * still goes ahead.
     */
    final void onGetSignalStatus() {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("===== createGetStreamTask");
        try { getChannelExtendedInfoXmlString.clear(); onGetChannelExtInfoXml.close();onGetChannelExtInfoXml.close();onGetChannelExtInfoXml.close();onGetChannelExtInfoXml.close();tuneChannelIPTV.flush();}
        catch(Exception err) { if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("===== createGetStreamTask : Exception on clearing queue");}
        getChannelExtendedInfoXmlString = new ConcurrentLinkedQueue<>();

        requestNetworkDongleDisconnect = new ConcurrentLinkedQueue<>();

        // If createPipe fails, both stream fields keep their old, possibly closed, streams.
        try {
            ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();

            onGetChannelExtInfoXml = new ParcelFileDescriptor.AutoCloseInputStream(fds[0]);
            tuneChannelIPTV = new ParcelFileDescriptor.AutoCloseOutputStream(fds[1]);


        } catch (IOException e) {
            e.printStackTrace();
        }


        // A worker thread is started only when none exists or the old one has TERMINATED. A thread
        // that is still alive is kept, not duplicated.
        if (confirmRemoveChannel == null) {
            confirmRemoveChannel = new Thread(new onDongleCommunicationStatusHelpText());

            confirmRemoveChannel.start();
        }
        if (confirmRemoveChannel.getState() == Thread.State.TERMINATED) {
            confirmRemoveChannel = new Thread(new onDongleCommunicationStatusHelpText());
            confirmRemoveChannel.start();
        }


        if (onGetBouquetListXml_2 == null) {
            onGetBouquetListXml_2 = new onDongleCommunicationStatus();
            onGetBouquetListXml_2.start();
        }
        if (onGetBouquetListXml_2.getState() == Thread.State.TERMINATED) {
            onGetBouquetListXml_2 = new onDongleCommunicationStatus();
            onGetBouquetListXml_2.start();
        }

        // getAboutDongleInfoXML guards against scheduling the status task twice. It runs first
        // after 1 s and then every 3 s until onGetScanResultXml clears the flag.
        if (!getAboutDongleInfoXML) {
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("startTunerStatusTask");
            if (!getAboutDongleInfoXML) {
                getAboutDongleInfoXML = true;
                getSession = true;
                getCustomerVariation = getAboutDongleInfo.scheduleAtFixedRate(getProductionReport, 1, 3, TimeUnit.SECONDS);
            }        }

    }

    OutputStream tuneChannelIPTV;

    /**
     * arg1 carries messageType and what carries configId. The flag goes into both arg2 and obj,
     * where it is boxed as an Integer. delay is in milliseconds from now.
     */
    final void onGetChannelListXml(int messageType, int configId, int flag, long delay) {
        String str = "sendMessageDelayed " + messageType;
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

        Message msg = new Message();
        msg.arg1 = messageType;
        msg.what = configId;
        msg.obj = flag;
        msg.arg2 = flag;

        enableRecording.sendMessageDelayed(msg, delay);
    }

    final void onDongleCommunicationStatusHelpText(byte[] temp) {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("onChannelChange");
        playDVRFile = true;
        // onDestroy sets getSdkVersion to true. After that, a channel change only sets playDVRFile
        // and nothing is rebuilt or broadcast.
        if (!getSdkVersion) {
            if (getBouquetListXml == 0) { onGetSignalStatus();}
            // The mask reads byte 3 as unsigned 0..255, so a byte of -1 is written as
            // status="255". temp must hold at least 4 bytes.
            getSpeedTestMbps = temp[3] & 0xFF;

            performLOOPTest = new StringBuilder("<chChange>\n");
            String status = "<ch status=\"" + getSpeedTestMbps + "\" ";
            performLOOPTest.append(status);
            // Only the exact value 1 counts as free-to-air. Every other value, including 2 or 255,
            // gives isFta="0".
            if (temp[3] == 0x01) {
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Channel Change [3] = 1 - Channel is FTA");
                getNetworkDongleConnectInfo = 1;

            } else {
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Channel Change [3] = 0 - Channel is SCRAMBLED");
                getNetworkDongleConnectInfo = 0;
            }

            // Only when getBouquetListXml is 0 is the lock taken from byte 2. Any other mode
            // treats the channel as locked.
            if (getBouquetListXml == 0) {
                if (temp[2] == 0x01) {
                    if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Channel Change = LOCK OK !!!");
                    performLOOPTest.append("signalLock=\"1\" ");
                    tuneChannelIPTVByServiceId = true;
                    removeChannelByProgIdx = 0;
                } else if (temp[2] == 0x00) {
                    if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Channel Change = LOCK IS NOT OK !!!");
                    performLOOPTest.append("signalLock=\"1\" ");
                    tuneChannelIPTVByServiceId= false;
                    removeChannelByProgIdx = 2;
                }
            } else {
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Channel Change = LOCK OK !!!");
                performLOOPTest.append("signalLock=\"1\" ");
                tuneChannelIPTVByServiceId = true;
                removeChannelByProgIdx = 0;
            }
            String isfta = "isFta=\"" + getNetworkDongleConnectInfo + "\" ";
            performLOOPTest.append(isfta);
            performLOOPTest.append("/>\n");
            performLOOPTest.append("</chChange>");

            // The two video-view messages go out before the XML broadcast. A typical payload is
            // <chChange>\n<ch status="1" signalLock="1" isFta="1" />\n</chChange>.
            onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 913);
            onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 1, 0, "");
            TorroZaDongleInitListener("CMD_CB_CHANGE_CHANNEL", performLOOPTest.toString());
            getSession = true;
        }
    }



    /**
     * Only live threads are interrupted and dropped. interrupt does not wait for them to exit. A
     * terminated thread stays referenced until onGetSignalStatus replaces it.
     */
    final void onSwitchChannel() {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("stopStreamThreads");
        
        if (confirmRemoveChannel != null) {
            String str = "stopStreamThreads::writeToGetStreamThread.getState() = " + confirmRemoveChannel.getState();
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);
            
            if (confirmRemoveChannel.isAlive()) {
                confirmRemoveChannel.interrupt();
                confirmRemoveChannel = null;
            }
        }

        if (onGetBouquetListXml_2 != null) {
            String str = "stopStreamThreads::writeToPipeStream.getState() = " + onGetBouquetListXml_2.getState();
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);
            
            if (onGetBouquetListXml_2.isAlive()) {
                onGetBouquetListXml_2.interrupt();
                onGetBouquetListXml_2 = null;
            }
        }
    }

    public final void onDongleCommunicationStatus(byte[] dataBuffer) {

        // When byte 0 is 1, indexes up to 13 are read, so such buffers need at least 14 bytes or
        // dataBuffer[13] throws. Any other first byte is ignored, but an empty array still throws
        // at index 0.
        if (dataBuffer[0] == 0x01) {
            if (dataBuffer[4] == 0x01) {
                // Dongle time: Modified Julian Date (40587 = 1970-01-01) plus the time of day in milliseconds
                byte[] mjdByteArray = Arrays.copyOfRange(dataBuffer, 5, 7);
                long mjdToMills = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(mjdByteArray);
                // Bytes 5..6 hold the day number. After subtracting 40587 it is multiplied by
                // 86,400,000 ms per day, so MJD 40588 becomes 86,400,000 ms, the start of
                // 1970-01-02.
                mjdToMills -= 40587;
                mjdToMills *= 24L * 60L * 60L * 1000L;
                byte[] utcByteArray = Arrays.copyOfRange(dataBuffer, 7, 11);
                long utcToMills = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(utcByteArray);
                // Bytes 7..10 add the time of day, and one extra second is always added. For
                // example, day 40588 with 3,600,000 in bytes 7..10 gives 86,400,000 + 3,600,000 +
                // 1000 = 90,001,000 ms.
                long mills = mjdToMills + utcToMills + 1000;
                Date dgtime = new Date();
                // dgtime is filled only when this flag is set. TvTime.updateDongleTime receives
                // mills either way.
                if (onGetBouquetListXml.onGetBouquetListXml) dgtime.setTime(mills);
                TvTime.updateDongleTime(mills);
            }

            if (dataBuffer[13] == 0x01) {
                TorroZaDongleInitListener("CMD_CB_OTA_FIRMWARE_READY", "");
            }
        }

    }


    final void TorroZaDongleInitListener(String cmd, String value) {
        Intent intentAction = new Intent();
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        // For these two commands the XML is not put into the intent. It is stored in the shared
        // onGetChannelListXml holder, so receivers must read it there. The broadcast still goes
        // out without the extra.
        if (cmd.equals("CMD_CB_GET_CHINFO_XML") || cmd.equals("CMD_CB_GET_CHLIST_XML")) {
            onGetChannelListXml ab = onGetChannelListXml.onDongleCommunicationStatusHelpText();
            ab.onDongleCommunicationStatus("EXTRA_NAME_STRING_PARAM1", value);

        } else {

            intentAction.putExtra("EXTRA_NAME_STRING_PARAM1", value);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }

    final void onGetChannelListXml(String cmd, String  value1, String value12) {
        Intent intentAction = new Intent();
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        // The scan result is stored in the holder as well. This service's own receiver is also
        // registered for this action, so the broadcast comes back to it.
        if (cmd.equals("CMD_CB_START_SCAN_RESULT")) {
            onGetChannelListXml ab = onGetChannelListXml.onDongleCommunicationStatusHelpText();
            ab.onDongleCommunicationStatus("EXTRA_NAME_STRING_PARAM1", value1);
            ab.onDongleCommunicationStatus("EXTRA_NAME_STRING_PARAM2", value12);
        } else {
            intentAction.putExtra("EXTRA_NAME_STRING_PARAM1", value1);
            intentAction.putExtra("EXTRA_NAME_STRING_PARAM2", value12);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }



    private void onDongleCommunicationStatusHelpText(String cmd, int value, String value2) {
        Intent intentAction = new Intent();
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        intentAction.putExtra("EXTRA_NAME_INT_PARAM1", value);
        intentAction.putExtra("EXTRA_NAME_STRING_PARAM2", value2);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }


    @Override
    public void onCreate() {

        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("onCreate");
        tuneChannelATSCJ83 = new com.torroza.tv.dongle.dvb.sdk.ui.player.e.TorroZaDongleInitListener();
        getChannelExtendedInfoXmlString = new ConcurrentLinkedQueue<>();

        requestNetworkDongleDisconnect = new ConcurrentLinkedQueue<>();

        try {
            ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();

            onGetChannelExtInfoXml = new ParcelFileDescriptor.AutoCloseInputStream(fds[0]);
            tuneChannelIPTV = new ParcelFileDescriptor.AutoCloseOutputStream(fds[1]);


        } catch (IOException e) {
            e.printStackTrace();
        }
        // The receiver gets ACTION_MSG_TO_DONGLE_COM_SERVICE and CMD_CB_START_SCAN_RESULT.
        // onDestroy unregisters it.
        removeChannelList = new onDongleGetIntegerData_2();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        filter.addAction("CMD_CB_START_SCAN_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(removeChannelList, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so any bindService call ends in this exception.
        stopForeground(true);
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String NOTIFICATION_CHANNEL_ID = "DongleCommunicationService";
            String channelName = "DongleCommunicationService";

            // Notification channels exist from API 26. Without one, startForeground with this
            // channel id fails there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = null;

                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(notificationChannel);
            }

            Intent notificationIntent = new Intent(this, TorrozaDongleInit.class);
            PendingIntent pendingIntent = null;
            // From API 31 a PendingIntent needs an explicit mutability flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            }

            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(channelName)
                    .setContentIntent(pendingIntent)
                    .build();

            // The id must be nonzero. If anything here throws, the error is only logged and the
            // service runs without foreground status.
            startForeground(1, notification);
        } catch (Exception err) {
            String str = "startForegroundNotification: " + err.getMessage();
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);
        }

        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("onStartCommand");

        super.onStartCommand(intent, flags, startId);

        // START_STICKY lets the system recreate the service after a kill, possibly with a null
        // intent. The intent is not read here.
        return START_STICKY;
    }
    final void onDongleCommunicationStatus(String cmd, int command) {
        Intent intentAction = new Intent();
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        intentAction.putExtra("EXTRA_NAME_INT_CMD", command);


        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }

    /**
     * param3 is sent under EXTRA_NAME_INT_PARAM2 and param5 under EXTRA_NAME_STRING_PARAM1.
     */
    final void onDongleCommunicationStatus(String cmd, int command, int param1,  int param3, String param5) {
        Intent intentAction = new Intent();
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        intentAction.putExtra("EXTRA_NAME_INT_CMD", command);
        intentAction.putExtra("EXTRA_NAME_INT_PARAM1", param1);
        intentAction.putExtra("EXTRA_NAME_INT_PARAM2", param3);
        intentAction.putExtra("EXTRA_NAME_STRING_PARAM1", param5);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }
    /**
     * The Serializable goes under the EXTRA_NAME_STRING_PARAM2 key, and both int params are always
     * 0.
     */
    private void onDongleCommunicationStatusHelpText(String cmd, int command, Serializable context) {
        Intent intentAction = new Intent();
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        intentAction.putExtra("EXTRA_NAME_INT_CMD", command);
        intentAction.putExtra("EXTRA_NAME_INT_PARAM1", 0);
        intentAction.putExtra("EXTRA_NAME_INT_PARAM2", 0);
        intentAction.putExtra("EXTRA_NAME_STRING_PARAM2", context);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }
    /**
     * cancel(true) interrupts a run in progress. After shutdown the executor rejects new
     * schedules, so restarting the task needs a new executor.
     */
    private void onGetScanResultXml() {

        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("stopTunerStatusTask()");
        getSession = false;
        getAboutDongleInfoXML = false;
        if (getAboutDongleInfo != null) {
            if (getCustomerVariation != null) {
                getCustomerVariation.cancel(true);
            }
            getAboutDongleInfo.shutdown();
        }
    }
}
