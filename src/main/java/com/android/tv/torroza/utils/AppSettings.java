/*
 * Stores the app's settings in one private SharedPreferences file opened from device-protected
 * storage. Most members come in getter/setter pairs on a fixed key. The getter returns a default
 * when the key is absent; some defaults come from a build flag or a Utils device check. The setter
 * writes through one shared Editor, usually with commit. Channel cards, pending commands and
 * blacklisted service ids are stored as Gson JSON strings, so each change reads the whole list,
 * edits it and writes it back. BuildConfig flags are exposed as static constants, and two reset
 * methods rewrite groups of keys to fixed values.
 */
package com.android.tv.torroza.utils;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.wms.models.commandsModels.Commands;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every instance opens the same preferences file by name, so a value written through one instance
 * is visible to the others, but each instance keeps its own Editor.
 */
public class AppSettings {
    /**
     * These strings are the values kept under the StbMode key; STB_MODE_DVB is both the getStbMode
     * default and the value resetToDefaults writes.
     */
    public static final String STB_MODE_DVB = "MODE_SAT";
    public static final String STB_MODE_UDP = "MODE_UDP";
    public static final String STB_MODE_OTT = "MODE_OTT";
    public static final String STB_MODE_SAT_OTT = "MODE_SAT_OTT";
    public static final String STB_MODE_SAT_UDP = "MODE_SAT_UDP";
    public static final String STB_MODE_SAT_UDP_OTT = "MODE_SAT_UDP_OTT";

    /**
     * Key for the JSON list of recently used channels, which saveRecentChannel caps at 10 entries.
     */
    private static final String KEY_RECENT_CHANNELS = "recent_channels";

    private final SharedPreferences mSharedPreferences;
    /**
     * One Editor is created per instance and reused by nearly every setter; puts stay pending in
     * it until the next commit or apply, so whichever call commits next flushes everything queued
     * so far.
     */
    private final SharedPreferences.Editor editor;
    private final Context mAppContext;

    /**
     * Switches fixed at build time from BuildConfig; several also serve as defaults below, for
     * example useOnLineOffLineStatus for the MonitoringStatus key.
     */
    public static final boolean useRevokeList = BuildConfig.useRevokeList;
    public static final boolean useOnLineOffLineStatus = BuildConfig.useOnLineOffLineStatus;
    public static final boolean useMessageFeature = BuildConfig.useMessageFeature;
    public static final boolean useCommandsFeature = BuildConfig.useCommandsFeature;
    public static final boolean useCustomizationService = BuildConfig.useCustomizationService;
    public static final boolean sendUsageStatistics = BuildConfig.sendUsageStatistics;
    public static final boolean useLogcatLogging = BuildConfig.useLogcatLogging;
    public static final boolean enableHTTPDebug = BuildConfig.DEBUG_SAMPLE_BUILD;
    public static final boolean ENABLE_UI_LOGS = BuildConfig.DEBUG_SAMPLE_BUILD;
    public static final boolean ENABLE_PLAYER_LOGS = BuildConfig.DEBUG_SAMPLE_BUILD;
    public static final boolean useHomeChannelLauncher = BuildConfig.ENABLE_HOME_CHANNEL_LAUNCHER;
    public static final boolean useStopVideoOnNavigation = BuildConfig.ENABLE_STOP_PLAYER_ON_NAVIGATION;
    /**
     * Private flags used only as defaults: the accessibility keys, and the idle timeout in
     * getIdleTimeout and resetToDefaults.
     */
    private static final boolean useAccessibility = BuildConfig.ENABLE_ACCESSIBILITY_LAUNCHER;
    private static final boolean useClosePlayerInactivity = BuildConfig.ENABLE_CLOSE_PLAYER_INACTIVITY;
    /**
     * OPENGL_* and HW_ACCELERATION_* are the values kept under OpenGlMode and
     * HardwareAccelerationMode, with -1 as the automatic choice in both.
     */
    public static final int OPENGL_AUTO = -1;
    public static final int OPENGL_OFF = 0;
    public static final int OPENGL_ON = 1;
    public static final int HW_ACCELERATION_AUTO = -1;
    public static final int HW_ACCELERATION_DISABLED = 0;
    public static final int HW_ACCELERATION_DECODING = 1;
    public static final int HW_ACCELERATION_FULL = 2;
    /**
     * Values for the DongleType key; getDongleType falls back to DONGLE_TYPE_USB.
     */
    public static final int DONGLE_TYPE_USB = 0;
    public static final int DONGLE_TYPE_NETWORK = 1;
    /**
     * Default for both LastBouquetName and LastBouquetNames while neither has been saved.
     */
    public static final String LAST_BOUQUET_NAME = "TV";


    public static final int AD_INTERVAL_TIME = 7000; // 7sec

    /**
     * Worked values: 180 * 60 * 1000 = 10,800,000 ms and 360 * 60 * 1000 = 21,600,000 ms, both
     * well inside int range.
     */
    public static final int ACTION_APP_SETTINGS_IDLE_TIME_180_MIN = 180 * 60 * 1000; //3hours
    public static final int ACTION_APP_SETTINGS_IDLE_TIME_360_MIN = 360 * 60 * 1000; //6hours
    public static final int ACTION_APP_SETTINGS_IDLE_TIME_NEVER = 0;

