/*
 * Defines the shared vocabulary for messages passed between applications and the dongle services:
 * String constants name intent actions, callback actions and extra keys, and int constants name
 * command codes, result codes and IMCL identifiers. Int command codes are grouped by hundreds
 * (100s tuner, 200s CAS, 300s secure channel, 500s production, 600s OTA firmware, 700s service
 * list, 800s channel change, 900s UI and player). No two int CMD_ codes in the class share a
 * value, so a receiver can switch on the code alone. Only the values travel between applications,
 * so both ends must be built against the same values.
 */
package com.torroza.tv.dongle.dvb.sdk.utils;

// ----------------------------------------------------------------------
// Dongle param and command values for CMD / CB between applications
// CMD is from caller, CB is callback result.
// ----------------------------------------------------------------------
public class ServiceListCommands {

    // Dongle API Server
    static public final String ACTION_MSG_TO_DONGLE_COM_SERVICE = "ACTION_MSG_TO_DONGLE_COM_SERVICE";
    /**
     * Like every ACTION_ constant in this class, its value spells out its own name, so a
     * receiver's filter must use exactly this string.
     */
    static public final String ACTION_MSG_TO_UPDATE_DONGLE_SERVICE = "ACTION_MSG_TO_UPDATE_DONGLE_SERVICE";

    static public final String ACTION_MSG_TO_DONGLE_INIT = "ACTION_MSG_TO_DONGLE_INIT";
    static public final String ACTION_MSG_TO_DONGLE_VIDEO_VIEW = "ACTION_MSG_TO_DONGLE_VIDEO_VIEW";

    // CAS (Conditional Access System)
    static public final String ACTION_CAS_SERVICE_STARTED = "ACTION_CAS_SERVICE_STARTED";
    /**
     * Paired with ACTION_CAS_SERVICE_STARTED above; the Secure Channel constants below repeat the
     * same STARTED and MSG_TO pairing.
     */
    static public final String ACTION_MSG_TO_CAS_SERVICE = "ACTION_MSG_TO_CAS_SERVICE";

    // Secure Channel
    static public final String ACTION_SECURE_CH_SERVICE_STARTED = "ACTION_SECURE_CH_SERVICE_STARTED";
    static public final String ACTION_MSG_TO_SECURE_CH_SERVICE = "ACTION_MSG_TO_SECURE_CH_SERVICE";

    // OTA Firmware Installer
    static public final String ACTION_MSG_TO_OTA_FIRMWARE_SERVICE = "ACTION_MSG_TO_OTA_FIRMWARE_SERVICE";

    // callback
    static public final String	ACTION_EPG_READY			= "ACTION_EPG_READY";					///< EPG ready callback action
    static public final String	ACTION_EPG_EXT_READY			= "ACTION_EPG_EXT_READY";			///< EPG extra info ready callback action
    static public final String	ACTION_CHLIST_READY			= "ACTION_CHLIST_READY";				///< Channel List ready callback action

    /**
     * The value is ACTION_ALL_SERVICE_STOPPED, not the constant's own name, so code that matches
     * the literal string must use that value.
     */
    static public final String CMD_CB_ALL_SERVICE_STOPPED = "ACTION_ALL_SERVICE_STOPPED";
    /**
     * Seven of these nine CAS callback strings share their name with an int CMD_CAS_ code further
     * down, e.g. CMD_CAS_IMCL_FORCE_TUNE = 211; MAILBOX_EXTRA_EMERGENCY_HIDE and MMI_TEXT have no
     * int counterpart.
     */
    static public final String CMD_CB_CAS_CG_FORCE_TUNE = "CMD_CB_CAS_CG_FORCE_TUNE";
    static public final String CMD_CB_CAS_IMCL_FORCE_REBOOT = "CMD_CB_CAS_IMCL_FORCE_REBOOT";
    static public final String CMD_CB_CAS_IMCL_FORCE_TUNE = "CMD_CB_CAS_IMCL_FORCE_TUNE";
    static public final String CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY = "CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY";
    static public final String CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE = "CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE";
    static public final String CMD_CB_CAS_IMCL_OSD_EXTRA_MSG = "CMD_CB_CAS_IMCL_OSD_EXTRA_MSG";
    static public final String CMD_CB_CAS_IMCL_STB_PIN_RESET = "CMD_CB_CAS_IMCL_STB_PIN_RESET";
    static public final String CMD_CB_CAS_IMCL_TRANSMODE_ID = "CMD_CB_CAS_IMCL_TRANSMODE_ID";
    static public final String CMD_CB_CAS_MMI_TEXT = "CMD_CB_CAS_MMI_TEXT";

