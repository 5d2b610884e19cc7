package com.torroza.tv.dongle.dvb.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

/**
 * Turns SDK calls into local broadcasts. Each carries an int command under EXTRA_NAME_INT_CMD plus
 * parameters, and the action string picks the receiving service.
 */
public class TorrozaDongleInit {
    Context onUpgradeStatus;

    /**
     * volatile, so a listener assigned on one thread is seen by callbacks running on another.
     * Every start method and status callback dereferences it, so it must be set before any of them
     * runs.
     */
    volatile com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener onUpgradeStatusHelpText;
    private onDongleCommunicationStatusHelpText onDongleUpgradeStatusHelpText;
    /**
     * Once true, b_ broadcasts every intent and onSwitchChannel no longer matters.
     */
    private boolean isServicesRunning;
    private boolean onSwitchChannel = false;
    private final SharedPreferences onGetChannelExtInfoXml;

    /**
     * Creates the USB helper and registers its callbacks; it must run before sendOTAModeNVersions.
     * onSwitchChannel is set only when the helper returns true right after registration, and from
     * then on b_ holds intents back until isServicesRunning becomes true.
     */
    private void onDongleCommunicationStatusHelpText() {
        // The trace only runs when both static flags are true. The same check guards the trace in
        // each public command.
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("openUsbCommunication");
        }
        onDongleUpgradeStatusHelpText = new onDongleCommunicationStatusHelpText(this.onUpgradeStatus);
        onDongleUpgradeStatusHelpText.onGetChannelListXml(
                new onDongleCommunicationStatus() {
                    @Override
                    public final void onDongleCommunicationStatus(byte[] data) {
                    }

                    @Override
                    public final void onDongleCommunicationStatusHelpText(String status) {
                        String message = "onGetData : ".concat(String.valueOf(status));
                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                        }
                        if (status.equals("COMMUNICATION_PERMISSION_OK")) {
                            TorrozaDongleInit.access$14600(TorrozaDongleInit.this);
                        } else if (status.equals("COMMUNICATION_PERMISSION_ERROR")) {
                            onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("COMMUNICATION_PERMISSION_ERROR");
                        } else if (status.equals("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST")) {
                            // Both USB presence results go through onDongleCommunicationStatus,
                            // while the permission and connection failures go through
                            // onDongleCommunicationStatusHelpText.
                            onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST");
                        } else if (status.equals("MSG_COMMUNICATION_SUCCESS_USB_EXIST")) {
                            onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_SUCCESS_USB_EXIST");
                        } else if (status.equals("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION")) {
                            onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION");
                        }
                    }

                    @Override
                    public final void onDongleGetIntegerData(byte[] data, byte[] extra) {
                    }

                    @Override
                    public final void onGetChannelListXml(byte[] data) {
                    }
                });
        if (this.onDongleUpgradeStatusHelpText.onDongleCommunicationStatus()) {
            this.onSwitchChannel = true;
        }
    }

    /**
     * The caller chooses the action here, while the int helpers below always use
     * ACTION_MSG_TO_DONGLE_COM_SERVICE.
     */
    private void TorroZaDongleInitListener(String actionCommand, int command, String param) {
        Intent intent = new Intent();
        intent.setAction(actionCommand);
        intent.putExtra("EXTRA_NAME_INT_CMD", command);
        intent.putExtra("EXTRA_NAME_STRING_PARAM1", param);
        b_(intent);
    }

    /**
     * The int-parameter path with a fixed action, used by the channel XML getters and stopDVBScan.
     */
    final void onGetChannelListXml(int command, int param) {
        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", command);
        intent.putExtra("EXTRA_NAME_INT_PARAM1", param);
        b_(intent);
    }

    private void onDongleCommunicationStatusHelpText(int command, int param1, int param2) {
        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", command);
        intent.putExtra("EXTRA_NAME_INT_PARAM1", param1);
        intent.putExtra("EXTRA_NAME_INT_PARAM2", param2);
        b_(intent);
    }

    private void a_(String actionCommand, int command, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(actionCommand);
        intent.putExtra("EXTRA_NAME_INT_CMD", command);
        intent.putExtra("EXTRA_NAME_BUNDLE_PARAM1", bundle);
        b_(intent);
    }

    // While the services are not yet running and a switch is pending, the intent is not broadcast
    private void b_(Intent intent) {
        // isServicesRunning wins: once it is true, every intent is broadcast whatever
        // onSwitchChannel holds. On the held-back path the intent itself is not passed on to
        // onDongleGetIntegerData().
        if (this.isServicesRunning) {
            LocalBroadcastManager.getInstance(this.onUpgradeStatus).sendBroadcast(intent);
        } else if (this.onSwitchChannel) {
            onDongleGetIntegerData();
        } else {
            LocalBroadcastManager.getInstance(this.onUpgradeStatus).sendBroadcast(intent);
        }
    }

    private void onGetChannelExtInfoXml() {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("startSecurityAuthenticate");
        }
        // The listener is told the step has started before the request is broadcast.
        onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_AUTH_START");
        Intent intent = new Intent();
        intent.setPackage(onUpgradeStatus.getPackageName());
        intent.setAction("ACTION_MSG_TO_SECURE_CH_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 301);
        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_SEC_CH_START_AUTH");
        // Sent straight through LocalBroadcastManager rather than b_, so it goes out even while b_
        // is holding intents back. The firmware, OTA and firmware-info methods below send the same
        // way.
        LocalBroadcastManager.getInstance(this.onUpgradeStatus).sendBroadcast(intent);
    }

    public void startUpdateDongleFromFile(String filePath) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("startUpdateDongleFromFile");
        }
        onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FW_START");
        Intent intent = new Intent();
        intent.setPackage(onUpgradeStatus.getPackageName());
        intent.setAction("ACTION_MSG_TO_UPDATE_DONGLE_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 400);
        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_UPDATE_DONGLE_START");
        intent.putExtra("EXTRA_NAME_STRING_PARAM1", filePath);
        LocalBroadcastManager.getInstance(this.onUpgradeStatus).sendBroadcast(intent);
    }

    public void startOTAFirmware() {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("startOTAFirmware");
        }
        onUpgradeStatusHelpText.onUpgradeStatusHelpText("MSG_OTA_FIRMWARE_START");
        Intent intent = new Intent();
        intent.setPackage(onUpgradeStatus.getPackageName());
        intent.setAction("ACTION_MSG_TO_OTA_FIRMWARE_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 600);
        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_OTA_FIRMWARE");
        LocalBroadcastManager.getInstance(this.onUpgradeStatus).sendBroadcast(intent);
    }

    public void startOTAFirmware(Uri usbRootUri) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("startOTAFirmware:usbRootUri");
        }
        this.onUpgradeStatusHelpText.onUpgradeStatusHelpText("MSG_OTA_FIRMWARE_START");
        Intent intent = new Intent();
        intent.setPackage(this.onUpgradeStatus.getPackageName());
        intent.setAction("ACTION_MSG_TO_OTA_FIRMWARE_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 601);
        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_OTA_FIRMWARE");
        // usbRootUri must not be null, because toString is called on it. Apart from that, this
        // differs from startOTAFirmware() only in sending command 601 instead of 600.
        intent.putExtra("EXTRA_NAME_STRING_PARAM1", usbRootUri.toString());
        LocalBroadcastManager.getInstance(this.onUpgradeStatus).sendBroadcast(intent);
    }

    public void stopOTAFirmware() {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("stopOTAFirmware");
        }
        this.onUpgradeStatusHelpText.onUpgradeStatusHelpText("MSG_OTA_FIRMWARE_STOP");
        Intent intent = new Intent();
        intent.setPackage(this.onUpgradeStatus.getPackageName());
        intent.setAction("ACTION_MSG_TO_OTA_FIRMWARE_SERVICE");
        // Unlike the start commands, stop carries no callback action extra.
        intent.putExtra("EXTRA_NAME_INT_CMD", 602);
        LocalBroadcastManager.getInstance(this.onUpgradeStatus).sendBroadcast(intent);
    }

    /**
     * Packs the OTA mode and two versions into one USB command and hands it to the helper instead
     * of broadcasting it. The payload is 16 bytes: six fixed bytes, version1 big-endian with its
     * top bit given over to the OTA flag, version1Ext, all four bytes of version2, then
     * version2Ext. Only the low 8 bits of each Ext value survive the cast.
     */
    public void sendOTAModeNVersions(int otaMode, int version1, int version1Ext, int version2, int version2Ext) {
        // Example: otaMode 1 and version1 0x01020304 give 0x81 0x02 0x03 0x04, because the
        // 0x7f000000 mask clears bit 31 of version1 and a nonzero otaMode sets 0x80. With otaMode
        // 0 the first byte is just 0x01.
        onDongleCommunicationStatusHelpText helper = this.onDongleUpgradeStatusHelpText;
        // USB command block ("USBC") followed by the "APIX" payload
        byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(
                new byte[]{85, 83, 66, 67, -96, -53, 3, 55, 0, 0, 0, 0, 0, 0, 16},
                new byte[]{-6, 65, 80, 73, 88, 12, (byte) ((otaMode != 0 ? 128 : 0) | (0x7f000000 & version1) >> 24),
                        (byte) (version1 >> 16), (byte) (version1 >> 8), (byte) version1, (byte) version1Ext,
                        (byte) (version2 >> 24), (byte) (version2 >> 16), (byte) (version2 >> 8), (byte) version2,
                        (byte) version2Ext});
        com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(command);
        boolean debugEnabled = onGetBouquetListXml.TorroZaDongleInitListener_2;
        // The helper is only assigned by onDongleCommunicationStatusHelpText(), so calling this
        // before that method has run throws NullPointerException here.
        helper.c_(command, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
    }

    public void startGetOTAFirmwareInfo() {
        Intent intent = new Intent();
        intent.setPackage(this.onUpgradeStatus.getPackageName());
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 712);
        LocalBroadcastManager.getInstance(this.onUpgradeStatus).sendBroadcast(intent);
    }

    public void getChannelBouquetListXml(int USER_bouquetIndex) {
        onGetChannelListXml(708, USER_bouquetIndex);
    }

    @Deprecated
    public void getChannelInfoXml(int USER_ch_id) {
        onGetChannelListXml(701, USER_ch_id);
    }

    @Deprecated
    public void getChannelEpgXml(int USER_ch_id) {
        onGetChannelListXml(702, USER_ch_id);
    }

    @Deprecated
    public void getChannelExtendedInfoXml(int USER_getChnType, int USER_channelId) {
        onDongleCommunicationStatusHelpText(706, USER_getChnType, USER_channelId);
    }

    public void startAutomaticDVBTScan(int searchRange, int orderBy, int sortMode) {
        String setSearchType = "auto";
        this.onDongleGetIntegerData(TunerType.DVBTT.getTunerType(), 0, 0, 0, 0, setSearchType, 0, searchRange, orderBy, sortMode);
    }

    /**
     * Same as the three-argument overload, which sends bandwidth 0.
     */
    public void startAutomaticDVBTScan(int searchRange, int orderBy, int sortMode, int setBw) {
        onDongleGetIntegerData(TunerType.DVBTT.getTunerType(), 0, setBw, 0, 0, "auto", 0, searchRange, orderBy, sortMode);
    }

    public void startAutomaticDVBCScan(TunerType setTunerType, int setTunerMode, int setSr, int searchRange, int orderBy) {
        // DVB-C scans always send bandwidth 0 and sortMode 0, and the symbol rate comes from the
        // caller.
        onDongleGetIntegerData(setTunerType.getTunerType(), setTunerMode, 0, setSr, 0, "auto", 0, searchRange, orderBy, 0);
    }

    public void startManualDVBTScan(int setFreq, int setBw, boolean networkScan, int searchRange, int orderBy, int sortMode) {
        String setSearchType = "manual";
        // A network scan replaces the manual search type, so only one of the two can be sent.
        if (networkScan) {
            setSearchType = "network";
        }
        onDongleGetIntegerData(TunerType.DVBTT.getTunerType(), 0, setBw, 0, setFreq, setSearchType, 0, searchRange, orderBy, sortMode);
    }

    public void startManualDVBCScan(TunerType setTunerType, int setFreq, int setTunerMode, int setSr, boolean networkScan, int searchRange, int orderBy) {
        String setSearchType = "manual";
        if (networkScan) {
            setSearchType = "network";
        }
        onDongleGetIntegerData(setTunerType.getTunerType(), setTunerMode, 0, setSr, setFreq, setSearchType, 0, searchRange, orderBy, 0);
    }

    public void startManualIPTVScan(int multicastProtocol, String multicastAddress, int multicastPort) {
        Bundle bundle = new Bundle();
        bundle.putInt("multicastProtocol", multicastProtocol);
        bundle.putString("multicastAddress", multicastAddress);
        bundle.putInt("multicastPort", multicastPort);
        Intent resetIntent = new Intent();
        resetIntent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        resetIntent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(resetIntent);
        Intent tunerIntent = new Intent();
        tunerIntent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        tunerIntent.putExtra("EXTRA_NAME_INT_CMD", 208);
        b_(tunerIntent);
        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE", 711, bundle);
    }

    public void startOtaDVBCScan(TunerType setTunerType, int setFreq, int setTunerMode, int setSr, int setPid) {
        // OTA scans send searchRange, orderBy and sortMode as 0, and setPid is passed through
        // unchanged.
        onDongleGetIntegerData(setTunerType.getTunerType(), setTunerMode, 0, setSr, setFreq, "ota", setPid, 0, 0, 0);
    }

    public void startOtaDVBTScan(int setFreq, int setBw, int setPid) {
        onDongleGetIntegerData(TunerType.DVBTT.getTunerType(), 0, setBw, 0, setFreq, "ota", setPid, 0, 0, 0);
    }

    public void startManualDVBS2Scan(String satName, String lnbPower, String signalKhz, String satPos, int satLongitude, String polarity, int srInKhz, int freqInKhz, int lnb1, int lnb2, int centerFreq, int diseqc11, int searchRange, int orderBy, boolean networkScan) {
        Bundle bundle = new Bundle();
        bundle.putString("setSearchType", "manual");
        bundle.putString("SatName", satName);
        bundle.putString("polarity", polarity);
        bundle.putString("lnbPower", lnbPower);
        bundle.putString("signalKhz", signalKhz);
        bundle.putString("satPos", satPos);
        bundle.putInt("satLongitude", satLongitude);
        bundle.putInt("srInKhz", srInKhz);
        bundle.putInt("freqInKhz", freqInKhz);
        bundle.putInt("LNB1", lnb1);
        bundle.putInt("LNB2", lnb2);
        bundle.putInt("centerFreq", centerFreq);
        // unicableSAT, bandFreq, diseqc12 and usals1 to usals4 are always 0 from this API. Of
        // these switch settings, only diseqc11 comes from the caller.
        bundle.putInt("unicableSAT", 0);
        bundle.putInt("bandFreq", 0);
        bundle.putInt("diseqc11", diseqc11);
        bundle.putInt("diseqc12", 0);
        bundle.putInt("usals1", 0);
        bundle.putInt("usals2", 0);
        bundle.putInt("usals3", 0);
        bundle.putInt("usals4", 0);
        bundle.putInt("searchRange", searchRange);
        bundle.putInt("orderBy", orderBy);
        bundle.putInt("sortMode", 0);
        bundle.putBoolean("networkScan", networkScan);
        Intent resetIntent = new Intent();
        resetIntent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        resetIntent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(resetIntent);
        Intent tunerIntent = new Intent();
        tunerIntent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        tunerIntent.putExtra("EXTRA_NAME_INT_CMD", 208);
        b_(tunerIntent);
        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE", 710, bundle);
    }

    public void startManualDVBS2Scan(String satName, String lnbPower, String signalKhz, String satPos, int satLongitude, int srInKhz, int freqInKhz, int lnb1, int lnb2, int centerFreq, int diseqc11, int searchRange, int orderBy, boolean networkScan) {
        startManualDVBS2Scan(satName, lnbPower, signalKhz, satPos, satLongitude, lnbPower, srInKhz, freqInKhz, lnb1, lnb2, centerFreq, diseqc11, searchRange, orderBy, networkScan);
    }

    /**
     * Automatic satellite scan: frequency and symbol rate are sent as 0 and lnbPower is fixed to
     * POL_ON. The manual overload takes all three from the caller.
     */
    public void startAutomaticDVBS2Scan(String satName, String polarity, String signalKhz, String satPos, int satLongitude, int lnb1, int lnb2, int centerFreq, int diseqc11, int searchRange, int orderBy, boolean networkScan) {
        String str = "auto";
        Bundle bundle = new Bundle();
        bundle.putString("setSearchType", str);
        bundle.putString("SatName", satName);
        bundle.putString("polarity", polarity);
        bundle.putString("lnbPower", "POL_ON");
        bundle.putString("signalKhz", signalKhz);
        bundle.putString("satPos", satPos);
        bundle.putInt("satLongitude", satLongitude);
        bundle.putInt("srInKhz", 0);
        bundle.putInt("freqInKhz", 0);
        bundle.putInt("LNB1", lnb1);
        bundle.putInt("LNB2", lnb2);
        bundle.putInt("centerFreq", centerFreq);
        bundle.putInt("unicableSAT", 0);
        bundle.putInt("bandFreq", 0);
        bundle.putInt("diseqc11", diseqc11);
        bundle.putInt("diseqc12", 0);
        bundle.putInt("usals1", 0);
        bundle.putInt("usals2", 0);
        bundle.putInt("usals3", 0);
        bundle.putInt("usals4", 0);
        bundle.putInt("searchRange", searchRange);
        bundle.putInt("orderBy", orderBy);
        bundle.putInt("sortMode", 0);
        bundle.putBoolean("networkScan", networkScan);
        Intent resetIntent = new Intent();
        resetIntent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        resetIntent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(resetIntent);
        Intent tunerIntent = new Intent();
        tunerIntent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        tunerIntent.putExtra("EXTRA_NAME_INT_CMD", 208);
        b_(tunerIntent);
        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE", 710, bundle);
    }

    /**
     * Shared by the DVB-T, DVB-C and OTA scans. Any field that a tuner type does not use is sent
     * as 0.
     */
    private void onDongleGetIntegerData(int tunerType, int setTunerMode, int setBw, int setSr, int setFreq, String setSearchType, int setPid, int searchRange, int orderBy, int sortMode) {
        Bundle bundle = new Bundle();
        bundle.putInt("setTunerType", tunerType);
        bundle.putInt("setTunerMode", setTunerMode);
        bundle.putInt("setBw", setBw);
        bundle.putInt("setSr", setSr);
        bundle.putInt("setFreq", setFreq);
        bundle.putString("setSearchType", setSearchType);
        bundle.putInt("setPid", setPid);
        bundle.putInt("searchRange", searchRange);
        bundle.putInt("orderBy", orderBy);
        bundle.putInt("sortMode", sortMode);
        // Every scan sends 901, then 208, then its own scan command with the bundle, all in that
        // order and all through b_. So while b_ holds intents back, none of the three reaches the
        // receiver.
        Intent resetIntent = new Intent();
        resetIntent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        resetIntent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(resetIntent);
        Intent tunerIntent = new Intent();
        tunerIntent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        tunerIntent.putExtra("EXTRA_NAME_INT_CMD", 208);
        b_(tunerIntent);
        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE", 703, bundle);
    }

    public void setDVBTunerType(String rxModeType) {
        TorroZaDongleInitListener("ACTION_MSG_TO_DONGLE_COM_SERVICE", 128, rxModeType);
    }

    public void stopDVBScan() {
        // Always sends 3 as the parameter with command 704.
        onGetChannelListXml(704, 3);
    }
}
