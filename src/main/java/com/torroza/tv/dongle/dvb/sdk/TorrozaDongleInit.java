package com.torroza.tv.dongle.dvb.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Holds the public message keys, status strings and tuner, scan and network codes, along with the
 * per-instance state fields.
 */
public class TorrozaDongleInit {

    /**
     * Each message key's value is its own constant name, so a key seen as text maps straight back
     * to its constant. Values must stay unique for that to hold.
     */
    public static final String MSG_CHINFO_XML_EMPTY      = "MSG_CHINFO_XML_EMPTY";
    public static final String MSG_CHLIST_XML_ERROR      = "MSG_CHLIST_XML_ERROR";
    public static final String MSG_CHINFO_XML_ERROR      = "MSG_CHINFO_XML_ERROR";
    public static final String MSG_BQLIST_XML_ERROR      = "MSG_BQLIST_XML_ERROR";
    public static final String MSG_CHLIST_EMPTY          = "MSG_CHLIST_EMPTY";
    public static final String MSG_BQLIST_EMPTY          = "MSG_BQLIST_EMPTY";
    public static final String MSG_CHEPG_XML_ERROR       = "MSG_CHEPG_XML_ERROR";
    public static final String MSG_CHEPG_DESC_XML_ERROR  = "MSG_CHEPG_DESC_XML_ERROR";
    public static final String MSG_CH_CHANGE_FTA         = "MSG_CH_CHANGE_FTA";
    public static final String MSG_CH_CHANGE_SUCCESS     = "MSG_CH_CHANGE_SUCCESS";
    public static final String MSG_CH_CHANGE_SCRAMBLED   = "MSG_CH_CHANGE_SCRAMBLED";
    public static final String MSG_UPGRADE_DONGLE_SUCCESS     = "MSG_UPGRADE_DONGLE_SUCCESS";
    public static final String MSG_UPGRADE_DONGLE_FW_START    = "MSG_UPGRADE_DONGLE_FW_START";
    public static final String MSG_UPGRADE_DONGLE_FW_IS_UP_TO_DATE = "MSG_UPGRADE_DONGLE_FW_IS_UP_TO_DATE";
    public static final String MSG_UPGRADE_DONGLE_FW_NEWER_THEN_SDK = "MSG_UPGRADE_DONGLE_FW_NEWER_THEN_SDK";
    public static final String MSG_UPGRADE_DONGLE_FOUND_NEW_FW = "MSG_UPGRADE_DONGLE_FOUND_NEW_FW";
    public static final String MSG_UPGRADE_DONGLE_FAILED      = "MSG_UPGRADE_DONGLE_FAILED";

    public static final String OTA_FIRMWARE_STATUS_WAIT_START     = "OTA_FIRMWARE_STATUS_WAIT_START";
    public static final String OTA_FIRMWARE_STATUS_WAIT_FILELIST  = "OTA_FIRMWARE_STATUS_WAIT_FILELIST";
    public static final String OTA_FIRMWARE_STATUS_TRANSFER       = "OTA_FIRMWARE_STATUS_TRANSFER";
    public static final String OTA_FIRMWARE_STATUS_DONE           = "OTA_FIRMWARE_STATUS_DONE";

    public static final String MSG_OTA_FIRMWARE_START       = "MSG_OTA_FIRMWARE_START";
    public static final String MSG_OTA_FIRMWARE_SUCCESS     = "MSG_OTA_FIRMWARE_SUCCESS";
    public static final String MSG_OTA_FIRMWARE_FAILED      = "MSG_OTA_FIRMWARE_FAILED";
    public static final String MSG_OTA_FIRMWARE_STOP        = "MSG_OTA_FIRMWARE_STOP";
    public static final String MSG_OTA_UPGRADE_DOWNLOADING_DATA = "MSG_OTA_UPGRADE_DOWNLOADING_DATA";
    public static final String MSG_OTA_UPGRADE_FLASHING         = "MSG_OTA_UPGRADE_FLASHING";
    public static final String MSG_OTA_UPGRADE_DONE_AND_RESTART = "MSG_OTA_UPGRADE_DONE_AND_RESTART";
    public static final String MSG_OTA_UPGRADE_FAILED           = "MSG_OTA_UPGRADE_FAILED";
    public static final String MSG_OTA_UPGRADE_NO_DATA_ON_TP    = "MSG_OTA_UPGRADE_NO_DATA_ON_TP";
    public static final String MSG_OTA_UPGRADE_WAITING_FOR_DATA = "MSG_OTA_UPGRADE_WAITING_FOR_DATA";

