package com.torroza.tv.dongle.dvb.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// Foreground service that exchanges data with the dongle: pipe and stream setup,
// channel change handling and the local broadcasts to the rest of the app.
public class onDongleGetIntegerData extends Service {
    /**
     * Output directory for recordings, always ending in "/", and set only by setRecordingFilePath.
     * Segment files are named by appending "0.ts", "1.ts" and so on to it. It is a different thing
     * from Context.getPackageName(), which the broadcast methods call under the same name; a call
     * with parentheses reaches the method, a bare reference reaches this field.
     */
    private static String getPackageName;
    /**
     * The playlist.ts file inside the output directory. setRecording refuses to start while this
     * is null, single-file recording appends to it, and getRecordingFilePath reports its path.
     */
    static File recordingFile;
    /**
     * Static recording switch, set only by setRecording and read by the writer thread for every
     * bulk, so a start or stop takes effect on the next bulk the writer handles.
     */
    static boolean recordingActive;
    /**
     * Static writer thread. createStreamTask starts a new one only when this is null or
     * TERMINATED, so a writer that is still running survives pipe rebuilds and picks up the new
     * pipe and queue through the instance fields it reads on each use.
     */
    private static onDongleGetIntegerData.onDongleCommunicationStatus pipeWriterThread;
    /**
     * Read side of the current pipe, the stream whose descriptor goes to the player. Every
     * createStreamTask closes it and puts a new one here, and closePipe closes it without
     * replacing it.
     */
    private static FileInputStream pipeInputStream;
    /**
     * Socket for the multicast source; access$28100 replaces it, while leaveMulticastGroup,
     * closeMulticastSocket and onDestroy close it.
     */
    static MulticastSocket multicastSocket;
    /**
     * Path of playlist.m3u8 in the output directory. In HLS mode a recording start overwrites it
     * with a fresh header, and every finished segment appends an entry.
     */
    private static String restartServices;
    private static String startOTAFirmware;
    /**
     * URL from the last OTT channel change (command 803), reported by getOttChannelUrl.
     */
    private static String ottChannelUrl;
    /**
     * File path from the last DVR-file channel change (command 813), reported by
     * getPlaybackFilePath.
     */
    private static String playbackPath;
    /**
     * Time in ms of the last rate-limited stream reset in the CSW scrambled-to-clear path. Because
     * it starts at 0, the first elapsed value is far above 60000, so the first reset is never held
     * back.
     */
    private static long setAdvert;
    /**
     * Bulk the writer thread last produced: the descrambled bytes, or the raw bulk itself when the
     * stream mode is 1. The pipe always receives this array.
     */
    byte[] decryptedBulk;
    /**
     * Reader thread running onDongleCommunicationStatusHelpText; createStreamTask starts a new one
     * when this is null or TERMINATED.
     */
    private Thread confirmRemoveChannel;
    /**
     * Executor for the status task. setupDongleConnection builds a new one on every call, and
     * stopTunerStatusTask shuts it down, after which it takes no new tasks until
     * setupDongleConnection builds the next one.
     */
    private ScheduledExecutorService getAboutDongleInfo;
    int getBouquetListXmlString;
    int getChannelBouquetListXml;
    int getChannelEpgXml;
    int getChannelExtendedInfoXml;
    /**
     * Hand-off queue of bulks from the reader thread to the writer thread. Both createStreamTask
     * and the reader's own start replace it, and each thread reads the field on every poll or add,
     * so both follow the newest queue.
     */
    private ConcurrentLinkedQueue<byte[]> getChannelExtendedInfoXmlString;
    int getChannelInfoXml;
    /**
     * Scan type used by the scan commands: 0 manual, 1 auto, 2 network, and 3 for stop. Every run
     * of the status task also writes 3 here while getSession is true, and callback cases 1 and 16
     * treat 3 as no scan running.
     */
    int getChannelInfoXmlString;
    int getChannelListXml;
    /**
     * Handle of the scheduled status task; stopTunerStatusTask cancels it with interruption.
     */
    private ScheduledFuture<?> getCustomerVariation;
    /**
     * Tuner mode and tuner type from the bundle of command 703.
     */
    TunerMode getDVBChListVersionInt;
    int getDVBChListVersionXmlString;
    /**
     * Last scan or signal-status XML built in performIPTVTest and broadcast.
     */
    String getDVBChListXmlString;
    int getIPTVChListVersionXmlString;
    // Last CAS text received from the dongle.
    String getMediaPlayerVersion = "";
    /**
     * Status task; its body is built in setupDongleConnection and scheduled by createStreamTask.
     */
    private Runnable getProductionReport;
    TunerType getSatelliteListXmlString;
    int getSignalStatusXml;
    byte[] videoBulk;
    /**
     * Builder for the <dongle_Scan> and <production> XML. A fresh builder is assigned for each
     * message, so the field only holds the latest one.
     */
    StringBuilder performIPTVTest;
    /**
     * Builder for the <chChange> XML sent with CMD_CB_CHANGE_CHANNEL by handleChannelChange and
     * access$27900.
     */
    StringBuilder performLOOPTest;
    /**
     * Receiver for the command broadcasts, registered in onCreate and unregistered in onDestroy.
     */
    private onDongleGetIntegerData_2 removeChannelList;
    /**
     * Outgoing data for source mode 1. The reader thread polls one item per loop pass and passes
     * it to i_ while getBouquetListXml is 1; createStreamTask and onCreate replace it with an
     * empty queue.
     */
    ConcurrentLinkedQueue<byte[]> requestNetworkDongleDisconnect;
    int sendIPTVChListXmlString;
    String setDVBTunerType;
    int setLCNNumber;
    private com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser setProductionMode;
    int startAutomaticDVBCScan;
    String startAutomaticDVBS2Scan;
    int startAutomaticDVBTScan;
    int startManualDVBCScan;
    String startManualDVBS2Scan;
    int startManualDVBTScan;
    int startManualIPTVScan;
    int startOtaDVBCScan;
    int startOtaDVBTScan;
    String stopDVBScan;
    /**
     * Dongle connection. It stays null until the first setupDongleConnection, which runs on the
     * first command broadcast, so the dongle callback and everything that calls c_ or i_ through
     * this field need a command to have arrived first.
     */
    com.torroza.tv.dongle.dvb.sdk.DongleConnection switchChannelDown;
    /**
     * Descrambler used for live bulks and for the recording key material. onCreate, command 914
     * and each start of the reader thread replace it, so recordings started afterwards take their
     * key material from the new one.
     */
    private com.torroza.tv.dongle.dvb.sdk.ui.player.e.TsDescrambler tuneChannelATSCJ83;
    int tuneChannelATSCVSB8;
    String tuneChannelDVBC;
    int tuneChannelDVBS;
    int tuneChannelDVBT;
    /**
     * Write side of the current pipe; the writer thread writes every non-empty bulk into it and
     * flushes after each write.
     */
    OutputStream tuneChannelIPTV;
    /**
     * Count of IOExceptions in the writer loop. Success never resets it; only access$24700 does,
     * when the writer rebuilds the stream task.
     */
    private int pipeWriteErrorCount = 0;
    /**
     * Scratch arrays shared by the callback cases for assembling lengths and versions. Each case
     * writes all four bytes before ByteUtils.toInt reads them, so no value carries over from an
     * earlier reply.
     */
    private final byte[] listLengthBytes = new byte[4];
    private final byte[] listVersionBytes = new byte[4];
    private final byte[] infoLengthBytes = new byte[4];
    private final byte[] getInstance = new byte[4];
    final com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus deviceStatus = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();
    final com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets TorrozaDongleInit = new com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets();
    final com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages casStatusMessages = new com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages();
    private final com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests initUsbDongleCommunication = new com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests();
    final com.torroza.tv.dongle.dvb.sdk.messages.TorroZaDongleInitListener initNetworkDongleCommunication = new com.torroza.tv.dongle.dvb.sdk.messages.TorroZaDongleInitListener();
    final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData isServicesRunning = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData();
    /**
     * Scan options from the last scan bundle (commands 703 and 710). Command 704 sends
     * isNetworkScan, getCustomerVariationXmlString, getIPTVChListVersionInt and
     * getTransponderListXmlString again with the stop command.
     */
    boolean isNetworkScan = false;
    /**
     * Set by command 305 through access$28500 and cleared by leaveMulticastGroup; the reader
     * thread checks it when it builds ctrlPoint.
     */
    boolean iptvTestActive = false;
    /**
     * Fixed change-channel XML for the OTT and DVR-file sources, which reports FTA and lock
     * without asking the dongle.
     */
    String channelChangeXml = "<chChange>\n    <ch status=\"1\" signalLock=\"1\" isFta=\"1\" />\n    </chChange>";
    /**
     * Index of the next HLS segment file. It is reset to 0 when an HLS recording starts, so a new
     * recording into the same directory writes over 0.ts, 1.ts and so on.
     */
    private final AtomicInteger ReConnectToNetworkDongle = new AtomicInteger(0);
    /**
     * Lock for appends to the playlist, shared by writeRecordingChunk and the final flush in
     * setRecording.
     */
    private final Object setCustomObjectListener = new Object();
    /**
     * HLS switch: when true the writer records through writeRecordingChunk into 8-second segments,
     * otherwise through appendToFile into one file.
     */
    private final boolean startUpdateDongleFromFile = com.torroza.tv.dongle.DongleSwitches.hlsRecordingEnabled;
    /**
     * When true the descrambled bulk is recorded and segment 0 gets no key header; when false the
     * raw bulk is recorded and segment 0 starts with the encrypted key.
     */
    private final boolean destroy = com.torroza.tv.dongle.DongleSwitches.plainRecordingEnabled;
    private final ByteArrayOutputStream sendOTAModeNVersions = new ByteArrayOutputStream();  // 动态缓冲区
    private long stopOTAFirmware = 0L;  // 当前分片累计的毫秒数
    /**
     * Source mode: 0 for the dongle tuner (channel up, down and zap commands, and IPTV on a
     * network dongle), 1 for multicast IPTV through access$28100, 2 for an OTT URL, 4 for a DVR
     * file. The lock, scramble and status logic act only in mode 0.
     */
    int getBouquetListXml = 0;
    private String startGetOTAFirmwareInfo = "";
    /**
     * Last list length from callback cases 17, 32, 34 and 36.
     */
    int getSignalStatus = 0;
    /**
     * Last list version from callback cases 32 and 34.
     */
    private int switchChannelUp = 0;
    /**
     * Last channel info length from callback case 50.
     */
    int tuneToDVBsTp = 0;
    /**
     * Last event description length from callback case 53.
     */
    int tuneChannelByProgIdxAndPid = 0;
    /**
     * Last EPG length from callback case 48.
     */
    int tuneChannelByProgIdx = 0;
    /**
     * Scan status text sent as the second parameter of CMD_CB_START_SCAN_RESULT while a scan runs.
     */
    String tuneChannelISDBT = "";
    /**
     * Customer variation byte from callback case 66, read unsigned, so a raw byte of -1 becomes
     * 255.
     */
    int setSatelliteConfig = 0;
    /**
     * True while a CAS event read runs. onCswReceived starts no new CAS read and skips the lock
     * and scramble checks while it is set.
     */
    boolean tuneIPTVChannelLoop = false;
    private final int tuneChannelIPTVByProgramIdx;
    /**
     * Signal lock as this service sees it: set by handleChannelChange and by status polls that see
     * lock again, cleared after repeated no-lock polls. The reader thread reads bulks only while
     * it is true.
     */
    boolean tuneChannelIPTVByServiceId;
    /**
     * Whether the CSW bits last showed a clear stream (signal present and not scrambled). Its
     * false-to-true edge triggers a stream reset through access$28000.
     */
    private boolean tuneIPTVChannel;
    /**
     * No-signal poll counter used by access$27900; handleChannelChange sets it to 0 after a lock
     * and to 2 after a failed lock.
     */
    int removeChannelByProgIdx;
    private final int tuneOTTChannel;
    private final int lnbTestMode;
    /**
     * Gate for the reader: while false it empties the queue instead of reading new bulks.
     * Channel-change commands clear it, and handleChannelChange, command 905 and the reader's own
     * start set it.
     */
    private boolean playDVRFile;
    boolean openCasMainMenu;
    /**
     * True once the status task is scheduled, so createStreamTask doesn't schedule it a second
     * time; stopTunerStatusTask clears it.
     */
    private boolean getAboutDongleInfoXML;
    /**
     * Stop switch for both stream loops: true ends them, false lets them run. It starts true,
     * channel-change commands set it false, and command 904, command 99999, onDestroy and
     * access$28300 set it true again.
     */
    boolean getSdkVersion;
    /**
     * Last seen state of status bit 2; video-view commands 89 and 88 go out only when that bit
     * changes.
     */
    boolean destroyPlayer;
    /**
     * Gate for the status task. It is cleared while a channel change is pending and while the
     * reader is in mode 1, and set again by handleChannelChange and createStreamTask.
     */
    boolean getSession;
    /**
     * True until the reader drops the first successful bulk after it starts.
     */
    private boolean setCustomerVariation;
    private boolean factoryResetAndRebootDongle;
    /**
     * Byte 4 of the last status reply, read unsigned and reported as snr.
     */
    int isNetworkDongleConnected;
    /**
     * Byte 3 of the last status reply, read unsigned and reported as agc.
     */
    int rebootDongle;
    /**
     * Byte 6 of the last status reply during a scan, read unsigned and reported as progress.
     */
    int isNetworkDongle;
    /**
     * Byte 3 of the last channel change reply, read unsigned and written as the status attribute
     * of the change XML.
     */
    private int getSpeedTestMbps;
    /**
     * True while a scan or an OTA upgrade runs. It switches access$27900 to the scan XML and makes
     * onCswReceived ignore every CSW.
     */
    boolean getAboutNetworkDongleInfo;
    int getCustomerVariationXmlString;
    int getIPTVChListVersionInt;
    int getTransponderListXmlString;
    /**
     * 1 for an FTA channel and 0 otherwise, taken from byte 3 of the last channel change reply and
     * written as isFta in the change XML.
     */
    int getNetworkDongleConnectInfo;
    /**
     * Search type string from the scan bundles; it starts as "manual".
     */
    private String getChannelEpgXmlString;
    /**
     * Handler that receives every message from sendDelayedMessage and access$28400.
     */
    private final Handler enableRecording;
    /**
     * Last state of CSW bit 3, used to send the channel list update START and STOP callbacks only
     * on changes.
     */
    private boolean setRecordingPath;
    /**
     * Last state of CSW bit 6; CMD_CB_NEW_CHANNEL_EVENT goes out once each time the bit rises.
     */
    private boolean getAdvertStatus;
    /**
     * Group address joined by access$28100 and left by leaveMulticastGroup.
     */
    private InetAddress isRecording;

    static {
        new File("/data/data/com.torroza.tv.dongle/cache/grab_TO_dongle.ts");
        // Both paths start empty, so their getters return an empty string before the first OTT or
        // DVR-file change rather than null.
        ottChannelUrl = "";
        playbackPath = "";
        setAdvert = 0L;
    }

    /**
     * Sets the starting state: the stream loops start stopped (getSdkVersion true), the first
     * channel counts as FTA, and the handler is bound to the main looper, so every message posted
     * through it runs on the main thread whichever thread posts it.
     */
    public onDongleGetIntegerData() {
        tuneChannelIPTVByProgramIdx = 0;
        tuneChannelIPTVByServiceId = false;
        tuneIPTVChannel = true;
        removeChannelByProgIdx = 0;
        tuneOTTChannel = 0;
        lnbTestMode = 0;
        playDVRFile = true;
        openCasMainMenu = true;
        getAboutDongleInfoXML = false;
        getSdkVersion = true;
        destroyPlayer = false;
        getSession = true;
        setCustomerVariation = true;
        factoryResetAndRebootDongle = false;
        isNetworkDongleConnected = 0;
        rebootDongle = 0;
        isNetworkDongle = 0;
        getSpeedTestMbps = 0;
        getAboutNetworkDongleInfo = false;
        getCustomerVariationXmlString = 0;
        getIPTVChListVersionInt = 0;
        getTransponderListXmlString = 0;
        getNetworkDongleConnectInfo = 1;
        getChannelEpgXmlString = "manual";
        // 主线程消息处理
        enableRecording = new onDongleGetIntegerData$3(this, Looper.getMainLooper());
        setRecordingPath = false;
        getAdvertStatus = false;
        isRecording = null;
    }

    /**
     * Reports the static recording flag, which every instance shares.
     */
    public static boolean isRecording() {
        return recordingActive;
    }

    // 由设备状态信息拼出录制密钥
    public static String getRecordingKey() {
        com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus status = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();
        // The key is the status values joined in a fixed order, with getDongleChipId taken
        // three times. Any change to the order or count yields a different string and so a
        // different key.
        return new StringBuilder().append(status.getDongleChipId()).append(status.getDongleChipId())
                .append(status.getDongleChipId()).append(status.getDongleVscId()).append(status.getDongleUsbProtocolVariant())
                .toString();
    }

