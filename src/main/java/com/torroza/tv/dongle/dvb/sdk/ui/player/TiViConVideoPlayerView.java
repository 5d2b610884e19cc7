/*
 * Hosts a LibVLC video surface with on-screen message overlays, and plays tuner, network-stream,
 * URL and encrypted recording sources. After construction, initView inflates the layout, binds the
 * overlay views and builds the buffering watchdog and the PlayerCallbacks. initPlayerLib then
 * creates the single VlcVideoPlayer, and setPlayerType followed by startPlayer or stopAndStartPlay
 * picks a source and starts it. createPlayer arms a 5 second watchdog that onPlaying cancels; if
 * it fires while playback is not stopped, resetPlayer broadcasts command 900 to the com service.
 * Commands broadcast as ACTION_MSG_TO_DONGLE_VIDEO_VIEW reach DongleVideoReceiver, which re-posts
 * most of them as Messages to messageHandler on the main looper.
 */
package com.torroza.tv.dongle.dvb.sdk.ui.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.ui.player.c.PlayerCallbacks;
import com.torroza.tv.dongle.dvb.sdk.ui.player.c.VlcSettings;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;
import com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelEpgXml;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkUtils;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkLog;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.videolan.libvlc.util.VLCVideoLayout;

public class TiViConVideoPlayerView extends FrameLayout {

    // Channel types accepted by setPlayerType
    public static final int PLAY_DVB_CHANNEL = 0;
    public static final int PLAY_IPTV_CHANNEL = 1;
    public static final int PLAY_OTT_CHANNEL = 2;
    /**
     * PLAY_RECORDING_FILE is the only type for which resetPlayer broadcasts nothing. createPlayer
     * plays it with playEncryptedFile and a key rather than with a descriptor or a URL.
     */
    public static final int PLAY_RECORDING_FILE = 4;

    Context context;
    /**
     * Set to 20 by initView when getDongleCustomer returns 184; otherwise stays 12.
     */
    int surfaceMargin = 12;
    private VLCVideoLayout videoLayout;

    /**
     * Rebuilt on each initPlayerLib and createPlayer: the VlcSettings options come first, then
     * every entry of extraPlayerParameters in insertion order.
     */
    private ArrayList<String> playerOptions;
    /**
     * Filled by addExtraPlayerParameter and never cleared, so each entry is passed to every later
     * player configuration.
     */
    private ArrayList<String> extraPlayerParameters;

    /**
     * The setters below write here. A change takes effect only when the option list is next
     * rebuilt: at the next createPlayer, or at initPlayerLib if no player exists yet.
     */
    private VlcSettings playerSettings;

    /**
     * Created once by initPlayerLib and set back to null only by destroyView. Most control methods
     * check it for null, but the audio-mode, codec and seek methods do not.
     */
    com.torroza.tv.dongle.dvb.sdk.ui.player.c.VlcVideoPlayer player;

    /**
     * Reset to 0 in onOpening, createPlayer, pausePlayer and destroyView.
     */
    int playCount = 0;
    /**
     * Starts as PLAY_DVB_CHANNEL and changes only through setPlayerType. createPlayer reads it to
     * choose the source, and resetPlayer reads it to decide whether to broadcast.
     */
    int channelType = 0;
    /**
     * Stored by setPlayerParameterHWAccelMode and passed to player.setHWAccelMode on every
     * createPlayer, so the default 2 applies until it is changed.
     */
    private int hwAccelMode = 2;
    /**
     * Last URL fetched by createPlayer for an OTT source.
     */
    private String networkDongleValue = "";
    /**
     * Last recording path fetched by createPlayer for PLAY_RECORDING_FILE.
     */
    private String customObjectValue = "";
    /**
     * Last stream descriptor fetched by createPlayer for DVB and IPTV sources.
     */
    private FileDescriptor channelDescriptor;

    volatile TiViConVideoPlayerViewListener listener;            // notified of playback state changes

    /**
     * Set from the ch_change_hide entry of a fingerprint or IMCL message. hideExtraOsdScrollMsg
     * hides only while it is true and then clears it, so each message is hidden at most once.
     */
    boolean canHideScrollMsg = false;
    /**
     * Set to true by destroyView and onDetachedFromWindow; nothing here sets it back to false.
     */
    boolean viewDestroyed = false;

    /**
     * A new receiver is created on every attach and unregistered on detach or by command 903.
     */
    private DongleVideoReceiver receiver;
    /**
     * Looper of the HandlerThread started on attach. Quitting it on detach or on command 903 ends
     * that thread.
     */
    private Looper playerLooper = null;

    /**
     * 0 after createPlayer has set a source, -1 after it threw; startPlayer plays only when it is
     * 0. A createPlayer call made while no player exists leaves the previous value in place.
     */
    int createPlayerState = 0;
    /**
     * True after pausePlayer or destroyView, false after a createPlayer that set a source. The
     * watchdog resets the player only while it is false.
     */
    boolean playerStopped = false;
    /**
     * Main-looper handler created in initView. Every method that uses it, including
     * onDetachedFromWindow, needs initView to have run first.
     */
    Handler mainHandler;
    /**
     * Watchdog posted 5 s after createPlayer, onError and any stop other than END_REACHED.
     * onPlaying, stopPlayer, pausePlayer, destroyView and detach remove it.
     */
    Runnable bufferCheck;

    /**
     * Type from the last IMCL message: permanent, timeout, ok_exit or empty. hideExtraOsdMsg reads
     * it to decide whether to clear.
     */
    String extraOsdType = "";
    /**
     * Becomes permanent once a permanent IMCL message is shown and stays so until
     * clearExtraOsdMsg. While it is permanent and extraOsdText is visible, timeout and ok_exit
     * messages are dropped.
     */
    String extraOsdDisplayType = "";
    /**
     * True from showMmiDialog until a hidePopup method clears it; read through isMMIDialog.
     */
    boolean mmiDialogShowing = false;

    /**
     * All of these frames are found by id in this view's own layout by initUIElements.
     */
    FrameLayout extraOsdFrame, signalPopupFrame, popup1Frame, popup2Frame, noScrollFrame, popupImageFrame;
    TextView extraOsdText, signalText, popup1Text, popup2Text;
    private TextView noScrollText;
    ImageView mailIcon;
    /**
     * extraOsdScrollText shows fingerprint messages, and while it is visible the audio and
     * subtitle menus will not open. safeViewMsgText shows the messages parsed by
     * showSafeViewExtraOsdMsg.
     */
    onGetChannelEpgXml extraOsdScrollText, safeViewMsgText;
    /**
     * Shared by the radio wallpaper and the black video background, so whichever show or hide call
     * runs last decides both its drawable and its visibility.
     */
    private FrameLayout radioBackground;
    private FrameLayout noSignalBackground;

    /**
     * Set to 0 by pausePlayer and destroyView.
     */
    int playbackState = 0;

    /**
     * Same rule as canHideScrollMsg, applied to the no-scroll frame that hideNoScrollExtraMsg
     * clears.
     */
    boolean canHideNoScrollMsg = false;
    /**
     * Set by stopAndStartPlay(boolean). While it is true, onOpening shows the radio wallpaper and
     * showHideBlackVideoBackground does nothing.
     */
    boolean onlyAudioPlay = false;
    long manualScanTime = 0;
    long automaticScanTime;
    /**
     * Set to 1000 in onOpening and to 2000 in stopAndCreatePlayer.
     */
    int tunerType = 1000;
    /**
     * Last index passed to setAudioTrack, stored even when no player exists; -1 until the first
     * call.
     */
    int audioTrack = -1;

    /**
     * Last index passed to setSubtitleTrack, kept on the same terms as audioTrack.
     */
    int subtitleTrack = -1;

    /**
     * Null until initView builds it.
     */
    private PlayerCallbacks playerEventListener;

