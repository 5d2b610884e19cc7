/*
 * Stores a TV app's data in one SQLite file: the channel list, EPG programs, broadcaster and user
 * bouquets, per-channel lock and favourite flags, reminders, favourite group names, per-channel
 * audio, subtitle and volume settings, a one-row app customization record and LCN conflicts. A
 * single lazily built instance is shared, and nearly every method opens the database on demand and
 * parks the handle in the shared db field, which a few helpers then use without reopening. Lock
 * and favourite state is first written to the lockfav table, keyed by service id and transport
 * stream id, and updateLockFavStatus then copies it onto matching channels rows. Channel readers
 * rebuild ChannelCard objects column by column, and any schema version change drops and recreates
 * every table.
 */
package com.android.tv.torroza.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.Bouquet;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.wms.models.customizationModels.CustomizationResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The constructor is private, so all callers share the instance from getInstance and with it the
 * one db field. Methods are not synchronized apart from getInstance, getEventList and the two
 * bouquet list readers, so concurrent callers can replace db under one another.
 */
public class ChannelsAndProgramsDBHandler extends SQLiteOpenHelper {

    // Debug
    private static final boolean DEBUG = false;

    private static final String TAG = "ChannelsAndProgramsDBHandler";

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 88;

    /**
     * The constructor hands this name to SQLiteOpenHelper, and ensureDatabaseDirectoryExists
     * resolves the same name through getDatabasePath, so both refer to one file. Because onUpgrade
     * drops every table, raising the version of this file wipes reminders, favourite groups and
     * customization along with the channels.
     */
    private static final String DATABASE_NAME = "dongleChListDB.db";

    //Programs Table name
    private static final String PROGRAMS_TABLE_NAME = "programs";
    //Programs Table Columns
    private static final String PROGRAMS_COLUMN_ID = "id";
    private static final String PROGRAMS_COLUMN_TITLE = "title";
    /**
     * Together with prog_idx this column forms the programs table's unique key, so one channel
     * cannot hold two events starting at the same millisecond. getEventList reads it by position
     * 2, with the end time at position 3.
     */
    private static final String PROGRAMS_COLUMN_START_TIME_UTC_MILLIS = "start_time_utc_millis";
    private static final String PROGRAMS_COLUMN_END_TIME_UTC_MILLIS = "end_time_utc_millis";
    /**
     * getEventList reads the duration by position 4 and parses it with Long.parseLong, so a NULL
     * here makes that parse throw.
     */
    private static final String PROGRAMS_COLUMN_DUR_TIME_UTC_MILLIS = "dur_time_utc_millis";
    /**
     * Position 5 in the programs table; getEventList skips it and reads only the long description
     * at position 6.
     */
    private static final String PROGRAMS_COLUMN_SHORT_DESCRIPTION = "short_description";
    private static final String PROGRAMS_COLUMN_LONG_DESCRIPTION = "long_description";
    /**
     * prog_idx links a channel to its EPG events and reminders: it is unique in channels, part of
     * the programs key, and the reminder table has a column of the same name.
     * findChannelEntryByProgIdx, removeChannelEntry and getEventList all select on it.
     */
    private static final String COLUMN_PROG_IDX = "prog_idx";
    /**
     * Shared by the channels and programs tables. Paired with s_id it names one channel in the
     * lockfav lookups and in the correlated update in updateLockFavStatus.
     */
    private static final String COLUMN_TS_ID = "ts_id";

    // Channels Table name
    private static final String CHANNELS_TABLE_NAME = "channels";
    // Channels Table Columns
    private static final String COLUMN_ID = "id";
    /**
     * Readers turn this value into an int with Integer.parseInt on its string form, so a NULL
     * frequency aborts the read. findChannelsByLcnNumberAsc and findChannelsByLcnNumberDsc sort on
     * it.
     */
    private static final String COLUMN_FREQ = "freq";
    /**
     * The schema declares this name column INTEGER, but SQLite's flexible typing still stores text
     * in it, and every reader fetches it with getString.
     */
    private static final String COLUMN_S_NAME = "s_name";
    /**
     * The service id is not unique in channels, because only prog_idx is. It is the join key to
     * both bouquet tables, and channelExists and updateExistingChannel act on every row that
     * shares it.
     */
    private static final String COLUMN_S_ID = "s_id";
    /**
     * Inserts wrap this value in Upper(), so the literal 'TV', 'RADIO', 'IPTV' and 'OTT' filters
     * in the list, remove and count methods match whatever case the incoming card used.
     */
    private static final String COLUMN_CH_TYPE = "chType";
    private static final String COLUMN_CH_CATEGORY = "chCategory";
    private static final String COLUMN_CH_LOGO = "chLogo";
    private static final String COLUMN_CH_NUMBER = "chNumber";
    /**
     * The LCN sets the order of the non-bouquet lists. findChannelEntryByNumber and the
     * findChannelsByLcnNumber methods look channels up by it, and updateDishChannelId and
     * updateDishChannelLogo change every row that shares a value.
     */
    private static final String COLUMN_CH_LCN_NUMBER = "chLcnNumber";
    /**
     * The insert always binds this column explicitly, so its DEFAULT 1 applies only to rows
     * written by other SQL.
     */
    private static final String COLUMN_CH_IS_FTA = "fta";
    /**
     * Filled from lockfav by updateLockFavStatus. addChannelListToDb leaves its parameter unbound,
     * and SQLite treats an unbound parameter as an explicit NULL, so new rows hold NULL here
     * rather than the DEFAULT 0.
     */
    private static final String COLUMN_CH_IS_FAV = "fav";
    /**
     * Read into the card's parental flag. Like the favourite column, a freshly inserted row holds
     * NULL here until updateLockFavStatus copies a value from lockfav.
     */
    private static final String COLUMN_CH_IS_LOCK = "lock";
    private static final String COLUMN_CH_V_PID = "chVPid";
    private static final String COLUMN_CH_A_PID = "chAPid";
    private static final String COLUMN_CH_P_PID = "chPPid";
    /**
     * The address and port are bound only for cards whose tuner type is TYPE_IPTV. For other cards
     * both stay NULL, the port included despite its DEFAULT 0.
     */
    private static final String COLUMN_CH_IP_ADDR = "chIpAddr";
    private static final String COLUMN_CH_IP_PORT = "chIpPort";
    /**
     * On insert a TYPE_OTT card's getIp value is written here. On update updateExistingChannel
     * writes getOttUrl instead.
     */
    private static final String COLUMN_CH_OTT_URL = "chOTTUrl";
    private static final String COLUMN_CH_SYM = "sym";
    private static final String COLUMN_CH_QAM = "qam";
    private static final String COLUMN_CH_BW = "bw";
    private static final String COLUMN_CH_POL = "pol";
    private static final String COLUMN_CH_TUNER_TYPE = "tunerType";
    private static final String COLUMN_CH_SAT_LNB = "lnb";
    private static final String COLUMN_CH_SAT_POS = "satPos";
    private static final String COLUMN_CH_SAT_LONGITUDE = "satLongitude";
    private static final String COLUMN_CH_SAT_SIGNAL_KHZ = "signalKhz";
    private static final String COLUMN_CH_SAT_DISEQC = "diseqc11";
    /**
     * The insert stores String.valueOf(card.getType()) here. No reader reads it back: every reader
     * sets the card type to CHANNEL.
     */
    private static final String COLUMN_CARD_TYPE = "cardType";
    /**
     * updateExistingChannel sets this flag to 1 when the incoming card reports a dynamic URL. No
     * method shown ever writes 0 back to an existing row.
     */
    private static final String COLUMN_CH_OTT_DYNAMIC = "isDynamicOTT";
    /**
     * Set at insert time and later by updateDishChannelId, which matches on the LCN rather than
     * the service id.
     */
    private static final String COLUMN_CH_DISH_CH_ID = "dishChId";
    private static final String COLUMN_CH_GENRE = "genre";
    /**
     * Readers treat only the value 1 as direct tune. The insert never binds parameter 35, so new
     * rows start with NULL here.
     */
    private static final String COLUMN_CH_DIRECT_TUNE = "isDirectTune";

    // Bouquets Table name
    private static final String BOUQUET_TABLE_NAME = "bouquets";
    // Bouquets Table Columns
    private static final String BOUQUET_COLUMN_ID = "id";
    /**
     * Declared NOT NULL. getBouquetList returns the distinct name and id pairs ordered by this
     * column.
     */
    private static final String BOUQUET_COLUMN_BQ_ID = "bq_id";
    /**
     * The name is how loadChannelListFromDb, the by-name counters, updateFavGroup and
     * deleteFavGroup find a bouquet's rows.
     */
    private static final String BOUQUET_COLUMN_BQ_NAME = "bq_name";
    private static final String BOUQUET_COLUMN_BQ_S_ID = "s_id";
    /**
     * updateBouquetListFromLockFav does not list this column, so copied rows take its DEFAULT 0.
     */
    private static final String BOUQUET_COLUMN_BQ_TP_ID = "ts_id";
    /**
     * Sets the channel order when loadChannelListFromDb lists a bouquet. Rows copied from lockfav
     * get 0, so they tie.
     */
    private static final String BOUQUET_COLUMN_BQ_S_ID_ORDER = "s_id_order";

    // LockFav Table name
    private static final String LOCKFAV_TABLE_NAME = "lockfav";
    // LockFav Table Columns
    private static final String LOCKFAV_COLUMN_ID = "id";
    /**
     * lockfav is UNIQUE on s_id alone, so there is one row per service id whatever its ts_id.
     * addChannelToLockFav relies on this constraint to skip repeats.
     */
    private static final String LOCKFAV_COLUMN_S_ID = "s_id";
    private static final String LOCKFAV_COLUMN_TP_ID = "ts_id";
    /**
     * Set to 1 when a channel joins a bouquet and to 0 when it leaves. updateLockFavStatus copies
     * it onto channels.fav.
     */
    private static final String LOCKFAV_COLUMN_FAV = "fav";
    private static final String LOCKFAV_COLUMN_LOCK = "lock";
    /**
     * Each lockfav row holds one bouquet id and name, and each add to a bouquet overwrites them.
     * removeChannelFromBouquetList therefore deletes only from the most recently recorded bouquet.
     */
    private static final String LOCKFAV_COLUMN_BQ_ID = "bq_id";
    private static final String LOCKFAV_COLUMN_BQ_NAME = "bq_name";

    // Reminder Table name
    private static final String REMINDER_TABLE_NAME = "reminder";
    // Reminder Table Columns
    private static final String REMINDER_COLUMN_ID = "id";
    /**
     * Declared NOT NULL, and getReminderForChannel selects on it.
     */
    private static final String REMINDER_COLUMN_PROG_IDX = "prog_idx";
    /**
     * Filled through booleanToInteger, so it holds 1 or -1. Readers map only 1 to a record timer.
     */
    private static final String REMINDER_COLUMN_RECORD_TYPE = "record";
    /**
     * addEventToReminderList writes 0, and checkReminderList fires only on 0. Readers map 1 to a
     * passed timer, while setReminderStatus accepts and stores any int.
     */
    private static final String REMINDER_COLUMN_STATUS = "status";
    private static final String REMINDER_COLUMN_CHANNEL_NAME = "s_name";
    /**
     * setReminderStatus and deleteReminder use the event id as their key. The column is not
     * unique, so both act on every reminder that shares it.
     */
    private static final String REMINDER_COLUMN_EVENT_ID = "evt_id";
    private static final String REMINDER_COLUMN_TITLE = "title";
    private static final String REMINDER_COLUMN_S_ID = "s_id";
    /**
     * checkReminderList's BETWEEN window is matched against this start time.
     */
    private static final String REMINDER_COLUMN_START_TIME_UTC_MILLIS = "start_time_utc_millis";
    private static final String REMINDER_COLUMN_END_TIME_UTC_MILLIS = "end_time_utc_millis";

    // Fav Table name
    private static final String FAV_TABLE_NAME = "fav_table";
    // Fav Table Columns
    private static final String FAV_COLUMN_ID = "id";
    /**
     * The schema does not make group names unique. addFavGroup and updateFavGroup keep them unique
     * by checking with checkFavGroupExists first.
     */
    private static final String FAV_COLUMN_BQ_NAME = "bq_name";

    // Channel Settings Table name
    private static final String CH_SET_TABLE_NAME = "ch_set_table";
    // Channel Setting Table Columns
    private static final String CH_SET_COLUMN_ID = "id";
    /**
     * The UNIQUE s_id keeps ch_set_table at one row per service, so insertChannelToSet's second
     * insert for a service fails and is ignored.
     */
    private static final String CH_SET_S_ID = "s_id";
    private static final String CH_SET_SUB_ID = "sub_id";
    private static final String CH_SET_AUDIO_ID = "audio_id";
    private static final String CH_SET_VOL_LEVEL = "vol_level";

    // Apk Customization Table name
    private static final String APK_CUSTOMIZATION_TABLE_NAME = "apk_customization";
    // Apk Customization Table Columns
    private static final String APK_CUSTOMIZATION_VOD = "show_vod";
    /**
     * This and the other show_ flags hold 1 or -1, written through booleanToInteger and read back
     * through intToBoolean.
     */
    private static final String APK_CUSTOMIZATION_PREMIUM_VOD = "show_premium_vod";
    private static final String APK_CUSTOMIZATION_HOME = "show_home";
    private static final String APK_CUSTOMIZATION_HOME_APP = "show_home_app";
    private static final String APK_CUSTOMIZATION_APP = "show_apps";
    private static final String APK_CUSTOMIZATION_RADIO = "show_radio";
    private static final String APK_CUSTOMIZATION_OTA_DONGLE_UPDATE = "show_ota_dongle_update";
    private static final String APK_CUSTOMIZATION_INSTALL_TUTORIAL = "show_install_tutorial";
    private static final String APK_CUSTOMIZATION_PLAYBACK_TUTORIAL = "show_playback_tutorial";
    /**
     * Stored and returned as raw text, with no conversion in either direction.
     */
    private static final String APK_CUSTOMIZATION_USE_APP_LIST_MODE = "use_app_list_mode";
    private static final String APK_CUSTOMIZATION_TV_STYLE = "tv_style";
    /**
     * JSON text. getCustomizedApkList returns "{}" when no customization row exists.
     */
    private static final String APK_CUSTOMIZATION_APP_LIST = "app_list";
    private static final String APK_CUSTOMIZATION_WMS_URL = "wms_url";
    /**
     * JSON text read by getCustomizedHWAccelSidList, which also falls back to "{}" when the table
     * is empty.
     */
    private static final String APK_CUSTOMIZATION_HW_ACCEL_SID_LIST = "serviceListHW";
    private static final String APK_CUSTOMIZATION_WMS_CH_LIST = "use_wms_channelList";
    private static final String APK_CUSTOMIZATION_SEARCH_ORB = "show_search_orb";
    private static final String APK_CUSTOMIZATION_EPG_GRID = "show_epg_grid";
    private static final String APK_CUSTOMIZATION_USE_AD_MOB = "use_ad_mob";

