/*
 * Checks a configurable HTTP server for a dev dongle update by fetching update.ini, reading its
 * UPDATE section and comparing updateSeq with the last value kept in SharedPreferences. One
 * process-wide instance holds that sequence in memory and in preferences, plus the parsed MD5,
 * version, size and file URL that the getters return. checkForUpdate runs only when both the
 * session's dev-update flag and the ENABLE_KEY preference are on. It then makes the request on a
 * new thread and reports one of three status strings to the callback from that thread. Register
 * the callback before checking, and read the getters after an UPDATE_REQUIRED report.
 */
package com.android.tv.torroza.ui.updater;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.tv.torroza.models.DongleSessionInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ini4j.Wini;

public class OnLineDongleInfoDev {
    private static final String TAG = "OnLineDongleInfoDev";
    /**
     * Status values passed to UpdateCallback; listeners compare the received status against these
     * fields.
     */
    public static String NO_UPDATE_REQUIRED = "NO_UPDATE_REQUIRED";
    public static String UPDATE_REQUIRED = "UPDATE_REQUIRED";
    public static String CONNECTION_ERROR = "CONNECTION_ERROR";

    private static final boolean DEBUG = false;
    private static final String PREFS_NAME = "DEVDongleUpdatePrefs";
    private static final String LAST_UPDATE_SEQ_KEY = "lastUpdateSeqDEV";
    private static final String ENABLE_KEY = "enableDEV";
    private static final String UPDATE_URL_KEY = "updateUrlDEV";
    private static final String DEFAULT_UPDATE_URL = "http://192.168.2.80:8080"; // Default URL
    private static OnLineDongleInfoDev instance;
    /**
     * Sequence of the last update reported as required, or -1 when none is stored. The first
     * successful check therefore reports an update unless the server's updateSeq is also -1.
     */
    private long lastUpdateSeq = -1;
    /**
     * Set only when a check finds a new sequence; it stays empty until then.
     */
    private String updateFileUrl = "";
    private String updateMD5 = "";
    private String updateSWVer = "";
    private int updateSize = -1;
    private SharedPreferences sharedPreferences;
    private UpdateCallback updateCallback;
    private OnLineDongleInfoDev(Context context) {
        // Uses the application context, so the singleton does not keep the caller's activity
        // alive.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        lastUpdateSeq = sharedPreferences.getLong(LAST_UPDATE_SEQ_KEY, -1);
        Log("Initialized with lastUpdateSeq: " + lastUpdateSeq);
    }

