/*
 * Connects an app to a DVB dongle reached over USB or the network, and gives it one API for
 * scanning, tuning, channel data, firmware updates and dongle information. Synchronous calls build
 * a packet, pass it to dongleConnection.c_ and turn the byte array in the returned Bundle into XML
 * or a boolean. Asynchronous calls post int-coded intents on LocalBroadcastManager to the five
 * services the constructor starts, and most of them pass through b_, which checks connectionOpened
 * and isServicesRunning first. A connect chain ends by setting isServicesRunning: USB permission
 * OK, access$14600, receiver case 7, the firmware check, access$14900 and, with secure auth,
 * receiver case 8. Results come back as status strings to the listener set through
 * setCustomObjectListener, and getInstance hands out one shared object until destroy clears it.
 */
package com.torroza.tv.dongle.dvb.sdk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.cas.CASMainMenuActivity;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.security.SecureNativeModule;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the public message keys, status strings and tuner, scan and network codes, along with the
 * per-instance state fields.
 *
 * Turns SDK calls into local broadcasts. Each carries an int command under EXTRA_NAME_INT_CMD plus
 * parameters, and the action string picks the receiving service.
 *
 * Holds the dongle connection flags and the listener that the nested receiver updates and
 * notifies. The flags are plain fields written from onReceive. Only the listener reference is
 * volatile.
 */
public class TorrozaDongleInit {

    /**
     * Keys for channel, bouquet and EPG results. Each value equals its field name, so a caller can
     * compare with either the constant or the literal text, and changing a value breaks anyone who
     * matches the literal.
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
    /**
     * Dongle upgrade keys for onDongleUpgradeStatusHelpText and onDongleUpgradeStatus. This class
     * sends the same texts as literals in startUpdateDongleFromFile, access$14800 and receiver
     * cases 7 and 9, so a changed value here would stop matching what it sends.
     */
    public static final String MSG_UPGRADE_DONGLE_SUCCESS     = "MSG_UPGRADE_DONGLE_SUCCESS";
    public static final String MSG_UPGRADE_DONGLE_FW_START    = "MSG_UPGRADE_DONGLE_FW_START";
    public static final String MSG_UPGRADE_DONGLE_FW_IS_UP_TO_DATE = "MSG_UPGRADE_DONGLE_FW_IS_UP_TO_DATE";
    public static final String MSG_UPGRADE_DONGLE_FW_NEWER_THEN_SDK = "MSG_UPGRADE_DONGLE_FW_NEWER_THEN_SDK";
    public static final String MSG_UPGRADE_DONGLE_FOUND_NEW_FW = "MSG_UPGRADE_DONGLE_FOUND_NEW_FW";
    public static final String MSG_UPGRADE_DONGLE_FAILED      = "MSG_UPGRADE_DONGLE_FAILED";

    /**
     * Progress states the OTA firmware service reports in EXTRA_NAME_STRING_CB_ACTION_STATUS.
     * Receiver case 10 matches these exact strings to pick a help text, and any state it does not
     * know is ignored.
     */
    public static final String OTA_FIRMWARE_STATUS_WAIT_START     = "OTA_FIRMWARE_STATUS_WAIT_START";
    public static final String OTA_FIRMWARE_STATUS_WAIT_FILELIST  = "OTA_FIRMWARE_STATUS_WAIT_FILELIST";
    public static final String OTA_FIRMWARE_STATUS_TRANSFER       = "OTA_FIRMWARE_STATUS_TRANSFER";
    public static final String OTA_FIRMWARE_STATUS_DONE           = "OTA_FIRMWARE_STATUS_DONE";

    /**
     * OTA keys for onUpgradeStatusHelpText and onUpgradeStatus. START, STOP, SUCCESS and FAILED
     * are the texts sent by startOTAFirmware, stopOTAFirmware and receiver case 10.
     */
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

    /**
     * Dongle update phases carried in EXTRA_NAME_STRING_CB_ACTION_STATUS of
     * CB_UPDATE_DONGLE_START. Receiver case 9 maps TRANSFER, VERIFY, ERASE, WRITE and DONE to
     * indexes 0 to 4 and shows a localized progress line for each.
     */
    public static final String UPDATE_DONGLE_STATUS_TRANSFER  = "UPDATE_DONGLE_STATUS_TRANSFER";
    public static final String UPDATE_DONGLE_STATUS_WRITE     = "UPDATE_DONGLE_STATUS_WRITE";
    public static final String UPDATE_DONGLE_STATUS_ERASE     = "UPDATE_DONGLE_STATUS_ERASE";
    public static final String UPDATE_DONGLE_STATUS_VERIFY    = "UPDATE_DONGLE_STATUS_VERIFY";
    public static final String UPDATE_DONGLE_STATUS_DONE      = "UPDATE_DONGLE_STATUS_DONE";

    /**
     * Tuner and scan keys, also valued by name, so a listener that compares strings sees a
     * different key whenever a value here changes.
     */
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
    /**
     * Communication texts given to onDongleCommunicationStatus or
     * onDongleCommunicationStatusHelpText. Several are also registered as local broadcast actions
     * in the constructor, so the same string is both the action name that arrives and the status
     * value passed on.
     */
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

    public static final String CLOSE_APP      = "should_finish";

    /**
     * Shared instance from getInstance. destroy sets it back to null, so the next getInstance
     * builds a new object, which restarts the services and registers the receivers again.
     */
    private static TorrozaDongleInit instance;
    /**
     * Set true when the secure-channel service broadcasts ACTION_SECURE_CH_SERVICE_STARTED and is
     * found running (receiver case 17). Cleared by ACTION_ALL_SERVICE_STOPPED (case 22) and by
     * destroy. The public isServicesRunning() returns this flag, not the field named
     * isServicesRunning.
     */
    private boolean initUsbDongleCommunication = false;
    /**
     * Once true, b_ broadcasts every intent and connectionOpened no longer matters.
     *
     * Set only by a successful authentication that passes both checks, and cleared when
     * authentication fails. HDCP messages reach the listener only while this is true.
     */
    private boolean isServicesRunning = false;

    /**
     * This is the only volatile field, so a write from one thread is seen by reads on other
     * threads without locking.
     *
     * Volatile so that a listener set on one thread is seen by the broadcast receivers running on
     * another.
     *
     * volatile, so a listener assigned on one thread is seen by callbacks running on another.
     * Every start method and status callback dereferences it, so it must be set before any of them
     * runs.
     *
     * Volatile so that onReceive sees a listener assigned on another thread. Nearly every action
     * calls it, so it needs to be set before broadcasts arrive.
     */
    volatile com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener listener;

    /**
     * Transport to the dongle, USB or network. It is null until openUsbCommunication or
     * initNetworkDongleCommunication runs, and it is set back to null on USB detach and when a
     * network open fails. Methods that read it without a null check throw NullPointerException
     * while it is null.
     */
    private DongleConnection dongleConnection;

    private final com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests channelServiceRequests = new com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests();
    /**
     * Builds the channel-list, channel-info and EPG length requests through instance methods; the
     * other packet builders are called statically.
     */
    private final com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets commandPackets = new com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets();
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData messageFactory = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData();
    private final com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages casStatusMessages = new com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages();
    /**
     * Default shared preferences of appContext, so they sit in device-protected storage when that
     * context exists. Only access$14700 uses them, for the FirstRun flag.
     */
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor prefsEditor;
    /**
     * Set true after a transport opens: openUsbCommunication, a successful network open, or a USB
     * reattach through access$13800. It is private and only ever assigned true, so it stays set.
     * While isServicesRunning is false it makes b_ report failure instead of broadcasting.
     */
    private boolean connectionOpened = false;
    /**
     * Latch for the first MSG_COMMUNICATION_FAILED_USB_ERROR broadcast. access$14500 sets it, and
     * being private and only ever set to true, it stays true, so every later USB error is only
     * logged.
     */
    private boolean TorrozaDongleInit_2 = false;
    /**
     * Whether HDMI is plugged, as last reported by android.media.action.HDMI_AUDIO_PLUG in
     * receiver case 6; false until such a broadcast arrives. access$14900 stops its HDCP wait at
     * once when this is false, and uses it to choose between SUCCESS_HDCP and NO_HDMI_CONNECTED.
     */
    private boolean getPackageName = false;

    /**
     * Symbol rates. Each hex value equals the decimal number in its name, e.g. 0x1ADB = 4096 +
     * 2560 + 208 + 11 = 6875 and 0xBB8 = 3000.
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
     * Bandwidth codes are the name divided by 1000 (5000 -> 0x05, 8000 -> 0x08), except 1712,
     * which maps to 0x01.
     */
    public static final int TUNER_BW_1712 = 0x01;
    public static final int TUNER_BW_5000 = 0x05;
    public static final int TUNER_BW_6000 = 0x06;
    public static final int TUNER_BW_7000 = 0x07;
    public static final int TUNER_BW_8000 = 0x08;

    /**
     * QAM mode codes 0 to 4. They share values with the S2 and IPTV codes below, so a mode number
     * only has meaning together with the tuner type it is sent with.
     */
    public static final int TUNER_MODE_QAM_16  = 0x00;
    public static final int TUNER_MODE_QAM_32  = 0x01;
    public static final int TUNER_MODE_QAM_64  = 0x02;
    public static final int TUNER_MODE_QAM_128 = 0x03;
    public static final int TUNER_MODE_QAM_256 = 0x04;

    /**
     * NONE and S2_QPSK are both 0, so a receiver cannot tell them apart by value alone.
     */
    public static final int TUNER_MODE_NONE = 0;
    public static final int TUNER_MODE_S2_QPSK = 0; // QPSK
    public static final int TUNER_MODE_S2_8PSK = 1; // 8PSK
    public static final int TUNER_MODE_S2_16APSK = 2; // 16APSK
    public static final int TUNER_MODE_S2_32APSK = 3; // 32APSK

    /**
     * Values for the multicastProtocol argument of startManualIPTVScan, which puts them into the
     * scan bundle unchanged.
     */
    public static final int TUNER_MODE_IPTV_UDP = 0;
    public static final int TUNER_MODE_IPTV_RTP = 1;

    /**
     * Strings for the DVB-S scan bundles. startAutomaticDVBS2Scan puts the literal POL_ON, the
     * value of DVBS_POL_ON, under lnbPower. The manual scan passes whatever strings the caller
     * gives.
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
    /**
     * Values for the orderBy bundle key that every scan method fills.
     */
    public static final int ORDER_BY_GENERIC = 0x1;

    //searching range
    public static final int SEARCH_RANGE_ALL = 0x0;
    /**
     * Values for the searchRange bundle key.
     */
    public static final int SEARCH_RANGE_FTA = 0x1;
    public static final int SEARCH_RANGE_SCRAMBLED = 0x2;

    //autosort
    public final static int SORT_BY_MANUAL = 0x0;
    /**
     * Values for sortMode. The cable and DVB-S2 scan methods always send 0, the value of
     * SORT_BY_MANUAL, whatever the caller wants.
     */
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
    /**
     * Numeric tuner family codes 0 to 6. getAboutNetworkDongleInfo does not use them; it stores
     * tuner type as a name string such as TYPE_DVB_C_ANNEX_B.
     */
    public static final int TYPE_DVB_C_ANNEX_B  = 0x1;
    public static final int TYPE_DVB_T          = 0x2;
    public static final int TYPE_DVB_T2         = 0x3;
    public static final int TYPE_DVB_S2         = 0x4;
    public static final int TYPE_ISDB_T         = 0x5;
    public static final int TYPE_IPTV           = 0x6;

    //auto scan type
    public static final int SCAN_TYPE_MANUAL     = 0x0;
    /**
     * Scan type codes. stopDVBScan sends 3 as its int parameter, the same number as
     * SCAN_TYPE_HALT.
     */
    public static final int SCAN_TYPE_AUTOMATIC  = 0x1;
    public static final int SCAN_TYPE_NETWORK    = 0x2;
    public static final int SCAN_TYPE_HALT       = 0x3;
    public static final int SCAN_TYPE_MULTICAST  = 0x4;
    public static final int SCAN_TYPE_OTT        = 0x5;

    //iptv network communication values
    public final static int TCP_NETWORK_DONGLE_PORT = 8802;
    public final static int UDP_NETWORK_DONGLE_PORT = 8800;

    /**
     * Holds what DongleStatus.getInstance() returned at construction. getAboutNetworkDongleInfo
     * fills it from dongle replies, and the list and info readers use its USB protocol version to
     * choose between reply layouts.
     */
    private final com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus deviceStatus;

    /**
     * Context for every service, broadcast and receiver here: the device-protected storage context
     * when one can be created, otherwise the context given to the constructor.
     */
    Context appContext;


    /**
     * Status strings a transport callback may report. openUsbCommunication's callback compares
     * against the OK and ERROR texts as literals, so these values must stay equal to those
     * literals.
     */
    public static final String COMMUNICATION_PERMISSION_OK = "COMMUNICATION_PERMISSION_OK";
    public static final String COMMUNICATION_PERMISSION_ERROR_CLAIM_INTERFACE = "COMMUNICATION_PERMISSION_ERROR_CLAIM_INTERFACE";
    public static final String COMMUNICATION_PERMISSION_DONGLE_OCCUPIED = "COMMUNICATION_PERMISSION_DONGLE_OCCUPIED";
    public static final String COMMUNICATION_PERMISSION_ERROR = "COMMUNICATION_PERMISSION_ERROR";

