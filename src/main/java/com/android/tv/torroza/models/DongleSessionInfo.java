/*
 * Holds the app-wide description of the attached tuner dongle, or of a virtual one built from this
 * Android device, and turns it into feature and menu decisions for the rest of the app. Identity
 * values such as customer id, CAS type and tuner type come in through setters or from
 * generateVirtualDongle. setCustomizationData then picks a fixed preset by customer id, and
 * parseCustomizationData or cleanCustomizationData overwrite or reset the same settings from a
 * server response. The has/show/isUse queries read those settings, often mixed with customer id,
 * CAS type, BuildConfig switches, platform checks or AppSettings.useCustomizationService. Zapper
 * mode gates both server customization methods, so the order of setCustomizationData,
 * setZapperMode and parseCustomizationData decides which values stick.
 */
package com.android.tv.torroza.models;

import android.os.Build;
import android.os.Bundle;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.ui.player.Subscription;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.models.customizationModels.CustomizationResponse;
import com.android.tv.torroza.wms.models.hwAccelModels.HWAccelSidModel;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DongleSessionInfo {
    public static final int _SDK_TYPE_FTA = 4;

    // Comon
    public  static final int _BUYER_NONE = 0x00;

    /**
     * CAS type codes compared with dongleCasType. hasCASMenu returns true only for 1, 2 and 5.
     * With the customization service off, hasVodMenu always hides VOD for 0, 3 and 4.
     */
    public static final int _CAS_TYPE_NONE = 0; // No CAS
    public static final int _CAS_TYPE_CONAX = 1;
    public static final int _CAS_TYPE_CRYPTOGUARD = 2;
    public static final int _CAS_TYPE_FTA_CONAX = 3;
    public static final int _CAS_TYPE_FTA_CRYPTOGUARD = 4;
    public static final int _CAS_TYPE_SAFEVIEW = 5;

    // FTA Only
    public  static final int _BUYER_FTA = 0x04;

    public  static final int _BUYER_SCHWAIGER_GERMANY = 0x07;

    public  static final int _BUYER_WISI_AUSTRIA = 0x18;
    public  static final int _BUYER_WISI_SPAIN = 0x30;



    public  static final int _BUYER_MUVITV_ZAMBIA = 0x52;
    public  static final int _BUYER_TELEHAITI_HAITI = 0x3E;
    public  static final int _BUYER_BLUELINE_MADAGASCAR = 0x21;
    public  static final int _BUYER_CENTRALTV_BELIZE = 0x4A;

    public  static final int _BUYER_HUMAX_UK = 0xB2;

    public static final int _BUYER_DIGIQUEST_ITALY = 0x1E;


    public static final int _BUYER_VIEWTV_USA = 0x86;
    public static final int _BUYER_READYTV_USA = 0x87;
    public  static final int _BUYER_IMCL_INDIA = 0x71;
    public  static final int _BUYER_COLSECOR_ARGENTINA = 0x74;
    public  static final int _BUYER_TURKSAT_TURKEY = 0x75;
    public  static final int _BUYER_EXPRESS_TVSA_ARGENTINA = 0x76;
    public  static final int _BUYER_NUEVOSIGLO_URUGUAY = 0x6E;
    public  static final int _BUYER_SDMC_CHINA = 0x9A;
    public static final int _BUYER_ANTINA_ARGENTINA = 0x72;
    public static final int _BUYER_ELCUATRO_ARGENTINA = 0x73;
    public static final int _BUYER_CIGNAL_PHILLIPIHNES = 0x83;
    public static final int _BUYER_CPE_ARGENTINA = 0x85;
    public static final int _BUYER_MUNDOPACYFICO_CHILE = 0x7F;
    public static final int _BUYER_COOPELESCA_COSTARICA = 0x6A;
    public static final int _BUYER_SUPERCANAL_ARGENTINA = 0x6D;
    public static final int _BUYER_CABLEVISON_URUGUAY = 0x82;
    public static final int _BUYER_MONTECABLE_URUGUAY = 0x7B;
    public static final int _BUYER_BOLD_URUGUAY = 0x7A;
    public static final int _BUYER_BBNL_INDIA = 0x78;
    public static final int _BUYER_BLINCAST_BRAZIL = 0xA3;
    public static final int _BUYER_AMT_USA = 0x9F;
    public static final int _BUYER_YOUCAST_BRAZIL = 0xA1;
    public static final int _BUYER_TOTALTEL_CLARO_CHILE = 0x97;
    public static final int _BUYER_VTC_VIETNAM = 0xB7;
    public  static final int _BUYER_IPKO_KOSOVO = 0x77;
    public  static final int _BUYER_TELEM_STMAARTEN = 0x79;
    public  static final int _BUYER_SBB_SERIBIA = 0x7C;
    public  static final int _BUYER_TELERED_ARGENTINA = 0x7D;
    public static final int _BUYER_PTLINK_INDONESIA = 0x7E;
    public  static final int _BUYER_CREOLINK_CAMEROON = 0x80;
    public static final int _BUYER_ITCOM_ALBANIA = 0x84;
    public  static final int _BUYER_CTV_TANZANIA= 0x81;
    public static final int _BUYER_ALPSAT_TURKEY = 0x8D;
    public  static final int _BUYER_NEXT_DNG_TURKEY = 0x8B;

    public  static final int _BUYER_ATVPLUS_AZERBAJAN = 0x22;



    /**
     * Derived as 0x04 + 0x5C = 0x60. The sum has to stay distinct from every other buyer code,
     * because customer ids are only ever compared by value.
     */
    public static final int _BUYER_HOMESAT_LEBANON = _BUYER_FTA + 0x5C ;
    public  static final int _BUYER_MOTV_CZECH = 0x9C;
    public  static final int _BUYER_TOWERCOM_SLOVAKIA = 0x88;
    public  static final int _BUYER_TRINGTV_ALBANIA = 0x89;
    public  static final int _BUYER_SATELIO_GERMANY = 0x50;
    public  static final int _BUYER_NETA_TURKEY = 0xB1;
    public  static final int _BUYER_RCN_USA = 0xB8;
    public  static final int _BUYER_SMSNET_POLAND = 0xBA;
    public  static final int _BUYER_DGMT_LEBANON = 0xBB;
    public  static final int _BUYER_HISPASAT_PERU = 0xB3;
    public  static final int _BUYER_DISHTV_INDIA = 0x98;
    public  static final int _BUYER_MYBOX_INDIA = 0x99;
    public  static final int _BUYER_OLETV_BRAZIL = 0xBF;
    public  static final int _BUYER_ABE_BOLIVIA = 0xCB;
    public  static final int _BUYER_SES_LUXEMBURG = 0xCC;
    public  static final int _BUYER_TVPLUS_AUSTRALIA = 0xC9;
    public  static final int _BUYER_INNOPIA_AUSTRALIA = 0xDB;
    /**
     * Derived as 0x04 + 0x91 = 0x95.
     */
    public static final int _BUYER_DIGITALB_ALBANIA = _BUYER_FTA + 0x91;
    public static final int _BUYER_ARTMOTION_KOSOVO = 0x9D;
    /**
     * Derived as 0x04 + 0xA0 = 0xA4. It is a case label in getDongle_HomeTransponder and
     * getDongle_Customization, so it must not equal the other case constant there (0x6E); Java
     * rejects duplicate labels at compile time.
     */
    public static final int _BUYER_AMT_CANADA = _BUYER_FTA + 0xA0;
    public  static final int _BUYER_TIBO_ALBANIA = 0xA2;
    public  static final int _BUYER_CORETEL_SLOVAKIA = 0x9B;
    public  static final int _BUYER_VYZION_TURKEY = 0xDC;
    public static final int _BUYER_OPTIMUM_KOSOVO = 0xD4;



    /**
     * Bundle keys written by getDongle_HomeTransponder. Five of these six stored strings leave out
     * the word HOME that the constant names carry, so readers of the bundle must use the constants
     * rather than retype the names.
     */
    public final static String CURR_SESS_HOME_TUNER_TYPE = "CURR_SESS_TUNER_TYPE";
    public final static String CURR_SESS_HOME_FREQ = "CURR_SESS_FREQ";
    public final static String CURR_SESS_HOME_TUNER_MODE = "CURR_SESS_TUNER_MODE";
    public final static String CURR_SESS_HOME_SR = "CURR_SESS_SR";
    public final static String CURR_SESS_HOME_BW = "CURR_SESS_BW";
    public final static String CURR_SESS_HOME_SCAN_TYPE = "CURR_SESS_HOME_SCAN_TYPE";

    /**
     * Bundle keys for the three scan permissions written by getDongle_Customization.
     */
    public final static String CURR_SESS_CUS_AUTOSCAN = "CURR_SESS_CUS_AUTOSCAN";
    public final static String CURR_SESS_CUS_MANUALSCAN = "CURR_SESS_CUS_MANUALSCAN";
    public final static String CURR_SESS_CUS_HOMESCAN = "CURR_SESS_CUS_HOMESCAN";




    // Version 
    // Dongle
    private String dongleModelName;
    /**
     * The identity strings stay null until a setter runs; generateVirtualDongle fills every one of
     * them.
     */
    private String dongleHwType;
    private String dongleSwVersion;
    private String dongleSwBuildDate;
    private String dongleSerialNumber;
    private String dongleChipId;
    private String dongleVscId;
    private String dongleUsbProtocol;
    private String dongleTunerType;

    // EPG
    private boolean useXMLTVEpg = false;

    // APP MODE
    private String useApplicationListMode = "ALL";
    /**
     * Both lists are kept as JSON array text. getHwSidList parses hwSidList afresh on each call,
     * while getAppList hands out appList as the raw string.
     */
    private String appList = "[]";
    private String hwSidList = "[]";
    private String wmsURL = "";


    // TIVICON SDK
    private String tvStyle = "Grid";
    private String tiviconSdkVersion;
    /**
     * Starts at 4, the value of _SDK_TYPE_FTA. generateVirtualDongle replaces it with 0.
     */
    private int tiviconSdkId = 4; // 4 - FTA


    // Android
    private String androidHwModel;
    private String androidSwVersion;


    /**
     * Lazily created shared instance; getInstance is synchronized so two threads calling it first
     * cannot each create one.
     */
    private static DongleSessionInfo dongleSessionInfo_mInstance = null;
    /**
     * The constructor stays public, so separately built objects are possible. They share the
     * static menu flags with this instance but not its instance fields.
     */
    public  static synchronized DongleSessionInfo getInstance() {
        if( dongleSessionInfo_mInstance == null ) {
            dongleSessionInfo_mInstance = new DongleSessionInfo();
        }

        return dongleSessionInfo_mInstance;
    }


    // Dongle Customer / CAS / Category Information
    private int dongleCasType;
    private int dongleCustomerId;
    /**
     * With the customization service off, a variation of 0xFF together with CAS type 1 or 2 hides
     * the VOD menu in hasVodMenu.
     */
    private int dongleCustomerVariation = 0x00;
    private int dongleCustomerNetworkId = 0x00;
    private String dongleUsbProtocolVariant = "F";
    private boolean dongleIsNetwork = false;

    // common
    private boolean dongleSupportManualMultiCastScan = false;

    /**
     * Empty strings rather than null by default, and generateVirtualDongle writes empty strings
     * again.
     */
    private String dongleMacAddress = "";
    private String dongleIpAddress = "";

    private boolean dongleConnectStatus = false;
    private String dongleConnectedClientAddress = "";

    private boolean dongleBuildInChList = false;

    private boolean clearFTAStream = false;

    private boolean isSATNTPListEnabled = false;

    //Enable PVR
    private boolean enablePVR = false;

    // Enable FTA Satellite Setup mainmenu
    private boolean isSATSetupEnabled = false;

    // is zapper mode
    private boolean isZapperMode = false;

    // Show Advertisement
    private boolean isAdvertEnabled = false;

    // Enable OTA upgrade.
    private boolean isOTAEnabled = false;

    private boolean isdCSSStaticEnabled = false;

    // Enable Dongle upgrade Developer mode.
    private boolean isDongleUpdateDevEnabled = false;


    // Enable Manual Tp Input
    private boolean isManualTPInputEnabled = false;

    // OTT ChannelList Url
    private String ottChannelListUrl = "http://iptv-lists.example:11080/iptvch_manager/public/index.php/getxml?group=DVBIPTV";

    public DongleSessionInfo() {}

    /**
     * Maps the two-digit decimal code cut from a rooted device's serial in generateVirtualDongle
     * to a customer id. Only key 0xe (decimal 14) is present, so only the characters "14" at
     * serial positions 4 and 5 select a mapped customer; any other code finds no entry.
     */
    public  static final Map<Integer, Integer> _BUYERS_MAP;
    static
    {
        _BUYERS_MAP = new HashMap<Integer, Integer>();
        _BUYERS_MAP.put(0xe, _BUYER_OPTIMUM_KOSOVO);
    }

    /**
     * Every menu flag from here on is static, so any assignment, from a preset or from server
     * data, changes it for all instances at once. The initial values follow BuildConfig where a
     * build switch exists, and cleanCustomizationData restores exactly these values.
     */
    private static boolean showNews =false;
    private static boolean showVod = false;
    private static boolean showPremiumVod = false;
    private static boolean showApplications = true;
    private static boolean showHomeApp = BuildConfig.ENABLE_MENU_HOME;
    private static boolean showRadio = BuildConfig.ENABLE_MENU_RADIO;
    private static boolean showOtaDongleFwMenu = true;
    private static boolean showInstallTutorial = BuildConfig.ENABLE_WELCOME_GUIDE;
    private static boolean showPlaybackTutorial = BuildConfig.ENABLE_PLAYBACK_GUIDE;
    private static String useWMSChannelListType = "NONE";
    private static boolean showSearchOrb = BuildConfig.ENABLE_SEARCH_ORB;
    private static boolean showEpgGrid = BuildConfig.ENABLE_MENU_EPG_GRID;
    private static boolean useAdMob = false;

    /**
     * Copies every menu and list setting from a server customization response. In zapper mode the
     * whole response is ignored, and the preset chosen by setCustomizationData stays. The response
     * object is used without a null check, so callers must pass a non-null one.
     */
    public void parseCustomizationData(CustomizationResponse customizationResponse) {
        if(!isZapperMode) {
            showVod = customizationResponse.isShowVodMenu();
            showPremiumVod = customizationResponse.isShowPremiumVodMenu();
            showNews = customizationResponse.isShowNewsMenu();
            showHomeApp = customizationResponse.isShowHomeApp();
            showApplications = customizationResponse.isShowApplicationsMenu();
            useWMSChannelListType = customizationResponse.getUseWMSChannelListType();
            useApplicationListMode = customizationResponse.getUseApplicationListMode();
            showRadio = customizationResponse.isShowRadio();
            showOtaDongleFwMenu = customizationResponse.isShowOtaDongleFw();
            showInstallTutorial = customizationResponse.isShowInstallTutorial();
            showPlaybackTutorial = customizationResponse.isShowPlaybackTutorial();
            // From here tvStyle, appList, wmsURL, hwSidList and useXMLTVEpg land on this object
            // only, while the flags around them are static.
            tvStyle = customizationResponse.getTvStyle();
            appList = customizationResponse.getAppListJson();
            wmsURL = customizationResponse.getWmsUrlAddress();
            hwSidList = customizationResponse.getServiceListHWJson();
            showSearchOrb = customizationResponse.isShowSearchOrb();
            showEpgGrid = customizationResponse.isShowEPGGrid();
            useAdMob = customizationResponse.isUseAdMob();
            useXMLTVEpg = customizationResponse.isUseXMLTVEpg();
        }
    }

    /**
     * Returns the customization settings to their initial values; this too is skipped in zapper
     * mode. The two JSON lists become "[{}]", one empty object, rather than the initial "[]".
     * getHwSidList still yields an empty list for it, because that object lacks the required keys
     * and its JSONException is caught per entry.
     */
    public void cleanCustomizationData() {
        if(!isZapperMode) {
            showVod = false;
            showPremiumVod = false;
            showNews = false;
            showHomeApp = BuildConfig.ENABLE_MENU_HOME;
            showApplications = true;
            useWMSChannelListType = "NONE";
            useApplicationListMode = "ALL";
            showRadio = BuildConfig.ENABLE_MENU_RADIO;
            showOtaDongleFwMenu = true;
            showInstallTutorial = BuildConfig.ENABLE_WELCOME_GUIDE;
            showPlaybackTutorial = BuildConfig.ENABLE_PLAYBACK_GUIDE;
            tvStyle = "Grid";
            appList = "[{}]";
            wmsURL = "";
            hwSidList = "[{}]";
            showSearchOrb = BuildConfig.ENABLE_SEARCH_ORB;
            showEpgGrid = BuildConfig.ENABLE_MENU_EPG_GRID;
            useAdMob = false;
            useXMLTVEpg = false;
        }
    }

    /**
     * Chooses a fixed preset by dongleCustomerId, so the id must already be set, for example by
     * generateVirtualDongle. Three ids have their own preset and every other id gets the default.
     * Only the first of these presets turns zapper mode on, after which parseCustomizationData and
     * cleanCustomizationData do nothing until setZapperMode(false) runs.
     */
    public void setCustomizationData() {
        if(getDongleCustomerId() == _BUYER_IMCL_INDIA) {
            setIMCLCustomization();
        } else if (getDongleCustomerId() == _BUYER_DISHTV_INDIA) {
            setDISHCustomization();
        } else if (getDongleCustomerId() == _BUYER_RCN_USA) {
            setRCNCustomization();
        } else {
            setDefaultCustomization();
        }
    }

    public String getDongleModelName() {
        return dongleModelName;
    }

    public void setDongleModelName(String dongleModelName) {
        this.dongleModelName = dongleModelName;
    }

    public String getDongleHwType() {
        return dongleHwType;
    }

    public void setDongleHwType(String dongleHwType) {
        this.dongleHwType = dongleHwType;
    }

    public String getDongleSwVersion() {
        return dongleSwVersion;
    }

    public void setDongleSwVersion(String dongleSwVersion) {
        this.dongleSwVersion = dongleSwVersion;
    }

    public String getDongleSwBuildDate() {
        return dongleSwBuildDate;
    }

    public void setDongleSwBuildDate(String dongleSwBuildDate) {
        this.dongleSwBuildDate = dongleSwBuildDate;
    }

    public String getDongleSerialNumber() {
        return dongleSerialNumber;
    }

    public void setDongleSerialNumber(String dongleSerialNumber) {
        this.dongleSerialNumber = dongleSerialNumber;
    }

    public String getDongleChipId() {
        return dongleChipId;
    }

    public void setDongleChipId(String dongleChipId) {
        this.dongleChipId = dongleChipId;
    }

    public String getDongleVscId() {
        return dongleVscId;
    }

    public void setDongleVscId(String dongleVscId) {
        this.dongleVscId = dongleVscId;
    }

    public String getDongleUsbProtocol() {
        return dongleUsbProtocol;
    }

    public void setDongleUsbProtocol(String dongleUsbProtocol) {
        this.dongleUsbProtocol = dongleUsbProtocol;
    }

    public String getDongleTunerType() {
        return dongleTunerType;
    }

    public void setDongleTunerType(String dongleTunerType) {
        this.dongleTunerType = dongleTunerType;
    }

    public String getTiviconSdkVersion() {
        return tiviconSdkVersion;
    }

    public void setTiviconSdkVersion(String tiviconSdkVersion) {
        this.tiviconSdkVersion = tiviconSdkVersion;
    }

    public int getTiviconSdkId() {
        return tiviconSdkId;
    }

    public void setTiviconSdkId(int tiviconSdkId) {
        this.tiviconSdkId = tiviconSdkId;
    }

    public String getAndroidHwModel() {
        return androidHwModel;
    }

    public void setAndroidHwModel(String androidHwModel) {
        this.androidHwModel = androidHwModel;
    }

    public String getAndroidSwVersion() {
        return androidSwVersion;
    }

    public void setAndroidSwVersion(String androidSwVersion) {
        this.androidSwVersion = androidSwVersion;
    }

    public int getDongleCasType() {
        return dongleCasType;
    }

    public void setDongleCasType(int dongleCasType) {
        this.dongleCasType = dongleCasType;
    }
    public int getDongleCustomerId() {
        return dongleCustomerId;
    }

    public void setDongleCustomerId(int dongleCustomerId) {
        this.dongleCustomerId = dongleCustomerId;
    }

    public int getDongleCustomerVariation() {
        return dongleCustomerVariation;
    }

    public void setDongleCustomerVariation(int dongleCustomerVariation) {
        this.dongleCustomerVariation = dongleCustomerVariation;
    }

    public int getDongleCustomerNetworkId() {
        return dongleCustomerNetworkId;
    }

    public void setDongleCustomerNetworkId(int dongleCustomerNetworkId) {
        this.dongleCustomerNetworkId = dongleCustomerNetworkId;
    }

    public String getDongleUsbProtocolVariant() {
        return dongleUsbProtocolVariant;
    }

    public void setDongleUsbProtocolVariant(String dongleUsbProtocolVariant) {
        this.dongleUsbProtocolVariant = dongleUsbProtocolVariant;
    }

    public boolean getDongleIsNetwork() {
        return dongleIsNetwork;
    }

    public void setDongleIsNetwork(boolean dongleIsNetwork) {
        this.dongleIsNetwork = dongleIsNetwork;
    }

    /**
     * Two customer ids always get false here, whatever the stored flag says; every other id gets
     * the stored value.
     */
    public boolean isDongleSupportManualMultiCastScan() {
        if(getDongleCustomerId() == _BUYER_WISI_AUSTRIA
                || getDongleCustomerId() == _BUYER_SCHWAIGER_GERMANY) {
            return false;
        }

        return dongleSupportManualMultiCastScan;
    }

    public void setDongleSupportManualMultiCastScan(boolean dongleSupportManualMultiCastScan) {
        this.dongleSupportManualMultiCastScan = dongleSupportManualMultiCastScan;
    }

    public String getDongleMacAddress() {
        return dongleMacAddress;
    }

    public void setDongleMacAddress(String dongleMacAddress) {
        this.dongleMacAddress = dongleMacAddress;
    }

    public String getDongleIpAddress() {
        return dongleIpAddress;
    }

    public void setDongleIpAddress(String dongleIpAddress) {
        this.dongleIpAddress = dongleIpAddress;
    }

    public boolean isDongleConnectStatus() {
        return dongleConnectStatus;
    }

    public void setDongleConnectStatus(boolean dongleConnectStatus) {
        this.dongleConnectStatus = dongleConnectStatus;
    }

    public String getDongleConnectedClientAddress() {
        return dongleConnectedClientAddress;
    }

    public void setDongleConnectedClientAddress(String dongleConnectedClientAddress) {
        this.dongleConnectedClientAddress = dongleConnectedClientAddress;
    }

    public boolean isDongleBuildInChList() {
        return dongleBuildInChList;
    }

    public void setDongleBuildInChList(boolean dongleBuildInChList) {
        this.dongleBuildInChList = dongleBuildInChList;
    }

    public boolean getClearFTAStream() {
        return clearFTAStream;
    }

    public void setClearFTAStream(boolean clearFTAStream) {
        this.clearFTAStream = clearFTAStream;
    }

    public boolean isSATNTPListEnabled() {
        return isSATNTPListEnabled;
    }

    public void setSATNTPListEnabled(boolean SATNTPListEnabled) {
        isSATNTPListEnabled = SATNTPListEnabled;
    }

    public boolean isSATSetupEnabled() {
        return isSATSetupEnabled;
    }

    public void setSATSetupEnabled(boolean SATSetupEnabled) {
        isSATSetupEnabled = SATSetupEnabled;
    }

    public boolean isOTAEnabled() {
        return isOTAEnabled;
    }

    public void setOTAEnabled(boolean OTAEnabled) {
        isOTAEnabled = OTAEnabled;
    }

    public boolean isdCSSStaticEnabled() {
        return isdCSSStaticEnabled;
    }

    public void setdCSSStaticEnabled(boolean dCSSStaticEnabled) {
        this.isdCSSStaticEnabled = dCSSStaticEnabled;
    }

    public boolean isDongleUpdateDevEnabled() {
        return isDongleUpdateDevEnabled;
    }

    public void setDongleUpdateDevEnabled(boolean dongleUpdateDevEnabled) {
        isDongleUpdateDevEnabled = dongleUpdateDevEnabled;
    }

    public boolean isManualTPInputEnabled() {
        return isManualTPInputEnabled;
    }

    public void setManualTPInputEnabled(boolean manualTPInputEnabled) {
        isManualTPInputEnabled = manualTPInputEnabled;
    }

    /**
     * Builds a new Bundle on each call, describing the home transponder for the current customer
     * id. Every branch writes all six keys, so readers can fetch any key without a presence check.
     * For example, customer id 0 from a non-rooted virtual dongle falls to the default branch and
     * gets frequency 474000, SR 6900, BW 0 and scan type "network".
     */
    public Bundle getDongle_HomeTransponder() {
        Bundle bundle = new Bundle();

        switch (this.dongleCustomerId) {
            // This branch uses frequency 0 with scan type "auto". The other two branches name a
            // frequency and scan "network".
            case _BUYER_AMT_CANADA:
                bundle.putInt(CURR_SESS_HOME_TUNER_TYPE, TunerType.DVBCB.getTunerType());
                bundle.putInt(CURR_SESS_HOME_FREQ, 0);
                bundle.putInt(CURR_SESS_HOME_TUNER_MODE, TunerMode.QAM_256.getTunerMode());
                bundle.putInt(CURR_SESS_HOME_SR, 5360);
                bundle.putInt(CURR_SESS_HOME_BW, 0);
                bundle.putString(CURR_SESS_HOME_SCAN_TYPE, "auto");
                break;
            case _BUYER_NUEVOSIGLO_URUGUAY:
                bundle.putInt(CURR_SESS_HOME_TUNER_TYPE, TunerType.DVBCB.getTunerType());
                bundle.putInt(CURR_SESS_HOME_FREQ, 405000);
                bundle.putInt(CURR_SESS_HOME_TUNER_MODE, TunerMode.QAM_256.getTunerMode());
                bundle.putInt(CURR_SESS_HOME_SR, 5360);
                bundle.putInt(CURR_SESS_HOME_BW, 0);
                bundle.putString(CURR_SESS_HOME_SCAN_TYPE, "network");
                break;
            default: //GLOBAL
                // Only the default branch uses the DVBCAC tuner type; the two named customers use
                // DVBCB.
                bundle.putInt(CURR_SESS_HOME_TUNER_TYPE, TunerType.DVBCAC.getTunerType() );
                bundle.putInt(CURR_SESS_HOME_FREQ, 474000);
                bundle.putInt(CURR_SESS_HOME_TUNER_MODE, TunerMode.QAM_256.getTunerMode() );
                bundle.putInt(CURR_SESS_HOME_SR, 6900);
                bundle.putInt(CURR_SESS_HOME_BW, 0);
                bundle.putString(CURR_SESS_HOME_SCAN_TYPE, "network");
                break;
        }
        return bundle;
    }

    /**
     * Builds a new Bundle of three scan permissions chosen by customer id, and every branch writes
     * all three keys. Manual scan is true in every branch, and in each branch exactly one of auto
     * scan and home scan is true.
     */
    public Bundle getDongle_Customization() {
        Bundle bundle = new Bundle();

        switch (this.dongleCustomerId) {
            case _BUYER_AMT_CANADA:
                bundle.putBoolean(CURR_SESS_CUS_AUTOSCAN, false);
                bundle.putBoolean(CURR_SESS_CUS_MANUALSCAN, true);
                bundle.putBoolean(CURR_SESS_CUS_HOMESCAN, true);
                break;
            case _BUYER_NUEVOSIGLO_URUGUAY:
                // Calls equals on the stored tuner type, so this customer's path needs
                // setDongleTunerType to have run first. A virtual dongle's "TYPE_OTT" takes the
                // else branch.
                if (getDongleTunerType().equals("TYPE_DVB_C_ANNEX_B")) {
                    bundle.putBoolean(CURR_SESS_CUS_AUTOSCAN, false);
                    bundle.putBoolean(CURR_SESS_CUS_MANUALSCAN, true);
                    bundle.putBoolean(CURR_SESS_CUS_HOMESCAN, true);
                } else {
                    bundle.putBoolean(CURR_SESS_CUS_AUTOSCAN, true);
                    bundle.putBoolean(CURR_SESS_CUS_MANUALSCAN, true);
                    bundle.putBoolean(CURR_SESS_CUS_HOMESCAN, false);
                }
                break;
            default:
                bundle.putBoolean(CURR_SESS_CUS_AUTOSCAN, true);
                bundle.putBoolean(CURR_SESS_CUS_MANUALSCAN, true);
                bundle.putBoolean(CURR_SESS_CUS_HOMESCAN, false);
                break;
        }
        return bundle;
    }

    /**
     * Returns true only for CAS types 1, 2 and 5. Types 0, 3 and 4, and any code not listed,
     * return false.
     */
    public boolean hasCASMenu() {
        if(getDongleCasType() == _CAS_TYPE_NONE) {
            return false;
        }

        if(getDongleCasType() == _CAS_TYPE_FTA_CONAX) {
            return false;
        }

        if (getDongleCasType() == _CAS_TYPE_FTA_CRYPTOGUARD) {
            return false;
        }

        if (getDongleCasType() == _CAS_TYPE_SAFEVIEW) {
            return true;
        }

        if(getDongleCasType() == _CAS_TYPE_CONAX) {
            return true;
        }

        if(getDongleCasType() == _CAS_TYPE_CRYPTOGUARD) {
            return true;
        }

        return false;
    }

    /**
     * With the customization service on, the static showNews flag decides. With it off, both inner
     * branches return false, so the result is false for every customer id.
     */
    public boolean hasNewsMenu() {
        if(AppSettings.useCustomizationService) {
            return showNews;
        } else {
            if (getDongleCustomerId() == 35) {
                return false;
            } else {
                return false;
            }
        }
    }

    public boolean hasAppHomeMenu() {
        return showHomeApp;
    }

    /**
     * With the customization service on, the static flag decides. Otherwise the checks run in
     * order: three customer ids hide the menu, then CAS type 1 or 2 with variation 0xFF, then CAS
     * types 3, 4 and 0. Anything left shows it; for example, CAS type 5 with any variation, or
     * type 1 with variation 0, returns true.
     */
    public boolean hasVodMenu() {
        if(AppSettings.useCustomizationService) {
            return showVod;
        } else {
            if(getDongleCustomerId() == _BUYER_IMCL_INDIA) {
                return false;
            }

            if(getDongleCustomerId() == _BUYER_RCN_USA) {
                return false;
            }

            if(getDongleCustomerId() == _BUYER_DISHTV_INDIA) {
                return false;
            }

            if(getDongleCasType() == _CAS_TYPE_CONAX && getDongleCustomerVariation() == 0xFF) {
                return false;
            }
            if(getDongleCasType() == _CAS_TYPE_CRYPTOGUARD && getDongleCustomerVariation() == 0xFF) {
                return false;
            }

            if(getDongleCasType() == _CAS_TYPE_FTA_CONAX) {
                return false;
            } else if (getDongleCasType() == _CAS_TYPE_FTA_CRYPTOGUARD) {
                return false;
            } else if(getDongleCasType() == _CAS_TYPE_NONE) {
                return false;
            }

            return true;

        }
    }

    public boolean hasPremiumVodMenu() {
        return showPremiumVod;
    }

    /**
     * One customer id gets the menu even on non-TV devices, because its check runs before
     * Utils.isTv. For every other id a non-TV context hides the menu, and on TV the static
     * showApplications flag decides. The context comes from TiViConConnectApp's static instance,
     * so the application object must already exist.
     */
    public boolean hasApplicationMenu() {
        if(getDongleCustomerId() == _BUYER_IMCL_INDIA) {
            return true;
        }

        if(!Utils.isTv(TiViConConnectApp.getTiViConConnectApp_instance().getApplicationContext())) {
            return false;
        }

        return showApplications;
    }

    public boolean hasRadioMenu() {
        return showRadio;
    }

    public boolean hasSearchOrbMenu() {
        return showSearchOrb;
    }

    public boolean hasEpgGridMenu() { return showEpgGrid; }


    /**
     * The configured flag counts only when Utils.isGoogleServicesInstalled reports true; otherwise
     * the result is false whatever was set.
     */
    public boolean isUseAdMob() {
        if(Utils.isGoogleServicesInstalled()) {
            return useAdMob;
        } else {
            return false;
        }
    }

    public boolean isUseXMLTVEpg() {
        return useXMLTVEpg;
    }

    public void setUseXMLTVEpg(boolean useXMLTVEpg) {
        this.useXMLTVEpg = useXMLTVEpg;
    }

    /**
     * Build.VERSION_CODES.O is API level 26, so devices at 26 or below never get the install
     * tutorial. From API 27 the flag decides.
     */
    public boolean showInstallTutorial() {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return false;
        }
        return showInstallTutorial;
    }

    public boolean showPlaybackTutorial() {
        return showPlaybackTutorial;
    }

    public boolean isShowOtaDongleFwMenu() {
        return showOtaDongleFwMenu;
    }

    public String getTvStyle() {
        return tvStyle;
    }

    public String getAppList() { return appList; }

    /**
     * Parses the stored JSON text into a new list on every call, so changing the returned list
     * leaves the stored text as it was. An entry missing accelerationType, hwType or s_id, or
     * holding a wrong type, is skipped by the inner catch, and later entries still load. Text that
     * is not a JSON array, or an element that is not an object, reaches the outer catch, and the
     * entries collected so far are returned. For example, an array of one full object followed by
     * {} yields one model.
     */
    public ArrayList<HWAccelSidModel> getHwSidList() {
        ArrayList<HWAccelSidModel> hwSids = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(hwSidList);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                try {
                    HWAccelSidModel hwSid = new HWAccelSidModel();
                    hwSid.setAccelerationType(jsonObject.getInt("accelerationType"));
                    hwSid.setHwType(jsonObject.getString("hwType"));
                    hwSid.setS_id(jsonObject.getInt("s_id"));
                    hwSids.add(hwSid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return hwSids;
    }

    public String getUseApplicationListMode() {
        return useApplicationListMode;
    }

    public String getWmsURL() { return wmsURL; }

    /**
     * True only for "XML", "MIX" or "BIN". The initial "NONE" and any other text give false, and
     * the comparison is case-sensitive.
     */
    public boolean isUseWMSChannelList() {
        return useWMSChannelListType.equals("XML") ||
                useWMSChannelListType.equals("MIX") ||
                useWMSChannelListType.equals("BIN") ;
    }


    public String getWMSChannelListType() { return useWMSChannelListType; }

    public boolean isEnablePVR() {
        return enablePVR;
    }

    public void setEnablePVR(boolean enablePVR) {
        this.enablePVR = enablePVR;
    }

    public boolean getZapperMode() {
        return isZapperMode;
    }

    public void setZapperMode(boolean zapperMode) {
        isZapperMode = zapperMode;
    }

    public boolean isAdvertEnabled() {
        return isAdvertEnabled;
    }

    public void setAdvertEnabled(boolean advertEnabled) {
        this.isAdvertEnabled = advertEnabled;
    }

    /**
     * Recomputes and stores the URL on every call: one customer id takes
     * Subscription.URL_CHLIST(), and every other id takes the fixed OTT list address. A value
     * given to setOttChannelListUrl is therefore replaced the next time this getter runs.
     */
    public String getOttChannelListUrl() {
        if (dongleCustomerId == _BUYER_OPTIMUM_KOSOVO)
        {
            ottChannelListUrl = Subscription.URL_CHLIST();
        }
        else
            ottChannelListUrl = "http://iptv-lists.example:11080/iptvch_manager/public/index.php/getxml?group=OTT";

        return ottChannelListUrl;
    }

    public void setOttChannelListUrl(String ottChannelListUrl) {
        this.ottChannelListUrl = ottChannelListUrl;
    }

    /**
     * Preset for one customer id: applications shown, style "Bq", and zapper mode on, which blocks
     * later server customization. useWMSChannelListType is not written, so it keeps whatever value
     * it held before.
     */
    private void setIMCLCustomization() {

        showNews = false;
        showVod = false;
        showPremiumVod = false;
        showApplications = true;
        showHomeApp = BuildConfig.ENABLE_MENU_HOME;
        showRadio = BuildConfig.ENABLE_MENU_RADIO;
        showOtaDongleFwMenu = true;
        showInstallTutorial = BuildConfig.ENABLE_WELCOME_GUIDE;
        showPlaybackTutorial = BuildConfig.ENABLE_PLAYBACK_GUIDE;
        useApplicationListMode = "ALL";
        tvStyle = "Bq";
        showSearchOrb = BuildConfig.ENABLE_SEARCH_ORB;
        showEpgGrid = BuildConfig.ENABLE_MENU_EPG_GRID;
        useAdMob = false;
        isZapperMode = true;
        isAdvertEnabled = false;
    }

    /**
     * Same values as the default preset, except that useWMSChannelListType is left unchanged
     * instead of being set to "NONE".
     */
    private void setDISHCustomization() {

        showNews = false;
        showVod = false;
        showPremiumVod = false;
        showApplications = false;
        showHomeApp = BuildConfig.ENABLE_MENU_HOME;
        showRadio = BuildConfig.ENABLE_MENU_RADIO;
        showOtaDongleFwMenu = true;
        showInstallTutorial = BuildConfig.ENABLE_WELCOME_GUIDE;
        showPlaybackTutorial = BuildConfig.ENABLE_PLAYBACK_GUIDE;
        useApplicationListMode = "ALL";
        tvStyle = "Grid";
        showSearchOrb = BuildConfig.ENABLE_SEARCH_ORB;
        showEpgGrid = BuildConfig.ENABLE_MENU_EPG_GRID;
        useAdMob = false;
        isZapperMode = false;
        isAdvertEnabled = false;
    }

    /**
     * Matches the default preset except that applications are shown and the WMS list type is
     * "MIX", so isUseWMSChannelList returns true.
     */
    private void setRCNCustomization() {

        showNews = false;
        showVod = false;
        showPremiumVod = false;
        showApplications = true;
        showHomeApp = BuildConfig.ENABLE_MENU_HOME;
        showRadio = BuildConfig.ENABLE_MENU_RADIO;
        showOtaDongleFwMenu = true;
        showInstallTutorial = BuildConfig.ENABLE_WELCOME_GUIDE;
        showPlaybackTutorial = BuildConfig.ENABLE_PLAYBACK_GUIDE;
        useApplicationListMode = "ALL";
        tvStyle = "Grid";
        showSearchOrb = BuildConfig.ENABLE_SEARCH_ORB;
        showEpgGrid = BuildConfig.ENABLE_MENU_EPG_GRID;
        useAdMob = false;
        isZapperMode = false;
        isAdvertEnabled = false;
        useWMSChannelListType = "MIX";
    }

    /**
     * Fallback preset for every customer id not matched above. Unlike cleanCustomizationData it
     * hides applications and writes isZapperMode and isAdvertEnabled. It leaves appList,
     * hwSidList, wmsURL and useXMLTVEpg as they were.
     */
    private void setDefaultCustomization() {
        showNews = false;
        showVod = false;
        showPremiumVod = false;
        showApplications = false;
        showHomeApp = BuildConfig.ENABLE_MENU_HOME;
        showRadio = BuildConfig.ENABLE_MENU_RADIO;
        showOtaDongleFwMenu = true;
        showInstallTutorial = BuildConfig.ENABLE_WELCOME_GUIDE;
        showPlaybackTutorial = BuildConfig.ENABLE_PLAYBACK_GUIDE;
        useApplicationListMode = "ALL";
        tvStyle = "Grid";
        showSearchOrb = BuildConfig.ENABLE_SEARCH_ORB;
        showEpgGrid = BuildConfig.ENABLE_MENU_EPG_GRID;
        useAdMob = false;
        isZapperMode = false;
        isAdvertEnabled = false;
        useWMSChannelListType = "NONE";
    }


    /**
     * Fills every identity and feature field with values built from this Android device instead of
     * values reported by a dongle: model "BUILTIN", tuner type "TYPE_OTT" and CAS type 0. On
     * rooted devices the customer id is taken from the serial. It sets the customer id and clears
     * zapper mode, but it does not apply a preset itself; setCustomizationData can follow it.
     */
    public void generateVirtualDongle() {
        // on rooted devices the buyer code is taken from the device serial
        String serialId = "";
        String buyerUniqueCode = "0";
        if(Utils.isDeviceRooted()) {
            serialId = Utils.getAndroidSerialId();
            // Positions 4 and 5 exist only when the serial has at least six characters; a shorter
            // serial keeps the code "0". For example, "ABCD14XY" gives "14".
            if(serialId.length()>=6) {
                buyerUniqueCode = serialId.substring(4, 6);
            }
        }

        int buyerId = 0;
        int customerId = 0;
        // Two failures are absorbed here. A non-numeric code throws NumberFormatException and
        // leaves both ids at 0. A number with no map entry makes get return null, and unboxing
        // that null throws NullPointerException, so customerId stays 0 while buyerId keeps the
        // parsed value. For example, "14" parses to 14, which equals key 0xe, and yields the
        // mapped id; "0" gives customerId 0.
        try {
            buyerId = Integer.parseInt(buyerUniqueCode);
            customerId = _BUYERS_MAP.get(buyerId);
        } catch(Exception ignored) {
        }
        String hwType = String.valueOf(customerId)+".0.0.0";
        // The chip id is derived from the eth0 MAC address by NetworkUtils.
        String chipId = NetworkUtils.convertMacToDecimalAndTrim(NetworkUtils.getMacAddress("eth0"));

        setDongleModelName("BUILTIN");
        setDongleHwType(hwType);
        // Embeds the raw two-character code, for example "0.0.14.0.0.0", or "0.0.0.0.0.0" when no
        // code was taken from the serial.
        setDongleSwVersion("0.0."+buyerUniqueCode+".0.0.0");
        // Uses the current time and the device's default locale, so the month name changes with
        // the device language.
        setDongleSwBuildDate(new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));
        setDongleSerialNumber(serialId);
        setDongleChipId(chipId);
        setDongleVscId("000000000000");
        setDongleUsbProtocol("2");
        setDongleUsbProtocolVariant("F");
        setDongleIsNetwork(false);
        setDongleTunerType("TYPE_OTT");
        setTiviconSdkVersion("");
        setTiviconSdkId(0);
        setAndroidHwModel(Build.MODEL);
        setAndroidSwVersion(Build.FINGERPRINT);

        // With CAS type 0 set next, hasCASMenu returns false, and with the customization service
        // off hasVodMenu hides VOD.
        setDongleCustomerId(customerId);
        setDongleCasType(_CAS_TYPE_NONE);
        setDongleCustomerVariation(0);
        setDongleMacAddress("");
        setDongleIpAddress("");
        setDongleConnectStatus(false);
        setDongleConnectedClientAddress("");
        setDongleBuildInChList(false);
        setDongleSupportManualMultiCastScan(false);
        setClearFTAStream(false);
        setSATNTPListEnabled(false);
        setSATSetupEnabled(false);
        setEnablePVR(false);
        // Clearing zapper mode here lets later parseCustomizationData and cleanCustomizationData
        // calls take effect.
        setZapperMode(false);
        setAdvertEnabled(false);
        setOTAEnabled(false);
        setdCSSStaticEnabled(false);
        setDongleUpdateDevEnabled(false);
    }

    /**
     * Lists instance fields only. The static menu flags, ottChannelListUrl and the OTA, dCSS,
     * update-dev and manual TP flags are absent. The output includes the serial, MAC and IP text,
     * so it carries device identifiers.
     */
    @Override
    public String toString() {
        return "DongleSessionInfo{" +
                "useXMLTVEpg=" + useXMLTVEpg +
                ", useApplicationListMode='" + useApplicationListMode + '\'' +
                ", appList='" + appList + '\'' +
                ", hwSidList='" + hwSidList + '\'' +
                ", wmsURL='" + wmsURL + '\'' +
                ", tvStyle='" + tvStyle + '\'' +
                ", dongleModelName='" + dongleModelName + '\'' +
                ", dongleHwType='" + dongleHwType + '\'' +
                ", dongleSwVersion='" + dongleSwVersion + '\'' +
                ", dongleSwBuildDate='" + dongleSwBuildDate + '\'' +
                ", dongleSerialNumber='" + dongleSerialNumber + '\'' +
                ", dongleChipId='" + dongleChipId + '\'' +
                ", dongleVscId='" + dongleVscId + '\'' +
                ", dongleUsbProtocol='" + dongleUsbProtocol + '\'' +
                ", dongleTunerType='" + dongleTunerType + '\'' +
                ", tiviconSdkVersion='" + tiviconSdkVersion + '\'' +
                ", tiviconSdkId=" + tiviconSdkId +
                ", androidHwModel='" + androidHwModel + '\'' +
                ", androidSwVersion='" + androidSwVersion + '\'' +
                ", dongleCasType=" + dongleCasType +
                ", dongleCustomerId=" + dongleCustomerId +
                ", dongleCustomerVariation=" + dongleCustomerVariation +
                ", dongleCustomerNetworkId=" + dongleCustomerNetworkId +
                ", dongleUsbProtocolVariant='" + dongleUsbProtocolVariant + '\'' +
                ", dongleIsNetwork=" + dongleIsNetwork +
                ", dongleSupportManualMultiCastScan=" + dongleSupportManualMultiCastScan +
                ", dongleMacAddress='" + dongleMacAddress + '\'' +
                ", dongleIpAddress='" + dongleIpAddress + '\'' +
                ", dongleConnectStatus=" + dongleConnectStatus +
                ", dongleConnectedClientAddress='" + dongleConnectedClientAddress + '\'' +
                ", dongleBuildInChList=" + dongleBuildInChList +
                ", clearFTAStream=" + clearFTAStream +
                ", isSATNTPListEnabled=" + isSATNTPListEnabled +
                ", enablePVR=" + enablePVR +
                ", isSATSetupEnabled=" + isSATSetupEnabled +
                ", isZapperMode=" + isZapperMode +
                ", isAdvertEnabled=" + isAdvertEnabled +
                '}';
    }
}