    /**
     * Every constructor ends here, and none inflates the layout, so initView must be called before
     * the view is used.
     */
    public TiViConVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Must run once before initPlayerLib and before any overlay or handler method, because it
     * creates the views, mainHandler, bufferCheck and the callbacks those methods depend on.
     */
    public void initView() {

        // Inflates into this FrameLayout, so every later findViewById searches the inflated
        // layout.
        inflate(context, R.layout.dongle_tvvideo_view, this);
        if (DongleStatus.getInstance().getDongleCustomer() == 184) {
            surfaceMargin = 20;
        }

        videoLayout = findViewById(R.id.player_surface);
        playerOptions = new ArrayList<>();
        extraPlayerParameters = new ArrayList<>();
        playerSettings = new VlcSettings();// using default config values

        mainHandler = new Handler(Looper.getMainLooper());
        // Runs 5 s after it is posted. If nothing removed it by then and playback has not been
        // stopped, the stream is treated as stalled and resetPlayer broadcasts command 900.
        bufferCheck = () -> {
            if (!playerStopped) {
                // Buffering problem:
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("Player : Problem with buffering or PAT. Reset VLC");
                resetPlayer();
            } else {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("Player : Seems buffer is OK");
            }
        };

        // Callbacks for the named player events; initPlayerLib hands VlcVideoPlayer a
        // PlayerEventListener, which takes its LibVLC events.
        playerEventListener = new PlayerCallbacks() {
            // For video, showHideBlackVideoBackground(true) first paints the shared background
            // black and shows it; showHideRadioBackground(false) then swaps in the radio drawable
            // and hides that same view. For audio-only, the black call does nothing and the radio
            // wallpaper is shown.
            @Override
            public void onOpening() {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("Player callback : onOpening");
                tunerType = 1000;

                showHideBlackVideoBackground(true);
                playCount = 0;

                if (onlyAudioPlay)
                    showHideRadioBackground(true);
                else
                    showHideRadioBackground(false);
            }

            // Reaching the playing state cancels every pending watchdog run, hides the shared
            // background and calls play on the player again.
            @Override
            public void onPlaying() {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("Player callback : onPlaying");

                mainHandler.removeCallbacks(bufferCheck);               // Good buffering!

                showHideRadioBackground(false);
                if (player != null)
                    player.play();
            }

            // Only forwards the time and position to the listener, if one is set.
            @Override
            public void onTimeChanged(int timeChanged, long position) {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("Player callback : position = " + position);

                if (listener != null)
                    listener.onTimeChanged((int) timeChanged, position);
            }

            // Posts the watchdog again without removing earlier posts, so several errors queue
            // several runs; a single onPlaying clears them all.
            @Override
            public void onError() {

                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("Player callback : onError");

                //check again
                mainHandler.postDelayed(bufferCheck, 5000);
            }

            // Passes the percentage through to the listener unchanged.
            @Override
            public void onBuffering(float percent) {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("Player callback : onBuffering : percent = " + percent);

                if (listener != null) {
                    listener.onBufferUpdate(percent);
                }
            }

            // The listener is notified before resetPlayer runs, so it sees the error even for a
            // recording, where resetPlayer broadcasts nothing.
            @Override
            public void onEncounteredError() {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("Player callback : onEncounteredError");
                if (listener != null) {
                    listener.onMediaPlayerEncounteredError();
                }

                resetPlayer();
            }

            // END_REACHED leaves the watchdog unarmed and waits for playback to restart. Any other
            // stop type arms it for 5 s, so a stop that is not followed by onPlaying triggers
            // resetPlayer.
            @Override
            public void onStopped(int errorType) {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("UI : onStopped called. errorType = " + errorType);

                if (listener != null) {
                    listener.onMediaPlayerStopped();
                }

                if (errorType == PlayerCallbacks.MediaPlayerStopped.END_REACHED) {
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        SdkLog.debug("END_REACHED. Wait player to start again.");
                } else
                    mainHandler.postDelayed(bufferCheck, 5000);
            }
        };

        // Runs last because the overlay lookups need the layout inflated above.
        initUIElements();
    }

    /**
     * Delegates to the two-argument constructor with null attributes.
     */
    public TiViConVideoPlayerView(Context context) {
        this(context, null);
        this.context = context;
    }

    public TiViConVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Binds every overlay field used by the message and OSD methods. Afterwards each frame field
     * holds the view found in this view's hierarchy, and each child text or image view is looked
     * up inside that frame.
     */
    private void initUIElements() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== initUIElements");

        extraOsdScrollText = findViewById(R.id.fingerprint_textView);
        safeViewMsgText = findViewById(R.id.safeview_commonMsg_textView);

        extraOsdText = findViewById(R.id.extraOsdMsg_textView);
        extraOsdFrame = findViewById(R.id.extraOsdMsg_frame);

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup sceneRoot = findViewById(R.id.scene_container_mmi);

        // Noti-Signal Popup:
        signalPopupFrame = (FrameLayout) inflater.inflate(R.layout.dongle_tvvideo_popup_signal_textview_layout, sceneRoot, false);
        signalPopupFrame = findViewById(R.id.scene_transition_popup_signal_textView);
        signalText = signalPopupFrame.findViewById(R.id.signal_textView);

        // Popup_1
        popup1Frame = (FrameLayout) inflater.inflate(R.layout.dongle_tvvideo_popup_1_textview_layout, sceneRoot, false);
        popup1Frame = findViewById(R.id.scene_transition_popup_1_textView);
        popup1Text = popup1Frame.findViewById(R.id.mmi_1_textView);

        // Popup_2
        popup2Frame = (FrameLayout) inflater.inflate(R.layout.dongle_tvvideo_popup_2_textview_layout, sceneRoot, false);
        popup2Frame = findViewById(R.id.scene_transition_popup_2_textView);
        popup2Text = popup2Frame.findViewById(R.id.mmi_2_textView);

        // No Scroll Popup
        noScrollFrame = (FrameLayout) inflater.inflate(R.layout.dongle_tvvideo_popup_3_textview_layout, sceneRoot, false);
        noScrollFrame = findViewById(R.id.scene_transition_popup_3_textView);
        noScrollText = noScrollFrame.findViewById(R.id.mmi_3_textView);


        // Popup image mail:
        popupImageFrame = (FrameLayout) inflater.inflate(R.layout.dongle_tvvideo_popup_imageview_layout, sceneRoot, false);
        popupImageFrame = findViewById(R.id.scene_transition_popup_imageView);
        mailIcon = popupImageFrame.findViewById(R.id.mailIcon_imageView);