    /**
     * Equal to the literal default that getStartMode returns.
     */
    public static final String START_MODE_MENU = "MENU";

    public static String apkVersion = "3.M20241227.0-rev-ab445e7a1-release_sampleFTA";

    /**
     * The context is kept so the language getters can call getApplicationContext on it for their
     * device check.
     */
    public AppSettings(Context context) {

        this.mAppContext = context;

        // Device-protected storage can be read before the user unlocks the device; ContextCompat
        // returns null where the platform lacks it, and the fallback then uses the given context's
        // normal storage.
        Context deviceProtectedContext = ContextCompat.createDeviceProtectedStorageContext(context);

        if (deviceProtectedContext == null) {
            deviceProtectedContext = context;
        }

        mSharedPreferences = deviceProtectedContext.getSharedPreferences("TV2SmartStorage", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    private static void LOG(String string) {
        Log.d(AppSettings.class.getSimpleName(), string);
    }


    public static boolean isUseOnLineOffLineStatus() {
        return useOnLineOffLineStatus;
    }

    /**
     * Boolean setters like this one unbox their argument for putBoolean, so passing null throws
     * NullPointerException before anything is written.
     */
    public void setEpgCanExit(Boolean epgCanExit) {
        editor.putBoolean("epgCanExit", epgCanExit);
        // commit writes to disk synchronously on the calling thread and returns a success flag,
        // which this and the other setters ignore.
        editor.commit();
    }

    public Boolean isEpgCanExit() {
        return mSharedPreferences.getBoolean("epgCanExit", true);

    }

    /**
     * Sets the caller's card type to RECENTLY before storing it, so the type is saved in the JSON
     * and the caller's object is changed too.
     */
    public void saveRecentChannel(ChannelCard card) {

        card.setType(CardModel.Type.RECENTLY);

        List<ChannelCard> channels = getRecentChannels();
        // Guards against a null list coming back from deserialization.
        if (channels == null) {
            channels = new ArrayList<>();
        }
        // Removal uses ChannelCard equality, so an equal card already in the list moves to the
        // front instead of appearing twice. Example: with 10 stored cards, a new card makes 11 and
        // the trim below drops the oldest; re-saving the card at position 5 keeps the size at 10.
        channels.remove(card);
        channels.add(0, card);

        // keep at most the 10 most recent channels
        if (channels.size() > 10) {
            // subList is a view of the first 10 entries; it is serialized immediately and not kept
            // after this method.
            channels = channels.subList(0, 10);
        }

        Gson gson = new Gson();
        String json = gson.toJson(channels);
        editor.putString(KEY_RECENT_CHANNELS, json);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getRecentChannels right after already sees the new list.
        editor.apply();
    }

    /**
     * Returns a fresh empty list when nothing is stored. Otherwise Gson builds the list from JSON,
     * and for a List type it creates an ArrayList, which is what the ArrayList variable requires.
     */
    public ArrayList<ChannelCard> getRecentChannels() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(KEY_RECENT_CHANNELS, null);
        ArrayList<ChannelCard> cardList;
        if (json != null) {
            cardList = gson.fromJson(json, new TypeToken<List<ChannelCard>>() {
            }.getType());
            return cardList;
        }
        return new ArrayList<>();
    }

    /**
     * Stores an empty JSON array instead of removing the key, so later reads go through Gson and
     * return an empty list.
     */
    public void resetRecentChannels() {
        ArrayList<ChannelCard> cardList = new ArrayList<>();
        Gson gson = new Gson();
        String json = gson.toJson(cardList);
        editor.putString(KEY_RECENT_CHANNELS, json);
        editor.apply();
    }


    /**
     * Marks the card WATCHED_CH and keeps it under watched_channel, a list separate from the
     * recent channels.
     */
    public void saveWatchedChannel(ChannelCard card) {

        card.setType(CardModel.Type.WATCHED_CH);

        List<ChannelCard> channels = getWatchedChannels();
        if (channels == null) {
            channels = new ArrayList<>();
        }
        // Both branches move the card to the front and rewrite the whole list; nothing is trimmed
        // here, so unlike saveRecentChannel the watched list has no size cap.
        if (channels.size() < 10) {
            channels.remove(card);
            channels.add(0, card);
            Gson gson = new Gson();
            String json = gson.toJson(channels);
            editor.putString("watched_channel", json);
            editor.apply();
        } else {
            channels.remove(card);
            channels.add(0, card);
            Gson gson = new Gson();
            String json = gson.toJson(channels);
            editor.putString("watched_channel", json);
            editor.apply();
        }
    }

    /**
     * Reads like getRecentChannels, but on the watched_channel key; an absent key gives an empty
     * list.
     */
    public ArrayList<ChannelCard> getWatchedChannels() {
        String json = mSharedPreferences.getString("watched_channel", null);
        Gson gson = new Gson();
        ArrayList<ChannelCard> cardList;
        if (json != null) {
            cardList = gson.fromJson(json, new TypeToken<List<ChannelCard>>() {
            }.getType());
        } else {
            return new ArrayList<>();
        }
        return cardList;
    }

    public void resetWatchedChannels() {
        ArrayList<ChannelCard> cardList = new ArrayList<>();
        Gson gson = new Gson();
        String json = gson.toJson(cardList);
        editor.putString("watched_channel", json);
        editor.apply();
    }


    /**
     * Keys are chosen by the caller and must match the keys the typed getters read. Reading a key
     * with a getter of another type, such as getInt on a stored string, throws ClassCastException.
     */
    public void savePreferences(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * clear removes every key in this file at commit, ahead of any puts pending in the same
     * editor, so afterwards each getter returns its default.
     */
    public void clearPreferences() {
        editor.clear();
        editor.commit();
    }

    public void savePreferences(String key, String value) {
        editor.putString(key, value);
        editor.commit();

        editor.apply();
    }

    public void savePreferences(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void savePreferences(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }


    public void saveDasVersion(Boolean value) {
        editor.putBoolean("dasVersion", value);
        editor.commit();
    }

    public Boolean isDasVersion() {
        return mSharedPreferences.getBoolean("dasVersion", false);
    }


    public boolean getEpgPosition() {
        return mSharedPreferences.getBoolean("epgPosition", false);
    }

    public void setEpgPosition(boolean epgPosition) {

        editor.putBoolean("epgPosition", epgPosition);
        editor.commit();
    }

    public void saveFirstRun(Boolean value) {
        editor.putBoolean("FirstRun", value);
        editor.commit();
    }

    /**
     * Stays true until saveFirstRun(false) is called; wasStbRebooted sets it back to true shortly
     * after boot.
     */
    public Boolean isFirstRun() {
        return mSharedPreferences.getBoolean("FirstRun", true);
    }

    public void saveFirstAPKRun(Boolean value) {
        editor.putBoolean("FirstAPKRun", value);
        editor.commit();
    }

    public Boolean isFirstAPKRun() {
        return mSharedPreferences.getBoolean("FirstAPKRun", true);
    }

    public void saveShowAds(Boolean value) {
        editor.putBoolean("isShowAds", value);
        editor.commit();
    }

    public Boolean isShowAds() {
        return mSharedPreferences.getBoolean("isShowAds", false);
    }

    /**
     * Kept as an int with default 0, so leading zeros are not kept: a PIN entered as 0123 reads
     * back as 123.
     */
    public int getParentalControlPin() {
        return mSharedPreferences.getInt("ParentalPin", 0);
    }

    public void setParentalControlPin(int iPin) {

        editor.putInt("ParentalPin", iPin);
        editor.commit();
    }

    /**
     * The default of 2 is the same value resetToDefaults writes.
     */
    public int getParentalControlRating() {
        return mSharedPreferences.getInt("ParentalRating", 2);
    }

    public void setParentalControlRating(int iRating) {

        editor.putInt("ParentalRating", iRating);
        editor.commit();
    }

    /**
     * The getter and setter names differ, but both use the UserLoggingPermission key.
     */
    public boolean getIsUserAllowedMonitoring() {
        return mSharedPreferences.getBoolean("UserLoggingPermission", false);
    }

    public void setIsUserAllowedLogging(boolean isUserAllowedMonitoring) {

        editor.putBoolean("UserLoggingPermission", isUserAllowedMonitoring);
        editor.commit();
    }

    /**
     * An absent key falls back to the build flag useOnLineOffLineStatus, so the initial value
     * differs between builds.
     */
    public boolean getMonitoringPermission() {
        return mSharedPreferences.getBoolean("MonitoringStatus", useOnLineOffLineStatus);
    }

    public void setMonitoringPermission(boolean hasMonitoringPermission) {

        editor.putBoolean("MonitoringStatus", hasMonitoringPermission);
        editor.commit();
    }

    public boolean getDeviceRegisteredStatus() {
        return mSharedPreferences.getBoolean("DeviceRegisterStatus", false);
    }

    public void setDeviceRegisteredStatus(boolean deviceRegistered) {

        editor.putBoolean("DeviceRegisterStatus", deviceRegistered);
        editor.commit();
    }

    /**
     * Stored and returned in milliseconds, with a default of 5000.
     */
    public int getInfoBarTimeout() {
        return mSharedPreferences.getInt("InfoBarTimeout", 5000);
    }

    /**
     * Takes seconds and stores milliseconds: an argument of 5 is saved as 5000, equal to the
     * default. From 2,147,484 seconds upward the product exceeds Integer.MAX_VALUE and overflows.
     */
    public void setInfoBarTimeout(int iInfobarTimeout) {

        editor.putInt("InfoBarTimeout", iInfobarTimeout * 1000);
        editor.commit();
    }

    /**
     * The build flag only chooses the default: 180 minutes (10,800,000 ms) when inactivity closing
     * is built in, otherwise 0. A stored value wins either way.
     */
    public int getIdleTimeout() {
        if (useClosePlayerInactivity) {
            return mSharedPreferences.getInt("IdleTimeout", ACTION_APP_SETTINGS_IDLE_TIME_180_MIN);
        } else {
            return mSharedPreferences.getInt("IdleTimeout", ACTION_APP_SETTINGS_IDLE_TIME_NEVER);
        }
    }

    /**
     * Expects milliseconds, like the ACTION_APP_SETTINGS_IDLE_TIME_* constants.
     */
    public void setIdleTimeout(int iIdleTimeout) {

        editor.putInt("IdleTimeout", iIdleTimeout);
        editor.commit();
    }

    /**
     * The default is the literal MENU, the same text as START_MODE_MENU.
     */
    public String getStartMode() {
        return mSharedPreferences.getString("StartMode", "MENU");
    }

    public void setStartMode(String startMode) {

        editor.putString("StartMode", startMode);
        editor.commit();
    }

    public String getLastBouquetName() {
        return mSharedPreferences.getString("LastBouquetName", LAST_BOUQUET_NAME);
    }

    public void setLastBouquetName(String lastBouquetName) {

        editor.putString("LastBouquetName", lastBouquetName);
        editor.commit();
    }

    /**
     * LastBouquetNames is a separate key from LastBouquetName, although both fall back to
     * LAST_BOUQUET_NAME.
     */
    public String getLastBouquetNames() {
        return mSharedPreferences.getString("LastBouquetNames", LAST_BOUQUET_NAME);
    }

    public void setLastBouquetNames(String lastBouquetName) {

        editor.putString("LastBouquetNames", lastBouquetName);
        editor.commit();
    }

    /**
     * Returns 0 when no id has been saved, so callers cannot tell that case from a stored id of 0.
     */
    public int getLastChannelId() {
        return mSharedPreferences.getInt("LastChannelId", 0);
    }

    public void setLastChannelId(int iChannelId) {

        editor.putInt("LastChannelId", iChannelId);
        editor.commit();
    }

    public int getLastBouquetId() {
        return mSharedPreferences.getInt("LastBouquetId", 0);
    }

    public void setLastBouquetId(int iLastBouquetId) {

        editor.putInt("LastBouquetId", iLastBouquetId);
        editor.commit();
    }

    /**
     * The default applies only while AudioLang1Name is unset. It comes from
     * Utils.getCurrentISO3Language on TV devices and from Utils.getCurrentDisplayLanguageForMobile
     * otherwise.
     */
    public String getAudioLang1Name() {
        if (Utils.isTv(mAppContext.getApplicationContext())) {
            return mSharedPreferences.getString("AudioLang1Name", Utils.getCurrentISO3Language());
        } else {
            return mSharedPreferences.getString("AudioLang1Name", Utils.getCurrentDisplayLanguageForMobile());
        }
    }

    public void setAudioLang1Name(String language) {
        editor.putString("AudioLang1Name", language);
        editor.commit();
    }

    /**
     * The second and third languages default to empty strings, which still leave their commas in
     * getPrefAudioLang.
     */
    public String getAudioLang2Name() {
        return mSharedPreferences.getString("AudioLang2Name", "");
    }

    public void setAudioLang2Name(String language) {

        editor.putString("AudioLang2Name", language);
        editor.commit();
    }

    public String getAudioLang3Name() {
        return mSharedPreferences.getString("AudioLang3Name", "");
    }

    public void setAudioLang3Name(String language) {

        editor.putString("AudioLang3Name", language);
        editor.commit();
    }

    /**
     * Same default rule as getAudioLang1Name, applied to the SubLang1Name key.
     */
    public String getSubLang1Name() {
        if (Utils.isTv(mAppContext.getApplicationContext())) {
            return mSharedPreferences.getString("SubLang1Name", Utils.getCurrentISO3Language());
        } else {
            return mSharedPreferences.getString("SubLang1Name", Utils.getCurrentDisplayLanguageForMobile());
        }
    }

    public void setSubLang1Name(String language) {

        editor.putString("SubLang1Name", language);
        editor.commit();
    }

    public String getSubLang2Name() {
        return mSharedPreferences.getString("SubLang2Name", "");
    }

    public void setSubLang2Name(String language) {
        editor.putString("SubLang2Name", language);
        editor.commit();
    }

    public String getSubLang3Name() {
        return mSharedPreferences.getString("SubLang3Name", "");
    }

    public void setSubLang3Name(String language) {
        editor.putString("SubLang3Name", language);
        editor.commit();
    }

    /**
     * Joins the three audio languages in order into one option string. Example: first language eng
     * with the others unset gives --audio-language=eng,, with two trailing commas.
     */
    public String getPrefAudioLang() {
        String prefAudioLang = "--audio-language=" + getAudioLang1Name() + ",";
        prefAudioLang += getAudioLang2Name() + ",";
        prefAudioLang += getAudioLang3Name();

        return prefAudioLang;
    }

    /**
     * Same layout as getPrefAudioLang: sub languages fre, ger and an unset third give
     * --sub-language=fre,ger, with one trailing comma.
     */
    public String getPrefSubLang() {
        String prefSubLang = "--sub-language=" + getSubLang1Name() + ",";
        prefSubLang += getSubLang2Name() + ",";
        prefSubLang += getSubLang3Name();

        return prefSubLang;
    }

    /**
     * The *Item values are stored apart from the matching mode values; nothing in this class
     * converts one into the other. resetToDefaults writes the same numbers these getters use as
     * defaults.
     */
    public int getHardwareAccelerationItem() {
        return mSharedPreferences.getInt("HardwareAccelerationItem", 3);
    }

    public void setHardwareAccelerationItem(int value) {
        editor.putInt("HardwareAccelerationItem", value);
        editor.commit();
    }

    public int getOpenGlItem() {
        return mSharedPreferences.getInt("OpenGlItem", 2);
    }

    public void setOpenGlItem(int value) {
        editor.putInt("OpenGlItem", value);
        editor.commit();
    }

    public int getForceVideoChromaItem() {
        return mSharedPreferences.getInt("ForceVideoChromaItem", 1);
    }

    public void setForceVideoChromaItem(int value) {
        editor.putInt("ForceVideoChromaItem", value);
        editor.commit();
    }

    public int getDeblockingItem() {
        return mSharedPreferences.getInt("DeblockingItem", 2);
    }

    public void setDeblockingItem(int value) {
        editor.putInt("DeblockingItem", value);
        editor.commit();
    }

    public int getDeinterlaceItem() {
        return mSharedPreferences.getInt("DeinterlaceItem", 0);
    }

    public void setDeinterlaceItem(int value) {
        editor.putInt("DeinterlaceItem", value);
        editor.commit();
    }

    public int getDeinterlaceModeItem() {
        return mSharedPreferences.getInt("DeinterlaceModeItem", 0);
    }

    public void setDeinterlaceModeItem(int value) {
        editor.putInt("DeinterlaceModeItem", value);
        editor.commit();
    }

    // the default depends on the device hardware
    public int openGlMode() {
        // The checks run in order and the first match chooses the default: the first two give
        // OPENGL_ON, and any other device gets OPENGL_OFF. A stored OpenGlMode always takes
        // precedence.
        if (Utils.isMYBoxHW()) {
            return mSharedPreferences.getInt("OpenGlMode", OPENGL_ON);
        } else if (Utils.isSonyIndiaHW()) {
            return mSharedPreferences.getInt("OpenGlMode", OPENGL_ON);
        } else {
            return mSharedPreferences.getInt("OpenGlMode", OPENGL_OFF);
        }
    }

    public void setOpenGlMode(int openGlMode) {
        editor.putInt("OpenGlMode", openGlMode);
        editor.commit();
    }

    // the default depends on the device hardware
    public int getHardwareAccelerationMode() {
        // The first match decides the default: AUTO, FULL and DISABLED for the three checks, and
        // FULL otherwise. Neither reset method has a branch for the third check, so on such a
        // device a reset stores FULL.
        if (Utils.isMYBoxHW()) {
            return mSharedPreferences.getInt("HardwareAccelerationMode", HW_ACCELERATION_AUTO);
        } else if (Utils.isSonyIndiaHW()) {
            return mSharedPreferences.getInt("HardwareAccelerationMode", HW_ACCELERATION_FULL);
        } else if (Utils.isYouCastMexicoHW()) {
            return mSharedPreferences.getInt("HardwareAccelerationMode", HW_ACCELERATION_DISABLED);
        } else {
            return mSharedPreferences.getInt("HardwareAccelerationMode", HW_ACCELERATION_FULL);
        }
    }

    public void setHardwareAccelerationMode(int mode) {
        editor.putInt("HardwareAccelerationMode", mode);
        editor.commit();
    }

    /**
     * The default RV16 is also what both reset methods write.
     */
    public String getVideoChroma() {
        return mSharedPreferences.getString("VideoChroma", "RV16");
    }

    public void setVideoChroma(String mode) {
        editor.putString("VideoChroma", mode);
        editor.commit();
    }

    public int getDeblockingFilter() {
        return mSharedPreferences.getInt("DeblockingFilter", 1);
    }

    public void setDeblockingFilter(int deblockingfilter) {
        editor.putInt("DeblockingFilter", deblockingfilter);
        editor.commit();
    }

    public boolean useFrameSkip() {
        return mSharedPreferences.getBoolean("FrameSkip", false);
    }

    public void setFrameSkip(boolean frameskip) {
        editor.putBoolean("FrameSkip", frameskip);
        editor.commit();
    }

    public boolean useTimeStretch() {
        return mSharedPreferences.getBoolean("TimeStretch", false);
    }

    public void setTimeStretch(boolean timestretch) {
        editor.putBoolean("TimeStretch", timestretch);
        editor.commit();
    }

    /**
     * The default of -1 is also written by both reset methods.
     */
    public int getDeinterlace() {
        return mSharedPreferences.getInt("Deinterlace", -1);
    }

    public void setDeinterlace(int value) {
        editor.putInt("Deinterlace", value);
        editor.commit();
    }

    public String getDeinterlaceMode() {
        return mSharedPreferences.getString("DeinterlaceMode", "auto");
    }

    public void setDeinterlaceMode(String mode) {
        editor.putString("DeinterlaceMode", mode);
        editor.commit();
    }

    public boolean useTrustInStreamPCR() {
        return mSharedPreferences.getBoolean("TrustInStreamPCR", true);
    }

    public void setTrustInStreamPCR(boolean trustinstreampcr) {
        editor.putBoolean("TrustInStreamPCR", trustinstreampcr);
        editor.commit();
    }

    public boolean useDirectRendering() {
        return mSharedPreferences.getBoolean("DirectRendering", true);
    }

    public void setDirectRendering(boolean directrendering) {
        editor.putBoolean("DirectRendering", directrendering);
        editor.commit();
    }

    public String getCustomCmd() {
        // Starts from the raw stored CustomCmd and builds the desync option on top of it; the
        // stored CustomCmd itself is never changed.
        String customCmd = mSharedPreferences.getString("CustomCmd", "");

        if (!getAudioDesync().equals("0")) {  // if audio_desync has value insert it in the command.
            // A space is put before the option only when CustomCmd is not empty, so with CustomCmd
            // empty and desync "200" the result is "--audio-desync=200". Only the exact string "0"
            // leaves it out.
            if (!customCmd.isEmpty()) {
                customCmd += " ";
            }
            customCmd += "--audio-desync=" + getAudioDesync();
        }

        return customCmd;
    }

    public void setCustomCmd(String options) {
        editor.putString("CustomCmd", options);
        editor.commit();
    }

    /**
     * Boot time is taken as wall-clock now minus elapsed time since boot. Example: with now at
     * 1,000,000,000 ms and 40,000 ms since boot, the result is 999,960,000.
     */
    public boolean wasStbRebooted() {
        long savedTimestamp = mSharedPreferences.getLong("timestamp", 0);
        long bootTimestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime();

        // only treat it as a fresh boot during the first minute of uptime
        if (SystemClock.uptimeMillis() > 60 * 1000) {
            // uptimeMillis leaves out deep sleep, so the one-minute window is measured in awake
            // time: at 45,000 ms the method returns true, at 61,000 ms false. Every call inside
            // the window returns true again.
            return false;
        }
        // Uses a fresh editor with apply, separate from the shared one; saveFirstRun then commits
        // FirstRun through the shared editor.
        mSharedPreferences.edit().putLong("timestamp", bootTimestamp).apply();

        saveFirstRun(true);  // first run after reboot
        return true;
    }

    public Boolean isCompleteWelcome() {
        return mSharedPreferences.getBoolean("CompletedWelcome", false);
    }

    public void saveCompleteWelcome(Boolean status) {
        editor.putBoolean("CompletedWelcome", status);
        editor.commit();
    }

    public Boolean isCompletePlaybackInfo() {
        return mSharedPreferences.getBoolean("CompletedPlayback", false);
    }

    public void saveCompletePlaybackInfo(Boolean status) {
        editor.putBoolean("CompletedPlayback", status);
        editor.commit();
    }


    /**
     * Saves the whole card as JSON; passing null saves the JSON text null, as resetToDefaults
     * does.
     */
    public void saveLastChannel(ChannelCard channelCard) {
        Gson gson = new Gson();
        String json = gson.toJson(channelCard);
        editor.putString("lastChannel", json);
        editor.commit();
    }

    /**
     * Before any save, the default empty string makes Gson return null, and a stored JSON null
     * also reads back as null, so callers must handle a null card.
     */
    public ChannelCard getLastChannel() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString("lastChannel", "");
        return gson.fromJson(json, new TypeToken<ChannelCard>() {
        }.getType());
    }

    public int getChannelListVersion() {
        return mSharedPreferences.getInt("ChannelListVersion", 0);
    }

    public void setChannelListVersion(int version) {

        editor.putInt("ChannelListVersion", version);
        editor.commit();
    }

    public int getDongleType() {
        return mSharedPreferences.getInt("DongleType", DONGLE_TYPE_USB);
    }

    public void setDongleType(int dongleType) {

        editor.putInt("DongleType", dongleType);
        editor.commit();
    }

    public int getAppVersionCode() {
        return mSharedPreferences.getInt("AppVersionCode", 0);
    }

    public void setAppVersionCode(int version) {
        editor.putInt("AppVersionCode", version);
        editor.commit();
    }

    /**
     * The default is the string 0, the same value resetToDefaults writes.
     */
    public String getDongleChipID() {
        return mSharedPreferences.getString("DongleChipID", "0");
    }

    public void setDongleChipID(String chipID) {

        editor.putString("DongleChipID", chipID);
        editor.commit();
    }

    /**
     * An absent key falls back to the private build flag useAccessibility.
     */
    public boolean isAccessibilityEnabled() {
        return mSharedPreferences.getBoolean("AppAccessibility", useAccessibility);
    }

    /**
     * Always returns true, whatever is stored.
     */
    public static boolean isUsePlaybackInfoScreen() {
        return true;
    }


    public boolean isAccessibilityReminder() {
        return mSharedPreferences.getBoolean("AccessibilityReminder", useAccessibility);
    }

    /**
     * Uses apply rather than commit, so the disk write happens in the background.
     */
    public void setAccessibilityReminder(boolean state) {
        editor.putBoolean("AccessibilityReminder", state);
        editor.apply();
    }

    /**
     * Returns null when unset. setDefaultNetworkDongleIp(null) removes the key, because putString
     * with null acts as remove.
     */
    public String getDefaultNetworkDongleIp() {
        return mSharedPreferences.getString("DefaultNetworkDongleIp", null);
    }

    public void setDefaultNetworkDongleIp(String networkDongleIp) {

        editor.putString("DefaultNetworkDongleIp", networkDongleIp);
        editor.commit();
    }

    /**
     * Passing null to setDefaultIPTVUrl removes the key, after which this getter returns its
     * built-in default again.
     */
    public String getDefaultIPTVUrl() {
        return mSharedPreferences.getString("DefaultIPTVUrl", "http://iptv-server.example:11080/iptvch_manager/public/index.php/getxml?group=DVBIPTV");
    }

    public void setDefaultIPTVUrl(String iptvUrl) {

        editor.putString("DefaultIPTVUrl", iptvUrl);
        editor.commit();
    }

    public boolean isStopVideoOnMenu() {
        return mSharedPreferences.getBoolean("stopVideoOnMenu", useStopVideoOnNavigation);
    }

    public void setStopVideoOnMenu(boolean state) {
        editor.putBoolean("stopVideoOnMenu", state);
        editor.commit();
    }

    public void setShowEventOnChList(boolean state) {
        editor.putBoolean("showEventOnChList", state);
        editor.commit();
    }

    public boolean showEventOnChList() {
        return mSharedPreferences.getBoolean("showEventOnChList", false);
    }

    /**
     * Meant to hold one of the STB_MODE_* strings, but setStbMode stores any string as given.
     */
    public String getStbMode() {
        return mSharedPreferences.getString("StbMode", STB_MODE_DVB);
    }

    public void setStbMode(String mode) {
        editor.putString("StbMode", mode);
        editor.commit();
    }

    public boolean isStbAuthorized() {
        return mSharedPreferences.getBoolean("StbAuthorized", true);
    }

    public void setStbAuthorized(boolean authorize) {
        editor.putBoolean("StbAuthorized", authorize);
        editor.commit();
    }

    /**
     * Kept as text; getCustomCmd inserts it unchanged after --audio-desync=.
     */
    public String getAudioDesync() {
        return mSharedPreferences.getString("AudioDesync", "0");
    }

    public void setAudioDesync(String ms) {
        editor.putString("AudioDesync", ms);
        editor.commit();
    }

    /**
     * Stays true until setInternetConnectivity(false) is called.
     */
    public boolean isInternetConnectivity() {
        return mSharedPreferences.getBoolean("isInternetConnectivity", true);
    }

    public void setInternetConnectivity(boolean status) {
        editor.putBoolean("isInternetConnectivity", status);
        editor.commit();
    }

    public boolean isDongleConnected() {
        return mSharedPreferences.getBoolean("isDongleConnected", false);
    }

    public void setDongleConnected(boolean status) {
        editor.putBoolean("isDongleConnected", status);
        editor.commit();
    }

    public String getMenuLogoUrl() {
        return mSharedPreferences.getString("MenuLogoUrl", "");
    }

    public void setMenuLogoUrl(String logoUrl) {
        editor.putString("MenuLogoUrl", logoUrl);
        editor.commit();
    }

    public String getChannelLogoUrl() {
        return mSharedPreferences.getString("ChannelLogoUrl", "");
    }

    public void setChannelLogoUrl(String logoUrl) {
        editor.putString("ChannelLogoUrl", logoUrl);
        editor.commit();
    }

    public String getBootLogoUrl() {
        return mSharedPreferences.getString("BootLogoUrl", "");
    }

    public void setBootLogoUrl(String logoUrl) {
        editor.putString("BootLogoUrl", logoUrl);
        editor.commit();
    }

    /**
     * Appends without checking for duplicates, then rewrites the whole Commands JSON with apply.
     */
    public void saveCommand(Commands.Command command) {

        // Retrieve existing commands
        List<Commands.Command> commands = getSavedCommands();

        // Add the new command
        commands.add(command);

        // Convert the list back to a JSON string
        Gson gson = new Gson();
        String json = gson.toJson(commands);
        editor.putString("Commands", json);
        editor.apply();

    }

    /**
     * An absent key yields a new empty list, so saveCommand can always append to the result.
     */
    public List<Commands.Command> getSavedCommands() {
        String json = mSharedPreferences.getString("Commands", null);

        Gson gson = new Gson();
        List<Commands.Command> commands = null;
        if (json != null) {
            commands = gson.fromJson(json, new TypeToken<List<Commands.Command>>() {
            }.getType());
        } else {
            commands = new ArrayList<>();
        }

        return commands;
    }

    /**
     * Removes only the first command whose id matches; with no match, the list is written back
     * unchanged.
     */
    public void removeCommandById(long id) {

        List<Commands.Command> commands = getSavedCommands();


        for (Iterator<Commands.Command> iter = commands.iterator(); iter.hasNext(); ) {
            Commands.Command command = iter.next();
            if (command.getId() == id) {
                // remove drops the first element equal to command. The break right after keeps the
                // iterator from calling next on a list changed outside it, which would throw
                // ConcurrentModificationException.
                commands.remove(command);
                break;
            }
        }


        Gson gson = new Gson();
        String json = gson.toJson(commands);
        editor.putString("Commands", json);
        editor.apply();
    }

    /**
     * Private writer; other code changes the list only through the add and remove methods below.
     */
    private void saveServiceIdBlackList(List<Integer> blackLists) {
        Gson gson = new Gson();
        String json = gson.toJson(blackLists);
        editor.putString("ServiceIdBlackList", json);
        editor.apply();
    }

    /**
     * Returns a fresh empty list when nothing is stored.
     */
    public List<Integer> getServiceIdBlackList() {
        String json = mSharedPreferences.getString("ServiceIdBlackList", null);

        Gson gson = new Gson();
        List<Integer> blackLists;
        if (json != null) {
            Type listType = new TypeToken<List<Integer>>() {
            }.getType();
            blackLists = gson.fromJson(json, listType);
        } else {
            blackLists = new ArrayList<>();
        }

        return blackLists;
    }

    /**
     * Reads the stored list twice, once here and once inside serviceIdBlackListExists. An id
     * already present is not added again, so this method never creates duplicates.
     */
    public void addServiceIdToBlackList(int serviceId) {

        // Retrieve existing blackList
        List<Integer> blackLists = getServiceIdBlackList();

        // Add the service id
        if (!serviceIdBlackListExists(serviceId)) {
            blackLists.add(serviceId);
            saveServiceIdBlackList(blackLists);
        }
    }

    /**
     * The boxed Integer matters: remove(int) would treat the id as an index, so removing service
     * 100 from [3, 100] would throw IndexOutOfBoundsException, while remove(Object) drops the
     * value. Only the first equal value is removed, and the list is saved even if nothing changed.
     */
    public void removeServiceIdToBlackList(int serviceId) {

        // Retrieve existing blackList
        List<Integer> blackLists = getServiceIdBlackList();

        // Remove the service id
        blackLists.remove(new Integer(serviceId));
        saveServiceIdBlackList(blackLists);
    }

    /**
     * contains boxes the int and compares by Integer equality.
     */
    public boolean serviceIdBlackListExists(int serviceId) {

        // Retrieve existing blackList
        List<Integer> blackLists = getServiceIdBlackList();

        return blackLists.contains(serviceId);

    }

    /**
     * Returns false when the global accessibility setting is missing or not 1. Otherwise it
     * returns whether this app's package name appears anywhere in the colon-separated list of
     * enabled services, as a substring match.
     */
    public final boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (settingValue != null) {
                return settingValue.contains(context.getPackageName());
            }
        }
        return false;
    }

