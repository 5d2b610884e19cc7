/*
 * Downloads firmware from the dongle into the app cache as a started service. A local broadcast
 * with command 600, 601 or 602 is posted to the main-thread handler, which starts or cancels a
 * DownloadTask. The task runs three polling phases over the shared DongleConnection: a start reply
 * with the expected CRC32, a file list that opens one cache file per entry in OtaFileManager, and
 * block data written into those files until each file reaches its size. The parts are then merged
 * and their CRC32 checked, and for 601 copied to a USB document tree. Progress goes out as type 0
 * broadcasts, the outcome as type 1 through handler message 1.
 */
package com.torroza.tv.dongle.dvb.sdk.ui.c;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.DongleSwitches;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.DongleConnectionCallback;
import com.torroza.tv.dongle.dvb.sdk.DongleConnection;
import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public class onDongleGetIntegerData extends Service {
    private OtaMessageReceiver receiver;

    /**
     * Assigned by OtaMessageReceiver on each command and used by DownloadTask and onCancelled, so
     * a download works only after a command has come through the receiver.
     */
    private DongleConnection dongle;
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData messages =
            new com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData();

    /**
     * Tree URI for the optional USB copy; null for command 600, which skips copying.
     */
    private Uri usbRootUri;

    /**
     * Action of the broadcasts for the current download, set from the last 600 or 601 command and
     * read by the background task.
     */
    private String callbackAction;

    /**
     * The task last started; onDestroy and command 602 cancel it.
     */
    private DownloadTask downloadTask = null;

    /**
     * Static context that OtaFileManager uses for the cache directory; setAppContext must be
     * called before a download starts, since DownloadTask receives this value rather than the
     * service.
     */
    private static Context appContext;
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Binding is unsupported: the service leaves the foreground and throws, so it is driven only
     * by being started and by local broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        stopForeground(true);
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground promotion with a minimal notification; a failure is only logged and the
        // service goes on.
        try
        {
            String CHANNEL_ID = "OTAFirmwareService";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }

            final Intent extension_service_intent = new Intent(this, TorrozaDongleInit.class);
            PendingIntent pendingIntent;
            // Android S and later require the PendingIntent mutability flag, so it is passed only
            // there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingIntent =
                        PendingIntent.getActivity(this, 0, extension_service_intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent =
                        PendingIntent.getActivity(this, 0, extension_service_intent, 0);
            }
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("OTAFirmwareService")
                    .setContentIntent(pendingIntent).build();
            startForeground(1, notification);
        }
        catch (Exception ex)
        {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                SdkLog.debug("startForegroundNotification: " + ex.getMessage());
        }

        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
            SdkLog.debug("onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after it is killed; onCreate starts no
        // task, so an interrupted download is not resumed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
            SdkLog.debug("onCreate");
        // Registered for the whole life of the service and removed in onDestroy.
        receiver = new OtaMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        String ACTION_MSG_TO_OTA_FIRMWARE_SERVICE = "ACTION_MSG_TO_OTA_FIRMWARE_SERVICE";
        intentFilter.addAction(ACTION_MSG_TO_OTA_FIRMWARE_SERVICE);
        LocalBroadcastManager.getInstance(onDongleGetIntegerData.this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
            SdkLog.debug("onDestroy");
        LocalBroadcastManager.getInstance(onDongleGetIntegerData.this).unregisterReceiver(receiver);
        super.onDestroy();

        // Cancels with interruption allowed, which breaks a running sleep and makes the task's
        // loops stop at their next isCancelled check.
        if(downloadTask!=null) downloadTask.cancel(true);
    }

    /**
     * Created without a Looper while the service is built on the main thread, so it runs there; it
     * starts and cancels the task and turns task results into callback broadcasts.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();

            switch (msg.what)
            {
                case 600:
                case 601:
                {
                    // 600 downloads into the cache only; 601 also parses usbRootUri so the
                    // finished files are copied there.
                    if(msg.what == 600)
                    {
                        callbackAction = data.getString("callbackAction");
                        usbRootUri = null;
                        // The task gets the static appContext, which supplies the cache directory.
                        downloadTask = new DownloadTask(appContext);
                        downloadTask.execute();
                    }
                    else
                    {
                        callbackAction = data.getString("callbackAction");
                        usbRootUri = Uri.parse(data.getString("usbRootUri"));

                        downloadTask = new DownloadTask(appContext);
                        downloadTask.execute();
                    }
                }
                break;
                case 602:
                {
                    // 602 only cancels; the result 1 broadcast comes from the task's onCancelled.
                    if (downloadTask != null) downloadTask.cancel(true);
                }
                break;
                case 1:
                {
                    // Posted by onPostExecute with the task's return value or by onCancelled with
                    // 1; only 0 is success, so -1 and 1 both become result 1.
                    int result = data.getInt("RESULT");

                    if (result == 0) {
                        //Complete
                        String message = "sendBackToActivity - " + callbackAction;
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                        // Type 1 marks the final result, unlike the type 0 progress broadcasts
                        // sent by the task.
                        Intent intent = new Intent();
                        intent.setPackage(getPackageName());
                        intent.setAction(callbackAction);
                        int intCallbackActionType = 1;
                        intent.putExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", intCallbackActionType);
                        intent.putExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", 0);
                        // On success the string extra carries the path onPostExecute stored under
                        // the same key: the single file or the merged file in the cache.
                        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION_RESULT", data.getString(""));
                        LocalBroadcastManager.getInstance(onDongleGetIntegerData.this).sendBroadcast(intent);
                    } else {
                        String message = "sendBackToActivity - " + callbackAction;
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                        Intent intent = new Intent();
                        intent.setPackage(getPackageName());
                        intent.setAction(callbackAction);
                        int intCallbackActionType = 1;
                        intent.putExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", intCallbackActionType);
                        intent.putExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", 1);
                        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION_RESULT", (String) null);
                        LocalBroadcastManager.getInstance(onDongleGetIntegerData.this).sendBroadcast(intent);
                    }
                }
                break;
            }
        }
    };

    /**
     * Runs the transfer off the main thread; doInBackground returns 0 on success and a non-zero
     * code otherwise, and onPostExecute or onCancelled reports it.
     */
    final class DownloadTask extends android.os.AsyncTask<Void, Void, Integer> {
        private final Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        private long headerValue = 0;

        /**
         * Created in doInBackground once the file list is known; receiveFirmware and onPostExecute
         * rely on it being set.
         */
        private OtaFileManager fileManager;

        /**
         * Polls for block data until every file is complete and returns the CRC32 of the single or
         * merged file, or -1 on cancel, a failed exchange, a payload of the wrong type or a failed
         * block write. The loop ends only by one of those returns or by a break with done true.
         */
        private long receiveFirmware() throws IOException {
            long retCrc32 = 0;

            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                SdkLog.debug(" 3. receiveOTAFirmware()");

            long expectedReturnByteSize = 0;
            long expectedReturnCmdType = 0;
            double ver = 0;
            // prevVer starts at -1 so the first computed percentage, even 0, is always broadcast.
            double prevVer = -1;
            boolean done = false;
            while (true) {
                // Checked at the top of each round and again before the payload read, so a cancel
                // takes effect within one exchange or sleep.
                if(isCancelled()) {
                    return -1;
                }

                byte[] byteData = {};
                byte[] byteCallbackHeader = {};

                byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(byteData, byteCallbackHeader);
                com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(command);
                // Asks for a 6-byte header; a reply of another length, a type other than 0xFA10 or
                // a size of 0 means nothing is ready, and the loop sleeps 500 ms and polls again
                // with no retry limit.
                Bundle resBundle = dongle.c_(command, 6);
                boolean result = resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
                byte[] data = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                if(!result)
                    return -1;

                boolean bOK;
                String message = " data: " + com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(data);
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                    SdkLog.debug(message);

                if (data.length == 6) {
                    expectedReturnCmdType = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(data, 0, 2);
                    // 0xFA10: block data header
                    if (expectedReturnCmdType != 0xFA10) {
                        message = "Wrong packet! - " + String.format("", expectedReturnCmdType);
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        continue;
                    }
                    // The size announced here decides how many bytes the payload exchange below
                    // reads.
                    expectedReturnByteSize = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(data, 2, 6);

                    if (expectedReturnByteSize == 0) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        continue;
                    }
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Always true at this point, since every other header type has already looped
                // back.
                bOK = (expectedReturnCmdType == 0xFA10);

                if (bOK) {
                    if(isCancelled()) {
                        return -1;
                    }

                    message = " 3.1 getOTAFirmwareBlockData() = expectedReturnByteSize - " + expectedReturnByteSize;
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);


                    byteData = new byte[]{};
                    byteCallbackHeader = new byte[]{};

                    command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(byteData, byteCallbackHeader);
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(command);
                    resBundle = dongle.c_(command, (int) expectedReturnByteSize);
                    result = resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
                    data = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                    if(!result)
                        return -1;

                    // A payload longer or shorter than announced writes nothing; done and ver keep
                    // their old values, so no new progress is sent and the next round polls a
                    // header again.
                    if (data.length == expectedReturnByteSize) {
                        long tmpCmdType = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(data, 0, 2);

                        // 0xFA11: block data payload
                        if (tmpCmdType != 0xFA11) {
                            message = "Wrong packet! - " + String.format("", tmpCmdType);
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);

                            // A payload of the wrong type ends the whole download with -1, unlike
                            // a wrong header, which is simply polled again.
                            return -1;
                        }

                        message = " data" + com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(Arrays.copyOfRange(data, 0, 32));
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);

                        try {
                            // Skips the first 4 bytes, which start with the type, and passes the
                            // rest to writeBlocks; an unknown download ID or a write error becomes
                            // -1.
                            fileManager.writeBlocks(ByteBuffer.wrap(data, 4, data.length - 4));
                            done = fileManager.isComplete();
                            ver = fileManager.getProgressPercent();
                        } catch (IOException e) {
                            return -1;
                        }
                    }

                    if(!done) {
                        // Progress is broadcast only when the percentage changed; the int extra
                        // truncates it, so 99.9 is sent as 99.
                        if(ver!=prevVer) {
                            message = "Progress - " + String.format("", ver) + "%";
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);

                            message = "sendBackToActivity - " + callbackAction;
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);
                            Intent intent = new Intent();
                            intent.setPackage(getPackageName());
                            intent.setAction(callbackAction);
                            intent.putExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", 0);
                            intent.putExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS", "OTA_FIRMWARE_STATUS_TRANSFER");
                            intent.putExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", (int)ver);
                            LocalBroadcastManager.getInstance(onDongleGetIntegerData.this).sendBroadcast(intent);

                            // Above 95 percent each progress step also logs which blocks are still
                            // missing.
                            if (ver > 95) {
                                fileManager.logProgress();
                            }

                            prevVer = ver;
                        }

                        // Waits 500 ms between block rounds while the download is incomplete.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The final percentage is always sent once done, even if it equals the
                        // last one.
                        message = "Progress - " + String.format("", ver) + "%";
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);

                        message = "sendBackToActivity - " + callbackAction;
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                        Intent intent = new Intent();
                        intent.setPackage(getPackageName());
                        intent.setAction(callbackAction);
                        intent.putExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", 0);
                        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS", "OTA_FIRMWARE_STATUS_TRANSFER");
                        intent.putExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", (int)ver);
                        LocalBroadcastManager.getInstance(onDongleGetIntegerData.this).sendBroadcast(intent);

                        fileManager.logProgress();
                    }

                    if (done) {
                        break;
                    }
                }
            }

            // Files are closed before verifyFiles, the merge and the copy read them back by name
            // from the cache.
            if (done) {
                fileManager.closeFiles();
                fileManager.verifyFiles();

                // For several parts this merges and deletes the parts; doInBackground compares the
                // returned CRC32 with the one from the start reply.
                retCrc32 = fileManager.mergeAndChecksum();

                // Only command 601 sets usbRootUri, so only it copies.
                if(usbRootUri!= null) fileManager.copyToUsbRoot(usbRootUri);
            }

            return retCrc32;
        }

        /**
         * Three phases in order: the start reply, the file list, then the blocks. Each phase polls
         * every 500 ms without limit while the dongle answers with the wrong type or nothing
         * ready, and stops early only on cancel or a failed exchange.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog
                        .debug("1. getOTAFirmwareStart() = expectedReturnByteSize - 8");
            }

            // Announces the waiting phase before the first poll, to the callbackAction read when
            // the task started.
            String message = "sendBackToActivity - " + callbackAction;
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                SdkLog.debug(message);
            Intent intent = new Intent();
            intent.setPackage(getPackageName());
            intent.setAction(callbackAction);
            // Type 0 broadcasts are progress: the status string names the phase and the int
            // carries a percentage, 0 here.
            intent.putExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", 0);
            intent.putExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS", "OTA_FIRMWARE_STATUS_WAIT_START");
            intent.putExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", 0);
            LocalBroadcastManager.getInstance(onDongleGetIntegerData.this).sendBroadcast(intent);

            long expectedReturnByteSize = 0;
            long expectedReturnCmdType = 0;
            byte isOTAFileReady = 0;
            long firmwareCrc32 = 0;
            boolean bOK;
            while (true) {
                if(isCancelled()) {
                    firmwareCrc32 = -1;
                    break;
                }

                byte[] byteData = {};
                byte[] byteCallbackHeader = {};

                byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(byteData, byteCallbackHeader);
                com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(command);
                // An 8-byte start reply: after the type, byte 2 is a readiness flag and, when it
                // is not 1, the expected CRC32 is read with ByteUtils.toInt(data, 3, 7).
                Bundle resBundle = dongle.c_(command, 8);
                boolean result = resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
                byte[] data = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                if(!result) {
                    firmwareCrc32 = -1;
                    break;
                }

                expectedReturnCmdType = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(data, 0, 2);
                // 0xFA0D: firmware start reply
                if (expectedReturnCmdType != 0xFA0D) {
                    message = "Wrong packet! - " + String.format("", expectedReturnCmdType);
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                } else {
                    // Any flag value other than 1 ends this phase with the CRC taken from the same
                    // reply.
                    isOTAFileReady = data[2];

                    if (isOTAFileReady != 1) {
                        firmwareCrc32 = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(data, 3, 7);
                    }
                }

                // a value of 1 means the firmware file is not ready yet, so keep polling
                if (isOTAFileReady != 1) {
                    break;
                }
            }

            // -1 marks a cancel or failed exchange; the task ends with 1 before any file is
            // opened.
            if (firmwareCrc32 < 0) {
                return 1;
            }

            FileListEntry fileList[] = {};

            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(" 2. getFileList() = expectedReturnByteSize - 6");
            }

            message = "sendBackToActivity - " + callbackAction;
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                SdkLog.debug(message);
            intent = new Intent();
            intent.setPackage(getPackageName());
            intent.setAction(callbackAction);
            intent.putExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", 0);
            intent.putExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS", "OTA_FIRMWARE_STATUS_WAIT_FILELIST");
            intent.putExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", 0);
            LocalBroadcastManager.getInstance(onDongleGetIntegerData.this).sendBroadcast(intent);

            // Reset before the file-list phase so values from the start reply do not carry over.
            expectedReturnByteSize = 0;
            expectedReturnCmdType = 0;
            // either an Integer error code or the received FileListEntry[]
            Object fileListResult;
            // Every exit stores either Integer -1 or the parsed array; the check after the loop
            // returns the Integer as the task result.
            while (true) {
                if(isCancelled()) {
                    fileListResult = -1;
                    break;
                }

                byte[] byteData = {};
                byte[] byteCallbackHeader = {};

                byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(byteData, byteCallbackHeader);
                com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(command);
                // A 6-byte header: after the type come headerValue and the payload size, read with
                // ByteUtils.toInt(data, 2, 4) and (data, 4, 6); another length, another type or a
                // size of 0 is polled again after 500 ms.
                Bundle resBundle = dongle.c_(command, 6);
                boolean result = resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
                byte[] data = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                if(!result) {
                    fileListResult = -1;
                    break;
                }

                String message2;
                message2 = " data: " + com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(data);
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                    SdkLog.debug(message2);

                if (data.length == 6) {
                    expectedReturnCmdType = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(data, 0, 2);
                    // 0xFA0E: file list header
                    if (expectedReturnCmdType != 0xFA0E) {
                        message = "Wrong packet! - " + String.format("", expectedReturnCmdType);
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        continue;
                    }

                    headerValue = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(data, 2, 4);
                    expectedReturnByteSize = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(data, 4, 6);

                    if (expectedReturnByteSize == 0) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                bOK = (expectedReturnCmdType == 0xFA0E);

                if (bOK) {
                    if(isCancelled()) {
                        fileListResult = -1;
                        break;
                    }

                    message = " 2.1 getOTAFirmwareFileListData() = expectedReturnByteSize - " + expectedReturnByteSize;
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);

                    byteData = new byte[]{};
                    byteCallbackHeader = new byte[]{};
                    command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(byteData, byteCallbackHeader);
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(command);
                    // Reads the full announced payload; a wrong length polls the header again, but
                    // a wrong type fails with -1.
                    resBundle = dongle.c_(command, (int) expectedReturnByteSize);
                    result = resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
                    data = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                    if(!result) {
                        fileListResult = -1;
                        break;
                    }

                    message = " 2.1 data.length - " + data.length;
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);

                    if (data.length == expectedReturnByteSize) {
                        long tmpCmdType = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(data, 0, 2);

                        // 0xFA0F: file list payload
                        if (tmpCmdType != 0xFA0F) {
                            message = "Wrong packet! - " + String.format("", tmpCmdType);
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);

                            fileListResult = -1;
                            break;
                        }

                        // From byte 4 the payload is little-endian: a 4-byte count, then per file
                        // a 4-byte ID, a 4-byte size and a 256-byte name, 264 bytes each. Example:
                        // two files need 4 + 2 × 264 = 532 bytes; fewer make getInt or get throw
                        // BufferUnderflowException.
                        ByteBuffer buffer = ByteBuffer.wrap(Arrays.copyOfRange(data, 4, data.length));
                        buffer.order(ByteOrder.LITTLE_ENDIAN);

                        int fileCount = buffer.getInt();

                        fileList = new FileListEntry[fileCount];

                        // The array size comes from the dongle's count; a count of 0 yields an
                        // empty list.
                        for (int i = 0; i < fileCount; i++) {
                            FileListEntry otaFile = new FileListEntry();
                            otaFile.downloadId = buffer.getInt();
                            otaFile.totalSize = buffer.getInt();

                            byte[] fileNameBytes = new byte[256];
                            buffer.get(fileNameBytes);

                            // trim drops leading and trailing characters up to U+0020, which
                            // removes the NUL padding after a shorter name.
                            otaFile.fileName = new String(fileNameBytes, StandardCharsets.UTF_8).trim();

                            fileList[i] = otaFile;
                        }
                    } else {
                        continue;
                    }

                    for (int i = 0; i < fileList.length; i++) {
                        message = i + ": " + fileList[i].toString();
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                    }

                    fileListResult = fileList;
                    break;
                }
            }

            // The Integer path returns -1 as the task result, which onPostExecute reports as
            // failure like any non-zero value.
            if(fileListResult instanceof Integer) {
                return (Integer) fileListResult;
            }
            else if(fileListResult instanceof FileListEntry[]) {
                fileList = (FileListEntry[])fileListResult;
            }
            else return 1;

            // Opens one cache file per list entry; a name that resolves outside the cache makes
            // addFile throw, which ends the task with a RuntimeException.
            fileManager = new OtaFileManager(context);

            try {
                for(int i=0; i<fileList.length; i++) fileManager.addFile(fileList[i].downloadId, fileList[i].totalSize, fileList[i].fileName);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // receiveFirmware gives -1 or a CRC32; a match becomes 0 and a mismatch -1, while -1
            // passes through, so the task returns 0 or -1 from here.
            long retCrc32 = 0;
            try {
                retCrc32 = receiveFirmware();

                if (retCrc32 != -1) {
                    if (retCrc32 != firmwareCrc32) {
                        message = "CRC32 is not matched! - " + firmwareCrc32 + " / " + retCrc32;
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);

                        retCrc32 = -1;
                    } else {
                        message = "CRC32 is matched! - " + firmwareCrc32 + " / " + retCrc32;
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);

                        retCrc32 = 0;
                    }
                }
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }
            finally {
                // Closes every file whatever happened; receiveFirmware may already have closed
                // them, and closing a RandomAccessFile again has no effect.
                fileManager.closeFiles();
            }


            return (int)retCrc32;
        }

        /**
         * Runs on the main thread; on success it stores the output path, which needs fileManager,
         * then hands the result to handler message 1 after 100 ms.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            Bundle bundle = new Bundle();
            bundle.putInt("RESULT", result);
            if(result==0)
            {
                try {
                    bundle.putString("", fileManager.getFilePath());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 100);
        }

        /**
         * AsyncTask calls this instead of onPostExecute once the task was cancelled; it does one
         * more dongle exchange expecting no reply bytes, then reports result 1 through the
         * handler.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            byte[] byteData = {};
            byte[] byteCallbackHeader = {};

            byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(byteData, byteCallbackHeader);
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(command);
            Bundle resBundle = dongle.c_(command, 0);
            boolean result = resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");

            Bundle bundle = new Bundle();
            bundle.putInt("RESULT", 1);

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 100);
        }

        /**
         * One file-list entry as parsed in doInBackground.
         */
        final class FileListEntry {
            public int downloadId;
            public int totalSize;
            public String fileName;

            @Override
            public String toString() {
                return "OTAFile{" +
                        "downloadId=" + downloadId +
                        ", totalSize=" + totalSize +
                        ", fileName='" + fileName + '\'' +
                        '}';
            }
        }

        /**
         * Owns the cache files of one download, keyed by download ID, and turns block packets into
         * writes at fixed offsets; after the transfer it verifies, merges, checksums and copies
         * them.
         */
        public final class OtaFileManager {
            /**
             * Entries keyed by download ID; writeBlocks looks each packet up here, so an ID not in
             * the file list fails that packet.
             */
            private final Map<Long, DownloadFile> filesById = new HashMap<>();
            private final Context context;

            public OtaFileManager(Context context) {
                this.context = context;
            }

            /**
             * Refuses a name whose canonical path leaves the cache directory, such as one with ../
             * parts, by throwing before any file is opened; a repeated ID replaces the earlier map
             * entry.
             */
            public void addFile(long downloadId, long totalSize, String fileName) throws IOException {
                String message = "context.getCacheDir(): " + context.getCacheDir().toString();
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                    SdkLog.debug(message);

                File cacheDir = context.getCacheDir();
                File file = new File(cacheDir, fileName);
                if (!isInsideDirectory(cacheDir, file)) {
                    throw new IOException("Invalid file name for download ID " + downloadId + ": " + fileName);
                }

                message = "File saved at: " + file.getAbsolutePath();
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                    SdkLog.debug(message);

                DownloadFile entry = new DownloadFile(downloadId, totalSize, file);

                filesById.put(downloadId, entry);
            }

            /**
             * Compares canonical paths, which resolve .. and symbolic links, and appends a
             * separator so a sibling such as cache2 does not count as inside a base of cache.
             */
            private boolean isInsideDirectory(File baseDir, File file) throws IOException {
                String basePath = baseDir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
            }

            /**
             * Layout, little-endian: ID, block count, a total used only for logging, 150 block
             * numbers and 150 block sizes, 2412 bytes in all, then the block bytes back to back
             * for the first count entries. The count must not exceed 150.
             */
            public void writeBlocks(ByteBuffer data) throws IOException {
                data.order(ByteOrder.LITTLE_ENDIAN);
                // Masked so the ID is read as unsigned.
                long downloadId = data.getInt() & 0xFFFFFFFFL;
                int numberOfBlocks = data.getInt();
                int receivedBytesTotal = data.getInt();

                String message = "downloadId: " + downloadId + ", nReceivedBlocks: " + numberOfBlocks + ", receivedBytesTotal: " + receivedBytesTotal;
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                    SdkLog.debug(message);

                // A packet for an ID missing from the file list throws, which receiveFirmware
                // turns into -1.
                DownloadFile entry = filesById.get(downloadId);
                if (entry == null) {
                    throw new IOException("No file found for download ID: " + downloadId);
                }

                message = "OTAFile downloadId: " + entry.downloadId + ", fileName: " + entry.fileName + ", receivedBytes: " + entry.receivedBytes;
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                    SdkLog.debug(message);

                // the packet always carries 150 block numbers followed by 150 block sizes
                int[] nBlockNumbers = new int[150];
                for (int i = 0; i < 150; i++) {
                    nBlockNumbers[i] = data.getInt();
                }

                int[] nBlockSizes = new int[150];
                for (int i = 0; i < 150; i++) {
                    nBlockSizes[i] = data.getInt();
                }

                // Only the first numberOfBlocks slots of the two 150-entry tables are used.
                for (int i = 0; i < numberOfBlocks; i++) {
                    byte[] blockData = new byte[nBlockSizes[i]];
                    // The bytes are consumed even for a duplicate block, so the blocks after it
                    // stay aligned in the buffer.
                    data.get(blockData);

                    if (!entry.receivedBlocks.contains(nBlockNumbers[i])) {
                        // Block n starts at n × 4066; for example block 3 of 4066 bytes fills
                        // bytes 12198 to 16263. receivedBytes grows only for new blocks, so a
                        // repeated block is not counted twice.
                        long offset = (long) nBlockNumbers[i] * 4066;

                        entry.file.seek(offset);
                        entry.file.write(blockData);
                        entry.receivedBytes += nBlockSizes[i];
                        entry.receivedBlocks.add(nBlockNumbers[i]);
                    } else {
                        message = "Block " + nBlockNumbers[i] + " already received. Skipping.";
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                    }
                }
            }


            /**
             * Sums over all files. Example: 3000 of 12000 bytes gives 25.0. With no sizes it
             * returns 0 instead of dividing by zero.
             */
            public double getProgressPercent() throws IOException {
                long totalReceivedBytes = 0;
                long totalSizeBytes = 0;

                for (DownloadFile entry : filesById.values()) {
                    totalReceivedBytes += entry.receivedBytes;
                    totalSizeBytes += entry.totalSize;
                }

                if (totalSizeBytes == 0) return 0;

                return ((double) totalReceivedBytes / totalSizeBytes) * 100;
            }

            /**
             * Complete when no file has fewer received bytes than its size; an empty map counts as
             * complete.
             */
            public boolean isComplete() throws IOException {
                for (DownloadFile entry : filesById.values()) {
                    if (entry.receivedBytes < entry.totalSize) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * For each file, lists block indices below blockCount not yet received, using the same
             * 4066-byte stride as the write offsets.
             */
            public void logProgress() throws IOException {
                NumberFormat decimalFormat = new DecimalFormat("#.00");

                for (Map.Entry<Long, DownloadFile> entryMap : filesById.entrySet()) {
                    long fileId = entryMap.getKey();
                    DownloadFile entry = entryMap.getValue();

                    List<Integer> missingBlocks = new ArrayList<>();

                    // blockCount comes from totalSize, so block numbers at or above it are never
                    // reported missing.
                    for (int i = 0; i < entry.blockCount; i++) {
                        if (!entry.receivedBlocks.contains(i)) {
                            missingBlocks.add(i);
                        }
                    }

                    String message = "Download ID: " + fileId;
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);

                    // Divides as double, so a size of 0 gives a non-finite percentage rather than
                    // an exception.
                    message = "Received Bytes: " + entry.receivedBytes + " / Total Bytes: " + entry.totalSize + " (" +
                            decimalFormat.format((double) entry.receivedBytes / entry.totalSize * 100) + "%)";
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);

                    if (missingBlocks.isEmpty()) {
                        message = "All blocks received.";
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                    } else {
                        message = "Missing blocks: " + missingBlocks;
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                    }

                    message = "------------------------";
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);
                }
            }

            /**
             * A failed close is logged and the loop goes on with the next file.
             */
            public void closeFiles() {
                for (DownloadFile entry : filesById.values()) {
                    try {
                        entry.file.close();

                        String message = "File for download ID " + entry.downloadId + " closed.";
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                    } catch (IOException e) {
                        String message = "Failed to close file for download ID " + entry.downloadId + ": " + e.getMessage();
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                    }
                }
            }

            /**
             * Logs only: whether each file exists, its name, its size against totalSize and its
             * first and last 32 bytes; it never throws or changes the result.
             */
            public void verifyFiles() {
                for (Map.Entry<Long, DownloadFile> entryMap : filesById.entrySet()) {
                    long fileId = entryMap.getKey();
                    DownloadFile entry = entryMap.getValue();

                    String receivedFileName = entry.fileName;

                    // Resolved by name in the cache, where addFile created it.
                    File downloadedFile = new File(context.getCacheDir(), receivedFileName);

                    String message = "File at: " + downloadedFile.getAbsolutePath();
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);

                    if (downloadedFile.exists()) {
                        message = "File for download ID " + fileId + " exists.";
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);

                        String downloadedFileName = downloadedFile.getName();
                        if (downloadedFileName.equals(receivedFileName)) {
                            message = "File name matches: " + downloadedFileName;
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);
                        } else {
                            message = "File name mismatch: expected " + receivedFileName + " but got " + downloadedFileName;
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);
                        }

                        if (downloadedFile.length() == entry.totalSize) {
                            message = "File size matches: " + downloadedFile.length() + " bytes.";
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);
                        } else {
                            message = "File size mismatch: expected " + entry.totalSize + " but got " + downloadedFile.length();
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);
                        }

                        try (RandomAccessFile raf = new RandomAccessFile(downloadedFile, "")) {
                            byte[] first32Bytes = new byte[32];
                            raf.seek(0);
                            // readFully throws EOFException for a file under 32 bytes; the catch
                            // below logs that.
                            raf.readFully(first32Bytes);
                            message = "First 32 bytes (hex): " + toHex(first32Bytes);
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);

                            byte[] last32Bytes = new byte[32];
                            long fileLength = downloadedFile.length();
                            raf.seek(Math.max(0, fileLength - 32));
                            raf.readFully(last32Bytes);
                            message = "Last 32 bytes (hex): " + toHex(last32Bytes);
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);

                        } catch (IOException e) {
                            message = "Failed to open and read file for download ID " + fileId + ": " + e.getMessage();
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                SdkLog.debug(message);
                        }
                    } else {
                        message = "File for download ID " + fileId + " does not exist.";
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug(message);
                    }
                    message = "------------------------";
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);
                }
            }

            private static String toHex(byte[] bytes) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0, len = bytes.length; i < 32; i++) {
                    sb.append(String.format("", bytes[i]));
                }
                return sb.toString();
            }

            /**
             * Copies each mapped file from the cache into the tree at usbRootUri under the same
             * name; an unreachable or read-only tree skips everything, while a missing source,
             * failed create or failed copy skips only that file.
             */
            public void copyToUsbRoot(Uri usbRootUri) throws IOException {
                DocumentFile usbRootDir = DocumentFile.fromTreeUri(context, usbRootUri);

                if (usbRootDir == null || !usbRootDir.canWrite()) {
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug("Cannot access USB root directory or it's read-only.");
                    return;
                }

                for (DownloadFile entry : filesById.values()) {
                    File sourceFile = new File(context.getCacheDir(), entry.fileName);
                    if (!sourceFile.exists()) {
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug("Source file " + entry.fileName + " does not exist.");
                        continue;
                    }

                    DocumentFile destinationFile = usbRootDir.createFile("application/octet-stream", entry.fileName);
                    if (destinationFile == null) {
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug("Failed to create new file on USB root for " + entry.fileName);
                        continue;
                    }

                    // Both streams close at the end of the try, even when the copy fails.
                    try (OutputStream out = context.getContentResolver().openOutputStream(destinationFile.getUri());
                         InputStream in = new FileInputStream(sourceFile)) {

                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) > 0) {
                            out.write(buffer, 0, bytesRead);
                        }
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug("File " + entry.fileName + " copied to USB root successfully.");

                    } catch (Exception e) {
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                            SdkLog.debug("Failed to copy file " + entry.fileName + " to USB root: " + e.getMessage());
                    }
                }
            }

            /**
             * Concatenates baseName.aa, baseName.ab and so on into baseName in the cache, stopping
             * at the first missing part, so a gap ends the merge there.
             */
            private String mergeSplitFiles(String baseName) throws IOException
            {
                File mergedFile = new File(context.getCacheDir(), baseName);

                // Opening the output truncates any earlier file of the same name.
                try (OutputStream out = new FileOutputStream(mergedFile)) {
                    String suffix = "aa";

                    while (true) {
                        File splitFile = new File(context.getCacheDir(), baseName + "." + suffix);
                        if (!splitFile.exists()) {
                            break;
                        }

                        try (InputStream in = new FileInputStream(splitFile)) {
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = in.read(buffer)) != -1) {
                                out.write(buffer, 0, bytesRead);
                            }
                        }

                        suffix = nextSuffix(suffix);
                    }
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug("Merged file created: " + mergedFile.getAbsolutePath());
                } catch (IOException e) {
                    throw new IOException("Error merging split files: " + e.getMessage(), e);
                }

                return mergedFile.getAbsolutePath();
            }

            /**
             * Counts in base 26 from the right. Example: ab gives ac, az gives ba, and zz wraps to
             * aa.
             */
            private static String nextSuffix(String suffix) {
                char[] chars = suffix.toCharArray();
                for (int i = chars.length - 1; i >= 0; i--) {
                    if (chars[i] < 'z') {
                        chars[i]++;
                        return new String(chars);
                    } else {
                        chars[i] = 'a';
                    }
                }
                return new String(chars);
            }

            /**
             * One file is checksummed as it is; several are merged under their shared base name,
             * the .aa sequence of parts deleted, and the merged file checksummed.
             */
            public long mergeAndChecksum() throws IOException
            {
                long checksum;

                // The single-file case uses the name as received, with no merging or deletion.
                if (filesById.size() == 1) {
                    DownloadFile entry = filesById.values().iterator().next();

                    File mergedOrSingleFile = new File(context.getCacheDir(), entry.fileName);

                    if (!mergedOrSingleFile.exists()) {
                        throw new IOException("Single file does not exist.");
                    }

                    checksum = crc32Of(mergedOrSingleFile);

                    String message = "File: " + mergedOrSingleFile.getName() + "" + checksum;
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);
                } else {
                    // Throws if the files do not all share one base name.
                    String fileName = getBaseName();

                    String mergedFilePath = mergeSplitFiles(fileName);

                    String suffix = "aa";
                    // Deletion walks the same suffix sequence as the merge and stops at the first
                    // missing part; a failed delete is only logged.
                    while (true) {
                        File splitFile = new File(context.getCacheDir(), fileName + "." + suffix);
                        if (splitFile.exists()) {
                            if (splitFile.delete()) {
                                String message = "Deleted split file: " + splitFile.getAbsolutePath();
                                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                    SdkLog.debug(message);
                            } else {
                                String message = "Failed to delete split file: " + splitFile.getAbsolutePath();
                                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                    SdkLog.debug(message);
                            }
                        } else {
                            break;
                        }
                        suffix = nextSuffix(suffix);
                    }

                    File mergedFile = new File(mergedFilePath);
                    checksum = crc32Of(mergedFile);

                    String message = "Merged file: " + mergedFilePath + "" + checksum;
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                        SdkLog.debug(message);
                }

                return checksum;
            }

            /**
             * CRC32 of the whole file, read in 1024-byte chunks; the value lies in 0 to 2^32 - 1.
             */
            private static long crc32Of(File file) throws IOException {
                CRC32 crc32 = new CRC32();
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        crc32.update(buffer, 0, bytesRead);
                    }
                }
                return crc32.getValue();
            }

            /**
             * Same single-or-merged rule as mergeAndChecksum, so it returns the file that was
             * checksummed.
             */
            public String getFilePath() throws IOException
            {
                if (filesById.size() == 1) {
                    DownloadFile entry = filesById.values().iterator().next();
                    File mergedOrSingleFile = new File(context.getCacheDir(), entry.fileName);
                    return mergedOrSingleFile.getAbsolutePath();
                } else {
                    String fileName = getBaseName();
                    File mergedFile = new File(context.getCacheDir(), fileName);
                    return mergedFile.getAbsolutePath();
                }
            }

            /**
             * Strips the text after the last dot: fw.bin.aa and fw.bin.ab both give fw.bin, and a
             * name without a dot is used whole.
             */
            private String getBaseName() throws IOException
            {
                String baseName = null;

                for (DownloadFile entry : filesById.values()) {
                    String fileName = entry.fileName;
                    String currentBaseName = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;

                    if (baseName == null) {
                        baseName = currentBaseName;
                    } else if (!baseName.equals(currentBaseName)) {
                        throw new IOException("Inconsistent base filenames detected across files.");
                    }
                }

                // An empty map throws, so at least one file is needed.
                if (baseName == null) {
                    throw new IOException("No files found in fileMap.");
                }

                return baseName;
            }

            /**
             * State of one file being received: its open file, bytes written so far and which
             * block numbers have arrived.
             */
            public final class DownloadFile {
                long downloadId;
                long totalSize;
                RandomAccessFile file;
                String fileName;
                long receivedBytes;
                Set<Integer> receivedBlocks;
                int blockCount;

                public DownloadFile(long downloadId, long totalSize, File tmpFile) throws IOException {
                    this.downloadId = downloadId;
                    this.totalSize = totalSize;
                    this.fileName = tmpFile.getName();
                    this.file = new RandomAccessFile(tmpFile, "");
                    this.receivedBytes = 0;
                    this.receivedBlocks = new HashSet<>();
                    // Count of 4066-byte blocks needed; for example 10000 bytes need 3.
                    this.blockCount = (int) Math.ceil((double) totalSize / 4066);
                }
            }
        }
    };

    /**
     * Each command fetches the shared DongleConnection again and gives it a new callback, then
     * forwards 600, 601 or 602 to the handler after 10 ms; other codes are dropped.
     */
    public final class OtaMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_MSG_TO_OTA_FIRMWARE_SERVICE"))
            {
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                    SdkLog
                        .debug("initCommunication OTAFirmwareService");

                dongle = DongleConnection.getInstance();
                // Only onCommandResponse parses anything; the other callbacks do nothing.
                dongle.setCallback(new DongleConnectionCallback() {
                    @Override
                    public void onCswReceived(byte[] readBuffer) {

                    }

                    @Override
                    public void onDataReceived(byte[] readBuffer) {
                        // The byte is widened to int before comparing: a byte 0xFA becomes -6,
                        // which equals 0xFFFFFFFA.
                        if (readBuffer[0] == 0xFFFFFFFA) {
                            switch (readBuffer[1]) {
                                case 0:
                                case 1: {
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onStatusMessage(String readBuffer) {

                    }

                    @Override
                    public void onCommandResponse(byte[] readBuffer, byte[] callback) {
                        if (readBuffer[0] == 0xFFFFFFFA) {
                            Bundle bundle = new Bundle();

                            // Case 6 reads bytes 2 to 4 of the reply and byte 12 of callback, so
                            // callback must hold at least 13 bytes.
                            switch (readBuffer[1]) {
                                case 6: {
                                    byte headerCmd = readBuffer[2];
                                    byte status = readBuffer[3];
                                    byte progressInPercentage = readBuffer[4];

                                    String message = "status = " + status + " progressInPercentage: " + progressInPercentage;
                                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled)
                                        SdkLog.debug(message);

                                    bundle.putInt("status", status);
                                    bundle.putInt("progressInPercentage", progressInPercentage);
                                    bundle.putByte("bCSWStatus", callback[12]);
                                }
                                break;
                            }
                        }
                    }
                });

                int cmd = intent.getIntExtra("EXTRA_NAME_INT_CMD", 0);
                String param1 = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                String callbackAction = intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION");

                Bundle bundle = new Bundle();
                switch (cmd) {
                    case 600: {
                        bundle.putString("callbackAction", callbackAction);

                        Message msg = handler.obtainMessage();
                        msg.what = cmd;
                        msg.setData(bundle);
                        handler.sendMessageDelayed(msg, 10);
                    }
                    break;
                    case 601: {
                        bundle.putString("callbackAction", callbackAction);
                        // param1 carries the USB tree URI as a string; the handler parses it.
                        bundle.putString("usbRootUri", param1);

                        Message msg = handler.obtainMessage();
                        msg.what = cmd;
                        msg.setData(bundle);
                        handler.sendMessageDelayed(msg, 10);
                    }
                    break;
                    case 602: {
                        Message msg = handler.obtainMessage();
                        msg.what = cmd;
                        // Null data is acceptable: msg.getData() then returns an empty Bundle, and
                        // 602 reads nothing from it.
                        msg.setData(null);
                        handler.sendMessageDelayed(msg, 10);
                    }
                    break;
                }
            }
        }
    }
}
