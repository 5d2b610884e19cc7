package com.android.tv.crenova.ui.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.LiveData;
import com.android.tv.crenova.ads.Models.RandomAdData;
import com.android.tv.crenova.models.ChChangeInfo;
import com.android.tv.crenova.models.ChInfoDataModel;
import com.android.tv.crenova.models.DongleSessionInfo;
import com.android.tv.crenova.ui.BaseFragmentActivity;
import com.android.tv.crenova.ui.channels.model.ChannelCard;
import com.android.tv.crenova.ui.epg.domain.EPGEvent;
import com.android.tv.crenova.ui.scan.ScanInfo;
import com.android.tv.crenova.utils.AppSettings;
import com.android.tv.crenova.utils.ChannelListManager;
import com.android.tv.crenova.utils.ChannelListUpdaterInterface;
import com.android.tv.crenova.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.crenova.utils.NetworkStateManager;
import com.android.tv.crenova.utils.TaskStatus;
import com.android.tv.crenova.utils.TimeUtils;
import com.android.tv.crenova.utils.USBUtils;
import com.android.tv.crenova.utils.XMLParsers;
import com.android.tv.crenova.wms.GetCustomizationDataInterface;
import com.android.tv.crenova.wms.models.commandsModels.Commands;
import com.android.tv.crenova.wms.models.hwAccelModels.HWAccelSidModel;
import com.android.tv.crenova.wms.models.statisticModels.ChannelStat;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import io.reactivex.disposables.CompositeDisposable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Full-screen player activity for the dongle. It reacts to commands delivered as broadcasts, and
 * through its interfaces to channel list updates and customization data.
 */