    /**
     * Rewrites most settings one setter at a time, each committing or applying on its own, so an
     * interruption can leave some keys reset and others not. The PIN and rating go back to 0 and
     * 2.
     */
    public void resetToDefaults() {
        setParentalControlPin(0);
        setParentalControlRating(2);

        // Same order of hardware checks as the getters, but a device matched only by the third
        // check of getHardwareAccelerationMode falls into the last branch here.
        if (Utils.isMYBoxHW()) {
            setHardwareAccelerationMode(HW_ACCELERATION_AUTO);
            setOpenGlMode(OPENGL_ON);
        } else if (Utils.isSonyIndiaHW()) {
            setHardwareAccelerationMode(HW_ACCELERATION_FULL);
            setOpenGlMode(OPENGL_ON);
        } else {
            setHardwareAccelerationMode(HW_ACCELERATION_FULL);
            setOpenGlMode(OPENGL_OFF);
        }

        setHardwareAccelerationItem(3);
        setOpenGlItem(2);
        setForceVideoChromaItem(1);
        setDeblockingItem(2);
        setDeinterlaceItem(0);
        setDeinterlaceModeItem(0);

        setAudioDesync("0");
        setVideoChroma("RV16");
        setDeblockingFilter(1);
        setFrameSkip(false);
        setTimeStretch(false);
        setTrustInStreamPCR(true);
        setDirectRendering(true);
        setDeinterlace(-1);
        setDeinterlaceMode("auto");
        setCustomCmd("");
        setChannelListVersion(0);
        // Stores the JSON text null, which getLastChannel reads back as null.
        saveLastChannel(null);
        setDongleChipID("0");
        saveFirstAPKRun(true);
        saveCompleteWelcome(false);
        setAccessibilityReminder(useAccessibility);
        // Null removes both keys, so getDefaultNetworkDongleIp then returns null and
        // getDefaultIPTVUrl returns its built-in default.
        setDefaultNetworkDongleIp(null);
        setDefaultIPTVUrl(null);
        resetRecentChannels();
        resetWatchedChannels();

        // Writes 360 minutes (21,600,000 ms) when inactivity closing is built in. getIdleTimeout
        // falls back to 180 minutes only while the key is absent, so after a reset the stored 360
        // applies.
        if (useClosePlayerInactivity) {
            setIdleTimeout(ACTION_APP_SETTINGS_IDLE_TIME_360_MIN);
        } else {
            setIdleTimeout(ACTION_APP_SETTINGS_IDLE_TIME_NEVER);
        }

        setStopVideoOnMenu(useStopVideoOnNavigation);
        setStbMode(STB_MODE_DVB);
        setStbAuthorized(true);
        setInternetConnectivity(true);
    }

    /**
     * Resets only the playback and video keys; unlike resetToDefaults it leaves the *Item values
     * alone and also turns off showEventOnChList.
     */
    public void resetVideoSettingsToDefaults() {
        // Same hardware branches and values as in resetToDefaults.
        if (Utils.isMYBoxHW()) {
            setHardwareAccelerationMode(HW_ACCELERATION_AUTO);
            setOpenGlMode(OPENGL_ON);
        } else if (Utils.isSonyIndiaHW()) {
            setHardwareAccelerationMode(HW_ACCELERATION_FULL);
            setOpenGlMode(OPENGL_ON);
        } else {
            setHardwareAccelerationMode(HW_ACCELERATION_FULL);
            setOpenGlMode(OPENGL_OFF);
        }

        setVideoChroma("RV16");
        setDeblockingFilter(1);
        setFrameSkip(false);
        setTimeStretch(false);
        setTrustInStreamPCR(true);
        setDirectRendering(true);
        setDeinterlace(-1);
        setDeinterlaceMode("auto");
        setAudioDesync("0");
        setCustomCmd("");
        setStopVideoOnMenu(useStopVideoOnNavigation);
        setShowEventOnChList(false);
    }
}