    // User Bouquets Table name
    private static final String USER_BOUQUET_TABLE_NAME = "user_bouquets";
    // User Bouquets Table Columns
    private static final String USER_BOUQUET_COLUMN_ID = "id";
    /**
     * Part of the duplicate check in addChannelToUserBouquetList, and the map key in
     * getChannelUserFavGroups.
     */
    private static final String USER_BOUQUET_COLUMN_BQ_ID = "bq_id";
    private static final String USER_BOUQUET_COLUMN_BQ_NAME = "bq_name";
    private static final String USER_BOUQUET_COLUMN_BQ_S_ID = "s_id";
    private static final String USER_BOUQUET_COLUMN_BQ_TP_ID = "ts_id";
    /**
     * Sets the channel order when loadChannelListFromDb lists a user bouquet.
     */
    private static final String USER_BOUQUET_COLUMN_BQ_S_ID_ORDER = "s_id_order";

    // LCN Conflict Table Name
    private static final String LCN_CONF_TABLE_NAME = "lcnConflict";
    /**
     * UNIQUE, so addLcnChannelConflict can hold only one conflict row per service id. A second one
     * is rejected and its exception printed.
     */
    private static final String LCN_CONF_COLUMN_S_ID = "s_id";
    private static final String LCN_COLUMN_ID = "id";
    private static final String LCN_CONF_COLUMN_TS_ID = "ts_id";
    private static final String LCN_CONF_COLUMN_LCN_NUMBER = "lcn";

    // SQL statement of the channels table creation
    private static final String CREATE_CHANNELS_TABLE = "CREATE TABLE IF NOT EXISTS " +
            CHANNELS_TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_CH_TYPE + " TEXT, " +
            COLUMN_CH_CATEGORY + " TEXT, " +
            COLUMN_S_ID + " INTEGER NOT NULL, " +
            COLUMN_TS_ID + " INTEGER NOT NULL, " +
            COLUMN_PROG_IDX + " INTEGER NOT NULL, " +
            COLUMN_FREQ + " INTEGER, " +
            COLUMN_S_NAME + " INTEGER, " +
            COLUMN_CH_LOGO + " TEXT, " +
            COLUMN_CARD_TYPE + " TEXT, " +
            COLUMN_CH_NUMBER + " INTEGER, " +
            COLUMN_CH_LCN_NUMBER + " INTEGER, " +
            COLUMN_CH_IS_FTA + " INTEGER DEFAULT 1, " +
            COLUMN_CH_IS_FAV + " INTEGER DEFAULT 0, " +
            COLUMN_CH_IS_LOCK + " INTEGER DEFAULT 0, " +
            COLUMN_CH_V_PID + " INTEGER DEFAULT 0, " +
            COLUMN_CH_A_PID + " INTEGER DEFAULT 0, " +
            COLUMN_CH_P_PID + " INTEGER DEFAULT 0, " +
            COLUMN_CH_IP_ADDR + " TEXT, " +
            COLUMN_CH_IP_PORT + " INTEGER DEFAULT 0, " +
            COLUMN_CH_OTT_URL + " TEXT, " +
            COLUMN_CH_SYM + " INTEGER DEFAULT 0, " +
            COLUMN_CH_QAM + " INTEGER DEFAULT 0, " +
            COLUMN_CH_BW + " INTEGER DEFAULT 0, " +
            COLUMN_CH_POL + " TEXT, " +
            COLUMN_CH_TUNER_TYPE + " TEXT, " +
            COLUMN_CH_SAT_LNB + " INTEGER DEFAULT 0, " +
            COLUMN_CH_SAT_POS + " TEXT, " +
            COLUMN_CH_SAT_LONGITUDE + " INTEGER DEFAULT 0, " +
            COLUMN_CH_SAT_SIGNAL_KHZ + " TEXT, " +
            COLUMN_CH_SAT_DISEQC + " INTEGER DEFAULT 0, " +
            COLUMN_CH_OTT_DYNAMIC + " INTEGER DEFAULT 0, " +
            COLUMN_CH_DISH_CH_ID + " TEXT, " +
            COLUMN_CH_GENRE + " TEXT, " +
            COLUMN_CH_DIRECT_TUNE + " INTEGER DEFAULT 0, " +
            "UNIQUE(" + COLUMN_PROG_IDX + ")" +
            ")";

    // SQL statement of the programs table creation
    private static final String CREATE_PROGRAMS_TABLE = "CREATE TABLE IF NOT EXISTS " +
            PROGRAMS_TABLE_NAME + " (" +
            PROGRAMS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            PROGRAMS_COLUMN_TITLE + " TEXT, " +
            PROGRAMS_COLUMN_START_TIME_UTC_MILLIS + " INTEGER, " +
            PROGRAMS_COLUMN_END_TIME_UTC_MILLIS + " INTEGER, " +
            PROGRAMS_COLUMN_DUR_TIME_UTC_MILLIS + " INTEGER, " +
            PROGRAMS_COLUMN_SHORT_DESCRIPTION + " TEXT, " +
            PROGRAMS_COLUMN_LONG_DESCRIPTION + " TEXT, " +
            COLUMN_PROG_IDX + " INTEGER, " +
            COLUMN_TS_ID + " INTEGER, " +
            "UNIQUE(" +
            COLUMN_PROG_IDX + "," +
            PROGRAMS_COLUMN_START_TIME_UTC_MILLIS +
            ")" +
            ")";

    // SQL statement of the bouquet table creation
    private static final String CREATE_BOUQUET_TABLE = "CREATE TABLE IF NOT EXISTS " +
            BOUQUET_TABLE_NAME + " (" +
            BOUQUET_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            BOUQUET_COLUMN_BQ_ID + " INTEGER NOT NULL, " +
            BOUQUET_COLUMN_BQ_NAME + " TEXT, " +
            BOUQUET_COLUMN_BQ_S_ID + " INTEGER DEFAULT 0, " +
            BOUQUET_COLUMN_BQ_S_ID_ORDER + " INTEGER DEFAULT 0, " +
            BOUQUET_COLUMN_BQ_TP_ID + " INTEGER DEFAULT 0" +
            ")";

    // SQL statement of the user bouquet table creation
    private static final String CREATE_USER_BOUQUET_TABLE = "CREATE TABLE IF NOT EXISTS " +
            USER_BOUQUET_TABLE_NAME + " (" +
            USER_BOUQUET_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            USER_BOUQUET_COLUMN_BQ_ID + " INTEGER NOT NULL, " +
            USER_BOUQUET_COLUMN_BQ_NAME + " TEXT, " +
            USER_BOUQUET_COLUMN_BQ_S_ID + " INTEGER DEFAULT 0, " +
            USER_BOUQUET_COLUMN_BQ_S_ID_ORDER + " INTEGER DEFAULT 0, " +
            USER_BOUQUET_COLUMN_BQ_TP_ID + " INTEGER DEFAULT 0" +
            ")";

    // SQL statement of the lockfav table creation
    private static final String CREATE_LOCKFAV_TABLE = "CREATE TABLE IF NOT EXISTS " +
            LOCKFAV_TABLE_NAME + " (" +
            LOCKFAV_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            LOCKFAV_COLUMN_S_ID + " INTEGER NOT NULL, " +
            LOCKFAV_COLUMN_TP_ID + " INTEGER NOT NULL, " +
            LOCKFAV_COLUMN_FAV + " INTEGER DEFAULT 0, " +
            LOCKFAV_COLUMN_LOCK + " INTEGER DEFAULT 0, " +
            LOCKFAV_COLUMN_BQ_ID + " INTEGER DEFAULT 0, " +
            LOCKFAV_COLUMN_BQ_NAME + " TEXT, " +
            "UNIQUE(" + LOCKFAV_COLUMN_S_ID + ")" +
            ")";

    // SQL statement of the reminder table creation
    private static final String CREATE_REMINDER_TABLE = "CREATE TABLE IF NOT EXISTS " +
            REMINDER_TABLE_NAME + " (" +
            REMINDER_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            REMINDER_COLUMN_PROG_IDX + " INTEGER NOT NULL, " +
            REMINDER_COLUMN_TITLE + " TEXT, " +
            REMINDER_COLUMN_CHANNEL_NAME + " TEXT, " +
            REMINDER_COLUMN_START_TIME_UTC_MILLIS + " INTEGER, " +
            REMINDER_COLUMN_END_TIME_UTC_MILLIS + " INTEGER, " +
            REMINDER_COLUMN_EVENT_ID + " INTEGER, " +
            REMINDER_COLUMN_S_ID + " INTEGER NOT NULL, " +
            REMINDER_COLUMN_RECORD_TYPE + " INTEGER, " +
            REMINDER_COLUMN_STATUS + " INTEGER " +
            ")";

    // SQL statement of the fav table creation
    private static final String CREATE_FAV_TABLE = "CREATE TABLE IF NOT EXISTS " +
            FAV_TABLE_NAME + " (" +
            FAV_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            FAV_COLUMN_BQ_NAME + " TEXT NOT NULL " +
            ")";

    // SQL statement of the channel settings table creation
    private static final String CREATE_CH_SET_TABLE = "CREATE TABLE IF NOT EXISTS " +
            CH_SET_TABLE_NAME + " (" +
            CH_SET_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            CH_SET_S_ID + " INTEGER NOT NULL, " +
            CH_SET_SUB_ID + " INTEGER DEFAULT 0, " +
            CH_SET_AUDIO_ID + " INTEGER DEFAULT 0, " +
            CH_SET_VOL_LEVEL + " INTEGER DEFAULT 0, " +
            "UNIQUE(" + CH_SET_S_ID + ")" +
            ")";

    // SQL statement of the apk customization table creation
    private static final String CREATE_APK_CUSTOMIZATION_TABLE = "CREATE TABLE IF NOT EXISTS " +
            APK_CUSTOMIZATION_TABLE_NAME + " (" +
            APK_CUSTOMIZATION_VOD + " INTEGER, " +
            APK_CUSTOMIZATION_PREMIUM_VOD + " INTEGER, " +
            APK_CUSTOMIZATION_HOME + " INTEGER, " +
            APK_CUSTOMIZATION_HOME_APP + " INTEGER, " +
            APK_CUSTOMIZATION_APP + " INTEGER, " +
            APK_CUSTOMIZATION_RADIO + " INTEGER, " +
            APK_CUSTOMIZATION_OTA_DONGLE_UPDATE + " INTEGER, " +
            APK_CUSTOMIZATION_INSTALL_TUTORIAL + " INTEGER, " +
            APK_CUSTOMIZATION_PLAYBACK_TUTORIAL + " INTEGER, " +
            APK_CUSTOMIZATION_USE_APP_LIST_MODE + " TEXT, " +
            APK_CUSTOMIZATION_TV_STYLE + " TEXT, " +
            APK_CUSTOMIZATION_APP_LIST + " TEXT, " +
            APK_CUSTOMIZATION_HW_ACCEL_SID_LIST + " TEXT, " +
            APK_CUSTOMIZATION_WMS_URL + " TEXT, " +
            APK_CUSTOMIZATION_WMS_CH_LIST + " TEXT, " +
            APK_CUSTOMIZATION_SEARCH_ORB + " INTEGER, " +
            APK_CUSTOMIZATION_EPG_GRID + " INTEGER, " +
            APK_CUSTOMIZATION_USE_AD_MOB + " INTEGER " +
            ")";

    // SQL statement of the LCN Conflict table creation
    private static final String CREATE_LCN_CONF_TABLE = "CREATE TABLE IF NOT EXISTS " +
            LCN_CONF_TABLE_NAME + " (" +
            LCN_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            LCN_CONF_COLUMN_S_ID + " INTEGER NOT NULL, " +
            LCN_CONF_COLUMN_TS_ID + " INTEGER NOT NULL, " +
            LCN_CONF_COLUMN_LCN_NUMBER + " INTEGER NOT NULL, " +
            "UNIQUE(" + LCN_CONF_COLUMN_S_ID + ")" +
            ")";

    /**
     * Built once per handler from the application instance. addChannelListToDb reads the STB mode
     * and the dongle connection state from it at the start of each call.
     */
    private final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

    // SQL statement to drop channels table
    private static final String DROP_CHANNELS_TABLE = "DROP TABLE IF EXISTS " + CHANNELS_TABLE_NAME;

    // SQL statement to drop programs table
    private static final String DROP_PROGRAMS_TABLE = "DROP TABLE IF EXISTS " + PROGRAMS_TABLE_NAME;

    // SQL statement to drop bouquet table
    private static final String DROP_BOUQUET_TABLE = "DROP TABLE IF EXISTS " + BOUQUET_TABLE_NAME;

    // SQL statement to drop user bouquet table
    private static final String DROP_USER_BOUQUET_TABLE = "DROP TABLE IF EXISTS " + USER_BOUQUET_TABLE_NAME;

    // SQL statement to drop lockfav table
    private static final String DROP_LOCKFAV_TABLE = "DROP TABLE IF EXISTS " + LOCKFAV_TABLE_NAME;

    // SQL statement to drop reminder table
    private static final String DROP_REMINDER_TABLE = "DROP TABLE IF EXISTS " + REMINDER_TABLE_NAME;

    // SQL statement to drop fav table
    private static final String DROP_FAV_TABLE = "DROP TABLE IF EXISTS " + FAV_TABLE_NAME;

    // SQL statement to drop channel settings table
    private static final String DROP_CH_SET_TABLE = "DROP TABLE IF EXISTS " + CH_SET_TABLE_NAME;

    // SQL statement to drop apk customization table
    private static final String DROP_APK_CUSTOMIZATION_TABLE = "DROP TABLE IF EXISTS " + APK_CUSTOMIZATION_TABLE_NAME;

    // SQL statement to drop LCN Conflict table
    private static final String DROP_LCN_CONF_TABLE = "DROP TABLE IF EXISTS " + LCN_CONF_TABLE_NAME;

    /**
     * Last handle opened by any method; most methods reassign it first. channelExists,
     * updateExistingBouquet and isOpen use it without opening, so they need an earlier call to
     * have set it.
     */
    private SQLiteDatabase db;

    /**
     * Created on first use inside getInstance, which holds the class lock.
     */
    private static ChannelsAndProgramsDBHandler mInstance;

    private ChannelsAndProgramsDBHandler(Context context) {
        // Every instance uses the same file name and version, so there is only one database no
        // matter who triggers creation.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The parent directory is made before any get*Database call, which is the point where
        // SQLiteOpenHelper actually opens or creates the file.
        ensureDatabaseDirectoryExists(context);
    }