    static public final String CMD_CB_CHANGE_CHANNEL = "CMD_CB_CHANGE_CHANNEL";
    static public final String CMD_CB_GET_ABOUT_DONGLE_INFO = "CMD_CB_GET_ABOUT_DONGLE_INFO";
    static public final String CMD_CB_GET_OTA_FW_INFO = "CMD_CB_GET_OTA_FW_INFO";
    /**
     * The six CMD_CB_GET_..._XML strings share names with the int CMD_GET_..._XML codes 700 to 702
     * and 706 to 708, e.g. CMD_GET_CHLIST_XML = 700.
     */
    static public final String CMD_CB_GET_BQ_LIST_XML = "CMD_CB_GET_BQ_LIST_XML";
    static public final String CMD_CB_GET_CHEPG_EVENT_XML = "CMD_CB_GET_CHEPG_EVENT_XML";
    static public final String CMD_CB_GET_CHEPG_XML = "CMD_CB_GET_CHEPG_XML";
    static public final String CMD_CB_GET_CHINFO_XML = "CMD_CB_GET_CHINFO_XML";
    static public final String CMD_CB_GET_CHLIST_XML = "CMD_CB_GET_CHLIST_XML";
    /**
     * The value drops GET_ and reads CMD_CB_CH_BQ_LIST_XML, so unlike its neighbours it does not
     * match the constant's name.
     */
    static public final String CMD_CB_GET_CH_BQ_LIST_XML = "CMD_CB_CH_BQ_LIST_XML";
    static public final String CMD_CB_GET_CUSTOMER_VARIATION = "CMD_CB_GET_CUSTOMER_VARIATION";

    /**
     * Shares its name with the int CMD_GET_SIGNAL_STATUS = 705.
     */
    static public final String CMD_CB_GET_SIGNAL_STATUS = "CMD_CB_GET_SIGNAL_STATUS";

    static public final String CMD_CB_NEW_CHANNEL_EVENT = "CMD_CB_NEW_CHANNEL_EVENT";
    static public final String CMD_CB_OTA_FIRMWARE_INFO = "CMD_CB_OTA_FIRMWARE_INFO";
    static public final String CMD_CB_OTA_FIRMWARE_READY = "CMD_CB_OTA_FIRMWARE_READY";
    static public final String CMD_CB_OTA_STATUS = "CMD_CB_OTA_STATUS";
    static public final String CMD_CB_PRODUCTION_MODE = "CMD_CB_PRODUCTION_MODE";

    static public final String CMD_CB_START_SCAN_RESULT = "CMD_CB_START_SCAN_RESULT";
    /**
     * Separate strings for the DVB and IPTV result types let a listener tell the two apart by
     * action value alone.
     */
    static public final String CMD_CB_START_SCAN_RESULT_TYPE_DVB = "CMD_CB_START_SCAN_RESULT_TYPE_DVB";
    static public final String CMD_CB_START_SCAN_RESULT_TYPE_IPTV = "CMD_CB_START_SCAN_RESULT_TYPE_IPTV";
    static public final String CMD_CB_START_SCAN_STATUS = "CMD_CB_START_SCAN_STATUS";
    static public final String CMD_CB_STOP_SCAN_RESULT = "CMD_CB_STOP_SCAN_RESULT";
    static public final String CMD_CB_TUNER_SET_MODE = "CMD_CB_TUNER_SET_MODE";
    static public final String CMD_CB_UPDATE_CHANNEL_LIST = "CMD_CB_UPDATE_CHANNEL_LIST";
    static public final String CMD_CB_UPDATE_CHANNEL_LIST_START = "CMD_CB_UPDATE_CHANNEL_LIST_START";
    static public final String CMD_CB_UPDATE_CHANNEL_LIST_STOP = "CMD_CB_UPDATE_CHANNEL_LIST_STOP";
    static public final String CMD_CB_WRITE_CMD_TO_DONGLE_ERROR = "CMD_CB_WRITE_CMD_TO_DONGLE_ERROR";

    /**
     * _RES_ERR is the only negative code; OK is zero and FAIL, BUSY and TIMEOUT count up from one,
     * so a test of result != _RES_OK catches every other value.
     */
    static public final int _RES_OK = 0;
    static public final int _RES_FAIL = 1;
    static public final int _RES_BUSY = 2;
    static public final int _RES_TIMEOUT = 3;
    static public final int _RES_ERR = -1;

