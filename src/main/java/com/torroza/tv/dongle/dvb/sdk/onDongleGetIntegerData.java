package com.torroza.tv.dongle.dvb.sdk;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

public class onDongleGetIntegerData extends Service {
    private static String getPackageName;
    static File onDongleCommunicationStatusHelpText_3;
    static boolean onDongleGetIntegerData_3;
    private static onDongleCommunicationStatus onGetBouquetListXml_2;
    private static FileInputStream onGetChannelExtInfoXml;
    static MulticastSocket onGetSignalStatus;
    private static String restartServices;
    private static String startOTAFirmware;
    private static String onDongleUpgradeStatus;
    private static String onGetAboutDongleXml;
    private static long setAdvert;
    byte[] TorroZaDongleInitListener_2;
    private Thread confirmRemoveChannel;
    private ScheduledExecutorService getAboutDongleInfo;
    int getBouquetListXmlString;
    int getChannelBouquetListXml;
    int getChannelEpgXml;
    int getChannelExtendedInfoXml;
    private ConcurrentLinkedQueue<byte[]> getChannelExtendedInfoXmlString;
    int getChannelInfoXml;
    int getChannelInfoXmlString;
    int getChannelListXml;
    private ScheduledFuture<?> getCustomerVariation;
    TunerMode getDVBChListVersionInt;
    int getDVBChListVersionXmlString;
    String getDVBChListXmlString;
    int getIPTVChListVersionXmlString;
    String getMediaPlayerVersion;
    private Runnable getProductionReport;
    TunerType getSatelliteListXmlString;
    int getSignalStatusXml;
    byte[] onGetChannelListXml_2;
    StringBuilder performIPTVTest;
    StringBuilder performLOOPTest;
    private onDongleGetIntegerData_2 removeChannelList;
    ConcurrentLinkedQueue<byte[]> requestNetworkDongleDisconnect;
    int sendIPTVChListXmlString;
    String setDVBTunerType;
    int setLCNNumber;
    private com.torroza.tv.dongle.dvb.sdk.cas.onGetChannelListXml setProductionMode;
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
    com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText switchChannelDown;
    private com.torroza.tv.dongle.dvb.sdk.ui.player.e.TorroZaDongleInitListener tuneChannelATSCJ83;
    int tuneChannelATSCVSB8;
    String tuneChannelDVBC;
    int tuneChannelDVBS;
    int tuneChannelDVBT;
    OutputStream tuneChannelIPTV;
    private int onGetChannelEpgXml = 0;
    private final byte[] onGetScanResultXml = new byte[4];
    private final byte[] onSwitchChannel = new byte[4];
    private final byte[] onDongleUpgradeStatusHelpText = new byte[4];
    private final byte[] getInstance = new byte[4];
    final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onUpgradeStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();
    final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText TorrozaDongleInit = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText();
    final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus onUpgradeStatusHelpText = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus();
    private final com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml initUsbDongleCommunication = new com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml();
    final com.torroza.tv.dongle.dvb.sdk.messages.TorroZaDongleInitListener initNetworkDongleCommunication = new com.torroza.tv.dongle.dvb.sdk.messages.TorroZaDongleInitListener();
    final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData isServicesRunning = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData();
    boolean onDongleCommunicationStatus_3 = false;
    boolean onGetChannelBouquetListXml = false;
    String onGetChannelInfoXml_2 = "<chChange>\n    <ch status=\"1\" signalLock=\"1\" isFta=\"1\" />\n    </chChange>";
    private final AtomicInteger ReConnectToNetworkDongle = new AtomicInteger(0);
    private final Object setCustomObjectListener = new Object();
    /**
     * Both flags are copied once per instance at construction. Later changes to the static sources
     * do not reach an instance that already exists.
     */
    private final boolean startUpdateDongleFromFile = com.torroza.tv.dongle.TorroZaDongleInitListener.onGetBouquetListXml;
    private final boolean destroy = com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelBouquetListXml;
    /**
     * Holds chunks until about 8 s accumulate, then is written out as one segment.
     */
    private final ByteArrayOutputStream sendOTAModeNVersions = new ByteArrayOutputStream();  // 动态缓冲区
    private long stopOTAFirmware = 0L;  // 当前分片累计的毫秒数
    int getBouquetListXml = 0;
    private String startGetOTAFirmwareInfo = "";
    int getSignalStatus = 0;
    private int switchChannelUp = 0;
    int tuneToDVBsTp = 0;
    int tuneChannelByProgIdxAndPid = 0;
    int tuneChannelByProgIdx = 0;
    String tuneChannelISDBT = "";
    int setSatelliteConfig = 0;
    boolean tuneIPTVChannelLoop = false;
    private final int tuneChannelIPTVByProgramIdx;
    boolean tuneChannelIPTVByServiceId;
    private boolean tuneIPTVChannel;
    int removeChannelByProgIdx;
    private final int tuneOTTChannel;
    private final int lnbTestMode;
    private boolean playDVRFile;
    boolean openCasMainMenu;
    private boolean getAboutDongleInfoXML;
    boolean getSdkVersion;
    boolean destroyPlayer;
    boolean getSession;
    private boolean setCustomerVariation;
    private boolean factoryResetAndRebootDongle;
    int isNetworkDongleConnected;
    int rebootDongle;
    int isNetworkDongle;
    private int getSpeedTestMbps;
    boolean getAboutNetworkDongleInfo;
    int getCustomerVariationXmlString;
    int getIPTVChListVersionInt;
    int getTransponderListXmlString;
    int getNetworkDongleConnectInfo;
    private String getChannelEpgXmlString;
    private final Handler enableRecording;
    private boolean setRecordingPath;
    private boolean getAdvertStatus;
    private InetAddress isRecording;

