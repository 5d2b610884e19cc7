package com.torroza.tv.dongle.dvb.sdk;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torroza.tv.dongle.R;

/**
 * Holds the dongle connection flags and the listener that the nested receiver updates and
 * notifies. The flags are plain fields written from onReceive. Only the listener reference is
 * volatile.
 */
public class TorrozaDongleInit {
    private onDongleCommunicationStatusHelpText onDongleUpgradeStatusHelpText;
    /**
     * Volatile so that onReceive sees a listener assigned on another thread. Nearly every action
     * calls it, so it needs to be set before broadcasts arrive.
     */
    volatile com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener onUpgradeStatusHelpText;
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText onGetSignalStatus = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText();
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData onDongleUpgradeStatus = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData();
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus onGetScanResultXml = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus();
    private boolean onSwitchChannel = false;
    /**
     * When false, a USB error broadcast runs access$14500 and tells the listener. When true, USB
     * errors are only logged.
     */
    private boolean TorrozaDongleInit_2;
    /**
     * True after the secure channel service start is reported. False after all services stop or
     * when the service check fails.
     */
    private boolean initUsbDongleCommunication;
    /**
     * Set only by a successful authentication that passes both checks, and cleared when
     * authentication fails. HDCP messages reach the listener only while this is true.
     */
    private boolean isServicesRunning;
    /**
     * False after an HDMI audio unplug (plug state 0), and true after any other plug state.
     */
    private boolean getPackageName;
    Context onUpgradeStatus;
    private final SharedPreferences onGetChannelExtInfoXml;
    private final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onGetChannelBouquetListXml;
    private final TorroZaDongleInitListener onGetChannelEpgXml;