    /**
     * Handles USB attach for the dongle's vendor and product id. If no
     * dongleConnection exists, it starts USB communication. Otherwise it acts only
     * when that object's openUsbDevice() returns true.
     */
    private final BroadcastReceiver getInstance = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Guard only: the constructor registers this receiver with a filter that admits
            // nothing but attach broadcasts.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // EXTRA_DEVICE may be missing; then nothing happens and the listener is not
                // called.
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    // Vendor and product id of the dongle; attach is only handled below API 33
                    if ((usbDevice.getVendorId() == 1026) && (usbDevice.getProductId() == 28931) && Build.VERSION.SDK_INT < 33) {
                        // listener must be set through setCustomObjectListener
                        // before a matching device attaches, or this call throws a
                        // NullPointerException.
                        listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_SUCCESS_DONGLE_ATTACHED");
                        // With no transport, openUsbCommunication builds and opens a new one; it
                        // also sets connectionOpened when that open succeeds.
                        if (dongleConnection == null) {
                            openUsbCommunication();
                        } else {
                            // An existing transport is reopened instead of replaced;
                            // connectionOpened is raised only when the reopen reports success.
                            if (dongleConnection.openUsbDevice()) {
                                TorrozaDongleInit.access$13800(TorrozaDongleInit.this);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles dongle detach on every API level, unlike the attach handler, which only acts below
     * API 33. It tells the listener, sends command 99999, closes and drops the USB transport, and
     * clears isServicesRunning, so b_ reports failure until a connect chain completes again.
     */
    private final BroadcastReceiver initNetworkDongleCommunication = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    if ((usbDevice.getVendorId() == 1026) && (usbDevice.getProductId() == 28931)) {
                        listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_DONGLE_REMOVED");
                        // Sent before isServicesRunning is cleared below, so while services were
                        // running b_ still broadcasts it instead of reporting failure.
                        sendIntCommand(99999, 0);
                        // closeUsbDevice runs before access$13600 drops the reference, so the next
                        // attach builds a fresh transport through openUsbCommunication instead of
                        // reopening a closed one.
                        if (dongleConnection != null) {
                            dongleConnection.closeUsbDevice();
                            TorrozaDongleInit.access$13600(TorrozaDongleInit.this);
                        }
                        // Cleared even when no transport existed; only receiver case 8 or
                        // access$14900 sets it again, at the end of a new connect chain.
                        isServicesRunning = false;
                    }
                }
            }
        }
    };
    /**
     * Local receiver for all dongle callback actions. It is registered on LocalBroadcastManager in
     * the constructor and unregistered in destroy.
     */
    private final TorroZaDongleInitListener callbackReceiver;

    /**
     * Start intents for the five services, built once in the constructor so runServices and
     * destroy always stop and start the same components.
     */
    private final Intent dongleServiceIntent;
    private final Intent secureServiceIntent;
    private final Intent casServiceIntent;
    private final Intent firmwareUpdateServiceIntent;
    private final Intent otaServiceIntent;

    /**
     * Sets up the shared object: picks the storage context, opens preferences, hands the context
     * to the service classes, restarts the five services, then registers the local callback
     * receiver and the two system USB receivers. It is normally reached through getInstance. A
     * second direct construction would restart the services and register a second set of
     * receivers.
     */
    public TorrozaDongleInit(Context onUpgradeStatus)
    {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("TorrozaDongleInit");
        }

        this.appContext = onUpgradeStatus;
        // The device-protected context lets preferences be read during direct boot before the user
        // unlocks. ContextCompat returns null on releases without it, and then the given context
        // is kept.
        Context deviceProtectedStorageContext = ContextCompat.createDeviceProtectedStorageContext(onUpgradeStatus);
        if (deviceProtectedStorageContext != null)
        {
            this.appContext = deviceProtectedStorageContext;
        }

        // The editor is created once and kept for access$14700's FirstRun write.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        prefsEditor = prefs.edit();

        deviceStatus = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();

        // The two ui.c service classes and the security class get appContext here, before
        // runServices starts them.
        com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleCommunicationStatusHelpText.setAppContext(this.appContext);
        com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleGetIntegerData.setAppContext(this.appContext);

        com.torroza.tv.dongle.dvb.sdk.security.onDongleCommunicationStatusHelpText.init(this.appContext);

        dongleServiceIntent = new Intent(this.appContext, onDongleGetIntegerData.class);

        secureServiceIntent = new Intent(this.appContext, com.torroza.tv.dongle.dvb.sdk.security.onDongleCommunicationStatusHelpText.class);
        casServiceIntent = new Intent(this.appContext, com.torroza.tv.dongle.dvb.sdk.cas.CasService.class);
        firmwareUpdateServiceIntent = new Intent(this.appContext, com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleCommunicationStatusHelpText.class);
        otaServiceIntent = new Intent(this.appContext, com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleGetIntegerData.class);

        // Stops any running instances of the five services and starts them again, so a new object
        // does not keep working with services left by an earlier one.
        runServices();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.appContext);
        callbackReceiver = new TorroZaDongleInitListener();

        // The receiver only gets the actions listed here. An action added to its dispatch switch
        // is delivered only if it is also added to this filter.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CMD_CB_GET_CHLIST_XML");
        intentFilter.addAction("CMD_CB_GET_BQ_LIST_XML");
        intentFilter.addAction("CMD_CB_CH_BQ_LIST_XML");
        intentFilter.addAction("CMD_CB_GET_CHINFO_XML");
        intentFilter.addAction("CMD_CB_GET_CHEPG_EVENT_XML");
        intentFilter.addAction("CMD_CB_GET_CHEPG_XML");
        intentFilter.addAction("CMD_CB_CHANGE_CHANNEL");
        intentFilter.addAction("CMD_CB_START_SCAN_RESULT");
        intentFilter.addAction("CMD_CB_GET_SIGNAL_STATUS");
        intentFilter.addAction("CMD_CB_OTA_STATUS");
        intentFilter.addAction("CMD_CB_GET_OTA_FW_INFO");
        // Registered on the local manager like the others, so only a local sendBroadcast with this
        // action reaches receiver case 6.
        intentFilter.addAction("android.media.action.HDMI_AUDIO_PLUG");
        // These two are the reply actions that access$14600 and startSecurityAuthenticate name in
        // EXTRA_NAME_STRING_CB_ACTION. Without them here the connect chain would stop after its
        // first request.
        intentFilter.addAction("CB_SEC_CH_GET_DONGLE_INFO");
        intentFilter.addAction("CB_SEC_CH_START_AUTH");
        // Likewise the callback actions named by the dongle update and OTA firmware requests,
        // handled by receiver cases 9 and 10.
        intentFilter.addAction("CB_UPDATE_DONGLE_START");
        intentFilter.addAction("CB_OTA_FIRMWARE");
        intentFilter.addAction("CMD_CB_GET_ABOUT_DONGLE_INFO");
        // Receiver cases 17 and 22 use these two to keep the flag that the public
        // isServicesRunning() returns.
        intentFilter.addAction("ACTION_SECURE_CH_SERVICE_STARTED");
        intentFilter.addAction("CMD_CB_WRITE_CMD_TO_DONGLE_ERROR");
        intentFilter.addAction("CMD_CB_PRODUCTION_MODE");
        intentFilter.addAction("CMD_CB_UPDATE_CHANNEL_LIST");
        intentFilter.addAction("CMD_CB_NEW_CHANNEL_EVENT");
        intentFilter.addAction("CMD_CB_OTA_FIRMWARE_READY");
        intentFilter.addAction("CMD_CB_GET_CUSTOMER_VARIATION");
        intentFilter.addAction("CMD_CB_CAS_MMI_TEXT");
        intentFilter.addAction("CMD_CB_CAS_IMCL_TRANSMODE_ID");
        intentFilter.addAction("CMD_CB_CAS_IMCL_FORCE_TUNE");
        intentFilter.addAction("CMD_CB_CAS_IMCL_FORCE_REBOOT");
        intentFilter.addAction("CMD_CB_CAS_IMCL_STB_PIN_RESET");
        intentFilter.addAction("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY");
        intentFilter.addAction("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE");
        intentFilter.addAction("CMD_CB_CAS_CG_FORCE_TUNE");
        intentFilter.addAction("CMD_CB_TUNER_SET_MODE");
        intentFilter.addAction("ACTION_ALL_SERVICE_STOPPED");

        // Communication status messages
        intentFilter.addAction("MSG_COMMUNICATION_FAILED_USB_ERROR");
        intentFilter.addAction("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST");

        intentFilter.addAction("MSG_COMMUNICATION_SUCCESS_USB_EXIST");
        intentFilter.addAction("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION");
        intentFilter.addAction("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION");

        localBroadcastManager.registerReceiver(callbackReceiver, intentFilter);

        // USB attach and detach are system broadcasts, so they go through
        // appContext.registerReceiver; LocalBroadcastManager only carries broadcasts sent inside
        // the app.
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // RECEIVER_EXPORTED and this three-argument overload exist from API 33; older releases use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            this.appContext.registerReceiver(getInstance, filter, Context.RECEIVER_EXPORTED);
        } else
        {
            this.appContext.registerReceiver(getInstance, filter);
        }

        filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
        {
            this.appContext.registerReceiver(initNetworkDongleCommunication, filter, Context.RECEIVER_EXPORTED);
        } else
        {
            this.appContext.registerReceiver(initNetworkDongleCommunication, filter);
        }
    }



    /**
     * Creates the object on the first call and returns that same one afterwards. synchronized
     * keeps two threads from each building one. The context argument is only used on that first
     * call.
     */
    public static synchronized TorrozaDongleInit getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new TorrozaDongleInit(context);
        }
        return instance;
    }

    public String getPackageName() {
        if (appContext != null)
        {
            return appContext.getPackageName();
        }
        return instance.getPackageName();
    }

    /**
     * Public entry for USB mode: a debug line, then openUsbCommunication. It may be called again,
     * and each call builds a new transport.
     */
    @SuppressWarnings("unused")
    public void initUsbDongleCommunication()
    {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("initUsbDongleCommunication");
        }
        openUsbCommunication();
    }

    /**
     * Network mode: builds a transport for dongleIpAddress, registers the status callback, then
     * tries to open it. If the open fails the reference is dropped again.
     */
    @SuppressWarnings("unused")
    public void initNetworkDongleCommunication(String dongleIpAddress)
    {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("initNetworkDongleCommunication dongleIpAddress = " + dongleIpAddress);
        }
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("openNetworkCommunication for IP ADDRESS : " + dongleIpAddress);
        }
        dongleConnection = new DongleConnection(appContext, dongleIpAddress);
        // The transport reports status strings (PERMISSION_OK, DONGLE_OCCUPIED, ...) to
        // TorrozaDongleInit$4; the listener below gets the result of the connect.
        dongleConnection.setCallback(new TorrozaDongleInit$4(this));
        // Local listener that only routes the two outcomes of the open; onSuccess does nothing.
        NetworkConnectListener connectListener = new NetworkConnectListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
                // With the reference dropped, later calls act as if no transport existed:
                // null-checked methods return their defaults and ReConnectToNetworkDongle returns
                // false.
                dongleConnection = null;
            }
        };
        // connectionOpened is set only when openNetworkDevice() returns true, and it is never
        // reset here.
        if (dongleConnection.openNetworkDevice())
        {
            connectionOpened = true;
            connectListener.onSuccess();
        } else {
            connectListener.onFail();
        }
    }


    // Reports that no communication with the dongle is available
    private void sendNoCommunicationHelpText()
    {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("sendNoCommunicationHelpText");
        }
        // Help text first, then status, both MSG_COMMUNICATION_FAILED. b_ and openCasMainMenu call
        // this when they will not send a command.
        listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED");
        listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
    }

    // Stops the services that are running and starts all of them again
    private void runServices() {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("runServices");
        }
        // Each check searches the running-service list by class name. Only services found running
        // are stopped, so on a first start nothing is stopped.
        if (isServiceClassRunning(com.torroza.tv.dongle.dvb.sdk.cas.CasService.class)) {
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("CasMMiService is running");
            }
            appContext.stopService(casServiceIntent);
        }
        if (isServiceClassRunning(com.torroza.tv.dongle.dvb.sdk.security.onDongleCommunicationStatusHelpText.class)) {
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("SecureChannelService is running");
            }
            appContext.stopService(secureServiceIntent);
        }
        if (isServiceClassRunning(com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleCommunicationStatusHelpText.class)) {
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("UpdateDongleService is running");
            }
            appContext.stopService(firmwareUpdateServiceIntent);
        }
        if (isServiceClassRunning(com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleGetIntegerData.class)) {
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("OTAFirmwareService is running");
            }
            appContext.stopService(otaServiceIntent);
        }
        if (isServiceClassRunning(onDongleGetIntegerData.class)) {
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("SecureChannelService is running");
            }
            appContext.stopService(dongleServiceIntent);
        }
        // All five are started whether or not they were running, in the order CAS, firmware
        // update, OTA, secure channel, dongle communication. startService on a service that is
        // already running only delivers a new start request, which is why the stop pass comes
        // first.
        appContext.startService(casServiceIntent);
        appContext.startService(firmwareUpdateServiceIntent);
        appContext.startService(otaServiceIntent);
        appContext.startService(secureServiceIntent);
        appContext.startService(dongleServiceIntent);
    }

    /**
     * Public wrapper over runServices. Receiver case 8 calls it after an authentication failure,
     * so the services start over before another attempt.
     */
    public void restartServices() {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("restartServices");
        }
        runServices();
    }

    /**
     * Returns initUsbDongleCommunication. Receiver case 17 sets it once the secure-channel service
     * has announced itself and is found running; case 22 and destroy clear it.
     */
    public boolean isServicesRunning() {
        return initUsbDongleCommunication;
    }

    /**
     * Tears down in this order: stop services, unregister the three receivers, close the
     * transport, clear the singleton. An exception from unregistering, such as for a receiver no
     * longer registered, is printed and skipped, so the transport is still closed.
     */
    public void destroy() {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("destroy");
        }

        appContext.stopService(casServiceIntent);
        appContext.stopService(firmwareUpdateServiceIntent);
        appContext.stopService(secureServiceIntent);
        appContext.stopService(dongleServiceIntent);
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
            localBroadcastManager.unregisterReceiver(callbackReceiver);
            appContext.unregisterReceiver(initNetworkDongleCommunication);
            appContext.unregisterReceiver(getInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs the same first step as the detach handler, then disconnects a network dongle and
        // finally calls closeNetworkDevice.
        if (dongleConnection != null)
        {
            dongleConnection.closeUsbDevice();
            if (isNetworkDongle())
            {
                requestNetworkDongleDisconnect();
            }
            dongleConnection.closeNetworkDevice();
        }
        // The next getInstance builds a new object. Code still holding this one keeps a listener
        // and flags, but its receivers are gone.
        instance = null;
        initUsbDongleCommunication = false;
    }

    /**
     * Stores the callback target. Set it before any connection starts: the USB receivers, the
     * transport callback, the start methods and most receiver cases call it with no null check.
     */
    public void setCustomObjectListener(com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener onUpgradeStatusHelpText) {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("setCustomObjectListener");
        }
        this.listener = onUpgradeStatusHelpText;
    }

    @SuppressWarnings("unused")
    public boolean ReConnectToNetworkDongle() {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("ReConnectToNetworkDongle");
        }
        try
        {
            // Disconnects first, then reconnects through dongleConnection. If that
            // field is null, the resulting exception is caught and false is returned.
            requestNetworkDongleDisconnect();
            return dongleConnection.reconnectNetworkDevice();
        } catch (Exception exception)
        {
            exception.printStackTrace();
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Reconnection failed. Dongle object is null");
            }
            return false;
        }
    }

    /**
     * Creates the USB helper and registers its callbacks; it must run before sendOTAModeNVersions.
     * connectionOpened is set only when the helper returns true right after registration, and from
     * then on b_ holds intents back until isServicesRunning becomes true.
     */
    private void openUsbCommunication() {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("openUsbCommunication");
        }
        // The single-argument constructor makes the USB form of the transport; the network form
        // also takes an address.
        dongleConnection = new DongleConnection(this.appContext);
        // Only onStatusMessage does any work. PERMISSION_OK starts the connect chain through
        // access$14600, and four other known strings go to the listener, two as status and two as
        // help text. Any other string is only logged.
        dongleConnection.setCallback(
                new DongleConnectionCallback() {
                    @Override
                    public final void onDataReceived(byte[] data) {
                    }

                    @Override
                    public final void onStatusMessage(String status) {
                        String message = "onGetData : ".concat(String.valueOf(status));
                        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                        }
                        // equals is called on the argument, so the transport must not report a
                        // null status.
                        if (status.equals("COMMUNICATION_PERMISSION_OK")) {
                            TorrozaDongleInit.access$14600(TorrozaDongleInit.this);
                        } else if (status.equals("COMMUNICATION_PERMISSION_ERROR")) {
                            listener.onDongleCommunicationStatusHelpText("COMMUNICATION_PERMISSION_ERROR");
                        } else if (status.equals("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST")) {
                            listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST");
                        } else if (status.equals("MSG_COMMUNICATION_SUCCESS_USB_EXIST")) {
                            listener.onDongleCommunicationStatus("MSG_COMMUNICATION_SUCCESS_USB_EXIST");
                        } else if (status.equals("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION")) {
                            listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION");
                        }
                    }

                    @Override
                    public final void onCommandResponse(byte[] data, byte[] extra) {
                    }

                    @Override
                    public final void onCswReceived(byte[] data) {
                    }
                });
        // The open result only sets connectionOpened. The dongle-info step waits for the
        // PERMISSION_OK status message, not for this return value.
        if (this.dongleConnection.openUsbDevice()) {
            this.connectionOpened = true;
        }
    }

    /**
     * Puts a command code and one string parameter on an intent for the given action, then hands
     * it to b_.
     */
    private void sendStringCommand(String actionCommand, int command, String param) {
        Intent intent = new Intent();
        intent.setAction(actionCommand);
        intent.putExtra("EXTRA_NAME_INT_CMD", command);
        intent.putExtra("EXTRA_NAME_STRING_PARAM1", param);
        b_(intent);
    }

    /**
     * Package-private so the detach receiver can call it. The action is always the dongle
     * communication service.
     */
    final void sendIntCommand(int command, int param) {
        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", command);
        intent.putExtra("EXTRA_NAME_INT_PARAM1", param);
        b_(intent);
    }

    /**
     * Two-int form, used by setLCNNumber, tuneChannelByProgIdxAndPid and
     * getChannelExtendedInfoXml.
     */
    private void sendTwoIntCommand(int command, int param1, int param2) {
        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", command);
        intent.putExtra("EXTRA_NAME_INT_PARAM1", param1);
        intent.putExtra("EXTRA_NAME_INT_PARAM2", param2);
        b_(intent);
    }

    /**
     * Bundle form: the whole parameter set travels under EXTRA_NAME_BUNDLE_PARAM1, which is how
     * the scan and IPTV methods pass their values.
     */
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
        // connectionOpened holds. On the held-back path the intent itself is not passed on to
        // sendNoCommunicationHelpText().
        if (this.isServicesRunning) {
            LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
        } else if (this.connectionOpened) {
            sendNoCommunicationHelpText();
        } else {
            // Neither flag is set, meaning no transport has opened yet, and the intent is
            // broadcast as if services were running.
            LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
        }
    }

    /**
     * Second half of the connect chain when secure authentication is on. Command 301 goes straight
     * to LocalBroadcastManager: at this point isServicesRunning is still false and
     * connectionOpened true, so b_ would only report MSG_COMMUNICATION_FAILED. The reply arrives
     * as CB_SEC_CH_START_AUTH in receiver case 8.
     */
    private void startSecurityAuthenticate() {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("startSecurityAuthenticate");
        }
        listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_AUTH_START");
        Intent intent = new Intent();
        intent.setPackage(appContext.getPackageName());
        intent.setAction("ACTION_MSG_TO_SECURE_CH_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 301);
        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_SEC_CH_START_AUTH");
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
    }

    /**
     * Same request as access$14800 plus a file path, sent directly rather than through b_. The
     * update service answers with CB_UPDATE_DONGLE_START progress and result broadcasts; receiver
     * case 9 turns them into listener calls and then runs access$14900.
     */
    public void startUpdateDongleFromFile(String filePath) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("startUpdateDongleFromFile");
        }
        listener.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FW_START");
        Intent intent = new Intent();
        intent.setPackage(appContext.getPackageName());
        intent.setAction("ACTION_MSG_TO_UPDATE_DONGLE_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 400);
        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_UPDATE_DONGLE_START");
        intent.putExtra("EXTRA_NAME_STRING_PARAM1", filePath);
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
    }

    /**
     * Command 600 to the OTA firmware service, sent directly. Progress and the final result come
     * back as CB_OTA_FIRMWARE to receiver case 10.
     */
    public void startOTAFirmware() {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("startOTAFirmware");
        }
        listener.onUpgradeStatusHelpText("MSG_OTA_FIRMWARE_START");
        Intent intent = new Intent();
        intent.setPackage(appContext.getPackageName());
        intent.setAction("ACTION_MSG_TO_OTA_FIRMWARE_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 600);
        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_OTA_FIRMWARE");
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
    }

    /**
     * Command 601 also carries the URI as a string. usbRootUri must not be null, since toString is
     * called on it.
     */
    public void startOTAFirmware(Uri usbRootUri) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("startOTAFirmware:usbRootUri");
        }
        this.listener.onUpgradeStatusHelpText("MSG_OTA_FIRMWARE_START");
        Intent intent = new Intent();
        intent.setPackage(this.appContext.getPackageName());
        intent.setAction("ACTION_MSG_TO_OTA_FIRMWARE_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 601);
        intent.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_OTA_FIRMWARE");
        intent.putExtra("EXTRA_NAME_STRING_PARAM1", usbRootUri.toString());
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
    }

    /**
     * Command 602 names no callback action, so no completion broadcast is asked for. The listener
     * gets MSG_OTA_FIRMWARE_STOP at once.
     */
    public void stopOTAFirmware() {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("stopOTAFirmware");
        }
        this.listener.onUpgradeStatusHelpText("MSG_OTA_FIRMWARE_STOP");
        Intent intent = new Intent();
        intent.setPackage(this.appContext.getPackageName());
        intent.setAction("ACTION_MSG_TO_OTA_FIRMWARE_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 602);
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
    }

    /**
     * Packs the OTA mode and two versions into one packet and hands it to the transport, bypassing
     * b_. Payload byte 6 holds the mode in its top bit and bits 24 to 30 of version1. With otaMode
     * 1 and version1 0x01020304 it is 0x80 | 0x01 = 0x81, followed by 0x02, 0x03, 0x04 and the low
     * byte of version1Ext. version2 follows as four bytes plus version2Ext's low byte.
     */
    public void sendOTAModeNVersions(int otaMode, int version1, int version1Ext, int version2, int version2Ext) {
        DongleConnection helper = this.dongleConnection;
        // USB command block ("USBC") followed by the "APIX" payload
        byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
                new byte[]{85, 83, 66, 67, -96, -53, 3, 55, 0, 0, 0, 0, 0, 0, 16},
                new byte[]{-6, 65, 80, 73, 88, 12, (byte) ((otaMode != 0 ? 128 : 0) | (0x7f000000 & version1) >> 24),
                        (byte) (version1 >> 16), (byte) (version1 >> 8), (byte) version1, (byte) version1Ext,
                        (byte) (version2 >> 24), (byte) (version2 >> 16), (byte) (version2 >> 8), (byte) version2,
                        (byte) version2Ext});
        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(command);
        boolean debugEnabled = FeatureGates.packetDebugLogEnabled;
        // The helper is only assigned by openUsbCommunication(), so calling this
        // before that method has run throws NullPointerException here.
        helper.c_(command, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
    }

    /**
     * Command 712 bypasses b_, so it is broadcast whatever the connection flags hold. The answer
     * arrives as CMD_CB_GET_OTA_FW_INFO in receiver case 11.
     */
    public void startGetOTAFirmwareInfo() {
        Intent intent = new Intent();
        intent.setPackage(this.appContext.getPackageName());
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 712);
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
    }

    /**
     * Bouquet index as the int parameter of command 708 through b_. Nothing is returned here;
     * results, if any, arrive through the callback receiver.
     */
    public void getChannelBouquetListXml(int USER_bouquetIndex) {
        sendIntCommand(708, USER_bouquetIndex);
    }

    /**
     * Asynchronous command 701 through b_. getChannelInfoXmlString reads the same kind of data
     * directly and returns it.
     */
    @Deprecated
    public void getChannelInfoXml(int USER_ch_id) {
        sendIntCommand(701, USER_ch_id);
    }

    @Deprecated
    public void getChannelEpgXml(int USER_ch_id) {
        sendIntCommand(702, USER_ch_id);
    }

    @Deprecated
    public void getChannelExtendedInfoXml(int USER_getChnType, int USER_channelId) {
        sendTwoIntCommand(706, USER_getChnType, USER_channelId);
    }

    /**
     * Automatic DVB-T scan with frequency, bandwidth, symbol rate and PID all 0 and search type
     * auto. startScan adds the 901 and 208 commands before the scan request.
     */
    public void startAutomaticDVBTScan(int searchRange, int orderBy, int sortMode) {
        String setSearchType = "auto";
        this.startScan(TunerType.DVBTT.getTunerType(), 0, 0, 0, 0, setSearchType, 0, searchRange, orderBy, sortMode);
    }

    /**
     * Same as the three-argument form, but with an explicit bandwidth code such as TUNER_BW_8000.
     */
    public void startAutomaticDVBTScan(int searchRange, int orderBy, int sortMode, int setBw) {
        startScan(TunerType.DVBTT.getTunerType(), 0, setBw, 0, 0, "auto", 0, searchRange, orderBy, sortMode);
    }

    /**
     * Cable automatic scan. The caller's tuner type decides the annex, bandwidth is 0 and sortMode
     * is always 0.
     */
    public void startAutomaticDVBCScan(TunerType setTunerType, int setTunerMode, int setSr, int searchRange, int orderBy) {
        startScan(setTunerType.getTunerType(), setTunerMode, 0, setSr, 0, "auto", 0, searchRange, orderBy, 0);
    }

    /**
     * networkScan only changes the search type from manual to network; every other value is passed
     * through unchanged.
     */
    public void startManualDVBTScan(int setFreq, int setBw, boolean networkScan, int searchRange, int orderBy, int sortMode) {
        String setSearchType = "manual";
        if (networkScan) {
            setSearchType = "network";
        }
        startScan(TunerType.DVBTT.getTunerType(), 0, setBw, 0, setFreq, setSearchType, 0, searchRange, orderBy, sortMode);
    }

    public void startManualDVBCScan(TunerType setTunerType, int setFreq, int setTunerMode, int setSr, boolean networkScan, int searchRange, int orderBy) {
        String setSearchType = "manual";
        if (networkScan) {
            setSearchType = "network";
        }
        startScan(setTunerType.getTunerType(), setTunerMode, 0, setSr, setFreq, setSearchType, 0, searchRange, orderBy, 0);
    }

    /**
     * Multicast IPTV scan: the same 901 and 208 commands as startScan, then command 711 with
     * protocol, address and port in the bundle. It never touches dongleConnection, so it can run
     * with no transport as long as b_ sends the intents.
     */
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

    /**
     * OTA search on a cable frequency: search type ota with the PID to watch, and range, order and
     * sort set to 0.
     */
    public void startOtaDVBCScan(TunerType setTunerType, int setFreq, int setTunerMode, int setSr, int setPid) {
        startScan(setTunerType.getTunerType(), setTunerMode, 0, setSr, setFreq, "ota", setPid, 0, 0, 0);
    }

    public void startOtaDVBTScan(int setFreq, int setBw, int setPid) {
        startScan(TunerType.DVBTT.getTunerType(), 0, setBw, 0, setFreq, "ota", setPid, 0, 0, 0);
    }

    /**
     * Full DVB-S2 manual scan. Every value goes into one bundle under fixed keys, with
     * unicableSAT, bandFreq, diseqc12, usals1 to usals4 and sortMode forced to 0. Then commands
     * 901, 208 and 710 go out through b_.
     */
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
     * Overload without a separate polarity argument; it forwards to the full form.
     */
    public void startManualDVBS2Scan(String satName, String lnbPower, String signalKhz, String satPos, int satLongitude, int srInKhz, int freqInKhz, int lnb1, int lnb2, int centerFreq, int diseqc11, int searchRange, int orderBy, boolean networkScan) {
        startManualDVBS2Scan(satName, lnbPower, signalKhz, satPos, satLongitude, lnbPower, srInKhz, freqInKhz, lnb1, lnb2, centerFreq, diseqc11, searchRange, orderBy, networkScan);
    }

    /**
     * Automatic DVB-S2 scan with the same bundle layout and command 710 as the manual scan, but
     * lnbPower is fixed to POL_ON, symbol rate and frequency to 0, and the search type is auto.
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
     * Shared by the DVB-T, DVB-C and OTA scans. It stores the parameters under keys named after
     * them, then sends 901, 208 and 703 with the bundle. Each intent passes b_ separately: while
     * b_ refuses them, the listener gets three MSG_COMMUNICATION_FAILED help texts and three
     * statuses.
     */
    private void startScan(int tunerType, int setTunerMode, int setBw, int setSr, int setFreq, String setSearchType, int setPid, int searchRange, int orderBy, int sortMode) {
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

    /**
     * The given mode string as command 128 through b_.
     */
    public void setDVBTunerType(String rxModeType) {
        sendStringCommand("ACTION_MSG_TO_DONGLE_COM_SERVICE", 128, rxModeType);
    }

    /**
     * Command 704 with parameter 3 through b_.
     */
    public void stopDVBScan() {
        sendIntCommand(704, 3);
    }

    /**
     * Synchronous signal query: asks for 17 reply bytes and formats them as one scan element. With
     * no transport or a failed reply it returns the empty dongle_Scan element.
     */
    public String getSignalStatusXml() {
        String errorMessage = "<dongle_Scan></dongle_Scan>\n";
        if (dongleConnection != null) {
            Bundle result = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildTunerStatusRequest(), 17);
            if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    byte[] resp = result.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                    // Frequency takes bytes 7, 8 and 9 in positions 1 to 3 of a four-byte buffer
                    // whose position 0 is zero, before ByteUtils.toInt reads it.
                    int frequency;
                    byte[] buffer = new byte[4];
                    buffer[3] = resp[9];
                    buffer[2] = resp[8];
                    buffer[1] = resp[7];
                    buffer[0] = 0;
                    frequency = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(buffer);

                    // Symbol rate is bytes 10 and 11 in positions 2 and 3, with the two upper
                    // positions zeroed.
                    byte[] buffer1 = new byte[4];
                    buffer1[3] = resp[11];
                    buffer1[2] = resp[10];
                    buffer1[1] = 0;
                    buffer1[0] = 0;
                    int symbolRate = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(buffer1);
                    // Masking with 0xFF reads mode, level and error rate as 0 to 255 instead of
                    // -128 to 127. Lock is only the lowest bit of byte 2, so it is always 0 or 1.
                    int mode = resp[12] &0xFF;
                    int signalLevel = resp[3] &0xFF;
                    int signalBer = resp[4] &0xFF;
                    int signalLock = resp[2] &0x1;

                    // status, progress and radio are fixed at 0. Lock, level, error rate,
                    // frequency, symbol rate and mode come from the reply.
                    StringBuilder xmlBuilder = new StringBuilder();
                    xmlBuilder.append("<dongle_Scan>").append("\n");

                    xmlBuilder.append("<scan ");
                    xmlBuilder.append("status=\"" + "0" + "\" ");
                    xmlBuilder.append("lock=\"" + signalLock + "\" ");
                    xmlBuilder.append("" + signalLevel + "\" ");
                    xmlBuilder.append("" + signalBer + "\" ");
                    xmlBuilder.append("progress=\"" + "0" + "\" ");
                    xmlBuilder.append("freq=\"" + frequency + "\" ");
                    xmlBuilder.append("" + symbolRate + "\" ");
                    xmlBuilder.append("mode=\"" + mode + "\" ");
                    xmlBuilder.append("");
                    xmlBuilder.append("radio=\"" + "0" + "\"");
                    xmlBuilder.append("/>").append("\n");

                    xmlBuilder.append("</dongle_Scan>");

                    return xmlBuilder.toString();
                }
            }
        }
        return errorMessage;
    }



    /**
     * Chains four requests, each sent only if the previous result key is true: LNB (lnb2, lnb3,
     * lnb4), DiSEqC (onid as its first value), satellite (selectOption, sat, dates, lnb1), and the
     * DVB-S2 tune with frequency and symbol rate. Returns the last result, or false if any step
     * fails or there is no transport. Unlike tuneChannelDVBS, no program is selected afterwards.
     */
    public boolean tuneToDVBsTp(String selectOption, String sat, String dates, int lnb1, String tpOption, int frequency, int symbolrate, int lnb2,
                                int lnb3, int lnb4, int onid) {
        if (dongleConnection != null) {


            Bundle resultapi = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildLnbCommand(lnb2,
                    lnb3, lnb4,0,0), 2);
            if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                resultapi =
                        dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDiseqcCommand(
                                onid, 0,0,0,0, 0), 2);
                if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    resultapi =
                            dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildSatelliteCommand(selectOption, sat, dates, lnb1), 2);

                    if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        resultapi = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDvbs2TuneCommand(tpOption,
                                sat, dates, lnb1, frequency, symbolrate), 2);
                        return resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
                    }


                }


            }



        }
        return false;
    }

    /**
     * Command 131 with the first and last LCN sequence values as its two int parameters.
     */
    public void setLCNNumber(int initialSequence, int lastSequence) {
        sendTwoIntCommand(131, initialSequence, lastSequence);
    }

    /**
     * Selects a program with command 901 and then 802 with the index, both through b_. As in the
     * other channel-selecting methods here, 901 always goes first.
     */
    public void tuneChannelByProgIdx(int progIdx) {

        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        sendIntCommand(802, progIdx);
    }

    /**
     * Same 901 first, then 808 carrying both program index and PID.
     */
    public void tuneChannelByProgIdxAndPid(int progIdx, int pid) {
        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        sendTwoIntCommand(808, progIdx, pid);
    }

    // DVB-T
    public void tuneChannelDVBT(int frequency, int bandwidth, int progIdx) {
        // DVB-T tune through tuneChannel with mode 0 and symbol rate 0; bandwidth is one of the
        // TUNER_BW_ codes.
        tuneChannel(TunerType.DVBTT, 0, bandwidth, 0, frequency, progIdx);


    }

    /**
     * ISDB-T with bandwidth fixed at 6, the TUNER_BW_6000 code, and the DVB-T style call
     * otherwise.
     */
    public void tuneChannelISDBT(int frequency, int progIdx) {
        tuneChannel(TunerType.ISDBT, 0, 6, 0, frequency, progIdx);
    }

    /**
     * Cable tune. The caller's tuner type picks the annex, and modeValue goes through
     * TunerMode.fromValue in tuneChannel.
     */
    public void tuneChannelDVBC(TunerType type, int frequency, int modeValue, int symbolRate, int progIdx) {
        tuneChannel(type, modeValue, 0, symbolRate, frequency, progIdx);
    }

    /**
     * Uses the DVBCB tuner type with the caller's mode and symbol rate.
     */
    public void tuneChannelATSCJ83(int frequency, int modeValue, int symbolRate, int progIdx) {
        tuneChannel(TunerType.DVBCB, modeValue, 0, symbolRate, frequency, progIdx);
    }

    /**
     * Builds the same request as tuneChannelDVBT: DVBTT tuner type with bandwidth only.
     */
    public void tuneChannelATSCVSB8(int frequency, int bandwidth, int progIdx) {
        tuneChannel(TunerType.DVBTT, 0, bandwidth, 0, frequency, progIdx);
    }

    /**
     * The first three steps of tuneToDVBsTp, without the tune step. There is no null check, so a
     * transport must exist or this throws NullPointerException.
     */
    public boolean setSatelliteConfig(String selectOption, String sat, String dates, int lnb1, int lnb2, int lnb3, int lnb4, int onid) {
        Bundle resultapi;
        

        resultapi = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildLnbCommand(lnb2,
                lnb3, lnb4,0,0), 2);
        if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            resultapi =
                    dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDiseqcCommand(
                            onid, 0,0,0,0, 0), 2);
            if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                resultapi =
                        dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildSatelliteCommand(selectOption, sat, dates, lnb1), 2);
                return resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");



            }
        }
        return false;
    }

    /**
     * Full satellite tune: LNB, DiSEqC, satellite and DVB-S2 tune requests in order, each sent
     * only after the previous one succeeded. Only after all four do 901 and 807 select progIdx.
     * There is no null check, and a failure stops quietly without telling the listener.
     */
    public void tuneChannelDVBS(String sat, String satName, String fta_enc, int lnb1, int frequency, int symbolrate, int lnb2, int lnb3, int lnb4, int onid, int progIdx) {

        Bundle resultapi;

        resultapi = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildLnbCommand(lnb2,
                lnb3, lnb4,0,0), 2);
        if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            resultapi =
                    dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDiseqcCommand(
                            onid, 0,0,0,0, 0), 2);
            if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                resultapi =
                        dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildSatelliteCommand(sat, satName, fta_enc, lnb1), 2);

                if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    resultapi = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDvbs2TuneCommand(sat,
                            satName, fta_enc, lnb1, frequency, symbolrate), 2);
                    if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
                        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
                        b_(intent);
                        sendIntCommand(807, progIdx);
                    }

                }
            }
        }
    }

    /**
     * Short form for a satellite that is already configured: only the tune request, with an empty
     * second text, then 901 and 807 if it succeeds.
     */
    public void tuneChannelDVBS(String sat, int lnb, int symbolrate, int frequency, String fta_enc, int progIdx) {

        Bundle resultapi;
        resultapi = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDvbs2TuneCommand(
                fta_enc, "", sat, lnb, frequency, symbolrate), 2);
        if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            Intent intent = new Intent();
            intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
            intent.putExtra("EXTRA_NAME_INT_CMD", 901);
            b_(intent);
            sendIntCommand(807, progIdx);
        }
    }

    /**
     * The argument order differs from tuneChannelIPTV (address before port), so the two are
     * swapped when forwarding.
     */
    public void tuneChannelIPTVByServiceId(int serviceId, String serverAddress, int portAddress, int progIdx) {
        tuneChannelIPTV(serviceId, portAddress, serverAddress, progIdx);
    }

    /**
     * Returns without any report when no transport exists or the address helpers throw. Otherwise
     * it sends the IPTV channel request and, on success, 901 and then 915 with address, port and
     * dongle type in the bundle.
     */
    public void tuneChannelIPTV(int serviceId, int portAddress, String serverAddress, int progIdx) {
        if (dongleConnection == null)
            return;

        String ipAddr = SdkUtils.stripScheme(serverAddress);
        try {
            // For the source-specific form, element 1 of the split result becomes the address. Any
            // exception from these helpers, including an array shorter than two elements, ends the
            // call.
            if (SdkUtils.isSourceSpecific(ipAddr)) {
                if (FeatureGates.sdkDebugLogEnabled) {
                    if (com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("[MultiCast] IGMP Format");
                    }
                }
                String[] rtspArg = SdkUtils.splitSourceGroup(ipAddr);
                ipAddr = rtspArg[1];
            }
        }
        catch (Exception e) {
            return;
        }
        TunerMode.fromValue(serviceId);
        Bundle args = new Bundle();
        args.putString("ipAddress", ipAddr);
        args.putInt("ipPort", portAddress);
        args.putInt("", progIdx);
        // dongleType carries isNetworkDongle(), the static network-mode flag of DongleConnection.
        args.putBoolean("dongleType", isNetworkDongle());



        Bundle resultapi;
        // The request uses the parsed address, not serverAddress as given, so a source-specific
        // form reaches the dongle as its group part only.
        resultapi = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildIptvChannelCommand(serviceId,
                ipAddr, portAddress), 2);

        if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            Intent intent = new Intent();
            intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
            intent.putExtra("EXTRA_NAME_INT_CMD", 901);
            b_(intent);
            a_("ACTION_MSG_TO_DONGLE_COM_SERVICE",
                    915, args);
        }

    }

    /**
     * Common terrestrial and cable tune. It turns the int mode into a TunerMode, sends the tuner
     * set request, and only on success sends 901 and 807 with progIdx. With no transport, or on
     * failure, nothing is sent or reported.
     */
    private void tuneChannel(TunerType type, int modeValue, int bandwidth, int symbolRate,
                              int frequency, int progIdx) {
        TunerMode mode = TunerMode.fromValue(modeValue);

        if (dongleConnection != null) {
            Bundle resultapi;
            resultapi = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildTunerSetCommand(type, mode,
                    bandwidth, symbolRate, frequency), 2);
            if ((resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT"))) {
                Intent intent = new Intent();
                intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
                intent.putExtra("EXTRA_NAME_INT_CMD", 901);
                b_(intent);
                sendIntCommand(807, progIdx);
            }

        }

    }

    public void tuneChannelIPTVByProgramIdx(String strUrl, int port, int progIdx) {
        tuneIPTVChannel(strUrl, port, progIdx);
    }

    /**
     * IPTV tune that never touches the transport: 901 then 911, both through b_, so it works for
     * either dongle type as long as b_ sends them.
     */
    public void tuneIPTVChannel(String strUrl, int port, int progIdx) {
        Bundle args = new Bundle();
        args.putString("ipAddress", strUrl);
        args.putInt("ipPort", port);
        args.putInt("progIdx", progIdx);
        args.putBoolean("dongleType", isNetworkDongle());


        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);
        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE",
                911, args);

    }
