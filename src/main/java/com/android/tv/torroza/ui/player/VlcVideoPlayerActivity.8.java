package com.android.tv.torroza.ui.player;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.ChChangeInfo;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.channel.activity.MobileChannelListActivity;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.ChannelListActivity;
import com.android.tv.torroza.ui.epg.EpgGridActivity;
import com.android.tv.torroza.ui.epg.SingleEpgListActivity;
import com.android.tv.torroza.ui.scan.ScanInfo;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerView;
import com.torroza.tv.dongle.dvb.sdk.utils.ErrorCodes;

public class VlcVideoPlayerActivity extends BaseFragmentActivity implements ChannelListUpdaterInterface,
        GetCustomizationDataInterface {
    /**
     * This is shared by all instances and is used here without a null check, so it must be
     * assigned before onStart.
     */
    public static TorrozaDongleInit dongleObject;
    private final ChChangeInfo mChChange;
    private final DongleSessionInfo mDongleSessionInfo;
    private final ScanInfo mScanInfo;
    private ChannelCard currentChannel;


    Context context;
    private ChannelListManager mChannelListManager;
    private Handler countdownHandler;
    private boolean activityCreated;
    private boolean otaNotiInProg;
    private ImageView watermarkChannelLogo;
    private int countdownValue;
    private Runnable countdownRunnable;


    public static int ACTIVE_PLAYER = 0; // 1 - ExoPlayer
    private boolean blockInfoBar;
    private AppSettings mAppSettings;
    private TiViConVideoPlayerView tiViConVideoPlayerView;
    @Override
    protected void onStart() {
        Log("onStart");
        // Listen for dongle callbacks
        dongleObject.setCustomObjectListener(new TorroZaDongleInitListener() {
            @Override
            public void onDongleCommunicationStatusHelpText(String status) {
                // Eight communication failures close the player with result 22, and a USB error
                // closes it with result 27. The result is set before closePlayer() so the caller
                // receives it. Any other status is ignored.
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

                if (cmd.equals("CMD_CB_GET_CUSTOMER_VARIATION")) {
                    // Network/TransMode ID is acquired. Check if it is correct to proceed
                    Log("Dongle get networkId:" + cmd_err_code);
                    Log("Dongle get transModeId:" + data);
                    // For this command, cmd_err_code carries the network ID and data carries the
                    // transmode ID. Playback stops unless the network ID derived from the
                    // transmode matches the one reported.
                    if (ErrorCodes.getNetworkIdByTransModeId(data) == cmd_err_code) {
                        Log("Dongle is in correct NETWORK / TRANSMODE ID");
                    } else {
                        Log("Dongle is NOT in correct NETWORK / TRANSMODE ID");
                        showAutoHidePopupTextWindow("Error 3 - Your STB does not belong to this region. Please Contact Local Cable Operator or Customer Care");
                        stopPlay();
                    }

                    // The customer-variation reply is fully handled here, so none of the later
                    // command checks run.
                    return;
                } else if (cmd.equals("CMD_CB_CAS_IMCL_TRANSMODE_ID")) {
                    // Network/TransMode ID is acquired. Check if it is correct to proceed
                    String transModeId = mChannelListManager.getTransModeIdFromXML(data);
                    // An invalid transmode ID is ignored without any message. The switch has no
                    // default, so other valid IDs show no popup but still update the customer
                    // variation and open the scan menu.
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
                        // The new network ID is written to the dongle and stored in the session
                        // before the scan menu opens, so the scan runs under the new variation.
                        dongleObject.setCustomerVariation(cgNetworkId);
                        mDongleSessionInfo.setDongleCustomerNetworkId(cgNetworkId);

                        stopPlayAndOpenScanMenu();
                    }

                    return;
                } else if (cmd.equals("CMD_CB_CAS_IMCL_FORCE_TUNE")) {
                    // This is to search and play that service ID
                    int serviceID = mChannelListManager.getServiceIdFromForceTuneXML(data);
                    currentChannel = mChannelListManager.getChannelByServiceId(serviceID);
                    // The channel is looked up by service ID but switched by program index.
                    // currentChannel is replaced first because the popup below reads its name.
                    int channelIndex = getChannelIndexByProgIdx(currentChannel.getProgIdx());
                    switchChannel(channelIndex);
                    showAutoHidePopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_1) + currentChannel.getChName());

                } else if (cmd.equals("CMD_CB_CAS_IMCL_FORCE_REBOOT")) {
                    // The popup is shown before the app closes and the dongle reboots.
                    showPopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_2));
                    closeAppAndRebootDongle();
                } else if (cmd.equals("CMD_CB_CAS_IMCL_STB_PIN_RESET")) {
                    showAutoHidePopupTextWindow(getString(R.string.string_app_vlc_video_player_act_show_auto_hide_popup_txt_win_3));
                    // A forced reset sets the parental control PIN to 0.
                    mAppSettings.setParentalControlPin(0);
                } else if (cmd.equals("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY")) {
                    showPopupTextWindow(data);
                } else if (cmd.equals("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE")) {
                    hidePopupTextWindow();
                } else if (cmd.equals("CMD_CB_UPDATE_CHANNEL_LIST")) {
                    if (data.equals("CMD_CB_UPDATE_CHANNEL_LIST_START")) {
                        // The update is started only after every channel list, EPG and player menu
                        // screen that is open has been finished.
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
                    // The match is case-sensitive, and any other MMI text is only logged. Nothing
                    // in this class clears blockInfoBar once it is set.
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

            @Override
            public void onSwitchChannel(String xml) {
                Log("onSwitchChannel : " + xml);
                // The XML is parsed first because the statistics and every signal, FTA and lock
                // check below read mChChange.
                mChChange.parseChChangeXml(xml);
                createChannelStatisticData();

                // Only the value 1 counts as locked. Any other value takes the no-signal path.
                if (mChChange.getSignalLock() == 1) {
                    // First, hide any old popup text views
                    hidePopupTextWindow();

                    // Check if subscriber is on IMCL
                    if (isIMCLBuyer()) {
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

                        if (mChChange.getIsFTA() == 1) {
                            Log("Channel is FTA. Show FTA WaterMark");

                            // The watermark is shown before the network check, so it stays visible
                            // even when FTA playback is refused below.
                            watermarkChannelLogo.setVisibility(View.VISIBLE);

                            // FTA channels are refused when the network ID is 1 or 4 and played
                            // for any other value. If getIsFTA() is neither 0 nor 1, nothing is
                            // started.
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
                            // ExoPlayer is stopped before this player starts, so the two are never
                            // left playing together.
                            stopExoPlayerPlayback();
                        }
                        setHwAccelBaseOnCDMS();
                        startPlay();
                    }


                    // The banner is shown on every locked switch, including FTA channels whose
                    // playback was just refused.
                    showChannelBannerInfo();


                    // Check for subscription message popup
                    if (mDongleSessionInfo.getDongleCustomerId() == 212 && mAppSettings.isInternetConnectivity() &&
                            !mAppSettings.isDongleConnected()) {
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
                    pausePlay();


                    String noSignalText = VlcVideoPlayerActivity.this.getString(R.string.string_app_vlc_video_player_activity_no_signal);
                    if (isIMCLBuyer()) {
                        // IMCL subscribers get a fixed error text in place of the string resource.
                        noSignalText = "Error 7 \u2013 You are not receiving a video signal. Please Contact Local Cable Operator or Customer Care";
                    }


                    // getStbMode() must not return null. SAT only shows the message, SAT_UDP and
                    // SAT_UDP_OTT fall back to source 1, SAT_OTT falls back to source 2, and any
                    // other mode falls back to source 0.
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
                // The result must be parsed before SNR and AGC are read, because both getters read
                // the parsed values.
                onUpdateSignalInfo(mScanInfo.getSnr(), mScanInfo.getAgc());
            }

        });
        // The dongle listener is registered before super.onStart(), so it is already in place when
        // the base class start work runs. This method also requires dongleObject to be non-null.
        super.onStart();
    }

    private void showUpgradeDialog(String str) {
        Bundle infoBundle = Utils.json2Bundle(str);
        // Bundle.getLong returns 0 for a missing key, so JSON without msgType ends in the
        // "Unknown" branch.
        long msgType = infoBundle.getLong("msgType");
        String details;
        if (msgType == 1) {
            // Tuner FW update (next version available)
            long majorVer = infoBundle.getLong("majorVer");
            long minorVer = infoBundle.getLong("minorVer");
            long subVer = infoBundle.getLong("subVer");
            // The first four characters are dropped, so the version string needs at least four
            // characters. For example, "ABCD1.2.3" is shown as "1.2.3".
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
            // %-20s left-pads each label to 20 characters so the versions line up. "Current
            // version:" is 16 characters, so four spaces are added, plus the separator space.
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
            // No sequence number is read for the STB image, so the current version always shows as
            // date.0.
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
                // This removes every pending callback and message on countdownHandler, not only
                // the countdown.
                countdownHandler.removeCallbacksAndMessages(null);
            }
        });
        android.app.AlertDialog alert = builder.create();
        // The dialog cannot be cancelled with Back. Only Upgrade, Skip or the end of the countdown
        // closes it.
        alert.setCancelable(false);
        alert.show();
        // Focus starts on Upgrade, so a D-pad confirm selects it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();

        // Countdown timer
        countdownRunnable = countdownRunnable(countdownTextView, alert);
        // The first tick runs at once. With countdownValue at 3, the text shows 3, 2 and 1 one
        // second apart, and the upgrade starts on the fourth tick, about 3 s after posting. At 0
        // the upgrade starts on the first tick.
        countdownHandler.post(countdownRunnable);
    }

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

}
