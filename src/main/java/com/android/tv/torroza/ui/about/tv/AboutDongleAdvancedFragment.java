/*
 * Builds a leanback settings screen for advanced dongle options and handles its actions. The outer
 * fragment inflates PrefFragment from one XML resource, optionally rooted at a sub-screen key.
 * PrefFragment shows or hides items based on app settings and a dongle session flag, then routes
 * clicks by preference key. Diagnostic actions write a file in the cache directory through the
 * static logFile and open the static waitDialog. They then upload the file as a multipart request,
 * and the request's callbacks update that dialog. The file must be written and the dialog shown
 * before the upload starts.
 */
package com.android.tv.torroza.ui.about.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.LogcatLogger;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Queue;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AboutDongleAdvancedFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {
    private static final String TAG=AboutDongleAdvancedFragment.class.getSimpleName();
    private static final boolean DEBUG= false;
    /**
     * Shared with PrefFragment and reassigned each time PrefFragment creates its preferences.
     */
    private static AppSettings mAppSettings;

    /**
     * Target of writeTextToFile and writeLogsToFile. Each click branch points it at its own cache
     * file before writing, so the helpers must not run before it is set.
     */
    public static File logFile;
    /**
     * Holds only the most recently shown progress dialog. The upload callbacks and the failure
     * branches all address this single instance.
     */
    private static AlertDialog waitDialog;

    /**
     * These keys must match the keys in the about_dongle_advanced XML, because clicks are
     * dispatched by comparing against them.
     */
    private static final String KEY_ABOUT_ADVANCED_PERFORMANCE  = "prefs_about_advanced_performance";
    private static final String KEY_ABOUT_IPTVTEST              = "prefs_about_advanced_iptvtest";
    private static final String KEY_ABOUT_SWITCH_LOG_STATUS     = "prefs_about_change_log_state";
    private static final String KEY_ABOUT_SEND_DEVICE_LOG       = "prefs_about_send_device_log";
    private static final String KEY_ABOUT_SEND_CHLIST_LOG       = "prefs_about_send_chlist_log";
    private static final String KEY_ABOUT_SEND_BQLIST_LOG       = "prefs_about_send_bqlist_log";
    private static final String KEY_ABOUT_SEND_CHLOGO_LOG       = "prefs_about_send_chlogo_log";
    private static final String KEY_ABOUT_DONGLE_FW_UPDATE_DEV_ENABLE = "prefs_about_dongle_fw_update_dev_enable";
    private static final String KEY_ABOUT_DONGLE_FW_UPDATE_DEV_URL    = "prefs_about_dongle_fw_update_dev_url";
    /**
     * Set only by onPreferenceStartInitialScreen. findPreference delegates to it, so it is null
     * until the initial screen has been started.
     */
    private PreferenceFragment fragment;
    // Logging is disabled in this build.
    private static void Log(String str) {
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // A null root makes PrefFragment add the whole resource rather than a sub-screen.
        fragment = buildPreferenceFragment(R.xml.about_dongle_advanced, null);
        startPreferenceFragment(fragment);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Returning false reports fragment-based preferences as not handled here.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // The new fragment goes into a local variable, so the field, and therefore findPreference,
        // still refers to the initial screen.
        PreferenceFragment fragment = buildPreferenceFragment(R.xml.about_dongle_advanced,pref.getKey());
        startPreferenceFragment(fragment);
        return true;
    }


    @Override
    public Preference findPreference(CharSequence prefKey) {
        return fragment.findPreference(prefKey);
    }

    /**
     * Passes the resource id and root key through the arguments bundle, because PrefFragment reads
     * its configuration only from there in onCreatePreferences.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("root", root);
        fragment.setArguments(args);
        return  fragment;
    }

    /**
     * Static nested class so the framework can recreate it without an outer instance. Its state
     * comes solely from its arguments bundle.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {
        Preference about_iptv_test;
        SwitchPreference about_switch_log;
        Preference about_send_device_log;
        Preference about_send_chlist_log;
        Preference about_send_bqlist_log;
        Preference about_send_chlogo_log;
        private SharedPreferences sharedPreferences;
        SwitchPreference about_dongle_fw_update_dev_enable;
        EditTextPreference about_dongle_fw_update_dev_url;
        /**
         * Values loaded from the shared preferences file below. They are populated only when the
         * dongle session has dev updates enabled.
         */
        private boolean devDongleUpdateEnable;
        private long devDongleUpdateSeq;
        private String  devDongleUpdateUrl;

        /**
         * Name of a separate private preferences file, distinct from the default preferences
         * backing this screen.
         */
        private static final String PREFS_NAME          = "DEVDongleUpdatePrefs";
        private static final String ENABLE_KEY          = "enableDEV";
        private static final String UPDATE_URL_KEY      = "updateUrlDEV";
        private static final String LAST_UPDATE_SEQ_KEY = "lastUpdateSeqDEV";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");
            // With no root, the full resource is added. With a root key, only the sub-screen with
            // that key becomes the root.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

            about_send_chlogo_log      = (Preference) findPreference(KEY_ABOUT_SEND_CHLOGO_LOG);
            // All the log-sending items and the logging switch are shown only when app settings
            // enable logcat logging. The IPTV test item is always hidden.
            about_send_chlogo_log.setVisible(mAppSettings.useLogcatLogging);
            about_send_chlist_log      = (Preference) findPreference(KEY_ABOUT_SEND_CHLIST_LOG);
            about_send_chlist_log.setVisible(mAppSettings.useLogcatLogging);
            about_send_bqlist_log      = (Preference) findPreference(KEY_ABOUT_SEND_BQLIST_LOG);
            about_send_bqlist_log.setVisible(mAppSettings.useLogcatLogging);
            about_switch_log           = (SwitchPreference) findPreference(KEY_ABOUT_SWITCH_LOG_STATUS);
            about_switch_log.setVisible(mAppSettings.useLogcatLogging);
            // The switch reflects the stored monitoring permission, and the send item is enabled
            // only while that permission is on.
            about_switch_log.setChecked(mAppSettings.getIsUserAllowedMonitoring());
            about_send_device_log      = (Preference) findPreference(KEY_ABOUT_SEND_DEVICE_LOG);
            about_send_device_log.setEnabled(mAppSettings.getIsUserAllowedMonitoring());
            about_send_device_log.setVisible(mAppSettings.useLogcatLogging);
            about_iptv_test            = (Preference) findPreference(KEY_ABOUT_IPTVTEST);
            about_iptv_test.setVisible(false);


            // When this session flag is off, sharedPreferences and both dev-update preference
            // fields stay null.
            if (DongleSessionInfo.getInstance().isDongleUpdateDevEnabled()) {
                sharedPreferences      = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                devDongleUpdateEnable  = sharedPreferences.getBoolean(ENABLE_KEY, false);
                devDongleUpdateSeq     = sharedPreferences.getLong(LAST_UPDATE_SEQ_KEY, -1);
                devDongleUpdateUrl     = sharedPreferences.getString(UPDATE_URL_KEY, "http://192.168.2.80:8080");
                about_dongle_fw_update_dev_enable = (SwitchPreference) findPreference(KEY_ABOUT_DONGLE_FW_UPDATE_DEV_ENABLE);
                // Both the switch and the URL field are visible only when the stored enable flag
                // is true, so the switch is hidden whenever it would show as unchecked.
                about_dongle_fw_update_dev_enable.setVisible(devDongleUpdateEnable);
                about_dongle_fw_update_dev_enable.setChecked(devDongleUpdateEnable);

                about_dongle_fw_update_dev_url  = (EditTextPreference) findPreference(KEY_ABOUT_DONGLE_FW_UPDATE_DEV_URL);
                about_dongle_fw_update_dev_url.setVisible(devDongleUpdateEnable);
                about_dongle_fw_update_dev_url.setText(devDongleUpdateUrl);
                about_dongle_fw_update_dev_url.setSingleLineTitle(true);
                about_dongle_fw_update_dev_url.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        String newUrl = o == null ? null : o.toString();
                        // The URL is persisted only if it has more than three characters after
                        // trimming, and it is stored untrimmed. A shorter value is rejected, so
                        // the field keeps showing the saved URL.
                        if (newUrl != null && newUrl.trim().length() > 3) {
                            sharedPreferences.edit().putString(UPDATE_URL_KEY, newUrl).apply();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // A null key on the clicked preference would throw here, because getKey() is
            // dereferenced before comparison.
            if (preference.getKey().equals(KEY_ABOUT_SEND_DEVICE_LOG)) {
                // Logcat lines are appended to this file. After a successful upload, onNext
                // truncates it so the same lines are not sent again.
                logFile = new File(AboutDongleActivity.aboutDongleCtx.getCacheDir(), "logcat_log.txt");
                if (writeLogsToFile(LogcatLogger.logQueue)) {
                    // The dialog is created before the upload starts, because the upload callbacks
                    // enable its button and change its title.
                    displayLogsSendSuccess();
                    sendLogsToService(logFile);
                    // After sending, logging is switched off in settings, the UI and the collector
                    // thread, so the user has to re-enable it to collect more.
                    mAppSettings.setIsUserAllowedLogging(false);
                    about_switch_log.setChecked(false);
                    about_send_device_log.setEnabled(false);
                    LogcatLogger.stopThread();
                } else {
                    // On a write failure the same dialog is shown, but its OK button is enabled at
                    // once and the title is replaced with the failure message.
                    displayLogsSendSuccess();
                    waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    waitDialog.setTitle(getString(R.string.string_app_advenced_frag_can_not_collect_logcat_logs));
                }
            }
            else if (preference.getKey().equals(KEY_ABOUT_SWITCH_LOG_STATUS)) {
                boolean isChecked = about_switch_log.isChecked();
                // The switch has already toggled by the time the click arrives, so isChecked()
                // gives the new state to store and apply.
                mAppSettings.setIsUserAllowedLogging(isChecked);
                about_send_device_log.setEnabled(isChecked);
                if (isChecked){
                    Log("UserOpenedLogging");
                    LogcatLogger.startThread();
                } else {
                    Log("UserClosedLogging");
                    LogcatLogger.stopThread();
                }
            }
            else if (preference.getKey().equals(KEY_ABOUT_DONGLE_FW_UPDATE_DEV_ENABLE)) {
                boolean checked = about_dongle_fw_update_dev_enable.isChecked();
                // Only the enable flag is saved. The URL is saved by the change listener in
                // onCreatePreferences.
                sharedPreferences.edit().putBoolean(ENABLE_KEY, checked).apply();
                if (checked) {
                    Log("[OnLineDongleInfoDev] checked");
                } else {
                    Log("[OnLineDongleInfoDev] not checked");
                }
            }
            else if (preference.getKey().equals(KEY_ABOUT_ADVANCED_PERFORMANCE)) {
                // Replaces the whole activity content instead of pushing a preference screen.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new AboutDongleAdvancedPerformanceFragment())
                        .commit();
            }
            else if (preference.getKey().equals(KEY_ABOUT_IPTVTEST)) {
                TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance()).performIPTVTest();
            }
            else if (preference.getKey().equals(KEY_ABOUT_SEND_CHLIST_LOG)) {
                logFile = new File(AboutDongleActivity.aboutDongleCtx.getCacheDir(), "chlist_log.txt");
                // Passing false truncates the file, so each export contains only the current
                // channel list XML.
                if (writeTextToFile(TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance()).getDVBChListXmlString(),false)) {
                    displayLogsSendSuccess();
                    sendLogsToService(logFile);
                } else {
                    displayLogsSendSuccess();
                    waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    waitDialog.setTitle(getString(R.string.string_app_advenced_frag_can_not_collect_logcat_logs));
                }
            }
            else if (preference.getKey().equals(KEY_ABOUT_SEND_BQLIST_LOG)) {
                logFile = new File(AboutDongleActivity.aboutDongleCtx.getCacheDir(), "bqlist_log.txt");
                if (writeTextToFile(TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance()).getBouquetListXmlString(),false)) {
                    displayLogsSendSuccess();
                    sendLogsToService(logFile);
                } else {
                    displayLogsSendSuccess();
                    waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    waitDialog.setTitle(getString(R.string.string_app_advenced_frag_can_not_collect_logcat_logs));
                }
            }
            else if (preference.getKey().equals(KEY_ABOUT_SEND_CHLOGO_LOG)) {
                logFile = new File(AboutDongleActivity.aboutDongleCtx.getCacheDir(), "chlogo_log.txt");
                ChannelListManager chman = ChannelListManager.getInstance();
                // The header is written with append off, which truncates the file. Every later
                // line is appended, and those write results are ignored.
                if (writeTextToFile("LOGO FILE NAME | CHANNEL NAME\n",false)){
                    // Each row maps a channel name through Utils.convertChLogoName and adds
                    // ".png". For a channel whose name converts to "news1", the row reads
                    // "news1.png" followed by the original name.
                    for (ChannelCard card : chman.getChannelListFromDatabase("ALL")) {
                        writeTextToFile("Logo File name = " + Utils.convertChLogoName(card.getChName()) + ".png\t\t\tChannel Name = " + card.getChName() +"\n",true);
                    }
                    writeTextToFile("\n\n============ MISSING LOGOS ===========\n",true);
                    // The channel list is fetched from the database again for this pass. A logo
                    // counts as missing when no drawable named "chlogo_" plus the converted name
                    // exists.
                    for (ChannelCard card : chman.getChannelListFromDatabase("ALL")) {
                        if (!Utils.isDrawableExists("chlogo_" + Utils.convertChLogoName(card.getChName()))) {
                            writeTextToFile("Missing Logo File name = " + Utils.convertChLogoName(card.getChName()) + ".png\t\t\tChannel Name = " + card.getChName() + "\n", true);
                        }
                    }
                    displayLogsSendSuccess();
                    sendLogsToService(logFile);
                } else {
                    displayLogsSendSuccess();
                    waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    waitDialog.setTitle(getString(R.string.string_app_advenced_frag_can_not_collect_logcat_logs));
                }
            }
            // Every branch falls through to the superclass so default preference handling, such as
            // opening dialog preferences, still runs.
            return super.onPreferenceTreeClick(preference);
        }
    }

    /**
     * The dialog cannot be cancelled and its OK button starts disabled, so the user cannot close
     * it until a callback or failure branch enables the button.
     */
    private static void displayLogsSendSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AboutDongleActivity.aboutDongleCtx);
        builder.setTitle(R.string.string_app_advanced_frag_collecting_logcat_logs);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, null);
        builder.setCancelable(false);
        waitDialog = builder.create();
        waitDialog.show();
        // getButton returns a button only after show(), so the listener must be attached here. A
        // custom listener replaces the automatic dismissal, so it dismisses explicitly.
        waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitDialog.dismiss();
            }
        });
        waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Opens logFile in append or truncate mode, depending on appendFlag, and writes with the
     * platform default charset. Any exception yields false.
     */
    private static boolean writeTextToFile(String inputText,boolean appendFlag){
        Log("writeTextToFile");
        try{
            FileOutputStream fileOutputStream = new FileOutputStream(logFile, appendFlag);
            OutputStreamWriter osw            = new OutputStreamWriter(fileOutputStream);
            osw.write(inputText);
            osw.close();
            return true;
        }catch (Exception e){
            Log("FileWriteError: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always appends, so the file grows across calls until deleteFileContent truncates it.
     */
    private static boolean writeLogsToFile(Queue<String> inputQueue) {
        Log("writeLogsToFile");
        try{
            FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
            OutputStreamWriter osw            = new OutputStreamWriter(fileOutputStream);
            Log("QueueSize: " +inputQueue.size());
            Log("QueuePoll: " +inputQueue.peek());
                    // Errors during iteration are swallowed. The method still returns true even if
                    // only part of the queue was written.
                    try {
                       for (String value : inputQueue) {
                            // Null entries are skipped, and each written entry ends with a
                            // newline.
                            if (value != null) {
                                Log("QueueValue: " + value);
                                osw.write(value + "\n");
                            }
                        }
                    } catch (Exception ex){
                        Log("SomeOtherError: " + ex.getMessage());
                    }

            osw.close();
            return true;
        } catch (Exception e) {
            Log("FileWriteError: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }


    private static void sendLogsToService(File logFile) {
        Log("sendLogsToService");

        final File fileToSend               = logFile;
        // Each metadata field is sent as a text/plain part. The date part is the current Date's
        // toString() value.
        RequestBody api_key_to_wms_body     = RequestBody.create(MediaType.parse("text/plain"), WmsURI.getWmsApiKey());
        RequestBody cloudaccount_info_body  = RequestBody.create(MediaType.parse("text/plain"), Utils.getDongleInfo());
        RequestBody devicemodel_info_body   = RequestBody.create(MediaType.parse("text/plain"), Utils.getDeviceInfo());
        RequestBody macaddress_info_body    = RequestBody.create(MediaType.parse("text/plain"), DongleSessionInfo.getInstance().getDongleChipId());
        RequestBody date_info_body          = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(Calendar.getInstance().getTime()));
        RequestBody app_version_body        = RequestBody.create(MediaType.parse("text/plain"), "3.M20241227.0-rev-ab445e7a1");

        // The form field name is fixed for every upload type. Only the file name differs, for
        // example "chlist_log.txt" or "logcat_log.txt".
        MultipartBody.Part log_file_body    = MultipartBody.Part.createFormData("logcat_log_file",
                logFile.getName(),
                RequestBody.create(MediaType.parse("text"), fileToSend));

        // The network call runs on an IO thread and its callbacks run on the main thread, which
        // lets them update waitDialog safely.
        TiViConConnectApp.getWmsApiService().deviceLogger(log_file_body,
                        api_key_to_wms_body,
                        cloudaccount_info_body,
                        devicemodel_info_body,
                        macaddress_info_body,
                        app_version_body,
                        date_info_body
                        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("onSubscribe");
                    }

                    @Override
                    public void onNext(Object object) {
                        Log("onNext : " + object.toString());
                        // Clears the uploaded file when a response arrives. This matters mainly
                        // for the logcat file, which is otherwise appended to on every send.
                        deleteFileContent(fileToSend);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("onError: " + e.getMessage());
                        // On error or completion the OK button is enabled and the title reports
                        // the outcome, which is the only way to close the dialog.
                        waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        waitDialog.setTitle(R.string.string_app_advanced_frag_service_error_title);
                    }

                    @Override
                    public void onComplete() {
                        Log("onComplete");
                        waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        waitDialog.setTitle(R.string.string_app_advanced_frag_service_complete_title);
                    }
                });
    }

    private static void deleteFileContent(File file){
        try{
            // Constructing a PrintWriter on an existing file truncates it to zero length. Printing
            // the empty string adds nothing, so the file ends up empty rather than deleted.
            PrintWriter pw = new PrintWriter(file);
            pw.print("");
            pw.close();
        }catch (Exception e){
            // Failures are logged and ignored, so an upload is not affected if clearing the file
            // fails.
            Log("FileDeleteError" + e.getMessage());
            e.printStackTrace();
        }
    }
}