    /**
     * Returns the path stored by command 813, or an empty string before that command.
     */
    public static String getPlaybackFilePath() {
        String playbackFilePath = "getPlaybackFilePath = " + playbackPath;
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(playbackFilePath);
        }
        return playbackPath;
    }

    /**
     * Measures the free space of the DVR folder rather than of the file itself. For
     * "/mnt/x/DVR/rec.ts" StatFs is asked about "/mnt/x/DVR/"; a path without "DVR/" is passed
     * whole. At least 100 MiB, i.e. 104857600 available bytes, must be free. Any exception from
     * StatFs gives false, which the writer treats as full storage and stops recording.
     */
    public static boolean hasEnoughFreeSpace(String fileURL) {
        try {
            String path = fileURL;
            int index = fileURL.indexOf("DVR/");
            if (index != -1) {
                path = fileURL.substring(0, index + 4);
            }
            StatFs stat = new StatFs(path);
            long availableBytes = stat.getAvailableBytes();
            if (availableBytes >= 100 * 1024 * 1024) {
                return true;
            } else {
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("No free space!");
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Turns the given file URL into an output directory by cutting at the last dot:
     * "/mnt/x/DVR/show.ts" becomes "/mnt/x/DVR/show/", which holds playlist.m3u8 and playlist.ts.
     * A URL with no dot, or with its only dot at index 0, is used whole as the directory. A
     * failure to create the directory is only logged.
     */
    public static void setRecordingFilePath(String fileURL) {
        String dirPath = fileURL;
        int dotIndex = fileURL.lastIndexOf(".");
        if (dotIndex > 0) {
            dirPath = fileURL.substring(0, dotIndex);
        }
        File dir = new File(dirPath);
        // 检查是否存在
        if (!dir.exists()) {
            boolean isCreated = dir.mkdirs();
            if (isCreated) {
                String message = "Directory created: " + dirPath;
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                }
            } else {
                String message = "Failed to create directory: " + dirPath;
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                }
            }
        } else {
            String message = "Directory already exists: " + dirPath;
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
            }
        }

        // The paths are set even when mkdirs failed, so later writes into the directory fail in
        // the writers, where the exception is caught.
        getPackageName = dirPath + "/";
        restartServices = getPackageName + "playlist.m3u8";
        startOTAFirmware = getPackageName + "playlist.ts";
        String message = "OUTPUT_DIR = " + getPackageName;
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
        }
        message = "PLAYLIST_FILE = " + restartServices;
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
        }
        message = "TS_FILE = " + startOTAFirmware;
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
        }
        // Setting this is what lets the null checks in setRecording(boolean) and
        // getRecordingFilePath() pass.
        recordingFile = new File(startOTAFirmware);
    }

    /**
     * Never returns null: before setRecordingFilePath it returns a help text instead of a path.
     */
    public static String getRecordingFilePath() {
        if (recordingFile == null) {
            return "Recording Path is null. Use setRecordingFilePath to set it up;";
        } else {
            return recordingFile.getPath();
        }
    }

    public static String getOttChannelUrl() {
        String message = "getOTTChannelUrl = " + ottChannelUrl;
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
        return ottChannelUrl;
    }

    /**
     * Starts or stops recording. A start in HLS mode overwrites playlist.m3u8 with a fresh VOD
     * header and restarts segment numbering at 0. A start in single-file mode appends the key
     * header to playlist.ts, which is opened in append mode, so restarting into the same path adds
     * a second header after the old data. Any exception during start leaves recording off. A stop
     * in HLS mode writes whatever is buffered as a last segment.
     */
    public final void setRecording(boolean isRecording) {
        if (recordingFile == null) {
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Recording Path is null. Use setRecordingFilePath to set it up before start");
            return;
        }
        if (isRecording)
            try {
                if (startUpdateDongleFromFile) {
                    try (Writer writer = new BufferedWriter(new FileWriter(restartServices))) {
                        writer.write("#EXTM3U\n");                   // HLS 播放列表文件标识
                        writer.write("#EXT-X-VERSION:3\n");           // 使用 HLS 版本 3
                        writer.write("#EXT-X-PLAYLIST-TYPE:VOD\n");  // 点播播放列表类型
                        writer.write("#EXT-X-TARGETDURATION:8\n");    // 最大分片时长 8 秒
                        writer.write("#EXT-X-MEDIA-SEQUENCE:0\n");    // 分片起始序列号
                    }
                    // Numbering restarts together with the fresh playlist, so segment 0 of the new
                    // recording gets the key header again whenever destroy is false.
                    ReConnectToNetworkDongle.set(0);
                }

                // 生成录制密钥并加密
                var decryptKey = getRecordingKey();
                // The key comes from getRecordingKey and the current descrambler's key material,
                // so a descrambler replaced by command 914 or a reader restart changes the
                // material of every key computed afterwards.
                byte[] encryptedKey = com.torroza.tv.dongle.dvb.sdk.ui.player.e.TsDescrambler.encryptKeyHeader(decryptKey,
                        tuneChannelATSCJ83.getKeyMaterial());

                // 准备录制文件路径
                var buckets = "Start recording to = " + recordingFile;
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(buckets);
                // When HLS output is off, the encrypted key goes with the single TS file to the
                // two-argument appendToFile. In HLS mode segment 0 carries it
                // instead.
                if (!startUpdateDongleFromFile) {
                    appendToFile(encryptedKey, recordingFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Assigning the parameter here makes the static flag below false, so a failed
                // start never leaves the writer recording.
                isRecording = false;
            }
        // This flag is static, so one instance's start or stop is what every caller of
        // isRecording() sees.
        onDongleGetIntegerData.recordingActive = isRecording; // 记录录制状态
        // Runs only on a stop, only in HLS mode and only while bytes are buffered, so a stop right
        // after a full segment writes no extra file.
        if (!isRecording && startUpdateDongleFromFile && sendOTAModeNVersions.size() > 0) {
            // 停止时写出不足 8 秒的剩余数据
            int segmentIndex = ReConnectToNetworkDongle.getAndIncrement();
            String segmentFileName = String.format("%d.ts", segmentIndex);
            // The leftover segment is listed with #EXTINF:8.0 whatever its real length.
            try (OutputStream outputStream = new FileOutputStream(getPackageName + segmentFileName)) {
                // Segment 0 gets the key header here too, for a recording stopped before its first
                // full segment.
                if (!destroy && segmentIndex == 0) {
                    var encryptedKey = com.torroza.tv.dongle.dvb.sdk.ui.player.e.TsDescrambler.encryptKeyHeader(getRecordingKey(),
                            tuneChannelATSCJ83.getKeyMaterial());
                    outputStream.write(encryptedKey);
                }
                sendOTAModeNVersions.writeTo(outputStream);
                outputStream.flush();
                synchronized (setCustomObjectListener) {
                    try (Writer playlistWriter = new BufferedWriter(new FileWriter(restartServices, true))) {
                        playlistWriter.write("#EXTINF:8.0,\n");
                        playlistWriter.write(segmentFileName + "\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Buffer and timer are cleared even when the write above failed, so the data of a
            // failed last segment is dropped.
            sendOTAModeNVersions.reset();
            stopOTAFirmware = 0;
        }
    }

    /**
     * Buffers a chunk for HLS and writes a segment once the estimated duration reaches 8000 ms.
     * The duration is guessed from size at 1 MiB per second: a 48128-byte chunk adds round(45.9) =
     * 46 ms, so the 174th such chunk (174 × 46 = 8004) closes a segment of 8374272 bytes, while a
     * 1 MiB chunk adds 1000 ms and the eighth one closes a segment. Chunks of 524 bytes or fewer
     * round to 0 ms.
     */
    public final void writeRecordingChunk(byte[] chunk) throws Exception {
        if (chunk == null || chunk.length == 0) {
            // IllegalArgumentException is not an IOException, so in the writer loop it reaches the
            // generic catch, which rethrows it and ends the writer thread.
            throw new IllegalArgumentException("Chunk data is empty or null");
        }

        // 计算当前块的播放时间（按每 MB 约 1 秒估算）
        long chunkDuration = Math.round((chunk.length / (1024.0 * 1024.0)) * 1000);
        stopOTAFirmware += chunkDuration;

        // 将分块数据添加到动态缓冲区
        sendOTAModeNVersions.write(chunk);

        // The threshold is checked after the chunk is added, so a segment always contains the
        // chunk that crossed 8000 ms and may run slightly over.
        if (stopOTAFirmware >= 8000L) {
            // 达到 8 秒，写入文件
            int segmentIndex = ReConnectToNetworkDongle.getAndIncrement();
            String segmentFileName = String.format("%d.ts", segmentIndex);
            // getPackageName must already be set by setRecordingFilePath(String). Otherwise
            // string concatenation yields "null0.ts" in the working directory.
            String segmentFilePath = getPackageName + segmentFileName;

            // A failure to open or write the segment throws out of this method before the reset
            // below. The buffered bytes and the timer then carry over into the next call, while
            // the segment index is already used up, so that number is skipped.
            try (OutputStream outputStream = new FileOutputStream(segmentFilePath)) {
                if (!destroy && segmentIndex == 0) {
                    // 仅在第一个分片中写入加密密钥
                    var encryptedKey = com.torroza.tv.dongle.dvb.sdk.ui.player.e.TsDescrambler.encryptKeyHeader(getRecordingKey(),
                            tuneChannelATSCJ83.getKeyMaterial());
                    outputStream.write(encryptedKey);
                    outputStream.flush();
                        String message = "Encrypted key written to " + segmentFilePath;
                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                }

                // 写入缓冲区数据
                sendOTAModeNVersions.writeTo(outputStream);
                outputStream.flush();

                    String message = "Segment data written to " + segmentFilePath;
                    if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
            }

            // 重置缓冲区和计时器
            sendOTAModeNVersions.reset();
            stopOTAFirmware = 0;

            // 更新 .m3u8 播放列表文件
            synchronized (setCustomObjectListener) {
                try (Writer playlistWriter = new BufferedWriter(new FileWriter(restartServices, true))) {
                    playlistWriter.write("#EXTINF:8.0,\n");
                    playlistWriter.write(segmentFileName + "\n");
                }
            }

                String message = "Finished writing segment: " + segmentFileName;
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
        }
    }

    /**
     * Hands out the read side of the current pipe, or null when getFD fails. Each createStreamTask
     * closes that stream and creates a new pipe, so a descriptor taken earlier belongs to a closed
     * stream. In mode 0 handleChannelChange rebuilds the pipe before it broadcasts
     * CMD_CB_CHANGE_CHANNEL, so a descriptor fetched after that broadcast belongs to the new pipe.
     */
    public static FileDescriptor getStreamFileDescriptor() {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("getFD");
        try {
            return pipeInputStream.getFD();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Wires the service to the dongle connection. It runs at the start of every command broadcast,
     * so each command builds a new executor and status Runnable and registers a new callback
     * object. createStreamTask schedules on the executor made here, so at least one call must come
     * before it.
     */
    public final void setupDongleConnection() {
        setProductionMode = com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser.getInstance();
        getAboutDongleInfo = Executors.newScheduledThreadPool(0);
        final onDongleGetIntegerData service = this;
        // Each run first sets the scan type to 3, then requests tuner status with a reply length
        // of 17 and passes the reply bytes to access$27900 when the result flag is true. Runs do
        // nothing while getSession is false, which covers a pending channel change and the mode 1
        // reader loop.
        getProductionReport = new Runnable() {
            @Override
            public final void run() {
                if (service.getSession) {
                    service.getChannelInfoXmlString = 3;
                    com.torroza.tv.dongle.dvb.sdk.DongleConnection communication = service.switchChannelDown;
                    Bundle ret = communication.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildTunerStatusRequest(), 17);
                    if (ret.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        onDongleGetIntegerData.access$27900(service, ret.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
                    }
                }
            }
        };
        this.switchChannelDown = com.torroza.tv.dongle.dvb.sdk.DongleConnection.getInstance();
        this.switchChannelDown.setCallback(new com.torroza.tv.dongle.dvb.sdk.DongleConnectionCallback() {
            @Override
            public final void onDataReceived(byte[] recv) {
                // Dispatches on the first two bytes. Group -10, which is 0xF6 as a signed byte,
                // holds the tuner, scan, list, EPG, OTA and customer replies, chosen by recv[1];
                // group -5, 0xFB, with recv[1] equal to 2 is the production report. Any other
                // group is ignored, and a -10 reply with an unlisted command falls to default and
                // returns.
                byte group = recv[0];
                if (group == -10) {
                    byte command = recv[1];
                    switch (command) {
                        // Tuner set during a scan. When a scan runs (type other than 3) it posts a
                        // zeroed scan XML with status MSG_TUNER_SCAN_SET, sets getSession, and
                        // queues type 111 after 700 ms with the scan type as configId. With type 3
                        // it only logs.
                        case 1: {
                            String str = new StringBuilder("Get Tuner Set : ").append(service.getChannelInfoXmlString).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);
                            }
                            if (service.getChannelInfoXmlString != 3) {
                                service.getSession = true;
                                service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                                service.performIPTVTest.append("<scan status=\"MSG_TUNER_SCAN_SET\" ");
                                service.performIPTVTest.append("lock=\"0\" ");
                                service.performIPTVTest.append("agc=\"0\" ");
                                service.performIPTVTest.append("snr=\"0\" ");
                                service.performIPTVTest.append("progress=\"0\" ");
                                service.performIPTVTest.append("freq=\"0\" ");
                                service.performIPTVTest.append("sr=\"0\" ");
                                service.performIPTVTest.append("mode=\"0\" ");
                                service.performIPTVTest.append("tv=\"0\" ");
                                service.performIPTVTest.append("radio=\"0\"/>\n");
                                service.performIPTVTest.append("</dongle_Scan>");
                                service.getDVBChListXmlString = service.performIPTVTest.toString();
                                service.broadcastCallbackTwoParams("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                                service.sendDelayedMessage(111, service.getChannelInfoXmlString, 0, 700L);
                            }
                            break;
                        }
                        // A status the dongle sends unasked takes the same path as a polled reply.
                        case 2: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Get Tuner Status");
                            }
                            onDongleGetIntegerData.access$27900(service, recv);
                            break;
                        }
                        // Channel change reply; handleChannelChange reads its bytes 2 and 3.
                        case 3: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Channel Change");
                            }
                            service.handleChannelChange(recv);
                            break;
                        }
                        // Standby is only logged.
                        case 4: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Tuner goes standby");
                            }
                            break;
                        }
                        // Passes CMD_CB_TUNER_SET_MODE on with the int 0 and an empty string
                        // through broadcastIntAndString.
                        case 5: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Tuner Set Mode");
                            }
                            onDongleGetIntegerData.access$22400(service, "CMD_CB_TUNER_SET_MODE", 0, "");
                            break;
                        }
                        // LNB set: the zeroed XML now carries MSG_TUNER_LNB_SET, then type 127
                        // follows after 1500 ms.
                        case 7: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Get LNB Setup");
                            }
                            service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                            service.performIPTVTest.append("<scan status=\"MSG_TUNER_LNB_SET\" ");
                            service.performIPTVTest.append("lock=\"0\" ");
                            service.performIPTVTest.append("agc=\"0\" ");
                            service.performIPTVTest.append("snr=\"0\" ");
                            service.performIPTVTest.append("progress=\"0\" ");
                            service.performIPTVTest.append("freq=\"0\" ");
                            service.performIPTVTest.append("sr=\"0\" ");
                            service.performIPTVTest.append("mode=\"0\" ");
                            service.performIPTVTest.append("tv=\"0\" ");
                            service.performIPTVTest.append("radio=\"0\"/>\n");
                            service.performIPTVTest.append("</dongle_Scan>");
                            service.getDVBChListXmlString = service.performIPTVTest.toString();
                            service.broadcastCallbackTwoParams("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                            service.sendDelayedMessage(127, 0, 0, 1500L);
                            break;
                        }
                        // DiSEqC set: after the zeroed XML with MSG_TUNER_DISEQC_SET, the next
                        // step depends on isSatSetupEnabled, with type 132 when it is true and
                        // type 125 otherwise, both after 1500 ms.
                        case 8: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Get DiSEqC Setup");
                            }
                            service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                            service.performIPTVTest.append("<scan status=\"MSG_TUNER_DISEQC_SET\" ");
                            service.performIPTVTest.append("lock=\"0\" ");
                            service.performIPTVTest.append("agc=\"0\" ");
                            service.performIPTVTest.append("snr=\"0\" ");
                            service.performIPTVTest.append("progress=\"0\" ");
                            service.performIPTVTest.append("freq=\"0\" ");
                            service.performIPTVTest.append("sr=\"0\" ");
                            service.performIPTVTest.append("mode=\"0\" ");
                            service.performIPTVTest.append("tv=\"0\" ");
                            service.performIPTVTest.append("radio=\"0\"/>\n");
                            service.performIPTVTest.append("</dongle_Scan>");
                            service.getDVBChListXmlString = service.performIPTVTest.toString();
                            service.broadcastCallbackTwoParams("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                            if (service.deviceStatus.isSatSetupEnabled()) {
                                service.sendDelayedMessage(132, 0, 0, 1500L);
                            } else {
                                service.sendDelayedMessage(125, 0, 0, 1500L);
                            }
                            break;
                        }
                        // Satellite set: zeroed XML with MSG_TUNER_SATELLITE_SET, then type 125
                        // after 1500 ms.
                        case 9: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Get Satellite Setup");
                            }
                            service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                            service.performIPTVTest.append("<scan status=\"MSG_TUNER_SATELLITE_SET\" ");
                            service.performIPTVTest.append("lock=\"0\" ");
                            service.performIPTVTest.append("agc=\"0\" ");
                            service.performIPTVTest.append("snr=\"0\" ");
                            service.performIPTVTest.append("progress=\"0\" ");
                            service.performIPTVTest.append("freq=\"0\" ");
                            service.performIPTVTest.append("sr=\"0\" ");
                            service.performIPTVTest.append("mode=\"0\" ");
                            service.performIPTVTest.append("tv=\"0\" ");
                            service.performIPTVTest.append("radio=\"0\"/>\n");
                            service.performIPTVTest.append("</dongle_Scan>");
                            service.getDVBChListXmlString = service.performIPTVTest.toString();
                            service.broadcastCallbackTwoParams("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                            service.sendDelayedMessage(125, 0, 0, 1500L);
                            break;
                        }
                        // Scan start reply. With a scan type other than 3 the scan flag goes on
                        // and polling by type 112 starts after 2 s; with type 3 the scan counts as
                        // stopped, the flag goes off and CMD_CB_GET_SIGNAL_STATUS carries
                        // MSG_TUNER_SCAN_STOPPED. In the stopped branch getSession is cleared only
                        // around that broadcast and ends true. The status attribute of the XML
                        // follows the same choice.
                        case 16: {
                            String str = new StringBuilder("Get Tuner Scan scanType : ").append(service.getChannelInfoXmlString).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);
                            }
                            service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                            if (service.getChannelInfoXmlString != 3) {
                                service.performIPTVTest.append("<scan status=\"MSG_TUNER_SCAN_SCAN\" ");
                                service.getAboutNetworkDongleInfo = true;
                                service.sendDelayedMessage(112, 0, 0, 2000L);
                            } else {
                                service.performIPTVTest.append("<scan status=\"MSG_TUNER_SCAN_STOPPED\" ");
                                service.getAboutNetworkDongleInfo = false;
                                service.getSession = false;
                                service.broadcastCallback("CMD_CB_GET_SIGNAL_STATUS", "MSG_TUNER_SCAN_STOPPED");
                                service.getSession = true;
                            }
                            service.performIPTVTest.append("lock=\"0\" ");
                            service.performIPTVTest.append("agc=\"0\" ");
                            service.performIPTVTest.append("snr=\"0\" ");
                            service.performIPTVTest.append("progress=\"0\" ");
                            service.performIPTVTest.append("freq=\"0\" ");
                            service.performIPTVTest.append("sr=\"0\" ");
                            service.performIPTVTest.append("mode=\"0\" ");
                            service.performIPTVTest.append("tv=\"0\" ");
                            service.performIPTVTest.append("radio=\"0\"/>\n");
                            service.performIPTVTest.append("</dongle_Scan>");
                            service.getDVBChListXmlString = service.performIPTVTest.toString();
                            service.broadcastCallbackTwoParams("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                            break;
                        }
                        // Scan list length. Protocol 2 sends four bytes at recv[2..5]; older
                        // protocols send two bytes at recv[2..3], and the upper two slots are
                        // zeroed. A length of 0 sends an empty list XML at once; any other length
                        // queues type 114 after 200 ms.
                        case 17: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Get Scan Data Length");
                            }
                            if (service.deviceStatus.getDongleUsbProtocolVersion() == 2) {
                                service.listLengthBytes[3] = recv[5];
                                service.listLengthBytes[2] = recv[4];
                                service.listLengthBytes[1] = recv[3];
                                service.listLengthBytes[0] = recv[2];
                            } else {
                                service.listLengthBytes[3] = recv[3];
                                service.listLengthBytes[2] = recv[2];
                                service.listLengthBytes[1] = 0;
                                service.listLengthBytes[0] = 0;
                            }
                            service.getSignalStatus = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.listLengthBytes);
                            String str = new StringBuilder("Scan Channel List Length = ").append(service.getSignalStatus).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);
                            }
                            if (service.getSignalStatus == 0) {
                                service.broadcastCallbackTwoParams("CMD_CB_START_SCAN_RESULT", "<ch_List><ch_List/>", "CMD_CB_START_SCAN_RESULT_TYPE_DVB");
                            } else {
                                service.sendDelayedMessage(114, 0, 0, 200L);
                            }
                            break;
                        }
                        // The scan list XML is passed on without the well-formedness check that
                        // the channel and bouquet lists get.
                        case 18: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Get Scan Data");
                            }
                            String xml = SdkUtils.extractXml(recv);
                            service.broadcastCallbackTwoParams("CMD_CB_START_SCAN_RESULT", xml, "CMD_CB_START_SCAN_RESULT_TYPE_DVB");
                            break;
                        }
                        // OTA set: queues type 112 after 2 s.
                        case 19: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Get OTA Set");
                            }
                            service.sendDelayedMessage(112, 0, 0, 2000L);
                            break;
                        }
                        // OTA start: turns on the scan flag, which keeps onCswReceived quiet
                        // during the upgrade, and queues type 117 after 2 s.
                        case 20: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Get OTA Start");
                            }
                            service.getAboutNetworkDongleInfo = true;
                            service.sendDelayedMessage(117, 0, 0, 2000L);
                            break;
                        }
                        // OTA progress comes from recv[2]. Only state 3 clears the flag, so after
                        // states 16 and 17, and after any unlisted value, type 117 keeps being
                        // queued every 3 s.
                        case 21: {
                            byte otaState = recv[2];
                            if (otaState == 0) {
                                service.broadcastCallback("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_WAITING_FOR_DATA");
                            } else if (otaState == 1) {
                                service.broadcastCallback("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_DOWNLOADING_DATA");
                            } else if (otaState == 2) {
                                service.broadcastCallback("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_FLASHING");
                            } else if (otaState == 3) {
                                service.broadcastCallback("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_DONE_AND_RESTART");
                                service.getAboutNetworkDongleInfo = false;
                            } else if (otaState == 16) {
                                service.broadcastCallback("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_NO_DATA_ON_TP");
                            } else if (otaState == 17) {
                                service.broadcastCallback("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_FAILED");
                            }
                            // Keep polling the OTA status while the upgrade is running
                            if (service.getAboutNetworkDongleInfo) {
                                service.sendDelayedMessage(117, 0, 0, 3000L);
                            }
                            break;
                        }
                        // Channel list length and version. Under protocol 2 the length is at
                        // recv[2..5] and the version at recv[6..7]; otherwise the length is at
                        // recv[2..3] and the version at recv[4..5]. A length over 30 queues type
                        // 102 at once, exactly 23 reports MSG_CHLIST_EMPTY, and any other value
                        // reports MSG_CHLIST_XML_ERROR.
                        case 32: {
                            if (service.deviceStatus.getDongleUsbProtocolVersion() == 2) {
                                service.listLengthBytes[3] = recv[5];
                                service.listLengthBytes[2] = recv[4];
                                service.listLengthBytes[1] = recv[3];
                                service.listLengthBytes[0] = recv[2];
                                service.listVersionBytes[3] = recv[7];
                                service.listVersionBytes[2] = recv[6];
                                service.listVersionBytes[1] = 0;
                                service.listVersionBytes[0] = 0;
                            } else {
                                service.listLengthBytes[3] = recv[3];
                                service.listLengthBytes[2] = recv[2];
                                service.listLengthBytes[1] = 0;
                                service.listLengthBytes[0] = 0;
                                service.listVersionBytes[3] = recv[5];
                                service.listVersionBytes[2] = recv[4];
                                service.listVersionBytes[1] = 0;
                                service.listVersionBytes[0] = 0;
                            }
                            service.getSignalStatus = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.listLengthBytes);
                            service.switchChannelUp = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.listVersionBytes);
                            String lengthText = new StringBuilder("Channel List Length = ").append(service.getSignalStatus).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(lengthText);
                            }
                            String versionText = new StringBuilder("Channel List Version = ").append(service.switchChannelUp).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(versionText);
                            }
                            if (service.getSignalStatus > 30) {
                                service.sendDelayedMessage(102, 0, 0, 0L);
                            } else if (service.getSignalStatus == 23) {
                                service.broadcastCallback("CMD_CB_GET_CHLIST_XML", "MSG_CHLIST_EMPTY");
                            } else {
                                service.broadcastCallback("CMD_CB_GET_CHLIST_XML", "MSG_CHLIST_XML_ERROR");
                            }
                            break;
                        }
                        // broadcastCallback routes CMD_CB_GET_CHLIST_XML through DataHolder, so
                        // receivers find either the XML or the error marker there, not in the
                        // intent.
                        case 33: {
                            String xml = SdkUtils.extractXml(recv);
                            if (SdkUtils.isWellFormedXml(xml)) {
                                service.broadcastCallback("CMD_CB_GET_CHLIST_XML", xml);
                            } else {
                                service.broadcastCallback("CMD_CB_GET_CHLIST_XML", "MSG_CHLIST_XML_ERROR");
                            }
                            break;
                        }
                        // Bouquet list length and version, always in the four-byte layout whatever
                        // the protocol. A length of 33 or more fetches the list with type 122;
                        // anything shorter counts as empty, with no separate error result.
                        case 34: {
                            service.listLengthBytes[3] = recv[5];
                            service.listLengthBytes[2] = recv[4];
                            service.listLengthBytes[1] = recv[3];
                            service.listLengthBytes[0] = recv[2];
                            service.listVersionBytes[3] = recv[7];
                            service.listVersionBytes[2] = recv[6];
                            service.listVersionBytes[1] = 0;
                            service.listVersionBytes[0] = 0;
                            service.getSignalStatus = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.listLengthBytes);
                            service.switchChannelUp = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.listVersionBytes);
                            String lengthText = new StringBuilder("Bouquet List Length = ").append(service.getSignalStatus).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(lengthText);
                            }
                            String versionText = new StringBuilder("Bouquet List Version = ").append(service.switchChannelUp).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(versionText);
                            }
                            if (service.getSignalStatus >= 33) {
                                service.sendDelayedMessage(122, 0, 0, 0L);
                            } else {
                                service.broadcastCallback("CMD_CB_GET_BQ_LIST_XML", "MSG_BQLIST_EMPTY");
                            }
                            break;
                        }
                        // Bouquet XML travels in the intent extra, unlike the channel list XML.
                        case 35: {
                            String xml = SdkUtils.extractXml(recv);
                            if (SdkUtils.isWellFormedXml(xml)) {
                                service.broadcastCallback("CMD_CB_GET_BQ_LIST_XML", xml);
                            } else {
                                service.broadcastCallback("CMD_CB_GET_BQ_LIST_XML", "MSG_BQLIST_XML_ERROR");
                            }
                            break;
                        }
                        // Length of the channel list of a bouquet, always in the four-byte layout;
                        // the thresholds match case 32, with type 124 for the fetch.
                        case 36: {
                            service.listLengthBytes[3] = recv[5];
                            service.listLengthBytes[2] = recv[4];
                            service.listLengthBytes[1] = recv[3];
                            service.listLengthBytes[0] = recv[2];
                            service.getSignalStatus = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.listLengthBytes);
                            String lengthText = new StringBuilder("Bouquet Channel List Length = ").append(service.getSignalStatus).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(lengthText);
                            }
                            if (service.getSignalStatus > 30) {
                                service.sendDelayedMessage(124, 0, 0, 0L);
                            } else if (service.getSignalStatus == 23) {
                                service.broadcastCallback("CMD_CB_CH_BQ_LIST_XML", "MSG_CHLIST_EMPTY");
                            } else {
                                service.broadcastCallback("CMD_CB_CH_BQ_LIST_XML", "MSG_CHLIST_XML_ERROR");
                            }
                            break;
                        }
                        case 37: {
                            String xml = SdkUtils.extractXml(recv);
                            if (SdkUtils.isWellFormedXml(xml)) {
                                service.broadcastCallback("CMD_CB_CH_BQ_LIST_XML", xml);
                            } else {
                                service.broadcastCallback("CMD_CB_CH_BQ_LIST_XML", "MSG_CHLIST_XML_ERROR");
                            }
                            break;
                        }
                        case 48: {
                            // Same layout rule as command 17, but into
                            // infoLengthBytes, which commands 48, 50, 53 and 66
                            // share.
                            if (service.deviceStatus.getDongleUsbProtocolVersion() == 2) {
                                service.infoLengthBytes[3] = recv[5];
                                service.infoLengthBytes[2] = recv[4];
                                service.infoLengthBytes[1] = recv[3];
                                service.infoLengthBytes[0] = recv[2];
                            } else {
                                service.infoLengthBytes[3] = recv[3];
                                service.infoLengthBytes[2] = recv[2];
                                service.infoLengthBytes[1] = 0;
                                service.infoLengthBytes[0] = 0;
                            }
                            // A length over 30 fetches the EPG with type 106 for the program index
                            // in tuneChannelDVBT; a shorter length ends the request with no
                            // callback at all.
                            service.tuneChannelByProgIdx = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.infoLengthBytes);
                            String lengthText = new StringBuilder("EPG Date Length = ").append(service.tuneChannelByProgIdx).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(lengthText);
                            }
                            if (service.tuneChannelByProgIdx > 30) {
                                service.sendDelayedMessage(106, service.tuneChannelDVBT, 0, 0L);
                            } else {
                                service.openCasMainMenu = true;
                            }
                            break;
                        }
                        // EPG text starts at offset 2 and is checked for well-formed XML before it
                        // is broadcast.
                        case 49: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("EPG Data");
                            }
                            String xml = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(recv, 2);
                            if (SdkUtils.isWellFormedXml(xml)) {
                                service.broadcastCallback("CMD_CB_GET_CHEPG_XML", xml);
                            } else {
                                service.broadcastCallback("CMD_CB_GET_CHEPG_XML", "MSG_CHEPG_XML_ERROR");
                            }
                            service.openCasMainMenu = true;
                            break;
                        }
                        // Channel info length, laid out as in case 17. A length over 30 queues
                        // type 104 for tuneChannelDVBT; otherwise MSG_CHINFO_XML_EMPTY is
                        // reported.
                        case 50: {
                            if (service.deviceStatus.getDongleUsbProtocolVersion() == 2) {
                                service.infoLengthBytes[3] = recv[5];
                                service.infoLengthBytes[2] = recv[4];
                                service.infoLengthBytes[1] = recv[3];
                                service.infoLengthBytes[0] = recv[2];
                            } else {
                                service.infoLengthBytes[3] = recv[3];
                                service.infoLengthBytes[2] = recv[2];
                                service.infoLengthBytes[1] = 0;
                                service.infoLengthBytes[0] = 0;
                            }
                            service.tuneToDVBsTp = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.infoLengthBytes);
                            String lengthText = new StringBuilder("Channel Info Length = ").append(service.tuneToDVBsTp)
                                    .append(" ProgIdx = ").append(service.tuneChannelDVBT).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(lengthText);
                            }
                            if (service.tuneToDVBsTp > 30) {
                                service.sendDelayedMessage(104, service.tuneChannelDVBT, 0, 0L);
                            } else {
                                service.broadcastCallback("CMD_CB_GET_CHINFO_XML", "MSG_CHINFO_XML_EMPTY");
                                service.openCasMainMenu = true;
                            }
                            break;
                        }
                        case 51: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Channel Info Data");
                            }
                            String xml = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(recv, 2);
                            if (SdkUtils.isWellFormedXml(xml)) {
                                service.broadcastCallback("CMD_CB_GET_CHINFO_XML", xml);
                            } else {
                                service.broadcastCallback("CMD_CB_GET_CHINFO_XML", "MSG_CHINFO_XML_ERROR");
                            }
                            service.openCasMainMenu = true;
                            break;
                        }
                        // Event description length, always in the four-byte layout. A length over
                        // 30 queues type 120 with tuneChannelDVBS as configId and tuneChannelDVBT
                        // as flag; a shorter one ends with no callback.
                        case 53: {
                            service.infoLengthBytes[3] = recv[5];
                            service.infoLengthBytes[2] = recv[4];
                            service.infoLengthBytes[1] = recv[3];
                            service.infoLengthBytes[0] = recv[2];
                            service.tuneChannelByProgIdxAndPid = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(service.infoLengthBytes);
                            String lengthText = new StringBuilder("Channel Event Desc Info Length = ").append(service.tuneChannelByProgIdxAndPid).toString();
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(lengthText);
                            }
                            if (service.tuneChannelByProgIdxAndPid > 30) {
                                service.sendDelayedMessage(120, service.tuneChannelDVBS, service.tuneChannelDVBT, 0L);
                            } else {
                                service.openCasMainMenu = true;
                            }
                            break;
                        }
                        case 54: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Channel Event Desc Data");
                            }
                            String xml = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(recv, 2);
                            if (SdkUtils.isWellFormedXml(xml)) {
                                service.broadcastCallback("CMD_CB_GET_CHEPG_EVENT_XML", xml);
                            } else {
                                service.broadcastCallback("CMD_CB_GET_CHEPG_EVENT_XML", "MSG_CHEPG_DESC_XML_ERROR");
                            }
                            service.openCasMainMenu = true;
                            break;
                        }
                        // Customer variation: recv[2] as an unsigned number and recv[3..6] as hex
                        // text, both sent through broadcastIntAndString.
                        case 66: {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Get Customer Variation");
                            }
                            service.setSatelliteConfig = recv[2] & 0xFF;
                            service.infoLengthBytes[3] = recv[6];
                            service.infoLengthBytes[2] = recv[5];
                            service.infoLengthBytes[1] = recv[4];
                            service.infoLengthBytes[0] = recv[3];
                            String variation = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(service.infoLengthBytes);
                            onDongleGetIntegerData.access$22400(service, "CMD_CB_GET_CUSTOMER_VARIATION", service.setSatelliteConfig, variation);
                            break;
                        }
                        default:
                            break;
                    }
                    // Group -10 replies never fall through to the production report check below.
                    return;
                }
                // Production report layout: bytes 2-3 a reserved number, 5-12 the serial number,
                // 13-24 the vscId text and 25-66 the vrfCode text, so the reply must hold at least
                // 67 bytes. The trimmed values go into a <production> XML sent as
                // CMD_CB_PRODUCTION_MODE.
                if (group == -5 && recv[1] == 2) {
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(Arrays.copyOfRange(recv, 0, 1));
                    boolean verbose1 = FeatureGates.casDebugLogEnabled;
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(Arrays.copyOfRange(recv, 1, 2));
                    boolean verbose2 = FeatureGates.casDebugLogEnabled;
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(Arrays.copyOfRange(recv, 2, 4));
                    boolean verbose3 = FeatureGates.casDebugLogEnabled;
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(Arrays.copyOfRange(recv, 4, 5));
                    boolean verbose4 = FeatureGates.casDebugLogEnabled;
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(Arrays.copyOfRange(recv, 5, 13));
                    boolean verbose5 = FeatureGates.casDebugLogEnabled;
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(Arrays.copyOfRange(recv, 13, 25)).trim();
                    boolean verbose6 = FeatureGates.casDebugLogEnabled;
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(Arrays.copyOfRange(recv, 25, 67)).trim();
                    boolean verbose7 = FeatureGates.casDebugLogEnabled;
                    long reserved = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(recv, 2, 4));
                    long serialNumber = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(recv, 5, 13));
                    // new String uses the platform default charset, while vrfCode goes through
                    // ByteUtils.toText.
                    String vscId = new String(Arrays.copyOfRange(recv, 13, 25));
                    String vrfCode = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(Arrays.copyOfRange(recv, 25, 67));
                    service.performIPTVTest = new StringBuilder("<production>\n");
                    service.performIPTVTest.append(new StringBuilder("<report reserved=\"").append(reserved).append("\" ").toString());
                    service.performIPTVTest.append(new StringBuilder("serialNumber=\"").append(serialNumber).append("\" ").toString());
                    service.performIPTVTest.append(new StringBuilder("vscId=\"").append(vscId.trim()).append("\" ").toString());
                    service.performIPTVTest.append(new StringBuilder("vrfCode=\"").append(vrfCode.trim()).append("\" />\n").toString());
                    service.performIPTVTest.append("</production>");
                    service.broadcastCallback("CMD_CB_PRODUCTION_MODE", service.performIPTVTest.toString());
                }
            }

            // Only MSG_COMMUNICATION_FAILED_USB_ERROR is passed on, as both action and value;
            // other messages are only logged.
            @Override
            public final void onStatusMessage(String msg) {
                String logText = "onGetData : ".concat(String.valueOf(msg));
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(logText);
                }
                if (msg.equals("MSG_COMMUNICATION_FAILED_USB_ERROR")) {
                    service.broadcastCallback("MSG_COMMUNICATION_FAILED_USB_ERROR", "MSG_COMMUNICATION_FAILED_USB_ERROR");
                }
            }

            // Processes 13-byte CSWs only while the stream loops run (getSdkVersion false) and no
            // scan or OTA upgrade is active. Bit 4 starts a CAS read; with lock believed and no
            // CAS read running, bits 1 and 5 track a clear stream and reset the stream when it
            // returns, bit 3 drives the channel list update callbacks and bit 6 the channel event
            // callback.
            @Override
            public final void onCswReceived(byte[] b) {
                // Command status wrapper: "USBS" signature, 13 bytes, status flags in the last byte
                if (!service.getSdkVersion && !service.getAboutNetworkDongleInfo && b[0] == 85 && b[1] == 83
                        && b[2] == 66 && b[3] == 83 && b.length == 13) {
                    // Java masks an int shift distance to 5 bits, so status << -k equals status <<
                    // (32 - k) and is negative exactly when bit k-1 of the status byte is set.
                    // Thus -5 tests bit 4 (0x10), -2 bit 1 (0x02), -3 bit 2 (0x04), -4 bit 3
                    // (0x08), -6 bit 5 (0x20) and -7 bit 6 (0x40).
                    byte status = b[12];
                    // Bit 4: a CAS event is waiting. The read runs right here, and
                    // tuneIPTVChannelLoop keeps a second read from starting before access$27800
                    // has finished.
                    if (!service.tuneIPTVChannelLoop && status << -5 < 0) {
                        onDongleGetIntegerData.access$25900(service);
                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] CAS event: new event is there");
                        }
                        onDongleGetIntegerData.access$27800(service);
                    }
                    // The remaining bits act only while the service believes it has lock and no
                    // CAS read is running.
                    if (service.tuneChannelIPTVByServiceId && !service.tuneIPTVChannelLoop) {
                        // Signal and scramble checks apply only to the dongle tuner source, mode
                        // 0.
                        if (service.getBouquetListXml == 0) {
                            // Bit 1: no signal. It clears tuneIPTVChannel and returns, so bits 3,
                            // 5 and 6 of this CSW are not looked at.
                            if (status << -2 < 0) {
                                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] Tuner Status b1: No Signal ");
                                }
                                service.tuneIPTVChannel = false;
                                return;
                            }
                            // Signal back after a loss: with the reader enabled, access$28000 zaps
                            // the current channel again, and the return skips the other bits of
                            // this CSW.
                            if (!service.tuneIPTVChannel) {
                                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] Tuner Status b1: Signal OK");
                                }
                                service.tuneIPTVChannel = true;
                                if (service.tuneChannelIPTVByServiceId && service.playDVRFile) {
                                    if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] Tuner Status b1: Signal OK, reset full TS");
                                    }
                                    onDongleGetIntegerData.access$28000(service);
                                    return;
                                }
                            }
                        }
                        if (status << -3 < 0 && FeatureGates.sdkDebugLogEnabled
                                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] SAC Status SET");
                        }
                        // Bit 3 is a level in the CSW but is reported as changes: START once when
                        // it rises, STOP once when it falls, tracked in setRecordingPath.
                        if (status << -4 < 0) {
                            if (!service.setRecordingPath) {
                                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] TP Event: channel list update start...");
                                }
                                service.setRecordingPath = true;
                                service.broadcastCallback("CMD_CB_UPDATE_CHANNEL_LIST", "CMD_CB_UPDATE_CHANNEL_LIST_START");
                            }
                        } else if (service.setRecordingPath) {
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] TP Event: channel list update stop...");
                            }
                            service.setRecordingPath = false;
                            service.broadcastCallback("CMD_CB_UPDATE_CHANNEL_LIST", "CMD_CB_UPDATE_CHANNEL_LIST_STOP");
                        }
                        if (service.getBouquetListXml == 0) {
                            // Bit 5: the stream is scrambled. Clearing tuneIPTVChannel arms the
                            // reset that runs on the first CSW with the bit clear again, the same
                            // flag the no-signal path uses.
                            if (status << -6 < 0) {
                                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] Stream event: SCRAMBLED ");
                                }
                                service.tuneIPTVChannel = false;
                            } else if (!service.tuneIPTVChannel) {
                                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] Scrambled Channel: OK");
                                }
                                service.tuneIPTVChannel = true;
                                if (service.tuneChannelIPTVByServiceId && service.playDVRFile) {
                                    // Customer 184 resets on every scrambled-to-clear change. The
                                    // others go through the time check below, which uses the
                                    // static setAdvert, so the limit holds across service
                                    // instances: a change 45000 ms after the last reset only logs,
                                    // one 61000 ms after it resets.
                                    if (service.deviceStatus.getDongleCustomer() == 184) {
                                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] Scrambled Channel: _BUYER_RCN_USA detected, reset full TS");
                                        }
                                        onDongleGetIntegerData.access$28000(service);
                                    } else {
                                        // Reset the stream at most once per minute
                                        long elapsed = System.currentTimeMillis() - onDongleGetIntegerData.setAdvert;
                                        if (elapsed > 60000L) {
                                            String logText = new StringBuilder("[onGetCSW] Scrambled Channel: RESET(").append(elapsed).append(")").toString();
                                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(logText);
                                            }
                                            onDongleGetIntegerData.setAdvert = System.currentTimeMillis();
                                            onDongleGetIntegerData.access$28000(service);
                                        } else {
                                            String logText = new StringBuilder("[onGetCSW] Scrambled Channel, but too early to RESET(").append(elapsed).append(")!").toString();
                                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(logText);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Bit 6: CMD_CB_NEW_CHANNEL_EVENT goes out once when the bit rises, and
                        // getAdvertStatus falls back to false once the bit clears, arming the next
                        // callback.
                        if (status << -7 < 0) {
                            if (!service.getAdvertStatus) {
                                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[onGetCSW] Channel Event Update");
                                }
                                service.getAdvertStatus = true;
                                service.broadcastCallback("CMD_CB_NEW_CHANNEL_EVENT", "");
                                return;
                            }
                        } else if (service.getAdvertStatus) {
                            service.getAdvertStatus = false;
                        }
                    }
                }
            }

            @Override
            public final void onCommandResponse(byte[] data, byte[] extra) {
            }
        });
    }

    /**
     * Shuts down in this order: stream threads, the three stream flags that access$28300 also
     * sets, the status task, the multicast socket, then the stop broadcast and the receiver
     * removal. The stream loops test only getSdkVersion, so the assignment below, not the
     * interrupt, is what ends them.
     */
    @Override
    public void onDestroy() {

        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("onDestroy");
        
        stopStreamThreads();
        
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("stopWriteToDongle");
        
        openCasMainMenu = false;
        playDVRFile = false;
        getSdkVersion = true;

        stopTunerStatusTask();
        if(multicastSocket != null) {
            multicastSocket.close();
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] Socket closed.");
        }

        broadcastCallback("ACTION_ALL_SERVICE_STOPPED", "ACTION_ALL_SERVICE_STOPPED");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeChannelList);
        super.onDestroy();
    }

    /**
     * Closes only the read side held in pipeInputStream. A failure is rethrown as
     * RuntimeException, so callers such as command 901, command 904 and access$28000 stop at this
     * point.
     */
    private  static void closePipe() {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("closePipe");
        try {
            pipeInputStream.close();
        } catch (Exception error) {
            throw new RuntimeException(error);
        }
    }

    /**
     * Rebuilds the stream path: the old queue is cleared, the old pipe streams closed with
     * failures only logged, fresh queues and a fresh pipe made, finished or absent threads
     * restarted, and the status task scheduled once. Running threads keep going and switch to the
     * new pipe and queue, because they read the fields on each use. If stopTunerStatusTask has
     * shut the executor down, scheduleAtFixedRate throws RejectedExecutionException until
     * setupDongleConnection builds a new one.
     */
    final void createStreamTask() {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("===== createGetStreamTask");
        try { getChannelExtendedInfoXmlString.clear(); pipeInputStream.close();pipeInputStream.close();pipeInputStream.close();pipeInputStream.close();tuneChannelIPTV.close();}
        catch(Exception err) { if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("===== createGetStreamTask : Exception on clearing queue");}
        getChannelExtendedInfoXmlString = new ConcurrentLinkedQueue<>();

        requestNetworkDongleDisconnect = new ConcurrentLinkedQueue<>();

        try {
            // createPipe returns the read end at index 0 and the write end at index 1. If it
            // fails, the stream fields still hold the streams just closed.
            ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();

            pipeInputStream = new ParcelFileDescriptor.AutoCloseInputStream(fds[0]);
            tuneChannelIPTV = new ParcelFileDescriptor.AutoCloseOutputStream(fds[1]);


        } catch (IOException e) {
            e.printStackTrace();
        }


        // A thread is replaced only when absent or TERMINATED; stopStreamThreads sets a field to
        // null only for a live thread, so a finished one is caught by the state check below.
        if (confirmRemoveChannel == null) {
            confirmRemoveChannel = new Thread(new onDongleCommunicationStatusHelpText());

            confirmRemoveChannel.start();
        }
        if (confirmRemoveChannel.getState() == Thread.State.TERMINATED) {
            confirmRemoveChannel = new Thread(new onDongleCommunicationStatusHelpText());
            confirmRemoveChannel.start();
        }


        // Same rule for the static writer thread; a call made from the writer itself finds it
        // alive and keeps it.
        if (pipeWriterThread == null) {
            pipeWriterThread = new onDongleCommunicationStatus();
            pipeWriterThread.start();
        }
        if (pipeWriterThread.getState() == Thread.State.TERMINATED) {
            pipeWriterThread = new onDongleCommunicationStatus();
            pipeWriterThread.start();
        }

        // getAboutDongleInfoXML guards against scheduling the status task twice. It runs first
        // after 1 s and then every 3 s until stopTunerStatusTask clears the flag.
        if (!getAboutDongleInfoXML) {
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("startTunerStatusTask");
            if (!getAboutDongleInfoXML) {
                getAboutDongleInfoXML = true;
                getSession = true;
                getCustomerVariation = getAboutDongleInfo.scheduleAtFixedRate(getProductionReport, 1, 3, TimeUnit.SECONDS);
            }        }

    }

    /**
     * Queues a message for the main-looper handler. The message type goes into arg1, configId into
     * what, and flag into both obj (boxed) and arg2, so the handler must read them from those
     * slots. A delay of 0 still runs later on the main looper, never inside this call.
     */
    final void sendDelayedMessage(int messageType, int configId, int flag, long delay) {
        String str = "sendMessageDelayed " + messageType;
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

        Message msg = new Message();
        msg.arg1 = messageType;
        msg.what = configId;
        msg.obj = flag;
        msg.arg2 = flag;

        enableRecording.sendMessageDelayed(msg, delay);
    }

    /**
     * Applies a channel change reply: byte 2 is the lock result and byte 3 the FTA flag and status
     * value. While the stream loops are stopped (getSdkVersion true) it only re-enables the
     * reader. In mode 0 the pipe and threads are rebuilt first, so the CMD_CB_CHANGE_CHANNEL
     * broadcast at the end comes after the new read side exists.
     */
    final void handleChannelChange(byte[] temp) {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("onChannelChange");
        playDVRFile = true;
        if (!getSdkVersion) {
            if (getBouquetListXml == 0) { createStreamTask();}
            getSpeedTestMbps = temp[3] & 0xFF;

            performLOOPTest = new StringBuilder("<chChange>\n");
            String status = "<ch status=\"" + getSpeedTestMbps + "\" ";
            performLOOPTest.append(status);
            // Only the exact value 1 counts as FTA; every other byte value is treated as
            // scrambled.
            if (temp[3] == 0x01) {
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Channel Change [3] = 1 - Channel is FTA");
                getNetworkDongleConnectInfo = 1;

            } else {
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Channel Change [3] = 0 - Channel is SCRAMBLED");
                getNetworkDongleConnectInfo = 0;
            }

            // The lock result also seeds the no-signal counter for access$27900: 0 after a lock,
            // so the no-signal callback waits for the third missed poll, and 2 without a lock, so
            // the first missed poll reports it. A byte 2 other than 0 or 1 changes neither and
            // adds no signalLock attribute.
            if (getBouquetListXml == 0) {
                if (temp[2] == 0x01) {
                    if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Channel Change = LOCK OK !!!");
                    performLOOPTest.append("signalLock=\"1\" ");
                    tuneChannelIPTVByServiceId = true;
                    removeChannelByProgIdx = 0;
                } else if (temp[2] == 0x00) {
                    if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Channel Change = LOCK IS NOT OK !!!");
                    performLOOPTest.append("signalLock=\"1\" ");
                    tuneChannelIPTVByServiceId= false;
                    removeChannelByProgIdx = 2;
                }
            } else {
                // Other sources count as locked without looking at byte 2.
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Channel Change = LOCK OK !!!");
                performLOOPTest.append("signalLock=\"1\" ");
                tuneChannelIPTVByServiceId = true;
                removeChannelByProgIdx = 0;
            }
            String isfta = "isFta=\"" + getNetworkDongleConnectInfo + "\" ";
            performLOOPTest.append(isfta);
            performLOOPTest.append("/>\n");
            performLOOPTest.append("</chChange>");

            // The video view gets command 913, then command 90 with param1 1, before the change
            // XML goes out; setting getSession afterwards lets the status task poll again.
            broadcastCommand("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 913);
            broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 1, 0, "");
            broadcastCallback("CMD_CB_CHANGE_CHANNEL", performLOOPTest.toString());
            getSession = true;
        }
    }

    /**
     * Only live threads are interrupted and dropped. interrupt does not wait for them to exit. A
     * terminated thread stays referenced until createStreamTask replaces it.
     */
    final void stopStreamThreads() {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("stopStreamThreads");
        
        if (confirmRemoveChannel != null) {
            String str = "stopStreamThreads::writeToGetStreamThread.getState() = " + confirmRemoveChannel.getState();
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);
            
            if (confirmRemoveChannel.isAlive()) {
                confirmRemoveChannel.interrupt();
                confirmRemoveChannel = null;
            }
        }

        if (pipeWriterThread != null) {
            String str = "stopStreamThreads::writeToPipeStream.getState() = " + pipeWriterThread.getState();
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);
            
            if (pipeWriterThread.isAlive()) {
                pipeWriterThread.interrupt();
                pipeWriterThread = null;
            }
        }
    }

    /**
     * Reads the extra CSW bytes that arrive with each bulk. With byte 0 equal to 1, byte 4 equal
     * to 1 means bytes 5-10 carry the dongle time, and byte 13 equal to 1 reports OTA firmware
     * ready, so such a buffer needs at least 14 bytes.
     */
    public final void handleExtraCsw(byte[] dataBuffer) {

        if (dataBuffer[0] == 0x01) {
            if (dataBuffer[4] == 0x01) {
                // Dongle time: Modified Julian Date (40587 = 1970-01-01) plus the time of day in milliseconds
                byte[] mjdByteArray = Arrays.copyOfRange(dataBuffer, 5, 7);
                long mjdToMills = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(mjdByteArray);
                mjdToMills -= 40587;
                // Days are turned into ms at 86400000 per day. For example, if bytes 5-6 give
                // 40588 and bytes 7-10 give 3600000, the time is 86400000 + 3600000 + 1000 =
                // 90001000 ms, which goes to TvTime.updateDongleTime.
                mjdToMills *= 24L * 60L * 60L * 1000L;
                byte[] utcByteArray = Arrays.copyOfRange(dataBuffer, 7, 11);
                long utcToMills = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(utcByteArray);
                long mills = mjdToMills + utcToMills + 1000;
                Date dgtime = new Date();
                if (FeatureGates.sdkDebugLogEnabled) dgtime.setTime(mills);
                TvTime.updateDongleTime(mills);
            }

            if (dataBuffer[13] == 0x01) {
                // This goes out for every bulk whose extra CSW carries the flag, so it can repeat
                // while the flag stays set.
                broadcastCallback("CMD_CB_OTA_FIRMWARE_READY", "");
            }
        }

    }

    final void broadcastCallback(String cmd, String value) {
        Intent intentAction = new Intent();
        // getPackageName() here is Context's method, not the static field of the same name that
        // holds the recording directory.
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        // For these two commands the XML is not put into the intent. It is stored in the shared
        // DataHolder, so receivers must read it there. The broadcast still goes
        // out without the extra.
        if (cmd.equals("CMD_CB_GET_CHINFO_XML") || cmd.equals("CMD_CB_GET_CHLIST_XML")) {
            DataHolder ab = DataHolder.getInstance();
            ab.put("EXTRA_NAME_STRING_PARAM1", value);

        } else {

            intentAction.putExtra("EXTRA_NAME_STRING_PARAM1", value);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }

    /**
     * For CMD_CB_START_SCAN_RESULT both strings go to DataHolder under PARAM1 and PARAM2 and the
     * intent carries no extras; any other command carries them as intent extras. DataHolder's
     * PARAM1 key is the one broadcastCallback also uses for channel list and channel info XML.
     */
    final void broadcastCallbackTwoParams(String cmd, String  value1, String value12) {
        Intent intentAction = new Intent();
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        if (cmd.equals("CMD_CB_START_SCAN_RESULT")) {
            DataHolder ab = DataHolder.getInstance();
            ab.put("EXTRA_NAME_STRING_PARAM1", value1);
            ab.put("EXTRA_NAME_STRING_PARAM2", value12);
        } else {
            intentAction.putExtra("EXTRA_NAME_STRING_PARAM1", value1);
            intentAction.putExtra("EXTRA_NAME_STRING_PARAM2", value12);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }

    /**
     * Carries an int under EXTRA_NAME_INT_PARAM1 and a string under EXTRA_NAME_STRING_PARAM2;
     * EXTRA_NAME_STRING_PARAM1 stays unset.
     */
    private void broadcastIntAndString(String cmd, int value, String value2) {
        Intent intentAction = new Intent();
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        intentAction.putExtra("EXTRA_NAME_INT_PARAM1", value);
        intentAction.putExtra("EXTRA_NAME_STRING_PARAM2", value2);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }

    /**
     * Builds the descrambler, the queues and the first pipe and registers the command receiver.
     * The dongle connection is not set up here; that waits for the first command. The filter also
     * admits CMD_CB_START_SCAN_RESULT, but onReceive acts only on
     * ACTION_MSG_TO_DONGLE_COM_SERVICE.
     */
    @Override
    public void onCreate() {

        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("onCreate");
        tuneChannelATSCJ83 = new com.torroza.tv.dongle.dvb.sdk.ui.player.e.TsDescrambler();
        getChannelExtendedInfoXmlString = new ConcurrentLinkedQueue<>();

        requestNetworkDongleDisconnect = new ConcurrentLinkedQueue<>();

        try {
            ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();

            pipeInputStream = new ParcelFileDescriptor.AutoCloseInputStream(fds[0]);
            tuneChannelIPTV = new ParcelFileDescriptor.AutoCloseOutputStream(fds[1]);


        } catch (IOException e) {
            e.printStackTrace();
        }
        removeChannelList = new onDongleGetIntegerData_2();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        filter.addAction("CMD_CB_START_SCAN_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(removeChannelList, filter);
    }

    /**
     * Binding is refused: the service leaves the foreground state and throws, so clients reach it
     * only through start intents and local broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        stopForeground(true);
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Puts the service in the foreground on every start. From Android O a notification channel is
     * created first, and from Android S a PendingIntent must declare its mutability, hence
     * FLAG_MUTABLE. Any failure is only logged, and START_STICKY asks the system to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String NOTIFICATION_CHANNEL_ID = "DongleCommunicationService";
            String channelName = "DongleCommunicationService";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = null;

                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(notificationChannel);
            }

            Intent notificationIntent = new Intent(this, TorrozaDongleInit.class);
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            }

            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(channelName)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(1, notification);
        } catch (Exception err) {
            String str = "startForegroundNotification: " + err.getMessage();
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);
        }

        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("onStartCommand");

        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    /**
     * Sends only the int command, as for video-view commands 913 and 904.
     */
    final void broadcastCommand(String cmd, int command) {
        Intent intentAction = new Intent();
        intentAction.setPackage(getPackageName());
        intentAction.setAction(cmd);

        intentAction.putExtra("EXTRA_NAME_INT_CMD", command);


        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAction);
    }

    /**
     * param3 goes under EXTRA_NAME_INT_PARAM2 and param5 under EXTRA_NAME_STRING_PARAM1.
     */
    final void broadcastCommandParams(String cmd, int command, int param1,  int param3, String param5) {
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
     * The Serializable travels under EXTRA_NAME_STRING_PARAM2, with both int params set to 0.
     */
    private void broadcastCommandSerializable(String cmd, int command, Serializable context) {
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
     * Stops polling: it clears both flags so createStreamTask may schedule again, cancels the task
     * with interruption and shuts the executor down. The executor takes no new tasks afterwards;
     * the next one comes only from setupDongleConnection.
     */
    private void stopTunerStatusTask() {

        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("stopTunerStatusTask()");
        getSession = false;
        getAboutDongleInfoXML = false;
        if (getAboutDongleInfo != null) {
            if (getCustomerVariation != null) {
                getCustomerVariation.cancel(true);
            }
            getAboutDongleInfo.shutdown();
        }
    }

    // Appends the given bytes to the end of the file.
    static void appendToFile(byte[] upgradeDataBuffer, File destination) {
        // Failures are only logged, so callers can't tell whether the bytes reached the file.
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(destination, true)) {
                fileOutputStream.write(upgradeDataBuffer);
            }
        } catch (Exception e) {
            String errorString = "Exception: " + e;
            if (FeatureGates.sdkDebugLogEnabled) {
                if (com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                   com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(errorString);
                }
            }

        }
    }

    // Leaves the multicast group and closes the socket.
    private void leaveMulticastGroup() {


        // Clearing iptvTestActive here means that each stop of the multicast source also ends the
        // IPTV test mode.
        iptvTestActive = false;
        if (null != multicastSocket && !multicastSocket.isClosed()) {

            if (FeatureGates.sdkDebugLogEnabled) {
                if (com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                   com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] Disconnecting");
                }
            }
            try {
                // isRecording holds the group joined in access$28100; a failure to leave is logged
                // and the socket is closed anyway.
                multicastSocket.leaveGroup(isRecording);
                if (FeatureGates.sdkDebugLogEnabled) {
                    if (com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                       com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] Left Multicast group");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                String errorString = "[MultiCast] Disconnected from server with error : " + ex.getMessage();
                if (FeatureGates.sdkDebugLogEnabled) {
                    if (com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                       com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(errorString);
                    }
                }
            }
            multicastSocket.close();
        }
    }

    /**
     * Closes without leaving the group. Closing a DatagramSocket that is already closed has no
     * further effect, so this may follow leaveMulticastGroup.
     */
    private static void closeMulticastSocket() {
        if (null != multicastSocket) {
            multicastSocket.close();
            if (FeatureGates.sdkDebugLogEnabled) {
                if (com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                   com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] Socket closed.");
                }
            }
        }
    }

	// Reads a pending CAS event from the dongle and forwards it as view messages or callbacks.
	static void access$27800(onDongleGetIntegerData data) {
		// Runs on the thread that delivered the CSW and clears tuneIPTVChannelLoop on every path,
		// so the next bit-4 CSW can start the next read.
		if (FeatureGates.sdkDebugLogEnabled
				&& com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
			com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("onGetCASEvent");
		}
		// The length request expects 8 bytes under protocol 2 and 6 otherwise. The length sits at
		// header bytes 4-7 or 4-5, while casType comes from header byte 2 and casParam from byte 3
		// in both layouts.
		int headerLength = data.deviceStatus.getDongleUsbProtocolVersion() == 2 ? 8 : 6;
		Bundle header = data.switchChannelDown.c_(data.casStatusMessages.buildCasLengthRequest(1, 0), headerLength);
		if (header.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
			byte[] headerData = header.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
			// Payload length: four bytes in mode 2, otherwise two bytes.
			byte[] lengthBytes = new byte[4];
			if (data.deviceStatus.getDongleUsbProtocolVersion() == 2) {
				lengthBytes[3] = headerData[7];
				lengthBytes[2] = headerData[6];
				lengthBytes[1] = headerData[5];
				lengthBytes[0] = headerData[4];
			} else {
				lengthBytes[3] = headerData[5];
				lengthBytes[2] = headerData[4];
				lengthBytes[1] = 0;
				lengthBytes[0] = 0;
			}
			int eventLength = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(lengthBytes);
			byte casType = headerData[2];
			byte casParam = headerData[3];
			// A positive length fetches an event body of exactly that size; a zero length is a
			// header-only event handled in the else branch. A false result on either request ends
			// the method with nothing broadcast.
			if (eventLength > 0) {
				Bundle event = data.switchChannelDown.c_(com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages.buildCasDataRequest(1,
						eventLength), eventLength);
				if (event.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
					byte[] eventData = event.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
					// eventData[1] selects the kind: 1 for CAS messages by casType, 6 for the
					// parental level, 16 for a status passed to the handler as type 203; other
					// kinds do nothing.
					byte eventKind = eventData[1];
					String text = "";
					if (eventKind == 1) {
						if (casType == 1) {
							// casType 1 sub-codes in eventData[3]: -2 and -1 become view command
							// 90 with param1 2 or 1 and casParam; the text codes store the text in
							// getMediaPlayerVersion and show it with command 91 unless it contains
							// "USBS"; codes 5 to 8 show fixed PIN messages with command 908.
							switch (eventData[3]) {
								case -2:
									data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 2, casParam, "");
									break;
								case -1:
									data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 1, casParam, "");
									break;
								case 0:
								case 11: {
									String mmiText = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextOfLength(eventData.length,
											eventData).trim();
									data.getMediaPlayerVersion = mmiText;
									data.tuneIPTVChannelLoop = false;
									if (!mmiText.contains("USBS")) {
										data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 91, 1, 0, mmiText);
									}
									break;
								}
								case 1:
									data.getMediaPlayerVersion = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextOfLength(eventData.length,
											eventData).trim();
									// For code 1, customers 152 and 184 get only the
									// CMD_CB_CAS_MMI_TEXT callback, without the on-screen text.
									if (data.deviceStatus.getDongleCustomer() != 152
											&& data.deviceStatus.getDongleCustomer() != 184) {
										String mmiText = data.getMediaPlayerVersion;
										data.tuneIPTVChannelLoop = false;
										if (!mmiText.contains("USBS")) {
											data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 91, 1, 0, mmiText);
										}
									}
									data.broadcastCallback("CMD_CB_CAS_MMI_TEXT", data.getMediaPlayerVersion);
									break;
								case 2:
								case 3:
								case 4: {
									data.broadcastCallback("CMD_CB_CAS_MMI_TEXT",
											data.getMediaPlayerVersion = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextOfLength(eventData.length,
													eventData).trim());
									String mmiText = data.getMediaPlayerVersion;
									data.tuneIPTVChannelLoop = false;
									if (!mmiText.contains("USBS")) {
										data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 91, 1, 0, mmiText);
									}
									break;
								}
								case 5:
									data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0, "Wrong CA PIN");
									break;
								case 6:
									data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0, "Modify successfully");
									break;
								case 7:
									data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0, "Incorrect old PIN");
									break;
								case 8:
									data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0, "CA PIN has been changed");
									break;
								default:
									break;
							}
						} else if (casType == 2) {
							byte code = eventData[3];
							// casType 2 shows its text with command 906, and only for codes 17 and
							// 18.
							if (code == 17 || code == 18) {
								String mmiText = data.getMediaPlayerVersion = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextOfLength(eventData.length,
										eventData).trim();
								data.tuneIPTVChannelLoop = false;
								data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 906, 0, 0, mmiText);
							}
						} else if (casType == 3) {
							// casType 3 passes only codes 32-34 and 48-50. The early return skips
							// the clear at the end of the method, so the flag is cleared just
							// before it.
							switch (eventData[3]) {
								case 32:
								case 33:
								case 34:
								case 48:
								case 49:
								case 50:
									break;
								default:
									data.tuneIPTVChannelLoop = false;
									return;
							}
							String mmiText = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextOfLength(eventData.length,
									eventData).trim();
							data.getMediaPlayerVersion = mmiText;
							data.tuneIPTVChannelLoop = false;
							if (!mmiText.contains("USBS")) {
								data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 91, 2, 0, mmiText);
							}
						} else if (casType == 4) {
							// casType 4 code 64: the fingerprint text from offset 4 is parsed
							// twice and sent both to the video view as command 907 and as
							// ACTION_CAS_FINGERPRINT_TEXT.
							if (eventData[3] == 64) {
								data.broadcastCommandSerializable("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 907,
										(Serializable) com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser.parseFingerprint(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(eventData,
												4)));
								data.broadcastCommandSerializable("ACTION_CAS_FINGERPRINT_TEXT", 907,
										(Serializable) com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser.parseFingerprint(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(eventData,
												4)));
							}
						} else if (casType == 6) {
							// casType 6 code 0: the screen message from offset 4 goes to the video
							// view as command 218.
							if (eventData[3] == 0) {
								data.broadcastCommandSerializable("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 218,
										(Serializable) com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser.parseScreenMessage(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(eventData,
												4)));
							}
						} else if (casType == 8) {
							// casType 8 stores the whole text first, then maps codes -128 to -122
							// to their callbacks; an unlisted code only updates
							// getMediaPlayerVersion.
							data.getMediaPlayerVersion = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextOfLength(eventData.length,
									eventData).trim();
							switch (eventData[3]) {
								case -128:
									data.broadcastCallbackTwoParams("CMD_CB_CAS_IMCL_TRANSMODE_ID", "2", data.getMediaPlayerVersion);
									break;
								case -127:
									if (FeatureGates.sdkDebugLogEnabled
											&& com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
										com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MMI-IMCL] force tune");
									}
									data.broadcastCallbackTwoParams("CMD_CB_CAS_IMCL_FORCE_TUNE", "", data.getMediaPlayerVersion);
									break;
								case -126:
									data.broadcastIntAndString("CMD_CB_CAS_IMCL_FORCE_REBOOT", 0, "");
									break;
								case -125:
									data.broadcastIntAndString("CMD_CB_CAS_IMCL_STB_PIN_RESET", 0, "");
									break;
								case -124:
									data.broadcastCommandSerializable("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 214,
											(Serializable) com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser.parseOsdMessage(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(eventData,
													4)));
									break;
								case -123:
									// The loop keeps the value of the last entry whose key
									// contains "message"; when no key matches, the callback
									// carries the empty text set above.
									for (Map.Entry<String, String> entry : com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser.parseMailMessage(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(eventData,
											4)).entrySet()) {
										if (entry.getKey().contains("message")) {
											text = String.valueOf(entry.getValue());
										}
									}
									data.broadcastIntAndString("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY", 0, text);
									break;
								case -122:
									data.broadcastIntAndString("CMD_CB_CAS_CG_FORCE_TUNE", 0,
											com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toTextFrom(eventData,
													4));
									break;
								default:
									break;
							}
						}
					} else if (eventKind == 6) {
						// Parental rating level
						byte level = eventData[2];
						// Only levels 1, 2, 4 and 8 have text; any other level shows "Client
						// Level: " with nothing after it.
						if (level == 1) {
							text = "G - General audience";
						} else if (level == 2) {
							text = "PG - Parental Guidance";
						} else if (level == 4) {
							text = "A - Over 18";
						} else if (level == 8) {
							text = "X - Erotic";
						}
						data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 908, 0, 0,
								"Client Level: ".concat(text));
					} else if (eventKind == 16) {
						byte[] valueBytes = new byte[4];
						if (data.deviceStatus.getDongleUsbProtocolVersion() == 2) {
							valueBytes[3] = eventData[6];
							valueBytes[2] = eventData[5];
							valueBytes[1] = eventData[4];
							valueBytes[0] = eventData[3];
						} else {
							valueBytes[3] = eventData[4];
							valueBytes[2] = eventData[3];
							valueBytes[1] = 0;
							valueBytes[0] = 0;
						}
						com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(valueBytes);
						byte status = eventData[2];
						// eventData[2] goes to the handler as the configId of type 203.
						data.sendDelayedMessage(203, status, 0, 0L);
					}
				}
			} else {
				// Header-only events use header byte 3: -1 sends command 90 for params 1, 2 and 4,
				// -2 sends it for param 1 only, and -123 hides the emergency mailbox.
				byte code = headerData[3];
				if (code == -1) {
					data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 1, casParam, "");
					data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 2, casParam, "");
					data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 4, casParam, "");
				} else if (code == -2) {
					data.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 90, 1, casParam, "");
				} else if (code == -123) {
					data.broadcastIntAndString("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE", 0, "hide");
				}
			}
		}
		// Reached on every path except the casType 3 early return, which clears the flag itself.
		data.tuneIPTVChannelLoop = false;
	}

  // Handles a tuner status response from the dongle (header 0xF6 0x02).
  static void access$27900(onDongleGetIntegerData service, byte[] response) {
    // Only replies starting 0xF6 0x02 are used; anything else queues a new status request (type
    // 112) after 2 s. Everything below runs only in mode 0, so other modes return without a
    // callback, and the lock and player-state tracking also need the stream loops running.
    if (response[0] == -10 && response[1] == 2) {
      if (service.getBouquetListXml == 0) {
        if (!service.getSdkVersion) {
          byte status = response[2];
          // Bit 0 of the status byte: signal lock
          if ((status & 0x01) == 0) {
            (service.performLOOPTest = new StringBuilder("<chChange>\n")).append("<ch status=\"1\" ");
            service.performLOOPTest.append(new StringBuilder("isFta=\"")
                .append(service.getNetworkDongleConnectInfo).append("\" ").toString());
            service.performLOOPTest.append("signalLock=\"0\" ");
            service.performLOOPTest.append("/>\n");
            service.performLOOPTest.append("</chChange>");
            String message = new StringBuilder("[Tuner Status] Tuner Status: NO SIGNAL Counter : ")
                .append(service.removeChannelByProgIdx).toString();
            if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
              com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
            }
            // Missed polls are counted in removeChannelByProgIdx. With lock believed, the callback
            // fires once the counter already exceeds 1, which is the third missed poll counting
            // from 0; without it, only when the counter is exactly 2, which handleChannelChange
            // sets after a failed lock. The callback clears the lock state and the counter keeps
            // growing past 2, so it fires once per loss.
            boolean wasLocked = service.tuneChannelIPTVByServiceId;
            if (wasLocked && service.removeChannelByProgIdx > 1
                || !wasLocked && service.removeChannelByProgIdx == 2) {
              service.tuneChannelIPTVByServiceId = false;
              service.broadcastCallback("CMD_CB_CHANGE_CHANNEL", service.performLOOPTest.toString());
            }
            service.removeChannelByProgIdx++;
          } else if (!service.tuneChannelIPTVByServiceId) {
            if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
              com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[Tuner Status] Tuner Status: OK");
            }
            service.tuneChannelIPTVByServiceId = true;
            service.removeChannelByProgIdx = 0;
            service.createStreamTask();
            (service.performLOOPTest = new StringBuilder("<chChange>\n")).append("<ch status=\"1\" ");
            service.performLOOPTest.append(new StringBuilder("isFta=\"")
                .append(service.getNetworkDongleConnectInfo).append("\" ").toString());
            service.performLOOPTest.append("signalLock=\"1\" ");
            service.performLOOPTest.append("/>\n");
            service.performLOOPTest.append("</chChange>");
            service.broadcastCallback("CMD_CB_CHANGE_CHANNEL", service.performLOOPTest.toString());
          }
          // Bit 2 of the status byte toggles the video view state
          if ((status & 0x04) != 0) {
            // Changes of bit 2 are tracked through destroyPlayer: command 89 when it rises and 88
            // when it falls, each carrying the stored CAS text unless that text contains "USBS".
            if (!service.destroyPlayer) {
              service.destroyPlayer = true;
              String playerVersion = service.getMediaPlayerVersion;
              service.tuneIPTVChannelLoop = false;
              if (!playerVersion.contains("USBS")) {
                service.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 89, 0, 0,
                    playerVersion);
              }
            }
          } else if (service.destroyPlayer) {
            service.destroyPlayer = false;
            String playerVersion = service.getMediaPlayerVersion;
            service.tuneIPTVChannelLoop = false;
            if (!playerVersion.contains("USBS")) {
              service.broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 88, 0, 0,
                  playerVersion);
            }
          }
        }
        // Bytes 3 and 4 are read unsigned for agc and snr, so a raw byte of -56 becomes 200.
        service.rebootDongle = response[3] & 0xff;
        service.isNetworkDongleConnected = response[4] & 0xff;
        int lock = response[2] & 1;
        // During a scan or OTA upgrade, byte 5 gives the scan state: 0 ends the scan, clears the
        // flag and queues type 113 after 500 ms; 1 queues the next poll (type 112) after 2 s.
        // Other values add no status attribute and queue nothing further.
        if (service.getAboutNetworkDongleInfo) {
          StringBuilder builder = new StringBuilder("<dongle_Scan>\n");
          service.performIPTVTest = builder;
          byte scanState = response[5];
          if (scanState == 0) {
            service.tuneChannelISDBT = "MSG_TUNER_SCAN_COMPLETE";
            builder.append(new StringBuilder("<scan status=\"").append(service.tuneChannelISDBT).append("\" ")
                .toString());
            service.getAboutNetworkDongleInfo = false;
            service.sendDelayedMessage(113, 0, 0, 500L);
          } else if (scanState == 1) {
            service.tuneChannelISDBT = "MSG_TUNER_SCAN_IN_PROGRESS";
            builder.append(new StringBuilder("<scan status=\"").append(service.tuneChannelISDBT).append("\" ")
                .toString());
            service.sendDelayedMessage(112, 0, 0, 2000L);
          }
          service.isNetworkDongle = response[6] & 0xff;
          // Frequency: 3 bytes, big endian
          byte[] freqBytes = new byte[4];
          freqBytes[3] = response[9];
          freqBytes[2] = response[8];
          freqBytes[1] = response[7];
          freqBytes[0] = 0;
          int freq = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(freqBytes);
          String freqMessage = "freqScan = ".concat(String.valueOf(freq));
          if (FeatureGates.sdkDebugLogEnabled
              && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(freqMessage);
          }
          // Symbol rate: 2 bytes, big endian
          byte[] srBytes = new byte[4];
          srBytes[3] = response[11];
          srBytes[2] = response[10];
          srBytes[1] = 0;
          srBytes[0] = 0;
          int symbolRate = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(srBytes);
          String srMessage = "srScan = ".concat(String.valueOf(symbolRate));
          if (FeatureGates.sdkDebugLogEnabled
              && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(srMessage);
          }
          // Byte 12 is read unsigned as the scan mode.
          int mode = response[12] & 0xff;
          String modeMessage = "modeScan = ".concat(String.valueOf(mode));
          if (FeatureGates.sdkDebugLogEnabled
              && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(modeMessage);
          }
          // TV channel count: 2 bytes, big endian
          byte[] tvBytes = new byte[4];
          tvBytes[3] = response[14];
          tvBytes[2] = response[13];
          tvBytes[1] = 0;
          tvBytes[0] = 0;
          int tvCount = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(tvBytes);
          // Radio channel count: 2 bytes, big endian
          byte[] radioBytes = new byte[4];
          radioBytes[3] = response[16];
          radioBytes[2] = response[15];
          radioBytes[1] = 0;
          radioBytes[0] = 0;
          int radioCount = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(radioBytes);
          service.performIPTVTest.append(new StringBuilder("lock=\"").append(lock).append("\" ").toString());
          service.performIPTVTest.append(new StringBuilder("agc=\"").append(service.rebootDongle).append("\" ")
              .toString());
          service.performIPTVTest.append(new StringBuilder("snr=\"").append(service.isNetworkDongleConnected)
              .append("\" ").toString());
          service.performIPTVTest.append(new StringBuilder("progress=\"").append(service.isNetworkDongle)
              .append("\" ").toString());
          service.performIPTVTest.append(new StringBuilder("freq=\"").append(freq).append("\" ")
              .toString());
          service.performIPTVTest.append(new StringBuilder("sr=\"").append(symbolRate).append("\" ")
              .toString());
          service.performIPTVTest.append(new StringBuilder("mode=\"").append(mode).append("\" ").toString());
          service.performIPTVTest.append(new StringBuilder("tv=\"").append(tvCount).append("\" ")
              .toString());
          service.performIPTVTest.append(new StringBuilder("radio=\"").append(radioCount)
              .append("\"/>\n").toString());
          service.performIPTVTest.append("</dongle_Scan>");
          // The scan XML and status go through DataHolder, as broadcastCallbackTwoParams does for
          // CMD_CB_START_SCAN_RESULT, and the XML is also kept in getDVBChListXmlString.
          service.broadcastCallbackTwoParams("CMD_CB_START_SCAN_RESULT",
              service.getDVBChListXmlString = service.performIPTVTest.toString(), service.tuneChannelISDBT);
          return;
        }
        (service.performIPTVTest = new StringBuilder("<dongle_Scan>\n")).append("<scan status=\"0\" ");
        // Outside a scan only lock, agc and snr carry live values; status is "0" and the other
        // attributes are fixed zeros.
        service.performIPTVTest.append(new StringBuilder("lock=\"").append(lock).append("\" ").toString());
        service.performIPTVTest.append(new StringBuilder("agc=\"").append(service.rebootDongle).append("\" ")
            .toString());
        service.performIPTVTest.append(new StringBuilder("snr=\"").append(service.isNetworkDongleConnected)
            .append("\" ").toString());
        service.performIPTVTest.append("progress=\"0\" ");
        service.performIPTVTest.append("freq=\"0\" ");
        service.performIPTVTest.append("sr=\"0\" ");
        service.performIPTVTest.append("mode=\"0\" ");
        service.performIPTVTest.append("tv=\"0\" ");
        service.performIPTVTest.append("radio=\"0\"/>\n");
        service.performIPTVTest.append("</dongle_Scan>");
        service.broadcastCallback("CMD_CB_GET_SIGNAL_STATUS",
            service.getDVBChListXmlString = service.performIPTVTest.toString());
        return;
      }
    } else {
      if (FeatureGates.sdkDebugLogEnabled
          && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("onGetTunerStatus: ERROR. Command from dongle is not a real tuner status. RE-ASK for tuner status.");
      }
      // The retry uses the same type 112 that drives scan polling, whether or not a scan runs.
      service.sendDelayedMessage(112, 0, 0, 2000L);
    }
  }

  // Resets the service state and re-requests the current channel from the dongle.
  static void access$28000(onDongleGetIntegerData service) {
    if (FeatureGates.sdkDebugLogEnabled
        && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
      com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("===== restToCurrentChannel");
    }
    // The multicast source and the pipe read side are torn down first; a RuntimeException from
    // closePipe stops the method before the zap.
    service.leaveMulticastGroup();
    closeMulticastSocket();
    closePipe();
    // The three flags put the service into the channel-change state: the loops may run, the reader
    // empties its queue instead of reading, and the status task pauses, until handleChannelChange
    // turns reading and polling back on.
    service.getSdkVersion = false;
    service.playDVRFile = false;
    service.getSession = false;
    com.torroza.tv.dongle.dvb.sdk.DongleConnection connection = service.switchChannelDown;
    com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets messages = service.TorrozaDongleInit;
    // The zap uses the program index in tuneChannelDVBT and expects a 4-byte reply. When the
    // result flag is false, the flags stay as set above and the pipe stays closed until a later
    // channel change succeeds.
    Bundle bundle = connection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildZapByProgramIndex(service.tuneChannelDVBT),
        4);
    if (bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
      service.handleChannelChange(bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
    }
  }

  // Joins the multicast group at the given address and port and starts the receiver thread.
  static void access$28100(onDongleGetIntegerData service, String address, int port) {
    String connectMessage = new StringBuilder("[MultiCast] Connecting to : ").append(address).append(":").append(port).toString();
    if (FeatureGates.sdkDebugLogEnabled
        && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
      com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(connectMessage);
    }
    try {
      // An earlier socket is closed first, so only one multicast socket is open at a time.
      closeMulticastSocket();
      (multicastSocket = new MulticastSocket(port)).setReuseAddress(true);
      // 481280 bytes is room for ten 48128-byte bulks.
      multicastSocket.setReceiveBufferSize(481280);
      if (SdkUtils.isSourceSpecific(address)) {
        if (FeatureGates.sdkDebugLogEnabled
            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
          com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] IGMP Format");
        }
        // For a source-specific address parts[0] is the source and parts[1] the group. The join
        // uses the group, or the source when the group is null, and the eth0 interface is set only
        // when a group exists. The source address is logged but never passed to the socket.
        String[] parts = SdkUtils.splitSourceGroup(address);
        String sourceAddress = parts[0];
        String groupAddress = parts[1];
        String groupMessage = "[MultiCast] Group Address: ".concat(String.valueOf(groupAddress));
        if (FeatureGates.sdkDebugLogEnabled
            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
          com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(groupMessage);
        }
        String sourceMessage = "[MultiCast] Source Address: ".concat(String.valueOf(sourceAddress));
        if (FeatureGates.sdkDebugLogEnabled
            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
          com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(sourceMessage);
        }
        service.isRecording = InetAddress.getByName(groupAddress != null ? groupAddress : sourceAddress);
        if (groupAddress != null) {
          try {
            NetworkInterface iface = NetworkInterface.getByName("eth0");
            if (iface == null) {
              if (FeatureGates.sdkDebugLogEnabled
                  && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] NetworkInterface.getByName('eth0') returned null");
              }
            } else {
              String ifaceMessage = new StringBuilder("[MultiCast] Interface Name : ").append(iface.getName())
                  .append(", Multicast: ").append(iface.supportsMulticast()).toString();
              if (FeatureGates.sdkDebugLogEnabled
                  && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(ifaceMessage);
              }
              multicastSocket.setNetworkInterface(iface);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        service.isRecording = InetAddress.getByName(address);
        if (FeatureGates.sdkDebugLogEnabled
            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
          com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] Normal Multicast");
        }
      }
      // A failure anywhere in this block is caught as IOException, which includes unknown hosts;
      // if the socket was already built, the receiver thread and createStreamTask still run below.
      multicastSocket.joinGroup(service.isRecording);
      if (FeatureGates.sdkDebugLogEnabled
          && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] Joined to Multicast group");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (multicastSocket != null) {
      if (FeatureGates.sdkDebugLogEnabled
          && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] Waiting for Multicast message...");
      }
      // The receiver thread is started before createStreamTask() is called.
      new onDongleGetIntegerData$4(service).start();
      service.createStreamTask();
    }
  }

    // Loopback test: writes a block of empty TS packets to the dongle, reads it back and logs the throughput.
    static void access$28200(onDongleGetIntegerData data) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("testLOOPStream");
        }
        new com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests();
        // 256 packets of 188 bytes, each starting with the 0x47 sync byte
        byte[] pattern = new byte[48128];
        Arrays.fill(pattern, (byte) 0);
        for (int packet = 0; packet < 256; packet++) {
            pattern[packet * 188] = 71;
        }
        byte[] defaultLengthCommand = com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests.buildStreamLengthCommand();
        byte[] lengthCommand = data.deviceStatus.getNewWayCBW() == 1
                ? com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests.buildNewCbwStreamLengthCommand() : defaultLengthCommand;
        // The stream length command depends on getNewWayCBW; a false result ends the test before
        // any data moves.
        if (!data.switchChannelDown.c_(lengthCommand, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            if (FeatureGates.sdkDebugLogEnabled
                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Sending LOOP setStreamLength failed!");
            }
            return;
        }
        byte[] writeHeader = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{},
                new byte[]{});
        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(writeHeader);
        boolean writeFlag = FeatureGates.packetDebugLogEnabled;
        long totalWriteMillis = 0L;
        int round = 0;
        int matchCount = 0;
        long totalReadMillis = 0L;
        // Twenty rounds: write the pattern, sleep 1 ms, read 48128 bytes back and compare them
        // with the pattern.
        while (round < 20) {
            long writeStart = System.currentTimeMillis();
            String lengthMessage = new StringBuilder("===== Sending LOOP stream length : ").append(48128).toString();
            if (FeatureGates.sdkDebugLogEnabled
                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(lengthMessage);
            }
            String headerMessage = String.format("====== Sending LOOP stream  = %s",
                    com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(writeHeader));
            if (FeatureGates.sdkDebugLogEnabled
                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(headerMessage);
            }
            if (!data.switchChannelDown.i_(writeHeader, pattern).getBoolean("DCM_RES_BUNDLE_KEY_RESULT")
                    && FeatureGates.sdkDebugLogEnabled
                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Sending IPTV stream failed 2!");
            }
            long writeEnd = System.currentTimeMillis();
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long readStart = System.currentTimeMillis();
            com.torroza.tv.dongle.dvb.sdk.DongleConnection communication = data.switchChannelDown;
            byte[] readHeader = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{},
                    new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(readHeader);
            boolean readFlag = FeatureGates.packetDebugLogEnabled;
            Bundle readResult = communication.c_(readHeader, 48128);
            if (!readResult.getBoolean("DCM_RES_BUNDLE_KEY_RESULT") && FeatureGates.sdkDebugLogEnabled
                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Getting IPTV stream failed !");
            }
            long readEnd = System.currentTimeMillis();
            byte[] received = readResult.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
            if (received == null) received = new byte[0];
            // copyOfRange pads a short or absent reply with zeros up to 48128 bytes, so the length
            // in the mismatch log is always 48128 and a short reply never matches the pattern.
            // Only matching rounds add to the time totals.
            if (!Arrays.equals(pattern, Arrays.copyOfRange(received, 0, 48128))) {
                String diffMessage = new StringBuilder("Data Different! (").append(48128).append(",")
                        .append(Arrays.copyOfRange(received, 0, 48128).length).append(")").toString();
                if (FeatureGates.sdkDebugLogEnabled
                        && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(diffMessage);
                }
                String sentDump = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.hexDump(pattern, 8);
                if (FeatureGates.sdkDebugLogEnabled
                        && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(sentDump);
                }
                String receivedDump = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.hexDump(received, 8);
                if (FeatureGates.sdkDebugLogEnabled
                        && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(receivedDump);
                }
            } else {
                matchCount++;
                totalWriteMillis += writeEnd - writeStart;
                totalReadMillis += readEnd - readStart;
            }
            StringBuilder builder = new StringBuilder();
            round++;
            // 48128 bytes are exactly 47 KiB, so 47000 divided by the ms of one transfer is KiB
            // per second: a 10 ms write gives 4700. Math.max keeps a 0 ms transfer from dividing
            // by zero. The values are joined with empty separators.
            String progressMessage = builder.append(round).append("  ")
                    .append(((double) writeEnd - writeStart) / 1000.0).append("")
                    .append(((double) readEnd - readStart) / 1000.0).append(" S, out : ")
                    .append(47000L / Math.max(1L, writeEnd - writeStart)).append("")
                    .append(47000L / Math.max(1L, readEnd - readStart)).append("").toString();
            if (FeatureGates.sdkDebugLogEnabled
                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(progressMessage);
            }
        }
        try {
            StringBuilder builder = new StringBuilder("Total - out : ");
            // The totals are KiB per second over the matching rounds: matchCount × 48128 × 1000 /
            // 1024 / total ms. With no matching round, or matching rounds that took 0 ms in total,
            // the division by zero is caught as ArithmeticException and no total is logged.
            long totalBytesMillis = matchCount * 48128L * 1000L;
            String totalMessage = builder.append(totalBytesMillis / 1024L / totalWriteMillis).append("").append(totalBytesMillis / 1024L / totalReadMillis).append("")
                    .toString();
            if (FeatureGates.sdkDebugLogEnabled
                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(totalMessage);
            }
            return;
        } catch (ArithmeticException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Stops the stream loops without touching the threads or the pipe; onDestroy sets the same
     * three flags itself.
     */
    static void access$28300(onDongleGetIntegerData data) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("stopWriteToDongle");
        }
        data.openCasMainMenu = false;
        data.playDVRFile = false;
        data.getSdkVersion = true;
    }

    /**
     * Gives the dongle callback access to the private broadcastIntAndString.
     */
    static void access$22400(onDongleGetIntegerData data, String cmd, int value, String value2) {
        data.broadcastIntAndString(cmd, value, value2);
    }

    // Pipe writer failed more than 10 times: the error count starts again before the stream
    // task is rebuilt.
    static void access$24700(onDongleGetIntegerData data) {
        data.pipeWriteErrorCount = 0;
    }

    // A CAS read is under way; access$27800 clears the flag on every path.
    static void access$25900(onDongleGetIntegerData data) {
        data.tuneIPTVChannelLoop = true;
    }

    /**
     * Queues type 501 at once with the production data bundle attached through setData. It uses
     * obtainMessage instead of sendDelayedMessage, so what stays 0 and arg2 and obj stay unset.
     */
    static void access$28400(onDongleGetIntegerData data, Bundle bundle) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("sendMessageDelayed 0");
        }
        Message message = data.enableRecording.obtainMessage();
        message.arg1 = 501;
        message.setData(bundle);
        data.enableRecording.sendMessageDelayed(message, 0L);
    }

    /**
     * Turns on the IPTV test mode that the reader thread checks; leaveMulticastGroup turns it off.
     */
    static void access$28500(onDongleGetIntegerData data) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("testIPTVStream");
        }
        data.iptvTestActive = true;
    }

    /**
     * Turns command broadcasts into dongle actions on the main thread, where LocalBroadcastManager
     * delivers them. It reads EXTRA_NAME_INT_CMD, two int params that default to 0 and a string
     * param kept in tuneChannelDVBC. Most commands only pass their params to the handler under a
     * message type, while a few call the connection directly.
     */
    public final class onDongleGetIntegerData_2 extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Any other action admitted by the filter, such as CMD_CB_START_SCAN_RESULT, is
            // ignored.
            if (action.equals("ACTION_MSG_TO_DONGLE_COM_SERVICE")) {
                setupDongleConnection();

                final int cmd = intent.getIntExtra("EXTRA_NAME_INT_CMD", 0);
                final int param1 = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                final int param2 = intent.getIntExtra("EXTRA_NAME_INT_PARAM2", 0);

                tuneChannelDVBC = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");

                String str = "onReceive Action ========= > " + action + " " + "cmdNameFromActivity : " + cmd;

                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                switch(cmd) {
                    // Four bundle ints, each cut to its low byte ((byte) 300 is 44), are sent on a
                    // new thread instead of the main thread.
                    case 207:
                    {
                        final Bundle bundleFK = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");
                        SdkUtils.F_(bundleFK);
                        boolean b = FeatureGates.casDebugLogEnabled;

                        Runnable updateUiRunnable = new Runnable() {
                            @Override
                            public final void run() {
                                int value0 = bundleFK.getInt("param0");
                                int value1 = bundleFK.getInt("param1");
                                int value2 = bundleFK.getInt("param2");
                                int value3 = bundleFK.getInt("param3");

                                com.torroza.tv.dongle.dvb.sdk.DongleConnection handler = switchChannelDown;
                                com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages status = casStatusMessages;
                                boolean flag = FeatureGates.packetDebugLogEnabled;
                                byte[] empty = {};
                                byte[] values = {(byte) value0, (byte) value1, (byte) value2, (byte) value3};
                                byte[] data = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
                                        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(empty,
                                                new byte[]{}), values);
                                com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(data);
                                boolean flag2 = FeatureGates.packetDebugLogEnabled;
                                handler.sendAndReceive(data, 0);
                            }
                        };

                        new Thread(updateUiRunnable).start();
                        break;
                    }

                    // Only queues type 208 with configId 1.
                    case 208:
                    {
                        boolean b = FeatureGates.casDebugLogEnabled;
                        sendDelayedMessage(208, 1, 0, 0L);
                        break;
                    }

                    case 305:
                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("===== CMD_START_IPTV_TEST");
                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28500(onDongleGetIntegerData.this);
                        break;

                    // The loopback test runs right here on the main thread, through all 20 rounds,
                    // before the receiver returns.
                    case 306:
                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("===== CMD_START_LOOP_TEST");
                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28200(onDongleGetIntegerData.this);
                        break;

                    // Zaps the current channel again through access$28000.
                    case 900:

                        str = "CMD_RESET_CURRENT_CHANNEL";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28000(onDongleGetIntegerData.this);
                        break;

                    // Stops the multicast source and closes the pipe read side but leaves the
                    // stream loops running.
                    case 901:

                        str = "CMD_VLC_STOP_PLAY";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        leaveMulticastGroup();
                        closeMulticastSocket();
                        closePipe();
                        break;

                    // Acts only while the stream loops still run: it stops them, the multicast
                    // source and polling, closes the pipe, then queues types 118 after 10 ms and
                    // 208 after 20 ms. A failure in closePipe throws before the two messages are
                    // queued.
                    case 904:

                        final String str6 = "CMD_VLC_DESTROY_PLAYER : " + getSdkVersion;

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str6);

                        if (!getSdkVersion) {
                            getSdkVersion = true;

                            leaveMulticastGroup();
                            stopTunerStatusTask();
                            com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28300(onDongleGetIntegerData.this);
                            closePipe();

                            sendDelayedMessage(118, 0, 0, 10L);
                            sendDelayedMessage(208, 1, 0, 20L);
                        }
                        break;

                    // Re-enables bulk reading without rebuilding the pipe or threads.
                    case 905:
                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("CMD_ALLOW_TO_WRITE_TO_GET_STREAM");

                        playDVRFile = true;
                        break;

                    // The new descrambler is used for later bulks and for the key material of
                    // recordings started afterwards.
                    case 914:
                        str = "===== CMD_REINIT_AUTH";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        tuneChannelATSCJ83 = new com.torroza.tv.dongle.dvb.sdk.ui.player.e.TsDescrambler();
                        break;

                    // IPTV by service id. On a dongle that is not a network dongle the stream
                    // comes from multicast (mode 1) using ipAddress and ipPort; on a network
                    // dongle it stays in mode 0. Type 807 is queued in both cases with param2 as
                    // flag.
                    case 915:
                    {
                        Bundle bundle2 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        str = "CMD_CHANGE_CHANNEL_TO_IPTV_SID : " + SdkUtils.F_(bundle2);

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        if (!deviceStatus.isNetworkDongle()) {
                            getBouquetListXml = 1;
                            com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28100(onDongleGetIntegerData.this,
                                    bundle2.getString("ipAddress"), bundle2.getInt("ipPort"));
                        } else {
                            getBouquetListXml = 0;
                        }

                        sendDelayedMessage(807, bundle2.getInt(""), param2, 0L);
                        break;
                    }

                    // Queues standby as type 118 at once.
                    case 118:

                        str = "CMD_TUNER_STANDBY";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(118, 0, 0, 0L);
                        break;

                    // Sent straight from the main thread; for example param1 258 becomes the bytes
                    // 0, 0, 1, 2.
                    case 204:
                    {
                        boolean b = FeatureGates.casDebugLogEnabled;
                        com.torroza.tv.dongle.dvb.sdk.DongleConnection handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages status = casStatusMessages;
                        byte[] empty = {};
                        // param1 as four big-endian bytes
                        byte[] values = {(byte) (param1 >> 24), (byte) (param1 >> 16),
                                (byte) (param1 >> 8), (byte) param1};
                        byte[] data = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
                                com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(empty,
                                        new byte[]{}), values);
                        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(data);
                        boolean flag = FeatureGates.packetDebugLogEnabled;
                        handler.sendAndReceive(data, 0);
                        break;
                    }

                    // param1 goes to buildRemoveMailCommand, sent from the main thread.
                    case 217:
                    {
                        boolean b = FeatureGates.casDebugLogEnabled;
                        com.torroza.tv.dongle.dvb.sdk.DongleConnection handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages status = casStatusMessages;
                        handler.sendAndReceive(
                                com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages.buildRemoveMailCommand(param1),
                                0);
                        break;
                    }

                    // Passed to the handler as type 101; callback cases 32 and 33 handle the
                    // channel list length and XML replies.
                    case 700:

                        final String str7 = "ACTION_GET_CHLIST_XML_CMD";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str7);

                        sendDelayedMessage(101, param1, param2, 0L);

                        break;

                    // Passed to the handler as type 103; callback cases 50 and 51 handle the
                    // channel info length and XML replies.
                    case 701:

                        final String str8 = "ACTION_GET_CHINFO_XML_CMD";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str8);

                        sendDelayedMessage(103, param1, param2, 0L);

                        break;

                    // Passed to the handler as type 105; callback cases 48 and 49 handle the EPG
                    // length and XML replies.
                    case 702:

                        final String str9 = "ACTION_GET_CHEPG_XML_CMD";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str9);

                        sendDelayedMessage(105, param1, param2, 0L);

                        break;

                    // Reads the tuner and scan keys of the bundle into fields, derives the scan
                    // type from setSearchType and queues the scan start after 100 ms with the scan
                    // type as configId. An absent setSearchType makes the hashCode call below
                    // throw NullPointerException.
                    case 703:
                    {
                        str = "ACTION_START_SCAN";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        Bundle show = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        getSatelliteListXmlString = TunerType.fromValue(show.getInt("setTunerType"));

                        getDVBChListVersionInt = TunerMode.fromValue(show.getInt("setTunerMode"));

                        getBouquetListXmlString = show.getInt("setBw");

                        sendIPTVChListXmlString = show.getInt("setSr");

                        getDVBChListVersionXmlString = show.getInt("setFreq");

                        getChannelEpgXmlString = show.getString("setSearchType");
                        isNetworkScan = show.getBoolean("networkScan", false);
                        getCustomerVariationXmlString = show.getInt("searchRange", 0);
                        getIPTVChListVersionInt = show.getInt("orderBy", 0);
                        getTransponderListXmlString = show.getInt("sortMode", 0);

                        // maps the search type to its index by hash code, then by equality
                        String searchType = getChannelEpgXmlString;
                        int searchIndex = -1;
                        // The hash switch only narrows the candidates and the equals check
                        // decides; when no check matches, searchIndex stays -1 and the scan type
                        // keeps its previous value.
                        switch (searchType.hashCode()) {
                            case -1081415738:
                                if (searchType.equals("manual")) {
                                    searchIndex = 0;
                                }
                                break;
                            case 110364:
                                if (searchType.equals("")) {
                                    searchIndex = 3;
                                }
                                break;
                            case 3005871:
                                if (searchType.equals("auto")) {
                                    searchIndex = 1;
                                }
                                break;
                            case 1843485230:
                                if (searchType.equals("network")) {
                                    searchIndex = 2;
                                }
                                break;
                            default:
                                break;
                        }

                        switch (searchIndex)
                        {
                            case 0:
                                getChannelInfoXmlString = 0;
                                break;

                            case 1:
                                getChannelInfoXmlString = 1;
                                break;

                            case 2:
                                getChannelInfoXmlString = 2;
                                break;

                            case 3:
                                getIPTVChListVersionXmlString = show.getInt("setPid");
                                break;

                            default:
                                break;
                        }

                        if (getChannelEpgXmlString.equals("")) {
                            sendDelayedMessage(115, getChannelInfoXmlString, 0, 100L);
                        } else {
                            sendDelayedMessage(110, getChannelInfoXmlString, 0, 100L);
                        }

                        break;
                    }

                    // Stop scan: scan type 3 with the remembered scan options goes to
                    // buildScanStartCommand. Only a true result clears the scan flag, so scan-mode
                    // polling goes on when the stop fails.
                    case 704:
                    {
                        str = "ACTION_STOP_SCAN";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getChannelInfoXmlString = 3;

                        com.torroza.tv.dongle.dvb.sdk.DongleConnection handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets commands = TorrozaDongleInit;
                        if(handler.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildScanStartCommand(
                                getChannelInfoXmlString,
                                isNetworkScan,

                                getCustomerVariationXmlString,
                                getIPTVChListVersionInt,
                                getTransponderListXmlString), 2).getBoolean("DCM_RES_BUNDLE_KEY_RESULT"))
                            getAboutNetworkDongleInfo = false;

                        break;
                    }

                    // Leaves scan mode and asks for status once at once through type 112.
                    case 705:

                        str = "ACTION_GET_SIGNAL_STATUS";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getAboutNetworkDongleInfo = false;
                        getChannelInfoXmlString = 3;
                        sendDelayedMessage(112, param1, param2, 0L);
                        break;

                    // Passed to the handler as type 119 with the event id and program index;
                    // callback cases 53 and 54 handle the replies.
                    case 706:

                        str = "ACTION_GET_CHEPG_EVENT_XML : Event_ID = " +
                                param1 +
                                " ProgIdx = " +
                                param2;

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(119, param1, param2, 0L);

                        break;

                    // Passed to the handler as type 121; callback cases 34 and 35 handle the
                    // bouquet list replies.
                    case 707:

                        str = "ACTION_GET_BQ_LIST_XML";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(121, param1, param2, 0L);
                        break;

                    // Passed to the handler as type 123; callback cases 36 and 37 handle the
                    // replies.
                    case 708:

                        str = "ACTION_GET_CH_BQ_LIST_XML";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(123, param1, param2, 0L);
                        break;

                    // Passed to the handler as type 709 with param1.
                    case 709:
                        str = "===== CMD_REMOVE_CH_LIST";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(709, param1, 0, 0L);
                        break;

                    // DVB-S scan setup. Search type "manual" gives scan type 0 and every other
                    // value 1; an absent setSearchType throws NullPointerException in the string
                    // switch. Absent keys fall back to the defaults given, centerFreq and bandFreq
                    // fall back to their current field values, and type 126 follows after 500 ms.
                    case 710:
                    {
                        str = "ACTION_START_SCAN_DVBS";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        Bundle show2 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        getChannelEpgXmlString = show2.getString("setSearchType");
                        switch (getChannelEpgXmlString)
                        {
                            case "manual":
                                getChannelInfoXmlString = 0;
                                break;

                            case "auto":
                                getChannelInfoXmlString = 1;
                                break;

                            default:
                                getChannelInfoXmlString = 1;
                                break;
                        }

                        startGetOTAFirmwareInfo = show2.getString("", "None");

                        stopDVBScan = show2.getString("polarity", "");

                        startAutomaticDVBS2Scan = show2.getString("lnbPower", "");

                        startManualDVBS2Scan = show2.getString("signalKhz", "");

                        setDVBTunerType = show2.getString("", "EAST");

                        startOtaDVBTScan = show2.getInt("satLongitude", 0);

                        setLCNNumber = show2.getInt("", 0);

                        getSignalStatusXml = show2.getInt("", 0);

                        getChannelListXml = show2.getInt("", 0);

                        getChannelInfoXml = show2.getInt("", 0);

                        getChannelBouquetListXml = show2.getInt("centerFreq", getChannelBouquetListXml);

                        getChannelExtendedInfoXml = show2.getInt("unicableSAT", 0);

                        getChannelEpgXml = show2.getInt("bandFreq", getChannelEpgXml);

                        startAutomaticDVBTScan = show2.getInt("diseqc11", 0);

                        startAutomaticDVBCScan = show2.getInt("diseqc12", 0);

                        startOtaDVBCScan = show2.getInt("usals1", 0);

                        startManualDVBCScan = show2.getInt("usals2", 0);

                        startManualDVBTScan = show2.getInt("usals3", 0);

                        startManualIPTVScan = show2.getInt("usals4", 0);

                        isNetworkScan = show2.getBoolean("networkScan", false);
                        getCustomerVariationXmlString = show2.getInt("searchRange", 0);
                        getIPTVChListVersionInt = show2.getInt("orderBy", 0);
                        getTransponderListXmlString = show2.getInt("sortMode", 0);

                        sendDelayedMessage(126, 0, 0, 500L);
                        break;
                    }

                    // Sets scan type 0 and sends the multicast protocol, address and port (default
                    // 1234) to the dongle directly from the main thread.
                    case 711:
                    {
                        getChannelInfoXmlString = 0;

                        Bundle show6 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");
                        int type = show6.getInt("multicastProtocol", 0);
                        String address = show6.getString("multicastAddress", "");
                        int port = show6.getInt("multicastPort", 1234);
                        com.torroza.tv.dongle.dvb.sdk.DongleConnection handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets commands = TorrozaDongleInit;
                        handler.sendAndReceive(
                                com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildIptvChannelCommand(type,
                                        address, port), 2);
                        break;
                    }

                    // IPTV by program index; the mode is chosen as in command 915, then type 802
                    // follows with progIdx.
                    case 911:
                    {
                        final Bundle bundle = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        str = "CMD_CHANGE_CHANNEL_TO_IPTV : " + SdkUtils.F_(bundle);

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        int index = bundle.getInt("progIdx");
                        if (!deviceStatus.isNetworkDongle()) {
                            getBouquetListXml = 1;
                            com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28100(onDongleGetIntegerData.this,
                                    bundle.getString("ipAddress"), bundle.getInt("ipPort"));
                        } else {
                            getBouquetListXml = 0;
                        }

                        sendDelayedMessage(802, index, param2, 0L);
                        break;
                    }

                    // The dongle is gone: polling stops, the stream flags are set to stopped, and
                    // live stream threads are interrupted.
                    case 99999:
                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("===== MSG_DONGLE_HAS_BEEN_DISCONNECTED");

                        stopTunerStatusTask();
                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28300(onDongleGetIntegerData.this);
                        stopStreamThreads();

                        if (!getSdkVersion) {
                            getSdkVersion = true;
                            broadcastCommand("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 904);
                        }
                        break;

                    // Passed to the handler as type 128 with both params.
                    case 128:
                        str = "ACTION_TUNER_SET_MODE";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(128, param1, param2, 0L);
                        break;

                    case 129:

                        str = "===== CMD_CH_LIST_IPTV_DATA";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);
                        break;

                    case 130:

                        str = "===== CMD_CH_LIST_IPTV_VERSION";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);
                        break;

                    // Sends param1 then param2 as eight bytes from the main thread; for example 1
                    // and 5 give 0, 0, 0, 1, 0, 0, 0, 5.
                    case 131:
                    {
                        str = "CMD_TUNER_SET_LCN_NUMBER : param1FromActivity = " +
                                param1 +
                                " param1FromActivity = " +
                                param2;

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        com.torroza.tv.dongle.dvb.sdk.DongleConnection handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets commands = TorrozaDongleInit;
                        boolean flag = FeatureGates.packetDebugLogEnabled;
                        byte[] empty = {};
                        // param1 and param2 as four big-endian bytes each
                        byte[] values = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
                                new byte[]{(byte) (param1 >> 24), (byte) (param1 >> 16), (byte) (param1 >> 8),
                                        (byte) param1},
                                new byte[]{(byte) (param2 >> 24), (byte) (param2 >> 16),
                                        (byte) (param2 >> 8), (byte) param2});
                        byte[] data = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
                                com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(empty,
                                        new byte[]{}),
                                values);
                        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(data);
                        boolean flag2 = FeatureGates.packetDebugLogEnabled;
                        handler.sendAndReceive(data, 0);

                        break;
                    }

                    // Production mode and production report go to the handler as types 500 and 502
                    // with param1.
                    case 500:

                        str = "===== CMD_PRODUCTION_MODE : " + param1;

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(500, param1, 0, 0L);

                        break;

                    // The data block reaches the handler with its bundle attached, through
                    // access$28400.
                    case 501:
                    {
                        str = "===== CMD_PRODUCTION_SEND_DATA_BLOCK";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        final Bundle bundlePS = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");
                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28400(onDongleGetIntegerData.this, bundlePS);

                        break;
                    }

                    case 502:
                        str = "===== CMD_PRODUCTION_REPORT";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(502, param1, 0, 0L);
                        break;

                    // Each channel change command below sets the same three flags and mode 0
                    // before it queues its handler type; handleChannelChange turns reading and
                    // polling back on when the dongle confirms the change.
                    case 800:

                        str = "ACTION_CHANGE_CHANNEL_UP";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        sendDelayedMessage(87, param1, param2, 0L);
                        break;

                    case 801:

                        str = "ACTION_CHANGE_CHANNEL_DOWN";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        sendDelayedMessage(86, param1, param2, 0L);
                        break;

                    case 802:

                        str = "ACTION_CHANGE_CHANNEL_BY_PROGIDX : ProgIDX " + param1;

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        sendDelayedMessage(802, param1, param2, 0L);
                        break;

                    // OTT playback makes no dongle zap. Mode 2 makes the reader loop skip all
                    // dongle reads, the URL is stored for getOttChannelUrl, and the fixed FTA and
                    // locked change XML goes out at once.
                    case 803:
                    {
                        final Bundle bundle3 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        str = "CMD_CHANGE_CHANNEL_TO_OTT : " + SdkUtils.F_(bundle3);

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 2;
                        ottChannelUrl = bundle3.getString("playUrl");

                        broadcastCallback("CMD_CB_CHANGE_CHANNEL", channelChangeXml);
                        break;
                    }

                    // Customer variation set and get go to the handler as types 805 and 806 with
                    // param1; callback case 66 handles the reply of a get.
                    case 805:
                        str = "===== CMD_SET_CUSTOMER_VARIATION";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(805, param1, 0, 0L);
                        break;

                    case 806:
                        str = "===== CMD_GET_CUSTOMER_VARIATION";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        sendDelayedMessage(806, param1, 0, 0L);
                        break;

                    case 807:

                        str = "ACTION_CHANGE_CHANNEL_BY_SID : SID " + param1;

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        sendDelayedMessage(807, param1, param2, 0L);
                        break;

                    case 808:

                        str = "CMD_CHANGE_CHANNEL_BY_PROGIDXAND_PID : ProgIDX " +
                                param1 +
                                " Pid : " +
                                param2;

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        sendDelayedMessage(808, param1, param2, 0L);
                        break;

                    case 809:

                        str = "CMD_CHANGE_CHANNEL_BY_SID_AND_PID : SID " +
                                param1 +
                                " Pid : " +
                                param2;

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        sendDelayedMessage(809, param1, param2, 0L);
                        break;

                    // Recording start and stop call setRecording on the main thread while the
                    // writer thread keeps feeding chunks.
                    case 810:
                        str = "===== CMD_ENABLE_RECORDING";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        setRecording(true);
                        break;

                    case 811:
                        str = "===== CMD_DISABLE_RECORDING";

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        setRecording(false);
                        break;

                    // The path comes from EXTRA_NAME_STRING_PARAM1, which every command stores in
                    // tuneChannelDVBC.
                    case 812:
                        str = "===== CMD_SET_RECORDING_PATH : " + tuneChannelDVBC;

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        setRecordingFilePath(tuneChannelDVBC);
                        break;

                    // DVR-file playback: mode 4, the path stored for getPlaybackFilePath, and the
                    // fixed change XML sent at once.
                    case 813:
                    {
                        final Bundle bundle4 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        str = "CMD_CHANGE_CHANNEL_TO_DVR_FILE : " + SdkUtils.F_(bundle4);

                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 4;
                        playbackPath = bundle4.getString("filePath");

                        broadcastCallback("CMD_CB_CHANGE_CHANNEL", channelChangeXml);
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Writer thread: it takes bulks from the queue, descrambles them unless the stream mode read
     * at construction is 1, records them while recording is on, and writes them into the pipe. The
     * loop runs while getSdkVersion is false and polls an empty queue again at once without
     * sleeping. A NullPointerException is logged and the loop goes on; any exception other than
     * IOException ends the thread through RuntimeException.
     */
    final class onDongleCommunicationStatus extends Thread {
        private int streamMode;

        onDongleCommunicationStatus() {
            // Read once, so a changed clear-stream setting takes effect only in a new writer
            // thread.
            streamMode = deviceStatus.getClearFtaStream();
        }

        @Override
        public final void run() {
            // The try statement is the whole loop body, so each caught exception ends only the
            // current pass, except the generic catch, which rethrows.
            while (!getSdkVersion) try {
                videoBulk = getChannelExtendedInfoXmlString.poll();
                if (videoBulk != null) {
                    if (streamMode == 1) {
                        decryptedBulk = videoBulk;
                    } else {
                        decryptedBulk = tuneChannelATSCJ83.descramble(videoBulk);
                    }

                    if (decryptedBulk.length > 0) {
                        // Recording takes one of four paths from the two switches: HLS segments or
                        // a single file, and the descrambled bulk (destroy true) or the raw bulk.
                        if ( recordingActive ) {
                            // Free space is checked for every bulk; below 100 MiB the user is told
                            // and recording stops, and setRecording flushes any HLS leftovers.
                            if (hasEnoughFreeSpace(getRecordingFilePath())) {
                                if (startUpdateDongleFromFile) {
                                    if (destroy) writeRecordingChunk(decryptedBulk);
                                    else writeRecordingChunk(videoBulk);
                                } else {
                                    if (destroy) appendToFile(decryptedBulk, recordingFile);
                                    else appendToFile(videoBulk, recordingFile);
                                }
                            } else { // Not enough storage for recording
                                broadcastCommandParams("ACTION_MSG_TO_DONGLE_VIDEO_VIEW",
                                        908, 0, 0,
                                        "USB storage is full! Recording is stopping.");
                                setRecording(false);
                            }
                        }
                        // The pipe gets the descrambled bulk whatever was recorded.
                        tuneChannelIPTV.write(decryptedBulk);
                        tuneChannelIPTV.flush();
                    }
                }
            } catch (IOException e) {
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("IOException !!! write failed: EPIPE (Broken pipe) ??");
                // IOExceptions from the pipe and from the recording files are counted together.
                // The first rebuild happens on the 12th failure, since counts 0 to 10 pass, and
                // later ones on every 11th, since the reset is followed by the increment. The
                // rebuild runs on this thread, which is alive, so this writer keeps running.
                if (pipeWriteErrorCount > 10) {
                    onDongleGetIntegerData.access$24700(onDongleGetIntegerData.this);
                    createStreamTask();
                }
                pipeWriteErrorCount++;
            } catch (NullPointerException e) {
                // The queue can hand out null, which the check above filters, so this logging
                // tells apart a null bulk from a bulk that left decryptedBulk empty.
                if (videoBulk != null) {
                    if (decryptedBulk.length == 0 && FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("NullPointerException !!! decryptedBulkByteArray.length is ZERO");
                } else {
                    if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("EXCEPTION !!! videoBulkFromQueue is NULL");
                }
                e.printStackTrace();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } try {
                getChannelExtendedInfoXmlString.clear();
                tuneChannelIPTV.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Reader: at start it turns reading on, marks the first bulk for skipping, and builds a new
     * descrambler and queue, then loops while getSdkVersion is false. In mode 1 it forwards queued
     * outgoing data through i_ and pauses status polling; in mode 2 it does nothing else in that
     * pass. Otherwise, and also after the mode 1 step, it reads a 48128-byte bulk while the lock
     * flag and the reader gate are set, and empties the queue while the gate is closed.
     */
    public final class onDongleCommunicationStatusHelpText implements Runnable {
        @Override
        public final void run() {
            String msg = "===== GetStreamRunnable = " + getSdkVersion;
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(msg);
            playDVRFile = true;
            setCustomerVariation = true;
            factoryResetAndRebootDongle = false;
            // The new descrambler also changes the key material for any recording key computed
            // after this point.
            tuneChannelATSCJ83 = new com.torroza.tv.dongle.dvb.sdk.ui.player.e.TsDescrambler();
            getChannelExtendedInfoXmlString = new ConcurrentLinkedQueue<>();
            while (!getSdkVersion) {
                Bundle result;
                byte[] ctrlPoint;
                // One queued item is sent per pass, and the same pass goes on to the lock check
                // below.
                if (getBouquetListXml == 1) {
                    getSession = false;
                    if (!requestNetworkDongleDisconnect.isEmpty()) {
                        byte[] writeData = requestNetworkDongleDisconnect.poll();
                        ctrlPoint = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
                        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(ctrlPoint);
                        if (iptvTestActive) ctrlPoint = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
                        result = switchChannelDown.i_(ctrlPoint, writeData);
                        if (!result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT"))
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Sending IPTV stream failed !");
                    }
                }
                // Mode 2 passes touch neither the dongle nor the queue.
                if (getBouquetListXml == 2) continue;
                // Without lock nothing is read or cleared, and the loop goes straight to the next
                // pass.
                if (tuneChannelIPTVByServiceId) {
                    if (playDVRFile) {
                        ctrlPoint = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
                        if (iptvTestActive) ctrlPoint = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
                        result = switchChannelDown.c_(ctrlPoint, 48128);
                        if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                            factoryResetAndRebootDongle = false;
                            // Skip the first bulk
                            if (setCustomerVariation) {
                                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("===== Skipping 1st bulk");
                                setCustomerVariation = false;
                            } else {
                                // Each kept bulk is queued for the writer before its extra CSW is
                                // parsed, so the time and OTA checks in handleExtraCsw run once
                                // per bulk.
                                getChannelExtendedInfoXmlString.add(result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
                                handleExtraCsw(result.getByteArray("DCM_RES_BUNDLE_KEY_EXTRACSW"));
                                openCasMainMenu = true;
                            }
                        }
                        else factoryResetAndRebootDongle = true;
                    } else { // Purge older stream not yet consumed
                        getChannelExtendedInfoXmlString.clear();
                        factoryResetAndRebootDongle = false;
                    }
                }
            }
        }
    }
}