        radioBackground = findViewById(R.id.radio_background);
        noSignalBackground = findViewById(R.id.nosignal_background);
    }


    /**
     * The field is volatile and read on each callback, so the listener can be replaced or set to
     * null at any time; a null listener only skips notifications.
     */
    public void setTiViConVideoPlayerListener(TiViConVideoPlayerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Does not touch the player itself; it only broadcasts command 900 to the com service, and for
     * PLAY_RECORDING_FILE it only logs. Synchronized on this view, so concurrent calls run one
     * after another.
     */
    final synchronized void resetPlayer() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("resetPlayer");
        if (channelType != PLAY_RECORDING_FILE)
            sendCommandBroadcast("ACTION_MSG_TO_DONGLE_COM_SERVICE", 900);
    }


    /**
     * Reconfigures the existing player rather than building a new one: createPlayer reapplies the
     * options and a source, then play starts it.
     */
    private void stopAndCreatePlayer() {

        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("stopAndCreatePlayer");

        // Set before the post, so it changes even when no player exists and the posted work does
        // nothing.
        tunerType = 2000;

        // Posted to the main looper so it can be called from any thread. The player null check
        // runs when the task executes, not when the method is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (player != null) {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("stopAndCreatePlayer : vlcVideoLib != null");
                createPlayer();
                // Unlike startPlayer, play is called without checking createPlayerState and
                // without notifying the listener.
                player.play();
            }
        });
    }

    /******************************************************************************************
     *************************    Player Controller Functions    *****************************
     ******************************************************************************************/
    public void initPlayerLib() {
        // Creates the player only once; later calls only log. Options are rebuilt from
        // playerSettings and extraPlayerParameters before construction. An IllegalStateException
        // is caught and shown as a long Toast; player stays null only if the constructor threw.
        try {
            if (player == null) {
                playerOptions.clear();
                playerOptions.addAll(playerSettings.buildOptions());
                playerOptions.addAll(extraPlayerParameters);
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("===== initPlayerLib with options : " + playerOptions);
                // Uses the surface found by initView, so videoLayout is null if initView has not
                // run first.
                player = new com.torroza.tv.dongle.dvb.sdk.ui.player.c.VlcVideoPlayer(this.context, new PlayerEventListener(this), videoLayout, playerOptions);
                player.initPlayer();
            } else {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("===== initPlayerLib : Player Lib already created !");
            }
        } catch (IllegalStateException e) {
            Toast.makeText(this.context, "initPlayerLib : failed", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Only stores the mode; the player receives it at the next createPlayer.
     */
    public void setPlayerParameterHWAccelMode(int hwAccelMode) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== setPlayerParameterHWAccelMode : " + hwAccelMode);
        this.hwAccelMode = hwAccelMode;
    }

    /**
     * Stored in playerSettings and applied when the option list is next rebuilt, like the other
     * parameter setters below.
     */
    public void setPlayerParameteruseOpenGL(int useOpenGL) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== setPlayerParameteruseOpenGL : " + useOpenGL);
        playerSettings.setUseOpenGL(useOpenGL);
    }

    public void setPlayerParameterVideoChroma(String videoChroma) {
    }

    public void setPlayerParameterDeinterlace(int deinterlace) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== setPlayerParameterDeinterlace : " + deinterlace);
        playerSettings.setDeinterlace(deinterlace);
    }

    public void setPlayerParameterDeinterlaceMode(String deinterlaceMode) {
        playerSettings.setDeinterlaceMode(deinterlaceMode);
    }

    public void setPlayerParameterDeblockingFilter(int deblockingFilter) {
        playerSettings.setDeblockingFilter(deblockingFilter);
    }

    public void setPlayerParameterUseTimeStretching(boolean useTimeStretching) {
        playerSettings.setUseTimeStretching(useTimeStretching);
    }

    public void setPlayerParameterUseFrameSkip(boolean useFrameSkip) {
        playerSettings.setUseFrameSkip(useFrameSkip);
    }

    /**
     * Each attach starts a new HandlerThread and registers a new receiver. onDetachedFromWindow
     * undoes both, so attach and detach calls must stay paired.
     */
    @Override
    protected void onAttachedToWindow() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== onAttachedToWindow");
        super.onAttachedToWindow();

        // Register broadcast receiver for player to execute commands receive from broadcast:
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== registerForIntents");

        receiver = new DongleVideoReceiver();

        // Its looper is kept only so that detach and command 903 can quit it.
        HandlerThread handlerThread = new HandlerThread("TIVICONSDK_THREAD");
        handlerThread.start();
        playerLooper = handlerThread.getLooper();
        final Handler receiverHandler = new Handler(playerLooper);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MSG_TO_DONGLE_VIDEO_VIEW");

        // Registered without a handler, so LocalBroadcastManager delivers these intents on the
        // main thread.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

    }

    /**
     * The watchdog is removed before unregistering, so no reset broadcast fires for a detached
     * view. Needs mainHandler from initView and playerLooper from an earlier attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== onDetachedFromWindow");
        super.onDetachedFromWindow();
        viewDestroyed = true;
        mainHandler.removeCallbacks(bufferCheck);
        // Unregister player broadcast
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== unregisterIntents");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        playerLooper.quit();
    }

    /**
     * Appends without checking for duplicates. A parameter added after the player exists takes
     * effect at the next createPlayer.
     */
    public void addExtraPlayerParameter(String string) {
        extraPlayerParameters.add(string);
    }

    /**
     * Reapplies the options and hardware mode to the existing player, fetches a source for
     * channelType from the dongle data class and hands it to the matching play call. When
     * initPlayerLib has not created a player, it only logs.
     */
    private void createPlayer() {

        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== createPlayer for CH TYPE : " + channelType);

        try {
            if (player != null) {
                playerOptions.clear();
                playerOptions.addAll(playerSettings.buildOptions());
                playerOptions.addAll(extraPlayerParameters);
                player.setOptions(playerOptions);
                player.setHWAccelMode(hwAccelMode);

                // Example: channelType 1 (IPTV) takes the same descriptor path as DVB, 2 fetches a
                // URL, and 4 fetches a file path plus a recording key.
                if (channelType == PLAY_DVB_CHANNEL || channelType == PLAY_IPTV_CHANNEL) {
                    channelDescriptor = com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.getStreamFileDescriptor();
                    player.playFd(channelDescriptor);
                } else if (channelType == PLAY_OTT_CHANNEL) {
                    networkDongleValue = com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.getOttChannelUrl();
                    player.playUrl(networkDongleValue);
                } else if (channelType == PLAY_RECORDING_FILE) {
                    customObjectValue = com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.getPlaybackFilePath();
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        SdkLog.debug("===== createPlayer: " + customObjectValue);
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        SdkLog.debug("===== createPlayer: " + com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.getRecordingKey());
                    // The key is fetched again here, separately from the call logged above.
                    player.playEncryptedFile(customObjectValue, com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.getRecordingKey());
                }


                // State is reset and the 5 s watchdog armed only after the source was set. An
                // exception above skips both, is logged and marks createPlayerState as failed.
                createPlayerState = 0;

                // Cleared so that the watchdog armed below treats playback as running.
                playerStopped = false;

                playCount = 0;
                //set callback for checking whether buffer is OK or corrupted after 5 seconds
                mainHandler.postDelayed(bufferCheck, 5000); // check for player in 5 seconds.
            } else {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("===== createPlayer: vlcVideoLib == null");
            }

        } catch (Exception e) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                SdkLog.debug("===== createPlayer: Error creating player!" + e.getMessage());
            e.printStackTrace();
            // Marks the failure for startPlayer. The watchdog stays unarmed and playerStopped
            // keeps its previous value.
            createPlayerState = -1;
        }
    }


    /**
     * Shows msg in the no-scroll popup; IMCL messages use it when their scroll flag is off.
     */
    final void showNoScrollExtraOsdMsg(String msg) {

        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("showNoScrollExtraOsdMsg = " + msg);

        noScrollFrame.setVisibility(View.VISIBLE);
        noScrollText.setText(msg);
    }

    /**
     * Sets the radio drawable even when hiding, so a later black-background show has to set its
     * own drawable again. getDongleCustomer 113 gets a different wallpaper. A missing resource is
     * logged and leaves visibility unchanged.
     */
    public void showHideRadioBackground(boolean show) {
        try {
            if (DongleStatus.getInstance().getDongleCustomer() == 113) {
                radioBackground.setBackground(context.getDrawable(R.drawable.radio_wallpaper_imcl));
            } else {
                radioBackground.setBackground(context.getDrawable(R.drawable.radio_wallpaper));
            }
            if (show) {
                radioBackground.setVisibility(View.VISIBLE);
            } else {
                radioBackground.setVisibility(View.INVISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * When onlyAudioPlay is true, the shared view is left untouched, so the radio wallpaper stays
     * in place.
     */
    public void showHideBlackVideoBackground(boolean show) {

        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("showHideBlackVideoBackground : " + show);
        if (!onlyAudioPlay) {
            radioBackground.setBackground(context.getDrawable(R.drawable.black_wallpaper));
            if (show) {
                radioBackground.setVisibility(View.VISIBLE);
            } else {
                radioBackground.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Independent of radioBackground; INVISIBLE keeps the view's layout space.
     */
    public void showHideNoSignalBackground(boolean show) {
        if (show) {
            noSignalBackground.setVisibility(View.VISIBLE);
        } else {
            noSignalBackground.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs initPlayerLib first: without a player, createPlayer only logs and nothing plays. The
     * listener's onPlaying is called right after play is requested.
     */
    public void startPlayer() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("startPlayer");
        createPlayer();
        if (player != null && createPlayerState == 0) {
            player.play();
            if (listener != null)
                listener.onPlaying();
        }


    }

    /**
     * Resumes whatever the player already has loaded, without fetching a new source or arming the
     * watchdog.
     */
    public void recPlay() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("recPlay");
        if (player != null) {
            player.resume();
            if (listener != null)
                listener.onPlaying();
        }
    }


    /**
     * Resetting extraOsdDisplayType lifts the permanent lock, so the next timeout or ok_exit IMCL
     * message is shown.
     */
    final void clearExtraOsdMsg() {

        extraOsdDisplayType = "";

        extraOsdText.setText("");
        extraOsdText.setVisibility(View.GONE);

        extraOsdFrame.setVisibility(View.GONE);

        noScrollFrame.setVisibility(View.GONE);
        noScrollText.setText("");
    }


    /**
     * ok_exit messages are always cleared. Other types are cleared only when
     * getDongleCustomer() returns anything but 113; otherwise they stay on
     * screen. Each clear also sends a refresh message with arg1 207 and params 2, 0, 0, 128 to
     * messageHandler.
     */
    public void hideExtraOsdMsg() {

        // ok_exit is cleared for every customer because this check comes before the customer
        // check.
        if (extraOsdType.equals("ok_exit")) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                SdkLog.debug("hideExtraOsdMsg : ok_exit");
            // Do not show extra OSD
            clearExtraOsdMsg();

            // Post refresh message
            Bundle bundle = new Bundle();
            bundle.putInt("param0", 2);
            bundle.putInt("param1", 0);
            bundle.putInt("param2", 0);
            bundle.putInt("param3", 128);

            Message message = new Message();
            message.arg1 = 207;
            message.setData(bundle);

            // Queued on the main-looper messageHandler, so it is handled after this method
            // returns.
            messageHandler.sendMessage(message);
            return;
        }

        if (DongleStatus.getInstance().getDongleCustomer() != 113) {

            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                SdkLog.debug("hideExtraOsdMsg : msgExtType = " + extraOsdType + " ---> Lets Hide it");
            clearExtraOsdMsg();

            // Post refresh message
            Bundle bundle = new Bundle();
            bundle.putInt("param0", 2);
            bundle.putInt("param1", 0);
            bundle.putInt("param2", 0);
            bundle.putInt("param3", 128);

            Message message = new Message();
            message.arg1 = 207;
            message.setData(bundle);

            messageHandler.sendMessage(message);
            return;
        }

        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("hideExtraOsdMsg : msgExtType = " + extraOsdType + " ---> NOT HIDE it is IMCL Dongle");
    }

    public boolean isMMIDialog() {
        return mmiDialogShowing;
    }

    public void openAudioMenu() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("openAudioMenu");
        // While a fingerprint message is on screen the audio dialog is not opened; without a
        // player nothing happens.
        if (extraOsdScrollText.getVisibility() == View.VISIBLE) {
            // No need
        } else if (player != null) {
            player.showAudioTrackDialog(context);
        }
    }

    public void openSubtitlesMenu() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("openSubtitlesMenu");
        // Same gate as openAudioMenu.
        if (extraOsdScrollText.getVisibility() == View.VISIBLE) {
            // No need
        } else if (player != null) {
            player.showSubtitleDialog(context);
        }
    }

    /**
     * Has no player null check, so a call before initPlayerLib or after destroyView throws
     * NullPointerException.
     */
    public int getAudioOutputMode() {
        return player.getAudioChannel();
    }

    /**
     * Same precondition as getAudioOutputMode.
     */
    public void setAudioOutputMode(int audioOutputMode) {
        player.setAudioChannel(audioOutputMode);
    }

    /**
     * Returns null rather than an empty map when no player exists.
     */
    public HashMap<String, Integer> getAudioTrackList() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("getAudioTrackList");
        if (player != null) {
            return player.getAudioTracks();
        } else
            return null;
    }

    /**
     * The index is stored in audioTrack before the player check, so it is kept even when false is
     * returned for a missing player.
     */
    public boolean setAudioTrack(int index) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("setAudioTrack : " + index);
        audioTrack = index;
        if (player != null) {
            return player.selectAudioTrack(index);
        } else
            return false;
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getAudioTrack() {
        if (player != null) {
            return player.getAudioTrack();
        } else
            return 0;
    }

    public HashMap<String, Integer> getSubtitleTrackList() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("getSubtitleTrackList");
        if (player != null) {
            return player.getSubtitleTracks();
        } else
            return null;
    }

    /**
     * Stores the index before the player check, as setAudioTrack does.
     */
    public boolean setSubtitleTrack(int index) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("setSubtitleTrack : " + index);
        subtitleTrack = index;
        if (player != null) {
            return player.selectSubtitleTrack(index);
        } else
            return false;
    }

    /**
     * Returns the player's selected subtitle track, or 0 without a player.
     */
    public int getSpuTrack() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("getSpuTrack");
        if (player != null) {
            return player.getSubtitleTrack();
        } else
            return 0;
    }

    public int getVideoTrack() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("getVideoTrack");
        if (player != null) {
            return player.getVideoTrack();
        } else
            return 0;
    }

    /**
     * Reads the codec of the player's second track, while getVideoCodec reads the first; neither
     * method checks for a null player.
     */
    public String getAudioCodec() {

        return player.getSecondTrackCodec();
    }

    public String getVideoCodec() {
        return player.getFirstTrackCodec();
    }

    // Teletext functions
    public boolean isTeletextEnabled() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("isTeletextEnabled");
        if (player == null)
            return false;
        else
            return player.isTeletextEnabled();
    }

    public void toggleTeletextPage() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("toggleTeletextPage");
        if (player != null) {
            player.toggleTeletext();
        }
    }

    public int getTeletextPage() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("getTeletextPage");
        if (player == null)
            return 0;
        else
            return player.getTeletextPage();
    }

    public void setTeletextPage(int page) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("setTeletextPage");
        if (player != null) {
            player.setTeletextPage(page);
        }
    }

    /**
     * getCurrentTime asks the player for its current time, while getCurrentPosition asks for
     * getPlaybackTime; both return 0 without a player.
     */
    public long getCurrentTime() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("getCurrentTime");

        if (player != null)
            return player.getCurrentTime();
        else
            return 0;
    }

    public long getCurrentPosition() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("getCurrentPosition");
        if (player != null) {
            return player.getPlaybackTime();
        } else
            return 0;
    }

    public long getDuration() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("getDuration");
        if (player != null) {
            return player.getDuration();
        } else
            return 0;
    }

    /**
     * forward, rewind and setPosition call the player without a null check, so they need a created
     * player.
     */
    public void forward(long newPos) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("forward");
        player.seekForward(newPos);
    }

    public void rewind(long newPos) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("rewind");
        player.seekBackward(newPos);
    }

    public void setPosition(long newPos) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("setPosition");
        player.seekTo(newPos);
    }

    // -----------------    Video Player's UI interaction functions  --------------------

    public void destroyView() {
        // Releases the player and sets it to null, so a later initPlayerLib builds a fresh one.
        // The receiver stays registered until detach or command 903.
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("destroyView");

        viewDestroyed = true;
        playerStopped = true;
        playbackState = 0;
        // Removed before the player is released, so no reset broadcast follows destruction.
        mainHandler.removeCallbacks(bufferCheck);
        playCount = 0;
        if (player != null) {

            player.destroyPlayer();
            player = null;
        }
    }

    /**
     * Recreates playback on the main looper with the current onlyAudioPlay value.
     */
    public void stopAndStartPlay() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("stopAndStartPlay");
        stopAndCreatePlayer();
    }

    /**
     * Passes the value to resizeVideo unchanged; does nothing without a player.
     */
    public void setAspectRatio(int aspectRatio) {
        if (player != null) {
            player.resizeVideo(aspectRatio);
        }
    }

    public void pausePlay() {
        pausePlayer();
    }

    /**
     * onlyAudioPlay is set before posting, so the onOpening that follows chooses the radio or
     * black background from the new value.
     */
    public void stopAndStartPlay(boolean isOnlyAudioPlay) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("stopAndStartPlay (boolean onlyAudioPlay)");
        onlyAudioPlay = isOnlyAudioPlay;
        stopAndCreatePlayer();
    }

    /**
     * Command 901 is broadcast even when no player exists, but pause and onPaused need one.
     * Setting playerStopped makes any watchdog run that still executes take the OK branch, on top
     * of removing pending runs.
     */
    public void pausePlayer() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("pausePlayer");
        sendCommandBroadcast("ACTION_MSG_TO_DONGLE_COM_SERVICE", 901);
        playerStopped = true;
        playbackState = 0;
        mainHandler.removeCallbacks(bufferCheck);
        playCount = 0;
        if (player != null) {
            player.pause();

            if (listener != null)
                listener.onPaused();
        }
    }

    /**
     * Unlike pausePlayer, leaves playerStopped and playbackState unchanged and broadcasts nothing;
     * the watchdog is removed only when a player exists.
     */
    public void stopPlayer() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("stopPlayer");

        if (player != null) {
            player.stop();

            mainHandler.removeCallbacks(bufferCheck);

            if (listener != null)
                listener.onStopped();
        }

    }

    /**
     * Values other than 0, 1, 2 and 4 match no case and leave channelType unchanged; for example,
     * 3 keeps the previous type.
     */
    public void setPlayerType(int playerForChannelType) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== setPlayerType : " + playerForChannelType);
        switch (playerForChannelType) {
            case 0:
                channelType = PLAY_DVB_CHANNEL;
                break;
            case 1:
                channelType = PLAY_IPTV_CHANNEL;
                break;
            case 2:
                channelType = PLAY_OTT_CHANNEL;
                break;
            case 4:
                channelType = PLAY_RECORDING_FILE;
                break;
        }
    }


    /*****************************************************************************************************
     ******************************   Broadcast receiver of the player UI   ******************************
     ******************************************************************************************************/
    final class DongleVideoReceiver extends BroadcastReceiver {
        /**
         * Held explicitly so the switch below calls the enclosing view's methods, including its
         * private ones.
         */
        private TiViConVideoPlayerView view;

        private DongleVideoReceiver() {
            view = TiViConVideoPlayerView.this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(final Context context, final Intent intent) {
            // A null action, or any action other than the one registered, is ignored.
            String intentAction = intent.getAction();
            if (intentAction != null) {
                if (intentAction.equals("ACTION_MSG_TO_DONGLE_VIDEO_VIEW")) {
                    byte[] bstrParam1 = intent.getByteArrayExtra("EXTRA_NAME_BYTES_PARAM1");
                    // Extras missing from the intent read as 0 for the ints and null for the
                    // string.
                    int cmd = intent.getIntExtra("EXTRA_NAME_INT_CMD", 0);
                    int iParam1 = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                    int iParam2 = intent.getIntExtra("EXTRA_NAME_INT_PARAM2", 0);
                    String msg = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");

                    // Most commands are re-posted to messageHandler with the command as arg1. 903,
                    // 904 and 906 act directly, 901 only logs, and unknown commands are dropped.
                    switch (cmd) {
                        case 214: {
                            // A missing extra gives a null map, which is posted unchanged.
                            Map<String, String> infoMap = (Map<String, String>) intent.getSerializableExtra("EXTRA_NAME_STRING_PARAM2");
                            view.postMapMessage(214, infoMap);
                            break;
                        }
                        case 216: {
                            Map<String, String> infoMap = (Map<String, String>) intent.getSerializableExtra("EXTRA_NAME_STRING_PARAM2");
                            view.postMapMessage(216, infoMap);
                            break;
                        }
                        case 218: {
                            Map<String, String> infoMap = (Map<String, String>) intent.getSerializableExtra("EXTRA_NAME_STRING_PARAM2");
                            view.postMapMessage(218, infoMap);
                            break;
                        }
                        case 901:
                            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                                SdkLog.debug("CMD_VLC_STOP_PLAY");
                            break;
                        case 913:
                            view.postMessage(913, 0, "");
                            break;
                        case 903:
                            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                                SdkLog.debug("CMD_UNREGISTER_BROADCAST");
                            // After this, the view receives no further commands until it is
                            // attached again.
                            view.unregisterIntents();
                            break;
                        case 904:
                            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                                SdkLog.debug("CMD_VLC_DESTROY_PLAYER");
                            // Destroys the player but leaves the receiver registered.
                            view.destroyView();
                            break;
                        case 88:
                            view.postMessage(88, 0, msg);
                            break;
                        case 89:
                            view.postMessage(89, 0, msg);
                            break;
                        case 90:
                            // iParam1 becomes what and iParam2 the signal value.
                            view.postSignalMessage(iParam1, iParam2);
                            break;
                        case 91:
                            // 91 and 908 carry iParam1 in what, while 88, 89 and 913 always send
                            // 0.
                            view.postMessage(91, iParam1, msg);
                            break;
                        case 906:
                            // Opens the dialog activity directly instead of going through
                            // messageHandler.
                            view.showMmiDialog(msg);
                            break;
                        case 907: {
                            Map<String, String> infoMap = (Map<String, String>) intent.getSerializableExtra("EXTRA_NAME_STRING_PARAM2");
                            view.postMapMessage(907, infoMap);
                            break;
                        }
                        case 908:
                            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                                SdkLog.debug("CMD_SHOW_TOAST_TEXT");
                            view.postMessage(908, iParam1, msg);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /*******************************************************************************
     ******************  Helper functions of Player UI is here below ***************
     *******************************************************************************/
    // Command Broadcast is send by UI Activity screen to other service (for other service to execute commands)
    private void sendCommandBroadcast(String action, int cmd) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("sendCommandBroadcast(String action, int message)");
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // receive it.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        intent.putExtra("EXTRA_NAME_INT_CMD", cmd);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Always sends command 207, with the Bundle under EXTRA_NAME_BUNDLE_PARAM1; reached from
     * outside through access$17000.
     */
    private void sendCommandBroadcast(String action, Bundle bundle) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("sendCommandBroadcast(String action, Bundle bundle)");
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        intent.putExtra("EXTRA_NAME_INT_CMD", 207);
        intent.putExtra("EXTRA_NAME_BUNDLE_PARAM1", bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The event id goes in arg1, the sub-code in what and the text in obj.
     */
    final void postMessage(int eventID, int msg_what, String msg_object) {

        Message message = new Message();
        message.arg1 = eventID;
        message.what = msg_what;
        message.obj = msg_object;
        messageHandler.sendMessage(message);

    }

    /**
     * Builds an event-207 message with the caller's Bundle as data, the same shape hideExtraOsdMsg
     * builds for itself.
     */
    private void postRefreshMessage(Bundle bundle) {
        Message message = new Message();
        message.arg1 = 207;
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * what is always 0; the map, possibly null, travels in obj.
     */
    private void postMapMessage(int eventID, Map<String, String> data) {
        Message message = new Message();
        message.arg1 = eventID;
        message.what = 0;
        message.obj = data;
        messageHandler.sendMessage(message);
    }

    /**
     * The signal value is sent twice, boxed as an Integer in obj and again as arg2. A delay of 0
     * queues it just like sendMessage.
     */
    private void postSignalMessage(int msg_what, int signalValue) {
        Message message = new Message();
        message.arg1 = 90;
        message.what = msg_what;
        message.obj = signalValue;
        message.arg2 = signalValue;
        messageHandler.sendMessageDelayed(message, 0L);
    }

    /**
     * Same teardown as onDetachedFromWindow, minus removing the watchdog and setting
     * viewDestroyed.
     */
    private void unregisterIntents() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== unregisterIntents");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        playerLooper.quit();
    }

    /**
     * Hides popup 1 if it is shown and finishes any open PopupDialogActivity; mmiDialogShowing is
     * cleared only in the second case.
     */
    private void hidePopup1() {
        if (popup1Frame.getVisibility() == View.VISIBLE) {
            Bundle bundle = new Bundle();
            bundle.putInt("param0", 2);
            bundle.putInt("param1", 0);
            bundle.putInt("param2", 0);
            bundle.putInt("param3", 0);
            popup1Frame.setVisibility(View.GONE);
        }
        if (com.torroza.tv.dongle.dvb.sdk.cas.g.PopupDialogActivity.getInstance() != null) {
            com.torroza.tv.dongle.dvb.sdk.cas.g.PopupDialogActivity.getInstance().finish();
            mmiDialogShowing = false;
        }
    }

    /**
     * Unlike hidePopup1, a visible popup 2 clears mmiDialogShowing even when no dialog activity
     * exists.
     */
    private void hidePopup2() {
        if (popup2Frame.getVisibility() == View.VISIBLE) {
            mmiDialogShowing = false;
            Bundle bundle = new Bundle();
            bundle.putInt("param0", 2);
            bundle.putInt("param1", 0);
            bundle.putInt("param2", 0);
            bundle.putInt("param3", 0);
            popup2Frame.setVisibility(View.GONE);
        }
        if (com.torroza.tv.dongle.dvb.sdk.cas.g.PopupDialogActivity.getInstance() != null) {
            com.torroza.tv.dongle.dvb.sdk.cas.g.PopupDialogActivity.getInstance().finish();
            mmiDialogShowing = false;
        }
    }

    private void showPopup1(String msg) {
        popup1Frame.setVisibility(View.VISIBLE);
        popup1Text.setText(msg);
    }

    private void showPopup2(String msg) {
        popup2Frame.setVisibility(View.VISIBLE);
        popup2Text.setText(msg);
    }

    /**
     * Keeps at most one dialog activity: a current instance is finished before the new one is
     * started with msg under mmiMessage.
     */
    private void showMmiDialog(String msg) {
        com.torroza.tv.dongle.dvb.sdk.cas.g.PopupDialogActivity.getInstance();
        // If a dialog is already open, close it before opening the new one
        if (com.torroza.tv.dongle.dvb.sdk.cas.g.PopupDialogActivity.getInstance() != null) {
            com.torroza.tv.dongle.dvb.sdk.cas.g.PopupDialogActivity.getInstance().finish();
        }

        mmiDialogShowing = true;

        Bundle bundle = new Bundle();
        bundle.putString("mmiMessage", msg);
        Intent mmiIntent = new Intent(context, com.torroza.tv.dongle.dvb.sdk.cas.g.PopupDialogActivity.class);
        mmiIntent.putExtras(bundle);
        context.startActivity(mmiIntent);
    }

    private void showSignalPopUp(String msg) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("showSignalPopUp " + msg);
        signalPopupFrame.setVisibility(View.VISIBLE);
        signalText.setText(msg);
    }

    /**
     * Visibility is changed only when the popup is showing.
     */
    private void hideSignalPopUp() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("hideSignalPopUp");
        if (signalPopupFrame.getVisibility() == View.VISIBLE) {
            signalPopupFrame.setVisibility(View.GONE);
        }
    }

    private void hideSafeViewCommonMsg() {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("hideSafeViewCommonMsg");
        if (safeViewMsgText.getVisibility() == View.VISIBLE) {
            safeViewMsgText.setVisibility(View.GONE);
        }
    }

    /**
     * Switches only between VISIBLE and INVISIBLE, so show=true does not reveal a GONE icon. For
     * customer 113 the image frame is moved to top centre on every call, whether showing or
     * hiding.
     */
    private void showHideMailIcon(boolean show) {
        if (show) {
            if (mailIcon.getVisibility() == View.INVISIBLE) {
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("===== DISPLAY_POPUP_MAIL");
                mailIcon.setVisibility(View.VISIBLE);
            }
        } else if (mailIcon.getVisibility() == View.VISIBLE) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                SdkLog.debug("===== HIDE_POPUP_MAIL");
            mailIcon.setVisibility(View.INVISIBLE);
        }
        if (DongleStatus.getInstance().getDongleCustomer() == 113) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupImageFrame.getLayoutParams();
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            popupImageFrame.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides the fingerprint text and the extra OSD text and frame together, but only when the last
     * message allowed it. The flag is then cleared, so a second call does nothing.
     */
    private void hideExtraOsdScrollMsg() {
        if (canHideScrollMsg) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                SdkLog.debug("hideExtraOsdScrollMsg: HIDE !!! canHideExtraOsdScrollMsg = true");
            extraOsdScrollText.setVisibility(View.INVISIBLE);
            extraOsdText.setText("");
            extraOsdText.setVisibility(View.INVISIBLE);
            extraOsdFrame.setVisibility(View.INVISIBLE);
            canHideScrollMsg = false;
            return;
        }
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("hideExtraOsdScrollMsg: NO HIDE !!!  canHideExtraOsdScrollMsg = false ( ch_change_hide = no or 0  )");
    }

    /**
     * Same one-shot rule for the no-scroll frame, driven by canHideNoScrollMsg.
     */
    private void hideNoScrollExtraMsg() {
        if (canHideNoScrollMsg) {
            if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                SdkLog.debug("hideNoScrollExtraMsg: HIDE !!! canHideExtraOsdNoScrollMsg = true");
            noScrollFrame.setVisibility(View.GONE);
            canHideNoScrollMsg = false;
            return;
        }
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("hideNoScrollExtraMsg: NO HIDE !!! canHideExtraOsdNoScrollMsg = false ( ch_change_hide = no or 0  )");
    }

    /**
     * Posted by showFingerprintMsg; each new fingerprint message replaces it.
     */
    private final Runnable hideFingerprint = () -> extraOsdScrollText.setVisibility(View.INVISIBLE);

    /**
     * Closes any player dialog, parses the map by substring match on keys, then positions, styles
     * and shows extraOsdScrollText and schedules its hide. A non-numeric number or a bad colour
     * throws, and the text is not updated.
     */
    private void showFingerprintMsg(Map<String, String> data) {
        if (player != null) {
            player.dismissDialog();
        }
        String layout = "hor";
        String message = "";
        int posX = 0;
        int posY = 0;
        int marginLeft = 0;
        int marginTop = 0;
        int verAlign = 0;
        int horAlign = 0;
        int fontSize = 0;
        int textColor = 0;
        int bgColor = 0;
        int showTimeMs = 0;
        // Keys are tested with contains in this order and the first match wins; for example, a key
        // containing both time_ms and pos_x is read as time_ms.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.contains("time_ms")) {
                showTimeMs = Integer.valueOf(value);
            } else if (key.contains("pos_x")) {
                posX = Integer.valueOf(value);
                // scale from 720x576 source coordinates to 1920x1080
                marginLeft = posX * 1920 / 720;
            } else if (key.contains("pos_y")) {
                posY = Integer.valueOf(value);
                // Same scaling vertically: pos_y 288 gives 288 * 1080 / 576 = 540, and with pos_x
                // 360 giving 960 the text starts at the screen centre.
                marginTop = posY * 1080 / 576;
            } else if (key.contains("width")) {
                Integer.valueOf(value);
            } else if (key.contains("height")) {
                Integer.valueOf(value);
            } else if (key.contains("ver_align")) {
                // 0, 1 and 2 map to bottom, centre and top; any other number is used as a raw
                // gravity value.
                verAlign = Integer.valueOf(value);
                if (verAlign == 0) {
                    verAlign = Gravity.BOTTOM;
                } else if (verAlign == 1) {
                    verAlign = Gravity.CENTER_VERTICAL;
                } else if (verAlign == 2) {
                    verAlign = Gravity.TOP;
                }
            } else if (key.contains("hor_align")) {
                // 0, 1 and 2 map to left, centre and right; other numbers pass through unchanged,
                // as for the vertical alignment.
                horAlign = Integer.valueOf(value);
                if (horAlign == 0) {
                    horAlign = Gravity.LEFT;
                } else if (horAlign == 1) {
                    horAlign = Gravity.CENTER_HORIZONTAL;
                } else if (horAlign == 2) {
                    horAlign = Gravity.RIGHT;
                }
            } else if (key.contains("font_size")) {
                fontSize = Integer.valueOf(value);
            } else if (key.contains("text_color")) {
                // The value is hex without the hash sign; for example, FF0000 parses to opaque
                // red, and parseColor throws on anything it cannot read.
                textColor = Color.parseColor("#" + value);
            } else if (key.contains("bg_color")) {
                bgColor = Color.parseColor("#" + value);
            } else if (key.contains("message")) {
                message = value;
            } else if (key.equals("layout")) {
                if (value.equals("ver")) {
                    layout = "ver";
                }
            } else if (key.equals("ch_change_hide")) {
                // Any value except 0 allows hiding on channel change, whereas IMCL messages
                // require exactly 1.
                canHideScrollMsg = !value.equals("0");
                canHideNoScrollMsg = !value.equals("0");
            }
        }
        // Position 17,17 also posts event 91 with a fixed text, in addition to showing the
        // message.
        if (posX == 17 && posY == 17) {
            postMessage(91, 0, "Error 18 - Your STB has been blocked as it being used illegally., please contact your local cable operator or call customer care.");
        }
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginLeft, marginTop, 0, 0);
        extraOsdScrollText.setGravity(horAlign | verAlign);
        // Integer arithmetic: if toOsdFontSize returns 40, then 40 * 720 = 28800, / 576 = 50, / 2
        // = 25, which setTextSize takes as scaled pixels.
        int textSize = SdkUtils.toOsdFontSize(fontSize) * 720 / 576 / 2;
        extraOsdScrollText.setTextSize(textSize);
        extraOsdScrollText.setTextColor(textColor);
        extraOsdScrollText.setBackgroundColor(bgColor);
        extraOsdScrollText.setText(message);
        extraOsdScrollText.setLayoutParams(params);
        extraOsdScrollText.setVisibility(View.VISIBLE);
        // ver rotates the text a quarter turn anticlockwise about its centre.
        if (layout.equals("ver")) {
            extraOsdScrollText.setRotation(-90.0F);
        } else {
            extraOsdScrollText.setRotation(0.0F);
        }
        // The hide runs on the main looper, and a hide still pending from an earlier message is
        // removed first. When no key contains time_ms, showTimeMs stays 0 and the text is
        // hidden on the next pass of that looper.
        mainHandler.removeCallbacks(hideFingerprint);
        mainHandler.postDelayed(hideFingerprint, showTimeMs);
    }

    /**
     * Parses an IMCL message map and, by type, shows it as a marquee in extraOsdFrame or in the
     * no-scroll popup. A timeout or ok_exit message is dropped while a permanent scrolling one is
     * visible, and remove clears everything.
     */
    private void showIMCLExtraOsdMsg(Map<String, String> data) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("showIMCLExtraOsdMsg : " + data.toString());
        String message = "";
        // Reset first, so a map without a type entry falls to the default case and nothing is
        // shown.
        extraOsdType = "";
        boolean scroll = false;
        int fgColor = Color.WHITE;
        int bgColor = Color.BLACK;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // An empty scroll value keeps false, and a non-numeric one throws.
            if (key.contains("scroll")) {
                if (!value.isEmpty()) {
                    scroll = Integer.valueOf(value) != 0;
                }
            } else if (key.contains("fg_color")) {
                // Only white and black are recognised for the text colour; any other name keeps
                // white.
                switch (value) {
                    case "white":
                        fgColor = Color.WHITE;
                        break;
                    case "black":
                        fgColor = Color.BLACK;
                        break;
                    default:
                        break;
                }
            } else if (key.contains("bg_color")) {
                // Background also accepts transparent; any other name keeps black.
                switch (value) {
                    case "white":
                        bgColor = Color.WHITE;
                        break;
                    case "black":
                        bgColor = Color.BLACK;
                        break;
                    case "transparent":
                        bgColor = Color.TRANSPARENT;
                        break;
                    default:
                        break;
                }
            } else if (key.contains("message")) {
                message = value;
            } else if (key.contains("type")) {
                switch (value) {
                    case "permanent":
                    case "timeout":
                    case "ok_exit":
                        extraOsdType = value;
                        break;
                    // remove returns at once, so later entries are not read, but ch_change_hide
                    // flags read before it stay set.
                    case "remove":
                        clearExtraOsdMsg();
                        return;
                    default:
                        break;
                }
            } else if (key.contains("ch_change_hide")) {
                // Only exactly 1 allows hiding; any other value, including 2, disables it.
                canHideScrollMsg = value.equals("1");
                canHideNoScrollMsg = value.equals("1");
            }
        }

        switch (extraOsdType) {
            case "timeout":
                // The guard checks extraOsdText, which only the scrolling paths here make visible,
                // so a permanent message shown in the no-scroll popup does not block a later
                // timeout one.
                if (extraOsdDisplayType.equals("permanent") && extraOsdText.getVisibility() == View.VISIBLE) {
                    // Restoring the type keeps hideExtraOsdMsg treating the screen as holding the
                    // permanent message.
                    extraOsdType = "permanent";
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        SdkLog.debug("There is PERMANENT extra OSD Message. We skip timeout one");
                    return;
                }
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("There is NOT PERMANENT extra OSD Message. Let's show the timeout one");
                if (scroll) {
                    // Marquee setup: a single line with marquee ellipsizing and the marquee
                    // animation on the text, and the frame painted in the same background colour.
                    extraOsdText.setSingleLine(true);
                    extraOsdText.setMaxLines(1);
                    extraOsdText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    extraOsdText.setTextColor(fgColor);
                    extraOsdText.setBackgroundColor(bgColor);
                    extraOsdText.setText(message);
                    extraOsdText.setVisibility(View.VISIBLE);
                    extraOsdFrame.setBackgroundColor(bgColor);
                    extraOsdFrame.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.marquee);
                    extraOsdText.startAnimation(animation);
                    return;
                }
                // A non-scrolling timeout message goes to the no-scroll popup; nothing in this
                // method schedules its removal.
                showNoScrollExtraOsdMsg(message);
                return;
            case "ok_exit":
                if (extraOsdDisplayType.equals("permanent") && extraOsdText.getVisibility() == View.VISIBLE) {
                    extraOsdType = "permanent";
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        SdkLog.debug("There is PERMANENT extra OSD Message. We skip ok_exit one");
                    return;
                }
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("There is NOT PERMANENT extra OSD Message. Let's show the ok_exit one");
                if (scroll) {
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        SdkLog.debug("ok_exit and scroll");
                    // Same marquee setup as the timeout branch.
                    extraOsdText.setSingleLine(true);
                    extraOsdText.setMaxLines(1);
                    extraOsdText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    extraOsdText.setTextColor(fgColor);
                    extraOsdText.setBackgroundColor(bgColor);
                    extraOsdText.setText(message);
                    extraOsdText.setVisibility(View.VISIBLE);
                    extraOsdFrame.setBackgroundColor(bgColor);
                    extraOsdFrame.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.marquee);
                    extraOsdText.startAnimation(animation);
                    return;
                }
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("ok_exit and NO scroll");
                showNoScrollExtraOsdMsg(message);
                return;
            case "permanent":
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("There is PERMANENT extra OSD Message. Show it.");
                // Set before branching, so the lock applies whether or not the message scrolls.
                extraOsdDisplayType = "permanent";
                if (scroll) {
                    if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                        SdkLog.debug("permanent and scroll");
                    extraOsdText.setSingleLine(true);
                    extraOsdText.setMaxLines(1);
                    extraOsdText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    extraOsdText.setTextColor(fgColor);
                    extraOsdText.setBackgroundColor(bgColor);
                    extraOsdText.setText(message);
                    extraOsdText.setVisibility(View.VISIBLE);
                    extraOsdFrame.setBackgroundColor(bgColor);
                    extraOsdFrame.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.marquee);
                    extraOsdText.startAnimation(animation);
                    return;
                }
                if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
                    SdkLog.debug("permanent and NO scroll");
                showNoScrollExtraOsdMsg(message);
                return;
            default:
                break;
        }
    }

    /**
     * Parses the map, skipping empty values, and shows safeViewMsgText at the given window
     * position and size with the given colours, alignment and text.
     */
    private void showSafeViewExtraOsdMsg(Map<String, String> data) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("showSafeViewExtraOsdMsg : " + data.toString());
        int windowColor = Color.BLACK;
        int textColor = Color.WHITE;
        String text = "";
        int windowX = 0;
        int windowY = 0;
        int windowWidth = 0;
        int windowHeight = 0;
        int alignH = 0;
        int alignV = 0;
        int textSize = 0;
        // Keys are matched by substring in this order. Window coordinates are used as given,
        // without the 720x576 scaling applied to fingerprint positions.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.contains("msgTime")) {
                if (!value.isEmpty()) {
                    Integer.valueOf(value);
                }
            } else if (key.contains("msgDuration")) {
                if (!value.isEmpty()) {
                    Integer.valueOf(value);
                }
            } else if (key.contains("msgType")) {
                if (!value.isEmpty()) {
                    Integer.valueOf(value);
                }
            } else if (key.contains("wndX")) {
                if (!value.isEmpty()) {
                    windowX = Integer.valueOf(value);
                }
            } else if (key.contains("wndY")) {
                if (!value.isEmpty()) {
                    windowY = Integer.valueOf(value);
                }
            } else if (key.contains("wndW")) {
                if (!value.isEmpty()) {
                    windowWidth = Integer.valueOf(value);
                }
            } else if (key.contains("wndH")) {
                if (!value.isEmpty()) {
                    windowHeight = Integer.valueOf(value);
                }
            } else if (key.contains("wndColor")) {
                if (!value.isEmpty()) {
                    windowColor = Color.parseColor("#" + value);
                }
            } else if (key.contains("textX")) {
                if (!value.isEmpty()) {
                    Integer.valueOf(value);
                }
            } else if (key.contains("textY")) {
                if (!value.isEmpty()) {
                    Integer.valueOf(value);
                }
            } else if (key.contains("textMaxW")) {
                if (!value.isEmpty()) {
                    Integer.valueOf(value);
                }
            } else if (key.contains("textMaxL")) {
                if (!value.isEmpty()) {
                    Integer.valueOf(value);
                }
            } else if (key.contains("textSize")) {
                if (!value.isEmpty()) {
                    textSize = Integer.valueOf(value);
                }
            } else if (key.contains("textAlignV")) {
                if (!value.isEmpty()) {
                    alignV = Integer.valueOf(value);
                    if (alignV == 0) {
                        alignV = Gravity.BOTTOM;
                    } else if (alignV == 1) {
                        alignV = Gravity.CENTER_VERTICAL;
                    } else if (alignV == 2) {
                        alignV = Gravity.TOP;
                    }
                }
            } else if (key.contains("textAlignH")) {
                if (!value.isEmpty()) {
                    alignH = Integer.valueOf(value);
                    if (alignH == 0) {
                        alignH = Gravity.LEFT;
                    } else if (alignH == 1) {
                        alignH = Gravity.CENTER_HORIZONTAL;
                    } else if (alignH == 2) {
                        alignH = Gravity.RIGHT;
                    }
                }
            } else if (key.contains("textColor")) {
                if (!value.isEmpty()) {
                    textColor = Color.parseColor("#" + value);
                }
            } else if (key.contains("textString") && !value.isEmpty()) {
                text = String.valueOf(value);
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(windowX, windowY, 0, 0);
        // When wndW or wndH is missing, the default 0 replaces WRAP_CONTENT and the box has zero
        // size in that direction.
        params.width = windowWidth;
        params.height = windowHeight;
        safeViewMsgText.setGravity(alignH | alignV);
        // Same font formula as fingerprints: a toOsdFontSize result of 40 gives 25.
        int scaledTextSize = SdkUtils.toOsdFontSize(textSize) * 720 / 576 / 2;
        safeViewMsgText.setTextSize(scaledTextSize);
        safeViewMsgText.setTextColor(textColor);
        safeViewMsgText.setBackgroundColor(windowColor);
        safeViewMsgText.setText(text);
        safeViewMsgText.setLayoutParams(params);
        safeViewMsgText.setVisibility(View.VISIBLE);
    }

    /**
     * Only shows msg as a long Toast in this view's context.
     */
    private void sendBackToActivity(String msg) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("===== sendBackToActivity: " + msg);
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Only logs the map, and only when debug logging is on.
     */
    private static void forceTuneScan(Map<String, String> data) {
        if (FeatureGates.playerDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled)
            SdkLog.debug("forceTuneScan : " + data.toString());
    }

    /**
     * Created during construction on the main looper, before the constructor body sets context, so
     * messages can be queued as soon as the view exists.
     */
    final Handler messageHandler = new PlayerMessageHandler(this, Looper.getMainLooper());

    // Accessors used by PlayerEventListener and PlayerMessageHandler for the private members above.
    static void access$13600(TiViConVideoPlayerView view) {
        view.hideSignalPopUp();
    }

    /**
     * Hides only the no-signal background, not the signal popup.
     */
    static void access$14900(TiViConVideoPlayerView view) {
        view.showHideNoSignalBackground(false);
    }

    /**
     * Same effect as access$13600.
     */
    static void access$16200(TiViConVideoPlayerView view) {
        view.hideSignalPopUp();
    }

    static void access$16300(TiViConVideoPlayerView view) {
        view.hideSafeViewCommonMsg();
    }

    static void access$16400(TiViConVideoPlayerView view, Map<String, String> data) {
        view.showSafeViewExtraOsdMsg(data);
    }

    static void access$16600(TiViConVideoPlayerView view, String msg) {
        view.showSignalPopUp(msg);
    }

    static void access$16700(TiViConVideoPlayerView view) {
        view.hideExtraOsdScrollMsg();
    }

    static void access$16800(TiViConVideoPlayerView view) {
        view.hideNoScrollExtraMsg();
    }

    static void access$16900(TiViConVideoPlayerView view, boolean show) {
        view.showHideMailIcon(show);
    }

    /**
     * Broadcasts command 207 with the given Bundle to the given action.
     */
    static void access$17000(TiViConVideoPlayerView view, String action, Bundle bundle) {
        view.sendCommandBroadcast(action, bundle);
    }

    static void access$17100(TiViConVideoPlayerView view) {
        view.hidePopup1();
    }

    static void access$17200(TiViConVideoPlayerView view) {
        view.hidePopup2();
    }

    /**
     * Passes the fingerprint map through unchanged; parsing errors from showFingerprintMsg
     * propagate to the caller.
     */
    static void access$17300(TiViConVideoPlayerView view, Map<String, String> data) {
        view.showFingerprintMsg(data);
    }

    static void access$17400(TiViConVideoPlayerView view, Map<String, String> data) {
        view.showIMCLExtraOsdMsg(data);
    }

    static void access$17500(TiViConVideoPlayerView view, String msg) {
        view.sendBackToActivity(msg);
    }

    /**
     * Static because forceTuneScan uses no view state.
     */
    static void access$17600(Map<String, String> data) {
        forceTuneScan(data);
    }

    static void access$17800(TiViConVideoPlayerView view, String msg) {
        view.showPopup1(msg);
    }

    static void access$17900(TiViConVideoPlayerView view, String msg) {
        view.showPopup2(msg);
    }

    /**
     * Queues the Bundle as an event-207 refresh on messageHandler.
     */
    static void access$18000(TiViConVideoPlayerView view, Bundle bundle) {
        view.postRefreshMessage(bundle);
    }

}
