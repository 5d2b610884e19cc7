package com.android.tv.torroza.ui.player;

import android.content.res.Resources;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobileBqTvFragment;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobileRadioFragment;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobileTvFragment;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.ServiceModels.EPGInfo;
import com.android.tv.torroza.ui.epg.ServiceModels.Program;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.GlideApp;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.utils.TimeUtils;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;
import com.google.android.exoplayer2.ui.PlayerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {
    public static TorrozaDongleInit dongleObject;
    public static boolean isActivityReadyForExtension;
    private TiViConVideoPlayerView tiViConVideoPlayerView;
    private TextClock textClockFromSystem;
    private TextView textClockFromDongle;
    private ProgressBar eventProgressBar;
    private TextView chEventNowDescTextView, chEventNextDescTextView;
    private TextView chEventNowStartTimeTextView, chEventNowEndTimeTextView;
    private TextView chEventNextStartTimeTextView, chEventNextEndTimeTextView;
    private TextView chNameTextView, channelNumberTextView;
    private ImageView lockImage, payTvImage, favImageButton, recImageButton;
    ImageView chLogo;
    private Program nextProgram, currentProgram;
    private boolean doubleBackToExitPressedOnce;
    private int currentChProgIdx;
    private ChannelCard currentChannel;
    private boolean isTeletextEnabled;
    private boolean activityCreated;
    private ConstraintLayout consLayoutPlaybackInfo;
    private boolean activityOverlay;
    private boolean isAppOpenedFromAggregator;
    public static boolean isGettingChInfoNow = false;
    private boolean blockInfoBar;
    private final DongleSessionInfo mDongleSessionInfo;
    public static int ACTIVE_PLAYER = 0;//0:VLC ,1:EXO
    public PlayerView exoPlayerView;
    private ChannelListManager mChannelListManager;
    private AppSettings mAppSettings;
    private ChannelBannerView channelBannerView;
    private TextView lcnChannelChangeTextView;
    private StringBuilder channelNumberBuilder;
    private Handler chNumberHandler;
    private ArrayList<ChannelCard> mChannelList;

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
        // The super result is returned even when the long press was handled above.
        return super.onKeyLongPress(keyCode, event);
    }

    private void toggleLockButton() {
        Log("toggleLockButton");
        // A parental flag of 0 locks the channel. Any other value unlocks it.
        if (currentChannel.getIsParental() == 0) {
            if (mChannelListManager.addChannelToParentalControl(currentChannel.getsId(), currentChannel.getTpId())) {
                Toast.makeText(this, R.string.string_app_vlc_toggle_lock_btn_toast1, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mChannelListManager.removeChannelFromParentalControl(currentChannel.getsId(), currentChannel.getTpId())) {
                Toast.makeText(this, R.string.string_app_vlc_toggle_lock_btn_toast2, Toast.LENGTH_SHORT).show();
            }
        }
        // The banner is hidden and the list reloaded whether or not the change succeeded.
        hideChannelBanner();
        getChannelList();
    }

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
            // Closing the panel with BACK records it as completed in settings.
            mAppSettings.saveCompletePlaybackInfo (true);
            return;
        }
        if (isExtEpgShown()) {
            hideExtEpgWindow();
            return;
        }
        if (isTeletextEnabled) {
            // Track -1 turns subtitles off, which ends teletext display.
            tiViConVideoPlayerView.setSubtitleTrack(-1);
            isTeletextEnabled = false;
            return;
        }
        if (isInfoBarShown()) {
            hideChannelBanner();
        } else {
            // While a recording is running, BACK never exits the activity.
            if (dongleObject.isRecording()) {
                showInfoWheExitOnGoingRecording();
                return;
            } else {
                // A second press within 2000 ms of the first exits.
                if (doubleBackToExitPressedOnce) {
                    // When the app was opened from the aggregator, the whole task is closed after
                    // playback stops. Otherwise the default back behavior applies.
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
                    new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
        }
        // This runs only when the banner was hidden or on the first exit press. The early returns
        // above skip it.
        tiViConVideoPlayerView.hideExtraOsdMsg();
    }

    private void showChannelBannerInfo() {
        Log("showChannelBannerInfo");
        try {
            // When blocked, the banner is hidden and isGettingChInfoNow is left unchanged.
            if (blockInfoBar) {
                hideChannelBanner();
                return;
            }
            activityCreated = true;

            // Nothing is shown during an overlay or without a current channel. isGettingChInfoNow
            // is still cleared below.
            if (!activityOverlay) {
                if (currentChannel != null) {
                    // ACTIVE_PLAYER selects which of the two banners is visible. The other one is
                    // hidden.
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
                    // A logo string made only of digits is parsed as an int and resolved through
                    // the numeric overload. Anything else goes through the string overload.
                    GlideApp.with(this).load(Utils.isStringOnlyNumbers(chLogoUrl) ? Utils.getChLogo(Integer.parseInt(chLogoUrl)) : Utils.getChLogo(chLogoUrl))
                            .fitCenter()
                            .error(R.drawable.logo_default)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(chLogo);
                    favImageButton.setVisibility(currentChannel.getIsFav() == 1 ? View.VISIBLE : View.INVISIBLE);
                    // The pay-TV icon is shown for every value except isFta 1.
                    payTvImage.setVisibility(currentChannel.getIsFta() == 1 ? View.INVISIBLE : View.VISIBLE);
                    lockImage.setVisibility(currentChannel.getIsParental() == 1 ? View.VISIBLE : View.INVISIBLE);
                    // These two checks keep at most one clock visible. If the dongle clock is
                    // visible, the system clock is hidden and the second check is skipped.
                    if (textClockFromDongle.getVisibility() == View.VISIBLE) {
                        textClockFromSystem.setVisibility(View.INVISIBLE);
                    }
                    if (textClockFromSystem.getVisibility() == View.VISIBLE) {
                        textClockFromDongle.setVisibility(View.INVISIBLE);
                    }

                    Calendar calendar = Calendar.getInstance();
                    // No pattern is given, so the default pattern of the default locale is used.
                    SimpleDateFormat formatter = new SimpleDateFormat();
                    calendar.setTimeInMillis(TvTime.getTime());
                    String dongleTime = formatter.format(calendar.getTime());

                    textClockFromDongle.setText(dongleTime);
                    if (isRcnUsaBuyer()) {
                        // Only the SAT, UDP and SAT_UDP modes pass the dongle time. Every other
                        // mode passes 0.
                        if (mAppSettings.getStbMode().equals("MODE_SAT") || mAppSettings.getStbMode().equals("MODE_UDP") || mAppSettings.getStbMode().equals("MODE_SAT_UDP")) {
                            updateSTBTime(TvTime.getTime());
                        } else {
                            updateSTBTime(0);
                        }
                    }
                    // Channel info is not fetched while the playback info panel is open.
                    if (consLayoutPlaybackInfo.getVisibility() != View.VISIBLE) {
                        getChannelInfo();
                    }
                    // With PVR disabled, the record icon keeps whatever visibility it had.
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

    private void startPlayChannel() {
        Log("startPlayChannel : " + currentChannel.toString());
        exoPlayerView.setVisibility(View.GONE);
        // Each tune starts with the VLC view active and the ExoPlayer view hidden.
        ACTIVE_PLAYER = 0;
        // The last channel is saved before tuning, so it is stored even if tuning fails.
        mAppSettings.saveLastChannel(currentChannel);
        isActivityReadyForExtension = true;

        if (isIPTVChType()) {
            Log("startPlayChannel : isIPTVChType");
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
                        // A channel with isFta 0 is tuned through the dongle by service id. Any
                        // other value plays the raw IP as an OTT URL.
                        if (currentChannel.getIsFta() == 0) {
                            String url = currentChannel != null ? currentChannel.getIp() : null;
                            Log("Multicast URL = " + url);

                            try {
                                // Any failure in this validation is only logged. No tune call is
                                // made and the player type stays as it was.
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

                                // The port must be 1–65535. Zero and negative values are rejected,
                                // as are values above the 16-bit range.
                                if (port <= 0 || port > 65535) {
                                    throw new IllegalArgumentException("Port number is out of range: " + port);
                                }

                                // The player type is set only after the address and port have been
                                // validated.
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
                // A channel that is not direct-tune always uses the program index, whatever its
                // tuner type.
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
                    // This overrides the player type 0 set above for the DVB branch.
                    tiViConVideoPlayerView.setPlayerType(2);
                    dongleObject.tuneOTTChannel(currentChannel.getOttUrl());

                } else if (currentChannel.getTunerType().equals("TYPE_IPTV")) {
                    // TYPE_IPTV only logs here and issues no tune. Any tuner type that matches
                    // none of these branches also tunes nothing.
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

    private void updateUIWithEPGData(EPGInfo epgInfo) {
        // Update the current and next program information
        if (epgInfo.getCurrentProgram() != null && epgInfo.getNextProgram() != null) {
            currentProgram = epgInfo.getCurrentProgram();
            nextProgram = epgInfo.getNextProgram();
            // Update TextView for current program
            chEventNowDescTextView.setText(currentProgram.getTitle());
            // EPG times are in seconds and are cast to long before multiplying, because
            // 1,700,000,000 s × 1000 would overflow an int (max about 2.1 billion) and give a
            // negative or wrapped millisecond value.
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
            // getProgressPercent receives the start and the duration in ms (end minus start), not
            // the end time; a one-hour event passes 3,600,000 as the second argument.
            eventProgressBar.setProgress(progressPercent);

            Log("updateUIWithEPGData: UI updated with EPG information.");
        } else {
            Log("updateUIWithEPGData: Current or next program is null.");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only the first auto-repeat (repeat count 1) is treated as a long press. Later repeats
        // fall through to onKeyDown like ordinary presses.
        if (event.getRepeatCount() == 1) {
            return onKeyLongPress(keyCode, event);
        }
        // While the ExoPlayer controller is shown, BACK key-down only hides it and returns false.
        // Every other event, including BACK key-up, goes to the default dispatcher.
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
        // Actions other than down and up are reported as not handled.
        return false;
    }

    /**
     * The first matching LCN wins when LCNs repeat. An unknown LCN returns 0, so it selects the
     * first channel instead of being rejected.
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

    private void changeChannelByLcn(int lcn) {
        int currentChIndexByLcn = getChannelIndexByLcn(lcn);
        // An unknown LCN gives index 0 and passes this check whenever the list is non-empty. Only
        // an empty list reaches the else branch.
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

    private void handleNumberKeyPress(int number) {
        // At most three digits are collected. Further digits are ignored until the buffer is
        // cleared.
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

    private final Runnable channelNumberRunnable;

}
