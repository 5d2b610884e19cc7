package com.android.tv.crenova.ui.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.tv.crenova.R;
import com.android.tv.crenova.TiViConConnectApp;
import com.android.tv.crenova.models.ChInfoDataModel;
import com.android.tv.crenova.models.DongleSessionInfo;
import com.android.tv.crenova.services.KeepAliveService;
import com.android.tv.crenova.services.MessageService;
import com.android.tv.crenova.services.ReminderService;
import com.android.tv.crenova.ui.BaseFragmentActivity;
import com.android.tv.crenova.ui.channels.model.ChannelCard;
import com.android.tv.crenova.ui.epg.EpgListManager;
import com.android.tv.crenova.ui.epg.domain.EPGEvent;
import com.android.tv.crenova.utils.AppSettings;
import com.android.tv.crenova.utils.ChannelListManager;
import com.android.tv.crenova.utils.ChannelListUpdaterInterface;
import com.android.tv.crenova.utils.Utils;
import com.android.tv.crenova.utils.XMLParsers;
import com.android.tv.crenova.wms.GetCustomizationDataInterface;
import com.android.tv.crenova.wms.models.commandsModels.Commands;
import com.android.tv.crenova.wms.models.hwAccelModels.HWAccelSidModel;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerViewListener;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {

    public static TorrozaDongleInit dongleObject;
    private boolean activityOverlay;
    private Handler chNumberHandler;
    private final DongleSessionInfo mDongleSessionInfo;

    // Channel Change Elapsed Time calc
    private static long chStartTime = 0;
    /**
     * Both times are static, so they are shared by all instances of this activity and outlive any
     * one of them.
     */
    private static long chBufStartTime = 0;

    private final Handler infobarHandler;
    private Runnable mInfoBarTimeoutRunnable;
    private boolean blockInfoBar = false;

    private final XMLParsers mXmlParsers;
    private EpgListManager mEpgListManager;
    private ChannelListManager mChannelListManager;
    private ArrayList<HWAccelSidModel> mHwAccelSidModel;
    private AppSettings mAppSettings;

    private ChInfoDataModel mChInfoDataModel;

    public static boolean isShortChannelOnScreen;
    public static boolean isShortEpgOnScreen;
    public static boolean isActivityReadyForExtension;

    public static boolean isGettingChInfoNow = false;

    private ExecutorService advertExecutorService;

    private TiViConVideoPlayerView tiViConVideoPlayerView;
    public PlayerView exoPlayerView;
    LinearLayout lnrPlayerController;

    private FrameLayout extEpgFrame;
    private TextView extEpgTitle_textView;
    private TextView extEpgShort_textView;
    private TextView extEpgLong_textView;

    private FrameLayout popupTextFrame;
    private TextView popupTextView;

    private TextView bufferingTextView;
    private ProgressBar bufferingProgressBar;

    private ChannelCard currentChannel;
    private EPGEvent currentChannelEvent;
    private ArrayList<ChannelCard> mostWatchedChannels;
    private String currentChType, currentChListType;
    private int currentChProgIdx;

    private TextView lcnChannelChangeTextView;
    private ChannelBannerView channelBannerView;

    private ImageView watermarkLogo;
    private ImageView watermarkChannelLogo;
    private ImageView muteImage;
    private ConstraintLayout consLayoutPlaybackInfo;
    private ConstraintLayout consLayoutMobilePlaybackInfo;
    private LinearLayout linSkip;
    private AudioManager audio;

    private boolean isAppOpenedFromAggregator;
    private Commands.Command exeCommand;

    Context context;

    private ANRWatchDog anrWatchDog;

    /**
     * Starts true and flips to false on the first network callback.
     */
    final AtomicBoolean isFirstTimeNetworkStatusLiveData;
    private final LiveData<Boolean> networkStatusLiveData;
    private final BroadcastReceiver mMessageReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log("onCreate");
        // The theme must be set before setContentView inflates the layout, or the views would not
        // pick it up.
        if (Utils.isTv(this)) {
            setTheme(R.style.Theme_CreTV_Leanback);
        } else {
            setTheme(R.style.AppTheme);
        }

        // A single-thread executor runs advert tasks one at a time in submission order.
        advertExecutorService = Executors.newSingleThreadExecutor();


        Utils.forceStopPackage("com.android.tv.settings");
        dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        mEpgListManager = EpgListManager.getInstance(this);
        mChannelListManager = ChannelListManager.getInstance();

        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        context = this;

        // The watchdog reports the UI thread as not responding after 10 seconds. The error is
        // first serialized into a discarded in-memory stream, so a serialization failure surfaces
        // as a RuntimeException. Otherwise the error itself is rethrown to the watchdog thread's
        // uncaught-exception handler.
        anrWatchDog = new ANRWatchDog(10 * 1000);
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
            initAdTimerAndLoadAd();
        }

        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Gestures that open panels stay disabled until this flag becomes true.
        isActivityReadyForExtension = false;
        mHwAccelSidModel = mDongleSessionInfo.getHwSidList();

        // The reminder, message and keep-alive services are handed this activity as their context.
        ReminderService.setActContext(this);
        MessageService.setActContext(this);
        KeepAliveService.setActContext(this);

        audio = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Parcelable Version
        currentChannel = (ChannelCard) getIntent().getParcelableExtra("VLC_CURRENT_CHANNEL");
        currentChannelEvent = (EPGEvent) getIntent().getParcelableExtra("VLC_CURRENT_CHANNEL_EVENT");

        chNumberHandler = new Handler();
        mostWatchedChannels = new ArrayList<>();

        // A missing channel extra is replaced by an empty ChannelCard, so later calls on
        // currentChannel have an object to act on. In that case the bouquet names, program index
        // and directPlay flag are left unset.
        if (currentChannel != null) {
            currentChListType = mAppSettings.getLastBouquetName();
            currentChType = mAppSettings.getLastBouquetName();
            currentChProgIdx = currentChannel.getProgIdx();
            // directPlay defaults to false when the extra is absent.
            isAppOpenedFromAggregator = getIntent().getBooleanExtra("directPlay", false);
        } else {
            currentChannel = new ChannelCard();
        }

        // Listens for CMD_VIDEO_PLAYER_MENU through LocalBroadcastManager, so only in-process
        // broadcasts arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("CMD_VIDEO_PLAYER_MENU"));

        // A placeholder of zeros and empty strings, used until real channel info arrives. The
        // extended EPG tap reads its event id.
        mChInfoDataModel = new ChInfoDataModel(0, 0, 0, "",
                "", "", "", 0,
                "", "", "", "",
                0, 0);

        tiViConVideoPlayerView = (TiViConVideoPlayerView) findViewById(R.id.videoView);
        tiViConVideoPlayerView.initView();
        tiViConVideoPlayerView.addExtraPlayerParameter(mAppSettings.getPrefAudioLang());
        tiViConVideoPlayerView.addExtraPlayerParameter(mAppSettings.getPrefSubLang());
        // When the stream PCR is not trusted, both TS options are added together.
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

        // Non-IMCL builds take deinterlacing from the settings. IMCL builds set deinterlacing only
        // when the HW acceleration mode is -1 on MYBox hardware, and then force linear mode.
        if (!isIMCLBuyer()) {
            tiViConVideoPlayerView.setPlayerParameterDeinterlace(mAppSettings.getDeinterlace());
            tiViConVideoPlayerView.setPlayerParameterDeinterlaceMode(mAppSettings.getDeinterlaceMode());
        } else {
            if (mAppSettings.getHardwareAccelerationMode() == -1 && Utils.isMYBoxHW()) {
                tiViConVideoPlayerView.setPlayerParameterDeinterlace(mAppSettings.getDeinterlace());
                tiViConVideoPlayerView.setPlayerParameterDeinterlaceMode("linear");

                // This picks the HW acceleration mode from the channel name, overriding the value
                // set earlier. Names containing "HD" get 2 and all others get 0.
                if (!currentChannel.getChName().contains("HD")) {
                    tiViConVideoPlayerView.setPlayerParameterHWAccelMode(0);
                } else {
                    tiViConVideoPlayerView.setPlayerParameterHWAccelMode(2);
                }
            } else {
                tiViConVideoPlayerView.setPlayerParameterHWAccelMode(mAppSettings.getHardwareAccelerationMode());
            }
        }

        // The custom command is added after every other parameter.
        tiViConVideoPlayerView.addExtraPlayerParameter(mAppSettings.getCustomCmd());

        tiViConVideoPlayerView.setTiViConVideoPlayerListener(new TiViConVideoPlayerViewListener() {
            // Stuck-video detection for IPTV channel types. A run of identical frame counters
            // triggers a source switch. With reports 500, 500, 500, ..., the first 500 only
            // records the value and each repeat adds one, so the seventh identical report reaches
            // 6 and switches. The count then restarts at 0.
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
                // Buffering 0 marks the start of buffering and 100 marks its end. At 100 the
                // parser time is the total change time minus the buffering time. For example, a
                // change started at 0 ms, buffering from 800 to 2000 ms gives 2000 = 800 + 1200.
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
                // Every buffering report hides both the no-signal and black backgrounds and
                // restarts the buffering checker, whatever the percent.
                tiViConVideoPlayerView.showHideNoSignalBackground(false);
                tiViConVideoPlayerView.showHideBlackVideoBackground(false);
                startBufferingChecker();
                updateBufferingValue(percent);
            }

            @Override
            public void onEncounteredError() {
                Log("tiViConVideoPlayerView : onEncounteredError");
                // Playback errors in the two OTT-combined modes fall back to source 0. Every other
                // mode uses source 2.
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
                    if (tmpVideoFrameCounter == videoFrameCounter) {
                        // A single repeat is not logged. The log starts from the second
                        // consecutive repeat.
                        if (++tmpVideoFrameCounter_tmp > 1) {
                            Log("Player : Seems Video Stuck....reset in " + tmpVideoFrameCounter_tmp + " / " + HOW_MANY_VIDEO_FRAMES_BEFORE_RESET);
                        }
                        if (tmpVideoFrameCounter_tmp == HOW_MANY_VIDEO_FRAMES_BEFORE_RESET) {
                            Log("Player : Seems Video Stuck....Change Source");
                            tmpVideoFrameCounter_tmp = 0;
                            // The source chosen on a stall depends on the STB mode. Modes not
                            // listed here fall back to source 0.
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
                        // Any change in the frame counter clears the repeat count, so the repeats
                        // must be consecutive.
                        tmpVideoFrameCounter_tmp = 0;
                    }

                    tmpVideoFrameCounter = videoFrameCounter;

                    // The DVB signal check runs only in modes other than these four, and only on
                    // frame reports for IPTV channel types.
                    if (!mAppSettings.getStbMode().equals("MODE_SAT") && !mAppSettings.getStbMode().equals("MODE_OTT") && !mAppSettings.getStbMode().equals("MODE_UDP") && !mAppSettings.getStbMode().equals("MODE_SAT_UDP")) {
                        checkDVBSignal();
                    }

                }
            }
        });


        lcnChannelChangeTextView = findViewById(R.id.txtLcn);
        channelBannerView = findViewById(R.id.scene_transition_common);
        exoPlayerView = findViewById(R.id.exoPlayerView);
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
        // These controller gestures call the channel and panel actions without the readiness and
        // on-screen checks used on the screen view.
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
                // A tap on a shown banner only cancels its auto-hide timeout.
                if (isInfoBarShown()) {
                    infobarHandler.removeCallbacks(mInfoBarTimeoutRunnable);
                } else {
                    showChannelBannerInfo();
                }
            }
        });

        RelativeLayout screen = findViewById(R.id.screen);
        screen.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
                switchChannelUp();

            }

            public void onSwipeLeft() {
                Log("onSwipeLeft");
                // The screen gestures check readiness and both on-screen flags. Each flag is set
                // before its panel opens, so a second swipe cannot open a panel on top of another.
                // Radio channels get no EPG swipe.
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
                    // The extended EPG opens once per banner display. isGettingChInfoNow is set
                    // before the request and is not cleared here, and any parse or dongle failure
                    // is only printed.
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
                    // Removing the timeout keeps the banner from auto-hiding after a tap while it
                    // is shown.
                    infobarHandler.removeCallbacks(mInfoBarTimeoutRunnable);
                } else {
                    // Taps do not show the banner while an overlay is active.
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

        // The player library is initialized only after every player parameter above has been
        // added.
        tiViConVideoPlayerView.initPlayerLib();
        initVlcChannelBanner();

        initExo();
        initExoChannelBanner();
        initInfoBar();
        // The channel list loads last, after both players and the info bar are initialized.
        getChannelListAsyncAndPrepareToPlay();


        startIdleExitToMenuTimer();

        // observeForever is not bound to the activity lifecycle, so this observer stays registered
        // until it is removed explicitly.
        networkStatusLiveData.observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isConnected) {
                // LiveData hands a new observer its current value at once. The first callback is
                // skipped, so only later connectivity changes act.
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
                        // On losing connectivity, customization data is dropped and reloaded, and
                        // the channel, OTT, IPTV and bouquet lists are all removed.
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

        // A command passed in the intent runs after the players and the network observer are set
        // up.
        exeCommand = (Commands.Command) getIntent().getParcelableExtra("VLC_EXE_COMMAND");
        if (exeCommand != null) {
            handleExeCommands(exeCommand);
        }

        //Recording from EPG implementation
        recordFromEPG();

        checkWelcomeScreen();

        if (mDongleSessionInfo.getDongleCustomerId() == 212) {
            mAppSettings.addServiceIdToBlackList(6000);
        }
    }

}