    /**
     * These reuse 0 and 1, the same numbers as _RES_OK and _RES_FAIL, so a callback type and a
     * result code must be read from different extras.
     */
    static public final int _CB_TYPE_STATUS = 0;
    static public final int _CB_TYPE_RESULT = 1;

    /**
     * 99999 and CMD_CLOSE_APP's 99998 sit far above every other int code here, which top out at
     * 915, so they cannot collide with a dongle command.
     */
    static public final int MSG_DONGLE_HAS_BEEN_DISCONNECTED = 99999;

    // start UI to tuner dongle intent communication
    public final static int CMD_CLOSE_APP = 99998;
    /**
     * The trailing number comments in this class repeat each value, so they have to be edited
     * together with it.
     */
    public final static int CMD_CHANGE_CHANNEL_TO_DVR_FILE = 813; // 813
    public static final int CMD_CHANGE_CHANNEL_TO_IPTV = 911; // 911
    public static final int CMD_CHANGE_CHANNEL_TO_IPTV_SID = 915; // 915
    public final static int CMD_REINIT_TSANALYZER = 914; // 914
    public static final int CMD_SET_RECORDING_PATH = 812; // 812

    /**
     * Hide is 913 while the matching show command is 907, so the pair is not adjacent;
     * CMD_CAS_FINGERPRINT at 209 is a third, separate code.
     */
    public static final int CMD_CAS_HIDE_FINGERPRINT = 913;  //913

    public final static String ACTION_CAS_FINGERPRINT_TEXT = "ACTION_CAS_FINGERPRINT_TEXT";
    public final static String ACTION_CAS_GET_ABOUT = "ACTION_CAS_GET_ABOUT";
    public final static int CMD_CAS_SHOW_MMI_MENU = 906;
    public final static int CMD_CAS_SHOW_FINGERPRINT = 907;
    public final static int CMD_SHOW_TOAST_TEXT = 908;

    /**
     * CMD_VLC_STOP_PLAY at 901 is a different code from this destroy command.
     */
    public final static int CMD_VLC_DESTROY_PLAYER = 904;
    public final static int CMD_ALLOW_TO_WRITE_TO_GET_STREAM = 905;

    // Actually other commands for the dongle devices via Dongle Com Service.
    static public final int CMD_UPDATE_DONGLE_START = 400;		///< start dongle FW update

    // Intent extra name strings
    static public final String EXTRA_NAME_INT_CMD = "EXTRA_NAME_INT_CMD";
    /**
     * Like the other EXTRA_NAME_ keys, its value equals its name; the type word in each key (INT,
     * STRING, BUNDLE, BYTES) marks the kind of extra it labels.
     */
    static public final String EXTRA_NAME_BUNDLE_PARAM1 = "EXTRA_NAME_BUNDLE_PARAM1";

    // callback intent extra names
    static public final String EXTRA_NAME_STRING_CB_ACTION = "EXTRA_NAME_STRING_CB_ACTION";
    /**
     * Status and result each have a String key and an int key, so a text and a numeric code such
     * as a _RES_ value can be attached under separate names.
     */
    static public final String EXTRA_NAME_STRING_CB_ACTION_STATUS = "EXTRA_NAME_STRING_CB_ACTION_STATUS";
    static public final String EXTRA_NAME_STRING_CB_ACTION_RESULT = "EXTRA_NAME_STRING_CB_ACTION_RESULT";
    static public final String EXTRA_NAME_INT_CB_ACTION_STATUS = "EXTRA_NAME_INT_CB_ACTION_STATUS";
    static public final String EXTRA_NAME_INT_CB_ACTION_RESULT = "EXTRA_NAME_INT_CB_ACTION_RESULT";
    static public final String EXTRA_NAME_BYTES_PARAM1 = "EXTRA_NAME_BYTES_PARAM1";
    /**
     * The _CB_TYPE_STATUS and _CB_TYPE_RESULT values are the ones that fit this key by name.
     */
    static public final String EXTRA_NAME_INT_CB_ACTION_TYPE = "EXTRA_NAME_INT_CB_ACTION_TYPE";

