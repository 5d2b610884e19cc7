/*
 * Runs a background service that copies a firmware image to a USB dongle and reports progress to
 * an activity through local broadcasts. A local broadcast with action
 * ACTION_MSG_TO_UPDATE_DONGLE_SERVICE and command 400 reaches ActionReceiver, which posts a
 * message to the handler. The handler saves the callback action and file path in fields, then
 * starts a TransferTask. That task picks an image (a given path, or a bundled asset whose id
 * matches the dongle's system id) and sends a start message with the sizes. It then sends the
 * image block by block and polls the dongle until writing reaches 100%. The task's result goes
 * back through the handler, which broadcasts done or failure; the static helpers read assets
 * through appContext, so setAppContext must run first.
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
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.DongleSwitches;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.security.SecureNativeModule;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;
import com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class onDongleCommunicationStatusHelpText extends Service {
    /**
     * Shared status singleton; its system id, software version and revision drive both the static
     * upgrade check and the asset lookup in upgradeFirmware.
     */
    private final static DongleStatus dongleStatus = DongleStatus.getInstance();

    private final Handler handler; {
        // Messages are handled on the thread that created the service, so the firmware request and
        // the completion report are processed one at a time on that thread.
        handler = new Handler() {
            @Override
            public final void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                Bundle bundleData = msg.getData();

                switch (msg.what) {
                    case MESSAGE_TYPE_DONGLE_UPDATE_FIRMWARE:
                        // These fields are written here, before startTransfer, because the
                        // background task reads fileToUpdate and every broadcast reads
                        // callbackAction.
                        callbackAction = bundleData.getString("callbackAction");
                        fileToUpdate = bundleData.getString("fileToUpdate");

                        startTransfer();
                        break;

                    case MESSAGE_TYPE_TRANSFER_COMPLETED:
                        int result = bundleData.getInt("RESULT");

                        // upgradeFirmware returns 0 only on full success; any other value,
                        // including a cancelled run, is reported as failure.
                        if (result == 0) {
                            sendStatusToActivity("UPDATE_DONGLE_STATUS_DONE", 0);
                        } else {
                            sendFailureToActivity();
                        }

                        break;
                }
            }
        };
    }

    /**
     * Builds the framed block messages that transferBlocks sends for each slice of the image.
     */
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData messages = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData();

    /**
     * Set by initCommunication, which ActionReceiver calls before it posts the update message, so
     * it is assigned before any TransferTask uses it.
     */
    private com.torroza.tv.dongle.dvb.sdk.DongleConnection commClient;

    private ActionReceiver receiver;

    private static Context appContext;
    /**
     * A null fileToUpdate from the intent selects the bundled asset path in upgradeFirmware; a
     * non-null value is treated as a file system path.
     */
    private String callbackAction, fileToUpdate = "";

    // for Transfer
    private static int blockSize = 262144;

    private final static String TORROZA_DONGLE_FIRMWARE_ASSET_DIR = "dongle-firmware";
    /**
     * Bytes skipped before the region passed to SecureNativeModule.chunkGetName; it equals the
     * default block size of 262144 bytes (256 KiB).
     */
    private final static int TORROZA_DONGLE_FIRMWARE_UPGRADE_HEADER_SIZE = 262144;

    /**
     * Return codes of checkFirmwareUpgrade.
     */
    private final static int UPGRADE_NEEDED = 4;
    private final static int UPGRADE_NOT_AVAILABLE = 5;

    private final static int MESSAGE_TYPE_TRANSFER_COMPLETED = 1;

    /**
     * Kept so onDestroy can cancel a running transfer.
     */
    private TransferTask transferTask = null;

    // Sets the context used to read the bundled firmware assets.
    public static void setAppContext(Context context) {
        // Must be called before getNewFirmwareInputStream, findFirmwareVersion or
        // checkFirmwareUpgrade, which all read assets through this context.
        appContext = context;
    }

    // Opens the bundled firmware asset whose file system id matches the given one.
    public static InputStream getNewFirmwareInputStream(long expectedFileSystemId) {
        if (FeatureGates.uiDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("getNewFirmwareInputStreamAssets");
        }

        AssetManager assets = appContext.getResources().getAssets();
        String[] files = null;

        try {
            // A listing failure leaves files null and falls through to the null check below.
            files = assets.list(TORROZA_DONGLE_FIRMWARE_ASSET_DIR);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (files == null) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("no files in " + TORROZA_DONGLE_FIRMWARE_ASSET_DIR);
            }

            return null;
        } else if(files.length == 0) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("no files(2) in " + TORROZA_DONGLE_FIRMWARE_ASSET_DIR);
            }

            return null;
        }

        long fileSystemId;
        // One 8 MiB buffer (0x800000 bytes) is reused for every asset; each file's bytes after the
        // header are read into it.
        byte[] fileInfo, data = new byte[0x800000];

        for (int i = 0; i < files.length; i++) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(files[i]);
            }

            try {
                InputStream inputFirmwareStream = assets.open(TORROZA_DONGLE_FIRMWARE_ASSET_DIR + "/" + files[i]);

                inputFirmwareStream.skip(TORROZA_DONGLE_FIRMWARE_UPGRADE_HEADER_SIZE);
                // The read length is the remaining byte count less another header size, so only
                // files larger than twice the header fill any part of the buffer.
                inputFirmwareStream.read(data, 0, inputFirmwareStream.available() - TORROZA_DONGLE_FIRMWARE_UPGRADE_HEADER_SIZE);

                fileInfo = SecureNativeModule.chunkGetName(data);

                // Only a 15-byte info record is accepted: bytes 0 to 7 carry the id as hex text,
                // bytes 9 and 10 the high version, bytes 12 and 13 the low version.
                if (fileInfo != null && fileInfo.length == 15) {
                    // Hex text such as "0000ABCD" parses to 43981, which is compared with the
                    // caller's id.
                    fileSystemId = Long.parseLong(ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 0, 8)), 16);

                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("fileSystemId: " + fileSystemId + " / " + expectedFileSystemId);
                    }

                    String highVersion = ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 9, 11));
                    String lowVersion = ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 12, 14));

                    long fileVersionHigh = Long.parseLong(highVersion, 16);
                    long fileVersionLow = Long.parseLong(lowVersion, 16);

                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("file version: " + fileVersionHigh + "." + fileVersionLow);
                    }

                    // On a match the scanning stream, already consumed past the header, is closed
                    // and the asset is reopened so the returned stream starts at byte zero, header
                    // included; the caller owns and closes it.
                    if (fileSystemId == expectedFileSystemId) {
                        inputFirmwareStream.close();
                        return assets.open(TORROZA_DONGLE_FIRMWARE_ASSET_DIR + "/" + files[i]);
                    }
                }

                inputFirmwareStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Null means no asset matched, which upgradeFirmware treats as failure.
        return null;
    }

    // Returns the packed version of the bundled firmware matching the id, or -1.
    private static long findFirmwareVersion(long expectedFileId) {
        // Keeps only the low 32 bits, so a sign-extended id such as -1 becomes 4294967295 and can
        // equal an unsigned id parsed from the file.
        expectedFileId &= 0xFFFFFFFFL;

        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("getNewFirmwareVersionAssets : " + expectedFileId);
        }

        AssetManager assets = appContext.getResources().getAssets();
        String[] files = null; try {
            files = assets.list(TORROZA_DONGLE_FIRMWARE_ASSET_DIR);
        } catch (IOException e) {
            e.printStackTrace();

            return -1;
        }

        if (files == null) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("no files in " + TORROZA_DONGLE_FIRMWARE_ASSET_DIR);
            }

            return -1;
        } else if(files.length == 0) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("no files(2) in " + TORROZA_DONGLE_FIRMWARE_ASSET_DIR);
            }
            return -1;
        }

        String chunkName;
        long fileSystemId;
        byte[] fileInfo, data = new byte[0x800000];
        for (int i = 0; i < files.length; i++) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(files[i]);
            }

            try {
                InputStream inputFirmwareStream = assets.open(TORROZA_DONGLE_FIRMWARE_ASSET_DIR + "/" + files[i]);

                long fileVersionNo = 0;

                Pattern pattern = Pattern.compile("");
                Matcher matcher = pattern.matcher(files[i]);
                if (matcher.find()) {
                    fileVersionNo = Integer.parseInt(matcher.group(3));
                }

                // Same header skip and buffer fill as in getNewFirmwareInputStream, so both
                // methods read the same info record for a given asset.
                inputFirmwareStream.skip(TORROZA_DONGLE_FIRMWARE_UPGRADE_HEADER_SIZE);
                inputFirmwareStream.read(data, 0, inputFirmwareStream.available() - TORROZA_DONGLE_FIRMWARE_UPGRADE_HEADER_SIZE);

                fileInfo = SecureNativeModule.chunkGetName(data);
                if (fileInfo != null && fileInfo.length == 15) {
                    chunkName = ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 0, 8));
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("chunkName: " + chunkName);
                    }

                    fileSystemId = Long.parseLong(ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 0, 8)), 16);

                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("fileSystemId: " + fileSystemId + " / " + expectedFileId);
                    }

                    String highVersion = ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 9, 11));
                    String lowVersion = ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 12, 14));

                    long fileVersionHigh = Long.parseLong(highVersion, 16);
                    long fileVersionLow = Long.parseLong(lowVersion, 16);

                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("file version: " + fileVersionHigh + "." + fileVersionLow);
                    }

                    // The id test is the only selection rule; the first asset whose id matches
                    // wins even if a later one is newer.
                    if (fileSystemId == expectedFileId) {
                        inputFirmwareStream.close();

                        // Packs high version into bits 24 to 31, low version into bits 16 to 23
                        // and fileVersionNo into bits 0 to 15; high 1, low 3, number 7 gives
                        // 0x01030007.
                        return (fileVersionNo & 0xFFFF) | ((fileVersionLow & 0xFF) << 16) | ((fileVersionHigh & 0xFF) << 24);
                    }
                }

                inputFirmwareStream.close();
            } catch (IOException e) {
                // Any of these errors only skips the current asset; -1 is returned once no asset
                // matches.
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    // Returns UPGRADE_NEEDED when a newer bundled firmware exists, UPGRADE_NOT_AVAILABLE otherwise.
    public static int checkFirmwareUpgrade() {
        String msg;

        int upgradePath = UPGRADE_NOT_AVAILABLE;

        // Without a software version the dongle is not compared and the result stays
        // UPGRADE_NOT_AVAILABLE.
        if (dongleStatus.getDongleSwVersion() != null) {
            long systemId = 0xFFFFFFFFL & dongleStatus.getSystemId();

            msg = "systemId : " + systemId;
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(msg);
            }

            // A system id whose top byte is zero is handed to FeatureGates.handleZeroSystemId
            // before the lookup.
            if ((systemId & 0xFF000000) == 0x00000000) {
                FeatureGates.handleZeroSystemId();
            }

            // Puts the version value in the upper bits and the 16-bit revision in the low bits,
            // mirroring the low half of findFirmwareVersion's packing; if toLong yields 0x0102 and
            // the revision is 9, this is 0x01020009.
            long swVersionNow = ((0xFFFFFFFFL & ByteUtils.toLong(dongleStatus.getDongleSwVersion())) << 16) + (dongleStatus.getDongleSvnRevision() & 0xFFFF);

            long fileVersion = findFirmwareVersion(systemId);

            msg = "swVersionNow = " + Long.toHexString(swVersionNow) + " fileVersion = " + Long.toHexString(fileVersion);
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(msg);
            }

            if (fileVersion == -1) {
                return UPGRADE_NOT_AVAILABLE;
            } else if (fileVersion > swVersionNow) {
                upgradePath = UPGRADE_NEEDED;
            }
        }

        return upgradePath;
    }

    /**
     * Returns true when the file's embedded id equals expectedFileId, or when the file is too
     * short to hold the info region and is taken as a channel list file.
     */
    private static boolean checkFirmwareMatch(long expectedFileId, String updatePath) {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("checkFirmwareMatchSystemId");
        }

        byte[] fileInfo;
        byte[] data = new byte[0x800000];

        try {
            // Reads from the file system path rather than from assets; the stream is used only for
            // the check and upgradeFirmware opens the file again.
            InputStream inputFirmwareStream = new FileInputStream(updatePath);
            inputFirmwareStream.skip(TORROZA_DONGLE_FIRMWARE_UPGRADE_HEADER_SIZE);
            inputFirmwareStream.read(data, 0, inputFirmwareStream.available() - TORROZA_DONGLE_FIRMWARE_UPGRADE_HEADER_SIZE);

            fileInfo = SecureNativeModule.chunkGetName(data);

            if (fileInfo != null && fileInfo.length == 15) {
                long fileSystemId = Long.parseLong(ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 0, 8)), 16);

                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("fileSystemId: " + fileSystemId + " / " + expectedFileId);
                }

                String highVersion = ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 9, 11));
                String lowVersion = ByteUtils.headerText(Arrays.copyOfRange(fileInfo, 12, 14));

                long fileVersionHigh = Long.parseLong(highVersion, 16);
                long fileVersionLow = Long.parseLong(lowVersion, 16);

                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("file version: " + fileVersionHigh + "." + fileVersionLow);
                }

                if (fileSystemId == expectedFileId) {
                    inputFirmwareStream.close();

                    return true;
                }
            }

            inputFirmwareStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("Detected Channel List Update File");
            }

            // A channel list file is sent as a single block of its own size
            try {
                InputStream inputFIS = new FileInputStream(updatePath);
                // The whole file becomes one block, so upgradeFirmware computes a block count of 1
                // and transferBlocks sends only the tail message.
                blockSize = inputFIS.available();
                inputFIS.close();
            } catch (Exception ignored) {
                return false;
            }

            return true;
        }

        // Reached on a mismatched id, a missing or malformed info record, or an I/O or parse
        // error.
        return false;
    }

    private void startTransfer() {
        transferTask = new TransferTask();
        // AsyncTask runs upgradeFirmware on a background thread and delivers onPostExecute back on
        // the main thread.
        transferTask.execute();
    }

    /**
     * The what code and data travel in one Message, so the handler reads them together after the
     * delay.
     */
    private void postMessage(int what, Bundle data, long delayMillis) {
        Message msg = handler.obtainMessage();

        msg.what = what;
        msg.setData(data);

        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Broadcasts within this app's process with action type 0, a status name and an integer such
     * as a percentage; callbackAction chosen by the requester is the broadcast action.
     */
    private void sendStatusToActivity(String status, int value) {
        String msg = "sendBackToActivity - " + callbackAction;
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug(msg);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent msgToActivity = new Intent();
        msgToActivity.setPackage(getPackageName());
        msgToActivity.setAction(callbackAction);
        msgToActivity.putExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", 0);
        msgToActivity.putExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS", status);
        msgToActivity.putExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", value);
        localBroadcastManager.sendBroadcast(msgToActivity);
    }

    /**
     * Failure uses action type 1 with result 1 and carries no status text.
     */
    private void sendFailureToActivity() {
        String msg = "sendBackToActivity - " + callbackAction;
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug(msg);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent msgToActivity = new Intent();
        msgToActivity.setPackage(getPackageName());
        msgToActivity.setAction(callbackAction);
        msgToActivity.putExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", 1);
        msgToActivity.putExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", 1);
        localBroadcastManager.sendBroadcast(msgToActivity);
    }

    /**
     * Runs on every update request and installs a new callback on the shared connection instance
     * each time, replacing the previous one.
     */
    private void initCommunication() {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("initCommunication UpdateDongleService");
        }

        commClient = com.torroza.tv.dongle.dvb.sdk.DongleConnection.getInstance();
        commClient.setCallback(new com.torroza.tv.dongle.dvb.sdk.DongleConnectionCallback() {
            @Override
            public void onDataReceived(byte[] dongleEventData) {
                if (dongleEventData[0] == (byte)0xFA) {
                    int dongleEventType = dongleEventData[1];
                }
            }

            @Override
            public void onCswReceived(byte[] dongleFirmwareUpgradeProgressData) {}

            @Override
            public void onStatusMessage(String message) {
            }

            @Override
            public void onCommandResponse(byte[] dongleFirmwareUpgradeStatusData, byte[] deviceInformation) {
                if (dongleFirmwareUpgradeStatusData[0] == (byte)0xFA) {
                    Bundle updateStatusBundle = new Bundle();

                    // A 0xFA, 0x06 frame carries the status in byte 3 and the progress in byte 4,
                    // and the CSW status is byte 12 of deviceInformation.
                    if (dongleFirmwareUpgradeStatusData[1] == (byte)0x06) {
                        int status = dongleFirmwareUpgradeStatusData[3];
                        int progressInPercentage = dongleFirmwareUpgradeStatusData[4];

                        String msg = "status = " + status + " progressInPercentage: " + progressInPercentage;
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                            SdkLog.debug(msg);
                        }

                        updateStatusBundle.putInt("status", status);
                        updateStatusBundle.putInt("progressInPercentage", progressInPercentage);
                        updateStatusBundle.putByte("bCSWStatus", deviceInformation[12]);
                    }
                }
            }
        });
    }

    /**
     * Blocks the calling thread; an interrupt, such as the one cancel(true) sends, ends the sleep
     * early and is only printed.
     */
    private static void pause(int delayMillis) {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The command value that ActionReceiver expects in EXTRA_NAME_INT_CMD and that the handler
     * dispatches on.
     */
    private final static int MESSAGE_TYPE_DONGLE_UPDATE_FIRMWARE = 400;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        stopForeground(true);
        throw new UnsupportedOperationException("Not yet implemented");
    }

    final class TransferTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Returns 0 on success or 1 on any failure or cancellation; onPostExecute forwards
            // this value.
            return upgradeFirmware();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            Bundle bundleData = new Bundle();
            bundleData.putInt("RESULT", result);

            // Hands the result to the handler after 100 ms instead of broadcasting directly from
            // the task.
            postMessage(MESSAGE_TYPE_TRANSFER_COMPLETED, bundleData, 100);
        }

        /**
         * Sends blockCount - 1 full blocks, then one tail block; returns 0 when every read and
         * send succeeds and 1 on the first short read, failed send or cancellation.
         */
        private int transferBlocks(InputStream firmwareStream, int firmwareSize, int blockCount) {
            long tProcessStart = System.currentTimeMillis();
            long tBlockStart, tRead, tSend, tReceive;
            int readSize;
            byte[] firmwareBlock, dataToSend;
            String msg;

            for (int i = 0; i < blockCount - 1; i++) {
                // Cancellation is checked only before each full block; the tail block is sent
                // without a check.
                if (isCancelled()) {
                    return 1;
                }

                tBlockStart = System.currentTimeMillis();

                firmwareBlock = new byte[blockSize];

                try {
                    readSize = firmwareStream.read(firmwareBlock, 0, blockSize);
                } catch (IOException e) {
                    e.printStackTrace();
                    readSize = 0;
                }
                // A short or failed read aborts the whole transfer instead of sending a partial
                // full block.
                if (readSize != blockSize) {
                    return 1;
                }

                tRead = System.currentTimeMillis();

                if (i == 0) {
                    msg = "send = " + ByteUtils.hexDump(firmwareBlock, 64);
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug(msg);
                    }
                }

                // Each frame carries its block index and the total count, so the dongle can tell
                // the last block by index blockCount - 1.
                dataToSend = messages.buildFirmwareBlock(i, blockCount, firmwareBlock, blockSize);

                if (i == 0) {
                    msg = "send = " + ByteUtils.hexDump(dataToSend, 64);
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug(msg);
                    }
                }

                tSend = System.currentTimeMillis();

                // The transfer stops at the first block whose reply bundle has
                // DCM_RES_BUNDLE_KEY_RESULT false.
                if (!commClient.c_(dataToSend, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    return 1;
                }

                tReceive = System.currentTimeMillis();

                // The final field is the throughput in KiB per second: bytes times 1000 per 1024,
                // divided by the block's elapsed milliseconds.
                msg = (i + 1) + "/" + blockCount + "  " + (tRead - tBlockStart) / 1000.0 + "" + (tSend - tRead) / 1000.0 + "" + (tReceive - tSend) / 1000.0 + "" + ((blockSize) * 1000L / 1024) / (tReceive - tBlockStart) + "";
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug(msg);
                }

                // A 100 ms gap separates consecutive blocks.
                pause(100);

                msg = (i + 1) + "/" + blockCount;
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug(msg);
                }

                // With three blocks the reported progress is 33 after the first block and 66 after
                // the second, integer division dropping the remainder.
                sendStatusToActivity("UPDATE_DONGLE_STATUS_TRANSFER", ((i + 1) * 100) / blockCount);
            }

            // For 600000 bytes and 262144-byte blocks, 600000 % 262144 = 75712 bytes remain; an
            // exact multiple makes the tail a full block.
            int tailSize = firmwareSize % blockSize > 0 ? firmwareSize % blockSize : blockSize;

            msg = blockCount + "/" + blockCount + " - " + tailSize;
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(msg);
            }

            // The buffer is full-size but only tailSize bytes are read and passed to
            // buildFirmwareBlock.
            firmwareBlock = new byte[blockSize];

            try {
                readSize = firmwareStream.read(firmwareBlock, 0, tailSize);
            } catch (IOException e) {
                e.printStackTrace();
                readSize = 0;
            }
            if (readSize != tailSize) {
                return 1;
            }

            dataToSend = messages.buildFirmwareBlock(blockCount - 1, blockCount, firmwareBlock, tailSize);

            if (!commClient.c_(dataToSend, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                return 1;
            }

            long tProcessEnd = System.currentTimeMillis();

            sendStatusToActivity("UPDATE_DONGLE_STATUS_TRANSFER", 100);

            msg = "Transfer Done! " + (((double) tProcessEnd - tProcessStart) / 1000.0) + "" + (firmwareSize * 1000L / 1024) / (tProcessEnd - tProcessStart) + "";
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(msg);
            }

            return 0;
        }

        /**
         * Chooses the image source, sends a start message with image and block sizes, transfers
         * the blocks, then polls until the dongle reports writing at 100%.
         */
        private Integer upgradeFirmware() {
            InputStream firmwareStream = null;
            int firmwareSize = 0;
            byte[] firmwarePrepareInfo, replyData;
            String msg;

            if (fileToUpdate != null) {
                long fileSystemId = 0xFFFFFFFFL & dongleStatus.getSystemId();

                // A path containing "_FORCE_" is used without the system id check.
                if (fileToUpdate.contains("_FORCE_")) {
                    try {
                        firmwareStream = new FileInputStream(fileToUpdate);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    msg = fileToUpdate;
                } else if (checkFirmwareMatch(fileSystemId, fileToUpdate)) {
                    try {
                        firmwareStream = new FileInputStream(fileToUpdate);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    msg = fileToUpdate;
                } else {
                    return 1;
                }
            } else {
                // With no path, the bundled asset matching the dongle's system id is used.
                long systemId = 0xFFFFFFFFL & dongleStatus.getSystemId();

                if ((systemId & 0xFF000000) == 0x00000000) {
                    FeatureGates.handleZeroSystemId();
                }

                firmwareStream = getNewFirmwareInputStream(systemId);

                if (firmwareStream == null) {
                    return 1;
                }

                msg = null;
            }

            if (firmwareStream == null) {
                return 1;
            }

            try {
                // The stream's available count is taken as the image size; if it is 0, the method
                // fails below.
                if (firmwareStream.available() != 0) {
                    msg += " is available!" + firmwareStream.available();
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug(msg);
                    }

                    firmwareSize = firmwareStream.available();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            int blockCount;
            if (firmwareSize != 0) {
                // Ceiling division: 600000 bytes with 262144-byte blocks gives (600000 + 262143) /
                // 262144 = 3 blocks.
                blockCount = (firmwareSize + blockSize - 1) / blockSize;
            } else {
                return 1;
            }

            msg = "1. sendFirmwareUpgradeStart firmwareSize = " + firmwareSize + " BLOCK_SIZE = " + blockSize;
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(msg);
            }

            // The start payload is empty bytes followed by two big-endian 32-bit values; 600000
            // and 262144 become 00 09 27 C0 and 00 04 00 00.
            firmwarePrepareInfo = ByteUtils.concat( new byte[] {}, new byte[] {});

            firmwarePrepareInfo = ByteUtils.concat(firmwarePrepareInfo, new byte[] {
                    (byte)(firmwareSize >> 24), (byte)(firmwareSize >> 16), (byte)(firmwareSize >> 8), (byte)firmwareSize,
                    (byte)(blockSize >> 24), (byte)(blockSize >> 16), (byte)(blockSize >> 8), (byte)blockSize
            });

            ByteUtils.toText(firmwarePrepareInfo);

            // The transfer starts only if this reply reports success.
            Bundle startReply = commClient.c_(firmwarePrepareInfo, 0);
            if (!startReply.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                return 1;
            }

            replyData = startReply.getByteArray("DCM_RES_BUNDLE_KEY_CSW");
            // The reply's CSW must be exactly 13 bytes, and bit 0 of its status byte 12 set means
            // the dongle refused the start.
            if (replyData == null || replyData.length != 13) {
                return 1;
            } else {
                byte bCSWStatus = replyData[12];
                if (ByteUtils.isBitSet(bCSWStatus, 0)) {
                    return 1;
                }
            }

            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("2. sendFirmwareUpgradeData");
            }

            // transferBlocks reads the stream from its current position, so an asset stream
            // starting at byte zero sends the header as well.
            boolean result = transferBlocks(firmwareStream, firmwareSize, blockCount) == 0;

            if (!result) {
                return 1;
            }

            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("2. sendFirmwareUpgradeData");
            }

            // Poll the dongle until writing reaches 100%, an error is reported or the task is cancelled
            int complete = 1;
            while(!isCancelled()) {
                firmwarePrepareInfo = ByteUtils.concat( new byte[] {}, new byte[] {});

                ByteUtils.toText(firmwarePrepareInfo);

                // Each poll sends an empty payload and reads the dongle's reply from
                // DCM_RES_BUNDLE_KEY_DATA.
                Bundle bundle = commClient.c_(firmwarePrepareInfo, 8);
                if (!bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    sendFailureToActivity();

                    msg = "Failed in usb communication!";
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug(msg);
                    }

                    break;
                } else {
                    byte[] data = bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");

                    // The first two reply bytes form the message code, compared below with 0xFA06.
                    long replyMessage = ByteUtils.toInt(data, 0, 2);

                    // 0xFA06: firmware upgrade status reply
                    if (replyMessage == 0xFA06L) {
                        // Status replies carry an error flag in byte 2, the stage in byte 3 and
                        // the percentage in byte 4.
                        int errorFlag = data[2];
                        int stage = data[3];
                        int progressInPercentage = data[4];

                        // An error from the dongle broadcasts failure here and ends polling with
                        // complete still 1.
                        if (errorFlag == 1) {
                            sendFailureToActivity();

                            msg = "Failed at Dongle! - " + stage + " " + progressInPercentage;
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                                SdkLog.debug(msg);
                            }

                            break;
                        } else {
                            // Stage 2 is reported as erase, 3 as write and 1 as verify; other
                            // stages send nothing and polling continues.
                            switch (stage) {
                                case 2:
                                    sendStatusToActivity("UPDATE_DONGLE_STATUS_ERASE", progressInPercentage);

                                    msg = "UPDATE_DONGLE_STATUS_ERASE - " + progressInPercentage;
                                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                                        SdkLog.debug(msg);
                                    }
                                    break;

                                case 3:
                                    sendStatusToActivity("UPDATE_DONGLE_STATUS_WRITE", progressInPercentage);

                                    msg = "UPDATE_DONGLE_STATUS_WRITE - " + progressInPercentage;
                                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                                        SdkLog.debug(msg);
                                    }

                                    // Only write reaching 100% marks success; erase or verify at
                                    // 100% keep polling.
                                    if (progressInPercentage == 100) {
                                        complete = 0;
                                    }

                                    break;

                                case 1:
                                    sendStatusToActivity("UPDATE_DONGLE_STATUS_VERIFY", progressInPercentage);

                                    msg = "UPDATE_DONGLE_STATUS_VERIFY - " + progressInPercentage;
                                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                                        SdkLog.debug(msg);
                                    }

                                    break;

                                default:
                                    break;

                            }

                            if (complete == 0) {
                                break;
                            }

                            // 500 ms between status polls.
                            pause(500);
                        }
                    } else {
                        msg = "Wrong packet! - " + String.format("", replyMessage);
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                            SdkLog.debug(msg);
                        }

                        // Replies with another code are ignored and polling continues after the
                        // same 500 ms wait.
                        pause(500);
                    }
                }
            }

            // 0 only when write reached 100%; a USB failure, a dongle error or cancellation leaves
            // complete at 1 and returns 1.
            return complete != 0 ? 1 : 0;
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The same string is used as channel id, channel name and notification title.
            String CHANNEL_ID = "UpdateDongleService";
            // Notification channels exist from API 26, and a foreground notification there needs
            // one.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_ID,
                        NotificationManager.IMPORTANCE_DEFAULT);

                getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }

            Intent notificationIntent = new Intent(this, TorrozaDongleInit.class);

            PendingIntent pendingIntent;
            // From API 31 a PendingIntent must declare mutability, so FLAG_MUTABLE is passed;
            // older versions take no flag.
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            }

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .build();

            // Any failure creating the notification or going to the foreground is only logged, and
            // the service keeps running.
            startForeground(1, notification);
        } catch (Exception e) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("startForegroundNotification: " + e.getMessage());
            }
        }

        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("onStartCommand");
        }

        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("onCreate");
        }

        // Commands arrive only as in-process local broadcasts with this action.
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MSG_TO_UPDATE_DONGLE_SERVICE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("onDestroy");
        }

        // The receiver is removed before the task is cancelled, so no new request can start during
        // teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onDestroy();

        if (transferTask != null) {
            // cancel(true) interrupts the background thread, ending a pause early, and isCancelled
            // then stops the block loop or the polling loop.
            transferTask.cancel(true);
        }
    }

    /**
     * Turns command broadcasts into handler messages so the transfer always starts from the
     * handler's thread.
     */
    public final class ActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_MSG_TO_UPDATE_DONGLE_SERVICE")) {
                // Called before posting, so commClient is assigned before the handler starts a
                // TransferTask.
                initCommunication();

                // A missing command defaults to 0, which matches no case and is ignored.
                int actionType = intent.getIntExtra("EXTRA_NAME_INT_CMD", 0);
                String param1 = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                String cbAction = intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION");
                Bundle bundle = new Bundle();

                switch (actionType) {
                    case MESSAGE_TYPE_DONGLE_UPDATE_FIRMWARE:
                        bundle.putString("callbackAction", cbAction);
                        bundle.putString("fileToUpdate", param1);

                        // Posted with a 10 ms delay; the handler then copies the callback action
                        // and path into fields and starts the transfer.
                        postMessage(actionType, bundle, 10);

                        break;

                    default:
                        break;
                }
            }
        }
    }
}