    /**
     * Resolves the database file path, then runs mkdirs on its parent only when it is missing. The
     * outcome is only logged, nothing is thrown, and a failure shows up only when the open is
     * later attempted.
     */
    private void ensureDatabaseDirectoryExists(Context context) {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        File dbDir = new File(dbFile.getParentFile().getPath());
        if (!dbDir.exists()) {
            if (!dbDir.mkdirs()) {
                Log("Failed to create database directory: " + dbDir.getPath());
            } else {
                Log("Database directory created successfully: " + dbDir.getPath());
            }
        } else {
            Log("Database directory already exists: " + dbDir.getPath());
        }
    }

    /**
     * Lazy singleton guarded by the class lock. It is always built from the application instance,
     * never a caller's context, so every caller shares one helper and one database.
     */
    public static synchronized ChannelsAndProgramsDBHandler getInstance() {
        if (mInstance == null)
            mInstance = new ChannelsAndProgramsDBHandler(TiViConConnectApp.getTiViConConnectApp_instance());
        return mInstance;
    }

    /**
     * SQLiteStatement.bindString rejects null. This helper routes null to bindNull instead, so
     * optional text fields land as SQL NULL.
     */
    public static void bindStringOrNull(SQLiteStatement prog, int iD, String str) {
        if (str != null) {
            prog.bindString(iD, str);
        } else {
            prog.bindNull(iD);
        }
    }