public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {
    /**
     * Static, so every instance and other classes share one dongle. Recording path, recording
     * state and extended channel info all go through it.
     */
    public static TorrozaDongleInit dongleObject;
    public static boolean isGettingChInfoNow = false;

    final AtomicBoolean isFirstTimeNetworkStatusLiveData = new AtomicBoolean(true);
    private final LiveData<Boolean> networkStatusLiveData = NetworkStateManager.getInstance().getNetworkConnectivityStatus();
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    private final ArrayList<EPGEvent> epgEvents = new ArrayList<>();
    private EPGEvent currentChannelEvent;
    private int indexToChannelSwitch;
    private int currentChProgIdx;
    private final Handler infobarHandler = new Handler();
    private final Handler chSwitchHandler = new Handler();
    private Handler handlerStartRec;
    private Handler handlerStopRec;
    private Runnable stopRecordingRunnable;
    private Runnable startRecordingRunnable;
    private ChannelListManager mChannelListManager;
    private AppSettings mAppSettings;
    private TiViConVideoPlayerView tiViConVideoPlayerView;
    private final ScanInfo mScanInfo = ScanInfo.getInstance();
    private final ChChangeInfo mChChange = ChChangeInfo.getInstance();
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private final XMLParsers mXmlParsers = XMLParsers.getInstance();
    private final ArrayList<ChannelStat> channelStatistic = new ArrayList<>();
    private Commands.Command exeCommand;
    /**
     * Single-threaded, so background tasks submitted here run one at a time in submission order.
     */
    private final Executor bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so work posted here runs on the UI thread, not on bgExecutor.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());
    private StringBuilder channelNumberBuilder = new StringBuilder();
    boolean fastClick = false;
    int teletextPage = 100;
    private final Handler adTimerHandler = new Handler();
    private ChInfoDataModel mChInfoDataModel = new ChInfoDataModel(0, 0, 0, "", "", "",
            "", 0, "", "", "", "", 0, 0);
    private ArrayList<ChannelCard> mChannelList = new ArrayList<>();
    private boolean doubleBackToExitPressedOnce = false;
    private ChannelCard currentChannel;
    boolean isShowVideoAd = true;
    int onAdvertVolume = 0;
    boolean canShowAdvert = false;
    int consecutiveFailedAdAttempts = 0;
    private String currentChType = "TV";
    private String currentChListType = "TV";

    private final int CURRENT_CH_SOURCE_DVB = 0;
    private final int CURRENT_CH_SOURCE_UDP = 1;
    private final int CURRENT_CH_SOURCE_OTT = 2;
    /**
     * Final and set to DVB, so the UDP and OTT values are never selected within this class.
     */
    private final int CURRENT_CH_SOURCE = this.CURRENT_CH_SOURCE_DVB;

    private boolean activityOverlay = false;
    private boolean isAppOpenedFromAggregator = false;

    private boolean activityCreated = false;
    private boolean isTeletextEnabled = false;
    private boolean isParentalRating = false;

    private int tryToConnectToNetworkDongle = 1;
    private boolean showingReconnectDialog = false;
    /**
     * Volatile so that a status written on one thread is seen by reads on another.
     */
    private volatile TaskStatus taskStatus = TaskStatus.PENDING;
    private boolean NoSwitchChByCmd = true;
    private ArrayList<HWAccelSidModel> mHwAccelSidModel = new ArrayList<>();
    private boolean isMMIDialogOpen = false;

    private boolean blockInfoBar = false;
    private RandomAdData randomAdData = new RandomAdData();

    // Variable to store the number of seconds remaining
    private int secondsRemaining = 10;
    private long dialogOpenTimeMillis = 0;
    private long dialogCloseTimeMillis = 0;

    private boolean otaNotiInProg = false;
    private int countdownValue = 60;
    private Handler countdownHandler = new Handler();
    private ScheduledExecutorService mSignalScheduler = null;
    private final Handler mSignalHandler = new Handler();
    int noDVBSignalRecheck = 0;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private final Handler reAskForOTTUrlHandler = new Handler();

    private ScheduledExecutorService reAskForOTTUrlScheduler = null;
    private int factoryPasswordFirstKey = 4;
    private int factoryPasswordSecondKey = 7;
    private int factoryPasswordThirdKey = 5;
    private int factoryPasswordFourthKey = 8;
    private int factoryPasswordFifthhKey = 6;
    private int factoryPasswordSixthKey = 9;
    private int mFactoryShow = 0;

    private String recordingFileLocationWithName = "";

    /**
     * Builds the recording file name from the local time and the current channel name, and hands
     * the path to the dongle. It returns false on any exception, including a null currentChannel
     * or dongleObject, and in that case leaves the previous recordingFileLocationWithName
     * unchanged.
     */
    private boolean prepareRecordingFile() {
        try {
            // The 24-hour pattern gives 12 digits. The 12-hour pattern uses an unpadded hour and
            // an AM/PM marker, so its length varies and the marker text depends on the default
            // locale.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(TimeUtils.is24HourFormat() ? "yyyyMMddHHmm" : "yyyyMMddhmma");
            String fileName = LocalDateTime.now().format(dateTimeFormatter);

            fileName = String.format("%s_%s",
                    fileName,
                    currentChannel.getChName()
            ).trim();
            // This removes every space, not only the trailing ones, so a channel named "My
            // Channel" ends in "_MyChannel".
            fileName = fileName.replace(" ", "");

            // The path is the DVR location, a slash and the bare name. No extension is added here.
            recordingFileLocationWithName = USBUtils.getDVRLocation() + "/" + fileName;
            dongleObject.setRecordingPath(recordingFileLocationWithName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dispatches the player commands received by broadcast.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("CMD");

            // Overwritten on every broadcast, and null when the extra is absent. Every case that
            // uses it checks for null first.
            exeCommand = intent.getParcelableExtra("VLC_EXE_COMMAND");

            // Loads the full list lazily on the first command if nothing is loaded yet.
            if (mChannelList.isEmpty()) {
                mChannelList = mChannelListManager.getChannelListFromDatabase("ALL");
            }

            switch (msg) {
                case "CMD_PLAYER_SWITCH_CHANNEL":
                    Log("CMD_PLAYER_SWITCH_CHANNEL");
                    int progIdx = intent.getIntExtra("PARA1", 0);
                    // PARA1 defaults to 0, which means no target, and the current channel is
                    // skipped. When isStopVideoOnMenu() is set, the switch runs anyway, even for 0
                    // or the channel already playing.
                    if ((progIdx != 0 && progIdx != currentChProgIdx) || mAppSettings.isStopVideoOnMenu()) {
                        // The list is reloaded before the lookup, so the index refers to the
                        // database's current order.
                        mChannelList = mChannelListManager.getChannelListFromDatabase("ALL");
                        indexToChannelSwitch = getChannelIndexByProgIdx(progIdx);
                        switchChannel(indexToChannelSwitch);
                    }
                    // Cleared whether or not a switch actually happened.
                    NoSwitchChByCmd = false;
                    break;
                case "CMD_PLAYER_CHANGE_SUBTITLE":
                    Log("CMD_PLAYER_CHANGE_SUBTITLE");
                    int subtitleTrackIdx = intent.getIntExtra("PARA1", 0);
                    tiViConVideoPlayerView.setSubtitleTrack(subtitleTrackIdx);
                    isTeletextEnabled = intent.getBooleanExtra("PARA2", false);
                    // Any open PlayerMenuActivity is finished before the teletext menu is shown.
                    if (isTeletextEnabled) {
                        if (PlayerMenuActivity.getInstance() != null) {
                            PlayerMenuActivity.getInstance().finish();
                        }
                        disPlayTeletextMenu();
                    }
                    break;
                case "CMD_PLAYER_CHANGE_AUDIO_MODE":
                    // Defaults to mode 1 when PARA1 is missing.
                    tiViConVideoPlayerView.setAudioOutputMode(intent.getIntExtra("PARA1", 1));
                    break;
                case "CMD_PLAYER_CHANGE_TRACK":
                    Log("CMD_PLAYER_CHANGE_TRACK");
                    int track = intent.getIntExtra("PARA1", 0);
                    tiViConVideoPlayerView.setAudioTrack(track);
                    break;
                case "CMD_NETWORK_DONGLE_DISCONNECTED":
                    Log("CMD_NETWORK_DONGLE_DISCONNECTED");
                    // Only the first disconnect stops playback and opens the reconnect dialog.
                    // Later ones are ignored while the flag stays set.
                    if (!showingReconnectDialog) {
                        showingReconnectDialog = true;
                        stopPlay();
                        displayTryToReconnect();
                    }
                    break;
                case "CMD_PLAYER_UPDATE_BOUQUET":
                    Log("CMD_PLAYER_UPDATE_BOUQUET");
                    ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
                    break;
                case "CMD_PLAYER_ALLOW_PLAYBACK":
                    if (exeCommand != null) {
                        handleAllowPlayback(exeCommand);
                    }
                    break;
                case "CMD_PLAYER_START_PLAYBACK":
                    if (exeCommand != null) {
                        handleStartPlayback(exeCommand);
                    }
                    break;
                case "CMD_PLAYER_EXT_EPG":
                    Log("CMD_PLAYER_EXT_EPG : " + intent.getIntExtra("PARA1", 0) + " " + intent.getIntExtra("PARA2", 0) + " " + intent.getParcelableExtra("PARA3"));
                    isGettingChInfoNow = true;
                    // With XMLTV EPG the event comes ready in PARA3. Otherwise the dongle returns
                    // XML for the PARA1/PARA2 pair, which is parsed here.
                    if (DongleSessionInfo.getInstance().isUseXMLTVEpg()) {
                        openExtEpg((EPGEvent) intent.getParcelableExtra("PARA3"));
                    } else {
                        String epgXmlString = dongleObject.getChannelExtendedInfoXmlString(intent.getIntExtra("PARA1", 0), intent.getIntExtra("PARA2", 0));
                        openExtEpg(mXmlParsers.parseExtChInfoXML(epgXmlString));
                    }
                    break;
                case "CMD_PLAYER_REMOVE_FAV":
                    Log("CMD_PLAYER_REMOVE_FAV");
                    // Requires a current channel. A null currentChannel throws here.
                    currentChannel.setIsFav(0);
                    updateFavFromTable();
                    break;
                case "CMD_PLAYER_ADD_FAV":
                    Log("CMD_PLAYER_ADD_FAV");
                    currentChannel.setIsFav(1);
                    updateFavFromTable();
                    break;
                case "CMD_PLAYER_TOGGLE_FAV":
                    Log("CMD_PLAYER_TOGGLE_FAV");
                    toggleFavButton();
                    break;
                case "CMD_PLAYER_TOGGLE_LOCK":
                    Log("CMD_PLAYER_TOGGLE_LOCK");
                    toggleLockButton();
                    updateLockFromTable();
                    break;
                case "CMD_PLAYER_UPDATE_CHANNEL_LIST":
                    startChannelListUpdate();
                    break;
                case "CMD_PLAYER_SWITCH_CHANNEL_WITH_RECORD":
                    Log("CMD_PLAYER_SWITCH_CHANNEL_WITH_RECORD");
                    currentChannelEvent = intent.getParcelableExtra("PARA1");
                    // PARA1 must carry an EPGEvent. A missing extra leaves currentChannelEvent
                    // null and this call throws.
                    int _progIdx = currentChannelEvent.getProgIdx();
                    if ((_progIdx != 0 && _progIdx != currentChProgIdx) || mAppSettings.isStopVideoOnMenu()) {
                        mChannelList = mChannelListManager.getChannelListFromDatabase("ALL");
                        indexToChannelSwitch = getChannelIndexByProgIdx(_progIdx);
                        switchChannel(indexToChannelSwitch);
                    }

                    handlerStartRec = new Handler();
                    // Milliseconds until the event starts. For example, a start 60 s away gives
                    // 60000.
                    long startDelay = currentChannelEvent.getStartTimeUtcMillis() - System.currentTimeMillis();
                    // Event already started: start recording after 5 seconds
                    if (startDelay < 0) {
                        Log("Seems event is already playing. Let's start recording after 5 seconds");
                        startDelay = 5000;
                    }
                    Log("startDelay = "+startDelay);
                    startRecordingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            startRecording();
                        }
                    };
                    handlerStartRec.postDelayed(startRecordingRunnable, startDelay);

                    handlerStopRec = new Handler();
                    // Milliseconds from now until the PARA2 time.
                    long stopDelay = intent.getIntExtra("PARA2", 0) - System.currentTimeMillis();
                    Log("stopDelay = "+stopDelay);
                    stopRecordingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            stopRecording();
                        }
                    };
                    // Handler clamps a negative delay to zero, so a stop time already passed makes
                    // stopRecording run as soon as the queue allows.
                    handlerStopRec.postDelayed(stopRecordingRunnable, stopDelay);
                    NoSwitchChByCmd = false;
                    break;
                case "CMD_PLAYER_FORCE_CH_SWITCH":
                    if (exeCommand != null) {
                        handleForceChannelSwitch(exeCommand);
                    }
                    break;
                case "CMD_PLAYER_CH_UP":
                    if (exeCommand != null) {
                        handleChannelUp(exeCommand);
                    }
                    break;
                case "CMD_PLAYER_CH_DOWN":
                    if (exeCommand != null) {
                        handleChannelDown(exeCommand);
                    }
                    break;
                case "CMD_PLAYER_STOP_PLAYBACK":
                    if (exeCommand != null) {
                        handleStopPlayback(exeCommand);
                    }
                    break;
                case "CMD_PLAYER_BLOCK_PLAYBACK":
                    if (exeCommand != null) {
                        handleBlockPlayback(exeCommand);
                    }
                    break;
                case "CMD_PLAYER_FORCE_RECORD_EVENT_START":
                    if (exeCommand != null) {
                        handleForceRecordEventStart(exeCommand);
                    }
                    break;
                case "CMD_PLAYER_FORCE_RECORD_EVENT_STOP":
                    if (exeCommand != null) {
                        handleForceRecordEventStop(exeCommand);
                    }
                    break;
                // Toggles recording based on the dongle's own state, not on a local flag.
                case "CMD_PLAYER_REC":
                    if (dongleObject.isRecording()) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                    break;
            }
        }
    };
    private int lastBufferingValue = -1;
    private Handler bufferingHandler = new Handler();
    private boolean isCheckerRunning = false;
    /**
     * Runnable used to switch channels by entering manually the channel number with the numeric
     * buttons.
     */
    private final Runnable channelNumberRunnable =
            () -> {
                // An empty buffer does nothing. Leading zeros are dropped, so "007" switches to
                // LCN 7. More digits than an int can hold make parseInt throw
                // NumberFormatException.
                if (channelNumberBuilder.length() > 0) {
                    changeChannelByLcn(Integer.parseInt(channelNumberBuilder.toString()));
                }
            };
}
