/*
 * Plays one channel at a time, either through the dongle view that dongleObject tunes or through
 * ExoPlayer for OTT URLs, and ACTIVE_PLAYER records which one owns the screen and which layout the
 * shared banner fields point at. onCreate binds views and listeners, loads the channel list on
 * bgExecutor and calls prepareToPlayChannel, which asks for a PIN on locked channels before
 * startPlayChannel tunes. Each switch passes through switchChannel, an optional advert, then
 * adSwitch's wrap and debounce, then prepareToPlayChannel again. onSwitchChannel reports signal
 * lock and then starts playback or falls back to another source by STB mode. Commands arrive as
 * local broadcasts, launch extras and dongle callbacks.
 */
package com.android.tv.torroza.ui.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.ads.Models.EventStatus;
import com.android.tv.torroza.ads.Models.RandomAdData;
import com.android.tv.torroza.models.ChChangeInfo;
import com.android.tv.torroza.models.ChInfoDataModel;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.services.KeepAliveService;
import com.android.tv.torroza.services.MessageService;
import com.android.tv.torroza.services.ReminderService;
import com.android.tv.torroza.tv2smartMobile.channel.activity.MobileChannelListActivity;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobileBqTvFragment;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobileRadioFragment;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobileTvFragment;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.ChannelListActivity;
import com.android.tv.torroza.ui.epg.EpgGridActivity;
import com.android.tv.torroza.ui.epg.EpgListManager;
import com.android.tv.torroza.ui.epg.ServiceModels.EPGInfo;
import com.android.tv.torroza.ui.epg.ServiceModels.Program;
import com.android.tv.torroza.ui.epg.SingleEpgListActivity;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.menu.WebViewActivity;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.pin.tv.PinTvWindowActivity;
import com.android.tv.torroza.ui.scan.ScanInfo;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.ui.search.SearchChannelListActivity;
import com.android.tv.torroza.ui.updater.OTAFirmwareProcessActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelListUpdater;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.GlideApp;
import com.android.tv.torroza.utils.NetworkStateManager;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.utils.TaskStatus;
import com.android.tv.torroza.utils.TimeUtils;
import com.android.tv.torroza.utils.USBUtils;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.utils.XMLParsers;
import com.android.tv.torroza.wms.GetCustomizationData;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.commandsModels.Commands;
import com.android.tv.torroza.wms.models.hwAccelModels.HWAccelSidModel;
import com.android.tv.torroza.wms.models.statisticModels.ChannelStat;
import com.android.tv.torroza.wms.models.statisticModels.ChannelStatList;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerViewListener;
import com.torroza.tv.dongle.dvb.sdk.utils.ErrorCodes;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Full-screen player activity. It handles channel switching, PIN checks before locked channels,
 * overlay screens that return through onActivityResult, and recording prompts. Dialog and EPG
 * state are held in static fields shared across instances.
 *
 * Player screen for one channel at a time. DVB channels play through the dongle's
 * TiViConVideoPlayerView and OTT, RADIO and stream URLs play through ExoPlayer. Both share one set
 * of banner fields, which point at whichever layout was bound last.
 *
 * Full-screen player activity for the dongle. It reacts to commands delivered as broadcasts, and
 * through its interfaces to channel list updates and customization data.
 */