    public static final String UPDATE_DONGLE_STATUS_TRANSFER  = "UPDATE_DONGLE_STATUS_TRANSFER";
    public static final String UPDATE_DONGLE_STATUS_WRITE     = "UPDATE_DONGLE_STATUS_WRITE";
    public static final String UPDATE_DONGLE_STATUS_ERASE     = "UPDATE_DONGLE_STATUS_ERASE";
    public static final String UPDATE_DONGLE_STATUS_VERIFY    = "UPDATE_DONGLE_STATUS_VERIFY";
    public static final String UPDATE_DONGLE_STATUS_DONE      = "UPDATE_DONGLE_STATUS_DONE";

    public static final String MSG_TUNER_SCAN_SET         = "MSG_TUNER_SCAN_SET";
    public static final String MSG_TUNER_LNB_SET          = "MSG_TUNER_LNB_SET";
    public static final String MSG_TUNER_DISEQC_SET       = "MSG_TUNER_DISEQC_SET";
    public static final String MSG_TUNER_SATELLITE_SET    = "MSG_TUNER_SATELLITE_SET";
    public static final String MSG_TUNER_STATUS           = "MSG_TUNER_STATUS";
    public static final String MSG_TUNER_SCAN_COMPLETE    = "MSG_TUNER_SCAN_COMPLETE";
    public static final String MSG_TUNER_SCAN_IN_PROGRESS = "MSG_TUNER_SCAN_IN_PROGRESS";
    public static final String MSG_TUNER_SCAN_NO_LOCK     = "MSG_TUNER_SCAN_NO_LOCK";
    public static final String MSG_TUNER_SCAN_SCAN        = "MSG_TUNER_SCAN_SCAN";
    public static final String MSG_TUNER_SCAN_STANDBY     = "MSG_TUNER_SCAN_STANDBY";
    public static final String MSG_TUNER_SCAN_STOPPED     = "MSG_TUNER_SCAN_STOPPED";

    /* constant for communication status texts*/
    public static final String MSG_COMMUNICATION_SUCCESS   = "MSG_COMMUNICATION_SUCCESS";
    public static final String MSG_COMMUNICATION_FAILED    = "MSG_COMMUNICATION_FAILED";
    public static final String MSG_COMMUNICATION_NO_HDMI_CONNECTED = "MSG_COMMUNICATION_NO_HDMI_CONNECTED";
    public static final String MSG_COMMUNICATION_FAILED_USB_ERROR = "MSG_COMMUNICATION_FAILED_USB_ERROR";
    public static final String MSG_COMMUNICATION_FAILED_ADB_DEBUG = "MSG_COMMUNICATION_FAILED_ADB_DEBUG";
    public static final String MSG_COMMUNICATION_FAILED_ANDROID_EMULATOR = "MSG_COMMUNICATION_FAILED_ANDROID_EMULATOR";
    public static final String MSG_COMMUNICATION_FAILED_ANDROID_ROOT    = "MSG_COMMUNICATION_FAILED_ANDROID_ROOT";
    public static final String MSG_COMMUNICATION_CHECKING_SECURITY       = "MSG_COMMUNICATION_CHECKING_SECURITY";
    public static final String MSG_COMMUNICATION_AUTH_START              = "MSG_COMMUNICATION_AUTH_START";
    public static final String MSG_COMMUNICATION_AUTH_FAILED             = "MSG_COMMUNICATION_AUTH_FAILED";
    public static final String MSG_COMMUNICATION_SUCCESS_USB_EXIST       = "MSG_COMMUNICATION_SUCCESS_USB_EXIST";
    public static final String MSG_COMMUNICATION_SUCCESS_HDCP            = "MSG_COMMUNICATION_SUCCESS_HDCP";
    public static final String MSG_COMMUNICATION_FAILED_HDCP_UNPLUG      = "MSG_COMMUNICATION_FAILED_HDCP_UNPLUG";
    public static final String MSG_COMMUNICATION_FAILED_HDCP_VERSION     = "MSG_COMMUNICATION_FAILED_HDCP_VERSION";
    public static final String MSG_COMMUNICATION_SUCCESS_DONGLE_ATTACHED = "MSG_COMMUNICATION_SUCCESS_DONGLE_ATTACHED";
    public static final String MSG_COMMUNICATION_SUCCESS_DONGLE_SERVICE_STARTED = "MSG_COMMUNICATION_SUCCESS_DONGLE_SERVICE_STARTED";
    public static final String MSG_COMMUNICATION_DISPLAY_FACTORY_DEFAULT_WARN   = "MSG_COMMUNICATION_DISPLAY_FACTORY_DEFAULT_WARN";
    public static final String MSG_COMMUNICATION_FAILED_SDK_NOT_MATCH         = "MSG_COMMUNICATION_FAILED_SDK_NOT_MATCH";
    public static final String MSG_COMMUNICATION_FAILED_GET_DONGLE_INFO       = "MSG_COMMUNICATION_FAILED_GET_DONGLE_INFO";
    public static final String MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED       = "MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED";
    public static final String MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION = "MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION";
    public static final String MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION = "MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION";
    public static final String MSG_COMMUNICATION_FAILED_USB_NOT_EXIST        = "MSG_COMMUNICATION_FAILED_USB_NOT_EXIST";
    public static final String MSG_COMMUNICATION_FAILED_DONGLE_REMOVED       = "MSG_COMMUNICATION_FAILED_DONGLE_REMOVED";