    /**
     * Two int and two String parameter keys are available.
     */
    static public final String EXTRA_NAME_INT_PARAM1 = "EXTRA_NAME_INT_PARAM1";
    static public final String EXTRA_NAME_INT_PARAM2 = "EXTRA_NAME_INT_PARAM2";
    static public final String EXTRA_NAME_STRING_PARAM1 = "EXTRA_NAME_STRING_PARAM1";
    static public final String EXTRA_NAME_STRING_PARAM2 = "EXTRA_NAME_STRING_PARAM2";

    // UI to Tuner Dongle
    static public final int CMD_CAS_FINGERPRINT = 209;

    /**
     * Uses 709 in the 700 block rather than a code beside the other channel list commands at 101
     * and 102.
     */
    static public final int CMD_REMOVE_CH_LIST = 709;

    /**
     * LENGTH and DATA codes come in pairs where DATA is LENGTH plus one, e.g. 101 and 102 here;
     * the same holds for info, EPG, manual scan, EPG description, both bouquet pairs and the CAS
     * MMI and status pairs at 200 to 203.
     */
    static public final int CMD_CH_LIST_LENGTH = 101;
    static public final int CMD_CH_LIST_DATA = 102;
    static public final int CMD_CH_INFO_LENGTH = 103;
    static public final int CMD_CH_INFO_DATA = 104;
    static public final int CMD_CH_EPG_LENGTH = 105;
    static public final int CMD_CH_EPG_DATA = 106;

    /**
     * The plain reboot is 108 and reboot with factory reset is 109.
     */
    static public final int CMD_TUNER_DONGLE_REBOOT = 108;
    static public final int CMD_TUNER_DONGLE_REBOOT_AND_FACTORY = 109;
    static public final int CMD_TUNER_SET = 110;
    static public final int CMD_TUNER_SCAN = 111;
    static public final int CMD_TUNER_STATUS = 112;

    static public final int CMD_CH_MANUAL_SCAN_LIST_LENGTH = 113;
    static public final int CMD_CH_MANUAL_SCAN_LIST_DATA = 114;

    static public final int CMD_OTA_SET = 115;
    static public final int CMD_OTA_START = 116;
    static public final int CMD_OTA_STATUS = 117;
    static public final int CMD_TUNER_STANDBY = 118;

    static public final int CMD_CH_EPG_DESC_LENGTH = 119;
    static public final int CMD_CH_EPG_DESC_DATA = 120;

    static public final int CMD_BOUQUET_LIST_LENGTH = 121;
    static public final int CMD_BOUQUET_LIST_DATA = 122;

    static public final int CMD_BOUQUET_CH_LIST_LENGTH = 123;
    static public final int CMD_BOUQUET_CH_LIST_DATA = 124;
    /**
     * DVB-S2 settings use 125 to 127 and, after the IPTV and LCN codes, 132.
     */
    static public final int CMD_TUNER_DVBS2_SET = 125;

    static public final int CMD_TUNER_DVBS2_SET_LNB = 126;
    static public final int CMD_TUNER_DVBS2_SET_DISEQC = 127;

    static public final int CMD_TUNER_SET_MODE = 128;

    /**
     * Unlike the other channel list codes, the IPTV list has a DATA code and a VERSION code but no
     * LENGTH code.
     */
    static public final int CMD_CH_LIST_IPTV_DATA = 129;

    static public final int CMD_CH_LIST_IPTV_VERSION = 130;

    static public final int CMD_TUNER_SET_LCN_NUMBER = 131;
    static public final int CMD_TUNER_DVBS2_SET_SATELLITE = 132;

    /**
     * CMD Commands for OTA Firmware Installer
     */
    static public final int CMD_OTA_FIRMWARE_START = 600;
    /**
     * These use their own 600 block and are separate from CMD_OTA_SET, START and STATUS at 115 to
     * 117.
     */
    static public final int CMD_OTA_FIRMWARE_TO_USB_START = 601;
    static public final int CMD_OTA_FIRMWARE_STOP = 602;

    /**
     * CMD Commands for Production Tool
     */
    static public final int CMD_PRODUCTION_MODE = 500;
    /**
     * The mode command at 500 shares its name with the callback CMD_CB_PRODUCTION_MODE.
     */
    static public final int CMD_PRODUCTION_SEND_DATA_BLOCK = 501;
    static public final int CMD_PRODUCTION_REPORT = 502;