    static {
        new File("/data/data/com.torroza.tv.dongle/cache/grab_TO_dongle.ts");
        onDongleUpgradeStatus = "";
        onGetAboutDongleXml = "";
        setAdvert = 0L;
    }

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
        enableRecording = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        setRecordingPath = false;
        getAdvertStatus = false;
        isRecording = null;
    }

    public static boolean onGetChannelListXml() {
        return onDongleGetIntegerData_3;
    }

    // 由设备状态信息拼出录制密钥
    public static String onDongleGetIntegerData() {
        com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus status = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();
        // The key is the status values joined in a fixed order, with onGetChannelExtInfoXml taken
        // three times. Any change to the order or count yields a different string and so a
        // different key.
        return new StringBuilder().append(status.onGetChannelExtInfoXml()).append(status.onGetChannelExtInfoXml())
                .append(status.onGetChannelExtInfoXml()).append(status.TorrozaDongleInit()).append(status.getInstance())
                .toString();
    }

    public static String TorroZaDongleInitListener() {
        String playbackFilePath = "getPlaybackFilePath = " + onGetAboutDongleXml;
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(playbackFilePath);
        }
        return onGetAboutDongleXml;
    }

    public static boolean onGetChannelListXml(String fileURL) {
        try {
            String path = fileURL;
            // The path is cut just after "DVR/" so StatFs queries the existing recording
            // directory. For example, "/sdcard/DVR/show.ts" becomes "/sdcard/DVR/".
            int index = fileURL.indexOf("DVR/");
            if (index != -1) {
                path = fileURL.substring(0, index + 4);
            }
            StatFs stat = new StatFs(path);
            long availableBytes = stat.getAvailableBytes();
            // The threshold is 100 * 1024 * 1024 = 104857600 bytes. The method returns true only
            // at or above it, and false on low space or any exception, including a path StatFs
            // rejects.
            if (availableBytes >= 100 * 1024 * 1024) {
                return true;
            } else {
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("No free space!");
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static void onDongleGetIntegerData(String fileURL) {
        String dirPath = fileURL;
        int dotIndex = fileURL.lastIndexOf(".");
        // A dot at index 0 or no dot keeps the whole string. Otherwise the extension is stripped
        // to name a directory: "/sdcard/DVR/show.ts" gives "/sdcard/DVR/show/playlist.m3u8" and
        // ".../show/playlist.ts".
        if (dotIndex > 0) {
            dirPath = fileURL.substring(0, dotIndex);
        }
        File dir = new File(dirPath);
        // 检查是否存在
        if (!dir.exists()) {
            // A failed mkdirs is only logged. The paths below are set either way, and later file
            // opens fail if the directory is missing.
            boolean isCreated = dir.mkdirs();
            if (isCreated) {
                String message = "Directory created: " + dirPath;
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                }
            } else {
                String message = "Failed to create directory: " + dirPath;
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                }
            }
        } else {
            String message = "Directory already exists: " + dirPath;
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
            }
        }

        getPackageName = dirPath + "/";
        restartServices = getPackageName + "playlist.m3u8";
        startOTAFirmware = getPackageName + "playlist.ts";
        String message = "OUTPUT_DIR = " + getPackageName;
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
        }
        message = "PLAYLIST_FILE = " + restartServices;
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
        }
        message = "TS_FILE = " + startOTAFirmware;
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
        }
        // Setting this is what lets the null checks in TorroZaDongleInitListener(boolean) and
        // onDongleCommunicationStatus() pass.
        onDongleCommunicationStatusHelpText_3 = new File(startOTAFirmware);
    }

    public static String onDongleCommunicationStatus() {
        if (onDongleCommunicationStatusHelpText_3 == null) {
            // When unset, this returns a help string rather than null, so callers cannot test for
            // null.
            return "Recording Path is null. Use setRecordingFilePath to set it up;";
        } else {
            return onDongleCommunicationStatusHelpText_3.getPath();
        }
    }

    public static String onDongleCommunicationStatusHelpText() {
        String message = "getOTTChannelUrl = " + onDongleUpgradeStatus;
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
        return onDongleUpgradeStatus;
    }

    public final void TorroZaDongleInitListener(boolean isRecording) {
        // Precondition: a recording path must be set first. On this early return the recording
        // flag is left as it was.
        if (onDongleCommunicationStatusHelpText_3 == null) {
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Recording Path is null. Use setRecordingFilePath to set it up before start");
            return;
        }
        if (isRecording)
            try {
                if (startUpdateDongleFromFile) {
                    // FileWriter without append truncates the playlist. Each start therefore
                    // begins a fresh list with media sequence 0.
                    try (Writer writer = new BufferedWriter(new FileWriter(restartServices))) {
                        writer.write("#EXTM3U\n");                   // HLS 播放列表文件标识
                        writer.write("#EXT-X-VERSION:3\n");           // 使用 HLS 版本 3
                        writer.write("#EXT-X-PLAYLIST-TYPE:VOD\n");  // 点播播放列表类型
                        writer.write("#EXT-X-TARGETDURATION:8\n");    // 最大分片时长 8 秒
                        writer.write("#EXT-X-MEDIA-SEQUENCE:0\n");    // 分片起始序列号
                    }
                }

                // 生成录制密钥并加密
                var decryptKey = onDongleGetIntegerData();
                byte[] encryptedKey = com.torroza.tv.dongle.dvb.sdk.ui.player.e.TorroZaDongleInitListener.onDongleCommunicationStatusHelpText(decryptKey,
                        tuneChannelATSCJ83.onDongleCommunicationStatusHelpText());

                // 准备录制文件路径
                var buckets = "Start recording to = " + onDongleCommunicationStatusHelpText_3;
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(buckets);
                // When HLS output is off, the encrypted key goes with the single TS file to the
                // two-argument onDongleCommunicationStatus. In HLS mode segment 0 carries it
                // instead.
                if (!startUpdateDongleFromFile) {
                    onDongleCommunicationStatus(encryptedKey, onDongleCommunicationStatusHelpText_3);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the parameter is set to false, so the shared flag below records
                // that recording did not start.
                isRecording = false;
            }
        // This flag is static, so one instance's start or stop is what every caller of
        // onGetChannelListXml() sees.
        onDongleGetIntegerData.onDongleGetIntegerData_3 = isRecording; // 记录录制状态
    }

    public final void onDongleGetIntegerData(byte[] chunk) throws Exception {
        // Empty input is rejected before the timer or buffer change.
        if (chunk == null || chunk.length == 0) {
            throw new IllegalArgumentException("Chunk data is empty or null");
        }

        // 计算当前块的播放时间（按每 MB 约 1 秒估算）
        long chunkDuration = Math.round((chunk.length / (1024.0 * 1024.0)) * 1000);
        stopOTAFirmware += chunkDuration;

        // 将分块数据添加到动态缓冲区
        sendOTAModeNVersions.write(chunk);

        // The 8000 ms threshold matches the TARGETDURATION:8 header. The last chunk can overshoot
        // it, and the whole overshoot goes into the same segment.
        if (stopOTAFirmware >= 8000L) {
            // 达到 8 秒，写入文件
            int segmentIndex = ReConnectToNetworkDongle.getAndIncrement();
            String segmentFileName = String.format("%d.ts", segmentIndex);
            // getPackageName must already be set by onDongleGetIntegerData(String). Otherwise
            // string concatenation yields "null0.ts" in the working directory.
            String segmentFilePath = getPackageName + segmentFileName;

            try (OutputStream outputStream = new FileOutputStream(segmentFilePath)) {
                // Only segment 0 starts with the encrypted key, and only when destroy is false. In
                // that file the key bytes come before the TS data, so a reader of 0.ts must skip
                // them first.
                if (!destroy && segmentIndex == 0) {
                    // 仅在第一个分片中写入加密密钥
                    var encryptedKey = com.torroza.tv.dongle.dvb.sdk.ui.player.e.TorroZaDongleInitListener.onDongleCommunicationStatusHelpText(onDongleGetIntegerData(),
                            tuneChannelATSCJ83.onDongleCommunicationStatusHelpText());
                    outputStream.write(encryptedKey);
                    outputStream.flush();
                        String message = "Encrypted key written to " + segmentFilePath;
                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                }

                // 写入缓冲区数据
                sendOTAModeNVersions.writeTo(outputStream);
                outputStream.flush();

                    String message = "Segment data written to " + segmentFilePath;
                    if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
            }

            // 重置缓冲区和计时器
            sendOTAModeNVersions.reset();
            stopOTAFirmware = 0;

            // 更新 .m3u8 播放列表文件
            synchronized (setCustomObjectListener) {
                // Append mode adds to the header written when recording starts. Opening it without
                // append would drop every earlier entry.
                try (Writer playlistWriter = new BufferedWriter(new FileWriter(restartServices, true))) {
                    // Every entry says 8.0, whatever the timer actually reached for this segment.
                    playlistWriter.write("#EXTINF:8.0,\n");
                    playlistWriter.write(segmentFileName + "\n");
                }
            }

                String message = "Finished writing segment: " + segmentFileName;
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
        }
    }

    public static FileDescriptor onGetChannelInfoXml() {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("getFD");
        try {
            return onGetChannelExtInfoXml.getFD();
        } catch (IOException ex) {
            ex.printStackTrace();
            // Callers get null when the descriptor cannot be read.
            return null;
        }
    }
}
