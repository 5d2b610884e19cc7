/*
 * Holds a customization profile that Gson maps to and from JSON: each annotated field is bound to
 * the key in its @SerializedName, which sometimes differs from the field name. Gson builds the
 * object through the no-argument constructor, so any boolean whose key is missing keeps its
 * BuildConfig default, and other missing fields stay false or null. appListJson and
 * serviceListHWJson have no annotations; under a Gson built to honor @Expose they are filled only
 * through setters or the full constructor. The rest of the class is plain getters, setters and a
 * toString for logging.
 */
package com.android.tv.torroza.wms.models.customizationModels;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.wms.models.hwAccelModels.HWAccelSidModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * String values for callers to compare against; no field or method in this class reads any of
 * these constants.
 */
public class CustomizationResponse {
    public static final String CUSTOMIZATION_STB_MODE_ZAPPER = "zapper";
    public static final String CUSTOMIZATION_STB_MODE_HYBRID = "hybrid";
    public static final String CUSTOMIZATION_TV_STYLE_BQ = "Bq";
    public static final String CUSTOMIZATION_TV_STYLE_GRID = "Grid";
    public static final String CUSTOMIZATION_APP_CHLIST_BIN = "BIN";
    public static final String CUSTOMIZATION_APP_CHLIST_XML = "XML";
    public static final String CUSTOMIZATION_APP_CHLIST_MIX = "MIX";
    public static final String CUSTOMIZATION_APP_CHLIST_NONE = "NONE";

    public static final String CUSTOMIZATION_APP_LIST_ALL = "ALL";
    public static final String CUSTOMIZATION_APP_LIST_BLACKLIST = "BLACKLIST";
    public static final String CUSTOMIZATION_APP_LIST_WHITELIST = "WHITELIST";

    /**
     * The JSON key is "showVODMenu" in upper case; renaming the field is harmless, but changing
     * the annotation breaks mapping from existing payloads.
     */
    @SerializedName("showVODMenu")
    @Expose
    private boolean showVodMenu;
    @SerializedName("showPremiumVODMenu")
    @Expose
    private boolean showPremiumVodMenu;

    @SerializedName("showNewsMenu")
    @Expose
    private boolean showNewsMenu;

    @SerializedName("showApplicationsMenu")
    @Expose
    private boolean showApplicationsMenu;

    /**
     * Bound to "showRadioMenu". If the payload omits that key, isShowRadio returns
     * BuildConfig.ENABLE_MENU_RADIO, not false.
     */
    @SerializedName("showRadioMenu")
    @Expose
    private boolean showRadio = BuildConfig.ENABLE_MENU_RADIO;

    @SerializedName("showOTADongleFWMenu")
    @Expose
    private boolean showOtaDongleFw;

    /**
     * Both tutorial flags fall back to their BuildConfig values when the payload omits them; an
     * explicit false in the JSON overrides the default.
     */
    @SerializedName("showInstallTutorial")
    @Expose
    private boolean showInstallTutorial = BuildConfig.ENABLE_WELCOME_GUIDE;

    @SerializedName("showPlaybackTutorial")
    @Expose
    private boolean showPlaybackTutorial = BuildConfig.ENABLE_PLAYBACK_GUIDE;

    /**
     * Free-form string with no check against the ALL, BLACKLIST and WHITELIST constants above; it
     * is null when the key is absent.
     */
    @SerializedName("useApplicationListMode")
    @Expose
    private String useApplicationListMode;

    /**
     * Bound to "showHomeAppMenu"; it defaults to BuildConfig.ENABLE_MENU_HOME when that key is
     * missing.
     */
    @SerializedName("showHomeAppMenu")
    @Expose
    private boolean showHomeApp = BuildConfig.ENABLE_MENU_HOME;

    @SerializedName("tvStyle")
    @Expose
    private String tvStyle;

    @SerializedName("wmsUrlAddress")
    @Expose
    private String wmsUrlAddress;

    private String appListJson;

    /**
     * Parsed from a "serviceListHW" JSON array into HWAccelSidModel items; it is null, not empty,
     * when the key is missing.
     */
    @SerializedName("serviceListHW")
    @Expose
    private List<HWAccelSidModel> serviceListHW;