//IPTV LOOP
    public void tuneIPTVChannelLoop(String strUrl, int port, int progIdx) {
        Bundle args = new Bundle();
        args.putString("ipAddress", strUrl);
        args.putInt("ipPort", port);
        args.putInt("progIdx", progIdx);
        args.putBoolean("dongleType", isNetworkDongle());


        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        // Adds command 305, the same code performIPTVTest sends, between the 901 and the 911 tune.
        Intent intent3 = new Intent();
        intent3.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent3.putExtra("EXTRA_NAME_INT_CMD", 305);
        b_(intent3);
         

        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE",
                911, args);


        
    }
     //IPTV LOOP END

    public void tuneOTTChannel(String title, boolean adaptive) {
        // Forwards title as the play URL to the one-argument form.
        tuneOTTChannel(title);
    }

    /**
     * OTT playback: 901, then 803 with playUrl in the bundle, both through b_.
     */
    public void tuneOTTChannel(String playUrl) {
        Bundle args = new Bundle();
        args.putString("playUrl", playUrl);

        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE",	803, args);
    }

    /**
     * DVR playback: 901, then 813 with the file path in the bundle.
     */
    public void playDVRFile(String filePath) {
        Bundle args = new Bundle();
        args.putString("filePath", filePath);

        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE", 	813, args);
    }

    /**
     * Sends the LNB test mode command to the dongle.
     */
    public boolean lnbTestMode(int mode) {
        // Returns true only when a transport exists and the reply's result key is true; otherwise
        // false.
        if (dongleConnection != null) {
            byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[] {}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(command);
            boolean isLcdSmartIptv = FeatureGates.packetDebugLogEnabled;
            // send command

            Bundle res = dongleConnection.c_(command, 2);
            if (res.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                res.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                return true;
            }
        }
        return false;
    }

    /**
     * Result key of the reply, or false without a transport.
     */
    public boolean removeChannelByProgIdx(int lnbSatIdx, int progIdx) {
        if (dongleConnection != null) {
            byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[] {}, new byte[]{});
            // send command

            Bundle res = dongleConnection.c_(command, 2);
            if (res.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {

                return true;
            } else {
                return false;
            }
        }
        return false;

    }


    /**
     * Same pattern: the reply's result key, or false with no transport.
     */
    public boolean confirmRemoveChannel(int lnbSatIdx) {
        if (dongleConnection != null) {
            byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[] {}, new byte[]{});
             
            // send command

            Bundle res = dongleConnection.c_(command, 2);
            if (res.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {


                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Opens the CAS menu only after a connect chain has set isServicesRunning; otherwise it
     * reports MSG_COMMUNICATION_FAILED as help text and status.
     */
    public void openCasMainMenu() {
        if (isServicesRunning) {
            Intent intent = new Intent(appContext, CASMainMenuActivity.class);
            intent.setComponent(new ComponentName(appContext, CASMainMenuActivity.class));
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, and appContext is an application or storage context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } else{
            sendNoCommunicationHelpText();
        }



    }

    /**
     * Builds the XML from cached deviceStatus without asking the dongle, and hands it to the
     * listener on the calling thread.
     */
    @Deprecated
    public void getAboutDongleInfoXML() {
        listener.onGetAboutDongleXml(getAboutDongleInfo());
    }

    /**
     * The build_vlc_revision string resource with -release appended.
     */
    public String getMediaPlayerVersion() {
        return  "" + appContext.getString(R.string.build_vlc_revision) + "-release";
    }



    /**
     * Returns the shared status object itself, not a copy, so a caller's changes are seen by every
     * method here.
     */
    public com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus getSession() {
        return deviceStatus;
    }

    /**
     * nMode as command 500 through b_.
     */
    public void setProductionMode(int nMode) {
        sendIntCommand(500, nMode);
    }

    /**
     * nCv as command 805 through b_.
     */
    public void setCustomerVariation(int nCv) {
        sendIntCommand(805, nCv);
    }


    /**
     * Commands 109 here and 108 in rebootDongle go to the secure-channel service directly,
     * bypassing b_, so they are sent even before a connect chain completes.
     */
    public void factoryResetAndRebootDongle() {
        Intent intent = new Intent();
        intent.setPackage(appContext.getPackageName());
        intent.setAction("ACTION_MSG_TO_SECURE_CH_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 109);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public void rebootDongle() {
        Intent intent = new Intent();
        intent.setPackage(appContext.getPackageName());
        intent.setAction("ACTION_MSG_TO_SECURE_CH_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 108);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * DongleConnection.networkMode is static, so the answer comes from the class, not from this
     * object's dongleConnection.
     */
    public boolean isNetworkDongle() {
        return DongleConnection.networkMode;
    }

    /**
     * Needs a transport; with dongleConnection null this throws NullPointerException.
     */
    public boolean isNetworkDongleConnected() {
        return dongleConnection.isConnected();
    }

    /**
     * Sends a number of speed test packets to the dongle and measures the throughput.
     *
     * @param count number of test packets to send
     * @return measured speed in Mbit/s
     */
    public long getSpeedTestMbps(int count) {
        new com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests();
        byte[] packet;

        // Before timing, the dongle gets a stream-length command, in the alternate form when
        // getNewWayCBW() is 1. If that is not accepted, the test returns 0 without sending a test
        // packet. There is no null check on dongleConnection.
        packet = com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests.buildStreamLengthCommand();

        if (deviceStatus.getNewWayCBW() == 1) {
            packet = com.torroza.tv.dongle.dvb.sdk.messages.ChannelServiceRequests.buildNewCbwStreamLengthCommand();
        }

        boolean result = dongleConnection.c_(packet, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
        if (!result) {
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Sending SPEED setStreamLength failed!");
            }
            return 0;
        }
        byte[] testPacket = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(testPacket);

        boolean display = FeatureGates.packetDebugLogEnabled;

        // _count counts only accepted packets and totalTime only their durations; a failed packet
        // adds to neither.
        int _count = 0;
        long totalTime = 0;

        for (int i = 0; i < count; i++) {
            // Each timing includes the 1 ms sleep, so no packet measures faster than about a
            // millisecond.
            long startTime = System.currentTimeMillis();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Bundle bundle = dongleConnection.c_(testPacket, 48130);
            result = bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
            if (!result) {
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Sending Speed Test package failed !");
                }
                continue;
            }

            long elapsed = System.currentTimeMillis() - startTime;

            _count++;
            totalTime += elapsed;
        }
        String message = "measured count : " + _count + "/" + count;
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
        }

        long speedTestMbps = 0;
        // Example: count 10, all accepted, totalTime 100 ms: 48128*10*1000/1024 = 470000, /100 =
        // 4700, <<3 = 37600, /1024 = 36, *10/10 = 36. With 5 of 10 accepted in 50 ms: 235000, /50
        // = 4700, 37600, 36, *5 = 180, /10 = 18. A zero total returns 0, with no division.
        if (totalTime > 0) {
            // 48128-byte packets: KB/s -> Kbit/s -> Mbit/s, scaled by the ratio of successful packets
            speedTestMbps = (((48128L * _count * 1000 / 1024 / totalTime) << 3) / 1024 * _count / count);
        }
        message = "measured speed : " + speedTestMbps + "";
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
        }
        return speedTestMbps;
    }


    /**
     * Reads up to three replies in turn, stores each field in deviceStatus, then renders
     * deviceStatus through getAboutDongleInfo. There is no null check on dongleConnection. If the
     * first reply fails nothing is stored, and the XML shows whatever deviceStatus already held; a
     * later failure keeps the fields stored so far.
     */
    public String getAboutNetworkDongleInfo() {

        Bundle bundle = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData.buildDongleInfoRequest(), 32);
        boolean result = bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
        if (result) {
            byte[] packet = bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");

            // Byte 2 is stored unsigned (0 to 255), then the switch compares it signed: -70 is
            // 0xBA = 186 and -38 is 0xDA = 218, the same codes getNetworkDongleConnectInfo tests
            // after masking. Codes not listed leave the tuner type string unchanged.
            int appVersion = packet[2] & 0xff;
            deviceStatus.setDongleTunerType(appVersion);

            switch (packet[2]) {
                case -70:
                    deviceStatus.setTunerType("TYPE_DVB_C_ANNEX_B");
                    break;
                case -38:
                    deviceStatus.setTunerType("TYPE_DVB_ATSC_J83");
                    break;
                case 58:
                    deviceStatus.setTunerType("TYPE_DVB_C_ANNEX_AC");
                    break;
                case 26:
                    deviceStatus.setTunerType("");
                    break;
                case 42:
                    deviceStatus.setTunerType("");
                    break;
                case 74:
                    deviceStatus.setTunerType("");
                    break;
                case 90:
                    deviceStatus.setTunerType("");
                    break;
            }

            // Bytes 3, 4, 11 and 21 are each read as one unsigned byte, and the same four are
            // packed into the system id further down.
            int customId = packet[3] & 0xff;
            deviceStatus.setDongleCustomer(customId);
            String message = "CustomerId - " + customId;
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
            }

            int boardId = packet[4] & 0xff;
            deviceStatus.setDongleHwVersion(boardId);
            message = "BoardId - " + boardId;
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
            }

            // Bytes 5 to 8 are kept as a raw four-byte array; getAboutDongleInfo prints them
            // separated by dots.
            deviceStatus.setDongleSwVersion(Arrays.copyOfRange(packet, 5, 9));

            // Loader version puts bytes 9 and 10 in the first two positions and zeroes the last
            // two.
            byte[] array = {packet[9], packet[10], 0x00, 0x00};
            int boardInfo = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(array);
            deviceStatus.setDongleLoaderVersion(boardInfo);

            int partitionMode = packet[11] & 0xff;
            deviceStatus.setDongleCasType(partitionMode);
            message = "" + partitionMode;
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
            }

            int updateType = (packet[12] & 0xff);
            deviceStatus.setDongleSecLoaderVersion(updateType);

            // Bytes 13 to 20, eight in all, become the serial id.
            long buildDate = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(packet, 13, 21));
            deviceStatus.setDongleSerialId(buildDate);

            message = "" + buildDate;
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
            }

            int customerVariation = packet[21] & 0xff;
            deviceStatus.setDongleCustomerVariation(customerVariation);
            message = "Customer Variation - " + customerVariation;
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
            }

            // Bytes 22 and 23 are the revision. It is compared with 0x37C7 = 14279 later to decide
            // whether the extra info request is made.
            deviceStatus.setDongleSvnRevision((int) com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(packet, 22, 24)));

            // Time zone: sign bit plus offset in half hours
            byte ts = packet[29];
            // Example: ts = 0x84 has the sign bit set, so tZone = -(0x04) = -4 half hours, then
            // -120 minutes; ts = 0x0B gives 11 * 30 = 330 minutes.
            int tZone = (((ts & 0x80) == 0x80) ? (-1 * (ts & 0x7F)) : (ts & 0x7F));
            tZone *= 30;
            // Build date as MJD days plus hours/minutes/seconds; 40587 is the MJD of 1970-01-01
            long utcDays = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(packet, 24, 26));
            // Example: bytes 26 to 28 = 10, 30, 0 with tZone 120 give (36000 + 1800 + 0 - 7200) *
            // 1000 = 30600000 ms, local time moved back by the offset.
            long utcTime = (((packet[26] * 60 * 60) + (packet[27] * 60) + packet[28]) - (tZone * 60)) * 1000;


            // Days past the base become milliseconds and the time of day is added: utcDays 40588
            // with utcTime 30600000 gives 86400000 + 30600000 = 117000000.
            deviceStatus.setDongleBuildTime((utcDays - 40587) * (1000L * 60 * 60 * 24) + utcTime);
            deviceStatus.setDongleBuildTimeZone(tZone);

            message = "Build Time  - " + deviceStatus.getDongleBuildTime().toString() + "" + utcDays
                    + ", time - " + utcTime;
            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
            }

            // The low four bits of byte 30 are the USB protocol version that the list and info
            // readers compare with 2. Bit 0x80 is tested before 0x40, so a byte with both bits set
            // takes the first branch.
            int onDemandChannelSpec = (packet[30] & 0x0f);
            deviceStatus.setDongleUsbProtocolVersion(onDemandChannelSpec);
            if ((packet[30] & 0x80) != 0) {
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Dongle FW CCK Version.");
                }
                deviceStatus.setDongleUsbProtocolVariant("");
            } else if ((packet[30] & 0x40) != 0) {
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Dongle FW FIXED Version.");
                }
                deviceStatus.setDongleUsbProtocolVariant("");
            } else {
                if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Dongle FW Neutral Version.");
                }
                deviceStatus.setDongleUsbProtocolVariant("");
            }

            // System id packs four bytes, most significant first: customer (3), board (4), byte 11
            // and customer variation (21). With 0x01, 0x02, 0x03 and 0x04 it is 0x01020304, and
            // the final mask keeps it within 32 unsigned bits.
            SecureNativeModule.setSystemId(((packet[3] & 0xFFL) << 24 | (packet[4] & 0xFFL) << 16
                    | (packet[11] & 0xFFL) << 8 | (packet[21] & 0xFFL)) & 0xffffffffL);

            // The second request asks for 51 bytes of detail. Only the layout whose byte 2 is 1 is
            // parsed; any other value stores nothing.
            bundle = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData.buildDongleDetailRequest(), 51);
            result = bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
            if (result) {
                packet = bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                if (packet[2] == 1) {                          //! Model ver 1
                    // Bytes 3 to 34 (32 bytes) are the model name, 35 to 38 the chip id that
                    // onGetBouquetListXml checks later, and 39 to 50 a text id.
                    deviceStatus.setModelName(Arrays.copyOfRange(packet, 3, 35));
                    message = "Model Name - " + deviceStatus.getModelName();

                    if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                    }

                    int chipID = (int) com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(Arrays.copyOfRange(packet, 35, 39));

                    deviceStatus.setDongleChipId(chipID);
                    message = "Chip ID    - " + chipID;

                    if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                    }

                    // new String uses the platform default charset, and trim drops leading and
                    // trailing characters up to space, zero bytes included.
                    String mFWVerptr = new String(Arrays.copyOfRange(packet, 39, 51));
                    deviceStatus.setDongleVscId(mFWVerptr.trim());
                    message = "" + mFWVerptr.trim();

                    if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                    }
                }
                // The extra request is made only when the first reply gave a revision of at least
                // 14279, and only inside the successful detail branch, so a failed detail read
                // skips it too.
                if ((deviceStatus.getDongleSvnRevision()) >= 0x37C7) {
                    bundle = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData.buildExtraDongleInfoRequest(), 480);
                    result = bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
                    if (result) {
                        packet = bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                        try {
                            // MAC is bytes 2 to 7 as hex; IP is bytes 8 to 11 and client address
                            // bytes 12 to 15, each turned through hex into dotted form. Any
                            // exception here stops the remaining fields but keeps those already
                            // stored.
                            String macid = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(Arrays.copyOfRange(packet, 2, 8));
                            deviceStatus.setNetworkDongleMac(macid);
                            message = "Mac Address - " + macid;
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }
                            String ip = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.hexToIp(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(Arrays.copyOfRange(packet, 8, 12)));
                            deviceStatus.setNetworkDongleIp(ip);
                            message = "IP Address - " + ip;
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }
                            String sip = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.hexToIp(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(Arrays.copyOfRange(packet, 12, 16)));
                            deviceStatus.setNetworkConnectedClientAddress(sip);
                            message = "Connected Client Address - " + sip;
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }
                            // Bytes 16, 17 and 18 only use their low four bits for status, default
                            // channel list and the network flag.
                            int status = packet[16] & 0x0f;
                            deviceStatus.setNetworkConnectionStatus(status);
                            message = "Connection Status - " + status;
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }

                            int defaultChInfo = packet[17] & 0x0f;
                            deviceStatus.setNetworkDefaultChannelList(defaultChInfo);
                            message = "Show Default Channel List - " + defaultChInfo;
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }

                            int dType = packet[18] & 0x0f;
                            deviceStatus.setNetworkDongle(SdkUtils.isFlagSet(dType));
                            message = "Is Network Dongle - " + dType;
                            if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Returned even after failures, so the caller always gets an XML string.
        return getAboutDongleInfo();
    }

	/**
	 * Renders cached deviceStatus as one about element without contacting the dongle. Fields not
	 * yet read show whatever the status object holds.
	 */
	public String getAboutDongleInfo() {

		String aboutDongleInfoXmlString = "<dongle_Info></dongle_Info>";

		if (deviceStatus != null) {
			// Hardware type joins customer, hardware version, CAS type, secure loader version and
			// customer variation with dots, e.g. 1.2.3.4.5.
			String dongleHwType = deviceStatus.getDongleCustomer() + "." + deviceStatus.getDongleHwVersion() + "." + deviceStatus.getDongleCasType() + "." + deviceStatus.getDongleSecLoaderVersion() + "." + deviceStatus.getDongleCustomerVariation();
			// Software version is the four stored bytes plus the revision, e.g. 3.1.0.7.14279, or
			// Unknown before any version is stored. In the build date that follows, offset 330
			// gives 330 % 60 = 30 and so GMT+5.5, and offset 120 gives GMT+2.
			String dongleSwVersion = deviceStatus.getDongleSwVersion() != null ? deviceStatus.getDongleSwVersion()[0] + "." + deviceStatus.getDongleSwVersion()[1] + "." + deviceStatus.getDongleSwVersion()[2] + "." + deviceStatus.getDongleSwVersion()[3] + "." + deviceStatus.getDongleSvnRevision() : "Unknown";
			// Time zone offset is in minutes; a non-whole hour is shown as ".5".
			String dongleSwBuildDate = deviceStatus.getDongleBuildTime().toGMTString() + (deviceStatus.getDongleBuildTimeZone() % 60 == 0 ? String.format(" in GMT%c%d", (deviceStatus.getDongleBuildTimeZone() < 0 ? '-' : '+'), deviceStatus.getDongleBuildTimeZone() / 60) : (String.format(" in GMT%c%d.5", (deviceStatus.getDongleBuildTimeZone() < 0 ? '-' : '+'), (deviceStatus.getDongleBuildTimeZone() / 60))));
			String dongleSerialNumber = String.format("", deviceStatus.getDongleSerialId());
			String dongleUsbProtocolVersion = String.format("", deviceStatus.getDongleUsbProtocolVersion());
			String dongleUsbProtocolVariant = deviceStatus.getDongleUsbProtocolVariant();
			String dongleModelName = deviceStatus.getModelName();
			String dongleChipId = String.valueOf(deviceStatus.getDongleChipId()) + "" + String.valueOf(deviceStatus.getDongleVscId());

			// Boolean capabilities appear as 1 or 0, either directly or through
			// SdkUtils.toXmlFlag. Model and fingerprint come from Build; the SDK id and version
			// are fixed strings.
			aboutDongleInfoXmlString = "<dongle_Info>\n" + "<about dongleModelName=\"" + dongleModelName + "\" dongleHwType=\"" + dongleHwType + "\" dongleSwVersion=\"" + dongleSwVersion + "\" dongleSwBuildDate=\"" + dongleSwBuildDate + "\" dongleSerialNumber=\"" + dongleSerialNumber + "\" dongleChipId=\"" + dongleChipId + "\" dongleUsbProtocol=\"" + dongleUsbProtocolVersion + "\" dongleUsbProtocolVariant=\"" + dongleUsbProtocolVariant + "\" dongleTunerType=\"" + deviceStatus.getTunerType() + "\" dongleMacAddress=\"" + deviceStatus.getNetworkDongleMac() + "\" dongleIpAddress=\"" + deviceStatus.getNetworkDongleIp() + "\" dongleConnectStatus=\"" + deviceStatus.getNetworkConnectionStatus() + "\" dongleConnectedClientAddress=\"" + deviceStatus.getNetworkConnectedClientAddress() +"\" dongleBuildInChList=\"" + deviceStatus.getNetworkDefaultChannelList() + "\" dongleIsNetwork=\"" + SdkUtils.toXmlFlag(deviceStatus.isNetworkDongle()) + "\" dongleSupportManualMultiCastScan=\"" + deviceStatus.getManualMultiCastScanSupport() + "\" dongleClearFTAStream=\"" + deviceStatus.getClearFtaStream() + "\" dongleIsSATNTPListEnabled=\"" + (deviceStatus.isSatNtpListEnabled() ? 1 : 0) + "\" dongleIsPVREnabled=\"" + (deviceStatus.isPvrEnabled() ? 1 : 0) + "\" dongleIsSATSetupEnabled=\"" + (deviceStatus.isSatSetupEnabled() ? 1 : 0) + "\" dongleTcpStreaming=\"" + SdkUtils.toXmlFlag(deviceStatus.isTcpStreaming()) + "\" dongleIsZapperMode=\"" + SdkUtils.toXmlFlag(deviceStatus.isZapperMode()) + "\" dongleEnableAdvert=\"" + SdkUtils.toXmlFlag(deviceStatus.isAdvertEnabled()) + "\" dongleAdbAllow=\"" + SdkUtils.toXmlFlag(deviceStatus.isAdbAllowed()) +"\" dongleIsOTAEnabled=\"" + (deviceStatus.isOtaEnabled() ? 1 : 0) +"\" dongleIsdCSSStaticEnable=\"" + (deviceStatus.isDcssStaticEnabled() ? 1 : 0) +"\" dongleIsDongleUpdateDevEnabled=\"" + (deviceStatus.isDongleUpdateDevEnabled() ? 1 : 0) +"\" dongleIsManualTPInputEnabled=\"" + (deviceStatus.isManualTpInputEnabled() ? 1 : 0)  + "\" tiviconSdkVersion=\"20241227-rev-44c927f\"" + " tiviconSdkId=\"4" + "\" androidHwModel=\"" + Build.MODEL + "\" androidSwVersion=\"" + Build.FINGERPRINT + "\" />\n" + "</dongle_Info>";
		}

		return aboutDongleInfoXmlString;
	}

	/*
	COMMUNICATION METHODS
	 */
	// Sends scanned channels info to the dongle:
	public boolean sendIPTVChListXmlString(String xmlString) {
		
		// Sends the XML bytes as payload after a wrapper header, using the transport's two-array
		// call. Returns false when there is no transport or the result key is false.
		boolean result = false; 
		if (dongleConnection != null) {

			// getBytes() with no argument encodes in the platform default charset.
			byte[] xmlStringBytes = xmlString.getBytes();
			
	    	byte[] messageWrapper = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[] {}, new byte[] {});
	    	com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(messageWrapper);
	    	boolean listFlag = FeatureGates.packetDebugLogEnabled;

	    	Bundle resBundle = dongleConnection.i_(messageWrapper, xmlStringBytes);
    		result = resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
		}
		
		return result;
	}
	
	// Returns the dongle preserved channels info as a String type.
	public String getDVBChListXmlString() {
		
		// Two steps: a length request, then a data request of exactly that length if the length is
		// large enough. Any failure keeps the empty ch_List element.
		String dvbChListXml = "<ch_List></ch_List>";
		if (dongleConnection != null) {

			int bridgeVer = deviceStatus.getDongleUsbProtocolVersion();
	
	    	// A version 2 reply is eight bytes with a four-byte length; other versions reply with
	    	// six bytes and a two-byte length, so the expected size must follow the version.
	    	Bundle resBundle = dongleConnection.c_(commandPackets.buildChannelListLengthRequest(), (bridgeVer == 2 ? 8 : 6));
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
	
	    		// Reply length position depends on the bridge version.
	    		byte[] replyLengthBuf = new byte[4];
	        	// Version 2 fills all four positions from bytes 2 to 5; otherwise bytes 2 and 3
	        	// fill the last two and the upper two are zero.
	        	if (deviceStatus.getDongleUsbProtocolVersion() == 2 )  {
	        		replyLengthBuf[3] = devicesBuf[5];
	        		replyLengthBuf[2] = devicesBuf[4];
	        		replyLengthBuf[1] = devicesBuf[3];
	        		replyLengthBuf[0] = devicesBuf[2];
	        	}
	        	else {
	        		replyLengthBuf[3] = devicesBuf[3];
	        		replyLengthBuf[2] = devicesBuf[2];
	        		replyLengthBuf[1] = 0x00;
	        		replyLengthBuf[0] = 0x00;
	        	}    	    		
	    		int replyLength = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(replyLengthBuf);
	
				// A length of 30 or less counts as no list, and no data request is made.
				if (replyLength > 30) {
					
					byte [] bytesToSend = com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildChannelListDataRequest(replyLength); 
					
					// The data request asks for exactly replyLength bytes. extractXml pulls the
					// text out of the reply, and it is returned whether or not the well-formed
					// check passes.
					resBundle = dongleConnection.c_(bytesToSend, replyLength);
					if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
						dvbChListXml = SdkUtils.extractXml(resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
						if(SdkUtils.isWellFormedXml(dvbChListXml)) {
							
						}
					}
				}
	    	}
		}
		
		return dvbChListXml;
	}
	
	// Returns the dongle preserved channels info version as an int type.
	public int getDVBChListVersionInt() {
		
		// Same length request as getDVBChListXmlString, but only the version field after the
		// length is used. Returns 0 when there is no transport or the request fails.
		int chListVersion = 0;

		if (dongleConnection != null) {
			int bridgeVer = deviceStatus.getDongleUsbProtocolVersion();
			Bundle resBundle = dongleConnection.c_(commandPackets.buildChannelListLengthRequest(), (bridgeVer == 2 ? 8 : 6));
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
	
	    		// Version field: bytes 6 and 7 for protocol version 2, bytes 4 and 5 otherwise,
	    		// placed in the last two positions.
	    		byte[] replyLengthBuf = new byte[4], replyVerBuf = new byte[4];
	        	if (deviceStatus.getDongleUsbProtocolVersion() == 2 )  {
	        		replyLengthBuf[3] = devicesBuf[5];
	        		replyLengthBuf[2] = devicesBuf[4];
	        		replyLengthBuf[1] = devicesBuf[3];
	        		replyLengthBuf[0] = devicesBuf[2]; 
	        		replyVerBuf[3] = devicesBuf[7];
	        		replyVerBuf[2] = devicesBuf[6];
	        	}
	        	else {
	        		replyLengthBuf[3] = devicesBuf[3];
	        		replyLengthBuf[2] = devicesBuf[2];
	        		replyLengthBuf[1] = 0x00;
	        		replyLengthBuf[0] = 0x00;      
	        		replyVerBuf[3] = devicesBuf[5];
	        		replyVerBuf[2] = devicesBuf[4];
	        	}
        		// For both layouts the version never uses the upper two positions.
        		replyVerBuf[1] = 0x00;
        		replyVerBuf[0] = 0x00;      		    	        		
	    		com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(replyLengthBuf);
	    		chListVersion = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(replyVerBuf);
	    	}
		}
		
		return chListVersion;
	}	
	
	// Returns the dongle bouquet info as a String type.
	public String getBouquetListXmlString() {
		
		// Same two-step pattern as the channel list with the bouquet builders, but the data
		// request needs a length of at least 33.
		String dvbBouquetListXml = "<bouquet_Info></bouquet_Info>";
		if (dongleConnection != null) {

			int bridgeVer = deviceStatus.getDongleUsbProtocolVersion();
	
	    	Bundle resBundle = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildBouquetListLengthRequest(), (bridgeVer == 2 ? 8 : 6));
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
	
	    		byte[] replyLengthBuf = new byte[4];
	        	if (deviceStatus.getDongleUsbProtocolVersion() == 2 )  {
	        		replyLengthBuf[3] = devicesBuf[5];
	        		replyLengthBuf[2] = devicesBuf[4];
	        		replyLengthBuf[1] = devicesBuf[3];
	        		replyLengthBuf[0] = devicesBuf[2];
	        	}
	        	else {
	        		replyLengthBuf[3] = devicesBuf[3];
	        		replyLengthBuf[2] = devicesBuf[2];
	        		replyLengthBuf[1] = 0x00;
	        		replyLengthBuf[0] = 0x00;
	        	}      	    		
	    		int replyLength = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(replyLengthBuf);
	
				if (replyLength >= 33) {
					
					byte [] bytesToSend = com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildBouquetListDataRequest(replyLength); 
					
					resBundle = dongleConnection.c_(bytesToSend, replyLength);
					if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
						dvbBouquetListXml = SdkUtils.extractXml(resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
						if(SdkUtils.isWellFormedXml(dvbBouquetListXml)) {
							
						}
					}
				}
	    	}
		}
		
		return dvbBouquetListXml;
	}

	// Returns the dongle satellite info as a String type.
	public String getSatelliteListXmlString() {
		
		// Satellite list: the length reply is always read as eight bytes with a four-byte length,
		// whatever the protocol version, and 33 is the smallest length that leads to the data
		// request.
		String dvbSatelliteInfoXml = "";

		if (dongleConnection != null) {
	    	Bundle resBundle = dongleConnection.c_(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[] {}, new byte[] {}), 8);
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
		
	    		byte[] replyLengthBuf = new byte[4];
	    		replyLengthBuf[3] = devicesBuf[5];
	    		replyLengthBuf[2] = devicesBuf[4];
	    		replyLengthBuf[1] = devicesBuf[3];
	    		replyLengthBuf[0] = devicesBuf[2];
	    		int replyLength = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(replyLengthBuf);
		
				if (replyLength >= 33) {
					
					byte [] bytesToSend = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[] {}, new byte[] {});
							
					resBundle = dongleConnection.c_(bytesToSend, replyLength);
					if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
						dvbSatelliteInfoXml = SdkUtils.extractXml(resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
						if(SdkUtils.isWellFormedXml(dvbSatelliteInfoXml)) {
													
						}
					}
				}
	    	}
		}
		
		return dvbSatelliteInfoXml;
	}
	
	// Returns the dongle transponder info as a String type.
	public String getTransponderListXmlString(int transponderFreq) {
		
		// Transponder list for one frequency. The length and data requests share a header except
		// for its sixth byte, and both carry the frequency in bytes 10 to 13, most significant
		// first: for 11000000 those are 0x00, 0xA7, 0xD8, 0xC0.
		String dvbTransponderXml = "";

		if (dongleConnection != null) {
	    	Bundle resBundle = dongleConnection.c_(
	    			com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
	    					new byte[] {}, 
	    					new byte[] {	// Header:
	    									(byte)0xF6, (byte)'A', (byte)'P', (byte)'I', (byte)'X', (byte)'*', (byte)0000, (byte)0000,
	    									(byte)0000, (byte)0000,
	    									// Frequency, big-endian:
	    									(byte)(transponderFreq >> 24),
	    									(byte)(transponderFreq >> 16),
	    									(byte)(transponderFreq >> 8),
	    									(byte)transponderFreq,
	    									(byte)0000,
	    									(byte)0000,
	    									
	    							}), 8);
	    	if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
	    		
	    		byte[] devicesBuf = resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
		
	    		byte[] replyLengthBuf = new byte[4];
	    		replyLengthBuf[3] = devicesBuf[5];
	    		replyLengthBuf[2] = devicesBuf[4];
	    		replyLengthBuf[1] = devicesBuf[3];
	    		replyLengthBuf[0] = devicesBuf[2];
	    		int replyLength = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(replyLengthBuf);
		
				if (replyLength >= 33) {
					
					byte [] bytesToSend = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
							new byte[] {}, 
							new byte[] {	// Header:
											(byte)0xF6, (byte)'A', (byte)'P', (byte)'I', (byte)'X', (byte)'+', (byte)0000, (byte)0000,
											(byte)0000, (byte)0000,
											// Frequency, big-endian:
											(byte)(transponderFreq >> 24),
											(byte)(transponderFreq >> 16),
											(byte)(transponderFreq >> 8),
											(byte)transponderFreq,
											(byte)0000,
											(byte)0000,
												
									}); 
							
					resBundle = dongleConnection.c_(bytesToSend, replyLength);
					if (resBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
						dvbTransponderXml = SdkUtils.extractXml(resBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
						if(SdkUtils.isWellFormedXml(dvbTransponderXml)) {
													
						}
					}
				}
	    	}
		}
		
		return dvbTransponderXml;
	}

	// Returns the dongle preserved channels info version as an XML string.
	public String getDVBChListVersionXmlString() {
		// Wraps getDVBChListVersionInt in a chList element, so each call makes a new dongle
		// request.
		return "<dvb>\n" + "<chList version=\"" + getDVBChListVersionInt() + "";
	}

    /*DVB SDK - ОСНОВНЫЕ API - НАЧАЛО*/
    /*String getCustomerVariationXmlString(void): Запрос на получение информации о вариации дистрибутивных и сетевых настроек USB-донгла*/
    public String getCustomerVariationXmlString() {
        // Starts from a default XML with zeros, replaced only when the seven-byte reply succeeds.
        StringBuilder sb_customerVariationXml = new StringBuilder();
        sb_customerVariationXml.append("<variation>\n");
        sb_customerVariationXml.append("<customer transModeId=\"0\"\n");
        sb_customerVariationXml.append("<customer networkId=\"0\" />\n");
        sb_customerVariationXml.append("</variation>");

        final int requestType = 7;
        DongleConnection communicator = this.dongleConnection;
        if (communicator != null) {
            byte[] extInfoHeader = com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildCustomerVariationRequest();
            Bundle responseBundle = communicator.c_(extInfoHeader, requestType);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");

                // Byte 2 is the network id (0 to 255), and bytes 3 to 6 are shown as hex in
                // transModeId.
                int device_network_id = receivedBuffer[2] & 0xff;

                byte[] customerIdLong = {receivedBuffer[3], receivedBuffer[4], receivedBuffer[5], receivedBuffer[6]};
                String device_trans_mode = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(customerIdLong);

                sb_customerVariationXml = new StringBuilder();
                sb_customerVariationXml.append("<variation>\n");
                sb_customerVariationXml.append("<customer transModeId=\"" + device_trans_mode + "\" ");
                sb_customerVariationXml.append("networkId=\"" + device_network_id + "");
                sb_customerVariationXml.append("</variation>");
            }
        }

        return sb_customerVariationXml.toString();
    }

    /*int getIPTVChListVersionInt(void): Запрос на получение информации о версии списка каналов (IP TV Channel List version)*/
    public int getIPTVChListVersionInt() {
        // Asks for three bytes and returns byte 2 widened as a signed byte, so -128 to 127;
        // returns 0 with no transport or on failure.
        DongleConnection communicator = this.dongleConnection;
        if (communicator != null) {
            byte[] channelCountHeader = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(channelCountHeader);
            boolean bouquetFlag = FeatureGates.packetDebugLogEnabled;

            final int requestType = 3;
            Bundle responseBundle = communicator.c_(channelCountHeader, requestType);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                return responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA")[2];
            }
        }
        return 0;
    }

    /*String getIPTVChListVersionXmlString(void): Запрос на получение информации о версии списка каналов (IP TV Channel List version) в виде строки Xml*/
    public String getIPTVChListVersionXmlString() {
        // Calls getIPTVChListVersionInt, so each call makes one dongle request.
        StringBuilder sb_channelListXml = new StringBuilder();
        sb_channelListXml.append("<iptv>\n");

        int version = 0;
        version = getIPTVChListVersionInt();
        sb_channelListXml.append("<chList version=\"" + version + "");

        return sb_channelListXml.toString();
    }

    /*String getChannelInfoXmlString(int serviceId): Запрос на получение информации о конкретном канале (с идентификатором serviceId) в виде строки Xml*/
    public String getChannelInfoXmlString(final int serviceId) {
        // Same two-step pattern as the channel list, keyed by serviceId: a four- or six-byte
        // length reply depending on protocol version 2, then a data request when the length is at
        // least 30.
        StringBuilder sb_responseStringXml = new StringBuilder();

        if (dongleConnection != null) {
            int requestLengthHeader = 4;
            final int DVBType = deviceStatus.getDongleUsbProtocolVersion();
            if (DVBType == 2) requestLengthHeader = 6;
            byte[] txPacket = commandPackets.buildChannelInfoLengthRequest(serviceId);

            Bundle responseBundle = dongleConnection.c_(txPacket, requestLengthHeader);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                byte[] channelCountLong = new byte[4];
                if (deviceStatus.getDongleUsbProtocolVersion() == 2)
                {
                    channelCountLong[3] = receivedBuffer[5];
                    channelCountLong[2] = receivedBuffer[4];
                    channelCountLong[1] = receivedBuffer[3];
                    channelCountLong[0] = receivedBuffer[2];
                }
                else
                {
                    channelCountLong[3] = receivedBuffer[3];
                    channelCountLong[2] = receivedBuffer[2];
                    channelCountLong[1] = 0;
                    channelCountLong[0] = 0;
                }
                final int channelCount = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(channelCountLong);
                if (channelCount >= 30) {
                    final byte[] txChInfoPacket = com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildChannelInfoDataRequest(channelCount, serviceId);
                    Bundle chInfoResponseBundle = dongleConnection.c_(txChInfoPacket, channelCount);
                    if (chInfoResponseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        byte[] chInfoResponseBuffer = chInfoResponseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                        String channelInfoXml = SdkUtils.extractXml(chInfoResponseBuffer);
                        // Both branches return the extracted text; the check does not change the
                        // result.
                        if (SdkUtils.isWellFormedXml(channelInfoXml)) return channelInfoXml;
                        return channelInfoXml;
                    }
                }
            }
        }
        sb_responseStringXml.append("<ch_Info></ch_Info>");

        return sb_responseStringXml.toString();
    }

    /*String getChannelExtendedInfoXmlString(int ch_index, int type): Запрос на получение расширенной информации о конкретном канале в виде строки Xml*/
    public String getChannelExtendedInfoXmlString(final int ch_index, final int type) {
        // The length reply is always six bytes, with the length in bytes 2 to 5 in order, whatever
        // the protocol version. Then a data request keyed by ch_index and type follows when the
        // length is at least 30.
        DongleConnection communicator = this.dongleConnection;
        if (communicator != null) {
            final byte[] txPacket = com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildEpgDescLengthRequest(ch_index, type);
            final int requestType = 6;
            Bundle responseBundle = communicator.c_(txPacket, requestType);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                byte[] channelCountLong = {receivedBuffer[2], receivedBuffer[3], receivedBuffer[4], receivedBuffer[5]};
                final int channelCount = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(channelCountLong);
                if (channelCount >= 30) {
                    final byte[] txInfoPacket = com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildEpgDescDataRequest(channelCount, ch_index, type);

                    Bundle infoResponseBundle = this.dongleConnection.c_(txInfoPacket, channelCount);
                    if (infoResponseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        byte[] infoBuffer = infoResponseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                        String channelExtendedInfoXml = SdkUtils.extractXml(infoBuffer);
                        if (SdkUtils.isWellFormedXml(channelExtendedInfoXml)) return channelExtendedInfoXml;
                        return channelExtendedInfoXml;
                    }
                }
            }
        }
        return "";
    }
    /*String getChannelEpgXmlString(int ch_index): Запрос на получение EPG-информации данного канала в виде строки Xml*/
    public String getChannelEpgXmlString(final int ch_index) {
        // EPG read with the channel-info layout: header length 4 or 6 by protocol version, and a
        // threshold of 30.
        if (dongleConnection != null) {
            int requestLengthHeader = 4;
            final int DVBType = deviceStatus.getDongleUsbProtocolVersion();
            if (DVBType == 2) requestLengthHeader = 6;
            byte[] txPacket = commandPackets.buildEpgLengthRequest(ch_index);
            Bundle responseBundle = dongleConnection.c_(txPacket, requestLengthHeader);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                byte[] channelCountLong = new byte[4];
                if (deviceStatus.getDongleUsbProtocolVersion() == 2)
                {
                    channelCountLong[3] = receivedBuffer[5];
                    channelCountLong[2] = receivedBuffer[4];
                    channelCountLong[1] = receivedBuffer[3];
                    channelCountLong[0] = receivedBuffer[2];
                }
                else
                {
                    channelCountLong[3] = receivedBuffer[3];
                    channelCountLong[2] = receivedBuffer[2];
                    channelCountLong[1] = 0;
                    channelCountLong[0] = 0;
                }
                final int channelCount = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(channelCountLong);
                if (channelCount >= 30) {
                    final byte[] txInfoPacket = com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildEpgDataRequest(channelCount, ch_index);

                    Bundle infoResponseBundle = dongleConnection.c_(txInfoPacket, channelCount);
                    if (infoResponseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        byte[] infoBuffer = infoResponseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                        String channelInfoXml = SdkUtils.extractXml(infoBuffer);
                        if (SdkUtils.isWellFormedXml(channelInfoXml)) return channelInfoXml;
                        return channelInfoXml;
                    }
                }
            }
        }
        return "";
    }

    /*String getNetworkDongleConnectInfo(void): Запрос на получение информации о подключении устройства Torroza-USB-DVB-Dongle*/
    public String getNetworkDongleConnectInfo() {

        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("getNetworkDongleConnectInfo");
        }

        // The defaults describe a disconnected dongle of unknown type; they are returned unchanged
        // with no transport or when the 12-byte request fails.
        int tunerTypeInt = 0;
        long tunerVendorId = 0;
        long tunerId = 0;
        String connectionStatus = "disconnected";
        String tunerType = "TYPE_UNKNOWN";

        final int request_mode = 12;
        DongleConnection communicator = this.dongleConnection;
        if (communicator != null) {
            byte[] tunerIdHeader = com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildConnectInfoRequest();
            Bundle responseBundle = communicator.c_(tunerIdHeader, request_mode);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                // Any nonzero byte 2 counts as connected.
                if ((receivedBuffer[2] & 0xff) != 0) {
                    connectionStatus = "connected";
                }

                // Bytes 4 to 7 and 8 to 11 are read as two four-byte numbers and printed as chipId
                // and reserved.
                byte[] tuner_vendor_id = Arrays.copyOfRange(receivedBuffer, 4, 8);
                byte[] tuner_id = Arrays.copyOfRange(receivedBuffer, 8, 12);
                tunerVendorId = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(tuner_vendor_id);
                tunerId = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toLong(tuner_id);

                /*тип тюнера сравнивается как беззнаковый байт*/
                tunerTypeInt = receivedBuffer[3] & 0xff;
                // Byte 3 is compared unsigned, so 186 and 218 are the codes
                // getAboutNetworkDongleInfo matches as -70 and -38.
                switch (tunerTypeInt) {
                    case 26:
                        tunerType = "";
                        break;
                    case 42:
                        tunerType = "";
                        break;
                    case 58:
                        tunerType = "TYPE_DVB_C_ANNEX_AC";
                        break;
                    case 74:
                        tunerType = "";
                        break;
                    case 90:
                        tunerType = "";
                        break;
                    case 186:
                        tunerType = "TYPE_DVB_C_ANNEX_B";
                        break;
                    case 218:
                        tunerType = "TYPE_DVB_ATSC_J83";
                        break;
                    default:
                        break;
                }
            }
        }

        StringBuilder sb_connectionInfoXml = new StringBuilder();
        sb_connectionInfoXml.append("<connectionInfo>\n");
        sb_connectionInfoXml.append("<connection status=\"" + connectionStatus + "\" ");
        sb_connectionInfoXml.append("tunerType=\"" + tunerType + "\" ");
        sb_connectionInfoXml.append("chipId=\"" + tunerVendorId + "\" ");
        sb_connectionInfoXml.append("reserved=\"" + tunerId + "\" ");
        sb_connectionInfoXml.append("/>\n");
        sb_connectionInfoXml.append("</connectionInfo>");

        return sb_connectionInfoXml.toString();
    }

    /*String requestNetworkDongleDisconnect(): Запрос на отключение устройства Torroza-USB-DVB-Dongle*/
    public String requestNetworkDongleDisconnect() {

        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("requestNetworkDongleDisconnect");
        }

        // Builds a connectionInfo wrapper. When the four-byte reply succeeds it adds a connection
        // element whose action is disconnect for a nonzero byte 2 and connect otherwise. destroy
        // calls this for network dongles, and ReConnectToNetworkDongle calls it before
        // reconnecting.
        StringBuilder sb_responseStringXml = new StringBuilder();
        sb_responseStringXml.append("<connectionInfo>\n");
        DongleConnection communicator = this.dongleConnection;
        if (communicator != null) {
            byte[] extIpChInfoHdr = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
            Bundle responseBundle = communicator.c_(extIpChInfoHdr, 4);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                String actionStr = "connect";
                if ((receivedBuffer[2] & 0xff) != 0) actionStr = "disconnect";
                String resultStr = "";
                if ((receivedBuffer[3] & 0xff) != 0) resultStr = "";
                sb_responseStringXml.append("<connection action=\"" + actionStr + "\" ");
                sb_responseStringXml.append("result=\"" + resultStr + "");
            }
        }
        sb_responseStringXml.append("</connectionInfo>");
        return sb_responseStringXml.toString();
    }

    /*boolean setAdvert(boolean isOn): отправляет на Torroza-USB-DVB-Dongle запрос режима рекламы; значение параметра в запрос не передается*/
    public boolean setAdvert(final boolean isOn) {
        // Result key of the reply, or false with no transport.
        if (dongleConnection != null) {
            byte[] advertHdr = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(advertHdr);
            boolean bouquetFlag = FeatureGates.packetDebugLogEnabled;

            return dongleConnection.c_(advertHdr, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
        }

        return false;
    }
    /*boolean getAdvertStatus(): Запрос информации о режиме рекламы для Torroza-USB-DVB-Dongle*/
    public boolean getAdvertStatus() {
        // True only when a transport exists, the four-byte reply succeeds and its byte 2 is
        // nonzero.
        int result = 0;

        DongleConnection communicator = this.dongleConnection;
        if (communicator != null) {
            byte[] advertInfoHdr = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(advertInfoHdr);
            boolean bouquetFlag = FeatureGates.packetDebugLogEnabled;

            Bundle responseBundle = communicator.c_(advertInfoHdr, 4);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                result = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA")[2];
            }
        }
        return result != 0;
    }

    /*boolean isRecording(): Запрос информации о статусе записи потока на Torroza-USB-DVB-Dongle*/
    public boolean isRecording() {
        // Delegates to the static isRecording of the class dongleServiceIntent starts.
        return onDongleGetIntegerData.isRecording();

    }
    /* Функция установки пути будущей записи видео: передает путь сервису связи с донглом*/
    public void setRecordingPath(final String recordingPath) {
        // Command 812 with the path as its string parameter, through b_.
        final String ACTION_MSG_TO_DONGLE_COM_SERVICE = "ACTION_MSG_TO_DONGLE_COM_SERVICE";
        final int DCM_MSG_CODE_SET_RECORDING_PATH = 812;

        sendStringCommand(ACTION_MSG_TO_DONGLE_COM_SERVICE, DCM_MSG_CODE_SET_RECORDING_PATH, recordingPath);
    }

    /*String getMyAccountXml(): Запрос информации об аккаунте для Torroza-USB-DVB-Dongle в виде строки Xml*/
    public String getMyAccountXml() {
        if (FeatureGates.sdkDebugLogEnabled && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("getMyAccountXml");
        }

        // Two steps: bytes 2 to 5 of the first six-byte reply give the size passed to the second
        // call, with no minimum. Returns the extracted text, or the empty myAccount element on any
        // failure.
        DongleConnection communicator = this.dongleConnection;
        if (communicator != null) {
            byte[] channelCountHeader = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(channelCountHeader);
            boolean bouquetFlag = FeatureGates.packetDebugLogEnabled;

            final int requestType = 6;
            Bundle responseBundle = communicator.c_(channelCountHeader, requestType);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                byte[] channelCountLong = {receivedBuffer[2], receivedBuffer[3], receivedBuffer[4], receivedBuffer[5]};
                final int channelCount = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(channelCountLong);

                byte[] accountHeader = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});
                com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(accountHeader);
                boolean accountBouquetFlag = FeatureGates.packetDebugLogEnabled;

                Bundle infoResponseBundle = this.dongleConnection.c_(accountHeader, channelCount);
                if (infoResponseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    byte[] infoBuffer = infoResponseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                    final String channelListXml = SdkUtils.extractXml(infoBuffer);
                    if (SdkUtils.isWellFormedXml(channelListXml)) return channelListXml;
                    return channelListXml;
                }
            }
        }
        return "<myAccount></myAccount>";
    }
    /*КОНЕЦ*/

    public String getCustomerParameterXml() {
        // Two-step read like getMyAccountXml, whose label its debug line reuses. The default is
        // the empty customerParameter element.
        String customerParameterXml = "<customerParameter></customerParameter>";

        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("getMyAccountXml");
        }

        boolean flag;
        DongleConnection statusHelper = this.dongleConnection;
        if (statusHelper != null) {
            byte[] array = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]);
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(array);
            flag = FeatureGates.packetDebugLogEnabled;
            Bundle firstBundle = statusHelper.c_(array, 6);
            if (firstBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] byteArray = firstBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                // bytes 2..5 of the response, in this order, hold the id for the next request
                byte[] idBytes = new byte[4];
                idBytes[3] = byteArray[5];
                idBytes[2] = byteArray[4];
                idBytes[1] = byteArray[3];
                idBytes[0] = byteArray[2];

                // The value named customerId is only the second argument of the next c_ call, the
                // slot where the other two-step readers pass the reply length.
                int customerId = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(idBytes);

                DongleConnection helpText =
                        this.dongleConnection;
                byte[] array2 = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(
                        new byte[0], new byte[0]);
                com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(array2);
                flag = FeatureGates.packetDebugLogEnabled;
                Bundle bundle = helpText.c_(array2, customerId);
                if (bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    String channelInfo = SdkUtils.extractXml(
                            bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
                    if (SdkUtils.isWellFormedXml(channelInfo)) {
                        customerParameterXml = channelInfo;
                    } else {
                        customerParameterXml = channelInfo;
                    }
                }
            }
        }
        return customerParameterXml;
    }
    /**
     * Returns false only for three specific chip ids in the shared DongleStatus; any other id,
     * including 0 before dongle info is read, gives true. A false result ends the connect chain
     * with MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED in access$14900 and in receiver case 8.
     */
    private static boolean onGetBouquetListXml() {
        int MV_ISDBT_DONGLE_ID = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance().getDongleChipId();
        boolean isNotReqDataSrc = (MV_ISDBT_DONGLE_ID != 750000170) && (MV_ISDBT_DONGLE_ID != 750000176) && (MV_ISDBT_DONGLE_ID != 750000224);
        return isNotReqDataSrc;
    }

    /**
     * Searches the list from ActivityManager.getRunningServices by class name and returns false
     * for an empty list. On newer releases that list holds only the caller's own services, which
     * are the ones checked here.
     */
    private boolean isServiceClassRunning(Class<?> cls) {
        ActivityManager activityManager = (ActivityManager) this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        int i = 0;
        while (true) {
            if (i >= runningServices.size()) {
                return false;
            }

            ActivityManager.RunningServiceInfo runningServiceInfo = runningServices.get(i);

            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
            i++;
        }
    }

    /**
     * Command 700 through b_; the result arrives later through the receiver, not as a return
     * value.
     */
    @Deprecated
    public void getChannelListXml() {
        Intent intent0 = new Intent();
        intent0.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent0.putExtra("EXTRA_NAME_INT_CMD", 700);
        b_(intent0);
    }

    /**
     * Command 707 through b_, asynchronous like getChannelListXml.
     */
    @Deprecated
    public void getBouquetListXml() {
        Intent intent1 = new Intent();
        intent1.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent1.putExtra("EXTRA_NAME_INT_CMD", 707);
        b_(intent1);
    }

    /**
     * Command 705 through b_. getSignalStatusXml gives a synchronous reading instead.
     */
    public void getSignalStatus() {
        Intent intent2 = new Intent();
        intent2.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent2.putExtra("EXTRA_NAME_INT_CMD", 705);
        b_(intent2);
    }

    /**
     * 901 first, then 800. switchChannelDown differs only in sending 801.
     */
    public void switchChannelUp() {
        Intent intent0 = new Intent();
        intent0.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent0.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent0);

        Intent intent3 = new Intent();
        intent3.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent3.putExtra("EXTRA_NAME_INT_CMD", 800);
        b_(intent3);
    }

    public void switchChannelDown() {
        Intent intent0 = new Intent();
        intent0.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent0.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent0);

        Intent intent4 = new Intent();
        intent4.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent4.putExtra("EXTRA_NAME_INT_CMD", 801);
        b_(intent4);
    }

    /**
     * Command 904 through b_, so it is not sent while b_ refuses commands.
     */
    public void destroyPlayer() {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("destroyPlayer");
        }

        Intent intent5 = new Intent();
        intent5.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent5.putExtra("EXTRA_NAME_INT_CMD", 904);
        b_(intent5);
    }

    // Asks the secure channel service for the dongle info.
    static void access$14600(TorrozaDongleInit init) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("sendSecureChannelAboutBroadCast");
        }
        // A literal text, not one of the MSG_ constants, so listeners matching on constants will
        // not recognise it.
        init.listener.onDongleCommunicationStatusHelpText("SecureChannelAboutBroadCast...");

        // Command 300 bypasses b_: connectionOpened may already be true while isServicesRunning is
        // still false. The reply CB_SEC_CH_GET_DONGLE_INFO is handled by receiver case 7.
        Intent intent6 = new Intent();
        intent6.setPackage(init.appContext.getPackageName());
        intent6.setAction("ACTION_MSG_TO_SECURE_CH_SERVICE");
        intent6.putExtra("EXTRA_NAME_INT_CMD", 300);
        intent6.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_SEC_CH_GET_DONGLE_INFO");
        LocalBroadcastManager.getInstance(init.appContext).sendBroadcast(intent6);
    }

    // USB detach: the closed transport is dropped, so a later attach opens a new one.
    static void access$13600(TorrozaDongleInit init) {
        init.dongleConnection = null;
    }

    // USB attach with the transport already there: its reopen succeeded, so b_ now holds
    // commands until the checks pass (as after openUsbCommunication).
    static void access$13800(TorrozaDongleInit init) {
        init.connectionOpened = true;
    }

    // First USB error: from now on further USB errors are only logged.
    static void access$14500(TorrozaDongleInit init) {
        init.TorrozaDongleInit_2 = true;
    }

    // Returns true only on the first call ever and stores that it has run.
    static boolean access$14700(TorrozaDongleInit init) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("isFirstRun");
        }
        // The default true makes the very first call return true. commit writes synchronously, so
        // the flag is on disk before this returns.
        if (init.prefs.getBoolean("FirstRun", true)) {
            init.prefsEditor.putBoolean("FirstRun", false).commit();
            return true;
        }
        return false;
    }

    // Starts the dongle firmware update through the update service.
    static void access$14800(TorrozaDongleInit init) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("startUpdateDongle");
        }
        // The help text goes out before the request, so the listener sees the start message even
        // if the service never answers.
        init.listener.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FW_START");

        Intent intent7 = new Intent();
        intent7.setPackage(init.appContext.getPackageName());
        intent7.setAction("ACTION_MSG_TO_UPDATE_DONGLE_SERVICE");
        intent7.putExtra("EXTRA_NAME_INT_CMD", 400);
        intent7.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_UPDATE_DONGLE_START");
        LocalBroadcastManager.getInstance(init.appContext).sendBroadcast(intent7);
    }

    // Runs the checks after the dongle info arrived and reports the communication result.
    static void access$14900(TorrozaDongleInit init) {
        // Decision point of the connect chain, reached from receiver case 7 when firmware is
        // current and from case 9 after an update ends. Each failing check reports and returns
        // without setting isServicesRunning, so b_ keeps refusing commands.
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("processPostDongleInfo");
        }
        if (!onGetBouquetListXml()) {
            init.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
            init.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED");
            return;
        }

        com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance()
                .getDongleCasType();
        // SDK match check on the USB protocol variant stored from the first dongle info reply;
        // failure reports SDK_NOT_MATCH.
        if (com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance()
                .getDongleUsbProtocolVariant().equals("")) {
            init.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
            init.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_SDK_NOT_MATCH");
            return;
        }

        // When FeatureGates says to skip device checks, only the authentication choice remains.
        // With secure auth the chain continues in receiver case 8; without it, services count as
        // running at once.
        if (FeatureGates.shouldSkipSecurityChecks()) {
            if (FeatureGates.isSecureAuthEnabled()) {
                init.startSecurityAuthenticate();
                return;
            }
            init.isServicesRunning = true;
            init.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_SUCCESS");
            return;
        }

        // Device checks run in order: ADB debugging, HDMI and HDCP wait, root, emulator. Each
        // failure sends only a help text, with no status call.
        init.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_CHECKING_SECURITY");
        if (FeatureGates.isAdbDebugBlocked(init.appContext)) {
            init.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_ADB_DEBUG");
            return;
        }

        // Wait up to 20 seconds for the check to finish.
        boolean finished = false;
        // Example: with HDMI never reported plugged, the first check ends the wait at once. With
        // HDMI plugged and HDCP unsupported, all 20 attempts fail and 20 one-second sleeps run on
        // the calling thread before HDCP_VERSION is reported.
        for (int attempt = 0; attempt < 20; attempt++) {
            finished = FeatureGates.isHdcpSupported(init.appContext)
                    || !init.getPackageName;
            if (finished) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!finished) {
            init.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_HDCP_VERSION");
            return;
        }

        // No HDMI reported here is only announced; it does not stop the chain.
        if (init.getPackageName) {
            init.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_SUCCESS_HDCP");
        } else {
            init.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_NO_HDMI_CONNECTED");
        }
        FeatureGates.beforeRootCheck();
        if (FeatureGates.isRootDetected()) {
            init.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_ANDROID_ROOT");
            return;
        }
        if (FeatureGates.isEmulatorDetected()) {
            init.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_ANDROID_EMULATOR");
            return;
        }
        // With secure auth, receiver case 8 sets isServicesRunning later; without it the chain
        // ends here successfully.
        if (FeatureGates.isSecureAuthEnabled()) {
            init.startSecurityAuthenticate();
            return;
        }
        // From here on b_ broadcasts every command.
        init.isServicesRunning = true;
        init.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_SUCCESS");
    }

    /**
     * Command 914 through b_. Receiver case 8 calls this right after setting isServicesRunning, so
     * it is broadcast.
     */
    static void access$15000(TorrozaDongleInit init) {
        if (FeatureGates.sdkDebugLogEnabled
                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("reInitTsAnalazer");
        }

        Intent intent8 = new Intent();
        intent8.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent8.putExtra("EXTRA_NAME_INT_CMD", 914);
        init.b_(intent8);
    }

    /**
     * Command 502 through b_.
     */
    public void getProductionReport() {
        Intent intent4 = new Intent();
        intent4.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent4.putExtra("EXTRA_NAME_INT_CMD", 502);
        b_(intent4);
    }

    /**
     * Command 806 through b_.
     */
    public void getCustomerVariation() {
        Intent intent9 = new Intent();
        intent9.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent9.putExtra("EXTRA_NAME_INT_CMD", 806);
        b_(intent9);
    }

    /**
     * Command 709 through b_.
     */
    public void removeChannelList() {
        Intent intentA = new Intent();
        intentA.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intentA.putExtra("EXTRA_NAME_INT_CMD", 709);
        b_(intentA);
    }

    /**
     * Command 305, the same code tuneIPTVChannelLoop inserts before its tune.
     */
    public void performIPTVTest() {
        Intent intent14 = new Intent();
        intent14.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent14.putExtra("EXTRA_NAME_INT_CMD", 305);
        b_(intent14);
    }

    /**
     * Command 306 through b_.
     */
    public void performLOOPTest() {
        Intent intent13 = new Intent();
        intent13.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent13.putExtra("EXTRA_NAME_INT_CMD", 306);
        b_(intent13);
    }


    /* bEnable
    *   true: recording on
    *   false: recording off
    */
    public void enableRecording(boolean bEnable) {
        // 810 to enable and 811 to disable, each through b_.
        if (bEnable) {
            Intent intentF1 = new Intent();
            intentF1.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
            intentF1.putExtra("EXTRA_NAME_INT_CMD", 810);
            b_(intentF1);
        } else {
            Intent intentF2 = new Intent();
            intentF2.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
            intentF2.putExtra("EXTRA_NAME_INT_CMD", 811);
            b_(intentF2);
        }
    }

    /**
     * Boolean form of access$14900's SDK match check. Receiver case 8 uses it to choose between
     * success and SDK_NOT_MATCH.
     */
    static boolean access$15100() {
        com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance()
                .getDongleCasType();
        return !com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance()
                .getDongleUsbProtocolVariant().equals("");
    }

    /**
     * Fixed version string, not read from the build.
     */
    public String getSdkVersion() {
        return "4.20241227-rev-44c927f-release_sample";
    }

    // Broadcast receiver that maps incoming dongle action names to handler calls and status messages.
    final class TorroZaDongleInitListener extends BroadcastReceiver {

        private TorrozaDongleInit owner;
        private TorrozaDongleInit dongleInit;

        /**
         * Private, so only the outer class creates it. Both fields point at the enclosing object,
         * whose private fields the cases below read and write.
         */
        private TorroZaDongleInitListener() {
            this.owner = this.dongleInit = TorrozaDongleInit.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A null intent, context or action is ignored before any lookup.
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
            String actionMessage = "Action = ".concat(String.valueOf(action));
            // debug output, only when logging is enabled
            if (FeatureGates.sdkDebugLogEnabled
                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(actionMessage);
            }
            // Two-stage dispatch. The first switch turns the action string into an index, matching
            // on hashCode and confirming with equals because different strings can share a hash.
            // The second switch acts on the index.
            int actionIndex;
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
                // Reached only when nothing matched, since every match leaves the labelled block
                // through break resolve; -1 falls to the default case.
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
                        // returned by DataHolder.getInstance(),
                        // not from the intent. These two actions therefore need no string extra on
                        // the intent.
                        String channelListXml = (String) DataHolder.getInstance()
                                .get("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onGetChannelListXml(channelListXml);
                        break;
                    }
                // The bouquet list text is in the intent's string extra, unlike cases 0 and 3.
                case 1:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onGetBouquetListXml(stringExtra);
                        return;
                    }
                case 2:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onGetChannelBouquetListXml(stringExtra);
                        return;
                    }
                case 3:
                    {
                        String channelInfoXml = (String) DataHolder.getInstance()
                                .get("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onGetChannelInfoXml(channelInfoXml);
                        return;
                    }
                case 4:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onGetChannelEpgXml(stringExtra);
                        return;
                    }
                case 5:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onGetChannelExtInfoXml(stringExtra);
                        return;
                    }
                // HDMI audio plug. A state of 0 means unplugged; any other value, including -1
                // when the extra is absent, counts as plugged.
                case 6:
                    {
                        if (intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", -1) == 0) {
                            dongleInit.getPackageName = false;
                            if (dongleInit.isServicesRunning) {
                                dongleInit.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_HDCP_UNPLUG");
                                return;
                            }
                            break;
                        }
                        // HDCP support is queried before the plugged flag is set. A failure is
                        // reported here only while services run; before that, access$14900's wait
                        // handles it.
                        boolean hdcpSupported = FeatureGates.isHdcpSupported(dongleInit.appContext);
                        dongleInit.getPackageName = true;
                        if (!hdcpSupported && dongleInit.isServicesRunning) {
                            dongleInit.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_HDCP_VERSION");
                        }
                        return;
                    }
                // Reply to access$14600's dongle info request. Result 0 continues the chain. Any
                // other value, including -1 for a missing extra, reports GET_DONGLE_INFO failure
                // and ends the process.
                case 7:
                    {
                        int result = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1);
                        if (result == 0) {
                            // First-run handling runs once per preference store, before the
                            // firmware check.
                            if (TorrozaDongleInit.access$14700(dongleInit)) {
                                FeatureGates.handleFirstRun();
                            }
                            FeatureGates.beforeFirmwareCheck();
                            int firmwareState = com.torroza.tv.dongle.dvb.sdk.ui.c.onDongleCommunicationStatusHelpText.checkFirmwareUpgrade();
                            // Firmware state 4 starts an update, and the chain resumes in case 9
                            // when it ends. State 6 stops the chain with no further step. Any
                            // other state continues with access$14900.
                            if (firmwareState == 4) {
                                dongleInit.listener.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FOUND_NEW_FW");
                                TorrozaDongleInit.access$14800(dongleInit);
                                return;
                            }
                            if (firmwareState == 6) {
                                dongleInit.listener.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FW_NEWER_THEN_SDK");
                                return;
                            }
                            dongleInit.listener.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FW_IS_UP_TO_DATE");
                            TorrozaDongleInit.access$14900(dongleInit);
                            return;
                        }
                        String message = "CB_SEC_CH_GET_DONGLE_INFO - Error ".concat(String.valueOf(result));
                        if (FeatureGates.sdkDebugLogEnabled
                                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                        }
                        dongleInit.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_GET_DONGLE_INFO");
                        // System.exit(2) terminates the whole process, so nothing after it runs.
                        System.exit(2);
                        return;
                    }
                // Reply to startSecurityAuthenticate. Success still repeats the chip and SDK
                // checks before marking services running. Failure clears isServicesRunning,
                // reports AUTH_FAILED and restarts all five services.
                case 8:
                    {
                        int result = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1);
                        if (result == 0) {
                            String message = "CB_SEC_CH_START_AUTH - Success! ".concat(String.valueOf(result));
                            if (FeatureGates.sdkDebugLogEnabled
                                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }
                            if (TorrozaDongleInit.onGetBouquetListXml()) {
                                if (TorrozaDongleInit.access$15100()) {
                                    dongleInit.isServicesRunning = true;
                                    dongleInit.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_SUCCESS");
                                    // Sent after isServicesRunning is set, so b_ broadcasts it.
                                    TorrozaDongleInit.access$15000(dongleInit);
                                    return;
                                }
                                dongleInit.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
                                dongleInit.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_SDK_NOT_MATCH");
                                return;
                            }
                            dongleInit.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
                            dongleInit.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED");
                            return;
                        }
                        String message = "CB_SEC_CH_START_AUTH - Failed! ".concat(String.valueOf(result));
                        if (FeatureGates.sdkDebugLogEnabled
                                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                        }
                        dongleInit.isServicesRunning = false;
                        dongleInit.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_AUTH_FAILED");
                        dongleInit.restartServices();
                        return;
                    }
                // Dongle update callbacks. Type 0 carries a phase and a percentage; any other
                // type, including a missing extra, is the final result. The status extra must be
                // present for type 0, since hashCode is called on it.
                case 9:
                    {
                        if (intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", -1) == 0) {
                            int progress = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", -1);
                            String status = intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS");
                            int statusIndex;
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
                            // The nested checks map 0 transfer, 1 verify, 2 erase, 3 write, 4
                            // done. An unmatched status (-1) passes every inequality, fails the
                            // index 4 test and returns with no listener call. Example: WRITE at 40
                            // logs "Writing 40%.." and sends progress_text_4 followed by "40%...".
                            if (statusIndex != 0) {
                                if (statusIndex != 1) {
                                    if (statusIndex != 2) {
                                        if (statusIndex != 3) {
                                            if (statusIndex == 4) {
                                                dongleInit.listener.onDongleUpgradeStatusHelpText(context.getString(R.string.string_app_update_fragment_progress_text_5));
                                                dongleInit.listener.onDongleUpgradeStatus("MSG_UPGRADE_DONGLE_SUCCESS");
                                            }
                                            return;
                                        }
                                        String message = new StringBuilder("Writing ").append(progress).append("%..")
                                                .toString();
                                        if (FeatureGates.sdkDebugLogEnabled
                                                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                                        }
                                        dongleInit.listener.onDongleUpgradeStatusHelpText(new StringBuilder()
                                                .append(context.getString(R.string.string_app_update_fragment_progress_text_4))
                                                .append(progress).append("%...").toString());
                                        return;
                                    }
                                    String message = new StringBuilder("Erasing ").append(progress).append("%..").toString();
                                    if (FeatureGates.sdkDebugLogEnabled
                                            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                                    }
                                    dongleInit.listener.onDongleUpgradeStatusHelpText(new StringBuilder()
                                            .append(context.getString(R.string.string_app_update_fragment_progress_text_3))
                                            .append(progress).append("%...").toString());
                                    return;
                                }
                                String message = new StringBuilder("Verifying ").append(progress).append("%..").toString();
                                if (FeatureGates.sdkDebugLogEnabled
                                        && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                                }
                                dongleInit.listener.onDongleUpgradeStatusHelpText(new StringBuilder()
                                        .append(context.getString(R.string.string_app_update_fragment_progress_text_2))
                                        .append(progress).append("%...").toString());
                                return;
                            }
                            String message = new StringBuilder("Transferring ").append(progress).append("%..").toString();
                            if (FeatureGates.sdkDebugLogEnabled
                                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }
                            dongleInit.listener.onDongleUpgradeStatusHelpText(new StringBuilder()
                                    .append(context.getString(R.string.string_app_update_fragment_progress_text_1))
                                    .append(progress).append("%...").toString());
                            return;
                        }
                        // For the final result, 0 is success; anything else, a missing extra
                        // included, is failure.
                        int result = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1);
                        if (result == 0) {
                            String message = "Update Dongle - Success!".concat(String.valueOf(result));
                            if (FeatureGates.sdkDebugLogEnabled
                                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }
                            dongleInit.listener.onDongleUpgradeStatusHelpText("Update Dongle Success! Restart APK");
                            dongleInit.listener.onDongleUpgradeStatus("MSG_UPGRADE_DONGLE_SUCCESS");
                        } else {
                            String message = "Update Dongle - Failed!".concat(String.valueOf(result));
                            if (FeatureGates.sdkDebugLogEnabled
                                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }
                            dongleInit.listener.onDongleUpgradeStatusHelpText("Update Dongle failed");
                            dongleInit.listener.onDongleUpgradeStatus("MSG_UPGRADE_DONGLE_FAILED");
                        }
                        // Success or failure alike, the connect chain goes on with the device
                        // checks.
                        TorrozaDongleInit.access$14900(dongleInit);
                        return;
                    }
                // OTA firmware callbacks with the same type, status and result layout as case 9,
                // but sent to onUpgradeStatusHelpText and onUpgradeStatus. Success passes the
                // result string extra along and failure passes null. Unlike case 9, this does not
                // resume the connect chain.
                case 10:
                    {
                        if (intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", -1) == 0) {
                            int progress = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", -1);
                            String status = intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS");
                            int statusIndex;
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
                            // OTA phases: WAIT_START 0, WAIT_FILELIST 1, TRANSFER 2 with a
                            // percentage, DONE 3. Unmatched statuses return silently.
                            if (statusIndex != 0) {
                                if (statusIndex != 1) {
                                    if (statusIndex != 2) {
                                        if (statusIndex == 3) {
                                            dongleInit.listener.onUpgradeStatusHelpText("Update Dongle Success! Dongle will REBOOT");
                                        }
                                        return;
                                    }
                                    String message = new StringBuilder("Transferring ").append(progress).append("%..")
                                            .toString();
                                    if (FeatureGates.sdkDebugLogEnabled
                                            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                                    }
                                    dongleInit.listener.onUpgradeStatusHelpText(new StringBuilder("Do NOT power OFF and do NOT remove dongle !\nTransferring OTA Firmware  ")
                                            .append(progress).append("%...").toString());
                                    return;
                                }
                                if (FeatureGates.sdkDebugLogEnabled
                                        && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Waiting File List..");
                                }
                                dongleInit.listener.onUpgradeStatusHelpText("Do NOT power OFF and do NOT remove dongle !\nWaiting OTA File List...");
                                return;
                            }
                            if (FeatureGates.sdkDebugLogEnabled
                                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("Waiting to check starting OTA Firmware..");
                            }
                            dongleInit.listener.onUpgradeStatusHelpText("Do NOT power OFF and do NOT remove dongle !\nWaiting to check starting OTA Firmware...");
                            return;
                        }
                        int result = intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1);
                        if (result == 0) {
                            String message = "Update OTA Firmware - Success!".concat(String.valueOf(result));
                            if (FeatureGates.sdkDebugLogEnabled
                                    && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                            }
                            dongleInit.listener.onUpgradeStatusHelpText("Receiving OTA Firmware has been succeeded!");
                            dongleInit.listener.onUpgradeStatus("MSG_OTA_FIRMWARE_SUCCESS",
                                    intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION_RESULT"));
                            return;
                        }
                        String message = "Update OTA Firmware - Failed!".concat(String.valueOf(result));
                        if (FeatureGates.sdkDebugLogEnabled
                                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug(message);
                        }
                        dongleInit.listener.onUpgradeStatusHelpText("Update OTA Firmware failed");
                        dongleInit.listener.onUpgradeStatus("MSG_OTA_FIRMWARE_FAILED",
                                null);
                        return;
                    }
                // The int PARAM1 (0 when absent) and the string PARAM2 go to
                // onDongleGetIntegerData, tagged with the action name; cases 23 and 25 to 32 use
                // the same layout.
                case 11:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_GET_OTA_FW_INFO",
                                intExtra, stringExtra);
                        return;
                    }
                // Scan results, like cases 0 and 3, come from DataHolder instead of the intent, as
                // two strings.
                case 12:
                    {
                        DataHolder xml = DataHolder.getInstance();
                        String firstParam = (String) xml.get("EXTRA_NAME_STRING_PARAM1");
                        String secondParam = (String) xml.get("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onGetScanResultXml(firstParam, secondParam);
                        return;
                    }
                case 13:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onGetSignalStatus(stringExtra);
                        return;
                    }
                case 14:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onSwitchChannel(stringExtra);
                        return;
                    }
                case 15:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onUpgradeStatusHelpText(stringExtra);
                        return;
                    }
                case 16:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onDongleCommunicationStatusHelpText(stringExtra);
                        return;
                    }
                // The secure-channel service announced itself, and the flag is set only when it is
                // also found running. If listener is null the call throws before the flag is set
                // and the catch leaves it false, so an early announcement with no listener counts
                // as not started.
                case 17:
                    {
                        if (dongleInit.isServiceClassRunning(com.torroza.tv.dongle.dvb.sdk.security.onDongleCommunicationStatusHelpText.class)) {
                            try {
                                dongleInit.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_SUCCESS_DONGLE_SERVICE_STARTED");
                                dongleInit.initUsbDongleCommunication = true;
                                return;
                            } catch (NullPointerException e) {
                                if (FeatureGates.sdkDebugLogEnabled
                                        && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("SecureChannelService is not running !");
                                }
                                dongleInit.initUsbDongleCommunication = false;
                                return;
                            }
                        }
                        if (FeatureGates.sdkDebugLogEnabled
                                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("SecureChannelService is not running !");
                        }
                        dongleInit.initUsbDongleCommunication = false;
                        return;
                    }
                // The production report and channel-list updates pass 0 as the int and the string
                // from PARAM1.
                case 18:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_PRODUCTION_MODE",
                                0, stringExtra);
                        return;
                    }
                case 19:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_UPDATE_CHANNEL_LIST",
                                0, stringExtra);
                        return;
                    }
                // Event-only notices: the int is 0 and nothing is read from the intent.
                case 20:
                    dongleInit.listener.onDongleGetIntegerData("CMD_CB_NEW_CHANNEL_EVENT",
                            0, "");
                    return;
                case 21:
                    dongleInit.listener.onDongleGetIntegerData("CMD_CB_OTA_FIRMWARE_READY",
                            0, "");
                    return;
                // After this, isServicesRunning() reports false until the next service-started
                // announcement.
                case 22:
                    {
                        dongleInit.initUsbDongleCommunication = false;
                        return;
                    }
                case 23:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_GET_CUSTOMER_VARIATION",
                                intExtra, stringExtra);
                        return;
                    }
                case 24:
                    {
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_CAS_MMI_TEXT",
                                0, stringExtra);
                        return;
                    }
                case 25:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_CAS_IMCL_TRANSMODE_ID",
                                intExtra, stringExtra);
                        return;
                    }
                case 26:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_CAS_IMCL_FORCE_TUNE",
                                intExtra, stringExtra);
                        return;
                    }
                case 27:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_CAS_IMCL_FORCE_REBOOT",
                                intExtra, stringExtra);
                        return;
                    }
                case 28:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_TUNER_SET_MODE",
                                intExtra, stringExtra);
                        return;
                    }
                case 29:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_CAS_IMCL_STB_PIN_RESET",
                                intExtra, stringExtra);
                        return;
                    }
                case 30:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY",
                                intExtra, stringExtra);
                        return;
                    }
                case 31:
                    {
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_CAS_IMCL_MAILBOX_EXTRA_EMERGENCY_HIDE",
                                intExtra, stringExtra);
                        return;
                    }
                case 32:
                    {
                        if (FeatureGates.sdkDebugLogEnabled
                                && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                            com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("CMD_CB_CAS_CG_FORCE_TUNE!");
                        }
                        int intExtra = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                        String stringExtra = intent.getStringExtra("EXTRA_NAME_STRING_PARAM2");
                        dongleInit.listener.onDongleGetIntegerData("CMD_CB_CAS_CG_FORCE_TUNE",
                                intExtra, stringExtra);
                        return;
                    }
                case 33:
                    if (FeatureGates.sdkDebugLogEnabled
                            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("MSG_COMMUNICATION_FAILED_USB_ERROR!");
                    }
                    // A USB error is acted on only while TorrozaDongleInit_2 is false:
                    // access$14500 runs first, then the listener is told. While the flag is true
                    // the error is only logged.
                    if (!dongleInit.TorrozaDongleInit_2) {
                        TorrozaDongleInit.access$14500(dongleInit);
                        dongleInit.listener.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_USB_ERROR");
                        return;
                    }
                    break;
                // Sent as a status, not a help text, each time it arrives; there is no latch as in
                // case 33.
                case 34:
                    if (FeatureGates.sdkDebugLogEnabled
                            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST!");
                    }
                    dongleInit.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST");
                    return;
                case 35:
                    if (FeatureGates.sdkDebugLogEnabled
                            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION!");
                    }
                    dongleInit.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION");
                    return;
                // Also a status; break and return do the same here, since nothing follows the
                // switch.
                case 36:
                    if (FeatureGates.sdkDebugLogEnabled
                            && com.torroza.tv.dongle.DongleSwitches.debugEnabled) {
                        com.torroza.tv.dongle.dvb.sdk.utils.SdkLog.debug("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION!");
                    }
                    dongleInit.listener.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION");
                    break;
                default:
                    break;
            }
        }
    }
}
