package com.android.tv.torroza.ui.player;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.ChInfoDataModel;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.services.ReminderService;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.ServiceModels.Program;
import com.android.tv.torroza.ui.pin.tv.PinTvWindowActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.TimeUtils;
import com.android.tv.torroza.wms.GetCustomizationData;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.hwAccelModels.HWAccelSidModel;
import com.android.tv.torroza.wms.models.statisticModels.ChannelStat;
import com.android.tv.torroza.wms.models.statisticModels.ChannelStatList;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {

    private ChannelCard currentChannel;

    private Program currentProgram;

    private final DongleSessionInfo mDongleSessionInfo;

    public static TorrozaDongleInit dongleObject;

    private AppSettings mAppSettings;

    private Runnable mInfoBarTimeoutRunnable;
    private Runnable mChSwitchTimeoutRunnable;

    private ChInfoDataModel mChInfoDataModel;

    public static boolean isGettingChInfoNow;

    private int currentChProgIdx;
    private int currentVolume;
    private AudioManager audio;
    private VolumeObserver volumeLevelObserver;
    private TiViConVideoPlayerView tiViConVideoPlayerView;

    private ImageView watermarkLogo;

    private ImageView companyLogo;
    private ImageView muteImage;

    private android.app.AlertDialog mAlertDialog;
    private final ArrayList<ChannelStat> channelStatistic;
    private static ChannelStat channelStat;
    private ImageView watermarkChannelLogo;
    private TextView chNameTextView;
    private TextView channelNumberTextView;
    private TextView chEventNowStartTimeTextView;
    private TextView chEventNowDescTextView;
    private TextView chEventNowEndTimeTextView;
    private TextView chEventNextStartTimeTextView;
    private TextView chEventNextDescTextView;
    private TextView chEventNextEndTimeTextView;
    private TextView textClockFromDongle;
    private TextView snrTextView;
    private TextView agcTextView;
    private ProgressBar snrProgressBar;
    private ProgressBar agcProgressBar;
    private ProgressBar eventProgressBar;
    private ArrayList<HWAccelSidModel> mHwAccelSidModel;

    private ScheduledExecutorService reAskForOTTUrlScheduler;
    private TextClock textClockFromSystem;

    boolean fastClick;
    private boolean doubleBackToExitPressedOnce;
    private boolean activityOverlay;
    private boolean isParentalRating;
    private boolean isMMIDialogOpen;

    private class OTTUrlCheckerTimer extends TimerTask {

        @Override
        public void run() {

            // Runs on reAskForOTTUrlHandler, not on the executor thread. Channel and program are
            // read at run time, so a checker that fires after either was cleared does nothing.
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
                        // The list is cleared only on success. After an error, the entries stay
                        // and go out again with the next batch.
                        Log("onComplete");
                        //Reset list
                        channelStatistic.clear();
                    }
                });
    }

    private void setHwAccelBaseOnCDMS() {
        Log("setHwAccelBaseOnCDMS");
        tiViConVideoPlayerView.setPlayerParameterHWAccelMode(mAppSettings.getHardwareAccelerationMode());
        // The settings default is applied first, then a per-service entry for this service id and
        // hardware model overrides it. If several entries match, the last one wins.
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

    private void updateFavFromTable() {
        Log("updateFavFromTable");
        ArrayList<ChannelCard> programs = new ArrayList<>();
        programs.clear();
        if (currentChannel.getChannelType().equals("TV")) {
            // programs then refers to the shared static list, so the toggle changes it directly.
            // Types other than TV and RADIO leave the list empty, but the DB write still runs.
            programs = ChannelsAndBouquetsDBOperations.tvChannels;
        } else if (currentChannel.getChannelType().equals("RADIO")) {
            programs = ChannelsAndBouquetsDBOperations.radioChannels;
        }
        for (int i = 0; i < programs.size(); i++) {
            if (currentChProgIdx == programs.get(i).getProgIdx()) {
                int ischFav = programs.get(i).getIsFav();
                // Toggles 0 and 1. Any other value is left unchanged.
                if (ischFav == 0) programs.get(i).setIsFav(1);
                else if (ischFav == 1) programs.get(i).setIsFav(0);
            }
        }
        ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
    }

    private void updateLockFromTable() {
        Log("updateLockFromTable");
        // Only TV channels are searched for the lock toggle.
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

    @Override
    protected void onResume() {
        Log("onResume");
        super.onResume();
        ReminderService.isVlcActive = true;
        //Cancel 2nd tap to exit (back)
        doubleBackToExitPressedOnce = false;
        activityOverlay = false;
        // Restarts playback that onPause paused while the MMI dialog was open.
        if (isMMIDialogOpen) {
            isMMIDialogOpen = false;
            startPlayChannel();
        }
    }

    @Override
    protected void onPause() {
        Log("onPause");
        super.onPause();
            // This chain runs in order on purpose. A plain leave (not an overlay, not the MMI
            // dialog, no earlier back press) calls stopAndExit, which sets
            // doubleBackToExitPressedOnce, so the last block below then calls stopPlay in this
            // same onPause.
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
            if (doubleBackToExitPressedOnce) {
                Log("onPause 3: doubleBackToExitPressedOnce = true");
                stopPlay();
            }
    }

    public class VolumeObserver extends ContentObserver {
        VolumeObserver(Handler handler) {
            super(handler);
            // Reads the volume at construction so the mute icon is right before the first change.
            // audio must already be set, or requireNonNull throws.
            currentVolume = Objects.requireNonNull(audio).getStreamVolume(AudioManager.STREAM_MUSIC);
            updateMuteIcon(currentVolume <= 0);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            currentVolume = Objects.requireNonNull(audio).getStreamVolume(AudioManager.STREAM_MUSIC);
            updateMuteIcon(currentVolume <= 0);
        }

    }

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

    private void runReAskForOTTUrlScheduler() {
        if (reAskForOTTUrlScheduler != null) {
            // Stops any earlier checker so only one re-ask task is ever scheduled.
            reAskForOTTUrlScheduler.shutdownNow();
        }
        long delay;
        if (currentProgram != null) {
            // Fires 15 seconds after the current program ends, in seconds. Example: end time 5600,
            // now 5000, gives a delay of 615 s. The same value is reused as the repeat interval.
            delay = currentProgram.getEndTime().intValue() - System.currentTimeMillis() / 1000L + 15; // in sec
        } else {
            delay = 10000; // in sec
        }
        Log("runReAskForOTTUrlScheduler run after : " + delay);
        reAskForOTTUrlScheduler = Executors.newScheduledThreadPool(1);
        // With a fixed delay, the first check runs after delay and each later one runs delay after
        // the previous check finished.
        reAskForOTTUrlScheduler.scheduleWithFixedDelay(new OTTUrlCheckerTimer(), delay, delay, TimeUnit.SECONDS);
    }

    private void stopAndExit() {
        Log("stopAndExit");
        // Set before super.onBackPressed so the onPause that follows does not call stopAndExit
        // again and instead reaches stopPlay.
        doubleBackToExitPressedOnce = true;
        super.onBackPressed();
    }

    private void stopPlayAndOpenLcnConflictMenu() {
        Log("stopPlayAndOpenLcnConflictMenu");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The result code is set just before finishing so the caller receives it.
                setResult(33);
                stopAndExit();
            }
        }, 2000);
    }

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

    private void stopPlayAndOpenScanForceMenu(String scanParameterXml) {
        Log("stopPlayAndOpenScanMenu");
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("scanParameterXml", scanParameterXml);
        i.putExtras(bundle);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same result code as the plain scan path, plus the scanParameterXml extra.
                setResult(23, i);
                stopAndExit();
            }
        }, 2000);
    }

    private void closeAppAndRebootDongle() {
        Log("closeAppAndRebootDongle");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reboot is requested before the result is set and the activity finishes.
                dongleObject.rebootDongle();
                setResult(108);
                stopAndExit();
            }
        }, 2000);
    }

    private void initInfoBar() {
        Log("initInfoBar");

        chNameTextView.setText(currentChannel.getChName());
        chNameTextView.setSelected(true);
        channelNumberTextView.setText("");
        if (isIMCLBuyer()) {
            watermarkLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.watermark_indigital, getTheme()));
            // Network id 4 shows the company logo in place of the watermark.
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
        if (!mDongleSessionInfo.isUseXMLTVEpg()) {
            chEventNowStartTimeTextView.setText(" ");
            chEventNowDescTextView.setText(getString(R.string.string_app_channel_banner_event_now));
            chEventNowEndTimeTextView.setText(" ");
            chEventNextStartTimeTextView.setText(" ");
            chEventNextDescTextView.setText(getString(R.string.string_app_channel_banner_event_next));
            chEventNextEndTimeTextView.setText(" ");
        }
        // These customer ids use the system clock. All others use the dongle clock.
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

        // Channel switching is deferred through this runnable rather than run directly.
        mChSwitchTimeoutRunnable = this::prepareToPlayChannel;

        volumeLevelObserver = new VolumeObserver(new Handler());
        // Watches all of Settings.System, descendants included, so any settings change re-reads
        // the music stream volume.
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeLevelObserver);

    }

    private void updateMuteIcon(boolean mute) {
        muteImage.setVisibility(mute ? View.VISIBLE : View.GONE);
    }

    private void updateEventChannelInfoBarText() {
        Log("updateEventChannelInfoBarText");
        // An empty description means no event. With XMLTV EPG the current texts are left
        // untouched.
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
        eventProgressBar.setProgress(TimeUtils.getProgressPercent(mChInfoDataModel.getEvt_p_time(), mChInfoDataModel.getEvt_p_dur()));
        // Cleared only here, after the banner has been filled from mChInfoDataModel.
        isGettingChInfoNow = false;

        // Rating setting 2 disables the check. Otherwise the event rating plus 3 must exceed both
        // 4 and the setting. Example: rating 3 gives 6, which blocks at setting 5 but not at
        // setting 6. Rating 1 gives 4, which never blocks.
        if ((mAppSettings.getParentalControlRating() != 2) && (((mChInfoDataModel.getEvt_p_rating()) + 3) > 4) &&
                ((mChInfoDataModel.getEvt_p_rating()) + 3 > mAppSettings.getParentalControlRating()) && !isParentalRating) {
            // isParentalRating keeps repeated info updates from opening the PIN window again.
            // activityOverlay is set before it opens so onPause does not exit the player.
            isParentalRating = true;
            activityOverlay = true;
            stopPlay();
            Intent i = new Intent(VlcVideoPlayerActivity.this, PinTvWindowActivity.class);
            // Request code 20 identifies the PIN window result.
            startActivityForResult(i, 20);
            fastClick = false;
        }
    }

    private void updateSTBTime(long timeMs) {
        Intent intent = new Intent();
        intent.setAction("com.tivicon.timeupdater.SET_TIME");
        // Setting the package limits delivery of this broadcast to that app. The time is sent in
        // milliseconds.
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

    private void onUpdateSignalInfo(int snrValue, int agcValue) {
        // Negative readings leave the bars as they are.
        if (snrValue >= 0
                && snrProgressBar != null) {
            snrProgressBar.setIndeterminate(false);
            snrProgressBar.setMax(100);
            if (isIMCLBuyer()) {
                // For IMCL buyers, SNR below 87 draws red. AGC draws green only within 55..80
                // inclusive.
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
            // Radio channels never get the no-signal background. It is shown only when SNR and AGC
            // are both exactly 0.
            if (currentChannel != null
                    && !currentChannel.getChannelType().equals("RADIO")) {
                tiViConVideoPlayerView.showHideNoSignalBackground(snrValue == 0 && agcValue == 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // At zero volume the icon is already shown by VolumeObserver, so only a nonzero volume is
        // checked against the stream mute flag.
        if (currentVolume > 0) updateMuteIcon(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Runs on every signal update, so a blacklisted service is stopped again each time.
        // currentChannel must be non-null here.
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

    private void displayConfigurationUpdateFromCustomization() {
        Log("displayConfigurationUpdateFromCustomization");
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(this);
        builder1.setTitle(R.string.string_app_dongle_check_activity_playback_msg_title);
        builder1.setMessage("Getting new configuration from the server...");
        builder1.setIcon(android.R.drawable.ic_dialog_alert);

        // The dialog is not shown while the activity is finishing.
        if (!isFinishing()) {
            mAlertDialog = builder1.create();
            mAlertDialog.show();
        }
        // Posted to the queue, so the request starts only after the current callback returns.
        new Handler().postDelayed(this::getApkCustomization, 10); // 10 ms
    }
}