    // Broadcast receiver that maps incoming dongle action names to handler calls and status messages.
    final class TorroZaDongleInitListener extends BroadcastReceiver {
        /**
         * The outer instance whose flags and listener every case below reads and writes.
         */
        private TorrozaDongleInit onDongleCommunicationStatus;

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A null intent, context or action ends handling with no log line and no callback.
            if (intent == null) {
                return;
            }
            if (context == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // The text is built for every broadcast, even though it is logged only when both
            // logging flags are set.
            String actionMessage = "Action = ".concat(String.valueOf(action));
            // debug output, only when logging is enabled
            if (onGetBouquetListXml.onGetBouquetListXml
                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(actionMessage);
            }
            int actionIndex;
            // Action names are resolved in two passes. This switch compares the hashCode first and
            // then calls equals, so a different string with the same hash still ends at -1. The
            // switch below acts on the resulting index. Index numbers are unrelated to the hash
            // values, so adding an action means adding a hash case here and a matching index case
            // there. For example, "CMD_CB_GET_CHLIST_XML" hashes to -33940257 and becomes index 0.
            resolve: {
                switch (action.hashCode()) {
                    case -1950526790:
                        if (action.equals("CMD_CB_CAS_IMCL_STB_PIN_RESET")) {
                            actionIndex = 29;
                            break resolve;
                        }
                        break;
                    case -1860525374:
                        if (action.equals("CMD_CB_CAS_CG_FORCE_TUNE")) {
                            actionIndex = 32;
                            break resolve;
                        }
                        break;
                    case -1766983810:
                        if (action.equals("CB_OTA_FIRMWARE")) {
                            actionIndex = 10;
                            break resolve;
                        }
                        break;
                    case -1621026954:
                        if (action.equals("CMD_CB_GET_CUSTOMER_VARIATION")) {
                            actionIndex = 23;
                            break resolve;
                        }
                        break;
                    case -1567365668:
                        if (action.equals("ACTION_SECURE_CH_SERVICE_STARTED")) {
                            actionIndex = 17;
                            break resolve;
                        }
                        break;
                    case -1450943802:
                        if (action.equals("CMD_CB_GET_CHEPG_EVENT_XML")) {
                            actionIndex = 5;
                            break resolve;
                        }
                        break;
                    case -1380122043:
                        if (action.equals("CMD_CB_GET_SIGNAL_STATUS")) {
                            actionIndex = 13;
                            break resolve;
                        }
                        break;
                    case -1201649425:
                        if (action.equals("CMD_CB_GET_CHINFO_XML")) {
                            actionIndex = 3;
                            break resolve;
                        }
                        break;
                    case -1185666368:
                        if (action.equals("CMD_CB_TUNER_SET_MODE")) {
                            actionIndex = 28;
                            break resolve;
                        }
                        break;
                    case -959194202:
                        if (action.equals("CMD_CB_CAS_IMCL_FORCE_REBOOT")) {
                            actionIndex = 27;
                            break resolve;
                        }
                        break;
                    case -484167883:
                        if (action.equals("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST")) {
                            actionIndex = 34;
                            break resolve;
                        }
                        break;
                    case -469300177:
                        if (action.equals("android.media.action.HDMI_AUDIO_PLUG")) {
                            actionIndex = 6;
                            break resolve;
                        }
                        break;
                    case -412548721:
                        if (action.equals("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION")) {
                            actionIndex = 35;
                            break resolve;
                        }
                        break;
                    case -395921758:
                        if (action.equals("CMD_CB_GET_BQ_LIST_XML")) {
                            actionIndex = 1;
                            break resolve;
                        }
                        break;
                    case -362027269:
                        if (action.equals("CB_SEC_CH_GET_DONGLE_INFO")) {
                            actionIndex = 7;
                            break resolve;
                        }
                        break;
                    case -352581616:
                        if (action.equals("CMD_CB_OTA_STATUS")) {
                            actionIndex = 15;
                            break resolve;
                        }
                        break;
                    case -306871703:
                        if (action.equals("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION")) {
                            actionIndex = 36;
                            break resolve;
                        }
                        break;
                    case -243865835:
                        if (action.equals("CMD_CB_UPDATE_CHANNEL_LIST")) {
                            actionIndex = 19;
                            break resolve;
                        }
                        break;
                    case -99402723:
                        if (action.equals("CMD_CB_OTA_FIRMWARE_READY")) {
                            actionIndex = 21;
                            break resolve;
                        }
                        break;
                    case -33940257:
                        if (action.equals("CMD_CB_GET_CHLIST_XML")) {
                            actionIndex = 0;
                            break resolve;
                        }
                        break;
                    case -32535210:
                        if (action.equals("CB_UPDATE_DONGLE_START")) {
                            actionIndex = 9;
                            break resolve;
                        }
                        break;
                    case 138314172:
                        if (action.equals("CMD_CB_CAS_IMCL_TRANSMODE_ID")) {
                            actionIndex = 25;
                            break resolve;
                        }
                        break;
                    case 212185352:
                        if (action.equals("CMD_CB_CAS_MMI_TEXT")) {
                            actionIndex = 24;
                            break resolve;
                        }
                        break;
                    case 323157237:
                        if (action.equals("CMD_CB_GET_OTA_FW_INFO")) {
                            actionIndex = 11;
                            break resolve;
                        }
                        break;
                    case 335915964:
                        if (action.equals("ACTION_ALL_SERVICE_STOPPED")) {
                            actionIndex = 22;
                            break resolve;
                        }
                        break;
                    case 903388427:
                        if (action.equals("CMD_CB_GET_CHEPG_XML")) {
                            actionIndex = 4;
                            break resolve;
                        }
                        break;
                    case 987941975:
                        if (action.equals("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE")) {
                            actionIndex = 31;
                            break resolve;
                        }
                        break;
                    case 1165844303:
                        if (action.equals("CMD_CB_CHANGE_CHANNEL")) {
                            actionIndex = 14;
                            break resolve;
                        }
                        break;
                    case 1259157514:
                        if (action.equals("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY")) {
                            actionIndex = 30;
                            break resolve;
                        }
                        break;
                    case 1266633194:
                        if (action.equals("CMD_CB_WRITE_CMD_TO_DONGLE_ERROR")) {
                            actionIndex = 16;
                            break resolve;
                        }
                        break;
                    case 1288313810:
                        if (action.equals("MSG_COMMUNICATION_FAILED_USB_ERROR")) {
                            actionIndex = 33;
                            break resolve;
                        }
                        break;
                    case 1503736260:
                        if (action.equals("CMD_CB_NEW_CHANNEL_EVENT")) {
                            actionIndex = 20;
                            break resolve;
                        }
                        break;
                    case 1625669838:
                        if (action.equals("CMD_CB_PRODUCTION_MODE")) {
                            actionIndex = 18;
                            break resolve;
                        }
                        break;
                    case 1701868601:
                        if (action.equals("CMD_CB_CAS_IMCL_FORCE_TUNE")) {
                            actionIndex = 26;
                            break resolve;
                        }
                        break;
                    case 1727008231:
                        if (action.equals("CMD_CB_CH_BQ_LIST_XML")) {
                            actionIndex = 2;
                            break resolve;
                        }
                        break;
                    case 1783455175:
                        if (action.equals("CMD_CB_START_SCAN_RESULT")) {
                            actionIndex = 12;
                            break resolve;
                        }
                        break;
                    case 2022262833:
                        if (action.equals("CB_SEC_CH_START_AUTH")) {
                            actionIndex = 8;
                            break resolve;
                        }
                        break;
                    default:
                        break;
                }
                // Reached only when no case leaves the block through "break resolve". No case
                // below matches -1, so the broadcast is ignored after the optional log line.
                actionIndex = -1;
            }
            // Nothing follows this switch, so "break" and "return" behave the same here. Code
            // added after it would run only for the paths that break: channel list (0), HDMI
            // unplug while services are stopped (6), a USB error while TorrozaDongleInit_2 is true
            // (33), connection exception (36) and unmatched actions.
            switch (actionIndex) {
                case 0:
                    {
                        // Channel list and channel info payloads are read by key from the object
                        // returned by onGetChannelListXml.onDongleCommunicationStatusHelpText(),
                        // not from the intent. These two actions therefore need no string extra on
                        // the intent.
                        String channelListXml = (String) onGetChannelListXml.onDongleCommunicationStatusHelpText()
                                .onGetChannelListXml("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onGetChannelListXml(channelListXml);
                        break;
                    }
                case 1:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onGetBouquetListXml(stringExtra);
                        return;
                    }
                case 2:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onGetChannelBouquetListXml(stringExtra);
                        return;
                    }
                case 3:
                    {
                        String channelInfoXml = (String) onGetChannelListXml.onDongleCommunicationStatusHelpText()
                                .onGetChannelListXml("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onGetChannelInfoXml(channelInfoXml);
                        return;
                    }
                case 4:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onGetChannelEpgXml(stringExtra);
                        return;
                    }
                case 5:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onGetChannelExtInfoXml(stringExtra);
                        return;
                    }
                case 6:
                    {
                        // The Android plug-state extra is 0 for unplugged and 1 for plugged. A
                        // missing extra reads as -1 and is handled as plugged, so the HDCP check
                        // runs.
                        if (intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", -1) == 0) {
                            // The plug flag is updated even when services are not running. Only
                            // the listener message depends on isServicesRunning.
                            onDongleCommunicationStatus.getPackageName = false;
                            if (onDongleCommunicationStatus.isServicesRunning) {
                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_HDCP_UNPLUG");
                                return;
                            }
                            break;
                        }
                        // The HDCP check uses the stored Context and runs before the flag is set.
                        // getPackageName becomes true for any non-zero plug state, whatever the
                        // check returns.
                        boolean hdcpSupported = onGetBouquetListXml.onDongleCommunicationStatusHelpText(onDongleCommunicationStatus.onUpgradeStatus);
                        onDongleCommunicationStatus.getPackageName = true;
                        if (!hdcpSupported && onDongleCommunicationStatus.isServicesRunning) {
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_HDCP_VERSION");
                        }
                        return;
                    }
                case 7:
                    {
                        // Only a result of exactly 0 counts as success. A missing extra reads as
                        // -1 and takes the error path, which ends the process.
                        int result = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1);
                        if (result == 0) {
                            if (TorrozaDongleInit.access$14700(onDongleCommunicationStatus)) {
                                onGetBouquetListXml.onDongleGetIntegerData();
                            }
                            onGetBouquetListXml.onGetChannelListXml();
                            int firmwareState = com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleCommunicationStatusHelpText.onGetChannelListXml();
                            // Firmware state 4 reports new firmware and then calls access$14800.
                            // State 6 reports firmware newer than the SDK and makes no further
                            // call. Every other state is reported as up to date and calls
                            // access$14900.
                            if (firmwareState == 4) {
                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FOUND_NEW_FW");
                                TorrozaDongleInit.access$14800(onDongleCommunicationStatus);
                                return;
                            }
                            if (firmwareState == 6) {
                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FW_NEWER_THEN_SDK");
                                return;
                            }
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FW_IS_UP_TO_DATE");
                            TorrozaDongleInit.access$14900(onDongleCommunicationStatus);
                            return;
                        }
                        String message = "CB_SEC_CH_GET_DONGLE_INFO - Error ".concat(String.valueOf(result));
                        if (onGetBouquetListXml.onGetBouquetListXml
                                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                        }
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_GET_DONGLE_INFO");
                        // Ends the whole process with status 2 right after the failure is passed
                        // to the listener, so the return below is never reached. No other case
                        // exits the process.
                        System.exit(2);
                        return;
                    }
                case 8:
                    {
                        int result = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1);
                        if (result == 0) {
                            String message = "CB_SEC_CH_START_AUTH - Success! ".concat(String.valueOf(result));
                            if (onGetBouquetListXml.onGetBouquetListXml
                                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }
                            // The two checks run in a fixed order. If the first fails, the
                            // listener gets SAMPLE_EXPIRED and the SDK check never runs.
                            // isServicesRunning is set and access$15000 called only when both
                            // pass. Either failure leaves isServicesRunning unchanged.
                            if (TorrozaDongleInit.onGetBouquetListXml()) {
                                if (TorrozaDongleInit.access$15100()) {
                                    onDongleCommunicationStatus.isServicesRunning = true;
                                    onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_SUCCESS");
                                    TorrozaDongleInit.access$15000(onDongleCommunicationStatus);
                                    return;
                                }
                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_SDK_NOT_MATCH");
                                return;
                            }
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED");
                            return;
                        }
                        String message = "CB_SEC_CH_START_AUTH - Failed! ".concat(String.valueOf(result));
                        if (onGetBouquetListXml.onGetBouquetListXml
                                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                        }
                        // A failed authentication clears isServicesRunning before restartServices
                        // is called. HDCP events that arrive afterwards are not reported until a
                        // later authentication succeeds.
                        onDongleCommunicationStatus.isServicesRunning = false;
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_AUTH_FAILED");
                        onDongleCommunicationStatus.restartServices();
                        return;
                    }
                case 9:
                    {
                        // Action type 0 marks a progress report with a stage name and a
                        // percentage. Any other type, including a missing extra (-1), is the final
                        // result of the dongle update.
                        if (intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", -1) == 0) {
                            // A missing percentage reads as -1 and is shown as "-1%".
                            int progress = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", -1);
                            String status = intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS");
                            int statusIndex;
                            // Stage names map to indexes in process order: transfer 0, verify 1,
                            // erase 2, write 3, done 4. An unknown name gives -1 and returns with
                            // no log line and no listener call.
                            switch (status.hashCode()) {
                                case -1523695197:
                                    if (status.equals("UPDATE_DONGLE_STATUS_DONE")) {
                                        statusIndex = 4;
                                        break;
                                    }
                                    statusIndex = -1;
                                    break;
                                case 11090053:
                                    if (status.equals("UPDATE_DONGLE_STATUS_ERASE")) {
                                        statusIndex = 2;
                                        break;
                                    }
                                    statusIndex = -1;
                                    break;
                                case 27721150:
                                    if (status.equals("UPDATE_DONGLE_STATUS_WRITE")) {
                                        statusIndex = 3;
                                        break;
                                    }
                                    statusIndex = -1;
                                    break;
                                case 39507340:
                                    if (status.equals("UPDATE_DONGLE_STATUS_TRANSFER")) {
                                        statusIndex = 0;
                                        break;
                                    }
                                    statusIndex = -1;
                                    break;
                                case 818978394:
                                    if (status.equals("UPDATE_DONGLE_STATUS_VERIFY")) {
                                        statusIndex = 1;
                                        break;
                                    }
                                    statusIndex = -1;
                                    break;
                                default:
                                    statusIndex = -1;
                                    break;
                            }
                            // The nested checks go from the last stage inward, so transfer (index
                            // 0) is handled at the bottom of this block.
                            if (statusIndex != 0) {
                                if (statusIndex != 1) {
                                    if (statusIndex != 2) {
                                        if (statusIndex != 3) {
                                            if (statusIndex == 4) {
                                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText(context.getString(R.string.string_app_update_fragment_progress_text_5));
                                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatus("MSG_UPGRADE_DONGLE_SUCCESS");
                                            }
                                            return;
                                        }
                                        // For example, a write stage at 42 percent logs "Writing
                                        // 42%.." and sends progress_text_4 followed by "42%..." to
                                        // the listener.
                                        String message = new StringBuilder("Writing ").append(progress).append("%..")
                                                .toString();
                                        if (onGetBouquetListXml.onGetBouquetListXml
                                                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                                        }
                                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText(new StringBuilder()
                                                .append(context.getString(R.string.string_app_update_fragment_progress_text_4))
                                                .append(progress).append("%...").toString());
                                        return;
                                    }
                                    String message = new StringBuilder("Erasing ").append(progress).append("%..").toString();
                                    if (onGetBouquetListXml.onGetBouquetListXml
                                            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                                    }
                                    onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText(new StringBuilder()
                                            .append(context.getString(R.string.string_app_update_fragment_progress_text_3))
                                            .append(progress).append("%...").toString());
                                    return;
                                }
                                String message = new StringBuilder("Verifying ").append(progress).append("%..").toString();
                                if (onGetBouquetListXml.onGetBouquetListXml
                                        && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                                }
                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText(new StringBuilder()
                                        .append(context.getString(R.string.string_app_update_fragment_progress_text_2))
                                        .append(progress).append("%...").toString());
                                return;
                            }
                            String message = new StringBuilder("Transferring ").append(progress).append("%..").toString();
                            if (onGetBouquetListXml.onGetBouquetListXml
                                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText(new StringBuilder()
                                    .append(context.getString(R.string.string_app_update_fragment_progress_text_1))
                                    .append(progress).append("%...").toString());
                            return;
                        }
                        int result = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1);
                        if (result == 0) {
                            // The code is appended with no separator. A success logs "Update
                            // Dongle - Success!0", and a failure with code 3 logs "Update Dongle -
                            // Failed!3".
                            String message = "Update Dongle - Success!".concat(String.valueOf(result));
                            if (onGetBouquetListXml.onGetBouquetListXml
                                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText("Update Dongle Success! Restart APK");
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatus("MSG_UPGRADE_DONGLE_SUCCESS");
                        } else {
                            String message = "Update Dongle - Failed!".concat(String.valueOf(result));
                            if (onGetBouquetListXml.onGetBouquetListXml
                                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText("Update Dongle failed");
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleUpgradeStatus("MSG_UPGRADE_DONGLE_FAILED");
                        }
                        // Runs after both success and failure, so every finished dongle update
                        // ends with the same follow-up call.
                        TorrozaDongleInit.access$14900(onDongleCommunicationStatus);
                        return;
                    }
                case 10:
                    {
                        // OTA reports read the same type, progress and status extras as the dongle
                        // update. Their text goes through onUpgradeStatusHelpText instead of
                        // onDongleUpgradeStatusHelpText, so listeners get the two processes on
                        // separate callbacks.
                        if (intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", -1) == 0) {
                            int progress = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", -1);
                            String status = intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS");
                            int statusIndex;
                            // OTA stages map as: wait start 0, wait file list 1, transfer 2, done
                            // 3. Only the transfer stage shows the percentage. Unknown names
                            // return silently.
                            switch (status.hashCode()) {
                                case 152641560:
                                    if (status.equals("OTA_FIRMWARE_STATUS_WAIT_FILELIST")) {
                                        statusIndex = 1;
                                        break;
                                    }
                                    statusIndex = -1;
                                    break;
                                case 1019499780:
                                    if (status.equals("OTA_FIRMWARE_STATUS_WAIT_START")) {
                                        statusIndex = 0;
                                        break;
                                    }
                                    statusIndex = -1;
                                    break;
                                case 1763803895:
                                    if (status.equals("OTA_FIRMWARE_STATUS_TRANSFER")) {
                                        statusIndex = 2;
                                        break;
                                    }
                                    statusIndex = -1;
                                    break;
                                case 1789025422:
                                    if (status.equals("OTA_FIRMWARE_STATUS_DONE")) {
                                        statusIndex = 3;
                                        break;
                                    }
                                    statusIndex = -1;
                                    break;
                                default:
                                    statusIndex = -1;
                                    break;
                            }
                            if (statusIndex != 0) {
                                if (statusIndex != 1) {
                                    if (statusIndex != 2) {
                                        // The done stage only sets the text. onUpgradeStatus is
                                        // called only from the result branch below.
                                        if (statusIndex == 3) {
                                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onUpgradeStatusHelpText("Update Dongle Success! Dongle will REBOOT");
                                        }
                                        return;
                                    }
                                    String message = new StringBuilder("Transferring ").append(progress).append("%..")
                                            .toString();
                                    if (onGetBouquetListXml.onGetBouquetListXml
                                            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                                    }
                                    onDongleCommunicationStatus.onUpgradeStatusHelpText.onUpgradeStatusHelpText(new StringBuilder("Do NOT power OFF and do NOT remove dongle !\nTransferring OTA Firmware  ")
                                            .append(progress).append("%...").toString());
                                    return;
                                }
                                if (onGetBouquetListXml.onGetBouquetListXml
                                        && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Waiting File List..");
                                }
                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onUpgradeStatusHelpText("Do NOT power OFF and do NOT remove dongle !\nWaiting OTA File List...");
                                return;
                            }
                            if (onGetBouquetListXml.onGetBouquetListXml
                                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Waiting to check starting OTA Firmware..");
                            }
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onUpgradeStatusHelpText("Do NOT power OFF and do NOT remove dongle !\nWaiting to check starting OTA Firmware...");
                            return;
                        }
                        int result = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1);
                        if (result == 0) {
                            String message = "Update OTA Firmware - Success!".concat(String.valueOf(result));
                            if (onGetBouquetListXml.onGetBouquetListXml
                                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onUpgradeStatusHelpText("Receiving OTA Firmware has been succeeded!");
                            // On success the listener gets the result string extra as the second
                            // argument. On failure it gets null, so the listener must accept null
                            // there. Unlike the dongle update, neither OTA outcome calls
                            // access$14900.
                            onDongleCommunicationStatus.onUpgradeStatusHelpText.onUpgradeStatus("MSG_OTA_FIRMWARE_SUCCESS",
                                    intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION_RESULT"));
                            return;
                        }
                        String message = "Update OTA Firmware - Failed!".concat(String.valueOf(result));
                        if (onGetBouquetListXml.onGetBouquetListXml
                                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                        }
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onUpgradeStatusHelpText("Update OTA Firmware failed");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onUpgradeStatus("MSG_OTA_FIRMWARE_FAILED",
                                null);
                        return;
                    }
                case 11:
                    {
                        // Forwards the action name, integer PARAM1 (0 when absent) and string
                        // PARAM2 to the generic onDongleGetIntegerData callback. The customer
                        // variation, tuner mode and CAS actions below follow the same pattern.
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_GET_OTA_FW_INFO",
                                intExtra, stringExtra);
                        return;
                    }
                case 12:
                    {
                        // The scan result also takes both payloads from that object, under the
                        // PARAM1 and PARAM2 keys, rather than from the intent.
                        onGetChannelListXml xml = onGetChannelListXml.onDongleCommunicationStatusHelpText();
                        String firstParam = (String) xml.onGetChannelListXml("EXTRA_NAME_STRING_PARAM1");
                        String secondParam = (String) xml.onGetChannelListXml("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onGetScanResultXml(firstParam, secondParam);
                        return;
                    }
                case 13:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onGetSignalStatus(stringExtra);
                        return;
                    }
                case 14:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onSwitchChannel(stringExtra);
                        return;
                    }
                case 15:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        // OTA status text goes to the same callback as the OTA progress text in
                        // case 10.
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onUpgradeStatusHelpText(stringExtra);
                        return;
                    }
                case 16:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        // The write error text from the extra is passed on unchanged as help text.
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText(stringExtra);
                        return;
                    }
                case 17:
                    {
                        // The listener call and the flag update sit in a try. A
                        // NullPointerException from the call leaves initUsbDongleCommunication
                        // false and logs the same text as the not-running branch. No other
                        // exception type is caught.
                        if (onDongleCommunicationStatus.onDongleCommunicationStatus(com.torroza.tv.dongle.dvb.sdk.security.onDongleCommunicationStatusHelpText.class)) {
                            try {
                                onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_SUCCESS_DONGLE_SERVICE_STARTED");
                                // Set after the listener call, so the flag becomes true only if
                                // that call returns normally.
                                onDongleCommunicationStatus.initUsbDongleCommunication = true;
                                return;
                            } catch (NullPointerException e) {
                                if (onGetBouquetListXml.onGetBouquetListXml
                                        && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("SecureChannelService is not running !");
                                }
                                onDongleCommunicationStatus.initUsbDongleCommunication = false;
                                return;
                            }
                        }
                        if (onGetBouquetListXml.onGetBouquetListXml
                                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("SecureChannelService is not running !");
                        }
                        onDongleCommunicationStatus.initUsbDongleCommunication = false;
                        return;
                    }
                case 18:
                    {
                        // Unlike the two-parameter actions, this passes a fixed 0 and reads its
                        // string from PARAM1, not PARAM2.
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_PRODUCTION_MODE",
                                0, stringExtra);
                        return;
                    }
                case 19:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_UPDATE_CHANNEL_LIST",
                                0, stringExtra);
                        return;
                    }
                case 20:
                    // No extras are read for this action or the next one. The listener gets 0 and
                    // an empty string.
                    onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_NEW_CHANNEL_EVENT",
                            0, "");
                    return;
                case 21:
                    onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_OTA_FIRMWARE_READY",
                            0, "");
                    return;
                case 22:
                    {
                        // Clears the flag only. The listener is not told.
                        onDongleCommunicationStatus.initUsbDongleCommunication = false;
                        return;
                    }
                case 23:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_GET_CUSTOMER_VARIATION",
                                intExtra, stringExtra);
                        return;
                    }
                case 24:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_CAS_MMI_TEXT",
                                0, stringExtra);
                        return;
                    }
                case 25:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_CAS_IMCL_TRANSMODE_ID",
                                intExtra, stringExtra);
                        return;
                    }
                case 26:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_CAS_IMCL_FORCE_TUNE",
                                intExtra, stringExtra);
                        return;
                    }
                case 27:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_CAS_IMCL_FORCE_REBOOT",
                                intExtra, stringExtra);
                        return;
                    }
                case 28:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_TUNER_SET_MODE",
                                intExtra, stringExtra);
                        return;
                    }
                case 29:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_CAS_IMCL_STB_PIN_RESET",
                                intExtra, stringExtra);
                        return;
                    }
                case 30:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY",
                                intExtra, stringExtra);
                        return;
                    }
                case 31:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE",
                                intExtra, stringExtra);
                        return;
                    }
                case 32:
                    {
                        if (onGetBouquetListXml.onGetBouquetListXml
                                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("CMD_CB_CAS_CG_FORCE_TUNE!");
                        }
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleGetIntegerData("CMD_CB_CAS_CG_FORCE_TUNE",
                                intExtra, stringExtra);
                        return;
                    }
                case 33:
                    if (onGetBouquetListXml.onGetBouquetListXml
                            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("MSG_COMMUNICATION_FAILED_USB_ERROR!");
                    }
                    // A USB error is acted on only while TorrozaDongleInit_2 is false:
                    // access$14500 runs first, then the listener is told. While the flag is true
                    // the error is only logged.
                    if (!onDongleCommunicationStatus.TorrozaDongleInit_2) {
                        TorrozaDongleInit.access$14500(onDongleCommunicationStatus);
                        onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_USB_ERROR");
                        return;
                    }
                    break;
                case 34:
                    if (onGetBouquetListXml.onGetBouquetListXml
                            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST!");
                    }
                    // These connection failures go to onDongleCommunicationStatus, while a USB
                    // error (33) goes to onDongleCommunicationStatusHelpText. Listeners therefore
                    // see the two groups on different callbacks.
                    onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST");
                    return;
                case 35:
                    if (onGetBouquetListXml.onGetBouquetListXml
                            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION!");
                    }
                    onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION");
                    return;
                case 36:
                    if (onGetBouquetListXml.onGetBouquetListXml
                            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION!");
                    }
                    onDongleCommunicationStatus.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION");
                    break;
                default:
                    break;
            }
        }
    }
}
