package com.android.tv.torroza.ui.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;
import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.EpgGridActivity;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.scan.ScanInfo;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Player screen for one channel at a time. DVB channels play through the dongle's
 * TiViConVideoPlayerView and OTT, RADIO and stream URLs play through ExoPlayer. Both share one set
 * of banner fields, which point at whichever layout was bound last.
 */
public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {

    public static TorrozaDongleInit dongleObject = null;      // Dongle Object

    private AppSettings mAppSettings;

    private ChannelBannerView channelBannerView;
    private TiViConVideoPlayerView tiViConVideoPlayerView;

    private ChannelCard currentChannel;
    private ArrayList<ChannelCard> mostWatchedChannels;

    private EPGEvent currentChannelEvent;
    public static boolean isShortEpgOnScreen = false;

    // -- Channel Banner GUI elements
    ImageView chLogo;
    private ImageView payTvImage, lockImage, favImageButton, recImageButton;
    private TextView chNameTextView, channelNumberTextView;
    private TextView chEventNowStartTimeTextView, chEventNowDescTextView, chEventNowEndTimeTextView;
    private TextView chEventNextStartTimeTextView, chEventNextDescTextView, chEventNextEndTimeTextView;
    private TextView textClockFromDongle;
    private TextClock textClockFromSystem;
    private ProgressBar eventProgressBar, snrProgressBar, agcProgressBar;
    private TextView snrTextView, snrHelpTextView, agcTextView, agcHelpTextView;
    private ImageView companyLogo;
    // --

    public static int ACTIVE_PLAYER = 0;

    // -- EXO
    public PlayerView exoPlayerView;
    public SimpleExoPlayer exoPlayer;
    Player.Listener eventListener;
    // --

    private FrameLayout popupTextFrame;

    private Handler handlerStartRec;
    private Handler handlerStopRec;
    private Runnable startRecordingRunnable;
    private Runnable stopRecordingRunnable;

    private int indexToChannelSwitch;
    private Handler chNumberHandler;
    private Runnable runnable;

    private boolean doubleBackToExitPressedOnce;
    private boolean activityOverlay = false;
    private boolean NoSwitchChByCmd = false;

    int noDVBSignalRecheck;   // counts the 3 second checks; the signal is read on every 6th one
    private ScheduledExecutorService mSignalScheduler;      // scheduler to check DVB signal
    private final ScanInfo mScanInfo;
    /**
     * Runs on the scheduler's thread and only posts the check through mSignalHandler, so
     * checkDVBSignal itself runs on that handler's thread.
     */
    private class SignalCheckerTimer extends TimerTask {
        public void run() {
            mSignalHandler.post(()-> checkDVBSignal());
        }
    }
    private ScheduledExecutorService reAskForOTTUrlScheduler;      // scheduler to ask for OTT Url

    private int watchTime = 0;

    private int lastBufferingValue;
    private boolean isCheckerRunning;
    private Runnable bufferingCheckRunnable;
    private Handler bufferingHandler;

    private SimpleExoPlayer player;


    private void recordFromEPG() {
        Log("recordFromEPG");
        if (currentChannelEvent != null) {
            handlerStartRec = new Handler();
            // Delay until the event starts. For example, an event starting two minutes from now
            // gives 120000 ms.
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
            // This delay is not clamped. For an event that has already ended it is negative, and
            // the stop runs as soon as the handler gets to it.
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

    private void startExoPlayerPlayback(ChannelCard channel)
    {
        Log("==== startExoPlayerPlayback : " + channel.toString());
        // The channel is saved as the last channel before the current playback is stopped.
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
                    // "mpd" and "m3u8" must appear as exact words in the URL to choose DASH or
                    // HLS. "rtmp" only needs to appear as a substring, and it takes the same path
                    // as any other URL.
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
                    // A failed prepare is only logged. The listener and playWhenReady below are
                    // still applied.
                    e.printStackTrace();
                }
            }
            exoPlayer.seekToDefaultPosition();
            // The listener is added on every start and removed in stopExoPlayerPlayback, so each
            // start must be paired with a stop.
            exoPlayer.addListener(eventListener);
            exoPlayer.setPlayWhenReady(true);
        }
        // This is set even when exoPlayer is null.
        ACTIVE_PLAYER = 1;
        showChannelBannerInfo();
    }

    private void stopExoPlayerPlayback(){
        Log("stopExoPlayerPlayback");
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.removeListener(eventListener);
        }

        exoPlayerView.hideController();
        exoPlayerView.setVisibility(View.GONE);
        ACTIVE_PLAYER = 0;

        // Points the banner fields back at the dongle layout, because initExoChannelBanner
        // redirects them to views inside exoPlayerView.
        initVlcChannelBanner();
    }

    /**
     * Binds every banner field, including the SNR, AGC and record views, to channelBannerView. It
     * then shows the dongle player view.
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

    private void openGridEpg(){
        Log("openGridEpg");
        // These flags are set before the EPG grid is launched. Playback is stopped on the UI
        // thread just before the grid starts.
        NoSwitchChByCmd=true;
        activityOverlay = true;
        doubleBackToExitPressedOnce = false;
        isShortEpgOnScreen = false;
        mAppSettings.setEpgCanExit(false);
        final Intent intent = new Intent(this, EpgGridActivity.class);
        // The grid opens at indexToChannelSwitch.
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

    private void runSignalCheckerScheduler() {
        Log("runSignalCheckerScheduler");
        if (mSignalScheduler != null) {
            // Only one scheduler runs at a time. Any earlier one is shut down before a new one is
            // created.
            mSignalScheduler.shutdownNow();
        }

        mSignalScheduler = Executors.newScheduledThreadPool(1);
        // The first check runs after 1 s, then 3 s after each check ends. With the read on every
        // sixth check, the signal is sampled about every 18 s.
        mSignalScheduler.scheduleWithFixedDelay(new SignalCheckerTimer(), 1000L, 3000L, TimeUnit.MILLISECONDS);
    }

    // 3 sec
    private void checkDVBSignal() {
        Log("checkDVBSignal");
        // onIsLoadingChanged also calls this method, so loading changes advance the counter as
        // well.
        if (noDVBSignalRecheck == 6) {
            mScanInfo.parseScanResult(dongleObject.getSignalStatusXml());
            // Both SNR and AGC must be above zero. In that case playback returns to DVB and both
            // schedulers stop, so no further checks or OTT URL requests run.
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
     * sourceType 0 selects DVB, 1 selects UDP and 2 selects OTT. Any other value falls back to
     * DVB. currentChannel must not be null because it is read in the first line.
     */
    private void switchToOtherSource(int sourceType) {

        Log("switchToOtherSource currentChannel.getChannelType() =  " + currentChannel.getChannelType());

        if (sourceType == 0) {  //DVB
            currentChannel.setChannelType("TV");
            startPlayChannel();
        } else if (sourceType == 2) {  //OTT Channel
            Log("[STB_MODE_SAT_OTT] No Signal on DVB. Switch to OTT");
            currentChannel.setChannelType("OTT");
            // An OTT URL that is missing or at most 5 characters long marks the channel as dynamic
            // first. Both branches then prepare the URL.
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
            // With no usable IP on a non-dynamic channel, only a log line is written and no
            // playback is started.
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

    public void initExo()
    {
        Log("initExo");
        // The player and its listener are built once. Later calls only re-attach the existing
        // player to exoPlayerView.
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
                        // In modes other than MODE_SAT, MODE_OTT and MODE_UDP, each playback state
                        // change restarts the signal scheduler. The check counter is not reset.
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
                    Log("onPlayerError = " + PlaybackException.getErrorCodeName(error.errorCode));

                    // The popup is shown only for network I/O errors. Every error stops ExoPlayer
                    // and restarts the channel through startPlayChannel.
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
     * Redirects the shared banner fields to views inside exoPlayerView. The SNR, AGC, record and
     * company logo fields are not rebound, so they keep the views from the last
     * initVlcChannelBanner.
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

    public void startBufferingChecker() {
        // The guard keeps a single pending check.
        if (isCheckerRunning) {
            Log("Checker is already running.");
            return; // Checker is already running
        }

        isCheckerRunning = true;
        bufferingCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // The check fires once, 10 s after the last change. A value of 100 stops the
                // checker. Any other value resets the source but leaves isCheckerRunning true, and
                // nothing re-posts the check until updateBufferingValue sees a new value.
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

    public void updateBufferingValue(int newValue) {
        // A repeated equal value does not restart the 10 s countdown.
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

    private void resetChannelSource() {
        Log("Resetting channel source ...");
        // MODE_SAT_UDP falls back to DVB and MODE_SAT_UDP_OTT falls back to OTT. In every other
        // mode nothing changes.
        if (mAppSettings.getStbMode().equals("MODE_SAT_UDP")) {
            switchToOtherSource(0);
        } else if (mAppSettings.getStbMode().equals("MODE_SAT_UDP_OTT")) {
            switchToOtherSource(2);
        }
    }

    private void startWatchingChannel(final ChannelCard channel) {
        Log("startWatchingChannel");
        watchTime = 0;
        // Counts seconds of watching. After 60 ticks, about one minute, the channel is recorded
        // and the counter stops re-posting itself.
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
        // Only the runnable from the latest startWatchingChannel is removed.
        chNumberHandler.removeCallbacks(runnable);
    }

    private void addToMostWatchingChannelList(ChannelCard channel) {
        Log("addToMostWatchingChannelList");
        // The list and the saved settings receive the channel each time the minute is reached.
        // There is no duplicate check here.
        mostWatchedChannels.add(channel);
        mAppSettings.saveWatchedChannel(channel);
        stopMostWatchingChannel();
    }

}