    /**
     * CMD Commands for Services management
     */
    static public final int CMD_START_SCAN = 703;
    /**
     * Start and stop share their names with CMD_CB_START_SCAN_RESULT and CMD_CB_STOP_SCAN_RESULT;
     * DVB-S and DVB/IPTV scans have their own codes at 710 and 711.
     */
    static public final int CMD_STOP_SCAN = 704;

    static public final int CMD_GET_SIGNAL_STATUS = 705;

    static public final int CMD_START_SCAN_DVBS = 710;
    static public final int CMD_START_SCAN_DVB_IPTV = 711;
    /**
     * Shares its name with the callback CMD_CB_GET_OTA_FW_INFO.
     */
    static public final int CMD_GET_OTA_FW_INFO = 712;


    /**
     * CMD Commands for Customer Variation
     */
    static public final int CMD_GET_CUSTOMER_VARIATION = 806;
    /**
     * Get is 806 and set is 805, so the getter holds the higher value.
     */
    static public final int CMD_SET_CUSTOMER_VARIATION = 805;


    /**
     * Secure Channel
     */
    static public final int CMD_SECURE_CH_GET_DONGLE_INFO = 300;
    /**
     * The block runs from 300 to 307; the three test commands at 305 to 307 sit in it beside the
     * keying and fuse commands.
     */
    static public final int CMD_SECURE_CH_START_AUTH = 301;
    static public final int CMD_SECURE_CH_START_SAC_KEYING = 302;
    static public final int CMD_SECURE_CH_START_CKC_KEYING = 303;
    static public final int CMD_SECURE_CH_FUSE_OTP = 304;
    static public final int CMD_START_IPTV_TEST = 305;
    static public final int CMD_START_LOOP_TEST = 306;
    static public final int CMD_START_SPEED_TEST = 307;

    /**
     * Shares its name with CMD_CB_GET_ABOUT_DONGLE_INFO and sits in the 800 block.
     */
    public final static int CMD_GET_ABOUT_DONGLE_INFO = 804;

    /**
     * Dongle CAS related definitions
     */
    static public final int CMD_CAS_IMCL_STB_PIN_RESET = 213;	// 213
    /**
     * Listed out of numeric order; with CMD_CAS_FINGERPRINT = 209 these fill each value from 200
     * to 218 exactly once, so the next free CAS code is 219.
     */
    static public final int CMD_CAS_IMCL_OSD_EXTRA_MSG = 214; // 214
    static public final int CMD_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY = 215; // 215
    static public final int CMD_CAS_CG_FORCE_TUNE = 216;
    static public final int CMD_CAS_REMOVE_MAIL = 217;
    static public final int CMD_CAS_RETURN_RESPONSE = 207; // 207
    static public final int CMD_CAS_SET_PIN = 204; // 204
    static public final int CMD_CAS_SET_MATURITY = 205; // 205
    static public final int CMD_CAS_SAFEVIEW_OSD_EXTRA_MSG = 218;
    static public final int CMD_CAS_IMCL_TRANSMODE_ID = 210; // 210
    static public final int CMD_CAS_STATUS_DATA = 203;
    static public final int CMD_CAS_STATUS_LENGTH = 202;
    static public final int CMD_CAS_MMI_DATA_DATA = 201;
    static public final int CMD_CAS_MMI_DATA_LENGTH = 200;
    static public final int CMD_CAS_SLEEP_MODE = 208;
    static public final int CMD_CAS_STATUS_MATURITY = 206; // 206
    static public final int CMD_CAS_IMCL_FORCE_TUNE = 211; // 211
    static public final int CMD_CAS_IMCL_FORCE_REBOOT = 212; // 212
    /**
     * Sits at 107, between CMD_CH_EPG_DATA at 106 and the reboot command at 108.
     */
    public static final int CMD_EPG_STOP = 107;

    public final static String ACTION_MSG_TO_EPG_SERVICE = "ACTION_MSG_TO_EPG_SERVICE";

    /**
     * Channel change codes use 800 to 803 and 807 to 809, around the customer variation and
     * about-info codes at 804 to 806.
     */
    public static final int CMD_CHANGE_CHANNEL_UP = 800; // 800
    public static final int CMD_CHANGE_CHANNEL_DOWN = 801; // 801
    public static final int CMD_CHANGE_CHANNEL_BY_PROGIDX = 802;
    public static final int CMD_CHANGE_CHANNEL_TO_OTT = 803;