    /**
     * Unlike the keys above, this value is not the constant's name. The string is "should_finish",
     * so matching on the text "CLOSE_APP" will not find it.
     */
    public static final String CLOSE_APP      = "should_finish";

    private static TorrozaDongleInit TorroZaDongleInitListener_2;
    private boolean initUsbDongleCommunication;
    private boolean isServicesRunning;

    /**
     * This is the only volatile field, so a write from one thread is seen by reads on other
     * threads without locking.
     */
    volatile com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener onUpgradeStatusHelpText;

    private onDongleCommunicationStatusHelpText onDongleUpgradeStatusHelpText;

    /**
     * These are created with each instance before any constructor body runs. Being final, they are
     * never replaced.
     */
    private final com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml onGetAboutDongleXml = new com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml();
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText onGetSignalStatus = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText();
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData onDongleUpgradeStatus = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData();
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus onGetScanResultXml = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus();
    /**
     * Final with no initializer, so every constructor must assign these exactly once or the class
     * does not compile. The same holds for the listener, receivers and intents below.
     */
    private final SharedPreferences onGetChannelExtInfoXml;
    private final SharedPreferences.Editor onGetChannelInfoXml_2;
    /**
     * false is already the default for a boolean field, so this initializer changes nothing.
     */
    private boolean onSwitchChannel = false;
    private boolean TorrozaDongleInit_2;
    private boolean getPackageName;

    /**
     * Each hex value equals the decimal number in its name, e.g. 0x1ADB = 6875 and 0xBB8 = 3000. A
     * new entry must keep that match.
     */
    public static final int TUNER_SR_6875 = 0x1ADB;
    public static final int TUNER_SR_6952 = 0x1B28;
    public static final int TUNER_SR_3000 = 0xBB8;
    public static final int TUNER_SR_5000 = 0x1388;
    public static final int TUNER_SR_5057 = 0x13C1;
    public static final int TUNER_SR_5360 = 0x14F0;
    public static final int TUNER_SR_5361 = 0x14F1;
    public static final int TUNER_SR_6900 = 0x1AF4;
    public static final int TUNER_SR_7019 = 0x1B6B;

    /**
     * The code is not always the name divided by 1000. 8000 gives 0x08 and 5000 gives 0x05, but
     * 1712 gives 0x01, so take values from here rather than computing them.
     */
    public static final int TUNER_BW_1712 = 0x01;
    public static final int TUNER_BW_5000 = 0x05;
    public static final int TUNER_BW_6000 = 0x06;
    public static final int TUNER_BW_7000 = 0x07;
    public static final int TUNER_BW_8000 = 0x08;

    /**
     * QAM orders run 0 to 4 in increasing size, from 16 at 0 to 256 at 4.
     */
    public static final int TUNER_MODE_QAM_16  = 0x00;
    public static final int TUNER_MODE_QAM_32  = 0x01;
    public static final int TUNER_MODE_QAM_64  = 0x02;
    public static final int TUNER_MODE_QAM_128 = 0x03;
    public static final int TUNER_MODE_QAM_256 = 0x04;

    /**
     * TUNER_MODE_NONE and TUNER_MODE_S2_QPSK are both 0, so a received 0 cannot tell them apart,
     * and one switch cannot use both as case labels because Java rejects duplicate case values.
     */
    public static final int TUNER_MODE_NONE = 0;
    public static final int TUNER_MODE_S2_QPSK = 0; // QPSK
    public static final int TUNER_MODE_S2_8PSK = 1; // 8PSK
    public static final int TUNER_MODE_S2_16APSK = 2; // 16APSK
    public static final int TUNER_MODE_S2_32APSK = 3; // 32APSK

    /**
     * These reuse 0 and 1, which the QAM and S2 mode sets also use, so a mode number only has
     * meaning together with the type it was chosen for.
     */
    public static final int TUNER_MODE_IPTV_UDP = 0;
    public static final int TUNER_MODE_IPTV_RTP = 1;