    /**
     * Not assigned by either constructor, so it stays null until setServiceListHWJson is called.
     */
    private String serviceListHWJson;

    @SerializedName("useWMSChannelListType")
    @Expose
    private String useWMSChannelListType;

    @SerializedName("showSearchOrb")
    @Expose
    private boolean showSearchOrb = BuildConfig.ENABLE_SEARCH_ORB;

    @SerializedName("showEPGGrid")
    @Expose
    private boolean showEPGGrid = BuildConfig.ENABLE_MENU_EPG_GRID;

    @SerializedName("useAdMob")
    @Expose
    private boolean useAdMob;

    @SerializedName("useXMLTVEpg")
    @Expose
    private boolean useXMLTVEpg;

    /**
     * Gson uses this constructor, which is why the BuildConfig initializers act as defaults for
     * keys missing from the JSON.
     */
    public CustomizationResponse() {
    }

    /**
     * Arguments are positional and replace every BuildConfig default. appListJson comes before
     * wmsUrlAddress here, unlike the field order, so swapping two String arguments compiles
     * silently. serviceListHW is a raw List assigned without element checks.
     */
    public CustomizationResponse(boolean showVodMenu, boolean showPremiumVodMenu, boolean showNewsMenu, boolean showApplicationsMenu, boolean showRadio, boolean showOtaDongleFw, boolean showInstallTutorial, boolean showPlaybackTutorial, String useApplicationListMode, boolean showHomeApp, String tvStyle, String appListJson, String wmsUrlAddress, List serviceListHW, String useWMSChannelListType, boolean showSearchOrb, boolean showEPGGrid, boolean useAdMob, boolean useXMLTVEpg) {
        this.showVodMenu = showVodMenu;
        this.showPremiumVodMenu = showPremiumVodMenu;
        this.showNewsMenu = showNewsMenu;
        this.showApplicationsMenu = showApplicationsMenu;
        this.showRadio = showRadio;
        this.showOtaDongleFw = showOtaDongleFw;
        this.showInstallTutorial = showInstallTutorial;
        this.showPlaybackTutorial = showPlaybackTutorial;
        this.useApplicationListMode = useApplicationListMode;
        this.showHomeApp = showHomeApp;
        this.tvStyle = tvStyle;
        this.appListJson = appListJson;
        this.wmsUrlAddress = wmsUrlAddress;
        this.serviceListHW = serviceListHW;
        this.useWMSChannelListType = useWMSChannelListType;
        this.showSearchOrb = showSearchOrb;
        this.showEPGGrid = showEPGGrid;
        this.useAdMob = useAdMob;
        this.useXMLTVEpg = useXMLTVEpg;
    }

    public String getAppListJson() {
        return appListJson;
    }

    public void setAppListJson(String appListJson) {
        this.appListJson = appListJson;
    }

    public boolean isShowPremiumVodMenu() {
        return showPremiumVodMenu;
    }

    public void setShowPremiumVodMenu(boolean showPremiumVodMenu) {
        this.showPremiumVodMenu = showPremiumVodMenu;
    }

    public boolean isShowVodMenu() {
        return showVodMenu;
    }

    public void setShowVodMenu(boolean showVodMenu) {
        this.showVodMenu = showVodMenu;
    }

    public boolean isShowNewsMenu() {
        return showNewsMenu;
    }

    public void setShowNewsMenu(boolean showNewsMenu) {
        this.showNewsMenu = showNewsMenu;
    }

    public boolean isShowApplicationsMenu() {
        return showApplicationsMenu;
    }

    public void setShowApplicationsMenu(boolean showApplicationsMenu) {
        this.showApplicationsMenu = showApplicationsMenu;
    }

    public boolean isShowHomeApp() {
        return showHomeApp;
    }

    public void setShowHomeApp(boolean showHomeApp) {
        this.showHomeApp = showHomeApp;
    }

    public boolean isShowRadio() {
        return showRadio;
    }

    public void setShowRadio(boolean showRadio) {
        this.showRadio = showRadio;
    }

    public boolean isShowOtaDongleFw() {
        return showOtaDongleFw;
    }

