package com.android.tv.torroza.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.channel.activity.MobileChannelListActivity;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.ChannelListActivity;
import com.android.tv.torroza.ui.epg.SingleEpgListActivity;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.pin.tv.PinTvWindowActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelListUpdater;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.TaskStatus;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import com.google.android.exoplayer2.ui.PlayerView;
import java.util.ArrayList;

/**
 * Full-screen player activity. It handles channel switching, PIN checks before locked channels,
 * overlay screens that return through onActivityResult, and recording prompts. Dialog and EPG
 * state are held in static fields shared across instances.
 */
public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface, GetCustomizationDataInterface {
    private boolean doubleBackToExitPressedOnce;
    private static AlertDialog.Builder builder;
    public static boolean isShortEpgOnScreen;
    public static boolean isGettingEpgNow;
    public static boolean isActivityReadyForExtension;
    public static AlertDialog parentalDialog;

    private final DongleSessionInfo mDongleSessionInfo;
    public PlayerView exoPlayerView;
    private TiViConVideoPlayerView tiViConVideoPlayerView;
    private ChannelBannerView channelBannerView;
    private FrameLayout extEpgFrame;
    private TextView extEpgTitle_textView;
    private TextView extEpgShort_textView;
    private TextView extEpgLong_textView;
    private ArrayList<ChannelCard> mChannelList;
    private ChannelListManager mChannelListManager;
    private ChannelListUpdater mChannelListUpdater;
    private ChannelCard currentChannel;
    private EPGEvent currentChannelEvent;
    private FrameLayout popupTextFrame;
    private TextView popupTextView;
    private int indexToChannelSwitch;
    private int currentChProgIdx;
    private String currentChListType;
    private String currentChType;
    private boolean isParentalRating;
    private boolean activityOverlay;
    private boolean NoSwitchChByCmd;
    boolean fastClick;
    boolean isShowVideoAd;
    private Runnable mInfoBarTimeoutRunnable;
    private Runnable mChSwitchTimeoutRunnable;
    Context context;
    private AppSettings mAppSettings;
    private final Handler infobarHandler;
    private final Handler chSwitchHandler;
    private volatile TaskStatus taskStatus;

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
        // 18 is TYPE_CLASS_NUMBER (2) plus TYPE_NUMBER_VARIATION_PASSWORD (16), giving a masked
        // numeric keypad.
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
        // The buttons are rebound after show() because getButton() returns them only once the
        // dialog exists, and a listener set this way keeps the dialog open on a wrong or short PIN
        // so the message can be updated in place.
        parentalDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pinValue = parentalControl.getText().toString();
                if (pinValue.isEmpty()) {
                    parentalDialog.setMessage(context.getResources().getString(R.string.string_app_vlc_pin_alert_password_cant_be_blank));
                } else if (pinValue.length() < 4) {
                    parentalDialog.setMessage(context.getResources().getString(R.string.string_app_pin_window_fragment_please_enter_4_digits_pin));
                } else if (pinValue.length() == 4) {
                    // The length filter caps input at 4 characters and the numeric input type
                    // keeps them to digits, so parseInt compares by value: "0042" matches a stored
                    // PIN of 42.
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
                parentalDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log("onActivityResult");
        int chProgIdx;
        Log("onActivityResult onKeyDown requestCode: " + requestCode);
        Log("onActivityResult onKeyDown resultCode: " + resultCode);
        Log("onActivityResult onKeyDown NoSwitchChByCmd: " + NoSwitchChByCmd);
        // Cancelling the channel list or EPG with video stopped restarts the current channel. The
        // flag is cleared so this runs once per opened overlay.
        if (mAppSettings.isStopVideoOnMenu()) {
            // RESULT_CANCELED is 0, which matches no branch in the request-code block below, so
            // this is its only handling.
            if ((requestCode == 1) && (resultCode == Activity.RESULT_CANCELED)) {
                if (NoSwitchChByCmd) {
                    switchChannel(getChannelIndexByProgIdx(currentChannel.getProgIdx()));
                    NoSwitchChByCmd = false;
                }
            }
        }

        // Request 1 is the channel list or single EPG, 20 the TV PIN window, and 6 a
        // channel-selection screen. Result 1 carries a chosen channel and 2 exits the player. The
        // PIN window returns 5 for channel down, 4 for channel up and 20 for PIN accepted.
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (data != null) {
                    // A missing extra reads as 0, which the check below treats as "no channel
                    // chosen".
                    chProgIdx = data.getIntExtra("chProgIdx", 0);
                    currentChListType = data.getStringExtra("chType");
                    mChannelList = mChannelListManager.getChannelListFromDatabase(currentChListType);
                    // && binds tighter than ||, so when video is stopped on menu the channel is
                    // always switched, even to the same one, which restarts playback. Otherwise a
                    // result of 0 or the current programme is ignored.
                    if (chProgIdx != 0 && chProgIdx != currentChProgIdx || mAppSettings.isStopVideoOnMenu()) {
                        indexToChannelSwitch = getChannelIndexByProgIdx(chProgIdx);
                        switchChannel(indexToChannelSwitch);
                    }
                } else {
                    startPlayChannel();
                }
            } else if (resultCode == 2) {
                stopPlay();
                doubleBackToExitPressedOnce = true;
                // Sets the exit flag first and then goes straight to the superclass back handling,
                // closing the player after playback has stopped.
                super.onBackPressed();
            }
        } else if (requestCode == 20) {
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
                    // The returned channel and event replace the current ones before playback
                    // restarts, so recordFromEPG() acts on the programme picked in the EPG.
                    currentChannel = data.getParcelableExtra("VLC_CURRENT_CHANNEL");
                    currentChannelEvent = data.getParcelableExtra("VLC_CURRENT_CHANNEL_EVENT");
                    startPlayChannel();
                    recordFromEPG();
                } else {
                    startPlayChannel();
                }
            } else {
                startPlayChannel();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isIPTVChType() {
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

    private void hideChannelBanner() {
        Log("hideChannelBanner");
        // Posted to the UI thread so timers and non-UI callers can use it. The controller is
        // hidden only when the banner was not showing, and the extended EPG is always hidden.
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

    private void prepareToPlayChannel() {
        Log("prepareToPlayChannel");
        boolean isCheckPin;
        // A PIN is required for any channel flagged parental, and for genre "12" when the customer
        // id is 212.
        if ((mDongleSessionInfo.getDongleCustomerId() == 212 && currentChannel.getGenre().equals("12")) || currentChannel.getIsParental() == 1) {
            isCheckPin = true;
        } else {
            isCheckPin = false;
        }

        if (isCheckPin) {
            activityOverlay = true;
            // Playback stops before the prompt, so the locked channel never plays behind the PIN
            // window or dialog.
            stopPlay();
            if (Utils.isTv(this)) {
                // The TV answers through onActivityResult with request 20, while the mobile dialog
                // starts playback directly when the PIN is correct.
                startActivityForResult(new Intent(this, PinTvWindowActivity.class), 20);
            } else {
                displayChannelLockedAlertMobile();
            }
        } else {
            startPlayChannel();
        }
        // Cleared on every path, whether or not a PIN was asked.
        fastClick = false;
    }

    private void pausePlay() {
        Log("pausePlay");
        tiViConVideoPlayerView.pausePlayer();
    }

    private void startPlay() {
        Log("startPlay");
        // A blacklisted service id never starts playback. It shows a notice except for customer
        // 212. A permitted channel also starts only when isShowVideoAd is set.
        if (!mAppSettings.serviceIdBlackListExists(currentChannel.getsId())) {
            if (isShowVideoAd) {
                tiViConVideoPlayerView.stopAndStartPlay(isRadioChType());
            }
        } else {
            if (mDongleSessionInfo.getDongleCustomerId() != 212)
                showPopupTextWindow("Sorry, that channel is not available right now. Please try again later.");
        }
    }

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
    private String getHWModel() {
        return Build.DEVICE;
    }

    private boolean isInfoBarShown() {
        // True when either the banner or the ExoPlayer controller is up.
        return channelBannerView.getVisibility() == View.VISIBLE || exoPlayerView.isControllerVisible();
    }

    private boolean isExtEpgShown() {
        return extEpgFrame.getVisibility() == View.VISIBLE;
    }

    private void resetInfoBarTimeout() {
        Log("resetInfoBarTimeout");
        // Removing before posting keeps at most one pending timeout, so each call restarts the
        // full countdown.
        infobarHandler.removeCallbacks(mInfoBarTimeoutRunnable);
        infobarHandler.postDelayed(mInfoBarTimeoutRunnable, mAppSettings.getInfoBarTimeout());
    }

    private void resetChannelChangeTimeout(int chDelayTimeout) {
        Log("resetChannelChangeTimeout");
        // Same single-pending rule as the info bar. The delay is chosen by the caller.
        chSwitchHandler.removeCallbacks(mChSwitchTimeoutRunnable);
        chSwitchHandler.postDelayed(mChSwitchTimeoutRunnable, chDelayTimeout);
    }

    private void openShortChannelList() {
        Intent intent;
        Log("openShortChannelList");
        // Marks the overlay as opened by command so a cancelled return restores playback in
        // onActivityResult.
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
            // On mobile the list is not kept on the back stack, so back returns to the player.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 1);
    }

    private void openExtEpg(final EPGEvent evt) {
        if (evt != null) {
            Log("openExtEpg : " + evt.toString());
            String title = evt.getTitle();
            // Text of zero or one character is shown blank, as is null.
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

        // Only in stop-on-menu mode is a result requested, with request 1, so the cancel path can
        // restart playback. Stop and launch run together on the UI thread in that order. Otherwise
        // the EPG opens over live video and no result comes back.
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

    private void switchChannelUp() {
        Log("switchChannelUp");
        isParentalRating = false;
        // The neighbour index is computed from the list position, not from programme numbers.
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
     * Returns 0 when the programme is not in the list or the list is empty, so lookups fall back
     * to the first entry.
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
                // The switch waits 1200 ms after stopRecording(). "No" leaves both the recording
                // and the channel as they are.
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
                        // Qualified super reaches the activity's superclass from inside the
                        // anonymous Runnable. The exit flag is set first, as on the other exit
                        // path.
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

    private void showPopupTextWindow(final String msg) {
        Log("showPopupTextWindow : " + msg);
        popupTextFrame.setVisibility(View.VISIBLE);
        popupTextView.setText(msg);
    }

    private void startChannelListUpdate() {
        Log("startChannelListUpdate");
        if (isIMCLBuyer()) {
            // For customer 113 the notice appears only on LCN 100, while everyone else always sees
            // it.
            if (currentChannel.getLcn() == 100)
                showPopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_4));
        } else {
            showPopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_4));
        }
        mChannelListUpdater = new ChannelListUpdater(this);
        // The stored list is cleared before the new fetch, so the database is empty until the
        // updater finishes.
        mChannelListUpdater.clearChannelListDB();
        mChannelListUpdater.getChannelList();
        taskStatus = TaskStatus.RUNNING;
    }

    private void hidePopupTextWindow() {
        Log("hidePopupTextWindow");
        popupTextFrame.setVisibility(View.GONE);
    }

    private void showAutoHidePopupTextWindow(String msg) {
        Log("showAutoHidePopupTextWindow");
        popupTextFrame.setVisibility(View.VISIBLE);
        popupTextView.setText(msg);
        // Each call posts its own 6-second hide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupTextFrame.setVisibility(View.GONE);
            }
        }, 6000);
    }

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

    private void toggleFavButton() {
        Log("toggleFavButton");
        // Only removal is handled here, and only for a channel already marked favourite. The toast
        // appears only if removal reports success, and the banner hides in every case.
        if (currentChannel.getIsFav() == 1) {
            if (mChannelListManager.removeChannelFromBouquetList(currentChannel.getsId(), currentChannel.getTpId())) {
                Toast.makeText(this, R.string.string_app_vlc_video_player_activity_channel_removed_from_fav_list, Toast.LENGTH_SHORT).show();
            }
        }
        hideChannelBanner();
    }

}
