/*
 * Checks whether a newer build of a package is listed on its Google Play details page and tells an
 * OnLineAPKInfoInterface listener UPDATE, NO_UPDATE or CONNECTION_ERROR. downloadAPKInfo starts
 * GetVersionCode only when Utils.isGoogleServicesInstalled() returns true; otherwise the listener
 * is never called. The page is fetched and scraped on a background thread, and onPostExecute
 * compares the scraped version with a fixed one through versionNameToLong.
 */
package com.android.tv.torroza.ui.updater;

import android.os.AsyncTask;

import com.android.tv.torroza.utils.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class OnLineAPKInfo {

    private final static String TAG = OnLineAPKInfo.class.getSimpleName();
    private final static boolean DEBUG = false;
    private final OnLineAPKInfoInterface postTaskListener;
    private final String packageName;
    /**
     * Result strings passed to the listener as its first argument.
     */
    public static String CONNECTION_ERROR = "CONNECTION_ERROR";
    public static String NO_UPDATE = "NO_UPDATE";
    public static String UPDATE = "UPDATE";

    public OnLineAPKInfo(OnLineAPKInfoInterface listener, String packageName) {
        this.postTaskListener = listener;
        this.packageName = packageName;
    }

    class GetVersionCode extends AsyncTask<Void, String, String> {

        /**
         * Set by doInBackground on any fetch or parse exception. onPostExecute then reports
         * CONNECTION_ERROR and skips the comparison.
         */
        private boolean connectionError;

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                // Any exception is reported once as CONNECTION_ERROR by onPostExecute on the main
                // thread.
                Document document = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                // The version is taken as the 12 characters just before the first "-rev-" in the
                // page HTML, with dots removed. If the marker is missing or starts fewer than 12
                // characters in, the result is "" and the check reports NO_UPDATE.
                if (document != null) {
                    String appDetailString = document.toString();
                    // Get the final index
                    int index = appDetailString.indexOf("-rev-");
                    // Extract substring
                    String versionString = index >= 12 ? appDetailString.substring(index - 12, index) : "";
                    newVersion = versionString.replace(".", "");
                }
            } catch (Exception e) {
                connectionError = true;
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            if (connectionError) {
                postTaskListener.onUpdateAPKTaskCompleted(CONNECTION_ERROR, false);
                return;
            }
            // The current version is a fixed literal here, not read from the installed package.
            long currentVersion = versionNameToLong(String.valueOf(202412270));
            long serverVersion = versionNameToLong(onlineVersion);
            Log("currentVersion = " + currentVersion + " serverVersion = " + serverVersion);

            // A null or empty scrape counts as no update rather than as a connection error.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                if (serverVersion > currentVersion) {
                    postTaskListener.onUpdateAPKTaskCompleted(UPDATE, true);
                } else {
                    postTaskListener.onUpdateAPKTaskCompleted(NO_UPDATE, false);
                }
            } else {
                postTaskListener.onUpdateAPKTaskCompleted(NO_UPDATE, false);
            }
        }
    }

    public void downloadAPKInfo() {
        if (Utils.isGoogleServicesInstalled()) {
            new GetVersionCode().execute();
        }
    }

    /**
     * After Utils.removeLetters, keeps the text before the first '-', drops dots and parses the
     * rest, so "1.2.3-4" gives 123. Any parse failure, such as empty text or more digits than a
     * long holds, yields 0.
     */
    private long versionNameToLong(String version) {
        long v = 0;
        version = Utils.removeLetters(version);
        try {
            // Split the version string by the "-" character and take the first part before "-"
            String[] parts = version.split("-");
            String versionWithoutSuffix = parts[0]; // Get the part before "-"
            versionWithoutSuffix = versionWithoutSuffix.replace(".", ""); // Remove dots
            v = Long.parseLong(versionWithoutSuffix); // Parse as long
        } catch (Exception e) {
            Log(e.getMessage());
        }
        return v;
    }

    private static void Log(String msg) {
    }

}