    public static final int CMD_CHANGE_CHANNEL_BY_SID = 807; // 807
    public static final int CMD_CHANGE_CHANNEL_BY_PROGIDX_AND_PID = 808; // 808
    public static final int CMD_CHANGE_CHANNEL_BY_SID_AND_PID = 809; // 809
    /**
     * Enable and disable recording take 810 and 811; CMD_SET_RECORDING_PATH uses 812.
     */
    public static final int CMD_ENABLE_RECORDING = 810; // 810
    public static final int CMD_DISABLE_RECORDING = 811; // 811

    /**
     * 900, 901 and 903 are assigned here; 902 is not assigned anywhere in this class.
     */
    public final static int CMD_RESET_CURRENT_CHANNEL = 900; // 900

    public final static int CMD_VLC_STOP_PLAY = 901; // 901

    public final static int CMD_UNREGISTER_BROADCAST = 903; // 903


    public static final int CMD_GET_BQ_LIST_XML = 707; // 707
    public static final int CMD_GET_CHEPG_EVENT_XML = 706; // 706
    public static final int CMD_GET_CHEPG_XML = 702; // 702
    public static final int CMD_GET_CHINFO_XML = 701; // 701
    /**
     * Each of these six codes has a CMD_CB_GET_ string of the same name, e.g. 708 pairs with
     * CMD_CB_GET_CH_BQ_LIST_XML, whose value reads differently.
     */
    public static final int CMD_GET_CHLIST_XML = 700; // 700
    public static final int CMD_GET_CH_BQ_LIST_XML = 708; // 708

    // Return Result to Activity
    public static final int RESULT_CHANNEL_PICK_REQUEST = 1;
    /**
     * Values start at 1, which keeps them clear of Android's Activity.RESULT_CANCELED (0) and
     * RESULT_OK (-1).
     */
    public static final int RESULT_CHANNEL_LIST_BACK_TO_MAINMENU = 2;
    public static final int RESULT_CAS_PIN = 3;
    public static final int RESULT_CHANNEL_UP_REQUEST = 4;
    public static final int RESULT_CHANNEL_DOWN_REQUEST = 5;

    /*** IMCL Transmission ID */
    final public static String IMCL_TRANSMODE_ID_IMCL_DAS_NOFTA_282 = "019AAAAA";//282
    /**
     * Each transmission ID string pairs by name with an IMCL_NETWORK_ID_ below, e.g.
     * IMCL_DAS_FTA_282 here with network ID 0x03.
     */
    final public static String IMCL_TRANSMODE_ID_IMCL_DAS_FTA_282 = "019AAAAC";//282
    final public static String IMCL_TRANSMODE_ID_IMCL_NONDAS_FTA_330 = "019AAAAB";//330
    final public static String IMCL_TRANSMODE_ID_IMCL_HITS_282 = "019AAAAD";//282

    final public static String IMCL_TRANSMODE_ID_IMCL_HITS_REDTV_282 = "019BBBBA";//282
    final public static String IMCL_TRANSMODE_ID_IMCL_HOTEL_SW_LCN994_282 = "019BBBBB";//282
    final public static String IMCL_TRANSMODE_ID_IMCL_HOTEL_SW_LCN130_282 = "019BBBBC";//282
    final public static String IMCL_TRANSMODE_ID_IMCL_MANUFACTUER_282 = "019BBBBD";//282
    /*** IMCL Network ID */
    final public static int IMCL_NETWORK_ID_IMCL_DAS_NOFTA_282 = 0x01;
    /**
     * The eight network IDs cover 0x01 to 0x08 once each, but not in the order of the strings
     * above: NOFTA is 0x01, NONDAS_FTA 0x02 and DAS_FTA 0x03.
     */
    final public static int IMCL_NETWORK_ID_IMCL_DAS_FTA_282 = 0x03;
    final public static int IMCL_NETWORK_ID_IMCL_NONDAS_FTA_330 = 0x02;
    final public static int IMCL_NETWORK_ID_IMCL_HITS_282 = 0x04;

    final public static int IMCL_NETWORK_ID_IMCL_HITS_REDTV_282 = 0x05;
    final public static int IMCL_NETWORK_ID_IMCL_HOTEL_SW_LCN994_282 = 0x06;
    final public static int IMCL_NETWORK_ID_IMCL_HOTEL_SW_LCN130_282 = 0x07;
    final public static int IMCL_NETWORK_ID_IMCL_MANUFACTUER_282 = 0x08;
    /*** IMCL Transmission ID */
    final public static int IMCL_TRANSMODE_ID_VIRGIN = 0x0000;


}
