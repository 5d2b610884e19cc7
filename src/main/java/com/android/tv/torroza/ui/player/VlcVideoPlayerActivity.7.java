package com.android.tv.torroza.ui.player;

import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.Handler;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.R;
import com.android.tv.torroza.ads.Models.RandomAdData;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.services.ReminderService;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {

    private static long chStartTime;
    public static TorrozaDongleInit dongleObject = null;
    private ExecutorService advertExecutorService;
    private ANRWatchDog anrWatchDog;
    private Runnable bufferingCheckRunnable;
    private ChannelCard currentChannel;
    private int indexToChannelSwitch;
    private AppSettings mAppSettings;
    private long mLastClickTime;
    private TiViConVideoPlayerView tiViConVideoPlayerView;
    private VolumeObserver volumeLevelObserver;
    private final DongleSessionInfo mDongleSessionInfo;
    private final LiveData<Boolean> networkStatusLiveData;
    private ArrayList<ChannelCard> mChannelList;
    boolean isShowVideoAd;
    boolean canShowAdvert;
    private int currentChProgIdx;
    private ScheduledExecutorService mSignalScheduler;
    private CompositeDisposable compositeDisposable;
    private ScheduledExecutorService reAskForOTTUrlScheduler;
    private final BroadcastReceiver mMessageReceiver;
    private Handler bufferingHandler;

    @Override
    protected void onDestroy() {
        Log("onDestroy");
        super.onDestroy();

        anrWatchDog.interrupt();
        removeAdTimer();

        LocalBroadcastManager.getInstance(VlcVideoPlayerActivity.this).unregisterReceiver(mMessageReceiver);
        // Marks the player as no longer active for ReminderService.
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
        networkStatusLiveData.removeObservers(this);
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) compositeDisposable.clear();
    }

    int consecutiveFailedAdAttempts;

    boolean fastClick;
    private void switchChannel(final int switchChannelIndex) {
        chStartTime = System.currentTimeMillis();
        Log("switchChannel : " + switchChannelIndex);

        // An ongoing recording blocks the switch, but chStartTime has already been reset for this
        // request.
        if (dongleObject.isRecording()) {
            showInfoWhenSwitchChannelOnGoingRecording(switchChannelIndex);
            return;
        }

        // When adverts are off in the session, canShowAdvert keeps whatever value it had from
        // earlier switches.
        if (mDongleSessionInfo.isAdvertEnabled()) {
            if (mAppSettings.isShowAds()) {
                checkInternetConnection(switchChannelIndex);
            } else {

                canShowAdvert = false;
            }
        }
        if (!canShowAdvert) {
            adSwitch(switchChannelIndex);
        } else {
            advertExecutorService.execute(() -> {
                if (!NetworkUtils.isInternetAvailable()) {
                    if (BuildConfig.DEBUG_SAMPLE_BUILD) {
                        // Offline sample builds play the bundled demo advert
                        runOnUiThread(() -> {
                            // Checked again on the UI thread because canShowAdvert may have
                            // changed since the background task was queued.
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
                        // Without a network and outside sample builds, the player activity closes
                        // instead of switching.
                        showToastOnUiThread("No Internet connection...");
                        finish();
                    }
                }
            });
        }
    }

    private void adSwitch(final int channelIndex) {
        Log("adSwitch : " + channelIndex);
        int tmpVal = channelIndex;
        // Wrap the index around both ends of the channel list
        final int finalChannelIdx = tmpVal >= mChannelList.size()
                ? 0 : tmpVal < 0 ? mChannelList.size() - 1 : tmpVal;
        // The index is fixed now from the list size at this moment, but the list is only read
        // after the one-second delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mChannelList.isEmpty()) {
                    currentChannel = mChannelList.get(finalChannelIdx);
                    // Playback restarts only for a different program index, unless the
                    // stop-video-on-menu setting forces a restart on every switch.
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
                        // A switch within 500 ms of the previous one gets the longer 400 timeout.
                        // mLastClickTime only moves when a switch actually happens.
                        if(timestamp - mLastClickTime < 500) {
                            fastClick = true;
                            resetChannelChangeTimeout(400);
                        } else {
                            resetChannelChangeTimeout(30);
                        }
                        mLastClickTime = timestamp;
                    }
                } else {
                    // With no channels loaded, it asks for the list again and goes back through
                    // switchChannel with the unwrapped index, so the recording and advert checks
                    // run again.
                    showToastOnUiThread("Please wait trying to re-tune to that channel.");
                    getChannelList();
                    switchChannel(channelIndex);
                }
            }
        }, 1000);
    }
}