public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {

    private static final String TAG = VlcVideoPlayerActivity.class.getSimpleName();
    /**
     * Values for ACTIVE_PLAYER. startPlayChannel and stopExoPlayerPlayback set it to
     * ACTIVE_PLAYER_TIVICON and startExoPlayerPlayback sets it to ACTIVE_PLAYER_EXO.
     * showChannelBannerInfo compares it with the literals 0 and 1 to choose which banner layout to
     * bind and show.
     */
    public static final int ACTIVE_PLAYER_TIVICON = 0;
    public static final int ACTIVE_PLAYER_EXO = 1;
    private static final int AUTO_UPGRADE_DELAY = 1000 * 60;//ms
    /**
     * Action of the IntentFilter that onCreate registers mMessageReceiver for. The other CMD_
     * strings are values of the intent's "CMD" extra. The receiver's switch matches that same text
     * as string literals, so renaming a constant without also changing its case label would stop
     * that command from being dispatched.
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

    /**
     * The same switch can also arrive as a FORCE_CH_SWITCH command in the launch intent's
     * VLC_EXE_COMMAND extra, which handleExeCommands routes to handleForceChannelSwitch.
     */
    public static final String CMD_PLAYER_FORCE_CH_SWITCH = "CMD_PLAYER_FORCE_CH_SWITCH";

    /**
     * Result codes shared with the overlay screens. onActivityResult tests the numbers directly:
     * request 1 with result 2 exits the player, request 20 with results 4 and 5 moves one channel
     * up or down, and request 6 with result 7 plays the returned channel and schedules an EPG
     * recording.
     */
    public static final int RESULT_CHANNEL_LIST_BACK_TO_MAINMENU = 2;
    public static final int RESULT_CHANNEL_UP_REQUEST = 4;
    public static final int RESULT_CHANNEL_DOWN_REQUEST = 5;
    /**
     * Request codes, which the code uses as literals. openShortChannelList, runSingleEpgActivity
     * and the search key start their screens with 1, openGridEpg starts the grid with 6, and the
     * PIN screen is started with 20.
     */
    private static final int RESULT_CHANNEL_PICK_REQUEST = 1;
    private static final int RESULT_EPG_GRID_REQUEST = 6;
    public static final int RESULT_START_RECORDING_NOW = 7;
    public static final int RESULT_EXIT_TO_SECRET_MENU = 8;
    /**
     * adSwitch uses the values of MIN_DELAY_MS, MIN_DELAY_NORMAL_MS and MIN_DELAY_FAST_MS as
     * literals: a switch less than 500 ms after the previous one waits 400 ms before tuning, and
     * any other switch waits 30 ms.
     */
    private static final long MIN_DELAY_MS = 500;
    private static final boolean DEBUG = false;
    /**
     * displayChannelLockedAlertMobile rebuilds both each time a locked channel is chosen on a
     * phone. The static parentalDialog is the dialog that its OK and Close handlers dismiss.
     */
    private static AlertDialog.Builder builder;
    public static AlertDialog parentalDialog;

    // Channel Change Elapsed Time calc
    private static long chStartTime = 0;
    /**
     * switchChannel sets chStartTime, and chBufStartTime is set when the dongle player reports 0 %
     * buffering. At 100 %, onBuffering logs how the time splits. Example: switch at 0 ms,
     * buffering starts at 800 ms and ends at 2000 ms, which gives 800 ms before buffering plus
     * 1200 ms of buffering, 2000 ms in total.
     */
    private static long chBufStartTime = 0;
    /**
     * These mirror literals used elsewhere. startWatchingChannel counts 60 one-second ticks before
     * a channel counts as watched, and createChannelStatisticData keeps only views longer than
     * 60000 ms.
     */
    private static final int WATCH_THRESHOLD = 60;
    private static final int MIN_PLAYBACK_TIME_FOR_STATISTIC = 1 * 60 * 1000;
    private static final int MIN_DELAY_NORMAL_MS = 400;
    private static final int MIN_DELAY_FAST_MS = 30;

    /**
     * This is shared by all instances and is used here without a null check, so it must be
     * assigned before onStart.
     *
     * Public and static, so other classes can read and replace this object without going through
     * an instance of this activity.
     *
     * Static, so every instance and other classes share one dongle. Recording path, recording
     * state and extended channel info all go through it.
     */
    public static TorrozaDongleInit dongleObject = null;      // Dongle Object
    /**
     * Public static flags, shared by every instance and visible to other classes. A value set by
     * one instance is still there when the next one starts.
     *
     * Static, so the flag outlives this instance. While it is set, channel switching and the EPG
     * and list keys are ignored.
     */
    public static boolean isActivityReadyForExtension, isGettingChInfoNow, isGettingEpgNow;
    /**
     * The screen's swipe handlers set these just before they open the single EPG or the short
     * channel list, and check them there so that a second swipe cannot open another screen on top.
     * openSingleEpg clears isShortEpgOnScreen when the EPG cannot be loaded, so a later swipe can
     * try again.
     */
    public static boolean isShortChannelOnScreen, isShortEpgOnScreen, isSomethingOnScreen;
    /**
     * Holds ACTIVE_PLAYER_TIVICON or ACTIVE_PLAYER_EXO. As a static int it starts at 0, which is
     * ACTIVE_PLAYER_TIVICON until something assigns it, and the value is shared by every instance
     * of this activity.
     */
    // 1 - ExoPlayer
    public static int ACTIVE_PLAYER = 0;//0:VLC ,1:EXO
    /**
     * Process-wide singletons: XML parsing of dongle replies, the last channel-change report, the
     * last signal report, and session data such as customer id, EPG source, chip id and
     * customization.
     */
    private final XMLParsers mXmlParsers = XMLParsers.getInstance();
    private final ChChangeInfo mChChange = ChChangeInfo.getInstance();
    private final ScanInfo mScanInfo = ScanInfo.getInstance();
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    /**
     * The banner fields up to textClockFromDongle, together with chLogo, payTvImage, lockImage,
     * favImageButton and eventProgressBar, are rebound by initVlcChannelBanner to views inside
     * channelBannerView and by initExoChannelBanner to views inside the ExoPlayer controller. Any
     * write to them lands in whichever layout was bound last.
     */
    private TextView channelNumberTextView;
    private TextView chNameTextView;
    private TextView chEventNowStartTimeTextView;
    private TextView chEventNowEndTimeTextView;
    private TextView chEventNowDescTextView;
    private TextView chEventNextStartTimeTextView;
    private TextView chEventNextEndTimeTextView;
    private TextView chEventNextDescTextView;
    /**
     * Extended EPG panel. openExtEpg fills and shows it, hideExtEpgWindow hides it, and
     * onBackPressed closes it before the banner behind it.
     */
    private FrameLayout extEpgFrame;
    private ConstraintLayout consLayoutPlaybackInfo;
    private ConstraintLayout consLayoutMobilePlaybackInfo;
    private TextClock textClockFromSystem;
    private TextView textClockFromDongle;
    private ImageView companyLogo;
    private ChannelBannerView channelBannerView;
    /**
     * Main-thread handler shared by the typed channel number (channelNumberRunnable) and the
     * one-second watch-time ticks of startWatchingChannel. Each side removes only its own
     * runnable.
     */
    private Handler chNumberHandler;
    /**
     * Digits typed on the remote. handleNumberKeyPress keeps at most three of them, and
     * changeChannelByLcn empties the builder five seconds after a switch.
     */
    private StringBuilder channelNumberBuilder = new StringBuilder();
    private ChannelListUpdater mChannelListUpdater;
    private AppSettings mAppSettings;
    private Program currentProgram, nextProgram;
    /**
     * Name of the list in use. getChannelList reads the recent or most watched list from
     * AppSettings for the two names it tests and asks the database for any other name.
     * onActivityResult replaces it with the "chType" that a picker returns.
     */
    private String currentChListType = "TV";
    private String currentChType = "TV";
    /**
     * The channel being played. onCreate uses an empty ChannelCard when the intent has none.
     * adSwitch, getChannelList, onActivityResult and the force-tune callback replace it, and
     * switchToOtherSource changes its channel type to steer startPlayChannel.
     */
    private ChannelCard currentChannel;

    /**
     * EPG event to record. It comes from the launch intent, the EPG grid result or a record
     * broadcast, and recordFromEPG and the record broadcast read its start and end times.
     */
    private EPGEvent currentChannelEvent;
    private ImageView payTvImage;


    ImageView chLogo;
    Button btnClick;

    private final ArrayList<EPGEvent> epgEvents = new ArrayList<>();

    /**
     * Final AtomicBoolean, so the reference never changes and the flag can be read and set from
     * different threads without a lock.
     *
     * Starts true and flips to false on the first network callback.
     */
    final AtomicBoolean isFirstTimeNetworkStatusLiveData = new AtomicBoolean(true);
    /**
     * Comes from the launch intent's "directPlay" extra and is read only when a channel was
     * passed. When true, back exits with finishAffinity and onStop finishes the task and destroys
     * the shared dongle.
     */
    private boolean isAppOpenedFromAggregator = false;
    private AudioManager audio;
    /**
     * Music stream volume, written by VolumeObserver. onUpdateSignalInfo asks whether the stream
     * is muted only while this is above zero.
     */
    private int currentVolume;
    private VolumeObserver volumeLevelObserver;
    /**
     * onCreate observes this with observeForever, so onDestroy must remove networkStatusObserver
     * or the observer outlives the activity.
     */
    private final LiveData<Boolean> networkStatusLiveData = NetworkStateManager.getInstance().getNetworkConnectivityStatus();
    private androidx.lifecycle.Observer<Boolean> networkStatusObserver;
    /**
     * Recording indicator. startRecording shows it, stopRecording hides it, and
     * showChannelBannerInfo syncs it with dongleObject.isRecording() when PVR is enabled.
     */
    private ImageView recImageButton;
    private ImageView favImageButton, sourceImageButton;
    /**
     * startPlay restarts the dongle player only while this is true. Offline demo adverts and a
     * completed advert fetch set it false, and the advert ending or its exit button set it back to
     * true.
     */
    boolean isShowVideoAd = true;
    int onAdvertVolume = 0;
    private ImageView lockImage;
    private TextView agcTextView, agcHelpTextView;
    private TextView snrTextView, snrHelpTextView;
    /**
     * Becomes true each time the advert timer fires, every 7 s once started, and false when an
     * advert is shown. switchChannel plays an advert before switching only while this is true.
     */
    boolean canShowAdvert = false;
    // Counter for consecutive failed ad requests
    int consecutiveFailedAdAttempts = 0;

    /**
     * currentChProgIdx is the progIdx of the playing channel and indexToChannelSwitch is its
     * position in mChannelList. Up and down switches start from the index found for
     * currentChProgIdx, not from indexToChannelSwitch.
     */
    private int currentChProgIdx, indexToChannelSwitch;

    /**
     * Keys other than digits are handled only while this is true. showChannelBannerInfo,
     * prepareURLForOTTPlayback and the end of a bouquet update set it, and a channel list update
     * started by the dongle clears it.
     */
    private boolean activityCreated = false;
    /**
     * Debounce for tuning. resetChannelChangeTimeout removes the pending mChSwitchTimeoutRunnable
     * before posting it again, so a burst of switches tunes only the last channel.
     */
    private final Handler chSwitchHandler = new Handler();
    /**
     * initInfoBar creates both runnables. The channel switch runnable is prepareToPlayChannel, and
     * the info bar runnable hides the banner if it is still shown.
     */
    private Runnable mInfoBarTimeoutRunnable, mChSwitchTimeoutRunnable;
    /**
     * Dialog for the configuration-update and reconnect messages. hideInfoAlertDialog dismisses it
     * and drops the reference, and displayTryToReconnect replaces it on every attempt.
     */
    private android.app.AlertDialog mAlertDialog;
    /**
     * Channels that up, down and index-based switches walk through. getChannelList,
     * onActivityResult and several commands replace the whole list, and the broadcast receiver
     * reloads the "ALL" list when it is empty.
     */
    private ArrayList<ChannelCard> mChannelList = new ArrayList<>();
    /**
     * Current and next event data for the DVB banner. getChannelInfo replaces this object from
     * bgExecutor, so reads on the main thread see whichever object was assigned last.
     */
    private ChInfoDataModel mChInfoDataModel = new ChInfoDataModel(0, 0, 0, "", "", "",
            "", 0, "", "", "", "", 0, 0);

    /**
     * True while this activity has started a screen on top of itself, or has stopped playback for
     * a PIN. While it is set, onPause keeps the player instead of exiting and keys other than
     * digits are ignored. onResume clears it.
     */
    private boolean activityOverlay = false;
    /**
     * The first back press sets this for two seconds, and every path that leaves on purpose sets
     * it too. When it is clear and nothing is on top and no MMI dialog is open, onPause stops and
     * exits. When it is set, onPause only stops playback.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Full-screen advert dialog. showVideoAdDialog returns early while it is showing, so only one
     * advert plays at a time, and onStop dismisses it.
     */
    private android.app.AlertDialog currentAlertDialog;
    /**
     * While true, up and down keys change the teletext page, centre and info open the page dialog,
     * and back turns subtitles off before it does anything else.
     */
    private boolean isTeletextEnabled = false;
    /**
     * Keeps updateEventChannelInfoBarText from asking for the rating PIN again. Channel up and
     * down clear it, and opening the short channel list sets it.
     */
    private boolean isParentalRating = false;
    private ChannelListManager mChannelListManager;
    private EpgListManager mEpgListManager;
    private TiViConVideoPlayerView tiViConVideoPlayerView;
    /**
     * Teletext page moved by the up and down keys, starting at 100. The page dialog sets the
     * view's page directly and does not update this field.
     */
    int teletextPage = 100;
    LinearLayout lnrPlayerController;
    private FrameLayout popupTextFrame;
    private TextView popupTextView, lcnChannelChangeTextView;
    Context context;

    private final int CURRENT_CH_SOURCE_DVB = 0;
    private final int CURRENT_CH_SOURCE_UDP = 1;
    private final int CURRENT_CH_SOURCE_OTT = 2;
    private final int CURRENT_CH_SOURCE = this.CURRENT_CH_SOURCE_DVB;

    /**
     * Attempt number shown in the reconnect dialog. displayTryToReconnect reads it and then
     * increments it, and a successful reconnect sets it back to 1.
     */
    private int tryToConnectToNetworkDongle = 1;
    /**
     * Keeps repeated disconnect broadcasts from stopping playback again and stacking reconnect
     * dialogs. A reconnect or an exit clears it.
     */
    private boolean showingReconnectDialog = false;
    /**
     * Time of the previous adSwitch run. A gap of less than 500 ms to the next one marks a fast
     * click.
     */
    private long mLastClickTime;
    /**
     * Finished channel views waiting to be sent. createChannelStatisticData adds entries longer
     * than one minute and sends when there are more than ten, stopPlay sends what is left, and the
     * list is cleared only when a send completes.
     */
    private final ArrayList<ChannelStat> channelStatistic = new ArrayList<>();

    private LinearLayout linSkip;
    private ProgressBar snrProgressBar, agcProgressBar;
    /**
     * Channels that reached the watch threshold during this activity's life.
     * AppSettings.saveWatchedChannel keeps the stored copy.
     */
    private ArrayList<ChannelCard> mostWatchedChannels;
    boolean isAdLoading;
    /**
     * Command from the latest broadcast or from the launch intent, under "VLC_EXE_COMMAND". Each
     * broadcast overwrites it, with null when the extra is absent.
     */
    private Commands.Command exeCommand;
    private ImageView imgBtnExit, watermarkLogo, watermarkChannelLogo;
    /**
     * onPause sets this when the dongle view has an MMI dialog open. onResume clears it and starts
     * the channel again, because onPause only paused playback.
     */
    private boolean isMMIDialogOpen = false;
    private final Handler infobarHandler = new Handler();

    /**
     * While true, showChannelBannerInfo hides the banner instead of showing it. It is set when the
     * dongle reports an MMI text about authorization or access, and cleared by any key release and
     * when the dongle player starts playing.
     */
    private boolean blockInfoBar = false;
    /**
     * Wall-clock time the advert dialog was shown. The difference to dialogCloseTimeMillis is
     * reported as the watched duration in milliseconds.
     */
    private long dialogOpenTimeMillis = 0;
    private long dialogCloseTimeMillis = 0;


    /**
     * Statistic for the channel now playing. Because it is static it carries over into the next
     * instance, and createChannelStatisticData closes it and starts a new one on every channel
     * change that the dongle reports.
     */
    private static ChannelStat channelStat;
    /**
     * bgExecutor runs one task at a time, so channel list loads and channel info reads never
     * overlap. bgHandler posts their results back to the main thread.
     */
    private final Executor bgExecutor = Executors.newSingleThreadExecutor();
    private final Handler bgHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-service acceleration overrides from the session. setHwAccelBaseOnCDMS applies the
     * entries that match both the service id and Build.DEVICE.
     */
    private ArrayList<HWAccelSidModel> mHwAccelSidModel = new ArrayList<>();
    private RandomAdData randomAdData = new RandomAdData();

    // Variable to store the number of seconds remaining
    private int secondsRemaining = 10;
    /**
     * Seconds left before the upgrade dialog starts the upgrade by itself. showUpgradeDialog
     * resets it to 60 and countdownRunnable counts it down.
     */
    private int countdownValue = 60;
    private Handler countdownHandler = new Handler();
    private Runnable countdownRunnable;
    private CountDownTimer countDownTimer;
    boolean fastClick = false;
    /**
     * Last buffering percentage from the dongle player. It is -1 until the first report, so the
     * first report always counts as a change.
     */
    private int lastBufferingValue = -1;
    private Handler bufferingHandler = new Handler();
    private Runnable bufferingCheckRunnable;
    private TextView bufferingTextView;
    private ProgressBar bufferingProgressBar;
    /**
     * True from startBufferingChecker until stopBufferingChecker. updateBufferingValue reposts the
     * check only while it is set.
     */
    private boolean isCheckerRunning = false;

    /**
     * exoPlayer and exoPlayerView play OTT channels, and player is a second ExoPlayer used only
     * inside the advert dialog. onDestroy releases both players and sets them to null.
     */
    public SimpleExoPlayer exoPlayer;
    public PlayerView exoPlayerView;
    private SimpleExoPlayer player;
    /**
     * adTimerHandler repeats the advert enable timer, adAudioHandler polls the volume during an
     * advert, and delayedStartRecHandler holds the five-second delayed recording start so that
     * stopRecording can cancel it.
     */
    private final Handler adTimerHandler = new Handler();
    private final Handler adAudioHandler = new Handler();
    private final Handler delayedStartRecHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the internet check and the advert decisions off the main thread. onStop shuts it down
     * and onStart creates a new one if needed.
     */
    private ExecutorService advertExecutorService;

    Player.Listener eventListener;
    /**
     * Lets initAdTimerAndLoadAd start the advert timer only once per activity instance.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Created in onCreate with a ten-second timeout and interrupted in onDestroy.
     */
    private ANRWatchDog anrWatchDog;
    /**
     * Volatile so that a status written on one thread is seen by reads on another.
     *
     * Volatile because it is written on the background executor and on bgHandler's thread, and
     * read by whichever thread calls getChannelInfo().
     *
     * Volatile, so a value written on one thread is visible to reads on other threads without
     * extra locking.
     */
    private volatile TaskStatus taskStatus = TaskStatus.PENDING;
    /**
     * True when the user has opened the channel list, search or an EPG screen and no broadcast has
     * switched channels since. With stop-video-on-menu set, a cancelled channel list restarts the
     * current channel only while this is true, and then clears it.
     */
    private boolean NoSwitchChByCmd = true;

    private boolean otaNotiInProg = false;
    private ScheduledExecutorService mSignalScheduler = null;      // scheduler to check DVB signal
    /**
     * Main-thread handler that SignalCheckerTimer uses to post checkDVBSignal from the scheduler
     * thread.
     */
    private final Handler mSignalHandler = new Handler();
    int noDVBSignalRecheck = 0;   // counts the 3 second checks; the signal is read on every 6th one

    /**
     * Holds the web-service subscriptions for EPG, OTT URLs and adverts. onDestroy clears it so
     * that late responses do not touch the finished activity.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Created on the main thread along with the activity, so OTTUrlCheckerTimer's posts run there
     * while the scheduler thread only does the timing.
     */
    private final Handler reAskForOTTUrlHandler = new Handler();

    private ScheduledExecutorService reAskForOTTUrlScheduler = null;      // scheduler to ask for OTT Url
    private int factoryPasswordFirstKey = 4;
    private int factoryPasswordSecondKey = 7;
    private int factoryPasswordThirdKey = 5;
    private int factoryPasswordFourthKey = 8;
    private int factoryPasswordFifthhKey = 6;
    private int factoryPasswordSixthKey = 9;
    /**
     * How many keys of the six-key sequence have matched so far, from 0 to 5.
     */
    private int mFactoryShow = 0;

    /**
     * Full path, without extension, of the recording being written. prepareMetaRecordingFile adds
     * ".meta" to it for the sidecar file.
     */
    private String recordingFileLocationWithName = "";

    /**
     * Handlers and runnables for scheduled recordings. stopRecording removes the pending start,
     * stop and metadata runnables through them.
     */
    private Handler handlerStartRec;
    private Handler handlerStopRec;
    private Handler handlerPrepareMetaFile;
    private Runnable adTimerRunnable;
    private Runnable runnable;

    private Runnable startRecordingRunnable;
    private Runnable stopRecordingRunnable;

    private Runnable prepareMetaFileRunnable;

    /**
     * Dispatches the player commands received by broadcast.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast must carry a "CMD" extra, because a switch on a null String throws
            // NullPointerException. A broadcast without "VLC_EXE_COMMAND" sets exeCommand to null,
            // and the command-based cases then do nothing.
            String msg = intent.getStringExtra("CMD");

            exeCommand = intent.getParcelableExtra("VLC_EXE_COMMAND");

            // Loads the full list when it is empty, so that index lookups by progIdx have
            // something to search.
            if (mChannelList.isEmpty()) {
                mChannelList = mChannelListManager.getChannelListFromDatabase("ALL");
            }

            switch (msg) {
                case "CMD_PLAYER_SWITCH_CHANNEL":
                    Log("CMD_PLAYER_SWITCH_CHANNEL");
                    int progIdx = intent.getIntExtra("PARA1", 0);
                    // Switches only to a different, known channel unless stop-video-on-menu is
                    // set. In that mode, opening the menu stopped playback, so even the same
                    // channel must be tuned again. && binds before ||, so the setting alone is
                    // enough to switch.
                    if ((progIdx != 0 && progIdx != currentChProgIdx) || mAppSettings.isStopVideoOnMenu()) {
                        mChannelList = mChannelListManager.getChannelListFromDatabase("ALL");
                        // getChannelIndexByProgIdx returns 0 for an unknown progIdx, so such a
                        // command tunes the first channel in the list.
                        indexToChannelSwitch = getChannelIndexByProgIdx(progIdx);
                        switchChannel(indexToChannelSwitch);
                    }
                    // Records that a command has already chosen the channel, so onActivityResult
                    // does not restart the previous channel when the menu then closes as
                    // cancelled.
                    NoSwitchChByCmd = false;
                    break;
                case "CMD_PLAYER_CHANGE_SUBTITLE":
                    Log("CMD_PLAYER_CHANGE_SUBTITLE");
                    // PARA1 is the subtitle track index and PARA2 says whether the track is
                    // teletext. For teletext, the player menu is closed and the page dialog opened
                    // so that a page can be chosen.
                    int subtitleTrackIdx = intent.getIntExtra("PARA1", 0);
                    tiViConVideoPlayerView.setSubtitleTrack(subtitleTrackIdx);
                    isTeletextEnabled = intent.getBooleanExtra("PARA2", false);
                    if (isTeletextEnabled) {
                        if (PlayerMenuActivity.getInstance() != null) {
                            PlayerMenuActivity.getInstance().finish();
                        }
                        disPlayTeletextMenu();
                    }
                    break;
                case "CMD_PLAYER_CHANGE_AUDIO_MODE":
                    // PARA1 is the audio output mode, with 1 used when the extra is absent.
                    tiViConVideoPlayerView.setAudioOutputMode(intent.getIntExtra("PARA1", 1));
                    break;
                case "CMD_PLAYER_CHANGE_TRACK":
                    Log("CMD_PLAYER_CHANGE_TRACK");
                    int track = intent.getIntExtra("PARA1", 0);
                    tiViConVideoPlayerView.setAudioTrack(track);
                    break;
                case "CMD_NETWORK_DONGLE_DISCONNECTED":
                    Log("CMD_NETWORK_DONGLE_DISCONNECTED");
                    // Only the first disconnect shows the dialog. Later ones are ignored until a
                    // reconnect or an exit closes it.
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
                    // Blocks the left, right and guide keys until the banner update clears the
                    // flag. With XMLTV the EPGEvent comes ready in PARA3. Otherwise PARA1 and
                    // PARA2 are the event id and the progIdx for the dongle's extended-info query,
                    // the same order onKeyUp uses.
                    isGettingChInfoNow = true;
                    if (DongleSessionInfo.getInstance().isUseXMLTVEpg()) {
                        openExtEpg((EPGEvent) intent.getParcelableExtra("PARA3"));
                    } else {
                        String epgXmlString = dongleObject.getChannelExtendedInfoXmlString(intent.getIntExtra("PARA1", 0), intent.getIntExtra("PARA2", 0));
                        openExtEpg(mXmlParsers.parseExtChInfoXML(epgXmlString));
                    }
                    break;
                case "CMD_PLAYER_REMOVE_FAV":
                    Log("CMD_PLAYER_REMOVE_FAV");
                    // Sets the flag on the playing ChannelCard. updateFavFromTable then flips the
                    // matching entry in the cached TV or radio list and saves the lists.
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
                    // toggleLockButton writes the change and reloads the list. updateLockFromTable
                    // then flips the cached TV entry and saves the lists.
                    Log("CMD_PLAYER_TOGGLE_LOCK");
                    toggleLockButton();
                    updateLockFromTable();
                    break;
                case "CMD_PLAYER_UPDATE_CHANNEL_LIST":
                    startChannelListUpdate();
                    break;
                case "CMD_PLAYER_SWITCH_CHANNEL_WITH_RECORD":
                    Log("CMD_PLAYER_SWITCH_CHANNEL_WITH_RECORD");
                    // PARA1 must hold an EPGEvent, because a missing one makes getProgIdx throw.
                    // The channel is switched first, and then the recording start and stop are
                    // scheduled from the event times.
                    currentChannelEvent = intent.getParcelableExtra("PARA1");
                    int _progIdx = currentChannelEvent.getProgIdx();
                    if ((_progIdx != 0 && _progIdx != currentChProgIdx) || mAppSettings.isStopVideoOnMenu()) {
                        mChannelList = mChannelListManager.getChannelListFromDatabase("ALL");
                        indexToChannelSwitch = getChannelIndexByProgIdx(_progIdx);
                        switchChannel(indexToChannelSwitch);
                    }

                    handlerStartRec = new Handler();
                    // Milliseconds until the event starts. Example: an event starting ten minutes
                    // from now gives 600000, and startRecording adds its own five seconds, so
                    // recording begins after about 605 s.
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
                    // Milliseconds from now until the event ends, as in recordFromEPG.
                    long stopDelay = currentChannelEvent.getEndTimeUtcMillis() - System.currentTimeMillis();
                    Log("stopDelay = "+stopDelay);
                    stopRecordingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            stopRecording();
                        }
                    };
                    // A stop time already in the past gives a negative delay, which Handler treats
                    // as zero, so the stop runs on the next pass of the loop.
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
                case "CMD_PLAYER_REC":
                    // Toggles the recording. A running recording stops at once; otherwise
                    // startRecording checks storage and begins five seconds later.
                    if (dongleObject.isRecording()) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                    break;
            }
        }
    };

    private ImageView muteImage;

    private int watchTime = 0;
    private TextView extEpgTitle_textView, extEpgShort_textView, extEpgLong_textView;
    private ProgressBar eventProgressBar;
    /**
     * Runnable used to switch channels by entering manually the channel number with the numeric
     * buttons.
     */
    private final Runnable channelNumberRunnable =
            () -> {
                // Fires two seconds after the last digit. Example: 1 then 2 within two seconds
                // builds "12" and tunes the channel whose LCN is 12. An empty builder does
                // nothing.
                if (channelNumberBuilder.length() > 0) {
                    changeChannelByLcn(Integer.parseInt(channelNumberBuilder.toString()));
                }
            };

    /**
     * Task for reAskForOTTUrlScheduler. It runs on the scheduler's thread and only posts to the
     * main thread, where it asks again for the OTT URL of the playing channel, but only while both
     * currentChannel and currentProgram are set.
     */
    private class OTTUrlCheckerTimer extends TimerTask {

        @Override
        public void run() {

            reAskForOTTUrlHandler.post(() -> {
                if (currentChannel == null) {
                    return;
                }
                if (currentProgram == null) {
                    return;
                }
                Log("OTTUrlCheckerTimer executed: reAskingForOttURL");
                prepareURLForOTTPlayback(currentChannel);
            });
        }
    }

    /**
     * Sends all collected views in one request. The list is cleared only in onComplete, so after
     * an error the same entries are sent again with the next send, together with any new ones.
     */
    private void sendChannelStatisticData() {
        Log("sendChannelStatisticData : " + channelStatistic.size());
        ChannelStatList channelStatList = new ChannelStatList(channelStatistic);
        TiViConConnectApp.getStatisticsApi().sendChannelStatistics(WmsURI.getWmsApiKey(), channelStatList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("onSubscribe");
                    }

                    @Override
                    public void onNext(Object o) {
                        Log("onNext : " + o.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("onError : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log("onComplete");
                        //Reset list
                        channelStatistic.clear();
                    }
                });
    }

    /**
     * The user's acceleration mode is set first. Any entry for this service id and this device
     * then overrides it, and when several entries match, the last one in the list wins.
     */
    private void setHwAccelBaseOnCDMS() {
        Log("setHwAccelBaseOnCDMS");
        tiViConVideoPlayerView.setPlayerParameterHWAccelMode(mAppSettings.getHardwareAccelerationMode());
        if (!mHwAccelSidModel.isEmpty()) {
            for (HWAccelSidModel hwAccelSidModel : mHwAccelSidModel) {
                if (hwAccelSidModel.getS_id() == currentChannel.getsId()
                        && hwAccelSidModel.getHwType().equals(getHWModel())) {
                    Log("Setting HW Accel : S_ID: " + hwAccelSidModel.getS_id() + " HW: " + hwAccelSidModel.getHwType() + " ACCEL: " + hwAccelSidModel.getAccelerationType());
                    tiViConVideoPlayerView.setPlayerParameterHWAccelMode(hwAccelSidModel.getAccelerationType());
                }
            }
        }
    }

    /**
     * Flips the favourite flag of the cached entry with the current progIdx, whatever its value
     * was, and then saves the lists. For channel types other than TV and RADIO the list is empty,
     * so only the save runs.
     */
    private void updateFavFromTable() {
        Log("updateFavFromTable");
        ArrayList<ChannelCard> programs = new ArrayList<>();
        programs.clear();
        if (currentChannel.getChannelType().equals("TV")) {
            programs = ChannelsAndBouquetsDBOperations.tvChannels;
        } else if (currentChannel.getChannelType().equals("RADIO")) {
            programs = ChannelsAndBouquetsDBOperations.radioChannels;
        }
        for (int i = 0; i < programs.size(); i++) {
            if (currentChProgIdx == programs.get(i).getProgIdx()) {
                int ischFav = programs.get(i).getIsFav();
                if (ischFav == 0) programs.get(i).setIsFav(1);
                else if (ischFav == 1) programs.get(i).setIsFav(0);
            }
        }
        ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
    }

    /**
     * Only the cached TV list is searched, so this does not flip the flag of a radio channel.
     */
    private void updateLockFromTable() {
        Log("updateLockFromTable");
        for (int i = 0; i < ChannelsAndBouquetsDBOperations.tvChannels.size(); i++) {
            if (currentChProgIdx == ChannelsAndBouquetsDBOperations.tvChannels.get(i).getProgIdx()) {
                int isParental = ChannelsAndBouquetsDBOperations.tvChannels.get(i).getIsParental();
                //Change value from 0 to 1 or from 1 to 0
                if (isParental == 0) {
                    ChannelsAndBouquetsDBOperations.tvChannels.get(i).setIsParental(1);
                } else if (isParental == 1) {
                    ChannelsAndBouquetsDBOperations.tvChannels.get(i).setIsParental(0);
                }
            }
        }
        ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
    }

    private void closePlayer() {
        Log("closePlayer - DISCONNECTED DONGLE");
        finish();
    }

    /**
     * Marks the player as active for ReminderService and forgets any earlier first back press, so
     * returning from another screen starts a new exit sequence.
     */
    @Override
    protected void onResume() {
        Log("onResume");
        super.onResume();
        ReminderService.isVlcActive = true;
        //Cancel 2nd tap to exit (back)
        doubleBackToExitPressedOnce = false;
        activityOverlay = false;
        // onPause only paused playback for the MMI dialog, so the channel is tuned again here.
        if (isMMIDialogOpen) {
            isMMIDialogOpen = false;
            startPlayChannel();
        }
    }

    @Override
    protected void onPause() {
        Log("onPause");
        super.onPause();
            // Leaving for anything other than one of this activity's own overlays or an MMI dialog
            // closes the player, unless an exit is already under way.
            if (!activityOverlay && !tiViConVideoPlayerView.isMMIDialog()) {
                if (!doubleBackToExitPressedOnce) {
                    Log("onPause 2: doubleBackToExitPressedOnce = false");
                    stopAndExit();
                } else {
                    Log("onPause 2: doubleBackToExitPressedOnce = true");
                }
            }
            if (tiViConVideoPlayerView.isMMIDialog()) {
                isMMIDialogOpen = true;
                pausePlay();
            }
            // An exit that is already under way still needs the players stopped, because
            // stopAndExit is skipped while the flag is set.
            if (doubleBackToExitPressedOnce) {
                Log("onPause 3: doubleBackToExitPressedOnce = true");
                stopPlay();
            }
    }

    // Keeps the mute icon in step with the system music stream volume.
    public class VolumeObserver extends ContentObserver {
        /**
         * Reads the volume at once so that the mute icon is right before the first change. audio
         * must already be set, which onCreate does before it calls initInfoBar.
         */
        VolumeObserver(Handler h) {
            super(h);
            currentVolume = ((AudioManager) Objects.requireNonNull(audio)).getStreamVolume(AudioManager.STREAM_MUSIC);

            updateMuteIcon(currentVolume <= 0);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            currentVolume = ((AudioManager) Objects.requireNonNull(audio)).getStreamVolume(AudioManager.STREAM_MUSIC);

            updateMuteIcon(currentVolume <= 0);
        }
    }

    /**
     * Flushes statistics first. When unsent entries exist, the running channelStat is closed and
     * appended so the partial view is sent too. Then the dongle view, the dongle's player and
     * ExoPlayer are stopped, in that order.
     */
    private void stopPlay() {
        //sendChannelStatisticData
        if (!channelStatistic.isEmpty()) {
            addChannelStopStatistic();
            channelStatistic.add(channelStat);
            sendChannelStatisticData();
        }

        tiViConVideoPlayerView.stopPlayer();
        dongleObject.destroyPlayer();
        stopExoPlayerPlayback();

    }

    /**
     * Replaces any running scheduler, so that at most one timer asks for the URL. The delay is in
     * seconds: the current program's end time plus 15 s. Example: end at 1000600 s and now at
     * 1000000 s gives 615 s, repeated every 615 s. With no program, or one already over, the delay
     * is 10000 s.
     */
    private void runReAskForOTTUrlScheduler() {
        if (reAskForOTTUrlScheduler != null) {
            reAskForOTTUrlScheduler.shutdownNow();
        }
        long delay;
        if (currentProgram != null) {
            delay = currentProgram.getEndTime().intValue() - System.currentTimeMillis() / 1000L + 15; // in sec
        } else {
            delay = 10000; // in sec
        }
        if (delay <= 0) {
            delay = 10000; // in sec, program already over: same as no program
        }
        Log("runReAskForOTTUrlScheduler run after : " + delay);
        reAskForOTTUrlScheduler = Executors.newScheduledThreadPool(1);
        reAskForOTTUrlScheduler.scheduleWithFixedDelay(new OTTUrlCheckerTimer(), delay, delay, TimeUnit.SECONDS);
    }

    /**
     * Setting the flag first makes the onPause caused by finishing stop playback instead of
     * calling this method again. super.onBackPressed skips this class's override and its two-press
     * rule.
     */
    private void stopAndExit() {
        Log("stopAndExit");
        doubleBackToExitPressedOnce = true;
        super.onBackPressed();
    }

    /**
     * Returns result 33 to the caller and exits two seconds later.
     */
    private void stopPlayAndOpenLcnConflictMenu() {
        Log("stopPlayAndOpenLcnConflictMenu");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(33);
                stopAndExit();
            }
        }, 2000);
    }

    /**
     * Returns result 23 and exits after one second. It runs when the key sequence completes and
     * after a valid transmode id has been stored.
     */
    private void stopPlayAndOpenScanMenu() {
        Log("stopPlayAndOpenScanMenu");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(23);
                stopAndExit();
            }
        }, 1000);
    }

    /**
     * Returns the same result 23 as stopPlayAndOpenScanMenu, but with the dongle's scan parameters
     * in the "scanParameterXml" extra, after two seconds.
     */
    private void stopPlayAndOpenScanForceMenu(String scanParameterXml) {
        Log("stopPlayAndOpenScanMenu");
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("scanParameterXml", scanParameterXml);
        i.putExtras(bundle);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(23, i);
                stopAndExit();
            }
        }, 2000);
    }

    /**
     * Two seconds after the reboot notice is shown, asks the dongle to reboot, then returns result
     * 108 and exits.
     */
    private void closeAppAndRebootDongle() {
        Log("closeAppAndRebootDongle");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dongleObject.rebootDongle();
                setResult(108);
                stopAndExit();
            }
        }, 2000);
    }

    /**
     * Must run after a banner layout is bound, because it writes to the banner fields, which in
     * onCreate point at the ExoPlayer controller by this time. It also creates both timeout
     * runnables and the volume observer, so it has to run before any switch or banner timeout.
     */
    private void initInfoBar() {
        Log("initInfoBar");

        chNameTextView.setText(currentChannel.getChName());
        chNameTextView.setSelected(true);
        channelNumberTextView.setText("");
        // Customer 113 gets the watermark drawables, and network id 4 shows the company logo in
        // place of the watermark.
        if (isIMCLBuyer()) {
            watermarkLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.watermark_indigital, getTheme()));
            if (mDongleSessionInfo.getDongleCustomerNetworkId() == 4) {
                watermarkLogo.setVisibility(View.GONE);
                companyLogo.setVisibility(View.VISIBLE);
            } else {
                watermarkLogo.setVisibility(View.VISIBLE);
                companyLogo.setVisibility(View.GONE);
            }
            watermarkChannelLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.watermark_fta_logo_indigital, getTheme()));
        } else if (isDISHTvBuyer()) {
            watermarkLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.watermark_company, getTheme()));
            watermarkLogo.setVisibility(View.VISIBLE);
        }
        // With dongle EPG, the fields show the "now" and "next" placeholders until data arrives.
        // With XMLTV they are left for updateUIWithEPGData.
        if (!mDongleSessionInfo.isUseXMLTVEpg()) {
            chEventNowStartTimeTextView.setText(" ");
            chEventNowDescTextView.setText(getString(R.string.string_app_channel_banner_event_now));
            chEventNowEndTimeTextView.setText(" ");
            chEventNextStartTimeTextView.setText(" ");
            chEventNextDescTextView.setText(getString(R.string.string_app_channel_banner_event_next));
            chEventNextEndTimeTextView.setText(" ");
        }
        // Customers 161, 163 and 191 show the device clock. All others show the dongle time that
        // showChannelBannerInfo writes into textClockFromDongle.
        if ((mDongleSessionInfo.getDongleCustomerId() == 161) || (mDongleSessionInfo.getDongleCustomerId() == 163) || (mDongleSessionInfo.getDongleCustomerId() == 191)) {
            textClockFromSystem.setVisibility(View.VISIBLE);
            textClockFromDongle.setVisibility(View.INVISIBLE);
        } else {
            textClockFromSystem.setVisibility(View.INVISIBLE);
            textClockFromDongle.setVisibility(View.VISIBLE);
        }

        mInfoBarTimeoutRunnable = () -> {
            if (isInfoBarShown()) hideChannelBanner();
        };

        mChSwitchTimeoutRunnable = this::prepareToPlayChannel;

        // Registered on Settings.System with descendants, so volume changes reach the mute icon.
        // onDestroy unregisters it.
        volumeLevelObserver = new VolumeObserver(new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeLevelObserver);

    }

    private void updateMuteIcon(boolean mute) {
        muteImage.setVisibility(mute ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the main thread after getChannelInfo posts it there. Start times are the dongle's
     * UTC date and time converted to local time, and end times add the duration to that start.
     */
    private void updateEventChannelInfoBarText() {
        Log("updateEventChannelInfoBarText");
        if (!mChInfoDataModel.getEvt_p_des().isEmpty()) {
            chEventNowDescTextView.setText(mChInfoDataModel.getEvt_p_des());
            String timeStart = TimeUtils.utcDateTimeStringToLocalTimeZoneString(mChInfoDataModel.getEvt_p_date() + " " + mChInfoDataModel.getEvt_p_time());
            String timeEnd = TimeUtils.getEndTime(timeStart, mChInfoDataModel.getEvt_p_dur());
            chEventNowStartTimeTextView.setText(timeStart);
            chEventNowEndTimeTextView.setText(timeEnd);
        } else if (!mDongleSessionInfo.isUseXMLTVEpg()) {
            chEventNowDescTextView.setText(getString(R.string.string_app_channel_banner_event_now));
            chEventNowEndTimeTextView.setText(" ");
            chEventNowStartTimeTextView.setText(" ");
        }
        if (!mChInfoDataModel.getEvt_f_des().isEmpty()) {
            chEventNextDescTextView.setText(mChInfoDataModel.getEvt_f_des());
            String timeStart = TimeUtils.utcDateTimeStringToLocalTimeZoneString(mChInfoDataModel.getEvt_f_date() + " " + mChInfoDataModel.getEvt_f_time());
            String timeEnd = TimeUtils.getEndTime(timeStart, mChInfoDataModel.getEvt_f_dur());
            chEventNextStartTimeTextView.setText(timeStart);
            chEventNextEndTimeTextView.setText(timeEnd);
        } else if (!mDongleSessionInfo.isUseXMLTVEpg()) {
            chEventNextDescTextView.setText(getString(R.string.string_app_channel_banner_event_next));
            chEventNextEndTimeTextView.setText(" ");
            chEventNextStartTimeTextView.setText(" ");
        }
        // Progress is computed from the current event's start time and duration.
        eventProgressBar.setProgress(TimeUtils.getProgressPercent(mChInfoDataModel.getEvt_p_time(), mChInfoDataModel.getEvt_p_dur()));
        isGettingChInfoNow = false;

        // Asks for a PIN when the rating setting is not 2 and the event rating plus 3 is greater
        // than both 4 and the setting. Example: setting 10 and rating 8 gives 11, which asks for
        // the PIN. Rating 1 gives 4, which never asks.
        if ((mAppSettings.getParentalControlRating() != 2) && (((mChInfoDataModel.getEvt_p_rating()) + 3) > 4) &&
                ((mChInfoDataModel.getEvt_p_rating()) + 3 > mAppSettings.getParentalControlRating()) && !isParentalRating) {
            isParentalRating = true;
            activityOverlay = true;
            stopPlay();
            Intent i = new Intent(VlcVideoPlayerActivity.this, PinTvWindowActivity.class);
            startActivityForResult(i, 20);
            fastClick = false;
        }
    }

    /**
     * Broadcasts the time in milliseconds, limited to the time updater package so only that
     * package receives it.
     */
    private void updateSTBTime(long timeMs) {
        Intent intent = new Intent();
        intent.setAction("com.tivicon.timeupdater.SET_TIME");
        intent.setPackage("com.tivicon.timeupdater");
        // Set the data extra to the time you want to set
        intent.putExtra("timeMs", timeMs);
        // Send the intent to the time updater app
        sendBroadcast(intent);
    }

    private void clearEventChannelInfoBarText() {
        chEventNowStartTimeTextView.setText(" ");
        chEventNowDescTextView.setText(" ");
        chEventNowDescTextView.setText(getString(R.string.string_app_channel_banner_event_now));
        chEventNowEndTimeTextView.setText(" ");
        chEventNextStartTimeTextView.setText(" ");
        chEventNextDescTextView.setText(" ");
        chEventNextDescTextView.setText(getString(R.string.string_app_channel_banner_event_next));
        chEventNextEndTimeTextView.setText(" ");
    }

    /**
     * A negative reading leaves its bar unchanged. For customer 113 the SNR bar turns red below
     * 87, and the AGC bar is green only from 55 to 80. Zero for both shows the no-signal
     * background, except on radio channels.
     */
    private void onUpdateSignalInfo(int snrValue, int agcValue) {
        if (snrValue >= 0
                && snrProgressBar != null) {
            snrProgressBar.setIndeterminate(false);
            snrProgressBar.setMax(100);
            if (isIMCLBuyer()) {
                if (snrValue < 87) {
                    snrProgressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.signal_red_progressbar, getTheme()));
                } else {
                    snrProgressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.signal_green_progressbar, getTheme()));
                }
            }
            snrProgressBar.setProgress(snrValue);
            snrTextView.setText(snrValue + "%");
        }
        if (agcValue >= 0 && agcProgressBar != null) {
            agcProgressBar.setIndeterminate(false);
            agcProgressBar.setMax(100);
            if (isIMCLBuyer()) {
                if (agcValue >= 55 && agcValue <= 80) {
                    agcProgressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.signal_green_progressbar, getTheme()));
                } else {
                    agcProgressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.signal_red_progressbar, getTheme()));
                }
            }
            agcProgressBar.setProgress(agcValue);
            agcTextView.setText(agcValue + "%");
        }
        try {
            if (currentChannel != null
                    && !currentChannel.getChannelType().equals("RADIO")) {
                tiViConVideoPlayerView.showHideNoSignalBackground(snrValue == 0 && agcValue == 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // isStreamMute is checked only while the volume is above zero, because at zero
        // VolumeObserver already shows the icon.
        if (currentVolume > 0) updateMuteIcon(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Customer 212 checks the blacklist on every signal report, so a blacklisted channel is
        // stopped even after tuning succeeded.
        if (mDongleSessionInfo.getDongleCustomerId() == 212) {
            if (mAppSettings.serviceIdBlackListExists(currentChannel.getsId())) {
                stopPlay();
                showPopupTextWindow("Sorry, that channel is not available right now. Please try again later.");
            }
        }
    }

    private void getApkCustomization() {
        Log("getApkCustomization");
        GetCustomizationData getCustomizationData = new GetCustomizationData(this);
        getCustomizationData.apkCustomizations();
    }

    /**
     * The dialog is shown before the fetch starts. getApkCustomization runs 10 ms later from the
     * main looper, and onGetCustomizationDataFinish dismisses the dialog.
     */
    private void displayConfigurationUpdateFromCustomization() {
        Log("displayConfigurationUpdateFromCustomization");
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(this);
        builder1.setTitle(R.string.string_app_dongle_check_activity_playback_msg_title);
        builder1.setMessage("Getting new configuration from the server...");
        builder1.setIcon(android.R.drawable.ic_dialog_alert);

        if (!isFinishing()) {
            mAlertDialog = builder1.create();
            mAlertDialog.show();
        }
        new Handler().postDelayed(this::getApkCustomization, 10); // 10 ms
    }

    /**
     * Phone counterpart of the PIN screen. It blocks the swipe extensions until a channel starts
     * again.
     */
    private void displayChannelLockedAlertMobile() {
        isActivityReadyForExtension = false;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 0, 30, 0);
        final EditText parentalControl;
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(4);
        builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.string_app_pin_window_fragment_enter_pin));
        builder.setMessage(context.getResources().getString(R.string.string_app_pin_window_fragment_channel_lock_protection));
        builder.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_infobar_lock_white, null));
        parentalControl = new EditText(context);
        parentalControl.setInputType(18);
        parentalControl.setHint(R.string.string_app_vlc_pin_alert_enter_password);
        parentalControl.setFilters(filters);
        linearLayout.addView(parentalControl, lp);
        builder.setView(linearLayout);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), null);
        builder.setNegativeButton(context.getResources().getString(R.string.close), null);
        builder.setCancelable(false);
        parentalDialog = builder.create();
        parentalDialog.show();
        // Listeners are attached after show(), because getButton returns the buttons only from
        // then on. Replacing the click listener also keeps the dialog open after a wrong or short
        // PIN.
        parentalDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pinValue = parentalControl.getText().toString();
                if (pinValue.isEmpty()) {
                    parentalDialog.setMessage(context.getResources().getString(R.string.string_app_vlc_pin_alert_password_cant_be_blank));
                } else if (pinValue.length() < 4) {
                    parentalDialog.setMessage(context.getResources().getString(R.string.string_app_pin_window_fragment_please_enter_4_digits_pin));
                } else if (pinValue.length() == 4) {
                    // The four characters are compared as a number, so "0012" matches a stored PIN
                    // of 12.
                    if (Integer.parseInt(pinValue) == mAppSettings.getParentalControlPin()) {
                        Log("PasswordCorrect");
                        parentalDialog.dismiss();
                        startPlayChannel();
                        showChannelBannerInfo();
                    } else {
                        Log("PasswordFalse");
                        parentalDialog.setMessage(context.getResources().getString(R.string.string_app_vlc_pin_alert_password_incorrect));
                    }
                }
            }
        });
        parentalDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without a PIN finishes the player, because playback was already stopped.
                parentalDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Request 1 is the channel list, single EPG or search; 20 is the PIN screen; 6 is the EPG
     * grid. Results of any other request, such as the upgrade screen's 0, only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log("onActivityResult");
        int chProgIdx;
        Log("onActivityResult onKeyDown requestCode: " + requestCode);
        Log("onActivityResult onKeyDown resultCode: " + resultCode);
        Log("onActivityResult onKeyDown NoSwitchChByCmd: " + NoSwitchChByCmd);
        if (mAppSettings.isStopVideoOnMenu()) {
            // With stop-video-on-menu the menu stopped playback, so a cancelled list restarts the
            // current channel once, unless a command has already switched.
            if ((requestCode == 1) && (resultCode == Activity.RESULT_CANCELED)) {
                if (NoSwitchChByCmd) {
                    switchChannel(getChannelIndexByProgIdx(currentChannel.getProgIdx()));
                    NoSwitchChByCmd = false;
                }
            }
        }

        if (requestCode == 1) {
            if (resultCode == 1) {
                if (data != null) {
                    chProgIdx = data.getIntExtra("chProgIdx", 0);
                    currentChListType = data.getStringExtra("chType");
                    mChannelList = mChannelListManager.getChannelListFromDatabase(currentChListType);
                    // && binds before ||, so this switches when a different known channel was
                    // picked, or always when stop-video-on-menu is set.
                    if (chProgIdx != 0 && chProgIdx != currentChProgIdx || mAppSettings.isStopVideoOnMenu()) {
                        indexToChannelSwitch = getChannelIndexByProgIdx(chProgIdx);
                        switchChannel(indexToChannelSwitch);
                    }
                } else {
                    // No data means nothing was picked, so playback restarts on the current
                    // channel.
                    startPlayChannel();
                }
            } else if (resultCode == 2) {
                // Result 2 leaves the player. The flag makes the following onPause stop playback
                // without exiting a second time.
                stopPlay();
                doubleBackToExitPressedOnce = true;
                super.onBackPressed();
            }
        } else if (requestCode == 20) {
            // PIN screen results: 5 and 4 close that screen and move down or up, and 20 means the
            // PIN was right and plays the channel. Any other result leaves playback stopped.
            if (resultCode == 5) {
                if (PinTvWindowActivity.getInstance() != null) {
                    PinTvWindowActivity.getInstance().finish();
                }
                switchChannelDown();
            } else if (resultCode == 4) {
                if (PinTvWindowActivity.getInstance() != null) {
                    PinTvWindowActivity.getInstance().finish();
                }
                switchChannelUp();
            } else if (resultCode == 20) {
                startPlayChannel();
            }
        } else if (requestCode == 6) {
            if (resultCode == 1) {
                if (data != null) {
                    chProgIdx = data.getIntExtra("chProgIdx", 0);
                    currentChListType = data.getStringExtra("chType");
                    mChannelList = mChannelListManager.getChannelListFromDatabase(currentChListType);
                    if (chProgIdx != 0 && chProgIdx != currentChProgIdx || mAppSettings.isStopVideoOnMenu()) {
                        indexToChannelSwitch = getChannelIndexByProgIdx(chProgIdx);
                        switchChannel(indexToChannelSwitch);
                    }
                } else {
                    startPlayChannel();
                }
            } else if (resultCode == 7) {
                if (data != null) {
                    currentChannel = data.getParcelableExtra("VLC_CURRENT_CHANNEL");
                    currentChannelEvent = data.getParcelableExtra("VLC_CURRENT_CHANNEL_EVENT");
                    startPlayChannel();
                    recordFromEPG();
                } else {
                    startPlayChannel();
                }
            } else {
                // Any other result, including a cancel, restarts playback, because openGridEpg
                // always stops it.
                startPlayChannel();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isIPTVChType() {
        // Either the channel type or the tuner type marks a channel as IPTV, so both must differ
        // for startPlayChannel to take another branch.
        return currentChannel != null && (currentChannel.getChannelType().equals("IPTV") || currentChannel.getTunerType().equals("TYPE_IPTV"));
    }

    private boolean isOTTChType() {
        return currentChannel != null && (currentChannel.getTunerType().equals("TYPE_OTT") || currentChannel.getChannelType().equals("OTT"));
    }

    private boolean isRadioChType() {
        if (currentChannel != null) {
            return currentChannel.getChannelType().equals("RADIO");
        } else {
            return false;
        }
    }

    private boolean isTvChType() {
        if (currentChannel != null) {
            return currentChannel.getChannelType().equals("TV");
        } else {
            return false;
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. Only one banner is hidden per
     * call, the dongle banner if shown and otherwise the ExoPlayer controller. The extended EPG
     * panel is always hidden.
     */
    private void hideChannelBanner() {
        Log("hideChannelBanner");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (channelBannerView.getVisibility() == View.VISIBLE) {
                    channelBannerView.setVisibility(View.GONE);
                } else if (exoPlayerView.isControllerVisible()) {
                    exoPlayerView.hideController();
                }
                hideExtEpgWindow();
            }
        });
    }

    /**
     * A PIN is needed for parental channels, and for customer 212 also for genre "12". Playback is
     * stopped first; TV then shows the PIN screen for request 20 and phones show a dialog.
     * fastClick is cleared so the next banner fetches channel info.
     */
    private void prepareToPlayChannel() {
        Log("prepareToPlayChannel");
        boolean isCheckPin;
        if ((mDongleSessionInfo.getDongleCustomerId() == 212 && currentChannel.getGenre().equals("12")) || currentChannel.getIsParental() == 1) {
            isCheckPin = true;
        } else {
            isCheckPin = false;
        }

        if (isCheckPin) {
            activityOverlay = true;
            stopPlay();
            if (Utils.isTv(this)) {
                startActivityForResult(new Intent(this, PinTvWindowActivity.class), 20);
            } else {
                displayChannelLockedAlertMobile();
            }
        } else {
            startPlayChannel();
        }
        fastClick = false;
    }

    private void pausePlay() {
        Log("pausePlay");
        tiViConVideoPlayerView.pausePlayer();
    }

    /**
     * Restarts the dongle player unless the service is blacklisted or an advert is running.
     * Customer 212 gets its blacklist message from onUpdateSignalInfo instead.
     */
    private void startPlay() {
        Log("startPlay");
        if (!mAppSettings.serviceIdBlackListExists(currentChannel.getsId())) {
            if (isShowVideoAd) {
                tiViConVideoPlayerView.stopAndStartPlay(isRadioChType());
            }
        } else {
            if (mDongleSessionInfo.getDongleCustomerId() != 212)
                showPopupTextWindow("Sorry, that channel is not available right now. Please try again later.");
        }
    }

    /**
     * Each of these checks compares the session's customer id with one fixed value.
     */
    private boolean isCPEBuyer() {
        return mDongleSessionInfo.getDongleCustomerId() == 133;
    }

    private boolean isIMCLBuyer() {
        return mDongleSessionInfo.getDongleCustomerId() == 113;
    }

    private boolean isRcnUsaBuyer() {
        return mDongleSessionInfo.getDongleCustomerId() == 184;
    }
    private boolean isDISHTvBuyer() {return mDongleSessionInfo.getDongleCustomerId() == 152;}
    private boolean isDiggTVItaly(){ return mDongleSessionInfo.getDongleCustomerId() == 30; }
    private boolean isSupercanalBuyer() {return mDongleSessionInfo.getDongleCustomerId() == 109; }
    /**
     * Device name that is compared with the HWAccelSidModel entries.
     */
    private String getHWModel() {
        return Build.DEVICE;
    }

    /**
     * True when either banner is visible, the dongle banner or the ExoPlayer controller.
     */
    private boolean isInfoBarShown() {
        return channelBannerView.getVisibility() == View.VISIBLE || exoPlayerView.isControllerVisible();
    }

    private boolean isExtEpgShown() {
        return extEpgFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * Restarts the auto-hide countdown with the configured info bar timeout in milliseconds.
     */
    private void resetInfoBarTimeout() {
        Log("resetInfoBarTimeout");
        infobarHandler.removeCallbacks(mInfoBarTimeoutRunnable);
        infobarHandler.postDelayed(mInfoBarTimeoutRunnable, mAppSettings.getInfoBarTimeout());
    }

    /**
     * Only the latest request survives, so after several quick switches prepareToPlayChannel runs
     * once.
     */
    private void resetChannelChangeTimeout(int chDelayTimeout) {
        Log("resetChannelChangeTimeout");
        chSwitchHandler.removeCallbacks(mChSwitchTimeoutRunnable);
        chSwitchHandler.postDelayed(mChSwitchTimeoutRunnable, chDelayTimeout);
    }

    /**
     * Stops playback first when stop-video-on-menu is set. Setting isParentalRating keeps the
     * rating PIN from opening until a channel up or down. The result arrives as request 1, and
     * phones use NO_HISTORY so the list does not stay in the back stack.
     */
    private void openShortChannelList() {
        Intent intent;
        Log("openShortChannelList");
        NoSwitchChByCmd = true;
        isParentalRating = true;
        isGettingEpgNow = false;
        activityOverlay = true;
        doubleBackToExitPressedOnce = false;
        if (mAppSettings.isStopVideoOnMenu())
            stopPlay();
        Bundle bundle = new Bundle();
        bundle.putInt("chIdx", indexToChannelSwitch);
        if (Utils.isTv(this)) {
            intent = new Intent(this, ChannelListActivity.class);
            intent.putExtras(bundle);
        } else {
            bundle.putString("ch_type", currentChType);
            bundle.putString("bq_type", currentChListType);
            intent = new Intent(this, MobileChannelListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Texts of one character or less are shown empty. A null event hides the banner instead.
     * Showing the panel also shows the banner, which restarts its timeout.
     */
    private void openExtEpg(final EPGEvent evt) {
        if (evt != null) {
            Log("openExtEpg : " + evt.toString());
            String title = evt.getTitle();
            if (title != null && title.length() > 1) {
                extEpgTitle_textView.setText(title);
            } else
                extEpgTitle_textView.setText("");
            title = evt.getDescription();
            if (title != null && title.length() > 1) {
                extEpgShort_textView.setText(title);
            } else
                extEpgShort_textView.setText("");
            title = evt.getLongDescription();
            if (title != null && title.length() > 1) {
                extEpgLong_textView.setText(title);
            } else
                extEpgLong_textView.setText("");
            if (extEpgFrame != null)
                extEpgFrame.setVisibility(View.VISIBLE);
            showChannelBannerInfo();
        } else {
            hideChannelBanner();
        }
    }

    /**
     * With stop-video-on-menu, the EPG is started for result 1 on the UI thread after playback
     * stops. Otherwise it opens over running playback and no result comes back.
     */
    private void runSingleEpgActivity() {
        Log("runSingleEpgActivity");
        NoSwitchChByCmd = true;
        activityOverlay = true;
        isGettingEpgNow = false;
        doubleBackToExitPressedOnce = false;
        isShortEpgOnScreen = false;
        Bundle bundle = new Bundle();
        bundle.putInt("progIdx", currentChProgIdx);
        bundle.putString("channelName", currentChannel.getChName());
        bundle.putInt("tpId", currentChannel.getTpId());
        bundle.putInt("sId", currentChannel.getsId());
        final Intent intent = new Intent(this, SingleEpgListActivity.class);
        intent.putExtras(bundle);
        if (!Utils.isTv(this))
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        if (mAppSettings.isStopVideoOnMenu()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopPlay();
                    startActivityForResult(intent, 1);
                }
            });
        } else
            startActivity(intent);
    }

    /**
     * The index may run past the end of the list, and adSwitch wraps it. Example: with five
     * channels and index 4 playing, 5 tunes index 0. An unknown current progIdx counts as index 0.
     */
    private void switchChannelUp() {
        Log("switchChannelUp");
        isParentalRating = false;
        indexToChannelSwitch = getChannelIndexByProgIdx(currentChProgIdx) + 1;
        switchChannel(indexToChannelSwitch);
    }

    private void switchChannelDown() {
        Log("switchChannelDown");
        isParentalRating = false;
        indexToChannelSwitch = getChannelIndexByProgIdx(currentChProgIdx) - 1;
        switchChannel(indexToChannelSwitch);
    }

    /**
     * Linear search that returns 0 for no match, so no match cannot be told apart from the first
     * channel.
     */
    private int getChannelIndexByProgIdx(int progIndex) {
        Log("getChannelIndexByProgIdx :" + progIndex);
        for (int i = 0; i < mChannelList.size(); i++) {
            if (progIndex == mChannelList.get(i).getProgIdx()) {
                return i;
            }
        }
        return 0;
    }

    private void hideExtEpgWindow() {
        extEpgFrame.setVisibility(View.GONE);

    }

    /**
     * Yes stops the recording and waits 1200 ms before switching. No keeps both the recording and
     * the channel.
     */
    private void showInfoWhenSwitchChannelOnGoingRecording(final int channelIndex) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.information));
        builder.setMessage(R.string.string_app_vlc_video_player_activity_on_going_recording);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final Handler handler = new Handler();
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface di, int i) {
                stopRecording();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchChannel(channelIndex);
                    }
                }, 1200L);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
            }
        });
        builder.setCancelable(false);
        android.app.AlertDialog actionDialog = builder.show();
        actionDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    /**
     * Yes stops the recording and exits 500 ms later through the parent's back handling, skipping
     * the two-press rule.
     */
    private void showInfoWheExitOnGoingRecording() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.information));
        builder.setMessage(R.string.string_app_vlc_video_player_activity_on_going_recording_while_exit);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final Handler handler = new Handler();
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface di, int i) {
                stopRecording();
                Toast.makeText(context, (getString(R.string.string_app_vlc_video_player_activity_recording_stopped)), Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = true;
                        VlcVideoPlayerActivity.super.onBackPressed();
                    }
                }, 500);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
            }
        });
        builder.setCancelable(false);
        android.app.AlertDialog actionDialog = builder.show();
        actionDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    /**
     * The popup stays until a later call hides it, for example a player state change, an allow
     * command or a signal lock.
     */
    private void showPopupTextWindow(final String msg) {
        Log("showPopupTextWindow : " + msg);
        popupTextFrame.setVisibility(View.VISIBLE);
        popupTextView.setText(msg);
    }

    /**
     * Customer 113 shows the notice only on LCN 100. The database is cleared before the new list
     * is requested, and taskStatus RUNNING keeps getChannelInfo from reading in the meantime until
     * onChannelListUpdateFinish sets it back.
     */
    private void startChannelListUpdate() {
        Log("startChannelListUpdate");
        if (isIMCLBuyer()) {
            if (currentChannel.getLcn() == 100)
                showPopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_4));
        } else {
            showPopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_4));
        }
        mChannelListUpdater = new ChannelListUpdater(this);
        mChannelListUpdater.clearChannelListDB();
        mChannelListUpdater.getChannelList();
        taskStatus = TaskStatus.RUNNING;
    }

    private void hidePopupTextWindow() {
        Log("hidePopupTextWindow");
        popupTextFrame.setVisibility(View.GONE);
    }

    /**
     * Hides after six seconds, even if another message has replaced the text in the meantime.
     */
    private void showAutoHidePopupTextWindow(String msg) {
        Log("showAutoHidePopupTextWindow");
        popupTextFrame.setVisibility(View.VISIBLE);
        popupTextView.setText(msg);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupTextFrame.setVisibility(View.GONE);
            }
        }, 6000);
    }

    /**
     * Passes the dongle player's current subtitle, audio and video track state together with the
     * channel. The menu is started without a result, and activityOverlay keeps onPause from
     * closing the player.
     */
    private void openChannelMenu() {
        Log("openChannelMenu");
        activityOverlay = true;
        Intent intent = new Intent(this, PlayerMenuActivity.class);
        intent.putExtra("curSubtitle", tiViConVideoPlayerView.getSpuTrack());
        intent.putExtra("subList", tiViConVideoPlayerView.getSubtitleTrackList());
        intent.putExtra("curTrack", tiViConVideoPlayerView.getAudioTrack());
        intent.putExtra("trackList", tiViConVideoPlayerView.getAudioTrackList());
        intent.putExtra("vPid", tiViConVideoPlayerView.getVideoTrack());
        intent.putExtra("outputChannel", tiViConVideoPlayerView.getAudioOutputMode());
        intent.putExtra("VLC_CURRENT_CHANNEL", currentChannel);
        startActivity(intent);
    }

    /**
     * Only removes a favourite. With isFav 0, nothing is stored and only the banner hides.
     */
    private void toggleFavButton() {
        Log("toggleFavButton");
        if (currentChannel.getIsFav() == 1) {
            if (mChannelListManager.removeChannelFromBouquetList(currentChannel.getsId(), currentChannel.getTpId())) {
                Toast.makeText(this, R.string.string_app_vlc_video_player_activity_channel_removed_from_fav_list, Toast.LENGTH_SHORT).show();
            }
        }
        hideChannelBanner();
    }

    /**
     * A long centre press opens the channel menu. dispatchKeyEvent also routes the first repeat of
     * any key here.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log("onKeyLongPress");
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                hideExtEpgWindow();
                hideChannelBanner();
                openChannelMenu();
                break;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Writes the lock change through ChannelListManager. getChannelList then reloads the list, so
     * currentChannel carries the new flag.
     */
    private void toggleLockButton() {
        Log("toggleLockButton");
        if (currentChannel.getIsParental() == 0) {
            if (mChannelListManager.addChannelToParentalControl(currentChannel.getsId(), currentChannel.getTpId())) {
                Toast.makeText(this, R.string.string_app_vlc_toggle_lock_btn_toast1, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mChannelListManager.removeChannelFromParentalControl(currentChannel.getsId(), currentChannel.getTpId())) {
                Toast.makeText(this, R.string.string_app_vlc_toggle_lock_btn_toast2, Toast.LENGTH_SHORT).show();
            }
        }
        hideChannelBanner();
        getChannelList();
    }

    /**
     * Each back press closes one layer, in this order: tutorial, extended EPG, teletext, banner.
     * After that, a running recording asks first, and otherwise two presses within two seconds
     * exit. On phones, open search views are collapsed first without using up the press.
     */
    @Override
    public void onBackPressed() {
        Log("onBackPressed");
        if (!Utils.isTv(this)) {
            if (MobileTvFragment.sv_channel_search != null) {
                if (!MobileTvFragment.sv_channel_search.isIconified()) {
                    MobileTvFragment.sv_channel_search.setIconified(true);
                    MobileTvFragment.sv_channel_search.onActionViewCollapsed();
                }
            }
            if (MobileBqTvFragment.sv_channel_search != null) {
                if (!MobileBqTvFragment.sv_channel_search.isIconified()) {
                    MobileBqTvFragment.sv_channel_search.setIconified(true);
                    MobileBqTvFragment.sv_channel_search.onActionViewCollapsed();
                }
            }
            if (MobileRadioFragment.sv_radio_search != null) {
                if (!MobileRadioFragment.sv_radio_search.isIconified()) {
                    MobileRadioFragment.sv_radio_search.setIconified(true);
                    MobileRadioFragment.sv_radio_search.onActionViewCollapsed();
                }
            }
        }
        if (consLayoutPlaybackInfo.getVisibility() == View.VISIBLE) {
            consLayoutPlaybackInfo.setVisibility(View.GONE);
            mAppSettings.saveCompletePlaybackInfo (true);
            return;
        }
        if (isExtEpgShown()) {
            hideExtEpgWindow();
            return;
        }
        if (isTeletextEnabled) {
            tiViConVideoPlayerView.setSubtitleTrack(-1);
            isTeletextEnabled = false;
            return;
        }
        if (isInfoBarShown()) {
            hideChannelBanner();
        } else {
            if (dongleObject.isRecording()) {
                showInfoWheExitOnGoingRecording();
                return;
            } else {
                if (doubleBackToExitPressedOnce) {
                    // When launched for direct play, the whole task is finished instead of
                    // returning to the caller.
                    if (isAppOpenedFromAggregator) {
                        stopAndExit();
                        finishAffinity();
                        finish();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, R.string.string_app_vlc_video_player_activity_press_2x_back_button, Toast.LENGTH_SHORT).show();
                    // The first press only arms the flag, for two seconds.
                    new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
        }
        tiViConVideoPlayerView.hideExtraOsdMsg();
    }

    /**
     * Picks the banner for ACTIVE_PLAYER and rebinds the banner fields before filling them, so the
     * writes that follow land in the visible layout. Nothing is shown while another screen is on
     * top. Exceptions from missing views or resources are printed and ignored.
     */
    private void showChannelBannerInfo() {
        Log("showChannelBannerInfo");
        try {
            if (blockInfoBar) {
                hideChannelBanner();
                return;
            }
            activityCreated = true;

            if (!activityOverlay) {
                if (currentChannel != null) {
                    if (VlcVideoPlayerActivity.ACTIVE_PLAYER == 0) {
                        exoPlayerView.setVisibility(View.GONE);
                        exoPlayerView.hideController();
                        initVlcChannelBanner();
                        channelBannerView.setVisibility(View.VISIBLE);
                    }

                    if (VlcVideoPlayerActivity.ACTIVE_PLAYER == 1) {
                        channelBannerView.setVisibility(View.GONE);
                        initExoChannelBanner();
                        exoPlayerView.setVisibility(View.VISIBLE);
                        exoPlayerView.showController();
                    }
                    channelNumberTextView.setText(TunerUtils.getCurrentChannelNumber(currentChannel));
                    if (isRadioChType()) {
                        tiViConVideoPlayerView.showHideRadioBackground(true);
                    } else {
                        tiViConVideoPlayerView.showHideRadioBackground(false);
                    }

                    chNameTextView.setText(currentChannel.getChName());
                    chNameTextView.setSelected(true);
                    String chLogoUrl = currentChannel.getChLogo();
                    // A logo value made only of digits is passed to getChLogo as an int, and
                    // anything else as a string. When loading fails, logo_default is shown.
                    GlideApp.with(this).load(Utils.isStringOnlyNumbers(chLogoUrl) ? Utils.getChLogo(Integer.parseInt(chLogoUrl)) : Utils.getChLogo(chLogoUrl))
                            .fitCenter()
                            .error(R.drawable.logo_default)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(chLogo);
                    favImageButton.setVisibility(currentChannel.getIsFav() == 1 ? View.VISIBLE : View.INVISIBLE);
                    payTvImage.setVisibility(currentChannel.getIsFta() == 1 ? View.INVISIBLE : View.VISIBLE);
                    lockImage.setVisibility(currentChannel.getIsParental() == 1 ? View.VISIBLE : View.INVISIBLE);
                    if (textClockFromDongle.getVisibility() == View.VISIBLE) {
                        textClockFromSystem.setVisibility(View.INVISIBLE);
                    }
                    if (textClockFromSystem.getVisibility() == View.VISIBLE) {
                        textClockFromDongle.setVisibility(View.INVISIBLE);
                    }

                    // The dongle clock text is TvTime formatted with the default SimpleDateFormat
                    // pattern.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat formatter = new SimpleDateFormat();
                    calendar.setTimeInMillis(TvTime.getTime());
                    String dongleTime = formatter.format(calendar.getTime());

                    textClockFromDongle.setText(dongleTime);
                    // Customer 184 sends the dongle time to the time updater in the SAT and UDP
                    // modes, and 0 in the other modes.
                    if (isRcnUsaBuyer()) {
                        if (mAppSettings.getStbMode().equals("MODE_SAT") || mAppSettings.getStbMode().equals("MODE_UDP") || mAppSettings.getStbMode().equals("MODE_SAT_UDP")) {
                            updateSTBTime(TvTime.getTime());
                        } else {
                            updateSTBTime(0);
                        }
                    }
                    // Skipped while the playback tutorial is visible.
                    if (consLayoutPlaybackInfo.getVisibility() != View.VISIBLE) {
                        getChannelInfo();
                    }
                    if (mDongleSessionInfo.isEnablePVR()) {
                        if (dongleObject.isRecording()) {
                            recImageButton.setVisibility(View.VISIBLE);
                        } else {
                            recImageButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    resetInfoBarTimeout();
                }
            }
            isGettingChInfoNow = false;
        } catch (NullPointerException | IllegalArgumentException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dongle view and saves the channel as last played, then tunes by type. IPTV goes
     * through a network dongle, or by address through tuneOTTChannel when no dongle is connected,
     * or through the dongle otherwise. OTT from the web service list goes to ExoPlayer. Every
     * other type is tuned as DVB.
     */
    private void startPlayChannel() {
        Log("startPlayChannel : " + currentChannel.toString());
        exoPlayerView.setVisibility(View.GONE);
        ACTIVE_PLAYER = 0;
        mAppSettings.saveLastChannel(currentChannel);
        isActivityReadyForExtension = true;

        if (isIPTVChType()) {
            Log("startPlayChannel : isIPTVChType");
            // A network dongle tunes IPTV the same way as DVB, so the signal values are shown.
            if (dongleObject.isNetworkDongle()) {
                Log("startPlayChannel : isNetworkDongle");
                showHideSnrAgcInfo(true);
                tiViConVideoPlayerView.setPlayerType(0);
                if (mDongleSessionInfo.isUseWMSChannelList()) {
                    dongleObject.tuneOTTChannel(currentChannel.getOttUrl());
                } else {
                    dongleObject.tuneChannelByProgIdx(currentChProgIdx);
                }
            } else {
                if (!mAppSettings.isDongleConnected()) {
                    Log("startPlayChannel : !mAppSettings.isDongleConnected()");
                    stopExoPlayerPlayback();
                    showHideSnrAgcInfo(false);
                    tiViConVideoPlayerView.setPlayerType(2);
                    String iptvChIP = currentChannel.getIp();
                    if (NetworkUtils.isMulticastAddress(currentChannel.getIp())) {
                        iptvChIP = "udp://@" + currentChannel.getIp() + ":" + currentChannel.getIpPort();
                    }
                    dongleObject.tuneOTTChannel(iptvChIP);
                } else { //dongle connected
                    Log("startPlayChannel : else");
                    stopExoPlayerPlayback();
                    showHideSnrAgcInfo(false);
                    if (mDongleSessionInfo.isUseWMSChannelList()) {
                        // With the web service list, a channel with isFta 0 is tuned through the
                        // dongle by the address and port parsed from its ip field. Others are
                        // played as an OTT URL taken from that same field.
                        if (currentChannel.getIsFta() == 0) {
                            String url = currentChannel != null ? currentChannel.getIp() : null;
                            Log("Multicast URL = " + url);

                            try {
                                if (url == null || url.isEmpty()) {
                                    throw new IllegalArgumentException("Input channel IP is null or empty.");
                                }

                                NetworkUtils.ParsedResult result = NetworkUtils.parseUDPUrl(url);
                                // Log the results
                                Log("IP Address/Source: " + result.ipSource);
                                Log("Port: " + result.port);
                                // Safely parse the port
                                int port;
                                try {
                                    port = Integer.parseInt(result.port); // Convert String to int
                                } catch (NumberFormatException e) {
                                    throw new IllegalArgumentException("Invalid port number: " + result.port, e);
                                }

                                if (result.ipSource.isEmpty()) {
                                    throw new IllegalArgumentException("Address part is empty.");
                                }

                                // The port must be from 1 to 65535. Example: "5000" tunes, while
                                // "0" or "70000" is logged and nothing is tuned.
                                if (port <= 0 || port > 65535) {
                                    throw new IllegalArgumentException("Port number is out of range: " + port);
                                }

                                tiViConVideoPlayerView.setPlayerType(1);
                                dongleObject.tuneChannelIPTVByServiceId(1, result.ipSource, port, currentChannel.getsId());

                            } catch (IllegalArgumentException e) {
                                Log("Error: " + e.getMessage());
                            } catch (Exception e) {
                                Log("Unexpected error: " + e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            tiViConVideoPlayerView.setPlayerType(2);
                            dongleObject.tuneOTTChannel(currentChannel.getIp());
                        }

                    } else {
                        tiViConVideoPlayerView.setPlayerType(1);
                        dongleObject.tuneIPTVChannel(currentChannel.getIp(), currentChannel.getIpPort(), currentChannel.getProgIdx());
                    }
                }
            }
        } else if (isOTTChType()) {
            Log("startPlayChannel : isOTTChType");
            showHideSnrAgcInfo(false);
            // prepareURLForOTTPlayback may fetch a fresh URL first, and then starts ExoPlayer.
            if (mDongleSessionInfo.isUseWMSChannelList()) {
                prepareURLForOTTPlayback(currentChannel);
            } else {
                tiViConVideoPlayerView.setPlayerType(2);
                dongleObject.tuneOTTChannel(currentChannel.getOttUrl());
            }
        } else {// All DVB Channel Type
            stopExoPlayerPlayback();
            Log("startPlayChannel : isDVBChannelType");
            showHideSnrAgcInfo(true);
            tiViConVideoPlayerView.setPlayerType(0);
            if (mDongleSessionInfo.isUseWMSChannelList()) {
                // Channels without direct-tune data are tuned by progIdx. The rest pass their own
                // frequency and parameters, chosen by tuner type.
                if (!currentChannel.isDirectTune()) {
                    Log("startPlayChannel: !currentChannel.isDirectTune()");
                    dongleObject.tuneChannelByProgIdx(currentChProgIdx);
                } else if (currentChannel.getTunerType().equals("TYPE_DVB_T") ||
                        currentChannel.getTunerType().equals("TYPE_DVB_ATSC_VSB8")) {
                    // TYPE_DVB_T	DVB-T/T2
                    // TYPE_DVB_ATSC_VSB8	ATSC-VSB
                    Log("startPlayChannel: tuneChannel : DVBT / ATSC-VSB-8");
                    dongleObject.tuneChannelDVBT(currentChannel.getFreq(), currentChannel.getBw(), currentChannel.getsId());

                } else if (currentChannel.getTunerType().equals("TYPE_DVB_ISDBT")) {
                    Log("startPlayChannel: tuneChannel : ISDB-T");
                    dongleObject.tuneChannelISDBT(currentChannel.getFreq(), currentChannel.getsId());

                } else if (currentChannel.getTunerType().equals("TYPE_DVB_C_ANNEX_AC")) {
                    Log("startPlayChannel: tuneChannel : DVBAC");
                    dongleObject.tuneChannelDVBC(TunerType.DVBCAC, currentChannel.getFreq(), currentChannel.getQam(), currentChannel.getSym(), currentChannel.getsId());

                } else if (currentChannel.getTunerType().equals("TYPE_DVB_C_ANNEX_B") ||
                        currentChannel.getTunerType().equals("TYPE_DVB_ATSC_J83")) {
                    Log("startPlayChannel: tuneChannel : DVBCB / ATSC-J83");
                    dongleObject.tuneChannelDVBC(TunerType.DVBCB, currentChannel.getFreq(), currentChannel.getQam(), currentChannel.getSym(), currentChannel.getsId());

                } else if (currentChannel.getTunerType().equals("TYPE_OTT")) {
                    Log("startPlayChannel: tuneChannel : OTT");
                    showHideSnrAgcInfo(false);
                    tiViConVideoPlayerView.setPlayerType(2);
                    dongleObject.tuneOTTChannel(currentChannel.getOttUrl());

                } else if (currentChannel.getTunerType().equals("TYPE_IPTV")) {
                    Log("startPlayChannel: tuneChannel : IPTV ( MultiCast )");

                } else if (currentChannel.getTunerType().equals("TYPE_DVBS") || currentChannel.getTunerType().equals("TYPE_DVB_S")) {
                    Log("startPlayChannel: tuneChannel : DVB-S2");
                    dongleObject.tuneChannelDVBS(currentChannel.getSatPos(), currentChannel.getSatLongitude(), currentChannel.getFreq(), currentChannel.getSym(), currentChannel.getPol(), currentChannel.getsId());

                }
            } else {
                Log("startPlayChannel: tuneChannelByProgIdx");
                dongleObject.tuneChannelByProgIdx(currentChProgIdx);
            }
        }
    }

    /**
     * Needs both programs; otherwise nothing changes and currentProgram keeps its previous value.
     * Times arrive in seconds, and casting to long before multiplying by 1000 keeps values near
     * 1700000000 from overflowing int.
     */
    private void updateUIWithEPGData(EPGInfo epgInfo) {
        // Update the current and next program information
        if (epgInfo.getCurrentProgram() != null && epgInfo.getNextProgram() != null) {
            currentProgram = epgInfo.getCurrentProgram();
            nextProgram = epgInfo.getNextProgram();
            // Update TextView for current program
            chEventNowDescTextView.setText(currentProgram.getTitle());
            long currEventStartTime = ((long) currentProgram.getStartTime() * 1000);
            long currEventEndTime = ((long) currentProgram.getEndTime() * 1000);

            chEventNowStartTimeTextView.setText(TimeUtils.utcMillisToLocalString(TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm a", currEventStartTime));
            chEventNowEndTimeTextView.setText(TimeUtils.utcMillisToLocalString(TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm a", currEventEndTime));

            // Update TextView for next program
            chEventNextDescTextView.setText(nextProgram.getTitle());
            long nextEventStartTime = ((long) nextProgram.getStartTime() * 1000);
            long nextEventEndTime = ((long) nextProgram.getEndTime() * 1000);
            chEventNextStartTimeTextView.setText(TimeUtils.utcMillisToLocalString(TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm a", nextEventStartTime));
            chEventNextEndTimeTextView.setText(TimeUtils.utcMillisToLocalString(TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm a", nextEventEndTime));

            // Update ProgressBar
            int progressPercent = TimeUtils.getProgressPercent(currEventStartTime, currEventEndTime - currEventStartTime);
            // Progress uses the start and the duration in milliseconds, the duration being end
            // minus start.
            eventProgressBar.setProgress(progressPercent);

            Log("updateUIWithEPGData: UI updated with EPG information.");
        } else {
            Log("updateUIWithEPGData: Current or next program is null.");
        }
    }

    /**
     * Only the first repeat of a held key becomes a long press, and later repeats go to onKeyDown.
     * While the ExoPlayer controller shows, back hides it and other keys take the normal dispatch
     * path. Otherwise key downs reset the app's activity monitor timer, and downs and ups go
     * straight to onKeyDown and onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (event.getRepeatCount() == 1) {
            return onKeyLongPress(keyCode, event);
        }
        if (exoPlayerView.isControllerVisible()) {
            if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                exoPlayerView.hideController();
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            switch (action) {
                case KeyEvent.ACTION_DOWN: {
                    //Reset Activity Monitor Handle for App Background Detection
                    TiViConConnectApp.getTiViConConnectApp_instance().resetActivityMonitorTimer();
                    return onKeyDown(keyCode, event);
                }
                case KeyEvent.ACTION_UP:
                    return onKeyUp(keyCode, event);
            }
        }
        return false;
    }

    /**
     * Linear search by LCN. No match returns 0, so an unknown number tunes the first channel.
     */
    private int getChannelIndexByLcn(int targetLcn) {
        for (int i = 0; i < mChannelList.size(); i++) {
            if (targetLcn == mChannelList.get(i).getLcn()) {
                Log("Found LCN at index: " + i);
                return i; // Return the index where LCN is found
            }
        }
        return 0; // Return 0 if LCN is not found
    }

    /**
     * Clears the typed number five seconds after the switch. Until then a full three-digit entry
     * takes no further digits.
     */
    private void changeChannelByLcn(int lcn) {
        int currentChIndexByLcn = getChannelIndexByLcn(lcn);
        if (currentChIndexByLcn >= 0 && currentChIndexByLcn < mChannelList.size()) {
            // Channel index is valid
            new Handler().postDelayed(() -> {
                lcnChannelChangeTextView.setVisibility(View.GONE);
                lcnChannelChangeTextView.setText("");
                channelNumberBuilder.setLength(0);

            }, 5000L); //5 sec delay
            switchChannel(currentChIndexByLcn);

        } else {
            // Index is out of bounds
            lcnChannelChangeTextView.setVisibility(View.GONE);
            lcnChannelChangeTextView.setText("");
        }
    }

    /**
     * Appends a digit while fewer than three are typed and restarts the two-second wait. Example:
     * 1, 2 and 3, each within two seconds of the last, gives 123.
     */
    private void handleNumberKeyPress(int number) {
        if (channelNumberBuilder.length() < 3) {
            lcnChannelChangeTextView.setVisibility(View.VISIBLE);
            channelNumberBuilder.append(number);
            lcnChannelChangeTextView.setText(channelNumberBuilder.toString());
            // Reset the handler to cancel any previously scheduled actions
            chNumberHandler.removeCallbacks(channelNumberRunnable);
            // Schedule the runnable to execute after 2 seconds of inactivity
            chNumberHandler.postDelayed(channelNumberRunnable, 2000L);
        }
    }

    /**
     * Digits are handled even while another screen is on top. Other keys are handled only when the
     * activity is ready and nothing is on top; otherwise they are consumed and ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log("onKeyDown:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_0:
                // Each digit is also matched against the six-key sequence.
                enterFactoryCount(keyCode);
                handleNumberKeyPress((keyCode - KeyEvent.KEYCODE_0));
                return true;
        }
        if (activityCreated && !activityOverlay) {
            switch (keyCode) {
                // For customer 113, an unmapped key opens channel search for request 1, stopping
                // playback first when stop-video-on-menu is set.
                case KeyEvent.KEYCODE_UNKNOWN:
                    if (isIMCLBuyer()) {
                        hideExtEpgWindow();
                        hideChannelBanner();

                        if (mAppSettings.isStopVideoOnMenu()) {
                            stopPlay();
                        }
                        NoSwitchChByCmd = true;

                        activityOverlay = true;
                        startActivityForResult(new Intent(VlcVideoPlayerActivity.this, SearchChannelListActivity.class), 1);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    // In teletext mode these keys move one page. Otherwise they move one channel,
                    // unless the EPG is being loaded.
                    if (isTeletextEnabled) {
                        tiViConVideoPlayerView.setTeletextPage(++teletextPage);
                    } else {
                        if (!isGettingEpgNow) switchChannelUp();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (isTeletextEnabled) {
                        tiViConVideoPlayerView.setTeletextPage(--teletextPage);
                    } else {
                        if (!isGettingEpgNow) switchChannelDown();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!isGettingEpgNow && !isGettingChInfoNow) {
                        hideExtEpgWindow();
                        hideChannelBanner();

                        openShortChannelList();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_INFO:
                    // startTracking is needed for onKeyLongPress to be called for the centre and
                    // info keys. The short press is handled in onKeyUp.
                    if (isTeletextEnabled) {
                        disPlayTeletextMenu();
                    } else
                        event.startTracking();
                    return true;
                case KeyEvent.KEYCODE_GUIDE:
                    if (!isGettingEpgNow && !isGettingChInfoNow) {
                        hideExtEpgWindow();
                        hideChannelBanner();

                        openGridEpg();
                    } else {
                        Log("Sorry, can not open it now.");
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!isGettingEpgNow && !isGettingChInfoNow) {
                        hideExtEpgWindow();
                        hideChannelBanner();

                        openSingleEpg();
                    } else {
                        Log("Sorry, can not open it now.");
                    }
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log("onKeyUp:" + keyCode);
        // Any key release lets the banner show again after an MMI block.
        blockInfoBar = false;
        if (activityCreated && !activityOverlay) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_INFO:
                    if (!isTeletextEnabled) {
                        // With the banner up, a press opens the extended EPG, while a second press
                        // or missing EPG data hides the banner. Either way the auto-hide timeout
                        // is cancelled.
                        if (isInfoBarShown()) {
                            if (!isExtEpgShown() && !isGettingChInfoNow) {
                                if (mDongleSessionInfo != null && mDongleSessionInfo.isUseXMLTVEpg()) {
                                    if (currentChannel != null) {
                                        if (currentProgram != null) {
                                            EPGEvent epgEvent = new EPGEvent();
                                            epgEvent.setTitle(currentProgram.getTitle());
                                            epgEvent.setEventId(currentProgram.getId());
                                            epgEvent.setLongDescription(currentProgram.getDescription());
                                            epgEvent.setTimerStatusPass(true);
                                            epgEvent.setType(CardModel.Type.EPG);
                                            openExtEpg(epgEvent);
                                        } else {
                                            hideChannelBanner();
                                        }
                                    }
                                } else if (dongleObject != null && mXmlParsers != null && mChInfoDataModel != null) {
                                    // The dongle EPG is queried with the current event id and the
                                    // progIdx.
                                    String strAboutEpg = dongleObject.getChannelExtendedInfoXmlString(mChInfoDataModel.getEvt_p_Id(), this.currentChProgIdx);
                                    if (strAboutEpg != null) {
                                        openExtEpg(mXmlParsers.parseExtChInfoXML(strAboutEpg));
                                    } else {
                                        hideChannelBanner();
                                    }
                                }
                            } else {
                                hideChannelBanner();
                            }
                            infobarHandler.removeCallbacks(mInfoBarTimeoutRunnable);
                        } else if (!activityOverlay || !isGettingChInfoNow) {
                            isGettingChInfoNow = true;
                            showChannelBannerInfo();
                        } else Log("Under command isGettingChInfoNow");

                        tiViConVideoPlayerView.hideExtraOsdMsg();
                        return true;
                    }
                    break;
                default:
                    return super.onKeyUp(keyCode, event);
            }
        }
        return true;
    }

    // Advances through the six-key factory code; any wrong key starts over.
    private void enterFactoryCount(int keyCode) {
        if (mFactoryShow == 0 && keyCode == factoryPasswordFirstKey) {
            mFactoryShow = 1;
        } else if (mFactoryShow == 1 && keyCode == factoryPasswordSecondKey) {
            mFactoryShow = 2;
        } else if (mFactoryShow == 2 && keyCode == factoryPasswordThirdKey) {
            mFactoryShow = 3;
        } else if (mFactoryShow == 3 && keyCode == factoryPasswordFourthKey) {
            mFactoryShow = 4;
        } else if (mFactoryShow == 4 && keyCode == factoryPasswordFifthhKey) {
            mFactoryShow = 5;
        } else if (mFactoryShow == 5 && keyCode == factoryPasswordSixthKey) {
            mFactoryShow = 0;
            stopPlayAndOpenScanMenu();
        } else mFactoryShow = 0;
    }

    /**
     * Page dialog for teletext. Its key listener consumes every key: right focuses GO, up focuses
     * the number field, down and left focus CLOSE, and centre moves from the field to GO and then
     * applies. Any other key applies the page once text has been entered. Entering 0 selects page
     * 100.
     */
    private void disPlayTeletextMenu() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.dialog_teletext, null);
        builder.setView(view);
        final EditText edt = view.findViewById(R.id.edit1);
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        edt.setFocusable(true);
        edt.setFocusableInTouchMode(true);
        edt.requestFocus();
        edt.requestFocusFromTouch();
        builder.setPositiveButton("GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final android.app.AlertDialog b = builder.create();
        // Keeps the soft keyboard up so a page number can be typed.
        b.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            Button positive;

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            positive = b.getButton(DialogInterface.BUTTON_POSITIVE);
                            positive.setFocusable(true);
                            positive.setFocusableInTouchMode(true);
                            positive.requestFocus();
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            edt.setFocusable(true);
                            edt.setFocusableInTouchMode(true);
                            edt.requestFocus();
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            positive = b.getButton(DialogInterface.BUTTON_NEGATIVE);
                            positive.setFocusable(true);
                            positive.setFocusableInTouchMode(true);
                            positive.requestFocus();
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if (edt.isFocused()) {
                                positive = b.getButton(DialogInterface.BUTTON_POSITIVE);
                                positive.setFocusable(true);
                                positive.setFocusableInTouchMode(true);
                                positive.requestFocus();
                            } else if (b.getButton(DialogInterface.BUTTON_POSITIVE).isFocused()) {
                                if (edt.getText().toString().trim().length() > 0) {
                                    if (edt.getText().toString().equals("0")) {
                                        tiViConVideoPlayerView.setTeletextPage(100);
                                    } else {
                                        tiViConVideoPlayerView.setTeletextPage(Integer.parseInt(edt.getText().toString()));
                                    }
                                    setKeyboardVisible(edt, false);
                                    b.dismiss();
                                }
                            } else if (b.getButton(DialogInterface.BUTTON_NEGATIVE).isFocused()) {
                                setKeyboardVisible(edt, false);
                                b.dismiss();
                            }
                            break;
                        default:
                            if (edt.getText().toString().trim().length() > 0) {
                                if (edt.getText().toString().equals("0")) {
                                    tiViConVideoPlayerView.setTeletextPage(100);
                                } else {
                                    tiViConVideoPlayerView.setTeletextPage(Integer.parseInt(edt.getText().toString()));
                                }
                                setKeyboardVisible(edt, false);
                                b.dismiss();
                            }
                            break;
                    }
                }
                return true;
            }
        });
        b.show();
    }

    /**
     * Shown when no channels could be loaded. Yes returns result 23, the same as
     * stopPlayAndOpenScanMenu, and Exit leaves without setting a result here.
     */
    private void displayOpenScanMenu() {
        Log("displayOpenScanMenu");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        builder.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(23);
                stopAndExit();
            }
        });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                stopAndExit();
            }
        });

        android.app.AlertDialog alertDialog = builder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
    }

    /**
     * Idle warning shown once: the OK button counts down 60 seconds, and if the dialog is still
     * showing at the end the player exits. OK dismisses it and playback continues.
     */
    private void displayIdleTimer() {
        Log("displayIdleTimer");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_vlc_video_player_activity_idle_timer_title);
        builder.setMessage(R.string.string_app_vlc_video_player_activity_idle_timer_desc);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        final android.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            private static final int AUTO_DISMISS_MILLIS = 60000;

            @Override
            public void onShow(DialogInterface dialog) {
                final Button defaultButton = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The seconds shown are rounded up: 59999 ms left shows 60, and 999 ms
                        // shows 1.
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s %d",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        if (((android.app.AlertDialog) dialog).isShowing()) {
                            hideInfoAlertDialog();
                            stopAndExit();
                        }
                    }
                }.start();
            }
        });

        if (!isFinishing()) {
            dialog.show();
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.requestFocus();
        }
    }

    /**
     * Asks the web service for the current and next XMLTV programs of a channel. It is called from
     * bgExecutor; the request runs on the io scheduler and updateUIWithEPGData runs on the main
     * thread. Without a chip id it returns at once.
     */
    private void getEventFromService(String channelName, int tpId, int s_id) {
        if (mDongleSessionInfo == null || mDongleSessionInfo.getDongleChipId() == null) {
            Log("getEventFromService: Invalid dongle session info.");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
        map.put("channel_name", channelName);
        map.put("tp_id", String.valueOf(tpId));
        map.put("s_id", String.valueOf(s_id));

        String apiKey = WmsURI.WMS_API_KEY;

        Disposable disposable = TiViConConnectApp.getWmsApiService()
                .getXmlTvCurrentData(apiKey, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        epgInfo -> {
                            if (epgInfo != null) {
                                Log("getEventFromService onNext: Received EPG data.");
                                updateUIWithEPGData(epgInfo);
                            } else {
                                Log("getEventFromService onNext: Received null EPG data.");
                            }
                        },
                        throwable -> {
                            Log("getEventFromService onError: " + throwable.getMessage());
                            throwable.printStackTrace();
                        },
                        () -> {
                            Log("getEventFromService onComplete");
                        }
                );

        this.compositeDisposable.add(disposable);
    }

    /**
     * Marks the activity ready for keys. A dynamic URL is fetched from the service by service id
     * and played only when the response is authorized and the URL is not empty; otherwise the
     * service's message, or a default one, is shown. A static URL plays at once. In both cases the
     * re-ask timer restarts before the fetch returns.
     */
    private void prepareURLForOTTPlayback(ChannelCard ChInfo) {
        activityCreated = true;

        if (ChInfo == null) {
            Log("prepareURLForOTTPlayback: ChannelCard is null, aborting.");
            return;
        }
        Log("prepareURLForOTTPlayback: " + ChInfo.toString());

        if (ChInfo.getIs_dynamic_url() == 1) {
            if (mDongleSessionInfo == null || mDongleSessionInfo.getDongleChipId() == null) {
                Log("prepareURLForOTTPlayback: Invalid dongle session info.");
                return;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
            map.put("s_id", String.valueOf(currentChannel.getsId()));
            map.put("tuner_type", "TYPE_OTT");

            final String apiKey = WmsURI.getWmsApiKey();

            Disposable disposable = TiViConConnectApp.getWmsApiService()
                    .getDynamicOTTUrl(apiKey, map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                // An authorized response with an empty URL counts as a failure and
                                // shows the message.
                                if (response != null) {
                                    Log("prepareURLForOTTPlayback onNext: " + response.toString());

                                    // Ensure we don't have nulls for URL or Message
                                    String finalUrl = (response.getUrl() != null) ? response.getUrl() : "";
                                    String messageToShow = (response.getMessage() != null) ? response.getMessage() : "We are really sorry. You are not authorized t" +
                                            "o watch that channel";

                                    // Now use the null-safe variables
                                    if (response.isAuthorized() && !finalUrl.isEmpty()) {
                                        // SUCCESS: User is authorized and we have a valid URL
                                        ChInfo.setOttUrl(finalUrl);
                                        startExoPlayerPlayback(ChInfo);
                                    } else {
                                        // FAILED: Show the message from the response
                                        showPopupTextWindow(messageToShow);
                                    }
                                } else {
                                    Log("prepareURLForOTTPlayback onNext: Received null response.");
                                    // Handle case where the response itself is null
                                    showPopupTextWindow("Failed to fetch stream. Please try again.");
                                }
                            },
                            throwable -> {
                                Log("prepareURLForOTTPlayback onError: " + throwable.getMessage());
                                throwable.printStackTrace();
                                // Most importantly, handle the error case to avoid a crash
                                showPopupTextWindow("Network error. Please check your connection and try again.");
                            }
                    );

            this.compositeDisposable.add(disposable);
        } else {
            startExoPlayerPlayback(ChInfo);
        }
        runReAskForOTTUrlScheduler();
    }

    /**
     * Skipped while switching quickly (fastClick) or while a read or a list update is running. It
     * runs on bgExecutor; taskStatus becomes RUNNING there and FINISHED back on the main thread,
     * where the banner is updated only when ret is true.
     */
    private void getChannelInfo() {
        Log("getChannelInfo");
        if (!fastClick && getTaskStatus() != TaskStatus.RUNNING) {
            bgExecutor.execute(() -> {
                this.taskStatus = TaskStatus.RUNNING;
                boolean ret = true;

                try {
                    // With XMLTV, the service call fills the banner itself, so ret is false and
                    // the dongle text is not applied.
                    if (mDongleSessionInfo.isUseXMLTVEpg()) {
                        getEventFromService(currentChannel.getChName(), currentChannel.getTpId(), currentChannel.getsId());
                        ret = false;
                    } else {
                        // Up to three attempts until the dongle reports an event description
                        Thread.sleep(100);
                        // Dongle mode reads up to three times, about 100, 300 and 500 ms after the
                        // start, until the event description is longer than one character. After
                        // three short answers ret is false and the banner keeps its placeholders.
                        // An exception leaves ret as it was.
                        mChInfoDataModel = mXmlParsers.parseChInfoXml(dongleObject.getChannelInfoXmlString(currentChannel.getProgIdx()));
                        if (mChInfoDataModel.getEvt_p_des().length() <= 1) {
                            Thread.sleep(200);
                            mChInfoDataModel = mXmlParsers.parseChInfoXml(dongleObject.getChannelInfoXmlString(currentChannel.getProgIdx()));
                            if (mChInfoDataModel.getEvt_p_des().length() <= 1) {
                                Thread.sleep(200);
                                mChInfoDataModel = mXmlParsers.parseChInfoXml(dongleObject.getChannelInfoXmlString(currentChannel.getProgIdx()));
                                if (mChInfoDataModel.getEvt_p_des().length() <= 1) {
                                    ret = false;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final boolean fretval = ret;
                bgHandler.post(() -> {
                    if (fretval) updateEventChannelInfoBarText();
                    this.taskStatus = TaskStatus.FINISHED;
                });
            });
        }
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    /**
     * getChannelList may sleep for up to 2.5 seconds waiting for the database, so it runs on
     * bgExecutor. The result is handled on the main thread, which either plays the channel or
     * offers a scan.
     */
    public void getChannelListAsyncAndPrepareToPlay() {
        Log("getChannelListAsyncAndPrepareToPlay");
        bgExecutor.execute(() -> {
            final boolean fretval = getChannelList();
            bgHandler.post(() -> {
                if (fretval) {
                    prepareToPlayChannel();
                } else {
                    displayOpenScanMenu();
                }
            });
        });
    }

    /**
     * Dismisses only mAlertDialog. An IllegalArgumentException from a window that is already gone
     * is ignored.
     */
    private void hideInfoAlertDialog() {
        Log("hideInfoAlertDialog");
        try {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * DASH manifest parser used for ExoPlayer streams. It rebuilds the parsed manifest with every
     * field and period copied, except the location, which is passed as null.
     */
    public static class CustomDashManifestParser extends DashManifestParser {
        @Override
        public DashManifest parse(Uri uri, InputStream input) throws IOException {
            DashManifest dashManifest = super.parse(uri, input);

            int dashPeriodCount = dashManifest.getPeriodCount();
            List<Period> newList = new ArrayList<>();

            for (int index = 0; index < dashPeriodCount; index++) {
                newList.add(dashManifest.getPeriod(index));
            }

            return new DashManifest(
                    dashManifest.availabilityStartTimeMs,
                    dashManifest.durationMs,
                    dashManifest.minBufferTimeMs,
                    dashManifest.dynamic,
                    dashManifest.minUpdatePeriodMs,
                    dashManifest.timeShiftBufferDepthMs,
                    dashManifest.suggestedPresentationDelayMs,
                    dashManifest.publishTimeMs,
                    dashManifest.programInformation,
                    dashManifest.utcTiming,
                    dashManifest.serviceDescription,
                    null,
                    newList);
        }
    }

    //-------------------------------------------------------------------------------------------
    private void displayTryToReconnect() {
        // Each call builds a new dialog that shows the attempt count and then increments it. While
        // the count is at most 10 the dialog has Reconnect and Exit buttons. The tenth dialog has
        // none and closes the player with result 28 when its countdown ends.
        Log("displayTryToReconnect");
        hideInfoAlertDialog();

        android.app.AlertDialog.Builder reconnectDialogBuilder = new android.app.AlertDialog.Builder(this);

        reconnectDialogBuilder.setTitle(R.string.string_app_dongle_check_activity_dialog_communication_title);
        String res_text = getString(R.string.string_app_dongle_check_act_network_connection_not_stable);
        // Post-increment: the first dialog shows 1 and leaves the counter at 2.
        res_text = res_text + tryToConnectToNetworkDongle++ + "/10]";
        reconnectDialogBuilder.setMessage(res_text);
        reconnectDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        if (tryToConnectToNetworkDongle <= 10) {
            reconnectDialogBuilder.setPositiveButton(R.string.string_app_dongle_check_activity_reconnect,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alertDialog, int which) {
                            // A successful reconnect resets the counter and plays the channel
                            // again. A failure shows the next attempt.
                            if (dongleObject.ReConnectToNetworkDongle()) {
                                tryToConnectToNetworkDongle = 1;
                                showingReconnectDialog = false;
                                hideInfoAlertDialog();
                                startPlayChannel();
                            } else {
                                hideInfoAlertDialog();
                                displayTryToReconnect();
                            }
                        }
                    }
            );

            reconnectDialogBuilder.setNegativeButton(R.string.exit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alertDialog, int which) {
                            showingReconnectDialog = false;
                            setResult(28);
                            closePlayer();
                        }
                    }
            );

        }

        reconnectDialogBuilder.setCancelable(false);
        mAlertDialog = reconnectDialogBuilder.create();

        // Counts down on the positive button and retries (or closes) automatically when it runs out
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // Ten seconds. When they run out and the dialog is still showing, the Reconnect action
            // runs by itself, or the player closes after the last attempt.
            private static final int AUTO_DISMISS_MILLIS = 10000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        if (((android.app.AlertDialog) dialog).isShowing()) {
                            if (tryToConnectToNetworkDongle <= 10) {
                                if (dongleObject.ReConnectToNetworkDongle()) {
                                    tryToConnectToNetworkDongle = 1;
                                    showingReconnectDialog = false;
                                    hideInfoAlertDialog();
                                    startPlayChannel();
                                } else {
                                    hideInfoAlertDialog();
                                    displayTryToReconnect();
                                }
                            } else {
                                showingReconnectDialog = false;
                                setResult(28);
                                closePlayer();
                            }
                        }
                    }
                }.start();
            }
        });

        if (!isFinishing()) {
            mAlertDialog.show();
            Button btnPositive = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositive.requestFocus();
        }
    }

    /**
     * Builds an ExoPlayer source for the given protocol, with the Widevine DRM setup attached to
     * its factory.
     */
    private MediaSource buildMediaSource(Uri mediaUri, String streamingProtocol) throws Exception {
        MediaSourceFactory mediaSourceFactory = instantiateMediaSourceFactoryByStreamingProtocol
                (streamingProtocol);
        applyDrmConfigurationToMediaSourceFactory(mediaSourceFactory);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, -2);

        Uri locVarParseUri = Uri.parse(mediaUri.toString());

        return mediaSourceFactory.createMediaSource(new MediaItem.Builder().setUri(locVarParseUri).build());
    }

    /**
     * HLS and DASH are read over HTTP and RTMP through the RTMP extension. Any other value throws,
     * and the callers catch it and print it.
     */
    private MediaSourceFactory instantiateMediaSourceFactoryByStreamingProtocol(String streamingProtocol) throws Exception {
        MediaSourceFactory mediaSourceFactory;

        switch (streamingProtocol) {
            case "HLS":
                mediaSourceFactory = new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory());
                break;

            case "DASH":
                mediaSourceFactory = new DashMediaSource.Factory(
                        new DefaultHttpDataSource.Factory())
                        .setManifestParser(new CustomDashManifestParser());
                break;

            case "RTMP":
                mediaSourceFactory = new ProgressiveMediaSource.Factory(new RtmpDataSourceFactory());
                break;

            default:
                throw new Exception(String.format("Invalid streaming protocol: '%s'", streamingProtocol));
        }

        return mediaSourceFactory;
    }

    /**
     * One Widevine multi-session manager, with a fixed license server, is shared by every media
     * item the factory creates.
     */
    private void applyDrmConfigurationToMediaSourceFactory(
            MediaSourceFactory mediaSourceFactory
    ) {
        HttpMediaDrmCallback drmCallback = createMediaDrmCallback(
                "https://proxy.uat.widevine.com/proxy?provider=widevine_test");

        final DrmSessionManager finalDrmSessionManager =
                new DefaultDrmSessionManager.Builder()
                        .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                        .setMultiSession(true)
                        .build(drmCallback);

        DrmSessionManagerProvider drmSessionManagerProvider = new DrmSessionManagerProvider() {
            @Override
            public DrmSessionManager get(MediaItem mediaItem) {
                return finalDrmSessionManager;
            }
        };
        mediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);
    }

    /**
     * Loads the channel's EPG from the dongle into the EPG database on the calling thread, and
     * opens the single EPG only if that succeeds. On failure both flags are cleared, so a new
     * swipe can try again.
     */
    private void openSingleEpg() {
        Log("openSingleEpg");
        isGettingEpgNow = true;

        if (mEpgListManager.updateEpgDbFromXml(dongleObject.getChannelEpgXmlString(currentChProgIdx))) {
            isGettingEpgNow = false;
            runSingleEpgActivity();
        } else
            isGettingEpgNow = isShortEpgOnScreen = false;
    }

    /**
     * License requests go over HTTP with a fixed user agent.
     */
    private HttpMediaDrmCallback createMediaDrmCallback(String licenseServerUrl) {
        DefaultHttpDataSource.Factory httpDrmDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("TV2Smart");

        return new HttpMediaDrmCallback(licenseServerUrl, httpDrmDataSourceFactory);
    }
    /**
     * Runs on mSignalScheduler's thread and posts checkDVBSignal to the main thread.
     */
    private class SignalCheckerTimer extends TimerTask {
        public void run() {
            mSignalHandler.post(()-> checkDVBSignal());
        }
    }


    /**
     * Same scheduling as the record broadcast. The start is at the event start, or five seconds
     * from now if the event has begun, plus startRecording's own five seconds. The stop is at the
     * event end. Does nothing without an event.
     */
    private void recordFromEPG() {
        Log("recordFromEPG");
        if (currentChannelEvent != null) {
            handlerStartRec = new Handler();
            long startDelay = currentChannelEvent.getStartTimeUtcMillis() - System.currentTimeMillis();
            if (startDelay < 0) {
                Log("Seems event is already playing. Let's start recording after 5 seconds");
                startDelay = 5000;       // seems it is already playing, so let's record in the next 5 seconds
            }
            Log("startDelay = " + startDelay);
            startRecordingRunnable = new Runnable() {
                public void run() {
                    startRecording();
                }
            };
            handlerStartRec.postDelayed(startRecordingRunnable, startDelay);
            handlerStopRec = new Handler();
            long stopDelay = currentChannelEvent.getEndTimeUtcMillis() - System.currentTimeMillis();
            Log("stopDelay = " + stopDelay);
            stopRecordingRunnable = new Runnable() {
                public void run() {
                    stopRecording();
                }
            };
            handlerStopRec.postDelayed(stopRecordingRunnable, stopDelay);
        }
    }

    /**
     * stopPlay also runs stopExoPlayerPlayback, which shows the dongle view, so the dongle view
     * and its banner are hidden after it. Radio URLs play as plain media items. Other URLs
     * containing the word mpd play as DASH, m3u8 as HLS, and the rest as plain items. With
     * exoPlayer null, the views still switch and ACTIVE_PLAYER becomes 1.
     */
    private void startExoPlayerPlayback(ChannelCard channel)
    {
        Log("==== startExoPlayerPlayback : " + channel.toString());
        mAppSettings.saveLastChannel(channel);
        stopPlay();

        tiViConVideoPlayerView.setVisibility(View.GONE);
        channelBannerView.setVisibility(View.GONE);

        if (exoPlayer != null) {
            String ottUrl = channel.getOttUrl();
            if (channel.getChannelType().equals("RADIO")) {
                MediaItem mediaItem = new MediaItem.Builder()
                        .setUri(ottUrl)
                        .build();
                exoPlayer.setMediaItem(mediaItem);
                exoPlayer.prepare();
            } else {
                try {
                    if (Utils.isContainExactWord(ottUrl, "mpd")) {
                        exoPlayer.prepare(buildMediaSource(Uri.parse(ottUrl), "DASH"), false, false);
                    } else if (Utils.isContainExactWord(ottUrl, "m3u8")) {
                        exoPlayer.prepare(buildMediaSource(Uri.parse(ottUrl), "HLS"), false, false);
                    } else if (ottUrl.contains("rtmp")) {
                        MediaItem mediaItem = new MediaItem.Builder()
                                .setUri(ottUrl)
                                .build();
                        exoPlayer.setMediaItem(mediaItem);
                        exoPlayer.prepare();
                    } else {
                        MediaItem mediaItem = new MediaItem.Builder()
                                .setUri(ottUrl)
                                .build();
                        exoPlayer.setMediaItem(mediaItem);
                        exoPlayer.prepare();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The listener is added on every start and removed by the stopPlay above, so it is
            // attached only once at a time.
            exoPlayer.seekToDefaultPosition();
            exoPlayer.addListener(eventListener);
            exoPlayer.setPlayWhenReady(true);
        }
        ACTIVE_PLAYER = 1;
        showChannelBannerInfo();
    }

    /**
     * Stops ExoPlayer, hides its view and controller, sets ACTIVE_PLAYER back to the dongle, and
     * rebinds the banner fields to the dongle banner, which also makes the dongle view visible.
     */
    private void stopExoPlayerPlayback(){
        Log("stopExoPlayerPlayback");
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.removeListener(eventListener);
        }

        exoPlayerView.hideController();
        exoPlayerView.setVisibility(View.GONE);
        ACTIVE_PLAYER = 0;

        initVlcChannelBanner();
    }

    /**
     * Binds the shared banner fields to views inside channelBannerView; the company logo is looked
     * up on the activity layout instead. On phones the next-event texts are shrunk to size 10.
     */
    private void initVlcChannelBanner() {
        Log("initVlcChannelBanner");
        chNameTextView = channelBannerView.findViewById(R.id.channel_name);
        channelNumberTextView = channelBannerView.findViewById(R.id.channel_number);
        chLogo=channelBannerView.findViewById(R.id.channel_logo);
        payTvImage=channelBannerView.findViewById(R.id.paytv_icon);
        lockImage=channelBannerView.findViewById(R.id.lock_icon);
        favImageButton=channelBannerView.findViewById(R.id.fav_button);
        chEventNowStartTimeTextView = channelBannerView.findViewById(R.id.evt_p_time);
        chEventNowDescTextView = channelBannerView.findViewById(R.id.evt_p_des);
        chEventNowEndTimeTextView = channelBannerView.findViewById(R.id.evt_p_dur);
        chEventNextStartTimeTextView = channelBannerView.findViewById(R.id.evt_f_time);
        chEventNextDescTextView = channelBannerView.findViewById(R.id.evt_f_des);
        chEventNextEndTimeTextView = channelBannerView.findViewById(R.id.evt_f_dur);

        if (!Utils.isTv(this)) {
            chEventNextStartTimeTextView.setTextSize(10);
            chEventNextDescTextView.setTextSize(10);
            chEventNextEndTimeTextView.setTextSize(10);
        }

        textClockFromDongle = channelBannerView.findViewById(R.id.textClock2);
        textClockFromSystem = channelBannerView.findViewById(R.id.textClock);
        eventProgressBar = channelBannerView.findViewById(R.id.remaining_time);
        snrProgressBar = channelBannerView.findViewById(R.id.snr_progressBar);
        snrTextView = channelBannerView.findViewById(R.id.snrValue_textView);
        snrHelpTextView = channelBannerView.findViewById(R.id.snrHelp_textView);
        agcProgressBar = channelBannerView.findViewById(R.id.agc_progressBar);
        agcTextView = channelBannerView.findViewById(R.id.agcValue_textView);
        agcHelpTextView = channelBannerView.findViewById(R.id.agcHelp_textView);
        companyLogo = findViewById(R.id.company_icon);

        recImageButton=channelBannerView.findViewById(R.id.rec_button);

        tiViConVideoPlayerView.setVisibility(View.VISIBLE);
    }

    /**
     * Always stops playback before opening the grid, whatever stop-video-on-menu says. The results
     * come back as request 6: result 1 picks a channel, 7 records, and other results restart
     * playback.
     */
    private void openGridEpg(){
        Log("openGridEpg");
        NoSwitchChByCmd=true;
        activityOverlay = true;
        doubleBackToExitPressedOnce = false;
        isShortEpgOnScreen = false;
        mAppSettings.setEpgCanExit(false);
        final Intent intent = new Intent(this, EpgGridActivity.class);
        intent.putExtra("current_channel_position", indexToChannelSwitch);
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                stopPlay();
                startActivityForResult(intent, 6);   // request code of the EPG grid
            }
        });
    }

    /**
     * Replaces any running scheduler. The first check runs after one second, and each later one
     * three seconds after the previous one ends.
     */
    private void runSignalCheckerScheduler() {
        Log("runSignalCheckerScheduler");
        if (mSignalScheduler != null) {
            mSignalScheduler.shutdownNow();
        }

        mSignalScheduler = Executors.newScheduledThreadPool(1);
        mSignalScheduler.scheduleWithFixedDelay(new SignalCheckerTimer(), 1000L, 3000L, TimeUnit.MILLISECONDS);
    }

    // 3 sec
    private void checkDVBSignal() {
        // The counter is shared with onIsLoadingChanged and onTimeChanged, which call this too.
        // Starting from 0, the first read happens on the seventh call, and after a read the
        // counter restarts at 1, so at the three-second rate reads are about 18 seconds apart.
        // Once SNR and AGC are both above zero, playback returns to DVB and both schedulers stop.
        Log("checkDVBSignal");
        if (noDVBSignalRecheck == 6) {
            mScanInfo.parseScanResult(dongleObject.getSignalStatusXml());
            if (mScanInfo.getSnr() > 0 && mScanInfo.getAgc() > 0) {
                switchToOtherSource(0);
                if (mSignalScheduler != null) {
                    mSignalScheduler.shutdownNow();
                }
                if (reAskForOTTUrlScheduler != null) {
                    reAskForOTTUrlScheduler.shutdownNow();
                }
            }
            noDVBSignalRecheck = 0;
        }
        noDVBSignalRecheck++;
    }

    /**
     * Changes the playing channel's type, which steers startPlayChannel. 0 and unknown values go
     * back to DVB. 2 goes to OTT, and a static URL of five characters or fewer is turned into a
     * dynamic one so it is fetched from the service. 1 goes to IPTV, but only when the channel is
     * dynamic or its ip is longer than five characters.
     */
    private void switchToOtherSource(int sourceType) {

        Log("switchToOtherSource currentChannel.getChannelType() =  " + currentChannel.getChannelType());

        if (sourceType == 0) {  //DVB
            currentChannel.setChannelType("TV");
            startPlayChannel();
        } else if (sourceType == 2) {  //OTT Channel
            Log("[STB_MODE_SAT_OTT] No Signal on DVB. Switch to OTT");
            currentChannel.setChannelType("OTT");
            if (currentChannel.getIs_dynamic_url() != 1 && (currentChannel.getOttUrl() == null || currentChannel.getOttUrl().length() <= 5)) {
                Log("No getOttUrl, lets try if it is dynamic ?");
                currentChannel.setIs_dynamic_url(1);
                prepareURLForOTTPlayback(currentChannel);
            } else {
                prepareURLForOTTPlayback(currentChannel);
            }
        } else if (sourceType == 1) {  //UDP Channel
            Log("[STB_MODE_SAT_UDP] No Signal on DVB. Switch to UDP");
            currentChannel.setChannelType("IPTV");
            if (currentChannel.getIs_dynamic_url() != 1 && (currentChannel.getIp() == null || currentChannel.getIp().length() <= 5)) {
                Log("No getIp");
            } else {
                startPlayChannel();
            }
        } else {  //Default DVB
            currentChannel.setChannelType("TV");
            startPlayChannel();
        }
    }

    /**
     * Creates the player and its listener only once, and later calls only reattach the player to
     * exoPlayerView. The video size and bitrate limits are lifted so that track selection can pick
     * the largest stream.
     */
    public void initExo()
    {
        Log("initExo");
        if (exoPlayer == null)
        {
            exoPlayer = new SimpleExoPlayer.Builder(this).build();
            exoPlayer.setTrackSelectionParameters(
                    exoPlayer.getTrackSelectionParameters().buildUpon()
                            .setMaxVideoSize(Integer.MAX_VALUE,Integer.MAX_VALUE)
                            .setMaxVideoBitrate(Integer.MAX_VALUE)
                            .build());


            // Create a listener for player events
            eventListener = new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    Log("onPlaybackStateChanged = " + state);

                    // Both ready and idle hide the popup, so a message shown by a failed URL fetch
                    // disappears when the player moves on.
                    if (state == Player.STATE_READY) {
                        if (popupTextFrame != null) {
                            hidePopupTextWindow();
                        }
                    }

                    if (state == Player.STATE_IDLE) {
                        if (popupTextFrame != null) {
                            hidePopupTextWindow();
                        }
                    }
                }

                @Override
                public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                    if (mediaItem != null) {
                        String url = mediaItem.playbackProperties.uri.toString();
                        Log("CDN Now playing: " + url);
                    }
                }

                @Override
                public void onEvents(Player player, Player.Events events) {
                    if (events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED)) {
                        // In modes that mix DVB with other sources, every playback state change
                        // restarts the signal checker, so DVB is tried again.
                        if (!mAppSettings.getStbMode().equals("MODE_SAT") && !mAppSettings.getStbMode().equals("MODE_OTT") && !mAppSettings.getStbMode().equals("MODE_UDP")) {
                            runSignalCheckerScheduler();
                        }
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Log("onIsPlayingChanged : " + isPlaying);

                    if (!isPlaying) {
                        Log("onIsPlayingChanged getPlaybackError : " + exoPlayer.getPlayWhenReady());
                        Log("onIsPlayingChanged getPlaybackState : " + exoPlayer.getPlaybackState());
                        Log("onIsPlayingChanged getPlaybackSuppressionReason : " + exoPlayer.getPlaybackSuppressionReason());
                        Log("onIsPlayingChanged getPlayWhenReady : " + exoPlayer.getPlayWhenReady());
                        Log("onIsPlayingChanged getPlaybackError : " + exoPlayer.getPlayerError());
                    }
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                    if (!mAppSettings.getStbMode().equals("MODE_SAT") && !mAppSettings.getStbMode().equals("MODE_OTT") && !mAppSettings.getStbMode().equals("MODE_UDP")) {
                        checkDVBSignal();
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    // A network I/O error shows a message. Any error then stops ExoPlayer and
                    // calls startPlayChannel for the current channel.
                    Log("onPlayerError = " + PlaybackException.getErrorCodeName(error.errorCode));

                    if(PlaybackException.getErrorCodeName(error.errorCode).contains("ERROR_CODE_IO_NETWORK")){
                        showPopupTextWindow("Unable to connect to stream.");
                    }

                    stopExoPlayerPlayback();
                    startPlayChannel();
                }
            };
        }

        exoPlayerView.setPlayer(exoPlayer);
        exoPlayerView.setKeepScreenOn(true);

    }

    /**
     * Binds the shared banner fields to views inside the ExoPlayer controller layout, which
     * therefore needs the same ids as the dongle banner, and shows the controller.
     */
    private void initExoChannelBanner() {
        Log("initExoChannelBanner");
        chNameTextView = exoPlayerView.findViewById(R.id.channel_name);
        channelNumberTextView = exoPlayerView.findViewById(R.id.channel_number);
        chLogo=exoPlayerView.findViewById(R.id.channel_logo);
        payTvImage=exoPlayerView.findViewById(R.id.paytv_icon);
        lockImage=exoPlayerView.findViewById(R.id.lock_icon);
        favImageButton=exoPlayerView.findViewById(R.id.fav_button);

        eventProgressBar = exoPlayerView.findViewById(R.id.remaining_time);
        chEventNowStartTimeTextView = exoPlayerView.findViewById(R.id.evt_p_time);
        chEventNowDescTextView = exoPlayerView.findViewById(R.id.evt_p_des);
        chEventNowEndTimeTextView = exoPlayerView.findViewById(R.id.evt_p_dur);
        chEventNextStartTimeTextView = exoPlayerView.findViewById(R.id.evt_f_time);
        chEventNextDescTextView = exoPlayerView.findViewById(R.id.evt_f_des);
        chEventNextEndTimeTextView = exoPlayerView.findViewById(R.id.evt_f_dur);

        if (!Utils.isTv(this)) {
            chEventNextStartTimeTextView.setTextSize(10);
            chEventNextDescTextView.setTextSize(10);
            chEventNextEndTimeTextView.setTextSize(10);
        }

        textClockFromDongle = exoPlayerView.findViewById(R.id.textClock2);
        textClockFromSystem = exoPlayerView.findViewById(R.id.textClock);

        exoPlayerView.showController();
    }

    /**
     * A one-shot check ten seconds after it starts. If the last reported value is 100 it stops;
     * otherwise the stream counts as stuck and the source is changed. updateBufferingValue reposts
     * it on every change. Example: 40 % at 3 s with no later report triggers resetChannelSource at
     * 13 s.
     */
    public void startBufferingChecker() {
        if (isCheckerRunning) {
            Log("Checker is already running.");
            return; // Checker is already running
        }

        isCheckerRunning = true;
        bufferingCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (lastBufferingValue == 100) {
                    Log("Buffering is 100. Stopping checker.");
                    stopBufferingChecker();
                } else {
                    Log("Buffering value has not changed for 10 seconds.");
                    // Handle the situation where the buffering value hasn't changed for 10 seconds
                    resetChannelSource();
                }
            }
        };

        // Start the checker after the initial delay
        bufferingHandler.postDelayed(bufferingCheckRunnable, 10000);
    }

    public void stopBufferingChecker() {
        if (!isCheckerRunning) {
            Log("Checker is not running.");
            return; // Checker is not running
        }

        isCheckerRunning = false;
        bufferingHandler.removeCallbacks(bufferingCheckRunnable);
        Log("Checker stopped.");
    }

    /**
     * Repeated values are ignored, so only a change restarts the ten-second window.
     */
    public void updateBufferingValue(int newValue) {
        if (newValue != lastBufferingValue) {
            lastBufferingValue = newValue;
            Log("Buffering value updated to: " + newValue);

            // If the checker is running, restart the countdown
            if (isCheckerRunning) {
                bufferingHandler.removeCallbacks(bufferingCheckRunnable);
                bufferingHandler.postDelayed(bufferingCheckRunnable, 10000);
            }
        }
    }

    /**
     * Only two modes have a fallback: MODE_SAT_UDP goes back to DVB and MODE_SAT_UDP_OTT goes to
     * OTT. Other modes do nothing.
     */
    private void resetChannelSource() {
        Log("Resetting channel source ...");
        if (mAppSettings.getStbMode().equals("MODE_SAT_UDP")) {
            switchToOtherSource(0);
        } else if (mAppSettings.getStbMode().equals("MODE_SAT_UDP_OTT")) {
            switchToOtherSource(2);
        }
    }

    /**
     * Counts one-second ticks on chNumberHandler, and at 60 the channel is added to the watched
     * lists and the counting stops. Example: a switch after 45 s resets the count and nothing is
     * saved.
     */
    private void startWatchingChannel(final ChannelCard channel) {
        Log("startWatchingChannel");
        watchTime = 0;
        runnable = new Runnable() {
            public void run() {
                // run every second
                watchTime++;
                if (watchTime >= 60) {
                    addToMostWatchingChannelList(channel);
                } else {
                    chNumberHandler.postDelayed(this, 1000);
                }
            }
        };
        chNumberHandler.postDelayed(runnable, 1000);
    }

    private void stopMostWatchingChannel(){
        Log("stopMostWatchingChannel");
        watchTime = 0;
        chNumberHandler.removeCallbacks(runnable);
    }

    /**
     * Adds the channel to the in-memory list, saves it, and stops the timer.
     */
    private void addToMostWatchingChannelList(ChannelCard channel) {
        Log("addToMostWatchingChannelList");
        mostWatchedChannels.add(channel);
        mAppSettings.saveWatchedChannel(channel);
        stopMostWatchingChannel();
    }

    /**
     * Releases what onCreate and onStart set up: the watchdog, advert timers, broadcast receiver,
     * volume observer, dongle view, buffering check, both schedulers, both ExoPlayers, the network
     * observer and any open web requests.
     */
    @Override
    protected void onDestroy() {
        Log("onDestroy");
        super.onDestroy();

        anrWatchDog.interrupt();
        removeAdTimer();

        LocalBroadcastManager.getInstance(VlcVideoPlayerActivity.this).unregisterReceiver(mMessageReceiver);
        ReminderService.isVlcActive = false;
        if (volumeLevelObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(volumeLevelObserver);
        }
        tiViConVideoPlayerView.destroyView();
        if (bufferingHandler != null && bufferingCheckRunnable != null) {
            bufferingHandler.removeCallbacks(bufferingCheckRunnable);
        }
        if (mSignalScheduler != null) mSignalScheduler.shutdownNow();
        if (reAskForOTTUrlScheduler != null) reAskForOTTUrlScheduler.shutdownNow();
        adAudioHandler.removeCallbacksAndMessages(null);
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        networkStatusLiveData.removeObserver(networkStatusObserver);
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) compositeDisposable.clear();
    }
    /**
     * A running recording asks before switching. When adverts are on, checkInternetConnection runs
     * on the advert executor and may show an advert, and the switch then comes from the advert
     * dialog. Without an advert due, adSwitch switches at once.
     */
    private void switchChannel(final int switchChannelIndex) {
        chStartTime = System.currentTimeMillis();
        Log("switchChannel : " + switchChannelIndex);

        if (dongleObject.isRecording()) {
            showInfoWhenSwitchChannelOnGoingRecording(switchChannelIndex);
            return;
        }

        if (mDongleSessionInfo.isAdvertEnabled()) {
            if (mAppSettings.isShowAds()) {
                checkInternetConnection(switchChannelIndex);
            } else {

                canShowAdvert = false;
            }
        }
        // When canShowAdvert is false the switch happens at once, and checkInternetConnection's
        // task acts only when offline.
        if (!canShowAdvert) {
            adSwitch(switchChannelIndex);
        } else {
            // With an advert due, this task handles only the offline case: sample builds show the
            // bundled demo advert, and others close the player.
            advertExecutorService.execute(() -> {
                if (!NetworkUtils.isInternetAvailable()) {
                    if (BuildConfig.DEBUG_SAMPLE_BUILD) {
                        // Offline sample builds play the bundled demo advert
                        runOnUiThread(() -> {
                            if (canShowAdvert) {
                                isShowVideoAd = false;
                                Uri ovaluri = RawResourceDataSource.buildRawResourceUri(R.raw.skippable_video_demo);
                                RandomAdData dummy = new RandomAdData(99999999, "skippable_video", ovaluri.toString(), "https://www.vendor.example/en/solutions/demo", 5);
                                consecutiveFailedAdAttempts = 0;
                                showVideoAdDialog(dummy, switchChannelIndex);
                                removeAdTimer();
                            }
                        });
                    } else {
                        showToastOnUiThread("No Internet connection...");
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Wraps the index: with five channels, 5 becomes 0 and -1 becomes 4. The switch runs after a
     * one-second delay, and only if the channel differs or stop-video-on-menu is set. An empty
     * list is reloaded and the switch tried again.
     */
    private void adSwitch(final int channelIndex) {
        Log("adSwitch : " + channelIndex);
        int tmpVal = channelIndex;
        // Wrap the index around both ends of the channel list
        final int finalChannelIdx = tmpVal >= mChannelList.size()
                ? 0 : tmpVal < 0 ? mChannelList.size() - 1 : tmpVal;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mChannelList.isEmpty()) {
                    currentChannel = mChannelList.get(finalChannelIdx);
                    if (currentChannel.getProgIdx() != currentChProgIdx || mAppSettings.isStopVideoOnMenu()) {
                        indexToChannelSwitch = finalChannelIdx;
                        currentChProgIdx = currentChannel.getProgIdx();
                        clearEventChannelInfoBarText();
                        mAppSettings.saveRecentChannel(currentChannel);
                        stopMostWatchingChannel();
                        startWatchingChannel(currentChannel);
                        showChannelBannerInfo();
                        hideExtEpgWindow();
                        long timestamp = System.currentTimeMillis();
                        // Switches less than 500 ms apart set fastClick, which skips the channel
                        // info fetch, and wait 400 ms before tuning. Others wait 30 ms.
                        if(timestamp - mLastClickTime < 500) {
                            fastClick = true;
                            resetChannelChangeTimeout(400);
                        } else {
                            resetChannelChangeTimeout(30);
                        }
                        mLastClickTime = timestamp;
                    }
                } else {
                    showToastOnUiThread("Please wait trying to re-tune to that channel.");
                    getChannelList();
                    switchChannel(channelIndex);
                }
            }
        }, 1000);
    }
    /**
     * Installs the dongle listener and recreates the advert executor that onStop shut down, on
     * every start. Communication failures close the player with result 22, or 27 for USB errors.
     */
    @Override
    protected void onStart() {
        Log("onStart");
        if (advertExecutorService == null || advertExecutorService.isShutdown()) {
            advertExecutorService = Executors.newSingleThreadExecutor();
        }
        // Listen for dongle callbacks
        dongleObject.setCustomObjectListener(new TorroZaDongleInitListener() {
            @Override
            public void onDongleCommunicationStatusHelpText(String status) {
                switch (status) {
                    case "COMMUNICATION_PERMISSION_ERROR":
                    case "MSG_COMMUNICATION_FAILED":
                    case "MSG_COMMUNICATION_FAILED_DONGLE_REMOVED":
                    case "MSG_COMMUNICATION_FAILED_ANDROID_ROOT":
                    case "MSG_COMMUNICATION_FAILED_ANDROID_EMULATOR":
                    case "MSG_COMMUNICATION_FAILED_HDCP_UNPLUG":
                    case "MSG_COMMUNICATION_FAILED_HDCP_VERSION":
                    case "MSG_COMMUNICATION_FAILED_GET_DONGLE_INFO":
                        setResult(22);
                        closePlayer();
                        break;

                    case "MSG_COMMUNICATION_FAILED_USB_ERROR":
                        setResult(27);
                        closePlayer();
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onDongleCommunicationStatusHelpText(byte[] data) {

            }

            @Override
            public void onDongleUpgradeStatus(String status) {

            }

            @Override
            public void onDongleUpgradeStatusHelpText(String status) {

            }

            @Override
            public void onGetChannelListXml(String xml) {

            }

            @Override
            public void onGetChannelInfoXml(String xml) {

            }

            @Override
            public void onGetBouquetListXml(String xml) {

            }

            @Override
            public void onGetChannelBouquetListXml(String xml) {

            }

            @Override
            public void onGetChannelEpgXml(String xml) {

            }

            @Override
            public void onGetChannelExtInfoXml(String xml) {

            }

            @Override
            public void onGetAboutDongleXml(String xml) {

            }

            @Override
            public void onDongleGetIntegerData(String cmd, int cmd_err_code, String data) {
                Log("onDongleGetIntegerData: " + cmd + "\n" + data);

                // The dongle reports the network id in cmd_err_code and the transmode id in data.
                // A mismatch stops playback and shows a region message.
                if (cmd.equals("CMD_CB_GET_CUSTOMER_VARIATION")) {
                    // Network/TransMode ID is acquired. Check if it is correct to proceed
                    Log("Dongle get networkId:" + cmd_err_code);
                    Log("Dongle get transModeId:" + data);
                    if (ErrorCodes.getNetworkIdByTransModeId(data) == cmd_err_code) {
                        Log("Dongle is in correct NETWORK / TRANSMODE ID");
                    } else {
                        Log("Dongle is NOT in correct NETWORK / TRANSMODE ID");
                        showAutoHidePopupTextWindow("Error 3 - Your STB does not belong to this region. Please Contact Local Cable Operator or Customer Care");
                        stopPlay();
                    }

                    return;
                } else if (cmd.equals("CMD_CB_CAS_IMCL_TRANSMODE_ID")) {
                    // Network/TransMode ID is acquired. Check if it is correct to proceed
                    String transModeId = mChannelListManager.getTransModeIdFromXML(data);
                    // A valid transmode id shows its own message, stores the matching network id
                    // on the dongle and in the session, and returns to the scan menu.
                    if (ErrorCodes.isTransModeIdValid(transModeId)) {
                        switch (transModeId) {
                            case "019AAAAA":
                                showAutoHidePopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_282mhz));
                                break;
                            case "019AAAAB":
                                showAutoHidePopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_330mhz));

                                break;
                            case "019AAAAD":
                                showAutoHidePopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_282mhz_hits));
                                break;
                        }

                        int cgNetworkId = ErrorCodes.getNetworkIdByTransModeId(transModeId);
                        dongleObject.setCustomerVariation(cgNetworkId);
                        mDongleSessionInfo.setDongleCustomerNetworkId(cgNetworkId);

                        stopPlayAndOpenScanMenu();
                    }

                    return;
                } else if (cmd.equals("CMD_CB_CAS_IMCL_FORCE_TUNE")) {
                    // This is to search and play that service ID
                    int serviceID = mChannelListManager.getServiceIdFromForceTuneXML(data);
                    // The service id must exist in the channel database, because a null channel
                    // makes the next line throw.
                    currentChannel = mChannelListManager.getChannelByServiceId(serviceID);
                    int channelIndex = getChannelIndexByProgIdx(currentChannel.getProgIdx());
                    switchChannel(channelIndex);
                    showAutoHidePopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_1) + currentChannel.getChName());

                } else if (cmd.equals("CMD_CB_CAS_IMCL_FORCE_REBOOT")) {
                    showPopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_2));
                    closeAppAndRebootDongle();
                } else if (cmd.equals("CMD_CB_CAS_IMCL_STB_PIN_RESET")) {
                    showAutoHidePopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_3));
                    mAppSettings.setParentalControlPin(0);
                } else if (cmd.equals("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY")) {
                    showPopupTextWindow(data);
                } else if (cmd.equals("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE")) {
                    hidePopupTextWindow();
                } else if (cmd.equals("CMD_CB_UPDATE_CHANNEL_LIST")) {
                    // When the dongle starts a list update, keys are blocked and every list, EPG
                    // and menu screen is closed before the update runs. activityCreated comes back
                    // when the bouquets are done.
                    if (data.equals("CMD_CB_UPDATE_CHANNEL_LIST_START")) {
                        activityCreated = false;
                        // Close any open channel list, EPG or player menu screen.
                        if (Utils.isTv(context)) {
                            if (ChannelListActivity.getInstance() != null) {
                                ChannelListActivity.getInstance().finish();
                            }
                        } else {
                            if (MobileChannelListActivity.getInstance() != null) {
                                MobileChannelListActivity.getInstance().finish();
                            }
                        }
                        if (SingleEpgListActivity.getInstance() != null) {
                            SingleEpgListActivity.getInstance().finish();
                        }
                        if (PlayerMenuActivity.getInstance() != null) {
                            PlayerMenuActivity.getInstance().finish();
                        }
                        if (EpgGridActivity.getInstance() != null) {
                            EpgGridActivity.getInstance().finish();
                        }

                        startChannelListUpdate();
                    } else if (data.equals("CMD_CB_UPDATE_CHANNEL_LIST_STOP")) {
                        // Do nothing
                    }

                } else if (cmd.equals("CMD_CB_NEW_CHANNEL_EVENT")) {
                    // Nothing to do for this event
                } else if (cmd.equals("CMD_CB_CAS_CG_FORCE_TUNE")) {
                    stopPlayAndOpenScanForceMenu(data);
                } else if (cmd.equals("CMD_CB_OTA_FIRMWARE_READY")) {
                    Log("OTA Firmware Ready!");
                    startUpgradeProcess();
                } else if (cmd.equals("CMD_CB_GET_OTA_FW_INFO")) {
                    Log("CMD_CB_GET_OTA_FW_INFO: " + data);
                    showUpgradeDialog(data);
                } else if (cmd.equals("CMD_CB_CAS_MMI_TEXT")) {
                    Log("CMD_CB_CAS_MMI_TEXT: " + data);
                    // Only MMI texts that mention authorization or access are shown, and they keep
                    // the banner hidden until a key is released or playback starts.
                    if (data.contains("authorize") || data.contains("access")) {
                        showPopupTextWindow(data);
                        blockInfoBar = true;
                    }
                }
            }

            @Override
            public void onDongleCommunicationStatus(String status) {

            }

            @Override
            public void onUpgradeStatusHelpText(String status) {

            }

            @Override
            public void onUpgradeStatus(String status, String param1) {

            }

            @Override
            public void onGetScanResultXml(String xml, String cmd) {

            }

            // Called by the dongle after a tune. The previous channel's statistic is closed and a
            // new one opened, and the signal lock then decides between starting playback and
            // falling back to another source.
            @Override
            public void onSwitchChannel(String xml) {
                Log("onSwitchChannel : " + xml);
                mChChange.parseChChangeXml(xml);
                createChannelStatisticData();

                if (mChChange.getSignalLock() == 1) {
                    // First, hide any old popup text views
                    hidePopupTextWindow();

                    // Check if subscriber is on IMCL
                    if (isIMCLBuyer()) {
                        // For customer 113 in auto mode when Utils.isMYBoxHW() is true, names
                        // containing "HD" get mode 2 and others mode 0. Otherwise the configured
                        // and per-service modes apply.
                        Log("IMCL HW");
                        // For IMCL, pick the HW Accel mode matching the current stream
                        if (mAppSettings.getHardwareAccelerationMode() == -1 &&
                                Utils.isMYBoxHW()) {
                            // Set HW Accel only in "Auto" mode on MYBox hardware
                            Log("IMCL MODE : AUTO");
                            if (!currentChannel.getChName().contains("HD")) {
                                Log("IMCL ACCEL : SOFTWARE");
                                tiViConVideoPlayerView.setPlayerParameterHWAccelMode(0);
                            } else {
                                Log("IMCL ACCEL : HARDWARE");
                                tiViConVideoPlayerView.setPlayerParameterHWAccelMode(2);
                            }
                        } else {
                            Log("IMCL MODE : USER");
                            // Otherwise use the configured mode
                            setHwAccelBaseOnCDMS();
                        }

                        // Free channels show the watermark and are refused on network ids 1 and 4.
                        // Scrambled channels hide it and play.
                        if (mChChange.getIsFTA() == 1) {
                            Log("Channel is FTA. Show FTA WaterMark");

                            watermarkChannelLogo.setVisibility(View.VISIBLE);

                            if (mDongleSessionInfo.getDongleCustomerNetworkId() == 1) {
                                Log("Sorry DAS Version. No Play FTA");
                                stopPlay();
                                showPopupTextWindow("Error 14 - Your STB is connected to un-authorized network. Please Contact Local Cable Operator / Customer Care");
                            } else if (mDongleSessionInfo.getDongleCustomerNetworkId() == 4) {
                                Log("Sorry HITS DAS Version. No Play FTA");
                                stopPlay();
                                showPopupTextWindow("Error 14 - Your STB is connected to un-authorized network. Please Contact Local Cable Operator / Customer Care");
                            } else {
                                Log("NO DAS Version. Play FTA Channel");
                                startPlay();
                            }
                        } else if (mChChange.getIsFTA() == 0) {
                            watermarkChannelLogo.setVisibility(View.GONE);

                            Log("Channel is SCRAMBLED.");
                            startPlay();
                        }

                    } else {
                        // If previously playing on Exoplayer, stop it first.
                        if (ACTIVE_PLAYER == 1) {
                            stopExoPlayerPlayback();
                        }
                        setHwAccelBaseOnCDMS();
                        startPlay();
                    }


                    showChannelBannerInfo();


                    // Check for subscription message popup
                    if (mDongleSessionInfo.getDongleCustomerId() == 212 && mAppSettings.isInternetConnectivity() &&
                            !mAppSettings.isDongleConnected()) {
                        // Customer 212 without a dongle shows the subscription message, if there
                        // is one, each time a channel locks.
                        String subscriptionURL = Subscription.URL_SUBSCRIPTION();
                        Subscription subscription = new Subscription(subscriptionURL);
                        if (subscription.isSubscriptionMessageExist()) {
                            String messageText = subscription.getSubscriptionMessageText();
                            showPopupTextWindow(messageText);
                        } else {
                            hidePopupTextWindow();
                        }
                    }

                } else {
                    Log("No Signal");
                    // Without lock, the dongle player is paused and the STB mode picks the
                    // fallback. MODE_SAT only shows the message, SAT_UDP and SAT_UDP_OTT try UDP
                    // first, SAT_OTT tries OTT, and any other mode tunes DVB again.
                    pausePlay();


                    String noSignalText = VlcVideoPlayerActivity.this.getString(R.string.string_app_vlc_video_player_activity_no_signal);
                    if (isIMCLBuyer()) {
                        noSignalText = "Error 7 \u2013 You are not receiving a video signal. Please Contact Local Cable Operator or Customer Care";
                    }


                    if (mAppSettings.getStbMode().equals("MODE_SAT")) {
                        // In SAT mode on dongle, just indicate no signal
                        showPopupTextWindow(noSignalText);
                    } else if (mAppSettings.getStbMode().equals("MODE_SAT_UDP")) {
                        switchToOtherSource(1);
                    } else if (mAppSettings.getStbMode().equals("MODE_SAT_OTT")) {
                        switchToOtherSource(2);
                    } else if (mAppSettings.getStbMode().equals("MODE_SAT_UDP_OTT")) {
                        switchToOtherSource(1);
                    } else {
                        switchToOtherSource(0);
                    }
                }
            }

            @Override
            public void onGetSignalStatus(String signalInfo) {
                // Parse the scan result XML
                mScanInfo.parseScanResult(signalInfo);
                // Signal reports feed the SNR and AGC bars and the no-signal background.
                onUpdateSignalInfo(mScanInfo.getSnr(), mScanInfo.getAgc());
            }

        });
        super.onStart();
    }

    /**
     * Builds the version text from the JSON message: type 1 is tuner firmware, 2 the launcher APK,
     * 3 STB firmware. The tuner text drops the first four characters of the dongle's version,
     * which must be at least that long. The dialog cannot be cancelled; Upgrade starts at once,
     * Skip stops the countdown, and after 60 seconds the upgrade starts by itself.
     */
    private void showUpgradeDialog(String str) {
        Bundle infoBundle = Utils.json2Bundle(str);
        long msgType = infoBundle.getLong("msgType");
        String details;
        if (msgType == 1) {
            // Tuner FW update (next version available)
            long majorVer = infoBundle.getLong("majorVer");
            long minorVer = infoBundle.getLong("minorVer");
            long subVer = infoBundle.getLong("subVer");
            String currentTunerVer = mDongleSessionInfo.getDongleSwVersion().substring(4);
            details = "\n" +
                    "Tuner Firmware Update Available:\n" +
                    "Current version: " + currentTunerVer + "\n" +
                    "New version:     " + majorVer + "." + minorVer + "." + subVer;
        } else if (msgType == 2) {
            // Launcher APK Update
            int currentApkBuildDate, currentApkBuildSeqNum;
            currentApkBuildDate = Utils.extractAPKBuildDate();
            currentApkBuildSeqNum = Utils.extractAPKBuildSeq();
            long newBuildDate = infoBundle.getLong("buildDate");
            long newBuildSeqNum = infoBundle.getLong("buildSeqNum");
            // Show the confirm upgrade popup
            Log("showUpgradeDialog(APK) = Current: " + currentApkBuildDate + "." + currentApkBuildSeqNum + "New: " + newBuildDate + "." + newBuildSeqNum);
            // %-20s pads the label to 20 characters so that both version lines line up.
            String str1 = String.format("%-20s %s.%s\n", "Current version:", currentApkBuildDate, currentApkBuildSeqNum);
            String str2 = String.format("%-20s %s.%s", "New version:", newBuildDate, newBuildSeqNum);
            details = "\n" +
                    "Launcher APK Update Available:\n" +
                    str1 +
                    str2;
        } else if (msgType == 3) {
            // STB Firmware Update (Android Image)
            int currentSTBFWBuildDate, currentSTBFWBuildSeqNum;
            currentSTBFWBuildDate = Utils.extractSTBBuildDate();
            currentSTBFWBuildSeqNum = 0;
            long newBuildDate = infoBundle.getLong("buildDate");
            long newBuildSeqNum = infoBundle.getLong("buildSeqNum");
            Log("showUpgradeDialog(STB) = Current: " + currentSTBFWBuildDate + "." + currentSTBFWBuildSeqNum + "New: " + newBuildDate + "." + newBuildSeqNum);
            details = "\n" +
                    "STB Firmware Update Available:\n" +
                    "Current version: " + currentSTBFWBuildDate + "." + currentSTBFWBuildSeqNum + "\n" +
                    "New version:     " + newBuildDate + "." + newBuildSeqNum;
        } else {
            details = "Unknown Firmware Update Available";
        }

        // Create the builder for the popup
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        ViewGroup dialogContainer = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.dialog_upgrade, null);
        TextView countdownTextView = (TextView) dialogContainer.findViewById(R.id.countdownTextView);
        countdownTextView.setGravity(Gravity.CENTER);

        builder.setView(dialogContainer);

        builder.setTitle("New Software Version Available");
        builder.setMessage(details);
        builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Start the upgrade
                otaNotiInProg = false;
                startUpgradeProcess();
            }
        });
        builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Skip the upgrade and stop the countdown
                otaNotiInProg = false;
                dialog.dismiss();
                countdownHandler.removeCallbacksAndMessages(null);
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();

        // Countdown timer
        countdownValue = 60;
        countdownRunnable = countdownRunnable(countdownTextView, alert);
        countdownHandler.post(countdownRunnable);
    }

    /**
     * Shows 60 down to 1, once a second. On the next run, 60 seconds after the first, it starts
     * the upgrade if the dialog is still up.
     */
    private Runnable countdownRunnable(TextView countdownTextView, android.app.AlertDialog alert) {
        return new Runnable() {
            @Override
            public void run() {
                if (countdownValue > 0) {
                    countdownTextView.setText("Upgrade will start in " + countdownValue + " seconds");
                    --countdownValue;
                    countdownHandler.postDelayed(this, 1000);
                } else {
                    // When the countdown ends, start the upgrade automatically
                    if (alert.isShowing()) {
                        otaNotiInProg = false;
                        startUpgradeProcess();
                        alert.dismiss();
                    }
                }

            }
        };
    }

    /**
     * Names the recording file after the current time and the channel and hands the path to the
     * dongle. Returns false if anything throws, and startRecording then does not begin.
     */
    private boolean prepareRecordingFile() {
        try {
            // The 24-hour pattern gives 12 digits, the 12-hour one 12 digits and an AM/PM marker
            // (default locale): the forms RecordedMovieParser reads back from the file name.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(TimeUtils.is24HourFormat() ? "yyyyMMddHHmm" : "yyyyMMddhhmma");
            String fileName = LocalDateTime.now().format(dateTimeFormatter);

            fileName = String.format("%s_%s",
                    fileName,
                    currentChannel.getChName()
            ).trim();
            // Spaces are removed. Example: channel "My Channel" gives a name ending in
            // "_MyChannel".
            fileName = fileName.replace(" ", "");

            // The path is in the DVR folder on USB storage, and the dongle writes the recording
            // there.
            recordingFileLocationWithName = USBUtils.getDVRLocation() + "/" + fileName;
            dongleObject.setRecordingPath(recordingFileLocationWithName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes a key = value sidecar next to the recording. MODE_SAT takes the title, description
     * and times from the dongle's event data; other modes use currentProgram and leave those
     * fields empty when it is null. recorded_at is Unix time in seconds.
     */
    private boolean prepareMetaRecordingFile() {
        try {
            String evtLongDescription = "";
            String startTime = "";
            String stopTime = "";
            String recordingFileLocationWithNameMeta = recordingFileLocationWithName + ".meta";

            if (mAppSettings.getStbMode().equals("MODE_SAT")) {
                evtLongDescription = mXmlParsers.parseExtChInfoXML(dongleObject.getChannelExtendedInfoXmlString(mChInfoDataModel.getEvt_p_Id(), currentChannel.getProgIdx())).getLongDescription();
                startTime = TimeUtils.utcDateTimeStringToLocalTimeZoneString(mChInfoDataModel.getEvt_p_date() + " " + mChInfoDataModel.getEvt_p_time());
                stopTime = TimeUtils.getEndTime(startTime, mChInfoDataModel.getEvt_p_dur());

            } else {
                if (currentProgram != null) {
                    evtLongDescription = currentProgram.getDescription();
                    long startUnixTimestamp = currentProgram.getStartTime().intValue() * 1000L; // Convert seconds to milliseconds
                    long endUnixTimestamp = currentProgram.getEndTime().intValue() * 1000L;   // Convert seconds to milliseconds

                    String startTimeString = TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm a";
                    startTime = TimeUtils.utcMillisToLocalString(startTimeString, startUnixTimestamp);

                    String endTimeString = TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm a";
                    stopTime = TimeUtils.utcMillisToLocalString(endTimeString, endUnixTimestamp);
                }
            }

            String evtDescription;
            if (mAppSettings.getStbMode().equals("MODE_SAT")) {
                evtDescription = mChInfoDataModel.getEvt_p_des();
            } else {
                evtDescription = currentProgram != null ? currentProgram.getTitle() : "";
            }

            String recordedAt = String.valueOf(System.currentTimeMillis() / 1000);
            String uuid = Utils.generateUUID();

            String metaContent = "channel = " + currentChannel.getChName() + "\n" +
                    "name = " + currentChannel.getChName() + "\n" +
                    "title = " + evtDescription + "\n" +
                    "desc = " + evtLongDescription + "\n" +
                    "uuid = " + uuid + "\n" +
                    "start = " + startTime + "\n" +
                    "stop = " + stopTime + "\n" +
                    "recorded_at = " + recordedAt + "\n";

            // try-with-resources closes the writer even when write throws, and the outer catch
            // then returns false.
            try (FileWriter writer = new FileWriter(recordingFileLocationWithNameMeta)) {
                writer.write(metaContent);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps launch-intent command names to the same handlers the broadcasts use. Unknown names are
     * ignored.
     */
    private void handleExeCommands(Commands.Command command) {
        Log("handleExeCommands : " + command.toString());

        switch (command.getCommand()) {
            case "START_PLAYBACK":
                handleStartPlayback(command);
                break;
            case "STOP_PLAYBACK":
                handleStopPlayback(command);
                break;
            case "BLOCK_PLAYBACK":
                handleBlockPlayback(command);
                break;
            case "ALLOW_PLAYBACK":
                handleAllowPlayback(command);
                break;
            case "CH_UP":
                handleChannelUp(command);
                break;
            case "CH_DOWN":
                handleChannelDown(command);
                break;
            case "FORCE_CH_SWITCH":
                handleForceChannelSwitch(command);
                break;
            case "FORCE_RECORD_EVENT":
                handleForceRecordEventStart(command);
                break;
            case "FORCE_RECORD_EVENT_STOP":
                handleForceRecordEventStop(command);
                break;
            default:
                break;
        }
    }

    /**
     * startRecording waits five seconds, so recording begins after adSwitch's one-second delayed
     * switch has run. A recording already in progress is left alone and a message is shown.
     */
    private void handleForceRecordEventStart(Commands.Command command) {
        Log("CMD_PLAYER_FORCE_RECORD_EVENT_START");

        if (command != null) {
            if (dongleObject.isRecording()) {
                Toast.makeText(this, getString(R.string.string_app_vlc_video_player_activity_recording_in_progress), Toast.LENGTH_LONG).show();
            } else {
                // First, switch to the specified channel
                ChannelCard channelToSwitch = mChannelListManager.getChannelByServiceId(command.getPayload().getServiceId());
                if (channelToSwitch != null && currentChannel != null && currentChannel.getsId() != channelToSwitch.getsId()) {
                    indexToChannelSwitch = getChannelIndexByProgIdx(channelToSwitch.getProgIdx());
                    switchChannel(indexToChannelSwitch);
                } else {
                    Log("Channel to switch is null or current channel is null. Skipping channel switch.");
                }

                // Then, start recording
                startRecording();
            }
        }
    }

    private void handleForceRecordEventStop(Commands.Command command) {
        Log("CMD_PLAYER_FORCE_RECORD_EVENT_STOP");

        if (dongleObject.isRecording()) {
            stopRecording();
        }
    }

    /**
     * Switches only to a known channel that differs from the current one. The payload must not be
     * null.
     */
    private void handleStartPlayback(Commands.Command command) {
        Log("CMD_PLAYER_START_PLAYBACK");
        if (command != null) {
            ChannelCard channelToSwitch = mChannelListManager.getChannelByServiceId(command.getPayload().getServiceId());
            if (channelToSwitch != null && currentChannel != null && currentChannel.getsId() != channelToSwitch.getsId()) {
                indexToChannelSwitch = getChannelIndexByProgIdx(channelToSwitch.getProgIdx());
                switchChannel(indexToChannelSwitch);
            } else {
                Log("Channel to switch is null or current channel is null. Skipping channel switch.");
            }
        }
    }

    /**
     * Lifts a block: hides the message and tunes the current channel again, whatever service id
     * the payload names.
     */
    private void handleAllowPlayback(Commands.Command command) {
        Log("CMD_PLAYER_ALLOW_PLAYBACK");
        if (command.getPayload() != null) {
            hidePopupTextWindow();
            startPlayChannel();
        }
    }

    /**
     * Blocks only when the payload names the channel now playing.
     */
    private void handleBlockPlayback(Commands.Command command) {
        Log("CMD_PLAYER_BLOCK_PLAYBACK");
        if (command.getPayload() != null && currentChannel.getsId() == command.getPayload().getServiceId()) {
            stopPlay();
            showPopupTextWindow("Sorry, that channel is not available right now. Please try again later.");
        }
    }

    /**
     * Arms the exit flag so that this back press exits, but a visible tutorial, EPG panel,
     * teletext or banner takes the press first.
     */
    private void handleStopPlayback(Commands.Command command) {
        Log("CMD_PLAYER_START_PLAYBACK_STOP");
        doubleBackToExitPressedOnce = true;
        onBackPressed();
    }

    private void handleChannelUp(Commands.Command command) {
        Log("CMD_PLAYER_CH_UP");
        switchChannelUp();
    }

    private void handleChannelDown(Commands.Command command) {
        Log("CMD_PLAYER_CH_DOWN");
        switchChannelDown();
    }

    private void handleForceChannelSwitch(Commands.Command command) {
        Log("CMD_PLAYER_FORCE_CH_SWITCH");
        if (command != null) {
            ChannelCard channelToSwitch = mChannelListManager.getChannelByServiceId(command.getPayload().getServiceId());
            if (channelToSwitch != null && currentChannel != null && currentChannel.getsId() != channelToSwitch.getsId()) {
                indexToChannelSwitch = getChannelIndexByProgIdx(channelToSwitch.getProgIdx());
                switchChannel(indexToChannelSwitch);
            } else {
                Log("Channel to switch is null or current channel is null. Skipping channel switch.");
            }
        }
    }


    /**
     * Shows or hides the soft keyboard for the view through the input method service.
     */
    public static void setKeyboardVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (visible)
            imm.showSoftInput(view, 0);
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Everything happens five seconds later on delayedStartRecHandler, so stopRecording can cancel
     * a pending start. The checks run in order: not already recording, free space, storage
     * present, writable mount. Thirty seconds after recording starts, the banner is refreshed and
     * the metadata file written.
     */
    private void startRecording() {
        Handler handlerStartRec = delayedStartRecHandler;
        handlerStartRec.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dongleObject.isRecording()) {
                    Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_recording_in_progress), Toast.LENGTH_LONG).show();
                } else {
                    if (USBUtils.checkFreeSpace(USBUtils.getDVRUsbStickMountPoint())) {
                        if (USBUtils.isDVRStoragePresent()) {
                            if (USBUtils.checkIfReadWrite(USBUtils.getDVRUsbStickMountPoint())) {

                                if (prepareRecordingFile()) {
                                    dongleObject.enableRecording(true);
                                    Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_recording_started), Toast.LENGTH_SHORT).show();
                                    recImageButton.setVisibility(View.VISIBLE);
                                    handlerPrepareMetaFile = new Handler();
                                    prepareMetaFileRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            showChannelBannerInfo();
                                            if (prepareMetaRecordingFile()) {
                                                Log("Metadata for Recording saved successfully");
                                            }
                                        }
                                    };
                                    handlerPrepareMetaFile.postDelayed(prepareMetaFileRunnable, 30000L);
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_storage_problems), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_no_storage), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.string_app_vlc_video_player_activity_no_space), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 5000L);
    }

    /**
     * Stops an active recording and cancels the pending start, stop and metadata tasks held by the
     * latest handlers, and every delayed start.
     */
    private void stopRecording() {
        if (dongleObject.isRecording()) {
            dongleObject.enableRecording(false);
            Toast.makeText(TiViConConnectApp.getTiViConConnectApp_instance(), getString(R.string.string_app_vlc_video_player_activity_recording_finished), Toast.LENGTH_SHORT).show();
            recImageButton.setVisibility(View.INVISIBLE);
        }

        if ((handlerPrepareMetaFile != null) && (prepareMetaFileRunnable != null)) {
            handlerPrepareMetaFile.removeCallbacks(prepareMetaFileRunnable);
        }

        if ((handlerStartRec != null) && (startRecordingRunnable != null)) {
            handlerStartRec.removeCallbacks(startRecordingRunnable);
        }

        if ((handlerStopRec != null) && (stopRecordingRunnable != null)) {
            handlerStopRec.removeCallbacks(stopRecordingRunnable);
        }

        delayedStartRecHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Leaving the screen closes every overlay the player opened, stops recording and playback, and
     * shuts down the advert executor, which onStart recreates. A direct-play launch also finishes
     * the task and destroys the dongle.
     */
    @Override
    protected void onStop() {
        Log("onStop");


        ChannelListActivity mChannelListActivityObj = ChannelListActivity.getInstance();
        if (mChannelListActivityObj != null) {
            mChannelListActivityObj.finish();
        }

        SingleEpgListActivity mSingleEpgListActivityObj = SingleEpgListActivity.getInstance();
        if (mSingleEpgListActivityObj != null) {
            mSingleEpgListActivityObj.finish();
        }

        PlayerMenuActivity mPlayerMenuActivityObj = PlayerMenuActivity.getInstance();
        if (mPlayerMenuActivityObj != null) {
            mPlayerMenuActivityObj.finish();
        }

        EpgGridActivity mEpgGridActivityObj = EpgGridActivity.getInstance();
        if (mEpgGridActivityObj != null) {
            mEpgGridActivityObj.finish();
        }

        // Stop recording
        stopRecording();

        stopPlay();

        if (isAppOpenedFromAggregator) {
            finishAffinity();
            dongleObject.destroy();
        }

        if (currentAlertDialog != null && currentAlertDialog.isShowing()) {
            Log("onDestroy1");
            currentAlertDialog.dismiss();
        }

        if (advertExecutorService != null && !advertExecutorService.isShutdown()) {
            Log("onDestroy2");
            advertExecutorService.shutdownNow(); // Shutdown the executor service
        }

        if (player != null) {
            Log("onDestroy3");
            player.stop();
        }
        if (countDownTimer != null) {
            Log("onDestroy4");
            countDownTimer.cancel();
            countDownTimer = null;
        }
        stopMostWatchingChannel();
        super.onStop();
    }

    /**
     * The warning appears only once, after the configured idle timeout in milliseconds. A timeout
     * of 0 disables it.
     */
    private void startIdleExitToMenuTimer() {
        Log("startIdleExitToMenuTimer");
        if (mAppSettings.getIdleTimeout() != 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayIdleTimer();
                }
            }, mAppSettings.getIdleTimeout());
        }
    }

    private void showHideBufferingInfo(int bufferPercentage) {
        if (bufferPercentage == 100) {
            // Buffering has reached 100%, hide the TextView and reset the text
            bufferingTextView.setVisibility(View.GONE);
            bufferingProgressBar.setVisibility(View.GONE);
            bufferingTextView.setText("Buffering : 0%");
        } else {
            // Playback is buffering, show the TextView with the current buffer percentage
            bufferingTextView.setVisibility(View.VISIBLE);
            bufferingProgressBar.setVisibility(View.VISIBLE);
            bufferingTextView.setText("Buffering : " + bufferPercentage + "%");
        }
    }

    /**
     * INVISIBLE keeps the bars' space in the banner layout.
     */
    private void showHideSnrAgcInfo(boolean isShow) {
        Log("showHideSnrAgcInfo");

        if (isShow) {
            snrProgressBar.setVisibility(View.VISIBLE);
            snrTextView.setVisibility(View.VISIBLE);
            snrHelpTextView.setVisibility(View.VISIBLE);

            agcProgressBar.setVisibility(View.VISIBLE);
            agcTextView.setVisibility(View.VISIBLE);
            agcHelpTextView.setVisibility(View.VISIBLE);
        } else {
            snrProgressBar.setVisibility(View.INVISIBLE);
            snrTextView.setVisibility(View.INVISIBLE);
            snrHelpTextView.setVisibility(View.INVISIBLE);

            agcProgressBar.setVisibility(View.INVISIBLE);
            agcTextView.setVisibility(View.INVISIBLE);
            agcHelpTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the tutorial until it is marked complete, when both the session and the app settings
     * enable it. Back on TV and Skip on phones mark it complete, but the 15-second auto-hide does
     * not, so it returns next time.
     */
    private void checkWelcomeScreen() {
        Log("checkWelcomeScreen");
        if (mDongleSessionInfo.showPlaybackTutorial()) {
            if (!mAppSettings.isCompletePlaybackInfo() && AppSettings.isUsePlaybackInfoScreen()) {
                if (Utils.isTv(this)) {
                    consLayoutPlaybackInfo.setVisibility(View.VISIBLE);
                } else {
                    consLayoutMobilePlaybackInfo.setVisibility(View.VISIBLE);
                }
            }
        }

        if (!Utils.isTv(this)) {
            linSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (consLayoutMobilePlaybackInfo.getVisibility() == View.VISIBLE) {
                        consLayoutMobilePlaybackInfo.setVisibility(View.GONE);
                        mAppSettings.saveCompletePlaybackInfo(true);
                    }
                }
            });
        }


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isTv(VlcVideoPlayerActivity.this)) {
                    if (consLayoutPlaybackInfo.getVisibility() == View.VISIBLE) {
                        consLayoutPlaybackInfo.setVisibility(View.GONE);
                    }
                } else {
                    if (consLayoutMobilePlaybackInfo.getVisibility() == View.VISIBLE) {
                        consLayoutMobilePlaybackInfo.setVisibility(View.GONE);
                    }
                }
            }
        }, 15000L);
    }

    /**
     * Reads the list by name, and for an empty result retries the database up to five times, 500
     * ms apart. It picks the channel with currentChProgIdx, or index 0 when that is 0 or not
     * found, and restarts the watch timer. Returns false when there is no channel.
     */
    private boolean getChannelList() {
        Log("getChannelList");
        if (currentChListType.equals("Recently Watched Channels")) {
            mChannelList = mAppSettings.getRecentChannels();
        } else if (currentChListType.equals("Most Watched Channels")) {
            mChannelList = mAppSettings.getWatchedChannels();
        } else {
            mChannelList = mChannelListManager.getChannelListFromDatabase(currentChListType);
        }

        if (mChannelList.isEmpty()) {
            int retry = 0;
            do {
                Log("Waiting for channel list from WMS : " + retry);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt becomes a RuntimeException on the calling thread.
                    throw new RuntimeException(e);
                }
                mChannelList = mChannelListManager.getChannelListFromDatabase(currentChListType);
                retry++;
            }
            while (mChannelList.isEmpty() && retry < 5);
        }

        if (!mChannelList.isEmpty()) {
            if (currentChProgIdx == 0) {
                indexToChannelSwitch = 0;
            } else {
                indexToChannelSwitch = getChannelIndexByProgIdx(currentChProgIdx);
            }
            currentChannel = mChannelList.get(indexToChannelSwitch);
            currentChProgIdx = currentChannel.getProgIdx();
            stopMostWatchingChannel();
            startWatchingChannel(currentChannel);
            mAppSettings.saveRecentChannel(currentChannel);
            return true;
        }
        return false;
    }

    /**
     * Closes the previous channel's statistic and keeps it only when the view lasted more than one
     * minute. Example: 90 s is kept and 40 s is dropped. The eleventh kept entry triggers a send.
     * Then a new statistic starts for the current channel.
     */
    private void createChannelStatisticData() {
        Log("createChannelStatisticData");

        if (channelStat != null) {
            // 1. Update stop timestamp of previous channel
            addChannelStopStatistic();

            // 2. Calculate duration and save only if it's longer than 1 minute.
            if (channelStat.getStopTimeInMillis() - channelStat.getStartTimeInMillis() > 60000) {
                Log("createChannelStatisticData: adding");
                channelStatistic.add(channelStat);
            }

            // 3. If the channelStatistic arraylist has more then 10 channels, send data to server.
            if (channelStatistic.size() > 10) {
                Log("Switched more then 10 channels, let's send data to the server !");
                sendChannelStatisticData();
            }
        }

        // 4. Creating data for new channel
        String createdAtIsoDate = String.valueOf(Calendar.getInstance().getTime());
        Long startTimeInMillis = Calendar.getInstance().getTimeInMillis();

        channelStat = new ChannelStat(mDongleSessionInfo.getDongleChipId(), String.valueOf(mDongleSessionInfo.getDongleCustomerId()), String.valueOf(currentChannel.getsId()), currentChannel.getChName(), createdAtIsoDate);
        channelStat.setStartTimeInMillis(startTimeInMillis);
        channelStat.setEventTitle(mChInfoDataModel.getEvt_p_des());
    }

    /**
     * This method updates the stop timestamp of the previously playing channel.
     */
    private void addChannelStopStatistic() {
        // channelStat must exist. stopPlay calls this only when the list is not empty, which can
        // happen only after createChannelStatisticData has created one.
        String closedAtIsoDate = String.valueOf(Calendar.getInstance().getTime());
        Long stopTimeInMillis = Calendar.getInstance().getTimeInMillis();

        channelStat.setClosed_at(closedAtIsoDate);
        channelStat.setStopTimeInMillis(stopTimeInMillis);
    }

    /**
     * Order matters: the theme is set before setContentView, dongleObject before any player call,
     * and initVlcChannelBanner, initExo and initExoChannelBanner before initInfoBar, which writes
     * to the banner fields. The channel list then loads in the background, and playback starts
     * from its result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log("onCreate");
        if (Utils.isTv(this)) {
            setTheme(R.style.Theme_CreTV_Leanback);
        } else {
            setTheme(R.style.AppTheme);
        }

        advertExecutorService = Executors.newSingleThreadExecutor();


        Utils.forceStopPackage("com.android.tv.settings");
        dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        mEpgListManager = EpgListManager.getInstance(this);
        mChannelListManager = ChannelListManager.getInstance();

        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        context = this;

        anrWatchDog = new ANRWatchDog(10 * 1000);
        // The listener serializes the error into memory and then rethrows it on the watchdog's
        // thread, so a ten-second hang raises an uncaught ANRError.
        anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                Log("[ANR-WATCHDOG] Detected Application Not Responding!");

                try {
                    ObjectOutputStream oos = new ObjectOutputStream(new ByteArrayOutputStream());
                    oos.writeObject(error);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                Log("[ANR-WATCHDOG] Error was successfully serialized");
                throw error;
            }
        });
        anrWatchDog.start();

        setContentView(R.layout.tv_activity_video_player);

        // Start Advert Fetch
        if (mDongleSessionInfo.isAdvertEnabled() && mAppSettings.isShowAds()) {
            // The advert timer starts only when both the session and the settings enable adverts.
            initAdTimerAndLoadAd();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        isActivityReadyForExtension = false;
        mHwAccelSidModel = mDongleSessionInfo.getHwSidList();

        ReminderService.setActContext(this);
        MessageService.setActContext(this);
        KeepAliveService.setActContext(this);

        audio = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Parcelable Version
        currentChannel = (ChannelCard) getIntent().getParcelableExtra("VLC_CURRENT_CHANNEL");
        currentChannelEvent = (EPGEvent) getIntent().getParcelableExtra("VLC_CURRENT_CHANNEL_EVENT");

        chNumberHandler = new Handler();
        mostWatchedChannels = new ArrayList<>();

        // A launch channel sets the list name and the progIdx from the settings and reads the
        // direct-play flag. Without one, an empty ChannelCard with progIdx 0 is used, and
        // getChannelList then picks index 0.
        if (currentChannel != null) {
            currentChListType = mAppSettings.getLastBouquetName();
            currentChType = mAppSettings.getLastBouquetName();
            currentChProgIdx = currentChannel.getProgIdx();
            isAppOpenedFromAggregator = getIntent().getBooleanExtra("directPlay", false);
        } else {
            currentChannel = new ChannelCard();
        }

        // Local broadcasts with this action reach mMessageReceiver until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("CMD_VIDEO_PLAYER_MENU"));

        mChInfoDataModel = new ChInfoDataModel(0, 0, 0, "",
                "", "", "", 0,
                "", "", "", "",
                0, 0);

        tiViConVideoPlayerView = (TiViConVideoPlayerView) findViewById(R.id.videoView);
        tiViConVideoPlayerView.initView();
        tiViConVideoPlayerView.addExtraPlayerParameter(mAppSettings.getPrefAudioLang());
        tiViConVideoPlayerView.addExtraPlayerParameter(mAppSettings.getPrefSubLang());
        // Extra player options from the settings are added before the acceleration, rendering and
        // deinterlace parameters.
        if (!mAppSettings.useTrustInStreamPCR()) {
            tiViConVideoPlayerView.addExtraPlayerParameter("--no-ts-trust-pcr");
            tiViConVideoPlayerView.addExtraPlayerParameter("--ts-seek-percent");
        }
        if (!mAppSettings.useDirectRendering()) {
            tiViConVideoPlayerView.addExtraPlayerParameter("--no-avcodec-dr");
        }
        tiViConVideoPlayerView.setPlayerParameterHWAccelMode(mAppSettings.getHardwareAccelerationMode());
        tiViConVideoPlayerView.setPlayerParameteruseOpenGL(mAppSettings.openGlMode());
        tiViConVideoPlayerView.setPlayerParameterVideoChroma(mAppSettings.getVideoChroma());
        tiViConVideoPlayerView.setPlayerParameterDeblockingFilter(mAppSettings.getDeblockingFilter());
        tiViConVideoPlayerView.setPlayerParameterUseFrameSkip(mAppSettings.useFrameSkip());
        tiViConVideoPlayerView.setPlayerParameterUseTimeStretching(mAppSettings.useTimeStretch());

        if (!isIMCLBuyer()) {
            tiViConVideoPlayerView.setPlayerParameterDeinterlace(mAppSettings.getDeinterlace());
            tiViConVideoPlayerView.setPlayerParameterDeinterlaceMode(mAppSettings.getDeinterlaceMode());
        } else {
            // Customer 113 on auto acceleration with Utils.isMYBoxHW() gets linear deinterlace,
            // with mode 2 for names containing "HD" and 0 otherwise. Other customer 113 setups
            // keep the configured mode and get no deinterlace settings.
            if (mAppSettings.getHardwareAccelerationMode() == -1 && Utils.isMYBoxHW()) {
                tiViConVideoPlayerView.setPlayerParameterDeinterlace(mAppSettings.getDeinterlace());
                tiViConVideoPlayerView.setPlayerParameterDeinterlaceMode("linear");

                if (!currentChannel.getChName().contains("HD")) {
                    tiViConVideoPlayerView.setPlayerParameterHWAccelMode(0);
                } else {
                    tiViConVideoPlayerView.setPlayerParameterHWAccelMode(2);
                }
            } else {
                tiViConVideoPlayerView.setPlayerParameterHWAccelMode(mAppSettings.getHardwareAccelerationMode());
            }
        }

        // The custom command is added after every other parameter, one player option per word.
        for (String option : mAppSettings.getCustomCmd().trim().split("\\s+")) {
            // Example: "  --a   --b " is trimmed and split into "--a" and "--b". An empty setting
            // splits into one empty string, which is skipped.
            if (!option.isEmpty()) tiViConVideoPlayerView.addExtraPlayerParameter(option);
        }

        tiViConVideoPlayerView.setTiViConVideoPlayerListener(new TiViConVideoPlayerViewListener() {
            // Frame counter state for stuck-video detection, which is used only on IPTV channels.
            int HOW_MANY_VIDEO_FRAMES_BEFORE_RESET = 6;
            long tmpVideoFrameCounter = 0;
            long tmpVideoFrameCounter_tmp = 0;

            @Override
            public void onDestroyed() {
                Log("tiViConVideoPlayerView : onDestroyed");
            }

            @Override
            public void onPlaying() {
                Log("tiViConVideoPlayerView : onPlaying");
                blockInfoBar = false;

            }

            @Override
            public void onPaused() {
                Log("tiViConVideoPlayerView : onPaused");

            }

            @Override
            public void onStopped() {
                Log("tiViConVideoPlayerView : onStopped");

            }

            @Override
            public void onBuffering(int percent) {
                Log("tiViConVideoPlayerView : onBuffering : " + percent);
                // 0 % marks the start of buffering, and 100 % logs how the change time splits.
                if (percent == 0) {
                    chBufStartTime = System.currentTimeMillis();
                } else {
                    if(percent==100){
                        long totalChChangeTime = System.currentTimeMillis() - chStartTime;
                        long bufferingTime = System.currentTimeMillis() - chBufStartTime;
                        long parserTime = totalChChangeTime - bufferingTime;
                        Log("[Change Time] "+parserTime+ " + "+ bufferingTime+ " = " + totalChChangeTime);
                    }

                }
                // Any buffering report hides the no-signal and black backgrounds and feeds the
                // stuck-buffering check.
                tiViConVideoPlayerView.showHideNoSignalBackground(false);
                tiViConVideoPlayerView.showHideBlackVideoBackground(false);
                startBufferingChecker();
                updateBufferingValue(percent);
            }

            @Override
            public void onEncounteredError() {
                Log("tiViConVideoPlayerView : onEncounteredError");
                // Player errors in MODE_SAT_OTT and MODE_SAT_UDP_OTT go back to DVB. In every
                // other mode they try OTT.
                if (mAppSettings.getStbMode().equals("MODE_SAT_OTT")) {
                    switchToOtherSource(0);
                } else if (mAppSettings.getStbMode().equals("MODE_SAT_UDP_OTT")) {
                    switchToOtherSource(0);
                } else {
                    switchToOtherSource(2);
                }
            }

            @Override
            public void onEndReached() {
                Log("tiViConVideoPlayerView : onEndReached");

            }

            @Override
            public void onTimeChanged(long videoFrameCounter) {
                if (isIPTVChType()) {
                    // Example: a counter of 500, followed by six more callbacks that also report
                    // 500, counts six repeats, and the sixth changes the source by mode. Any new
                    // value resets the count.
                    if (tmpVideoFrameCounter == videoFrameCounter) {
                        if (++tmpVideoFrameCounter_tmp > 1) {
                            Log("Player : Seems Video Stuck....reset in " + tmpVideoFrameCounter_tmp + " / " + HOW_MANY_VIDEO_FRAMES_BEFORE_RESET);
                        }
                        if (tmpVideoFrameCounter_tmp == HOW_MANY_VIDEO_FRAMES_BEFORE_RESET) {
                            Log("Player : Seems Video Stuck....Change Source");
                            tmpVideoFrameCounter_tmp = 0;
                            if (mAppSettings.getStbMode().equals("MODE_SAT_UDP")) {
                                switchToOtherSource(0);
                            } else if (mAppSettings.getStbMode().equals("MODE_SAT_UDP_OTT")) {
                                switchToOtherSource(2);
                            } else if (mAppSettings.getStbMode().equals("MODE_UDP")) {
                                switchToOtherSource(1);
                            } else {
                                switchToOtherSource(0);
                            }
                        }
                    } else {
                        tmpVideoFrameCounter_tmp = 0;
                    }

                    tmpVideoFrameCounter = videoFrameCounter;

                    // Modes other than these four also poll the DVB signal on every time callback.
                    if (!mAppSettings.getStbMode().equals("MODE_SAT") && !mAppSettings.getStbMode().equals("MODE_OTT") && !mAppSettings.getStbMode().equals("MODE_UDP") && !mAppSettings.getStbMode().equals("MODE_SAT_UDP")) {
                        checkDVBSignal();
                    }

                }
            }
        });


        lcnChannelChangeTextView = findViewById(R.id.txtLcn);
        channelBannerView = findViewById(R.id.scene_transition_common);
        exoPlayerView = findViewById(R.id.exoPlayerView);
        exoPlayerView.setClickable(false); // touches go on to the screen's gestures; the code shows the banner
        watermarkLogo = findViewById(R.id.watermark_logo);
        watermarkChannelLogo = findViewById(R.id.watermark_fta_logo);
        muteImage = findViewById(R.id.mute_icon_logo);
        consLayoutPlaybackInfo = findViewById(R.id.consLayoutPlaybackInfo);
        consLayoutMobilePlaybackInfo = findViewById(R.id.consLayoutMobilePlaybackInfo);
        linSkip = findViewById(R.id.linSkip);

        extEpgFrame = findViewById(R.id.extEpgFrame);
        extEpgTitle_textView = findViewById(R.id.extEpgTitle_textView);
        extEpgShort_textView = findViewById(R.id.extEpgShort_textView);
        extEpgLong_textView = findViewById(R.id.extEpgLong_textView);

        popupTextFrame = findViewById(R.id.scene_popup_text1);
        popupTextFrame.setVisibility(View.GONE);
        popupTextView = findViewById(R.id.popup_text1_textView);

        bufferingTextView = findViewById(R.id.buffering_textView);
        bufferingTextView.setVisibility(View.GONE);
        bufferingProgressBar = findViewById(R.id.buffering_progressBar);
        bufferingProgressBar.setVisibility(View.GONE);

        hideExtEpgWindow();

        lnrPlayerController = findViewById(R.id.lnrPlayerControler);
        // Swipes on the controller area: up and down change channel, left opens the single EPG,
        // right opens the channel list, and a tap shows the banner or cancels its timeout.
        lnrPlayerController.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
                switchChannelUp();

            }

            public void onSwipeLeft() {
                openSingleEpg();

            }

            public void onSwipeRight() {
                openShortChannelList();

            }

            public void onSwipeBottom() {
                switchChannelDown();

            }

            @Override
            public void onSingleTap() {
                if (isInfoBarShown()) {
                    infobarHandler.removeCallbacks(mInfoBarTimeoutRunnable);
                } else {
                    showChannelBannerInfo();
                }
            }
        });

        RelativeLayout screen = findViewById(R.id.screen);
        // On the screen, side swipes are guarded by the on-screen flags and the ready flag, and
        // left is skipped while currentChType is RADIO. A tap with the banner up opens the
        // extended EPG from the dongle or hides the banner. A long press opens the channel menu.
        screen.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
                switchChannelUp();

            }

            public void onSwipeLeft() {
                Log("onSwipeLeft");
                if (!currentChType.equals("RADIO") && isActivityReadyForExtension && !isShortEpgOnScreen && !isShortChannelOnScreen) {
                    isShortEpgOnScreen = true;
                    openSingleEpg();
                }
            }

            public void onSwipeRight() {
                Log("onSwipeRight");
                if (isActivityReadyForExtension && !isShortChannelOnScreen && !isShortEpgOnScreen) {
                    isShortChannelOnScreen = true;
                    openShortChannelList();
                }
            }

            public void onSwipeBottom() {
                switchChannelDown();

            }

            @Override
            public void onSingleTap() {
                if (isInfoBarShown()) {
                    if (!isExtEpgShown() && !isGettingChInfoNow) {
                        isGettingChInfoNow = true;
                        try {
                            openExtEpg(mXmlParsers.parseExtChInfoXML(dongleObject.getChannelExtendedInfoXmlString(mChInfoDataModel.getEvt_p_Id(), currentChProgIdx)));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        hideChannelBanner();
                    }
                    infobarHandler.removeCallbacks(mInfoBarTimeoutRunnable);
                } else {
                    if (!activityOverlay) {
                        showChannelBannerInfo();
                    }
                }
            }

            @Override
            public void onLongPressed() {
                Log("onLongPressed");
                if (isActivityReadyForExtension) {
                    openChannelMenu();
                }
            }
        });

        // The dongle player library is set up before the banner fields are bound and the list
        // loads.
        tiViConVideoPlayerView.initPlayerLib();
        initVlcChannelBanner();

        initExo();
        initExoChannelBanner();
        initInfoBar();
        getChannelListAsyncAndPrepareToPlay();


        startIdleExitToMenuTimer();

        // observeForever is not bound to the activity lifecycle, so this observer stays registered
        // until onDestroy removes it explicitly.
        networkStatusLiveData.observeForever(networkStatusObserver = new androidx.lifecycle.Observer<Boolean>() {
            // The first value is skipped. Regaining connectivity refreshes the customization when
            // that service is enabled. Losing it clears the customization and every stored
            // channel, OTT, IPTV and bouquet list.
            @Override
            public void onChanged(Boolean isConnected) {
                if (isFirstTimeNetworkStatusLiveData.getAndSet(false)) {
                    return;
                }
                if (isConnected != null) {
                    if (isConnected) {
                        Log("Internet Connectivity is available");
                        if (AppSettings.useCustomizationService) {
                            displayConfigurationUpdateFromCustomization();
                        }
                    } else {
                        Log("Internet Connectivity is NOT available");
                        mChannelListManager.removeApkCustomization();
                        mDongleSessionInfo.cleanCustomizationData();
                        mDongleSessionInfo.setCustomizationData();
                        if (mChannelListManager != null) {
                            mChannelListManager.removeChannelList();
                            mChannelListManager.removeOTTChannelList();
                            mChannelListManager.removeIPTVChannelList();
                            mChannelListManager.removeBouquetsList();
                        }
                    }
                }
            }
        });

        // A command in the launch intent runs once the views and listeners exist.
        exeCommand = (Commands.Command) getIntent().getParcelableExtra("VLC_EXE_COMMAND");
        if (exeCommand != null) {
            handleExeCommands(exeCommand);
        }

        //Recording from EPG implementation
        recordFromEPG();

        checkWelcomeScreen();

        // Customer 212 adds service id 6000 to the blacklist on every start.
        if (mDongleSessionInfo.getDongleCustomerId() == 212) {
            mAppSettings.addServiceIdToBlackList(6000);
        }
    }

    /**
     * Started for request 0, which onActivityResult does not act on.
     */
    private void startUpgradeProcess() {
        Log.d("OTA Firmware", "startUpgradeProcess()");
        Intent intent = new Intent(this, OTAFirmwareProcessActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Runs on the advert executor. Online with an advert due, it fetches one, or switches if
     * adverts were turned off. Offline, sample builds show the bundled demo, and others toast and
     * close the player.
     */
    public void checkInternetConnection(int channelIdx) {
        advertExecutorService.execute(() -> {
            if (NetworkUtils.isInternetAvailable()) {
                if (canShowAdvert) {
                    if (mAppSettings.isShowAds()) {
                        getRandomAdVideo(channelIdx);
                    } else {
                        adSwitch(channelIdx);
                    }
                }
            } else if (BuildConfig.DEBUG_SAMPLE_BUILD) {
                runOnUiThread(() -> {
                    if (canShowAdvert) {
                        isShowVideoAd = false;
                        Uri resourceUri = RawResourceDataSource.buildRawResourceUri(R.raw.skippable_video_demo);
                        RandomAdData randomAdData = new RandomAdData(
                                99999999,
                                "skippable_video",
                                resourceUri.toString(),
                                "https://www.vendor.example/en/solutions/product",
                                5);
                        consecutiveFailedAdAttempts = 0;
                        showVideoAdDialog(randomAdData, channelIdx);
                        removeAdTimer();
                    }
                });
            } else {
                showToastOnUiThread("No Internet connection...");
                finish();
            }
        });
    }

    private void showToastOnUiThread(String str) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show());
    }

    /**
     * Without a chip id the player closes. Any advert type except "video_admob" is shown and
     * disables adverts until that advert ends and the timer restarts, while "video_admob" switches
     * without an advert. Null data or an error closes the player.
     */
    public void getRandomAdVideo(int channelIdx) {
        if (mDongleSessionInfo == null || mDongleSessionInfo.getDongleChipId() == null) {
            Log("getRandomAdVideo: Invalid dongle session info.");
            Toast.makeText(this, "Session error. Please restart the app.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        HashMap<String, Object> postParamsMap = new LinkedHashMap<>();
        postParamsMap.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
        final String X_API_KEY = WmsURI.getWmsApiKey();
        Log("getRandomAdVideo: Fetching random ad with API key: " + X_API_KEY);

        Disposable disposable = TiViConConnectApp.getWmsApiService()
                .getRandomVideo(X_API_KEY, postParamsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        eventResponse -> {
                            if (eventResponse != null && eventResponse.getData() != null) {
                                Log("getRandomAdVideo onNext: " + eventResponse.getData().toString());
                                randomAdData = eventResponse.getData();
                                String adType = randomAdData.getType();
                                if (!"video_admob".equals(adType)) {
                                    consecutiveFailedAdAttempts = 0;
                                    showVideoAdDialog(randomAdData, channelIdx);
                                    canShowAdvert = false;
                                    removeAdTimer();
                                } else {
                                    Log("getRandomAdVideo: Ad type is video_admob. Switching channel without it.");
                                    adSwitch(channelIdx);
                                }
                            } else {
                                Log("getRandomAdVideo onNext: Received null ad data.");
                                showErrorToastAndFinish("Advertisement is not available. Try again later.");
                            }
                        },
                        e -> {
                            Log("getRandomAdVideo onError: " + e.getMessage());
                            e.printStackTrace();
                            showErrorToastAndFinish("Advertisement is not available. Try again later.");
                        },
                        () -> {
                            Log("getRandomAdVideo onComplete");
                            // Completion marks an advert as running, so startPlay leaves the
                            // dongle player alone until the advert ends.
                            isShowVideoAd = false;
                        }
                );
        compositeDisposable.add(disposable);
    }

    private void showErrorToastAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * CountDownTimer ticks once at the start and then about once a second. Example: skippableAfter
     * 5 shows 5 at once and counts down, then onFinish switches the channel and reveals the exit
     * button while the advert keeps playing.
     */
    private void startCountdownTimer(TextView countdownTextView, int skippableAfterSeconds, int channelIdx) {
        // The countdown length comes from the ad's skippableAfter value, in seconds
        secondsRemaining = skippableAfterSeconds;

        countDownTimer = new CountDownTimer(secondsRemaining * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the countdown text with the remaining seconds
                if (secondsRemaining >= 0) {
                    countdownTextView.setText("Reward in " + secondsRemaining + " seconds");
                    secondsRemaining--;
                } else {
                    cancel();
                    onFinish();
                }
            }

            @Override
            public void onFinish() {
                adSwitch(channelIdx);
                imgBtnExit.setSelected(true);
                btnClick.setSelected(false);
                imgBtnExit.setVisibility(View.VISIBLE);
                countdownTextView.setVisibility(View.GONE);
            }
        };

        countDownTimer.start();
    }

    /**
     * Reports an advert event; the types used are impression, watched, skipped and muted.
     * Responses are only logged.
     */
    public void getAdStatistics(Integer advertId, String click_url, String event_type, String totalTimeSpend) {
        HashMap<String, Object> postParamsMap = new LinkedHashMap<>();
        postParamsMap.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
        postParamsMap.put("advert_id", advertId);
        postParamsMap.put("event_type", event_type);
        postParamsMap.put("click_url", click_url);
        postParamsMap.put("watched_duration", totalTimeSpend);
        final String X_API_KEY = WmsURI.getWmsApiKey();
        TiViConConnectApp.getWmsApiService()
                .getEvent(X_API_KEY, postParamsMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<EventStatus>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("getEventSubscribed");
                    }

                    @Override
                    public void onNext(EventStatus status) {
                        Log("getEventNext" + status.getStatus() + " " + status.getMessage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("getEventError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log("getEventCompleted");
                    }
                });
    }

    /**
     * Returns if an advert dialog is already showing. Reports an impression, starts the skip
     * countdown, stops the channel and plays the advert full screen. The ad player and its end
     * listener are created once and reused, and the listener reads the advert from the field, so
     * it reports the advert now shown.
     */
    public void showVideoAdDialog(RandomAdData randomAdData, int channelIdx) {
        if (currentAlertDialog != null && currentAlertDialog.isShowing()) return;
        this.randomAdData = randomAdData;
        getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(), "impression", "");

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final View customLayout = LayoutInflater.from(context).inflate(R.layout.custom_video_ad_dialog, null);
        final TextView txtSkippableAfter = customLayout.findViewById(R.id.txtSkippableAfter);
        final PlayerView playerAdView = customLayout.findViewById(R.id.playerAdView);
        btnClick = customLayout.findViewById(R.id.btnClick);
        imgBtnExit = customLayout.findViewById(R.id.imgBtnExit);

        imgBtnExit.setVisibility(View.INVISIBLE);
        startCountdownTimer(txtSkippableAfter, randomAdData.getSkippableAfter(), channelIdx);
        canShowAdvert = false;
        removeAdTimer();

        stopPlay();
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE).setMaxVideoBitrate(Integer.MAX_VALUE).build());
            playerAdView.setPlayer(player);
            playerAdView.setKeepScreenOn(true);
            playerAdView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // When the advert ends, its watched time is reported, the advert timer
                    // restarts after 7 s, and the channel plays again.
                    if (playbackState == Player.STATE_ENDED && !VlcVideoPlayerActivity.this.randomAdData.getType().equals("video_admob")) {
                        adAudioHandler.removeCallbacksAndMessages(null);
                        dialogCloseTimeMillis = System.currentTimeMillis();
                        long difference = dialogCloseTimeMillis - dialogOpenTimeMillis;
                        getAdStatistics(VlcVideoPlayerActivity.this.randomAdData.getId(), VlcVideoPlayerActivity.this.randomAdData.getClickUrl(), "watched", String.valueOf(difference));
                        initAdvertTimer();
                        adTimerHandler.postDelayed(adTimerRunnable, 7000);
                        activityOverlay = false;
                        canShowAdvert = false;
                        isShowVideoAd = true;
                        startPlayChannel();
                        if (currentAlertDialog != null && currentAlertDialog.isShowing() && !isFinishing()) {
                            currentAlertDialog.dismiss();
                        }
                    }
                }
            });
        }

        playerAdView.setPlayer(player);
        Handler audioHandler = adAudioHandler;
        // An array so that the runnable can update it. Starting at 0 means a volume that is
        // already zero is not reported.
        final int[] previousVolume = {0}; // Initialize previous volume to a default value

        Runnable audioRunnable = new Runnable() {
            @Override
            public void run() {
                // Get the current volume
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Report a "muted" event when the volume changes to zero
                if (currentVolume != previousVolume[0]) {
                    // Example: volume 5 then 0 reports muted once, and staying at 0 reports
                    // nothing more.
                    previousVolume[0] = currentVolume;
                    if (currentVolume == 0) {
                        getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(), "muted", "");
                    }
                }

                // Schedule the next check
                audioHandler.postDelayed(this, 1000); // Check every 1000 milliseconds (1 second)
            }
        };

        // Start the runnable
        audioHandler.post(audioRunnable);
        MediaItem mediaItem = null;
        String getUrl = randomAdData.getUrl();
        try {
            boolean containsDash = Utils.isContainExactWord(getUrl, "mpd");
            boolean containsHLS = Utils.isContainExactWord(getUrl, "m3u8");
            boolean containsMp4 = Utils.isContainExactWord(getUrl, "mp4");
            // Offline, any URL is treated as mp4, and the bundled demo clip plays instead.
            if (!NetworkUtils.isInternetAvailable()) {
                containsMp4 = true;
            }
            Log("Contains Result" + containsDash + "-" + containsHLS + "-" + containsMp4 + getUrl);
            // Pick the source type from the URL
            if (containsDash) {
                // It's a DASH stream
                player.prepare(buildMediaSource(Uri.parse(getUrl), "DASH"), false, false);
            } else if (containsMp4) {
                if (!NetworkUtils.isInternetAvailable()) {
                    Uri resourceUri = RawResourceDataSource.buildRawResourceUri(R.raw.skippable_video_demo);
                    mediaItem = new MediaItem.Builder()
                            .setUri(resourceUri)
                            .build();
                } else {
                    mediaItem = new MediaItem.Builder()
                            .setUri(getUrl)
                            .build();
                }
                player.setPlayWhenReady(true);
                player.setMediaItem(mediaItem);
                player.prepare();
            } else {
                // It's an HLS stream (or default to HLS)
                player.prepare(buildMediaSource(Uri.parse(getUrl), "HLS"), false, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        player.setPlayWhenReady(true);
        // Set the custom layout to the dialog builder
        builder.setView(customLayout);
        // Create the dialog
        currentAlertDialog = builder.create();
        currentAlertDialog.setCancelable(false); // This prevents the dialog from being dismissed if you tap outside of it
        dialogOpenTimeMillis = System.currentTimeMillis();
        // Show the dialog
        if (!isFinishing()) {
            currentAlertDialog.show();
        }
        // Make the dialog window fullscreen
        if (currentAlertDialog.getWindow() != null) {
            currentAlertDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            currentAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Exit switches the channel, reports the watched time and a skip, restarts the advert
        // timer and stops the ad player.
        imgBtnExit.setOnClickListener(v -> {
            adSwitch(channelIdx);
            isShowVideoAd = true;
            audioHandler.removeCallbacks(audioRunnable);
            dialogCloseTimeMillis = System.currentTimeMillis();
            long totalDurationMillis = dialogCloseTimeMillis - dialogOpenTimeMillis;
            getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(), "watched", String.valueOf(totalDurationMillis));
            getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(), "skipped", "");
            initAdvertTimer();
            adTimerHandler.postDelayed(adTimerRunnable, 7000);
            activityOverlay = false;
            canShowAdvert = false;
            startPlayChannel();
            if (player != null) {
                player.stop();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            currentAlertDialog.dismiss();
        });
        btnClick.setVisibility(View.GONE);
        btnClick.setOnClickListener(v -> {
            // Check if the URL is not empty
            String urlString = randomAdData.getClickUrl();
            if (!urlString.isEmpty()) {
                // Ensure the URL has a proper scheme
                if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
                    urlString = "http://" + urlString;
                }

                player.stop();
                Intent i = new Intent(context, WebViewActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("url", urlString);
                startActivity(i);
            } else {
                Toast.makeText(context, R.string.string_app_home_fragment_advert_is_not_available, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The runnable enables adverts again and reposts itself every 7 s until removeAdTimer removes
     * it.
     */
    private void initAdvertTimer() {
        Log("[Advert] initTimer");
        adTimerRunnable = new Runnable() {
            @Override
            public void run() {
                Log("[Advert] Enable Advert Again");
                canShowAdvert = true;
                adTimerHandler.postDelayed(this, 7000);
            }
        };
    }

    /**
     * Starts the timer once per instance, so the first advert becomes possible 7 s later.
     */
    private void initAdTimerAndLoadAd() {
        Log("[Advert] initAdTimerAndLoadAd");
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        initAdvertTimer();
        adTimerHandler.postDelayed(adTimerRunnable, 7000);
    }

    private void removeAdTimer() {
        if (adTimerHandler != null) {
            adTimerHandler.removeCallbacks(adTimerRunnable);
        }
    }

    /**
     * Channel list update steps: an empty list offers a scan, a ready list requests the bouquets,
     * an LCN conflict returns to the caller, and finished bouquets reselect the current channel by
     * service id or fall back to the first channel. taskStatus becomes FINISHED on every call.
     */
    @Override
    public void onChannelListUpdateFinish(String statusText, boolean status) {
        Log("onChannelListUpdateFinish statusText = " + statusText);
        Log("onChannelListUpdateFinish status = " + status);

        if (statusText.equals(ChannelListUpdater.CH_LIST_UPDATE_EMPTY)) {
            bgHandler.post(this::displayOpenScanMenu);
        } else if (statusText.equals(ChannelListUpdater.CH_LIST_UPDATE_READY)) {
            mChannelListUpdater.getBouquetList();
        } else if (statusText.equals(ChannelListUpdater.CH_LIST_LCN_CONFLICT)) {
            bgHandler.post(this::stopPlayAndOpenLcnConflictMenu);
        } else if (statusText.equals(ChannelListUpdater.BQ_LIST_UPDATE_EMPTY) || statusText.equals(ChannelListUpdater.BQ_LIST_UPDATE_READY)) {
            bgHandler.post(() -> {
                activityCreated = true;
                if (mChannelListManager.getChannelByServiceId(currentChannel.getsId()) == null) {
                    switchChannel(0);
                } else {
                    mChannelList = mChannelListManager.getChannelListFromDatabase("ALL");
                    currentChannel = mChannelListManager.getChannelByServiceId(currentChannel.getsId());
                    switchChannel(getChannelIndexByProgIdx(currentChannel.getProgIdx()));
                }
                hidePopupTextWindow();
            });

        }

        taskStatus = TaskStatus.FINISHED;
    }

    /**
     * contains also matches MODE_SAT_UDP and the other SAT modes, so only modes without MODE_SAT
     * refresh the channel list after customization.
     */
    @Override
    public void onGetCustomizationDataFinish(boolean status) {
        Log("onGetCustomizationDataFinish = " + status);
        hideInfoAlertDialog();

        if (!mAppSettings.getStbMode().contains("MODE_SAT")) {
            startChannelListUpdate();
        }
    }

    private void Log(String log) {
    }
}
