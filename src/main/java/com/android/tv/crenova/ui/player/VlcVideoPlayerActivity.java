package com.android.tv.crenova.ui.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import com.android.tv.crenova.ads.Models.RandomAdData;
import com.android.tv.crenova.models.ChChangeInfo;
import com.android.tv.crenova.models.ChInfoDataModel;
import com.android.tv.crenova.models.DongleSessionInfo;
import com.android.tv.crenova.ui.BaseFragmentActivity;
import com.android.tv.crenova.ui.channels.model.ChannelCard;
import com.android.tv.crenova.ui.epg.EpgListManager;
import com.android.tv.crenova.ui.epg.ServiceModels.Program;
import com.android.tv.crenova.ui.epg.domain.EPGEvent;
import com.android.tv.crenova.ui.scan.ScanInfo;
import com.android.tv.crenova.utils.AppSettings;
import com.android.tv.crenova.utils.ChannelListManager;
import com.android.tv.crenova.utils.ChannelListUpdater;
import com.android.tv.crenova.utils.ChannelListUpdaterInterface;
import com.android.tv.crenova.utils.TaskStatus;
import com.android.tv.crenova.utils.XMLParsers;
import com.android.tv.crenova.wms.GetCustomizationDataInterface;
import com.android.tv.crenova.wms.models.commandsModels.Commands;
import com.android.tv.crenova.wms.models.hwAccelModels.HWAccelSidModel;
import com.android.tv.crenova.wms.models.statisticModels.ChannelStat;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {

    private static final String TAG = VlcVideoPlayerActivity.class.getSimpleName();
    /**
     * The value of ACTIVE_PLAYER. Any new player type needs a value distinct from these two.
     */
    public static final int ACTIVE_PLAYER_TIVICON = 0;
    public static final int ACTIVE_PLAYER_EXO = 1;
    /**
     * 1000 * 60 = 60000 ms, one minute.
     */
    private static final int AUTO_UPGRADE_DELAY = 1000 * 60;//ms
    /**
     * Each command string's value equals its constant's name, so two commands can only share a
     * value if they share a name.
     */
    public static final String CMD_VIDEO_PLAYER_MENU = "CMD_VIDEO_PLAYER_MENU";
    public static final String CMD_PLAYER_ADD_FAV = "CMD_PLAYER_ADD_FAV";
    public static final String CMD_PLAYER_TOGGLE_FAV = "CMD_PLAYER_TOGGLE_FAV";
    public static final String CMD_PLAYER_REMOVE_FAV = "CMD_PLAYER_REMOVE_FAV";
    public static final String CMD_PLAYER_SWITCH_CHANNEL_WITH_RECORD = "CMD_PLAYER_SWITCH_CHANNEL_WITH_RECORD";
    public static final String CMD_PLAYER_SWITCH_CHANNEL = "CMD_PLAYER_SWITCH_CHANNEL";
    public static final String CMD_PLAYER_START_PLAYBACK = "CMD_PLAYER_START_PLAYBACK";
    public static final String CMD_PLAYER_STOP_PLAYBACK = "CMD_PLAYER_STOP_PLAYBACK";
    public static final String CMD_PLAYER_ALLOW_PLAYBACK = "CMD_PLAYER_ALLOW_PLAYBACK";
    public static final String CMD_PLAYER_BLOCK_PLAYBACK = "CMD_PLAYER_BLOCK_PLAYBACK";
    public static final String CMD_PLAYER_CHANGE_SUBTITLE = "CMD_PLAYER_CHANGE_SUBTITLE";
    public static final String CMD_PLAYER_CHANGE_AUDIO_MODE = "CMD_PLAYER_CHANGE_AUDIO_MODE";
    public static final String CMD_PLAYER_REC = "CMD_PLAYER_REC";
    public static final String CMD_PLAYER_TOGGLE_LOCK = "CMD_PLAYER_TOGGLE_LOCK";
    public static final String CMD_PLAYER_EXT_EPG = "CMD_PLAYER_EXT_EPG";
    public static final String CMD_PLAYER_FORCE_RECORD_EVENT_START = "CMD_PLAYER_FORCE_RECORD_EVENT_START";
    public static final String CMD_PLAYER_FORCE_RECORD_EVENT_STOP = "CMD_PLAYER_FORCE_RECORD_EVENT_STOP";
    public static final String CMD_PLAYER_CH_UP = "CMD_PLAYER_CH_UP";
    public static final String CMD_PLAYER_CH_DOWN = "CMD_PLAYER_CH_DOWN";
    public static final String CMD_PLAYER_CHANGE_TRACK = "CMD_PLAYER_CHANGE_TRACK";
    public static final String CMD_PLAYER_UPDATE_CHANNEL_LIST = "CMD_PLAYER_UPDATE_CHANNEL_LIST";
    public static final String CMD_PLAYER_UPDATE_BOUQUET = "CMD_PLAYER_UPDATE_BOUQUET";

    public static final String CMD_PLAYER_FORCE_CH_SWITCH = "CMD_PLAYER_FORCE_CH_SWITCH";

    /**
     * Result and request codes in use: 1, 2, 4, 5, 6, 7, 8. A new code must not reuse any of
     * these.
     */
    public static final int RESULT_CHANNEL_LIST_BACK_TO_MAINMENU = 2;
    public static final int RESULT_CHANNEL_UP_REQUEST = 4;
    public static final int RESULT_CHANNEL_DOWN_REQUEST = 5;
    private static final int RESULT_CHANNEL_PICK_REQUEST = 1;
    private static final int RESULT_EPG_GRID_REQUEST = 6;
    public static final int RESULT_START_RECORDING_NOW = 7;
    public static final int RESULT_EXIT_TO_SECRET_MENU = 8;
    /**
     * 500 ms.
     */
    private static final long MIN_DELAY_MS = 500;
    private static final boolean DEBUG = false;
    /**
     * These static fields belong to the class rather than to an instance, so their values outlive
     * a single activity instance and are shared by all instances.
     */
    private static AlertDialog.Builder builder;
    public static AlertDialog parentalDialog;
    private static long chStartTime;
    private static long chBufStartTime;
    private static final int WATCH_THRESHOLD = 60;
    /**
     * 1 * 60 * 1000 = 60000 ms, one minute.
     */
    private static final int MIN_PLAYBACK_TIME_FOR_STATISTIC = 1 * 60 * 1000;
    /**
     * The normal delay is 400 ms and the fast one is 30 ms. Keep the fast value below the normal
     * one.
     */
    private static final int MIN_DELAY_NORMAL_MS = 400;
    private static final int MIN_DELAY_FAST_MS = 30;
    /**
     * Public and static, so other classes can read and replace this object without going through
     * an instance of this activity.
     */
    public static TorrozaDongleInit dongleObject;
    /**
     * Public static flags, shared by every instance and visible to other classes. A value set by
     * one instance is still there when the next one starts.
     */
    public static boolean isActivityReadyForExtension, isGettingChInfoNow, isGettingEpgNow;
    public static boolean isShortChannelOnScreen, isShortEpgOnScreen, isSomethingOnScreen;
    /**
     * Holds ACTIVE_PLAYER_TIVICON or ACTIVE_PLAYER_EXO. As a static int it starts at 0, which is
     * ACTIVE_PLAYER_TIVICON until something assigns it, and the value is shared by every instance
     * of this activity.
     */
    public static int ACTIVE_PLAYER;
    private final XMLParsers mXmlParsers;
    private final ChChangeInfo mChChange;
    private final ScanInfo mScanInfo;
    private final DongleSessionInfo mDongleSessionInfo;
    private TextView channelNumberTextView;
    private TextView chNameTextView;
    private TextView chEventNowStartTimeTextView;
    private TextView chEventNowEndTimeTextView;
    private TextView chEventNowDescTextView;
    private TextView chEventNextStartTimeTextView;
    private TextView chEventNextEndTimeTextView;
    private TextView chEventNextDescTextView;
    private FrameLayout extEpgFrame;
    private ConstraintLayout consLayoutPlaybackInfo;
    private ConstraintLayout consLayoutMobilePlaybackInfo;
    private TextClock textClockFromSystem;
    private TextView textClockFromDongle;
    private ImageView companyLogo;
    private ChannelBannerView channelBannerView;
    private Handler chNumberHandler;
    private StringBuilder channelNumberBuilder;
    private ChannelListUpdater mChannelListUpdater;
    private AppSettings mAppSettings;
    private Program currentProgram, nextProgram;
    private String currentChListType, currentChType;
    private ChannelCard currentChannel;

    private EPGEvent currentChannelEvent;
    private ImageView payTvImage;


    ImageView chLogo;
    Button btnClick;


    private final ArrayList<EPGEvent> epgEvents;

    /**
     * Final AtomicBoolean, so the reference never changes and the flag can be read and set from
     * different threads without a lock.
     */
    final AtomicBoolean isFirstTimeNetworkStatusLiveData;
    private boolean isAppOpenedFromAggregator;
    private AudioManager audio;
    private int currentVolume;
    private VolumeObserver volumeLevelObserver;
    private final LiveData<Boolean> networkStatusLiveData;
    private ImageView recImageButton;
    private ImageView favImageButton, sourceImageButton;

    boolean isShowVideoAd;
    int onAdvertVolume;
    private ImageView lockImage;
    private TextView agcTextView, agcHelpTextView;
    private TextView snrTextView, snrHelpTextView;
    boolean canShowAdvert;
    int consecutiveFailedAdAttempts;

    private int currentChProgIdx, indexToChannelSwitch;
    private boolean activityCreated;
    private final Handler chSwitchHandler;
    private Runnable mInfoBarTimeoutRunnable, mChSwitchTimeoutRunnable;
    private android.app.AlertDialog mAlertDialog;
    private ArrayList<ChannelCard> mChannelList;
    private ChInfoDataModel mChInfoDataModel;
    private boolean activityOverlay;
    private boolean doubleBackToExitPressedOnce;
    private android.app.AlertDialog currentAlertDialog;

    private boolean isTeletextEnabled;
    private boolean isParentalRating;
    private ChannelListManager mChannelListManager;
    private EpgListManager mEpgListManager;
    private TiViConVideoPlayerView tiViConVideoPlayerView;
    int teletextPage;
    LinearLayout lnrPlayerController;
    private FrameLayout popupTextFrame;
    private TextView popupTextView, lcnChannelChangeTextView;
    Context context;
    /**
     * Final fields, so every constructor must assign each of them exactly once.
     */
    private final int CURRENT_CH_SOURCE_DVB, CURRENT_CH_SOURCE_UDP, CURRENT_CH_SOURCE_OTT;
    private final int CURRENT_CH_SOURCE;
    private int tryToConnectToNetworkDongle;
    private boolean showingReconnectDialog;
    private long mLastClickTime;
    private final ArrayList<ChannelStat> channelStatistic;

    private LinearLayout linSkip;
    private ProgressBar snrProgressBar, agcProgressBar;
    private ArrayList<ChannelCard> mostWatchedChannels;
    boolean isAdLoading;
    private Commands.Command exeCommand;
    private ImageView imgBtnExit, watermarkLogo, watermarkChannelLogo;
    private boolean isMMIDialogOpen;
    private final Handler infobarHandler;
    private boolean blockInfoBar;
    private long dialogOpenTimeMillis;
    private long dialogCloseTimeMillis;


    private static ChannelStat channelStat;

    private final Executor bgExecutor;
    private final Handler bgHandler;
    private ArrayList<HWAccelSidModel> mHwAccelSidModel;
    private RandomAdData randomAdData;
    private int secondsRemaining;

    private int countdownValue;
    private Handler countdownHandler;
    private Runnable countdownRunnable;
    private CountDownTimer countDownTimer;
    boolean fastClick;
    private int lastBufferingValue;
    private Handler bufferingHandler;
    private Runnable bufferingCheckRunnable;
    private TextView bufferingTextView;
    private ProgressBar bufferingProgressBar;
    private boolean isCheckerRunning;

    public SimpleExoPlayer exoPlayer;
    public PlayerView exoPlayerView;
    private SimpleExoPlayer player;
    private final Handler adTimerHandler;
    private ExecutorService advertExecutorService;

    Player.Listener eventListener;

    private final AtomicBoolean isMobileAdsInitializeCalled;
    private ANRWatchDog anrWatchDog;
    /**
     * Volatile, so a value written on one thread is visible to reads on other threads without
     * extra locking.
     */
    private volatile TaskStatus taskStatus;
    private boolean NoSwitchChByCmd;


    private boolean otaNotiInProg;

    private ScheduledExecutorService mSignalScheduler;
    private final Handler mSignalHandler;
    int noDVBSignalRecheck;
    private CompositeDisposable compositeDisposable;
    private final Handler reAskForOTTUrlHandler;
    private ScheduledExecutorService reAskForOTTUrlScheduler;

    private int factoryPasswordFirstKey, factoryPasswordSecondKey, factoryPasswordThirdKey, factoryPasswordFourthKey, factoryPasswordFifthhKey, factoryPasswordSixthKey;
    private int mFactoryShow;

    private String recordingFileLocationWithName;

    private Handler handlerStartRec;
    private Handler handlerStopRec;
    private Handler handlerPrepareMetaFile;
    private Runnable adTimerRunnable;
    private Runnable runnable;

    private Runnable startRecordingRunnable;
    private Runnable stopRecordingRunnable;

    private Runnable prepareMetaFileRunnable;

    private final BroadcastReceiver mMessageReceiver;

    private ImageView muteImage;

    private int watchTime;
    private TextView extEpgTitle_textView, extEpgShort_textView, extEpgLong_textView;
    private ProgressBar eventProgressBar;
    private final Runnable channelNumberRunnable;

    // Keeps the mute icon in step with the system music stream volume.
    public class VolumeObserver extends ContentObserver {
        /**
         * The activity's audio field must be assigned before this observer is built; if it is
         * still null, requireNonNull throws a NullPointerException here, inside the constructor.
         */
        VolumeObserver(Handler h) {
            super(h);
            currentVolume = ((AudioManager) Objects.requireNonNull(audio)).getStreamVolume(AudioManager.STREAM_MUSIC);

            // Sets the icon once at creation, so it is right before any volume change arrives. A
            // volume of 0 counts as muted.
            updateMuteIcon(currentVolume <= 0);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Reads the volume again rather than using selfChange, because the callback does not
            // say what the new level is.
            currentVolume = ((AudioManager) Objects.requireNonNull(audio)).getStreamVolume(AudioManager.STREAM_MUSIC);

            updateMuteIcon(currentVolume <= 0);
        }
    }

}
