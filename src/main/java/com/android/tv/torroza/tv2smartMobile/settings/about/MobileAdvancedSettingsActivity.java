/*
 * Builds an advanced-settings screen where the user can switch background log capture on or off,
 * upload captured logs, the dongle channel-list XML or a table of logo file names to a remote
 * service, and open a performance-settings fragment. Each upload row writes its data into a cache
 * file held in the static logFile. It then opens a blocking dialog through displayLogsSendSuccess
 * and calls sendLogsToService, whose callbacks update that same static waitDialog. The static
 * helpers read logFile, context, manager and waitDialog, so onCreate must have run first. The
 * switch, the stored flag, the row's enabled state and LogcatLogger's thread are kept in step by
 * hand.
 */
package com.android.tv.torroza.tv2smartMobile.settings.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.settings.MobilePerformanceSettingsFragment;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.updater.UpdateMenuActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.LogcatLogger;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;
import com.google.android.material.switchmaterial.SwitchMaterial;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MobileAdvancedSettingsActivity extends BaseActivity {


    FrameLayout fragMain;
    private View viewBackAbout;
    private static final String TAG = "MobileAdvancedSettingsActivity";
    private static final boolean DEBUG = false;
    /**
     * Static so this class's static code can reach them; each onCreate overwrites them with the
     * newest instance's views.
     */
    public static TextView txtHeader, txtSendDeviceLogs, txtSendDeviceLogsDesc;

    /**
     * The file that writeTextToFile and writeLogsToFile target. Each upload row reassigns it to
     * its own cache file before writing, so the last clicked row decides which file the writers
     * touch.
     */
    public static File logFile;
    /**
     * These three are set in onCreate, and the static helpers depend on them, so those helpers
     * must not run before onCreate.
     */
    public static Activity advancedSettingsAct;
    public static Context context;
    public static FragmentManager manager;
    /**
     * Recreated by every displayLogsSendSuccess call. The failure branches and the upload
     * callbacks reach the latest dialog through this field, so they must run after
     * displayLogsSendSuccess.
     */
    private static AlertDialog waitDialog;

    private SwitchMaterial switch_star_stop;
    /**
     * Built once when the class loads, from the application instance, and shared by every instance
     * of this screen.
     */
    private static final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    private LinearLayout linSendDeviceLogs, linSendChannelList, linSendChLogoNames, linPerformanceSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_advanced_settings_act);

        advancedSettingsAct = this;
        context = this;

        viewBackAbout = (View) findViewById(R.id.viewBackAbout);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        manager = getSupportFragmentManager();

        txtHeader.setText(getString(R.string.string_app_about_dongle_prefs_about_category_advanced_title));

        viewBackAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advancedSettingsAct.finish();
            }
        });

        // Switch
        switch_star_stop = (SwitchMaterial) findViewById(R.id.switch_star_stop);
        switch_star_stop.setChecked(mAppSettings.getIsUserAllowedMonitoring());
        switch_star_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click listener runs after the switch has toggled, so isChecked already gives
                // the new state.
                boolean switchChecked = switch_star_stop.isChecked();

                mAppSettings.setIsUserAllowedLogging(switchChecked);
                // linSendDeviceLogs is assigned further down in onCreate, but this listener only
                // runs on a later click, by which time the field is set.
                linSendDeviceLogs.setEnabled(switchChecked);

                if (switchChecked) {

                    Log("UserOpenedLogging");

                    txtSendDeviceLogs.setTextColor(getColor(R.color.lb_tv_white));
                    txtSendDeviceLogsDesc.setTextColor(getColor(R.color.lb_tv_white));

                    // The running logger fills LogcatLogger.logQueue, which the send-logs row
                    // later reads.
                    LogcatLogger.startThread();

                } else {

                    Log("UserClosedLogging");

                    txtSendDeviceLogs.setTextColor(getColor(R.color.lb_grey));
                    txtSendDeviceLogsDesc.setTextColor(getColor(R.color.lb_grey));

                    LogcatLogger.stopThread();

                }
            }
        });

        // Send Device Logs
        linSendDeviceLogs = (LinearLayout) findViewById(R.id.linSendDeviceLogs);
        txtSendDeviceLogs = (TextView) findViewById(R.id.txtSendDeviceLogs);
        txtSendDeviceLogsDesc = (TextView) findViewById(R.id.txtSendDeviceLogsDesc);
        // At start the row's enabled state and colors mirror the stored flag: white when enabled,
        // grey when disabled.
        linSendDeviceLogs.setEnabled(mAppSettings.getIsUserAllowedMonitoring());

        if (mAppSettings.getIsUserAllowedMonitoring()) {

            txtSendDeviceLogs.setTextColor(getColor(R.color.lb_tv_white));
            txtSendDeviceLogsDesc.setTextColor(getColor(R.color.lb_tv_white));

        } else {

            txtSendDeviceLogs.setTextColor(getColor(R.color.lb_grey));
            txtSendDeviceLogsDesc.setTextColor(getColor(R.color.lb_grey));

        }

        linSendDeviceLogs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // writeLogsToFile appends, so text left from an earlier send stays in this file
                // until a successful response clears it through deleteFileContent.
                logFile = new File(context.getCacheDir(), "logcat_log.txt");

                if (writeLogsToFile(LogcatLogger.logQueue)) {

                    // The dialog must exist before the upload starts, because the upload callbacks
                    // enable its button and change its title.
                    displayLogsSendSuccess();
                    sendLogsToService(logFile);

                    // setChecked() does not fire the switch's OnClickListener, so the stored flag,
                    // the row state and the logger thread are updated directly.
                    switch_star_stop.setChecked(false);
                    txtSendDeviceLogs.setTextColor(getColor(R.color.lb_grey));
                    txtSendDeviceLogsDesc.setTextColor(getColor(R.color.lb_grey));
                    mAppSettings.setIsUserAllowedLogging(false);
                    linSendDeviceLogs.setEnabled(false);

                    LogcatLogger.stopThread();

                } else {

                    // The same dialog is reused to report the failure, and its OK button is
                    // enabled at once so the user can dismiss it.
                    displayLogsSendSuccess();
                    waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    waitDialog.setTitle(getString(R.string.string_app_advenced_frag_can_not_collect_logcat_logs));

                }
            }
        });

        // Send Channel List
        linSendChannelList = (LinearLayout) findViewById(R.id.linSendChannelList);
        linSendChannelList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logFile = new File(context.getCacheDir(), "chlist_log.txt");

                // Passing append=false truncates the file, so each upload holds only the current
                // XML.
                if (writeTextToFile(TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance()).getDVBChListXmlString(), false)) {

                    displayLogsSendSuccess();
                    sendLogsToService(logFile);

                } else {

                    displayLogsSendSuccess();
                    waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    waitDialog.setTitle(getString(R.string.string_app_advenced_frag_can_not_collect_logcat_logs));

                }
            }
        });

        // Send Channel Logo Names
        linSendChLogoNames = (LinearLayout) findViewById(R.id.linSendChLogoNames);
        linSendChLogoNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logFile = new File(context.getCacheDir(), "chlogo_log.txt");

                final ChannelListManager channelListManager = ChannelListManager.getInstance();
                List<ChannelCard> channelCards;

                String logoFileName;
                String chName;

                // The header write uses append=false and so resets the file; every channel row
                // after it is appended. A row reads "Logo File name = " plus the name converted by
                // Utils.convertChLogoName plus ".png", then a tab and "Channel Name = " plus the
                // raw name.
                if (writeTextToFile("LOGO FILE NAME | CHANNEL NAME\n", false)) {

                    channelCards = channelListManager.getChannelListFromDatabase("ALL");

                    // If the list is empty, only the header line is written, and the file is still
                    // sent.
                    for (ChannelCard channelCard : channelCards) {

                        logoFileName = Utils.convertChLogoName(channelCard.getChName());
                        chName = channelCard.getChName();

                        writeTextToFile("Logo File name = " + logoFileName + ".png" + "\tChannel Name = " + chName + "\n", true);

                    }

                    displayLogsSendSuccess();
                    sendLogsToService(logFile);

                } else {

                    displayLogsSendSuccess();
                    waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    waitDialog.setTitle(getString(R.string.string_app_advenced_frag_can_not_collect_logcat_logs));

                }

            }
        });

        // Performance Settings
        fragMain = (FrameLayout) findViewById(R.id.fragMain);
        linPerformanceSettings = (LinearLayout) findViewById(R.id.linPerformanceSettings);
        linPerformanceSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new fragment is created on every click, and loadFragment replaces whatever is
                // in fragMain.
                MobilePerformanceSettingsFragment perfFrag = new MobilePerformanceSettingsFragment();
                loadFragment(perfFrag);
            }
        });


    }

    /**
     * Replaces the content of fragMain, tagging the fragment with its simple class name. Before
     * committing, it pops every back-stack entry (a null name with POP_BACK_STACK_INCLUSIVE), so
     * the new fragment is not stacked over earlier entries. It uses the static manager, so
     * onCreate must have run.
     */
    public static void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = manager.beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out);
        transaction.replace(R.id.fragMain, fragment, fragment.getClass().getSimpleName());
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens the update menu in a new task and closes this screen.
     */
    private void openSoftwareUpdateMenu() {

        Intent intent = new Intent(context, UpdateMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * The body is empty, so every Log call in this class discards its message; printStackTrace is
     * the only diagnostic output.
     */
    private static void Log(String msg) {}

    /**
     * Opening a PrintWriter on the file truncates it to zero length. Printing the empty string
     * adds nothing, so the file stays but is emptied.
     */
    private static void deleteFileContent(File file) {

        try {

            PrintWriter pw = new PrintWriter(file);
            pw.print("");
            pw.close();

        } catch (Exception e) {

            Log("FileDeleteError" + e.getMessage());
            e.printStackTrace();

        }
    }

    /**
     * Returns true only when opening, writing and closing all succeed; any exception gives false.
     * With append=false the file is overwritten. The writer uses the platform default charset.
     */
    private static boolean writeTextToFile(String stringToWrite, boolean append) {

        Log("writeTextToFile");

        try {

            FileOutputStream outputStream = new FileOutputStream(logFile, append);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);

            outputStreamWriter.write(stringToWrite);
            outputStreamWriter.close();
            return true;

        } catch (Exception e) {

            Log("FileWriteError: " + e.getMessage());
            e.printStackTrace();
            return false;

        }
    }

    /**
     * Always appends, and iterates the queue without removing entries, skipping nulls. For
     * example, a queue of "a", null, "b" writes "a\nb\n". An error during iteration is swallowed
     * and the method still returns true; only a failure to open or close gives false.
     */
    private static boolean writeLogsToFile(Queue<String> logQueue) {

        Log("writeLogsToFile");

        try {

            FileOutputStream outputStream = new FileOutputStream(logFile, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);

            Log("QueueSize: " + logQueue.size());
            Log("QueuePoll: " + logQueue.peek());

            try {

                for (String log : logQueue) {
                    if (log != null) {
                        Log("QueueValue: " + log);
                        outputStreamWriter.write(log + "\n");
                    }
                }

            } catch (Exception e) {
                Log("SomeOtherError: " + e.getMessage());
            }

            outputStreamWriter.close();
            return true;

        } catch (Exception e) {

            Log("FileWriteError: " + e.getMessage());
            e.printStackTrace();
            return false;

        }
    }

    private static void sendLogsToService(File file) {

        Log("sendLogsToService");

        // Each metadata value goes as its own text/plain part alongside the file.
        RequestBody wmsApiKeySend = RequestBody.create(MediaType.parse("text/plain"), WmsURI.getWmsApiKey());
        RequestBody dongleInfo = RequestBody.create(MediaType.parse("text/plain"), Utils.getDongleInfo());
        RequestBody deviceInfo = RequestBody.create(MediaType.parse("text/plain"), Utils.getDeviceInfo());
        RequestBody dongleChipId = RequestBody.create(MediaType.parse("text/plain"), DongleSessionInfo.getInstance().getDongleChipId());
        // The log time is the current date rendered by Date.toString.
        RequestBody logTime = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(Calendar.getInstance().getTime()));
        RequestBody appVersion = RequestBody.create(MediaType.parse("text/plain"), "3.M20241227.0-rev-ab445e7a1");

        // The file goes under form field "logcat_log_file" with its own name, so the three rows
        // are told apart by file name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("logcat_log_file", file.getName(), RequestBody.create(MediaType.parse("text"), file));

        // subscribeOn(Schedulers.io()) runs the request off the main thread, and
        // observeOn(mainThread()) delivers the callbacks on the main thread, where they can safely
        // touch waitDialog.
        TiViConConnectApp.getWmsApiService()
                .deviceLogger(part, wmsApiKeySend, dongleInfo, deviceInfo, dongleChipId, appVersion, logTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("onSubscribe");
                    }

                    @Override
                    public void onNext(Object o) {
                        Log("onNext : " + o.toString());

                        // A received response empties the file, so the next append-mode log
                        // capture starts fresh.
                        deleteFileContent(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("onError: " + e.getMessage());

                        // On error the file is left as is; the OK button is enabled and the title
                        // changes to the service-error text.
                        waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        waitDialog.setTitle(R.string.string_app_advanced_frag_service_error_title);
                    }

                    @Override
                    public void onComplete() {
                        Log("onComplete");

                        waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        // onComplete follows a successful onNext and unlocks the dialog with the
                        // completion title.
                        waitDialog.setTitle(R.string.string_app_advanced_frag_service_complete_title);
                    }
                });
    }

    /**
     * Shows a non-cancelable dialog with the "collecting" title and stores it in waitDialog. Its
     * OK button stays disabled until an upload callback or a failure branch enables it.
     */
    private static void displayLogsSendSuccess() {

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(R.string.string_app_advanced_frag_collecting_logcat_logs);
        ad.setIcon(android.R.drawable.ic_dialog_alert);
        ad.setPositiveButton(R.string.ok, null);
        ad.setCancelable(false);
        waitDialog = ad.create();
        waitDialog.show();
        // getButton returns the button only after show(), so the listener is attached here. The
        // listener dismisses the dialog explicitly because it replaces the dialog's default click
        // handling.
        waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitDialog.dismiss();
            }
        });

        // Keeps the user from closing the dialog while the write or upload is still in progress.
        waitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

    }
}
