package com.android.tv.crenova.ui.player;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tv.crenova.BuildConfig;
import com.android.tv.crenova.R;
import com.android.tv.crenova.TiViConConnectApp;
import com.android.tv.crenova.ads.Models.EventStatus;
import com.android.tv.crenova.ads.Models.RandomAdData;
import com.android.tv.crenova.models.DongleSessionInfo;
import com.android.tv.crenova.ui.BaseFragmentActivity;
import com.android.tv.crenova.ui.channels.model.ChannelCard;
import com.android.tv.crenova.ui.epg.ServiceModels.Program;
import com.android.tv.crenova.ui.menu.WebViewActivity;
import com.android.tv.crenova.ui.updater.OTAFirmwareProcessActivity;
import com.android.tv.crenova.utils.AppSettings;
import com.android.tv.crenova.utils.ChannelListManager;
import com.android.tv.crenova.utils.ChannelListUpdater;
import com.android.tv.crenova.utils.ChannelListUpdaterInterface;
import com.android.tv.crenova.utils.NetworkUtils;
import com.android.tv.crenova.utils.TaskStatus;
import com.android.tv.crenova.utils.Utils;
import com.android.tv.crenova.wms.GetCustomizationDataInterface;
import com.android.tv.crenova.wms.WmsURI;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class VlcVideoPlayerActivity extends BaseFragmentActivity implements
        ChannelListUpdaterInterface,
        GetCustomizationDataInterface {

    private int currentVolume;
    private AudioManager audio;
    Context context;

    private AppSettings mAppSettings;

    private final Handler bgHandler;
    private ArrayList<ChannelCard> mChannelList;
    private ChannelCard currentChannel;
    private Program currentProgram;
    private ChannelListUpdater mChannelListUpdater;
    private ChannelListManager mChannelListManager;
    private final Handler adTimerHandler;
    private Runnable adTimerRunnable;

    private final AtomicBoolean isMobileAdsInitializeCalled;
    private ExecutorService advertExecutorService;
    private CountDownTimer countDownTimer;
    private int secondsRemaining;
    private android.app.AlertDialog currentAlertDialog;
    private SimpleExoPlayer player;
    Button btnClick;
    private long dialogOpenTimeMillis;
    private long dialogCloseTimeMillis;
    private RandomAdData randomAdData;
    private ImageView imgBtnExit;

    private final DongleSessionInfo mDongleSessionInfo;
    private CompositeDisposable compositeDisposable;

    private boolean activityOverlay;
    boolean isShowVideoAd;
    /**
     * The ad timer sets this to true every 7 seconds. It is set to false while an ad is showing
     * and when an ad ends.
     */
    boolean canShowAdvert;
    // Counter for consecutive failed ad requests
    int consecutiveFailedAdAttempts;
    private volatile TaskStatus taskStatus;
    private boolean activityCreated;
    private final Handler mSignalHandler;

    private final Handler reAskForOTTUrlHandler;

    private void startUpgradeProcess() {
        Log.d("OTA Firmware", "startUpgradeProcess()");
        Intent intent = new Intent(this, OTAFirmwareProcessActivity.class);
        // Launched with request code 0.
        startActivityForResult(intent, 0);
    }

    public void checkInternetConnection(int channelIdx) {
        // Runs off the main thread. UI work from here goes through runOnUiThread or
        // showToastOnUiThread.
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

    public void getRandomAdVideo(int channelIdx) {
        if (mDongleSessionInfo == null || mDongleSessionInfo.getDongleChipId() == null) {
            Log("getRandomAdVideo: Invalid dongle session info.");
            Toast.makeText(this, "Session error. Please restart the app.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // LinkedHashMap keeps the posted fields in insertion order.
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
                                // Ads of type "video_admob" are ignored here. Every other type is
                                // shown in the dialog.
                                if (!"video_admob".equals(adType)) {
                                    consecutiveFailedAdAttempts = 0;
                                    showVideoAdDialog(randomAdData, channelIdx);
                                    canShowAdvert = false;
                                    removeAdTimer();
                                } else {
                                    Log("getRandomAdVideo: Ad type is video_admob. No action taken.");
                                }
                            } else {
                                Log("getRandomAdVideo onNext: Received null ad data.");
                                // A response without data, or a request error, closes the activity
                                // after the toast.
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
                            isShowVideoAd = false;
                        }
                );
        // The subscription is added to compositeDisposable so it can be disposed together with the
        // activity's other requests.
        compositeDisposable.add(disposable);
    }

    private void showErrorToastAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void startCountdownTimer(TextView countdownTextView, int skippableAfterSeconds, int channelIdx) {
        // The countdown length comes from the ad's skippableAfter value, in seconds
        secondsRemaining = skippableAfterSeconds;

        // Total length is skippableAfter seconds, ticking once per second. For example, 5 gives a
        // 5000 ms timer whose first tick shows "Reward in 5 seconds".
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
                // Reaching the skip point switches back to channelIdx while the ad dialog is still
                // open. The exit button becomes visible and takes focus in place of the countdown.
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
     * This is a fire-and-forget event report. Errors are only passed to Log. The duration is
     * milliseconds as a string, and it is empty for "impression", "skipped" and "muted".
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

    public void showVideoAdDialog(RandomAdData randomAdData, int channelIdx) {
        // Only one ad dialog may be showing at a time. The early return also stops a second
        // "impression" event being sent for the same showing.
        if (currentAlertDialog != null && currentAlertDialog.isShowing()) return;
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

        // Channel playback is stopped before the ad plays, and startPlayChannel resumes it when
        // the ad ends or is skipped.
        stopPlay();
        // The ad player is built once and reused for later ads. The listener is therefore attached
        // only on this first build.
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
                    // A natural end reports "watched" with the milliseconds since the dialog
                    // opened. It then re-arms the 7 s ad timer, resumes the channel and closes the
                    // dialog.
                    if (playbackState == Player.STATE_ENDED && !randomAdData.getType().equals("video_admob")) {
                        dialogCloseTimeMillis = System.currentTimeMillis();
                        long difference = dialogCloseTimeMillis - dialogOpenTimeMillis;
                        getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(), "watched", String.valueOf(difference));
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
        Handler audioHandler = new Handler();
        // A one-element array lets the anonymous Runnable update the value. Because it starts at
        // 0, "muted" is sent only when the volume changes to 0, not when it is already 0 at the
        // first check.
        final int[] previousVolume = {0}; // Initialize previous volume to a default value

        Runnable audioRunnable = new Runnable() {
            @Override
            public void run() {
                // Get the current volume
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Report a "muted" event when the volume changes to zero
                if (currentVolume != previousVolume[0]) {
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
            // The checks run in a fixed order: DASH first, then MP4, and anything else is treated
            // as HLS.
            boolean containsDash = Utils.isContainExactWord(getUrl, "mpd");
            boolean containsHLS = Utils.isContainExactWord(getUrl, "m3u8");
            boolean containsMp4 = Utils.isContainExactWord(getUrl, "mp4");
            // With no internet the MP4 branch is forced, and it plays the bundled demo video
            // instead of the ad URL.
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
        // All "watched" durations are measured from this moment, just before the dialog is shown.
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

        // Skipping reports the elapsed "watched" time followed by a "skipped" event. It then
        // restores the channel and re-arms the 7 s ad timer.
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
        // The click-through button is hidden, but its handler is kept.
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

    private void initAdvertTimer() {
        Log("[Advert] initTimer");
        // The runnable reposts itself, so once posted it sets canShowAdvert back to true every 7
        // seconds until removed.
        adTimerRunnable = new Runnable() {
            @Override
            public void run() {
                Log("[Advert] Enable Advert Again");
                canShowAdvert = true;
                adTimerHandler.postDelayed(this, 7000);
            }
        };
    }

    private void initAdTimerAndLoadAd() {
        Log("[Advert] initAdTimerAndLoadAd");
        // getAndSet makes the timer start at most once per activity instance, even if this method
        // is called again.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        initAdvertTimer();
        adTimerHandler.postDelayed(adTimerRunnable, 7000);
    }

    private void removeAdTimer() {
        if (adTimerHandler != null) {
            // removeCallbacks matches by instance, so only the runnable currently held in
            // adTimerRunnable is removed.
            adTimerHandler.removeCallbacks(adTimerRunnable);
        }
    }

    @Override
    public void onChannelListUpdateFinish(String statusText, boolean status) {
        Log("onChannelListUpdateFinish statusText = " + statusText);
        Log("onChannelListUpdateFinish status = " + status);

        // Statuses are dispatched on the exact string. Statuses that match none of these cases are
        // ignored.
        if (statusText.equals(ChannelListUpdater.CH_LIST_UPDATE_EMPTY)) {
            bgHandler.post(this::displayOpenScanMenu);
        } else if (statusText.equals(ChannelListUpdater.CH_LIST_UPDATE_READY)) {
            // A ready channel list goes on to fetch the bouquet list.
            mChannelListUpdater.getBouquetList();
        } else if (statusText.equals(ChannelListUpdater.CH_LIST_LCN_CONFLICT)) {
            bgHandler.post(this::stopPlayAndOpenLcnConflictMenu);
        } else if (statusText.equals(ChannelListUpdater.BQ_LIST_UPDATE_EMPTY) || statusText.equals(ChannelListUpdater.BQ_LIST_UPDATE_READY)) {
            bgHandler.post(() -> {
                activityCreated = true;
                // If the current service no longer exists after the update, playback falls back to
                // index 0. Otherwise the list is reloaded and the channel is found again by its
                // progIdx.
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

        // This is set as soon as the callback returns, so the work posted to bgHandler above may
        // not have run yet.
        taskStatus = TaskStatus.FINISHED;
    }

    @Override
    public void onGetCustomizationDataFinish(boolean status) {
        Log("onGetCustomizationDataFinish = " + status);
        hideInfoAlertDialog();

        // The channel list update is skipped whenever the STB mode contains "MODE_SAT".
        if (!mAppSettings.getStbMode().contains("MODE_SAT")) {
            startChannelListUpdate();
        }
    }

    /**
     * Rebuilds the parsed manifest with the same fields and every period unchanged, but passes
     * null as its location. Manifest reloads then use the original request URI.
     */
    public static class CustomDashManifestParser extends DashManifestParser {
        @Override
        public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
            DashManifest manifest = super.parse(uri, inputStream);
            int periodCount = manifest.getPeriodCount();
            List<Period> emptyPeriods = new ArrayList<>();

            for (int i = 0; i < periodCount; i++) {
                Period period = manifest.getPeriod(i);
                emptyPeriods.add(period);
            }

            return new DashManifest(manifest.availabilityStartTimeMs, manifest.durationMs, manifest.minBufferTimeMs, manifest.dynamic, manifest.minUpdatePeriodMs, manifest.timeShiftBufferDepthMs, manifest.suggestedPresentationDelayMs, manifest.publishTimeMs, manifest.programInformation, manifest.utcTiming, manifest.serviceDescription, null, emptyPeriods);
        }
    }

    public class VolumeObserver extends ContentObserver {
        VolumeObserver(Handler handler) {
            super(handler);
            // Initialize the volume
            currentVolume = Objects.requireNonNull(audio).getStreamVolume(AudioManager.STREAM_MUSIC);
            updateMuteIcon(currentVolume <= 0);  // Set initial icon based on volume
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            currentVolume = Objects.requireNonNull(audio).getStreamVolume(AudioManager.STREAM_MUSIC);
            boolean isMuted = currentVolume <= 0;
            updateMuteIcon(isMuted);
        }
    }

    private class SignalCheckerTimer extends TimerTask {
        public void run() {
            // TimerTask runs on the Timer's thread. The signal check is posted so it runs on
            // mSignalHandler's thread.
            mSignalHandler.post(VlcVideoPlayerActivity.this::checkDVBSignal);
        }
    }

    private class OTTUrlCheckerTimer extends TimerTask {
        public void run() {
            reAskForOTTUrlHandler.post(() -> {
                // The OTT URL is requested again only while both a channel and a program are set.
                if (currentChannel == null) return;
                if (currentProgram == null) return;
                Log("OTTUrlCheckerTimer executed: reAskingForOttURL");
                prepareURLForOTTPlayback(currentChannel);
            });
        }
    }

    /**
     * This method has an empty body, so every Log(...) call in this class, including the one that
     * prints the API key, produces no output; only android.util.Log is written.
     */
    private void Log(String log) {
    }
}