    /**
     * These values are strings without the DVBS_ prefix, and the 22 kHz ones begin with "22".
     */
    public static final String DVBS_POL_H    = "POL_H";
    public static final String DVBS_POL_V    = "POL_V";
    public static final String DVBS_POL_ON   = "POL_ON";
    public static final String DVBS_POL_OFF  = "POL_OFF";
    public static final String DVBS_KHZ_ON   = "22KHZ_ON";
    public static final String DVBS_KHZ_OFF  = "22KHZ_OFF";
    public static final String DVBS_KHZ_AUTO = "22KHZ_AUTO";
    public static final String DVBS_EAST     = "EAST";
    public static final String DVBS_WEST     = "WEST";

    //audio output mode
    public static final int AUDIO_OUTPUT_MODE_UNSET = 0;
    public static final int AUDIO_OUTPUT_MODE_STEREO = 1;
    public static final int AUDIO_OUTPUT_MODE_LEFT = 3;
    public static final int AUDIO_OUTPUT_MODE_RIGHT = 4;

    //order by lcn or generic
    public static final int ORDER_BY_LCN = 0x0;
    public static final int ORDER_BY_GENERIC = 0x1;

    //searching range
    public static final int SEARCH_RANGE_ALL = 0x0;
    public static final int SEARCH_RANGE_FTA = 0x1;
    public static final int SEARCH_RANGE_SCRAMBLED = 0x2;

    //autosort
    public final static int SORT_BY_MANUAL = 0x0;
    public final static int SORT_BY_AUTO_FIRST = 0x1;
    public final static int SORT_BY_AUTO_LAST = 0x2;

    //lnb test type
    public static final int LNB_TEST_0V_22KHZ_OFF = 0;
    public static final int LNB_TEST_13V_22KHZ_OFF = 1;
    public static final int LNB_TEST_13V_22KHZ_ON = 2;
    public static final int LNB_TEST_18V_22KHZ_ON = 3;
    public static final int LNB_TEST_18V_22KHZ_OFF = 4;

    //diseqc port
    public static final int DVBS_DISEQC_DIRECT = 0;
    public static final int DVBS_DISEQC_PORTA = 1;
    public static final int DVBS_DISEQC_PORTB = 2;
    public static final int DVBS_DISEQC_PORTC = 3;
    public static final int DVBS_DISEQC_PORTD = 4;

    //hw acceleration
    public static final int HW_ACCELERATION_DISABLED = 0x0;
    public static final int HW_ACCELERATION_DECODING = 0x1;
    public static final int HW_ACCELERATION_FULL = 0x2;

    // dvb/iptv type
    public static final int TYPE_DVB_C_ANNEX_AC = 0x0;
    public static final int TYPE_DVB_C_ANNEX_B  = 0x1;
    public static final int TYPE_DVB_T          = 0x2;
    public static final int TYPE_DVB_T2         = 0x3;
    public static final int TYPE_DVB_S2         = 0x4;
    public static final int TYPE_ISDB_T         = 0x5;
    public static final int TYPE_IPTV           = 0x6;

    //auto scan type
    public static final int SCAN_TYPE_MANUAL     = 0x0;
    public static final int SCAN_TYPE_AUTOMATIC  = 0x1;
    public static final int SCAN_TYPE_NETWORK    = 0x2;
    public static final int SCAN_TYPE_HALT       = 0x3;
    public static final int SCAN_TYPE_MULTICAST  = 0x4;
    public static final int SCAN_TYPE_OTT        = 0x5;

    //iptv network communication values
    public final static int TCP_NETWORK_DONGLE_PORT = 8802;
    public final static int UDP_NETWORK_DONGLE_PORT = 8800;

    private final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onGetChannelBouquetListXml;

    Context onUpgradeStatus;


    public static final String COMMUNICATION_PERMISSION_OK = "COMMUNICATION_PERMISSION_OK";
    public static final String COMMUNICATION_PERMISSION_ERROR_CLAIM_INTERFACE = "COMMUNICATION_PERMISSION_ERROR_CLAIM_INTERFACE";
    public static final String COMMUNICATION_PERMISSION_DONGLE_OCCUPIED = "COMMUNICATION_PERMISSION_DONGLE_OCCUPIED";
    public static final String COMMUNICATION_PERMISSION_ERROR = "COMMUNICATION_PERMISSION_ERROR";

    private final BroadcastReceiver getInstance;
    private final BroadcastReceiver initNetworkDongleCommunication ;
    private final TorroZaDongleInitListener onGetChannelEpgXml;

    private final Intent onDongleCommunicationStatusHelpText_3;
    private final Intent onDongleGetIntegerData_3;
    private final Intent onGetBouquetListXml_2;
    private final Intent onDongleCommunicationStatus_3;
    private final Intent onGetChannelListXml_2;
}