    // Singleton-Instanz sicherstellen
    public static synchronized OnLineDongleInfoDev getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (instance == null) {
            instance = new OnLineDongleInfoDev(context);
        }
        return instance;
    }
    /**
     * Only one callback is kept, and a new one replaces the old. With none set, results are
     * dropped.
     */
    public void setUpdateCallback(UpdateCallback callback) {
        this.updateCallback = callback;
    }
    public void checkForUpdate() {
        // When either switch is off, the method returns without starting a thread or calling the
        // callback, so listeners get no report at all.
        if(!DongleSessionInfo.getInstance().isDongleUpdateDevEnabled()) {
            Log("Disabled by Dongle!");
            return;
        }

        if(!sharedPreferences.getBoolean(ENABLE_KEY, false)) {
            Log("Disabled by Setting!");
            return;
        }

        // Network work must not run on the Android main thread. Everything below, including the
        // callback, runs on this worker thread.
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                String updateUrl = sharedPreferences.getString(UPDATE_URL_KEY, DEFAULT_UPDATE_URL);
                // Resolved relative to the stored base. A base ending in /dev/ gives
                // /dev/update.ini, while a base ending in /dev replaces that last segment and
                // gives /update.ini.
                URL url = new URL(new URL(updateUrl), "update.ini");
                Log("Starting update check for URL: " + url.toString());

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                int responseCode = connection.getResponseCode();
                Log("Received response code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Wini ini;
                    try (InputStream inputStream = connection.getInputStream()) {
                        ini = new Wini(inputStream);
                    }

                    String updateSeq = ini.get("UPDATE", "updateSeq");
                    // MD5 and version are stored before the numbers are parsed. A bad updateSeq or
                    // updateSize therefore still leaves these two fields holding the new file's
                    // values.
                    updateMD5 = ini.get("UPDATE", "updateMD5");
                    updateSWVer = ini.get("UPDATE", "updateSWVer");
                    String sSize = ini.get("UPDATE", "updateSize");
                    String updateFile = ini.get("UPDATE", "updateFile");

                    Log("Parsed updateSeq: " + updateSeq + ", updateFile: " + updateFile);

                    // A missing key gives null and a non-numeric value fails parsing. Either case
                    // throws and ends in the catch block as CONNECTION_ERROR.
                    long currentUpdateSeq = Long.parseLong(updateSeq);
                    updateSize = Integer.parseInt(sSize);

                    Log("Current updateSeq (long): " + currentUpdateSeq + ", Last updateSeq (long): " + lastUpdateSeq);

                    // Any difference counts, including a lower sequence. The new value is saved
                    // before the callback, so a repeated check against the same file reports
                    // NO_UPDATE_REQUIRED.
                    if (lastUpdateSeq != currentUpdateSeq) {
                        lastUpdateSeq = currentUpdateSeq;
                        sharedPreferences.edit().putLong(LAST_UPDATE_SEQ_KEY, lastUpdateSeq).apply();
                        Log("Update required. New updateSeq saved: " + lastUpdateSeq);

                        String baseUrl = url.toString();
                        // Keeps everything up to the last slash, so updateFile is resolved beside
                        // update.ini: .../dev/update.ini with updateFile app.bin gives
                        // .../dev/app.bin.
                        baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);
                        updateFileUrl = baseUrl + updateFile;
                        Log("Update file URL: " + updateFileUrl);

                        // Callback: Update erforderlich
                        if (updateCallback != null) {
                            updateCallback.onUpdateCheckCompleted(UPDATE_REQUIRED, true);
                        }
                    } else {
                        Log("No update required.");

                        // Callback: Kein Update erforderlich
                        if (updateCallback != null) {
                            updateCallback.onUpdateCheckCompleted(NO_UPDATE_REQUIRED, false);
                        }
                    }
                } else {
                    // Any status other than 200 is reported the same way as a network failure.
                    Log("Failed to connect to update URL: " + responseCode);

                    // Callback: Verbindung fehlgeschlagen
                    if (updateCallback != null) {
                        updateCallback.onUpdateCheckCompleted(CONNECTION_ERROR, false);
                    }
                }
            } catch (Exception e) {
                Log("Exception while checking for update: " + e.getMessage());

                // Callback: Fehler bei Verbindung
                if (updateCallback != null) {
                    updateCallback.onUpdateCheckCompleted(CONNECTION_ERROR, false);
                }
            } finally {
                // Releases the connection whether the check succeeded, failed or threw.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Each getter returns whatever the last check stored; before any successful parse the fields
     * still hold their initial empty or -1 values.
     */
    public String getUpdateFileUrl() {
        Log("Returning update file URL: " + updateFileUrl);
        return updateFileUrl;
    }
    public String getUpdateMD5() {
        Log("Returning update MD5: " + updateMD5);
        return updateMD5;
    }
    public String getUpdateSWVer() {
        Log("Returning update software version: " + updateSWVer);
        return updateSWVer;
    }

    public int getUpdateSize() {
        Log("Returning update size: " + updateSize);
        return updateSize;
    }

    /**
     * Hilfsmethode zur Protokollierung (derzeit ohne Ausgabe).
     */
    private static void Log(String message) {
    }

    /**
     * status is one of the three constants above; isUpdateRequired is true only together with
     * UPDATE_REQUIRED.
     */
    public interface UpdateCallback {
        void onUpdateCheckCompleted(String status, boolean isUpdateRequired);
    }
}