    public void setShowOtaDongleFw(boolean showOtaDongleFw) {
        this.showOtaDongleFw = showOtaDongleFw;
    }

    public boolean isShowInstallTutorial() {
        return showInstallTutorial;
    }

    public void setShowInstallTutorial(boolean showInstallTutorial) {
        this.showInstallTutorial = showInstallTutorial;
    }

    public boolean isShowPlaybackTutorial() {
        return showPlaybackTutorial;
    }

    public void setShowPlaybackTutorial(boolean showPlaybackTutorial) {
        this.showPlaybackTutorial = showPlaybackTutorial;
    }

    public String getUseApplicationListMode() {
        return useApplicationListMode;
    }

    public void setUseApplicationListMode(String useApplicationListMode) {
        this.useApplicationListMode = useApplicationListMode;
    }

    public String getTvStyle() {
        return this.tvStyle;
    }

    public void setTvStyle(String stvStyle) {
        this.tvStyle = stvStyle;
    }

    public String getWmsUrlAddress() {
        return wmsUrlAddress;
    }

    public void setWmsUrlAddress(String wmsUrlAddress) {
        this.wmsUrlAddress = wmsUrlAddress;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes to it show up in this
     * object.
     */
    public List<HWAccelSidModel> getServiceListHW() {
        return serviceListHW;
    }

    /**
     * Takes a raw List, so element types are not checked here; getServiceListHW later hands back
     * the same reference typed as HWAccelSidModel.
     */
    public void setServiceListHW(List serviceListHW) {
        this.serviceListHW = serviceListHW;
    }

    public String getServiceListHWJson() {
        return serviceListHWJson;
    }

    public void setServiceListHWJson(String serviceListHWJson) {
        this.serviceListHWJson = serviceListHWJson;
    }

    public String getUseWMSChannelListType() {
        return useWMSChannelListType;
    }

    public void setUseWMSChannelListType(String useWMSChannelListType) {
        this.useWMSChannelListType = useWMSChannelListType;
    }

    public boolean isShowSearchOrb() {
        return showSearchOrb;
    }

    public void setShowSearchOrb(boolean showSearchOrb) {
        this.showSearchOrb = showSearchOrb;
    }

    public boolean isShowEPGGrid() {
        return showEPGGrid;
    }

    public void setShowEPGGrid(boolean showEPGGrid) {
        this.showEPGGrid = showEPGGrid;
    }

    public boolean isUseAdMob() {
        return useAdMob;
    }

    public void setUseAdMob(boolean useAdMob) {
        this.useAdMob = useAdMob;
    }

    public boolean isUseXMLTVEpg() {
        return useXMLTVEpg;
    }

    public void setUseXMLTVEpg(boolean useXMLTVEpg) {
        this.useXMLTVEpg = useXMLTVEpg;
    }

    @Override
    public String toString() {
        // Prints every field, including the two unannotated JSON strings; null Strings appear as
        // 'null', and the list is printed through its own toString.
        return "CustomizationResponse{" +
                "showVodMenu=" + showVodMenu +
                ", showPremiumVodMenu=" + showPremiumVodMenu +
                ", showNewsMenu=" + showNewsMenu +
                ", showApplicationsMenu=" + showApplicationsMenu +
                ", showRadio=" + showRadio +
                ", showOtaDongleFw=" + showOtaDongleFw +
                ", showInstallTutorial=" + showInstallTutorial +
                ", showPlaybackTutorial=" + showPlaybackTutorial +
                ", useApplicationListMode='" + useApplicationListMode + '\'' +
                ", showHomeApp=" + showHomeApp +
                ", tvStyle='" + tvStyle + '\'' +
                ", wmsUrlAddress='" + wmsUrlAddress + '\'' +
                ", appListJson='" + appListJson + '\'' +
                ", serviceListHW=" + serviceListHW +
                ", serviceListHWJson='" + serviceListHWJson + '\'' +
                ", useWMSChannelListType='" + useWMSChannelListType + '\'' +
                ", showSearchOrb=" + showSearchOrb +
                ", showEPGGrid=" + showEPGGrid +
                ", useAdMob=" + useAdMob +
                ", useXMLTVEpg=" + useXMLTVEpg +
                '}';
    }
}