    // Quotes a value as an SQL string literal
    private static String quote(String value) {
        // String.valueOf turns a null name into the text "null", so quote(null) yields the literal
        // 'null'. sqlEscapeString doubles inner quotes, so Rock 'n' Roll becomes 'Rock ''n''
        // Roll'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Closes only a handle that is still open. Any later method gets a fresh one, because
     * get*Database reopens a closed database.
     */
    public void closeChannelsAndProgramsDB() {
        Log("closeChannelsAndProgramsDB");
        if (db != null && db.isOpen()) {
            Log("Channels Database isOpen so closing...");
            db.close();
        }
    }

    /**
     * db stays null until some method has opened the database, so this must not be called before
     * that.
     */
    public boolean isOpen() {
        Log("isOpen");
        return db.isOpen();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Ten CREATE TABLE IF NOT EXISTS statements, so running this again from onUpgrade after
        // the drops rebuilds each table empty.
        sqLiteDatabase.execSQL(CREATE_CHANNELS_TABLE);

        Log("Channels Database creating...");
        Log("Table " + CHANNELS_TABLE_NAME + " ver." + DATABASE_VERSION + " created");

        sqLiteDatabase.execSQL(CREATE_PROGRAMS_TABLE);
        Log("Programs Database creating...");
        Log("Table " + PROGRAMS_TABLE_NAME + " ver." + DATABASE_VERSION + " created");

        Log(CREATE_BOUQUET_TABLE);
        sqLiteDatabase.execSQL(CREATE_BOUQUET_TABLE);
        Log("Bouquet Database creating...");
        Log("Table " + BOUQUET_TABLE_NAME + " ver." + DATABASE_VERSION + " created");

        sqLiteDatabase.execSQL(CREATE_LOCKFAV_TABLE);
        Log("Lockfav Database creating...");
        Log("Table " + LOCKFAV_TABLE_NAME + " ver." + DATABASE_VERSION + " created");

        sqLiteDatabase.execSQL(CREATE_REMINDER_TABLE);
        Log("Reminder Database creating...");
        Log("Table " + REMINDER_TABLE_NAME + " ver." + DATABASE_VERSION + " created");

        sqLiteDatabase.execSQL(CREATE_FAV_TABLE);
        Log("Fav Table Database creating...");
        Log("Table " + FAV_TABLE_NAME + " ver." + DATABASE_VERSION + " created");

        sqLiteDatabase.execSQL(CREATE_CH_SET_TABLE);
        Log("Ch Settings Table Database creating...");
        Log("Table " + CREATE_CH_SET_TABLE + " ver." + DATABASE_VERSION + " created");

        sqLiteDatabase.execSQL(CREATE_APK_CUSTOMIZATION_TABLE);
        Log("Customization Table Database creating...");
        Log("Table " + CREATE_APK_CUSTOMIZATION_TABLE + " ver." + DATABASE_VERSION + " created");

        sqLiteDatabase.execSQL(CREATE_USER_BOUQUET_TABLE);
        Log("User Bouquet Table Database creating...");
        Log("Table " + USER_BOUQUET_TABLE_NAME + " ver." + DATABASE_VERSION + " created");

        sqLiteDatabase.execSQL(CREATE_LCN_CONF_TABLE);
        Log("LCN Conflict Table Database creating...");
        Log("Table " + CREATE_LCN_CONF_TABLE + " ver." + DATABASE_VERSION + " created");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this keeps the older file's tables and data. The default SQLiteOpenHelper
        // behaviour throws on a downgrade.
        db.setVersion(oldVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drops all ten tables no matter which versions are involved. There is no migration, so
        // any version bump loses every row.
        sqLiteDatabase.execSQL(DROP_CHANNELS_TABLE);
        sqLiteDatabase.execSQL(DROP_PROGRAMS_TABLE);
        sqLiteDatabase.execSQL(DROP_LOCKFAV_TABLE);
        sqLiteDatabase.execSQL(DROP_BOUQUET_TABLE);
        sqLiteDatabase.execSQL(DROP_REMINDER_TABLE);
        sqLiteDatabase.execSQL(DROP_FAV_TABLE);
        sqLiteDatabase.execSQL(DROP_CH_SET_TABLE);
        sqLiteDatabase.execSQL(DROP_APK_CUSTOMIZATION_TABLE);
        sqLiteDatabase.execSQL(DROP_USER_BOUQUET_TABLE);
        sqLiteDatabase.execSQL(DROP_LCN_CONF_TABLE);

        Log("Database updating...");
        Log("Tables updated from ver." + oldVersion + " to ver." + newVersion);
        Log("All data is lost.");

        // Must follow the drops: with the old tables still present, the IF NOT EXISTS statements
        // would leave the old schema in place.
        onCreate(sqLiteDatabase);
    }

    /**
     * Turns a list name into a query, then delegates to loadChannelList. For example "RADIO"
     * filters chType and sorts by LCN, while a name found in
     * ChannelsAndBouquetsDBOperations.bouquetNames joins channels with bouquets on s_id and sorts
     * by s_id_order.
     */
    public ArrayList<ChannelCard> loadChannelListFromDb(String sType) {
        Log("loadChannelListFromDb for : " + sType);
        String query;
        // Relies on channels.fav, which updateLockFavStatus keeps in step with lockfav; rows never
        // refreshed may still hold NULL here.
        if (sType.equals("FAV")) {
            query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE fav = 1 order by " + COLUMN_CH_LCN_NUMBER;
        }
        else if(sType.equals("TV")||sType.equals("IPTV")||sType.equals("OTT")){
            query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_TYPE + " = " + "'" + "TV" + "'"
                    + " OR " + COLUMN_CH_TYPE + " = " + "'" + "IPTV" + "'"
                    + " OR " + COLUMN_CH_TYPE + " = " + "'" + "OTT" + "'"
                    + " order by " + COLUMN_CH_LCN_NUMBER;
        }
        else if(sType.equals("RADIO")){
            query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_TYPE + " = " + "'" + sType +
                    "'" + " order by " + COLUMN_CH_LCN_NUMBER;
        }
        else if(sType.equals("ALL")){
            query = "Select * FROM " + CHANNELS_TABLE_NAME + " order by " + COLUMN_CH_LCN_NUMBER;
        }
        else if(ChannelsAndBouquetsDBOperations.bouquetNames.contains(sType)){
            query = "Select * FROM " + CHANNELS_TABLE_NAME + " t1 INNER JOIN " + BOUQUET_TABLE_NAME + " t2 ON t1."
                    + COLUMN_S_ID + " = t2." + BOUQUET_COLUMN_BQ_S_ID + " WHERE t2."
                    + BOUQUET_COLUMN_BQ_NAME + "=" + quote(sType) + " ORDER BY " + BOUQUET_COLUMN_BQ_S_ID_ORDER;
        }
        else{
            // A name found in neither table simply yields an empty list rather than an error.
            query = "Select * FROM " + CHANNELS_TABLE_NAME + " t1 INNER JOIN " + USER_BOUQUET_TABLE_NAME + " t2 ON t1."
                    + COLUMN_S_ID + " = t2." + USER_BOUQUET_COLUMN_BQ_S_ID + " WHERE t2."
                    + USER_BOUQUET_COLUMN_BQ_NAME + "=" + quote(sType) + " ORDER BY " + USER_BOUQUET_COLUMN_BQ_S_ID_ORDER;
        }
        Log(query);
        return loadChannelList(query);
    }


    /**
     * Turns each row into a ChannelCard, looking columns up by name through a ColumnIndexCache.
     * The first row that fails, for example Integer.parseInt on a NULL frequency, ends the loop,
     * and the cards read so far are returned. The list is never null and is empty for an empty
     * result.
     */
    public ArrayList<ChannelCard> loadChannelList(String query) {
        Log("loadChannelList - START");
        // A fresh cache per call, because column positions depend on the query: joined bouquet
        // queries add extra columns after the channels columns.
        ColumnIndexCache cache = new ColumnIndexCache();
        ArrayList<ChannelCard> channelCards = new ArrayList<>();

        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(query, null);
        try {
            while (c.moveToNext()) {
                ChannelCard channelCard = new ChannelCard();
                channelCard.setChannelType(c.getString(cache.getColumnIndex(c, COLUMN_CH_TYPE)));
                channelCard.setsId(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_S_ID))));
                channelCard.setTpId(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_TS_ID))));
                channelCard.setProgIdx(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_PROG_IDX))));
                channelCard.setFreq(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_FREQ))));
                channelCard.setChannelCategory(c.getString(cache.getColumnIndex(c, COLUMN_CH_CATEGORY)));
                channelCard.setChName(c.getString(cache.getColumnIndex(c, COLUMN_S_NAME)));
                channelCard.setChLogo(c.getString(cache.getColumnIndex(c, COLUMN_CH_LOGO)));
                // The type is always CHANNEL; the stored cardType column is not consulted.
                channelCard.setType(CardModel.Type.CHANNEL);
                channelCard.setChannelNumber(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_CH_NUMBER))));
                channelCard.setLcn(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_CH_LCN_NUMBER))));
                channelCard.setIsFta(c.getInt(cache.getColumnIndex(c, COLUMN_CH_IS_FTA)));
                channelCard.setIsFav(c.getInt(cache.getColumnIndex(c, COLUMN_CH_IS_FAV)));
                channelCard.setIsParental(c.getInt(cache.getColumnIndex(c, COLUMN_CH_IS_LOCK)));
                channelCard.setV_pid(c.getInt(cache.getColumnIndex(c, COLUMN_CH_V_PID)));
                channelCard.setA_pid(c.getInt(cache.getColumnIndex(c, COLUMN_CH_A_PID)));
                channelCard.setP_pid(c.getInt(cache.getColumnIndex(c, COLUMN_CH_P_PID)));
                channelCard.setIp(c.getString(cache.getColumnIndex(c, COLUMN_CH_IP_ADDR)));
                channelCard.setIpPort(c.getInt(cache.getColumnIndex(c, COLUMN_CH_IP_PORT)));
                channelCard.setOttUrl(c.getString(cache.getColumnIndex(c, COLUMN_CH_OTT_URL)));
                channelCard.setSym(c.getInt(cache.getColumnIndex(c, COLUMN_CH_SYM)));
                channelCard.setQam(c.getInt(cache.getColumnIndex(c, COLUMN_CH_QAM)));
                channelCard.setBw(c.getInt(cache.getColumnIndex(c, COLUMN_CH_BW)));
                channelCard.setPol(c.getString(cache.getColumnIndex(c, COLUMN_CH_POL)));
                channelCard.setTunerType(c.getString(cache.getColumnIndex(c, COLUMN_CH_TUNER_TYPE)));
                channelCard.setLnb(c.getInt(cache.getColumnIndex(c, COLUMN_CH_SAT_LNB)));
                channelCard.setSatPos(c.getString(cache.getColumnIndex(c, COLUMN_CH_SAT_POS)));
                channelCard.setSatLongitude(c.getInt(cache.getColumnIndex(c, COLUMN_CH_SAT_LONGITUDE)));
                channelCard.setSignalKhz(c.getString(cache.getColumnIndex(c, COLUMN_CH_SAT_SIGNAL_KHZ)));
                channelCard.setDiseqc11(c.getInt(cache.getColumnIndex(c, COLUMN_CH_SAT_DISEQC)));
                channelCard.setIs_dynamic_url(c.getInt(cache.getColumnIndex(c, COLUMN_CH_OTT_DYNAMIC)));
                channelCard.setDishChannelId(c.getString(cache.getColumnIndex(c, COLUMN_CH_DISH_CH_ID)));
                channelCard.setGenre(c.getString(cache.getColumnIndex(c, COLUMN_CH_GENRE)));
                // Only a stored 1 turns direct tune on, so NULL and any other value leave it off.
                channelCard.setDirectTune(c.getInt(cache.getColumnIndex(c, COLUMN_CH_DIRECT_TUNE)) == 1);

                channelCards.add(channelCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log("Error while trying to get channels from database");
        } finally {
            // The cursor is closed in finally, so it is released even when a row failed to parse.
            if (c != null && !c.isClosed())
                c.close();
            if (cache != null)
                cache.clear();
        }
        Log("loadChannelList - FINNISH");
        return channelCards;
    }

    /**
     * Booleans are written through booleanToInteger as 1 or -1, and strings go in as given, NULLs
     * included.
     */
    public void saveApkCustomizations(CustomizationResponse customizationResponse) {
        Log("saveApkCustomizations");
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(APK_CUSTOMIZATION_VOD, booleanToInteger(customizationResponse.isShowVodMenu()));
        values.put(APK_CUSTOMIZATION_PREMIUM_VOD, booleanToInteger(customizationResponse.isShowPremiumVodMenu()));
        values.put(APK_CUSTOMIZATION_HOME, booleanToInteger(customizationResponse.isShowNewsMenu()));
        values.put(APK_CUSTOMIZATION_HOME_APP, booleanToInteger(customizationResponse.isShowHomeApp()));
        values.put(APK_CUSTOMIZATION_APP, booleanToInteger(customizationResponse.isShowApplicationsMenu()));
        values.put(APK_CUSTOMIZATION_RADIO, booleanToInteger(customizationResponse.isShowRadio()));
        values.put(APK_CUSTOMIZATION_OTA_DONGLE_UPDATE, booleanToInteger(customizationResponse.isShowOtaDongleFw()));
        values.put(APK_CUSTOMIZATION_INSTALL_TUTORIAL, booleanToInteger(customizationResponse.isShowInstallTutorial()));
        values.put(APK_CUSTOMIZATION_PLAYBACK_TUTORIAL, booleanToInteger(customizationResponse.isShowPlaybackTutorial()));
        values.put(APK_CUSTOMIZATION_USE_APP_LIST_MODE, customizationResponse.getUseApplicationListMode());
        values.put(APK_CUSTOMIZATION_TV_STYLE, customizationResponse.getTvStyle());
        values.put(APK_CUSTOMIZATION_APP_LIST, customizationResponse.getAppListJson());
        values.put(APK_CUSTOMIZATION_WMS_URL, customizationResponse.getWmsUrlAddress());
        values.put(APK_CUSTOMIZATION_HW_ACCEL_SID_LIST, customizationResponse.getServiceListHWJson());
        values.put(APK_CUSTOMIZATION_WMS_CH_LIST, customizationResponse.getUseWMSChannelListType());
        values.put(APK_CUSTOMIZATION_SEARCH_ORB, booleanToInteger(customizationResponse.isShowSearchOrb()));
        values.put(APK_CUSTOMIZATION_EPG_GRID, booleanToInteger(customizationResponse.isShowEPGGrid()));
        values.put(APK_CUSTOMIZATION_USE_AD_MOB, booleanToInteger(customizationResponse.isUseAdMob()));

        // Delete then insert keeps at most one row, which is all getApkCustomizations reads. The
        // two run outside a transaction, so if the insert fails the table is left empty and the
        // reader returns null.
        db.execSQL("DELETE FROM " + APK_CUSTOMIZATION_TABLE_NAME);
        db.insert(APK_CUSTOMIZATION_TABLE_NAME, null, values);
    }

    /**
     * Returns null when the table has no row or when any read throws, because the exception is
     * swallowed. Every flag passes through intToBoolean, so a stored -1 reads back as false.
     */
    @Nullable
    public CustomizationResponse getApkCustomizations() {
        Log("getApkCustomizations");
        db = this.getReadableDatabase();
        Cursor rs = db.rawQuery("Select * FROM " + APK_CUSTOMIZATION_TABLE_NAME, null);
        try {
            if (rs.moveToFirst()) {
                int vod = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_VOD));
                int premiumVod = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_PREMIUM_VOD));
                int home = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_HOME));
                int app = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_APP));
                int radio = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_RADIO));
                int donglFw = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_OTA_DONGLE_UPDATE));
                int installTut = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_INSTALL_TUTORIAL));
                int playbackTut = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_PLAYBACK_TUTORIAL));
                String appListMode = rs.getString(rs.getColumnIndex(APK_CUSTOMIZATION_USE_APP_LIST_MODE));
                int homeApp = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_HOME_APP));
                String tvStyle = rs.getString(rs.getColumnIndex(APK_CUSTOMIZATION_TV_STYLE));
                String appList = rs.getString(rs.getColumnIndex(APK_CUSTOMIZATION_APP_LIST));
                String wmsUrl = rs.getString(rs.getColumnIndex(APK_CUSTOMIZATION_WMS_URL));
                String servHW = rs.getString(rs.getColumnIndex(APK_CUSTOMIZATION_HW_ACCEL_SID_LIST));
                String useWMSChList = rs.getString(rs.getColumnIndex(APK_CUSTOMIZATION_WMS_CH_LIST));
                int showOrb = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_SEARCH_ORB));
                int showEPGGrid = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_EPG_GRID));
                int useAdMob = rs.getInt(rs.getColumnIndex(APK_CUSTOMIZATION_USE_AD_MOB));

                CustomizationResponse customizationResponse = new CustomizationResponse();
                customizationResponse.setShowVodMenu(intToBoolean(vod));
                customizationResponse.setShowPremiumVodMenu(intToBoolean(premiumVod));
                customizationResponse.setShowNewsMenu(intToBoolean(home));
                customizationResponse.setShowApplicationsMenu(intToBoolean(app));
                customizationResponse.setShowRadio(intToBoolean(radio));
                customizationResponse.setShowOtaDongleFw(intToBoolean(donglFw));
                customizationResponse.setShowInstallTutorial(intToBoolean(installTut));
                customizationResponse.setShowPlaybackTutorial(intToBoolean(playbackTut));
                customizationResponse.setUseApplicationListMode(appListMode);
                customizationResponse.setShowHomeApp(intToBoolean(homeApp));
                customizationResponse.setTvStyle(tvStyle);
                customizationResponse.setAppListJson(appList);
                customizationResponse.setWmsUrlAddress(wmsUrl);
                customizationResponse.setServiceListHWJson(servHW);
                customizationResponse.setUseWMSChannelListType(useWMSChList);
                customizationResponse.setShowSearchOrb(intToBoolean(showOrb));
                customizationResponse.setShowEPGGrid(intToBoolean(showEPGGrid));
                customizationResponse.setUseAdMob(intToBoolean(useAdMob));

                // The success path closes the cursor itself before returning. The fallback below
                // closes it only if it is still open.
                if (rs != null)
                    rs.close();
                return customizationResponse;
            }
        } catch (Exception ignored) {
        }
        if (rs != null && !rs.isClosed()) {
            rs.close();
        }
        return null;
    }

    /**
     * Only exactly 1 counts as true; 0, -1 and any other value read as false.
     */
    private boolean intToBoolean(int value) {
        return value == 1;
    }

    /**
     * False is stored as -1, not 0. Readers compare with 1, so the round trip holds, but a new
     * reader that tests for non-zero would read false as true.
     */
    private int booleanToInteger(boolean value) {
        return value ? 1 : -1;
    }

    /**
     * Reads app_list from the first customization row. It returns "{}" only when the table has no
     * row, and otherwise passes on whatever the column holds.
     */
    @NonNull
    public String getCustomizedApkList() {
        Log("getCustomizedApkList");
        db = this.getReadableDatabase();
        Cursor rs = db.rawQuery("Select * FROM " + APK_CUSTOMIZATION_TABLE_NAME, null);
        String appList = "{}";
        if (rs.moveToFirst()) {
            appList = rs.getString(rs.getColumnIndex(APK_CUSTOMIZATION_APP_LIST));
        }
        if (rs != null && !rs.isClosed())
            rs.close();
        return appList;
    }

    /**
     * Same single-row read as getCustomizedApkList, but for the hardware acceleration service list
     * column.
     */
    @NonNull
    public String getCustomizedHWAccelSidList() {
        Log("getCustomizedHWAccelSidList");
        db = this.getReadableDatabase();
        Cursor rs = db.rawQuery("Select * FROM " + APK_CUSTOMIZATION_TABLE_NAME, null);
        String serviceListHWJson = "{}";
        if (rs.moveToFirst()) {
            serviceListHWJson = rs.getString(rs.getColumnIndex(APK_CUSTOMIZATION_HW_ACCEL_SID_LIST));
        }
        if (rs != null && !rs.isClosed())
            rs.close();
        return serviceListHWJson;
    }

    /**
     * Writes a scanned channel list in one transaction. For some connected dongles, cards that do
     * not fit the STB mode are dropped first. Depending on the mode, a card whose service id
     * already exists either updates that row or goes through the insert path, where a repeated
     * prog_idx is skipped.
     */
    public void addChannelListToDb(ArrayList<ChannelCard> channelCards) {
        Log("addChannelListToDb");

        // Both settings are read once, before the loop, so one call applies a single mode to every
        // card.
        String stbMode = mAppSettings.getStbMode();
        boolean dongleConnected = mAppSettings.isDongleConnected();

        db = this.getWritableDatabase();
        // One transaction around the whole list groups all the inserts and updates into a single
        // commit.
        db.beginTransaction();

        try {
            // Thirty-five placeholders, one per channels column in CREATE order. The first is
            // never bound, so it is NULL and AUTOINCREMENT fills the id. The second is wrapped in
            // Upper(). Parameters 14, 15 and 35 are never bound, so fav, lock and isDirectTune
            // start as NULL.
            SQLiteStatement insertStmt_channels = db.compileStatement("INSERT INTO " + CHANNELS_TABLE_NAME + " VALUES (?,Upper(?),"
                    + "?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?);");
            for (ChannelCard channelCard : channelCards) {
                // The mode filter applies only while a dongle is connected and its customer id
                // equals 184; in every other case all cards pass.
                if (dongleConnected && DongleSessionInfo.getInstance().getDongleCustomerId() == 184) {
                    // Skip channels whose tuner type does not fit the current STB mode
                    boolean isProperCh;
                    // MODE_SAT keeps cards that are neither OTT nor IPTV, MODE_OTT drops DVB and
                    // IPTV, and MODE_UDP drops DVB and OTT. MODE_SAT_UDP drops only OTT,
                    // MODE_SAT_OTT drops only IPTV, and any other mode keeps everything. For
                    // example, an OTT card under MODE_SAT_UDP is skipped.
                    switch (stbMode) {
                        case "MODE_SAT":
                            isProperCh = !(TunerUtils.isOTTChType(channelCard) || TunerUtils.isIPTVChType(channelCard));
                            break;
                        case "MODE_OTT":
                            isProperCh = !(TunerUtils.isDVBChType(channelCard) || TunerUtils.isIPTVChType(channelCard));
                            break;
                        case "MODE_UDP":
                            isProperCh = !(TunerUtils.isDVBChType(channelCard) || TunerUtils.isOTTChType(channelCard));
                            break;
                        case "MODE_SAT_UDP":
                            isProperCh = !TunerUtils.isOTTChType(channelCard);
                            break;
                        case "MODE_SAT_OTT":
                            isProperCh = !TunerUtils.isIPTVChType(channelCard);
                            break;
                        default:
                            isProperCh = true;
                    }
                    if (!isProperCh)
                        continue;
                }
                    // Outside MODE_SAT, a card whose s_id is already stored goes to
                    // updateExistingChannel, which writes only IPTV and OTT fields. In MODE_SAT
                    // every card takes the insert path, and the UNIQUE prog_idx decides whether it
                    // lands.
                    if (!stbMode.equals("MODE_SAT") && channelExists(channelCard.getsId())) {
                        updateExistingChannel(channelCard);
                    } else {
                        // Each index matches the column order in CREATE_CHANNELS_TABLE. Inserting
                        // or moving a column means renumbering every bind after it.
                        bindStringOrNull(insertStmt_channels, 2, channelCard.getChannelType());
                        bindStringOrNull(insertStmt_channels, 3, channelCard.getChannelCategory());
                        insertStmt_channels.bindLong(4, channelCard.getsId());
                        insertStmt_channels.bindLong(5, channelCard.getTpId());
                        insertStmt_channels.bindLong(6, channelCard.getProgIdx());
                        insertStmt_channels.bindLong(7, channelCard.getFreq());
                        bindStringOrNull(insertStmt_channels, 8, channelCard.getChName());
                        bindStringOrNull(insertStmt_channels, 9, channelCard.getChLogo());
                        bindStringOrNull(insertStmt_channels, 10, String.valueOf(channelCard.getType()));
                        insertStmt_channels.bindLong(11, channelCard.getChannelNumber());
                        insertStmt_channels.bindLong(12, channelCard.getLcn());
                        insertStmt_channels.bindLong(13, channelCard.getIsFta());
                        insertStmt_channels.bindLong(16, channelCard.getV_pid());
                        insertStmt_channels.bindLong(17, channelCard.getA_pid());
                        insertStmt_channels.bindLong(18, channelCard.getP_pid());

                        // Address and port are bound only for TYPE_IPTV; for other tuner types
                        // parameters 19 and 20 stay NULL.
                        if (channelCard.getTunerType().equals("TYPE_IPTV")) {
                            bindStringOrNull(insertStmt_channels, 19, channelCard.getIp());
                            insertStmt_channels.bindLong(20, channelCard.getIpPort());
                        }

                        // For TYPE_OTT the card's getIp value is what fills the OTT URL column.
                        if (channelCard.getTunerType().equals("TYPE_OTT")) {
                            bindStringOrNull(insertStmt_channels, 21, channelCard.getIp());
                        }

                        insertStmt_channels.bindLong(22, channelCard.getSym());
                        insertStmt_channels.bindLong(23, channelCard.getQam());
                        insertStmt_channels.bindLong(24, channelCard.getBw());
                        bindStringOrNull(insertStmt_channels, 25, channelCard.getPol());
                        bindStringOrNull(insertStmt_channels, 26, channelCard.getTunerType());
                        insertStmt_channels.bindLong(27, channelCard.getLnb());
                        bindStringOrNull(insertStmt_channels, 28, channelCard.getSatPos());
                        insertStmt_channels.bindLong(29, channelCard.getSatLongitude());
                        bindStringOrNull(insertStmt_channels, 30, channelCard.getSignalKhz());
                        insertStmt_channels.bindLong(31, channelCard.getDiseqc11());
                        insertStmt_channels.bindLong(32, channelCard.getIs_dynamic_url());
                        bindStringOrNull(insertStmt_channels, 33, channelCard.getDishChannelId());
                        bindStringOrNull(insertStmt_channels, 34, channelCard.getGenre());

                        // A constraint failure, typically a prog_idx already present, drops only
                        // this card, and the loop carries on.
                        try {
                            insertStmt_channels.execute();
                        } catch (SQLiteConstraintException e) {
                            Log("Channel Exist !!!!");
                        }
                        // The bindings must be cleared after each card. Otherwise an IPTV card's
                        // address or an OTT card's URL would still be bound when the next card of
                        // another tuner type is inserted.
                        insertStmt_channels.clearBindings();
                    }

            }

        } catch (SQLiteException e) {
            // A constraint failure, such as a repeated prog_idx, skips only that card. Any other
            // SQLite failure lands here and ends the whole loop, so the remaining cards are not stored.
            Log("Channel Exist !!!!");
            e.printStackTrace();
        }
        finally {
            // Marked successful in finally, so everything done before a failure is committed,
            // including a partly written list.
            db.setTransactionSuccessful();

            db.endTransaction();
        }
    }

    /**
     * Uses the db field that the caller has already opened, and returns true when at least one
     * channels row has this service id.
     */
    private boolean channelExists(int serviceId) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + CHANNELS_TABLE_NAME +
                " WHERE " + COLUMN_S_ID + " = ?", new String[]{String.valueOf(serviceId)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    return count > 0;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Changes only IPTV and OTT rows, and every row with the card's s_id. A dynamic-URL card
     * writes the logo and sets the dynamic flag. Otherwise a non-empty address (IPTV) or URL (OTT)
     * is written together with the logo. If neither applies, nothing is written, and the result is
     * true in every case.
     */
    public boolean updateExistingChannel(ChannelCard channelCard) {

        Log("Update Service Data for s_Id : " + channelCard.getsId() + " dynamicUrl = " + channelCard.getIs_dynamic_url() + " tuner_type = " + channelCard.getTunerType() + " ip : " + channelCard.getIp() + " ipPort : " + channelCard.getIpPort());

        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();


        // The logo is put into values before the branches, but it reaches the table only inside a
        // branch that calls update.
        if (channelCard.getTunerType().equals("TYPE_IPTV")) {
            values.put(COLUMN_CH_LOGO, channelCard.getChLogo());
            if (channelCard.getIs_dynamic_url() == 1) {
                values.put(COLUMN_CH_OTT_DYNAMIC, 1);
                db.update(CHANNELS_TABLE_NAME, values, COLUMN_S_ID + "=" + channelCard.getsId(), null);
            } else if (channelCard.getIp() != null && !channelCard.getIp().isEmpty()) {
                values.put(COLUMN_CH_IP_ADDR, channelCard.getIp());
                values.put(COLUMN_CH_IP_PORT, channelCard.getIpPort());
                values.put(COLUMN_CH_IS_FTA, channelCard.getIsFta());
                db.update(CHANNELS_TABLE_NAME, values, COLUMN_S_ID + "=" + channelCard.getsId(), null);
            }
        } else if (channelCard.getTunerType().equals("TYPE_OTT")) {
            values.put(COLUMN_CH_LOGO, channelCard.getChLogo());
            if (channelCard.getIs_dynamic_url() == 1) {
                values.put(COLUMN_CH_OTT_DYNAMIC, 1);
                db.update(CHANNELS_TABLE_NAME, values, COLUMN_S_ID + "=" + channelCard.getsId(), null);
            } else if (channelCard.getOttUrl() != null && !channelCard.getOttUrl().isEmpty()) {
                values.put(COLUMN_CH_OTT_URL, channelCard.getOttUrl());
                db.update(CHANNELS_TABLE_NAME, values, COLUMN_S_ID + "=" + channelCard.getsId(), null);
            }
        }


        return true;
    }

    /**
     * Updates every channel with this LCN and returns true whatever the row count, including zero.
     */
    public boolean updateDishChannelId(int lcn_number, String dishChannelId) {
        Log("Update Service Data for lcn : " + lcn_number + " DishChannelId : " + dishChannelId);
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CH_DISH_CH_ID, dishChannelId);
        db.update(CHANNELS_TABLE_NAME, values, COLUMN_CH_LCN_NUMBER + "=" + lcn_number, null);
        return true;
    }

    /**
     * Same LCN-keyed update as updateDishChannelId, applied to the logo column.
     */
    public boolean updateDishChannelLogo(int lcn_number, String chLogo) {
        Log("Update Service Data for lcn : " + lcn_number + " DishChannelLogo : " + chLogo);
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CH_LOGO, chLogo);
        db.update(CHANNELS_TABLE_NAME, values, COLUMN_CH_LCN_NUMBER + "=" + lcn_number, null);
        return true;
    }

    /**
     * The id is compared as quoted text, which still matches because SQLite converts the text to a
     * number when comparing it with an INTEGER column. getChannel returns the first matching row,
     * or null.
     */
    public ChannelCard findChannelEntryByServiceId(int s_Id) {
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_S_ID + "= '" + s_Id + "'";
        return getChannel(query);
    }

    public ChannelCard findChannelEntryByProgIdx(int prog_idx) {
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_PROG_IDX + "= '" + prog_idx + "'";
        return getChannel(query);
    }

    /**
     * Despite the parameter name, this matches the LCN column rather than chNumber.
     */
    public ChannelCard findChannelEntryByNumber(int channelNumber) {
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_LCN_NUMBER + "= '" + channelNumber + "'";
        return getChannel(query);
    }

    /**
     * Returns every channel sharing the LCN. With no ORDER BY their order is not defined; use the
     * Asc or Dsc variants when frequency order matters.
     */
    public ArrayList<ChannelCard> findChannelsByLcnNumber(int lcn) {
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_LCN_NUMBER + "= '" + lcn + "'";
        return loadChannelsByLcnNumber(query);
    }

    /**
     * Sorts the LCN matches by ascending frequency. Rows on the same frequency keep no defined
     * order.
     */
    public ArrayList<ChannelCard> findChannelsByLcnNumberAsc(int lcn) {
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_LCN_NUMBER + "= '" + lcn + "' ORDER BY " + COLUMN_FREQ + " ASC";
        return loadChannelsByLcnNumber(query);
    }

    public ArrayList<ChannelCard> findChannelsByLcnNumberDsc(int lcn) {
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_LCN_NUMBER + "= '" + lcn + "' ORDER BY " + COLUMN_FREQ + " DESC";
        return loadChannelsByLcnNumber(query);
    }

    /**
     * The same row mapping as loadChannelList, duplicated here, so a new channels column must be
     * added to both and to getChannel. A failing row ends the loop and the partial list is
     * returned.
     */
    private ArrayList<ChannelCard> loadChannelsByLcnNumber(String query) {
        Log("loadChannelsByLcnNumber - START");
        ColumnIndexCache cache = new ColumnIndexCache();
        ArrayList<ChannelCard> channelCards = new ArrayList<>();

        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(query, null);
        try {
            while (c.moveToNext()) {
                ChannelCard channelCard = new ChannelCard();
                channelCard.setChannelType(c.getString(cache.getColumnIndex(c, COLUMN_CH_TYPE)));
                channelCard.setsId(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_S_ID))));
                channelCard.setTpId(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_TS_ID))));
                channelCard.setProgIdx(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_PROG_IDX))));
                channelCard.setFreq(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_FREQ))));
                channelCard.setChannelCategory(c.getString(cache.getColumnIndex(c, COLUMN_CH_CATEGORY)));
                channelCard.setChName(c.getString(cache.getColumnIndex(c, COLUMN_S_NAME)));
                channelCard.setChLogo(c.getString(cache.getColumnIndex(c, COLUMN_CH_LOGO)));
                channelCard.setType(CardModel.Type.CHANNEL);
                channelCard.setChannelNumber(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_CH_NUMBER))));
                channelCard.setLcn(Integer.parseInt(c.getString(cache.getColumnIndex(c, COLUMN_CH_LCN_NUMBER))));
                channelCard.setIsFta(c.getInt(cache.getColumnIndex(c, COLUMN_CH_IS_FTA)));
                channelCard.setIsFav(c.getInt(cache.getColumnIndex(c, COLUMN_CH_IS_FAV)));
                channelCard.setIsParental(c.getInt(cache.getColumnIndex(c, COLUMN_CH_IS_LOCK)));
                channelCard.setV_pid(c.getInt(cache.getColumnIndex(c, COLUMN_CH_V_PID)));
                channelCard.setA_pid(c.getInt(cache.getColumnIndex(c, COLUMN_CH_A_PID)));
                channelCard.setP_pid(c.getInt(cache.getColumnIndex(c, COLUMN_CH_P_PID)));
                channelCard.setIp(c.getString(cache.getColumnIndex(c, COLUMN_CH_IP_ADDR)));
                channelCard.setIpPort(c.getInt(cache.getColumnIndex(c, COLUMN_CH_IP_PORT)));
                channelCard.setOttUrl(c.getString(cache.getColumnIndex(c, COLUMN_CH_OTT_URL)));
                channelCard.setSym(c.getInt(cache.getColumnIndex(c, COLUMN_CH_SYM)));
                channelCard.setQam(c.getInt(cache.getColumnIndex(c, COLUMN_CH_QAM)));
                channelCard.setBw(c.getInt(cache.getColumnIndex(c, COLUMN_CH_BW)));
                channelCard.setPol(c.getString(cache.getColumnIndex(c, COLUMN_CH_POL)));
                channelCard.setTunerType(c.getString(cache.getColumnIndex(c, COLUMN_CH_TUNER_TYPE)));
                channelCard.setLnb(c.getInt(cache.getColumnIndex(c, COLUMN_CH_SAT_LNB)));
                channelCard.setSatPos(c.getString(cache.getColumnIndex(c, COLUMN_CH_SAT_POS)));
                channelCard.setSatLongitude(c.getInt(cache.getColumnIndex(c, COLUMN_CH_SAT_LONGITUDE)));
                channelCard.setSignalKhz(c.getString(cache.getColumnIndex(c, COLUMN_CH_SAT_SIGNAL_KHZ)));
                channelCard.setDiseqc11(c.getInt(cache.getColumnIndex(c, COLUMN_CH_SAT_DISEQC)));
                channelCard.setIs_dynamic_url(c.getInt(cache.getColumnIndex(c, COLUMN_CH_OTT_DYNAMIC)));
                channelCard.setDishChannelId(c.getString(cache.getColumnIndex(c, COLUMN_CH_DISH_CH_ID)));
                channelCard.setGenre(c.getString(cache.getColumnIndex(c, COLUMN_CH_GENRE)));
                channelCard.setDirectTune(c.getInt(cache.getColumnIndex(c, COLUMN_CH_DIRECT_TUNE)) == 1);

                channelCards.add(channelCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log("Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed())
                c.close();
            if (cache != null)
                cache.clear();
        }
        Log("loadChannelsByLcnNumber - FINNISH");
        return channelCards;
    }

    /**
     * The MAX is aliased back to chLcnNumber so that getColumnIndex finds it. An aggregate without
     * GROUP BY always yields one row, so -1 is returned only when the read throws.
     */
    public int getLargestLCNNumber() {
        db = this.getReadableDatabase();

        Cursor c = db.rawQuery("Select Max(chLcnNumber) as chLcnNumber FROM " + CHANNELS_TABLE_NAME, null);

        int tmpValue = -1;

        try {
            if (c.moveToFirst()) {
                c.moveToFirst();
                tmpValue = c.getInt(c.getColumnIndex(COLUMN_CH_LCN_NUMBER));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return tmpValue;
    }


    /**
     * Maps only the first row. It returns null when there is no row, but a card filled only up to
     * the failing column when a read throws. Unlike the list readers it uses getInt for the
     * channel number and the LCN.
     */
    public ChannelCard getChannel(String query) {
        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(query, null);

        ChannelCard channelCard = new ChannelCard();
        ChannelCard foundCard = null;

        try {
            if (c.moveToFirst()) {
                c.moveToFirst();
                channelCard.setChannelType(c.getString(c.getColumnIndex(COLUMN_CH_TYPE)));
                channelCard.setChannelCategory(c.getString(c.getColumnIndex(COLUMN_CH_CATEGORY)));
                channelCard.setsId(Integer.parseInt(c.getString(c.getColumnIndex(COLUMN_S_ID))));
                channelCard.setTpId(Integer.parseInt(c.getString(c.getColumnIndex(COLUMN_TS_ID))));
                channelCard.setProgIdx(Integer.parseInt(c.getString(c.getColumnIndex(COLUMN_PROG_IDX))));
                channelCard.setFreq(Integer.parseInt(c.getString(c.getColumnIndex(COLUMN_FREQ))));
                channelCard.setChName(c.getString(c.getColumnIndex(COLUMN_S_NAME)));
                channelCard.setChLogo(c.getString(c.getColumnIndex(COLUMN_CH_LOGO)));
                channelCard.setType(CardModel.Type.CHANNEL);
                channelCard.setChannelNumber(c.getInt(c.getColumnIndex(COLUMN_CH_NUMBER)));
                channelCard.setLcn(c.getInt(c.getColumnIndex(COLUMN_CH_LCN_NUMBER)));
                channelCard.setIsFta(c.getInt(c.getColumnIndex(COLUMN_CH_IS_FTA)));
                channelCard.setIsFav(c.getInt(c.getColumnIndex(COLUMN_CH_IS_FAV)));
                channelCard.setIsParental(c.getInt(c.getColumnIndex(COLUMN_CH_IS_LOCK)));
                channelCard.setV_pid(c.getInt(c.getColumnIndex(COLUMN_CH_V_PID)));
                channelCard.setA_pid(c.getInt(c.getColumnIndex(COLUMN_CH_A_PID)));
                channelCard.setP_pid(c.getInt(c.getColumnIndex(COLUMN_CH_P_PID)));
                channelCard.setIp(c.getString(c.getColumnIndex(COLUMN_CH_IP_ADDR)));
                channelCard.setIpPort(c.getInt(c.getColumnIndex(COLUMN_CH_IP_PORT)));
                channelCard.setOttUrl(c.getString(c.getColumnIndex(COLUMN_CH_OTT_URL)));
                channelCard.setQam(c.getInt(c.getColumnIndex(COLUMN_CH_QAM)));
                channelCard.setSym(c.getInt(c.getColumnIndex(COLUMN_CH_SYM)));
                channelCard.setBw(c.getInt(c.getColumnIndex(COLUMN_CH_BW)));
                channelCard.setPol(c.getString(c.getColumnIndex(COLUMN_CH_POL)));
                channelCard.setTunerType(c.getString(c.getColumnIndex(COLUMN_CH_TUNER_TYPE)));
                channelCard.setLnb(c.getInt(c.getColumnIndex(COLUMN_CH_SAT_LNB)));
                channelCard.setSatPos(c.getString(c.getColumnIndex(COLUMN_CH_SAT_POS)));
                channelCard.setSatLongitude(c.getInt(c.getColumnIndex(COLUMN_CH_SAT_LONGITUDE)));
                channelCard.setSignalKhz(c.getString(c.getColumnIndex(COLUMN_CH_SAT_SIGNAL_KHZ)));
                channelCard.setDiseqc11(c.getInt(c.getColumnIndex(COLUMN_CH_SAT_DISEQC)));
                channelCard.setIs_dynamic_url(c.getInt(c.getColumnIndex(COLUMN_CH_OTT_DYNAMIC)));
                channelCard.setDishChannelId(c.getString(c.getColumnIndex(COLUMN_CH_DISH_CH_ID)));
                channelCard.setGenre(c.getString(c.getColumnIndex(COLUMN_CH_GENRE)));
                channelCard.setDirectTune(c.getInt(c.getColumnIndex(COLUMN_CH_DIRECT_TUNE)) == 1);
                foundCard = channelCard;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log("Error while trying to get posts from database");
            return channelCard;
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return foundCard;
    }

    /**
     * Checks for a row with this prog_idx, deletes it and returns true. Because prog_idx is
     * unique, at most one row goes. The card built here is never used outside the method.
     */
    public boolean removeChannelEntry(int progIdx) {
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_PROG_IDX + "= '" + progIdx + "'";

        db = this.getWritableDatabase();

        Cursor c = db.rawQuery(query, null);
        boolean toReturn = false;

        ChannelCard channelCard = new ChannelCard();

        try {
            if (c.moveToFirst()) {
                channelCard.setId(Integer.parseInt(c.getString(0)));
                db.delete(CHANNELS_TABLE_NAME, COLUMN_PROG_IDX + "=?", new String[]{String.valueOf(progIdx)});
                toReturn = true;
            }
        } catch (Exception e) {
            Log("Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return toReturn;
    }

    /**
     * Clears every lock and favourite record. channels.fav and channels.lock keep their values,
     * since updateLockFavStatus touches only channels that still have a lockfav row.
     */
    public void removeLockFav() {
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + LOCKFAV_TABLE_NAME);
    }

    /**
     * Removes TV and RADIO rows only; IPTV and OTT channels remain and have their own remove
     * methods.
     */
    public void removeChannels() {
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_TYPE + " = " + "'" + "TV" + "'" + " OR " + COLUMN_CH_TYPE + " = " + "'" + "RADIO" + "'");
    }

    public void removeIPTVChannels() {
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_TYPE + " = " + "'" + "IPTV" + "'");
    }

    public void removeOTTChannels() {
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_TYPE + " = " + "'" + "OTT" + "'");
    }

    /**
     * Empties bouquets while lockfav keeps each channel's bq_name and bq_id, which
     * updateBouquetListFromLockFav can copy back.
     */
    public void removeBouquets() {
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + BOUQUET_TABLE_NAME);
    }

    public void removeUserBouquets() {
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + USER_BOUQUET_TABLE_NAME);
    }

    public void removeFavGroups() {
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + FAV_TABLE_NAME);
    }

    public void removeApkCustomization() {
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + APK_CUSTOMIZATION_TABLE_NAME);
    }

    /**
     * Drops and recreates seven tables. apk_customization, user_bouquets and lcnConflict keep
     * their rows. The deletes before the drops also run, so the channels table is emptied first in
     * any case.
     */
    public void removeTable() {
        removeChannels();
        removeIPTVChannels();
        db = this.getWritableDatabase();
        db.execSQL(DROP_CHANNELS_TABLE);
        db.execSQL(DROP_PROGRAMS_TABLE);
        db.execSQL(DROP_BOUQUET_TABLE);
        db.execSQL(DROP_LOCKFAV_TABLE);
        db.execSQL(DROP_REMINDER_TABLE);
        db.execSQL(DROP_FAV_TABLE);
        db.execSQL(DROP_CH_SET_TABLE);
        db.execSQL(CREATE_CHANNELS_TABLE);
        db.execSQL(CREATE_PROGRAMS_TABLE);
        db.execSQL(CREATE_BOUQUET_TABLE);
        db.execSQL(CREATE_LOCKFAV_TABLE);
        db.execSQL(CREATE_REMINDER_TABLE);
        db.execSQL(CREATE_FAV_TABLE);
        db.execSQL(CREATE_CH_SET_TABLE);
    }

    public void clearEpgTable() {
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + PROGRAMS_TABLE_NAME);
        // Resets the AUTOINCREMENT counter for programs, so ids restart at 1 after the table is
        // cleared.
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + PROGRAMS_TABLE_NAME + "'");
    }

    /**
     * Makes sure a lockfav row exists for the service. Only s_id and ts_id are bound, leaving fav,
     * lock, bq_id and bq_name NULL. When the s_id is already present the UNIQUE constraint rejects
     * the insert and the exception is ignored, so the call is safe to repeat.
     */
    public void addChannelToLockFav(int s_Id, int tpId) {
        Log("addChannelToLockFav : " + s_Id + " tpId : " + tpId);
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement insertStmt = db.compileStatement("INSERT INTO " + LOCKFAV_TABLE_NAME + " VALUES (?,?,?,?,?,?,?);");
            insertStmt.bindLong(2, s_Id);
            insertStmt.bindLong(3, tpId);
            insertStmt.execute();
            insertStmt.clearBindings();
        } catch (SQLiteException ignored) {
        } finally {
            db.setTransactionSuccessful();

            db.endTransaction();
        }
    }

    /**
     * The order matters: the lockfav row must exist before the update can set fav to 1 and record
     * this bouquet's name and id, replacing any earlier bouquet for the channel.
     * updateLockFavStatus then copies the flag onto channels. Always returns true.
     */
    public boolean addChannelToBouquetList(int bqId, String bq_name, int s_Id, int s_id_order, int tpId) {
        Log("addChannelToBouquetList for s_ID : " + s_Id + " bqName : " + bq_name + " tpId : " + tpId);

        addChannelToLockFav(s_Id, tpId);

        addBouquetEntry(bqId, bq_name, s_Id, s_id_order, tpId);

        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOCKFAV_COLUMN_FAV, 1);
        values.put(LOCKFAV_COLUMN_BQ_NAME, bq_name);
        values.put(LOCKFAV_COLUMN_BQ_ID, bqId);
        // Matches on both s_id and ts_id. If lockfav already holds this s_id under another ts_id,
        // the constraint blocked the insert above and this update changes nothing.
        db.update(LOCKFAV_TABLE_NAME, values, LOCKFAV_COLUMN_S_ID + " = ? AND " + LOCKFAV_COLUMN_TP_ID + " = ?", new String[]{String.valueOf(s_Id), String.valueOf(tpId)});
        updateLockFavStatus();
        return true;
    }

    /**
     * Adds a channel to a user bouquet only if that exact service, bouquet and transport stream
     * triple is absent. It then marks the channel favourite the same way addChannelToBouquetList
     * does, and returns true only when it added something.
     */
    public boolean addChannelToUserBouquetList(int bqId, String bq_name, int s_Id, int s_id_order, int tpId) {
        boolean toReturn = false;
        Log("addChannelToBouquetList for s_ID : " + s_Id + " bqName : " + bq_name + " tpId : " + tpId);

        db = this.getWritableDatabase();
        String query = "SELECT * FROM " + USER_BOUQUET_TABLE_NAME + " WHERE " + USER_BOUQUET_COLUMN_BQ_S_ID + " = ? AND " +
                USER_BOUQUET_COLUMN_BQ_ID + " = ? AND " + USER_BOUQUET_COLUMN_BQ_TP_ID + " = ?";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(s_Id), String.valueOf(bqId), String.valueOf(tpId)});
        if (!c.moveToFirst()) {
            addChannelToLockFav(s_Id, tpId);

            addUserBouquetEntry(bqId, bq_name, s_Id, s_id_order, tpId);

            ContentValues values = new ContentValues();
            values.put(LOCKFAV_COLUMN_FAV, 1);
            values.put(LOCKFAV_COLUMN_BQ_NAME, bq_name);
            values.put(LOCKFAV_COLUMN_BQ_ID, bqId);
            db.update(LOCKFAV_TABLE_NAME, values, LOCKFAV_COLUMN_S_ID + " = ? AND " + LOCKFAV_COLUMN_TP_ID + " = ?", new String[]{String.valueOf(s_Id), String.valueOf(tpId)});
            updateLockFavStatus();
            toReturn = true;
        }

        if (!c.isClosed())
            c.close();
        return toReturn;
    }

    /**
     * Returns bouquet id text mapped to bouquet name for each user bouquet holding the channel.
     * Rows with the same id collapse into one entry, and a read error yields whatever was
     * collected so far.
     */
    public HashMap<String, String> getChannelUserFavGroups(int s_Id, int tpId) {
        HashMap<String, String> users_bouquets = new HashMap<String, String>();
        db = this.getWritableDatabase();
        String query = "SELECT * FROM " + USER_BOUQUET_TABLE_NAME + " WHERE " + USER_BOUQUET_COLUMN_BQ_S_ID + " = ? AND " + USER_BOUQUET_COLUMN_BQ_TP_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s_Id), String.valueOf(tpId)});

        try {
            while (cursor.moveToNext()) {
                Log("BouquetId: " + cursor.getString(cursor.getColumnIndex(USER_BOUQUET_COLUMN_BQ_ID)) + " BouquetNames: " + cursor.getString(cursor.getColumnIndex(USER_BOUQUET_COLUMN_BQ_NAME)));
                users_bouquets.put(cursor.getString(cursor.getColumnIndex(USER_BOUQUET_COLUMN_BQ_ID)), cursor.getString(cursor.getColumnIndex(USER_BOUQUET_COLUMN_BQ_NAME)));
            }
        } catch (Exception e) {
            Log("Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return users_bouquets;
    }

    /**
     * INSERT OR REPLACE with a NULL id always gets a new AUTOINCREMENT id. user_bouquets has no
     * other unique key, so nothing is ever replaced, and a repeat call adds another row unless the
     * caller has checked first. bq_name must be non-null because bindString rejects null.
     */
    public void addUserBouquetEntry(int bqId, String bq_name, int s_Id, int s_id_order, int tpId) {
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement insertStmt_bouquets = db.compileStatement("INSERT OR REPLACE INTO " + USER_BOUQUET_TABLE_NAME + " VALUES (?,?,?,?,?,?);");
            insertStmt_bouquets.bindLong(2, bqId);
            insertStmt_bouquets.bindString(3, bq_name);
            insertStmt_bouquets.bindLong(4, s_Id);
            insertStmt_bouquets.bindLong(5, s_id_order);
            insertStmt_bouquets.bindLong(6, tpId);
            insertStmt_bouquets.execute();

            insertStmt_bouquets.clearBindings();
        } catch (SQLiteConstraintException ignored) {
            Log("Bouquet entry already exist in DataBase with S_ID: " + s_Id + " and tpId: " + tpId);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Committed in finally, so the transaction ends as successful even after a swallowed
            // failure.
            db.setTransactionSuccessful();

            db.endTransaction();
        }
    }

    /**
     * Example: a channel in user bouquets 2 and 5. Removing it from 2 deletes one row, 5 remains,
     * and the call returns true. Removing it from 5 then leaves none, so deletedRows becomes the
     * lockfav update count, and the call is false if the channel has no lockfav row.
     */
    public boolean removeChannelFromUserBouquetList(int s_Id, int bqId, int tpId) {
        boolean toReturn = false;
        db = this.getWritableDatabase();
        int deletedRows = db.delete(USER_BOUQUET_TABLE_NAME, USER_BOUQUET_COLUMN_BQ_ID + " = ? AND " + USER_BOUQUET_COLUMN_BQ_S_ID + " = ? AND " + USER_BOUQUET_COLUMN_BQ_TP_ID + " = ?", new String[]{String.valueOf(bqId), String.valueOf(s_Id), String.valueOf(tpId)});


        // Looks for any user bouquet still holding the channel. Only when none does is its
        // favourite flag cleared.
        Cursor cursor = db.rawQuery("SELECT * FROM " + USER_BOUQUET_TABLE_NAME + " WHERE " + USER_BOUQUET_COLUMN_BQ_S_ID + " = ? AND " + USER_BOUQUET_COLUMN_BQ_TP_ID + " = ?", new String[]{String.valueOf(s_Id), String.valueOf(tpId)});
        try {
            boolean remained_bouquets = false;
            while (cursor.moveToNext())
                remained_bouquets = true;
            if (!remained_bouquets) {
                ContentValues values = new ContentValues();
                values.put(LOCKFAV_COLUMN_FAV, 0);
                deletedRows = db.update(LOCKFAV_TABLE_NAME, values, LOCKFAV_COLUMN_S_ID + " = ? AND " + LOCKFAV_COLUMN_TP_ID + " = ?", new String[]{String.valueOf(s_Id), String.valueOf(tpId)});
                updateLockFavStatus();
            }

        } catch (Exception e) {
            // Any failure while checking or updating makes the method report false, even when the
            // delete above already removed rows.
            deletedRows = 0;
        }
        cursor.close();
        if (deletedRows > 0)
            toReturn = true;
        return toReturn;
    }

    /**
     * Refreshes channels' lock and favourite flags first, then lists the distinct name and id
     * pairs ordered by id. A name stored under two ids appears twice.
     */
    @NonNull
    public synchronized ArrayList<Bouquet> getUserBouquetList() {
        Log("getUserBouquetList");
        updateLockFavStatus();
        ArrayList<Bouquet> bouquets = new ArrayList<>();

        db = this.getReadableDatabase();

        Cursor c = db.rawQuery("Select DISTINCT " + USER_BOUQUET_COLUMN_BQ_NAME + "," + USER_BOUQUET_COLUMN_BQ_ID + " FROM " + USER_BOUQUET_TABLE_NAME + " ORDER BY " + USER_BOUQUET_COLUMN_BQ_ID, null);

        try {
            while (c.moveToNext()) {
                Bouquet tmpBouquet = new Bouquet();
                tmpBouquet.setBouquetName(c.getString(0));
                tmpBouquet.setBqId(c.getInt(1));
                bouquets.add(tmpBouquet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log("Error while trying to get bouquets list from database");
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return bouquets;
    }

    /**
     * Deletes the bouquet row whose name equals the channel's recorded bq_name in lockfav. If
     * lockfav has no row, the subquery yields NULL, and since = NULL matches nothing, no bouquet
     * row is deleted. Returns whether a lockfav row had its flag cleared.
     */
    public boolean removeChannelFromBouquetList(int s_Id, int tpId) {
        Log("removeChannelFromBouquetList for s_ID : " + s_Id + " tpId : " + tpId);

        db = this.getWritableDatabase();

        db.execSQL("DELETE FROM " + BOUQUET_TABLE_NAME + " WHERE " +
                BOUQUET_COLUMN_BQ_NAME + " = " +
                "( SELECT " + LOCKFAV_COLUMN_BQ_NAME + " " +
                "FROM " + LOCKFAV_TABLE_NAME + " " +
                "WHERE " + LOCKFAV_COLUMN_S_ID + " = ? AND " + LOCKFAV_COLUMN_TP_ID + " = ? ) " +
                "AND " + BOUQUET_COLUMN_BQ_S_ID + " = ?", new String[]{String.valueOf(s_Id), String.valueOf(tpId), String.valueOf(s_Id)});

        ContentValues values = new ContentValues();
        values.put(LOCKFAV_COLUMN_FAV, 0);
        int returnValue = db.update(LOCKFAV_TABLE_NAME, values, LOCKFAV_COLUMN_S_ID + " = ? AND " + LOCKFAV_COLUMN_TP_ID + " = ?", new String[]{String.valueOf(s_Id), String.valueOf(tpId)});
        updateLockFavStatus();
        return returnValue > 0;
    }

    /**
     * Creates the lockfav row if needed, sets lock to 1 and copies it onto channels. Returns true
     * when a row for this exact s_id and ts_id pair was updated.
     */
    public boolean addChannelToParentalControl(int s_Id, int tpId) {
        Log("addChannelToParentalControl for s_ID : " + s_Id + " tpId : " + tpId);

        addChannelToLockFav(s_Id, tpId);

        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOCKFAV_COLUMN_LOCK, 1);
        int returnValue = db.update(LOCKFAV_TABLE_NAME, values, LOCKFAV_COLUMN_S_ID + " = ? AND " + LOCKFAV_COLUMN_TP_ID + " = ?", new String[]{String.valueOf(s_Id), String.valueOf(tpId)});
        updateLockFavStatus();
        return returnValue > 0;
    }

    /**
     * Does not create a lockfav row, so it returns false for a channel that was never tracked
     * there.
     */
    public boolean removeChannelFromParentalControl(int s_Id, int tpId) {
        Log("removeChannelFromParentalControl for s_ID : " + s_Id);
        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOCKFAV_COLUMN_LOCK, 0);
        int returnValue = db.update(LOCKFAV_TABLE_NAME, values, LOCKFAV_COLUMN_S_ID + " = ? AND " + LOCKFAV_COLUMN_TP_ID + " = ?", new String[]{String.valueOf(s_Id), String.valueOf(tpId)});
        updateLockFavStatus();
        return returnValue > 0;
    }

    /**
     * Counts by loading the whole result and calling getCount, so the query alone decides what is
     * counted. Returns 0 when anything fails.
     */
    public int getChannelCount(String query) {
        db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        int tmpSum = 0;
        try {
            tmpSum = c.getCount();
        } catch (Exception e) {
            Log("Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        Log("getChannelCount : " + tmpSum);
        return tmpSum;
    }

    public int getChannelListCount() {
        Log("getChannelListCount");
        String query = "Select * FROM " + CHANNELS_TABLE_NAME;
        return getChannelCount(query);
    }

    /**
     * chType is uppercased on insert, so comparing with the literal 'RADIO' counts every radio
     * channel whatever case the scan supplied.
     */
    public int getRadioChannelsCount() {
        Log("getRadioChannelsCount");
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_TYPE + "= 'RADIO'";
        return getChannelCount(query);
    }

    public int getTvChannelsCount() {
        Log("getTvChannelsCount");
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_TYPE + "= 'TV'";
        return getChannelCount(query);
    }

    public int getIPTVChannelsCount() {
        Log("getIPTVChannelsCount");
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_TYPE + "= 'IPTV'";
        return getChannelCount(query);
    }

    public int getOTTChannelsCount() {
        Log("getOTTChannelsCount");
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_CH_TYPE + "= 'OTT'";
        return getChannelCount(query);
    }

    /**
     * Counts joined rows. A service listed twice in the bouquet, or stored in several channels
     * rows, is counted more than once.
     */
    public int getBouquetChannelsCount(int bqId) {
        Log("getBouquetChannelsCount");
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " t1 INNER JOIN " + BOUQUET_TABLE_NAME + " t2 ON t1." +
                COLUMN_S_ID + " = t2." + BOUQUET_COLUMN_BQ_S_ID + " WHERE t2." +
                BOUQUET_COLUMN_BQ_ID + "=" + bqId;
        return getChannelCount(query);
    }

    /**
     * The name is escaped through quote before going into the query. User bouquets are counted by
     * the next method.
     */
    public int getBouquetChannelsCountByName(String bqName) {
        Log("getBouquetChannelsCountByName");
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " t1 INNER JOIN " + BOUQUET_TABLE_NAME + " t2 ON t1." +
                COLUMN_S_ID + " = t2." + BOUQUET_COLUMN_BQ_S_ID + " WHERE t2." +
                BOUQUET_COLUMN_BQ_NAME + "= " + quote(bqName);
        return getChannelCount(query);
    }

    public int getUserBouquetChannelsCountByName(String bqName) {
        Log("getBouquetChannelsCountByName");
        String query = "Select * FROM " + CHANNELS_TABLE_NAME + " t1 INNER JOIN " + USER_BOUQUET_TABLE_NAME + " t2 ON t1." +
                COLUMN_S_ID + " = t2." + USER_BOUQUET_COLUMN_BQ_S_ID + " WHERE t2." +
                USER_BOUQUET_COLUMN_BQ_NAME + "= " + quote(bqName);
        return getChannelCount(query);
    }

    /**
     * Copies lock and fav from lockfav onto each channels row with the same s_id and ts_id. The
     * EXISTS clause limits the update to rows that have a lockfav match; without it the other rows
     * would be set to NULL by the empty subqueries. Returns 0 in all cases, and SQLite errors are
     * ignored.
     */
    public int updateLockFavStatus() {
        Log("updateLockFavStatus - START");

        String query = "UPDATE " + CHANNELS_TABLE_NAME + " SET " + COLUMN_CH_IS_LOCK +
                " = (" +
                "SELECT " + LOCKFAV_COLUMN_LOCK + " FROM " + LOCKFAV_TABLE_NAME + " WHERE " +
                LOCKFAV_COLUMN_S_ID + " = " + CHANNELS_TABLE_NAME + "." + COLUMN_S_ID +
                " AND " + LOCKFAV_COLUMN_TP_ID + " = " + CHANNELS_TABLE_NAME + "." + COLUMN_TS_ID +
                ")," + COLUMN_CH_IS_FAV + "= (" +
                "SELECT " + LOCKFAV_COLUMN_FAV + " FROM " + LOCKFAV_TABLE_NAME + " WHERE " +
                LOCKFAV_COLUMN_S_ID + " = " + CHANNELS_TABLE_NAME + "." + COLUMN_S_ID + " AND " +
                LOCKFAV_COLUMN_TP_ID + " = " + CHANNELS_TABLE_NAME + "." + COLUMN_TS_ID +
                ")" +
                " WHERE EXISTS (" +
                "SELECT " + LOCKFAV_COLUMN_LOCK + " FROM " + LOCKFAV_TABLE_NAME + " WHERE " +
                LOCKFAV_COLUMN_S_ID + " = " + CHANNELS_TABLE_NAME + "." + COLUMN_S_ID + " AND " +
                LOCKFAV_COLUMN_TP_ID + " = " + CHANNELS_TABLE_NAME + "." + COLUMN_TS_ID +
                ")";

        try {
            Log("updateLockFavStatus =  " + query);

            db = this.getWritableDatabase();
            db.execSQL(query);
            Log("updateLockFavStatus - STOP");
        } catch (SQLiteException ignored) {
        }
        return 0;
    }

    /**
     * Copies every lockfav row into bouquets, leaving s_id_order and ts_id at their defaults.
     * bouquets has no unique key, so each call appends another copy. Because this is one
     * statement, a lockfav row with a NULL bq_id breaks the NOT NULL rule and aborts the whole
     * copy.
     */
    public void updateBouquetListFromLockFav() {
        Log("updateBouquetListFromLockFav - START");
        String query = "INSERT INTO " + BOUQUET_TABLE_NAME +
                " (" + BOUQUET_COLUMN_BQ_ID + "," + BOUQUET_COLUMN_BQ_NAME + "," + BOUQUET_COLUMN_BQ_S_ID + ")" +
                " SELECT " +
                LOCKFAV_COLUMN_BQ_ID + "," +
                LOCKFAV_COLUMN_BQ_NAME + "," +
                LOCKFAV_COLUMN_S_ID +
                " FROM " + LOCKFAV_TABLE_NAME;

        try {
            db = this.getWritableDatabase();
            db.execSQL(query);
            Log("updateBouquetListFromLockFav - STOP");
        } catch (SQLiteConstraintException ignored) {
            Log("updateBouquetListFromLockFav - Crash");
        }
    }

    /**
     * Reads columns by position, so it depends on the programs CREATE order: 1 title, 2 start, 3
     * end, 4 duration, 6 long description, 7 prog_idx, 8 ts_id. The result is not sorted, and a
     * NULL time makes Long.parseLong throw out of the method.
     */
    @NonNull
    public synchronized ArrayList<EPGEvent> getEventList(int progIdx) {
        Log("getEventList for progIdx = " + progIdx);
        ArrayList<EPGEvent> eventList = new ArrayList<>();
        String query = "Select * FROM " + PROGRAMS_TABLE_NAME + " WHERE " + COLUMN_PROG_IDX + "= '" + progIdx + "'";
        db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {
            EPGEvent newEvent = new EPGEvent();
            newEvent.setTitle(c.getString(1));
            newEvent.setStartTimeUtcMillis(Long.parseLong(c.getString(2)));
            newEvent.setEndTimeUtcMillis(Long.parseLong(c.getString(3)));
            newEvent.setDurTimeUtcMillis(Long.parseLong(c.getString(4)));
            newEvent.setLongDescription(c.getString(6));
            newEvent.setProgIdx(Integer.parseInt(c.getString(7)));
            newEvent.setTsId(Integer.parseInt(c.getString(8)));
            newEvent.setType(CardModel.Type.EPG);

            eventList.add(newEvent);
        }
        c.close();
        return eventList;
    }

    /**
     * Stores a pending reminder with status 0 and the record flag as 1 or -1. db.insert returns -1
     * instead of throwing on most failures; the result is only logged.
     */
    public void addEventToReminderList(EPGEvent epgEvent) {

        db = this.getWritableDatabase();

        ContentValues newRecord = new ContentValues();
        newRecord.put(REMINDER_COLUMN_PROG_IDX, epgEvent.getProgIdx());
        newRecord.put(REMINDER_COLUMN_TITLE, epgEvent.getTitle());
        newRecord.put(REMINDER_COLUMN_CHANNEL_NAME, epgEvent.getChannelName());
        newRecord.put(REMINDER_COLUMN_START_TIME_UTC_MILLIS, epgEvent.getStartTimeUtcMillis());
        newRecord.put(REMINDER_COLUMN_END_TIME_UTC_MILLIS, epgEvent.getEndTimeUtcMillis());
        newRecord.put(REMINDER_COLUMN_EVENT_ID, epgEvent.getEventId());
        newRecord.put(REMINDER_COLUMN_S_ID, epgEvent.getS_id());
        newRecord.put(REMINDER_COLUMN_RECORD_TYPE, booleanToInteger(epgEvent.isRecordTimer()));
        newRecord.put(REMINDER_COLUMN_STATUS, 0);
        try {
            long result = db.insert(REMINDER_TABLE_NAME, null, newRecord);
            Log("ReminderInsertStatus : " + result);
        } catch (Exception e) {
            Log("ReminderInsertFailed : " + e.getMessage());
        }
    }

    /**
     * Reads every reminder. Math.toIntExact throws when a stored id exceeds the int range; the
     * loop then stops, and the reminders read so far are returned.
     */
    public ArrayList<EPGEvent> getAllReminder() {
        Log("getAllReminder");
        db = this.getReadableDatabase();
        ArrayList<EPGEvent> reminders = new ArrayList<>();
        String[] columns = new String[]{REMINDER_COLUMN_ID, REMINDER_COLUMN_PROG_IDX, REMINDER_COLUMN_TITLE,
                REMINDER_COLUMN_CHANNEL_NAME, REMINDER_COLUMN_START_TIME_UTC_MILLIS, REMINDER_COLUMN_END_TIME_UTC_MILLIS, REMINDER_COLUMN_EVENT_ID,
                REMINDER_COLUMN_S_ID, REMINDER_COLUMN_RECORD_TYPE, REMINDER_COLUMN_STATUS};
        Cursor c = db.query(REMINDER_TABLE_NAME, columns, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                EPGEvent event = new EPGEvent();
                event.setProgIdx(Math.toIntExact(c.getLong(c.getColumnIndex(REMINDER_COLUMN_PROG_IDX))));
                event.setTitle(c.getString(c.getColumnIndex(REMINDER_COLUMN_TITLE)));
                event.setChannelName(c.getString(c.getColumnIndex(REMINDER_COLUMN_CHANNEL_NAME)));
                event.setStartTimeUtcMillis(c.getLong(c.getColumnIndex(REMINDER_COLUMN_START_TIME_UTC_MILLIS)));
                event.setEndTimeUtcMillis(c.getLong(c.getColumnIndex(REMINDER_COLUMN_END_TIME_UTC_MILLIS)));

                event.setEventId(Math.toIntExact(c.getLong(c.getColumnIndex(REMINDER_COLUMN_EVENT_ID))));
                event.setS_id(Math.toIntExact(c.getLong(c.getColumnIndex(REMINDER_COLUMN_S_ID))));
                event.setRecordTimer(c.getInt(c.getColumnIndex(REMINDER_COLUMN_RECORD_TYPE)) == 1);
                event.setTimerStatusPass(c.getInt(c.getColumnIndex(REMINDER_COLUMN_STATUS)) == 1);
                reminders.add(event);
            }

            c.close();
        } catch (Exception e) {
            Log("ReminderReadError : " + e.getMessage());
        }
        return reminders;
    }

    /**
     * The prog_idx is compared as quoted text, which still matches the INTEGER column through
     * SQLite's numeric conversion.
     */
    public ArrayList<EPGEvent> getReminderForChannel(int prog_idx) {
        Log("getReminderForChannel " + prog_idx);
        String query = "Select * FROM " + REMINDER_TABLE_NAME + " WHERE " + REMINDER_COLUMN_PROG_IDX + "= '" + prog_idx + "'";
        return getEvents(query);
    }

    /**
     * Any query given here must return the reminder columns by name; a missing column makes the
     * read fail, and the partial list is returned.
     */
    public ArrayList<EPGEvent> getEvents(String query) {
        Log("getEvents " + query);
        db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        ArrayList<EPGEvent> reminders = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                EPGEvent event = new EPGEvent();
                event.setProgIdx(Math.toIntExact(c.getLong(c.getColumnIndex(REMINDER_COLUMN_PROG_IDX))));
                event.setTitle(c.getString(c.getColumnIndex(REMINDER_COLUMN_TITLE)));
                event.setChannelName(c.getString(c.getColumnIndex(REMINDER_COLUMN_CHANNEL_NAME)));
                event.setStartTimeUtcMillis(c.getLong(c.getColumnIndex(REMINDER_COLUMN_START_TIME_UTC_MILLIS)));
                event.setEndTimeUtcMillis(c.getLong(c.getColumnIndex(REMINDER_COLUMN_END_TIME_UTC_MILLIS)));
                event.setEventId(Math.toIntExact(c.getLong(c.getColumnIndex(REMINDER_COLUMN_EVENT_ID))));
                event.setS_id(Math.toIntExact(c.getLong(c.getColumnIndex(REMINDER_COLUMN_S_ID))));
                event.setRecordTimer(c.getInt(c.getColumnIndex(REMINDER_COLUMN_RECORD_TYPE)) == 1);
                event.setTimerStatusPass(c.getInt(c.getColumnIndex(REMINDER_COLUMN_STATUS)) == 1);
                reminders.add(event);
            }

            c.close();
        } catch (Exception e) {
            Log("ReminderReadError : " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return reminders;
    }

    /**
     * Sets the status of every reminder with this event id and returns true even when no row
     * matched.
     */
    public boolean setReminderStatus(int evt_id, int status) {
        Log("setReminder evt_id : " + evt_id + " status : " + status);
        ContentValues values = new ContentValues();
        values.put(REMINDER_COLUMN_STATUS, status);
        db = this.getWritableDatabase();
        db.update(REMINDER_TABLE_NAME, values, REMINDER_COLUMN_EVENT_ID + "=" + evt_id, null);
        return true;
    }

    /**
     * Deletes every reminder with this event id. Errors are only logged.
     */
    public void deleteReminder(int event_id) {
        try {
            db = this.getWritableDatabase();
            db.delete(REMINDER_TABLE_NAME, REMINDER_COLUMN_EVENT_ID + "=?", new String[]{String.valueOf(event_id)});
            Log("ReminderDeleted");
        } catch (Exception e) {
            Log("ReminderDeleteError : " + e.getMessage());
        }
    }

    /**
     * Finds a pending reminder starting within two minutes of time, either side. For time
     * 1,000,000 the window is 880,000 to 1,120,000. Only the first match is mapped, with no
     * defined order among several. With no match, a freshly built EPGEvent is returned, never
     * null.
     */
    public EPGEvent checkReminderList(long time) {
        EPGEvent rem_event = new EPGEvent();
        long startTime = time - 120000;
        long endTime = time + 120000;
        String query = "Select * FROM " + REMINDER_TABLE_NAME + " WHERE (" + REMINDER_COLUMN_START_TIME_UTC_MILLIS + " BETWEEN " + startTime + " AND " + endTime + ")" + " AND (" + REMINDER_COLUMN_STATUS + " = 0)";
        db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                c.moveToFirst();

                rem_event.setProgIdx(Math.toIntExact(c.getLong(c.getColumnIndex(REMINDER_COLUMN_PROG_IDX))));
                rem_event.setTitle(c.getString(c.getColumnIndex(REMINDER_COLUMN_TITLE)));
                rem_event.setChannelName(c.getString(c.getColumnIndex(REMINDER_COLUMN_CHANNEL_NAME)));
                rem_event.setStartTimeUtcMillis(c.getLong(c.getColumnIndex(REMINDER_COLUMN_START_TIME_UTC_MILLIS)));
                rem_event.setEndTimeUtcMillis(c.getLong(c.getColumnIndex(REMINDER_COLUMN_END_TIME_UTC_MILLIS)));
                rem_event.setEventId(Math.toIntExact(c.getLong(c.getColumnIndex(REMINDER_COLUMN_EVENT_ID))));
                rem_event.setS_id(Math.toIntExact(c.getLong(c.getColumnIndex(REMINDER_COLUMN_S_ID))));
                rem_event.setRecordTimer(c.getInt(c.getColumnIndex(REMINDER_COLUMN_RECORD_TYPE)) == 1);
                rem_event.setTimerStatusPass(c.getInt(c.getColumnIndex(REMINDER_COLUMN_STATUS)) == 1);
            }
        } catch (Exception e) {
            Log("Error while trying to get posts from database: " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return rem_event;
    }

    /**
     * Same pattern as addUserBouquetEntry: each call appends a row with a new id, the name must be
     * non-null, and the transaction is committed even after a swallowed error.
     */
    public void addBouquetEntry(int bqId, String bq_name, int s_Id, int s_id_order, int tpId) {
        Log("addBouquetEntry : " + bqId + " " + bq_name + " " + s_Id);
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement insertStmt_bouquets = db.compileStatement("INSERT OR REPLACE INTO " + BOUQUET_TABLE_NAME + " VALUES (?,?,?,?,?,?);");
            insertStmt_bouquets.bindLong(2, bqId);
            insertStmt_bouquets.bindString(3, bq_name);
            insertStmt_bouquets.bindLong(4, s_Id);
            insertStmt_bouquets.bindLong(5, s_id_order);
            insertStmt_bouquets.bindLong(6, tpId);
            insertStmt_bouquets.execute();

            insertStmt_bouquets.clearBindings();
        } catch (SQLiteConstraintException ignored) {
            Log("Bouquet entry already exist in DataBase with S_ID: " + s_Id);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();

            db.endTransaction();
        }
    }

    /**
     * Refreshes lock and favourite flags, then returns the distinct name and id pairs from
     * bouquets ordered by id.
     */
    @NonNull
    public synchronized ArrayList<Bouquet> getBouquetList() {
        Log("getBouquetList");
        updateLockFavStatus();
        ArrayList<Bouquet> bouquets = new ArrayList<>();

        db = this.getReadableDatabase();

        Cursor c = db.rawQuery("Select DISTINCT " + BOUQUET_COLUMN_BQ_NAME + "," + BOUQUET_COLUMN_BQ_ID + " FROM " + BOUQUET_TABLE_NAME + " ORDER BY " + BOUQUET_COLUMN_BQ_ID, null);

        try {
            while (c.moveToNext()) {
                Bouquet tmpBouquet = new Bouquet();
                tmpBouquet.setBouquetName(c.getString(0));
                tmpBouquet.setBqId(c.getInt(1));
                bouquets.add(tmpBouquet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log("Error while trying to get bouquets list from database");
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return bouquets;
    }

    /**
     * Uses the db field as it stands, so an earlier call must have opened the database. Every
     * bouquet row with this service id gets the new id, name and order, which can move the channel
     * out of all its other bouquets at once.
     */
    public boolean updateExistingBouquet(int bq_id, String bq_name, int s_Id, int s_id_order) {

        Log("update Bouquet for s_Id : " + s_Id);

        ContentValues values = new ContentValues();
        values.put(BOUQUET_COLUMN_BQ_ID, bq_id);
        values.put(BOUQUET_COLUMN_BQ_NAME, bq_name);
        values.put(BOUQUET_COLUMN_BQ_S_ID, s_Id);
        values.put(BOUQUET_COLUMN_BQ_S_ID_ORDER, s_id_order);

        db.update(BOUQUET_TABLE_NAME, values, BOUQUET_COLUMN_BQ_S_ID + "=" + s_Id, null);
        return true;
    }

    /**
     * Refuses, returning false, when the new name already exists. Otherwise it renames matching
     * lockfav and bouquet rows, then the fav_table row. Example: Sports to Sport returns true when
     * fav_table held Sports. If it did not, the lockfav and bouquet renames still happen but the
     * result is false.
     */
    public boolean updateFavGroup(String oldFavName, String newFavName) {
        db = this.getWritableDatabase();
        if (checkFavGroupExists(newFavName) != 0)
            return false;
        db = this.getWritableDatabase();

        ContentValues lockFavValues = new ContentValues();
        lockFavValues.put(LOCKFAV_COLUMN_BQ_NAME, newFavName);
        db.update(LOCKFAV_TABLE_NAME, lockFavValues, LOCKFAV_COLUMN_BQ_NAME + " =? ", new String[]{oldFavName});

        ContentValues bouquetValues = new ContentValues();
        bouquetValues.put(BOUQUET_COLUMN_BQ_NAME, newFavName);
        db.update(BOUQUET_TABLE_NAME, bouquetValues, BOUQUET_COLUMN_BQ_NAME + " =? ", new String[]{oldFavName});

        ContentValues favTableValues = new ContentValues();
        favTableValues.put(FAV_COLUMN_BQ_NAME, newFavName);
        String dbReq = FAV_COLUMN_BQ_NAME + " =? ";
        String[] dbParams = new String[]{oldFavName};
        boolean res = false;
        // The second check repeats the first; no fav_table row has been written since, so it
        // passes whenever the first one did.
        if (checkFavGroupExists(newFavName) == 0)
            res = db.update(FAV_TABLE_NAME, favTableValues, dbReq, dbParams) > 0;
        return res;
    }

    /**
     * Clears fav in lockfav rows carrying this group name, whose bq_name stays set. It then
     * deletes the group's bouquet rows and its fav_table row, and refreshes channels. Returns
     * whether the fav_table row existed.
     */
    public boolean deleteFavGroup(String favName) {
        db = this.getWritableDatabase();

        ContentValues columns = new ContentValues();
        columns.put(LOCKFAV_COLUMN_FAV, 0);
        String whereClause1 = LOCKFAV_COLUMN_BQ_NAME + " =? ";
        String[] whereArgs1 = new String[]{favName};
        db.update(LOCKFAV_TABLE_NAME, columns, whereClause1, whereArgs1);

        String whereClause2 = BOUQUET_COLUMN_BQ_NAME + " =? ";
        String[] whereArgs2 = new String[]{favName};
        db.delete(BOUQUET_TABLE_NAME, whereClause2, whereArgs2);

        String whereClause = FAV_COLUMN_BQ_NAME + " =? ";
        String[] whereArgs = new String[]{favName};
        boolean res = db.delete(FAV_TABLE_NAME, whereClause, whereArgs) > 0;
        updateLockFavStatus();
        return res;
    }

    /**
     * Returns the new row id, or -1 when the name exists. db.insert also returns -1 on failure, so
     * -1 alone does not tell the two cases apart.
     */
    public long addFavGroup(String favName) {
        db = this.getWritableDatabase();
        long res = 0;
        ContentValues newRecord = new ContentValues();
        newRecord.put(FAV_COLUMN_BQ_NAME, favName);
        if (checkFavGroupExists(favName) == 0)
            try {
                res = db.insert(FAV_TABLE_NAME, null, newRecord);
                Log("FavTableInsertStatus : " + res);
            } catch (Exception e) {
                Log("FavTableInsertFailed : " + e.getMessage());
            }
        else res = -1;
        return res;
    }

    /**
     * Returns the id of the first row with this name, or 0 when absent or on any error.
     * AUTOINCREMENT ids start at 1, so 0 can only mean not found or failed.
     */
    public int checkFavGroupExists(String favName) {
        try {
            db = this.getReadableDatabase();
            String query = "Select * FROM " + FAV_TABLE_NAME + " WHERE " + FAV_COLUMN_BQ_NAME + "= " + quote(favName);
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                int recordId = cursor.getInt(0);
                cursor.close();
                return recordId;
            }
            cursor.close();
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * Returns group names in whatever order the query yields, since no ORDER BY is given. A read
     * error returns the names collected so far.
     */
    @NonNull
    public ArrayList<String> getAllFavGroup() {
        db = this.getReadableDatabase();
        ArrayList<String> favNames = new ArrayList<>();
        String[] columns = {FAV_COLUMN_ID, FAV_COLUMN_BQ_NAME};
        Cursor cursor = db.query(FAV_TABLE_NAME, columns, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                favNames.add(cursor.getString(cursor.getColumnIndex(FAV_COLUMN_BQ_NAME)));
                Log("Column_BQ_Name : " + cursor.getString(cursor.getColumnIndex(FAV_COLUMN_BQ_NAME)));
            }
            cursor.close();
        } catch (Exception e) {
            Log("FavTableReadError : " + e.getMessage());
        }
        return favNames;
    }

    /**
     * Ensures a settings row exists for the service, leaving the three settings NULL rather than
     * their 0 defaults. A repeat insert is rejected by UNIQUE(s_id) and ignored.
     */
    public void insertChannelToSet(int s_Id) {
        Log("insertChannelToSet : " + s_Id);
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement insertStmt = db.compileStatement("INSERT INTO " + CH_SET_TABLE_NAME + " VALUES (?,?,?,?,?);");
            insertStmt.bindLong(2, s_Id);
            insertStmt.execute();
            insertStmt.clearBindings();
        } catch (SQLiteException ignored) {
        } finally {
            db.setTransactionSuccessful();

            db.endTransaction();
        }
    }

    /**
     * The row is created first so that the update below always has a row to change. Returns true
     * whatever the outcome.
     */
    public boolean setDefaultAudioId(int s_Id, int audio_id) {
        Log("setAudioId for s_ID : " + s_Id + " audioId : " + audio_id);

        insertChannelToSet(s_Id);

        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CH_SET_AUDIO_ID, audio_id);

        db.update(CH_SET_TABLE_NAME, values, CH_SET_S_ID + "=" + s_Id, null);
        return true;
    }

    /**
     * Same create-then-update pattern as setDefaultAudioId, writing only the subtitle column.
     */
    public boolean setDefaultSubtitleId(int s_Id, int sub_id) {
        Log("setDefaultSubtitleId for s_ID : " + s_Id + " subId : " + sub_id);

        insertChannelToSet(s_Id);

        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CH_SET_SUB_ID, sub_id);

        db.update(CH_SET_TABLE_NAME, values, CH_SET_S_ID + "=" + s_Id, null);
        return true;
    }

    /**
     * Same create-then-update pattern, writing only the volume column of the service's settings
     * row.
     */
    public boolean setDefaultVolumeLevel(int s_Id, int vol_level) {
        Log("setDefaultVolumeLevel for s_ID : " + s_Id + " volLevel : " + vol_level);

        insertChannelToSet(s_Id);

        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CH_SET_VOL_LEVEL, vol_level);

        db.update(CH_SET_TABLE_NAME, values, CH_SET_S_ID + "=" + s_Id, null);
        return true;
    }

    /**
     * Writes through DevLog only when DEBUG is true. The callers' message strings are still built
     * on every call.
     */
    private void Log(String text) {
        if (DEBUG)
            DevLog.e(TAG, text);
    }

    /**
     * Records one LCN conflict per service. A second one for the same s_id breaks UNIQUE, is
     * printed, and the transaction still commits.
     */
    public void addLcnChannelConflict(int sId, int tpId, int lcn) {
        Log("addLcnChannelConflict");
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement insertStmt = db.compileStatement("INSERT INTO " + LCN_CONF_TABLE_NAME + " VALUES (?,?,?,?);");
            insertStmt.bindLong(2, sId);
            insertStmt.bindLong(3, tpId);
            insertStmt.bindLong(4, lcn);
            insertStmt.execute();
            insertStmt.clearBindings();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Memoizes Cursor.getColumnIndex by column name, which is valid only while every cursor passed
     * in has the same column layout. The loaders therefore make one per query and clear it
     * afterwards.
     */
    public static class ColumnIndexCache {
        private final ArrayMap<String, Integer> mMap = new ArrayMap<>();

        public int getColumnIndex(Cursor cursor, String columnName) {
            // A missing column is cached as -1 like any other index, so later getString or getInt
            // calls with it fail on every row.
            if (!mMap.containsKey(columnName)) mMap.put(columnName, cursor.getColumnIndex(columnName));
            return mMap.get(columnName);
        }

        /**
         * Clearing lets a cache be reused for a cursor with a different column layout without
         * returning stale positions.
         */
        public void clear() {
            mMap.clear();
        }
    }

}
