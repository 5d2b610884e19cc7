/*
 * Catches uncaught exceptions and builds a crash report from the stack trace plus device,
 * firmware, date, app-version and dongle details, then uploads it. uncaughtException only logs and
 * hands off to a new thread, which fills shared static buffers under the class lock and posts a
 * copy of the report. When the upload ends, whether it succeeds or fails, TryResetApplication
 * stops the dongle service and tears down the dongle SDK. It then starts CrashActivity with the
 * report in a cleared task and kills the process. Every read and write of the static report state
 * takes the class lock.
 */
package com.android.tv.torroza.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.services.NetworkDongleConnectionService;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Static buffers are shared by all instances and cleared at the start of each report, so a
     * later crash overwrites an earlier one.
     */
    private static final StringBuilder errorMessage = new StringBuilder();
    private static final StringBuilder softwareInfo = new StringBuilder();
    private static final StringBuilder dateInfo = new StringBuilder();
    private static final StringBuilder tiviconInfo = new StringBuilder();
    /**
     * Holds the latest report under fixed keys, so each report replaces the previous values
     * instead of adding entries. TryResetApplication reads it again when it launches
     * CrashActivity.
     */
    private static final HashMap<String, String> errorMap = new HashMap<>();
    private final String LINE_SEPARATOR = "\n";

    private final Context myContext;

    public CrashExceptionHandler(Context context) {
        myContext = context;
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // No previously installed handler is called here, so handling stops at this log. The
        // background thread decides when the process ends.
        Log.e("CrashHandler", "Uncaught exception in thread " + t.getName(), e);
        // Transfer the stacktrace to the background thread
        handleExceptionInBackground(e);
    }

    public void handleExceptionInBackground(Throwable throwable) {
        new Thread(()->{
            // The class lock serialises concurrent crashes across instances, so one report is
            // never built from interleaved buffers. TryResetApplication takes the same lock.
            synchronized (CrashExceptionHandler.class) {
            errorMessage.setLength(0);
            softwareInfo.setLength(0);
            dateInfo.setLength(0);
            tiviconInfo.setLength(0);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // printStackTrace writes the full trace text, including any causes, into the
            // StringWriter as a single string.
            throwable.printStackTrace(pw);
            errorMessage.append(sw).toString();
            softwareInfo.append("SDK: " + Build.VERSION.SDK_INT).append(LINE_SEPARATOR);
            softwareInfo.append("Release: " + Build.VERSION.RELEASE).append(LINE_SEPARATOR);
            softwareInfo.append("Incremental: " + Build.VERSION.INCREMENTAL).append(LINE_SEPARATOR);
            dateInfo.append(Calendar.getInstance().getTime()).append(LINE_SEPARATOR);
            tiviconInfo.append("APK VERSION: "+ Utils.getAppNameVersion()).append(LINE_SEPARATOR);

            errorMap.put("cause_of_error",errorMessage.toString());
            errorMap.put("device_info",Utils.getDeviceInfo());
            errorMap.put("firmware",softwareInfo.toString());
            errorMap.put("date",dateInfo.toString());
            errorMap.put("tivicon_apk_version",tiviconInfo.toString());
            errorMap.put("dongle_info",Utils.getDongleInfo());

            System.out.println(errorMap);
            // A copy is sent so the request keeps its values even if a later crash clears and
            // refills errorMap during the upload.
            sendPost(new HashMap<>(errorMap));
            }
        }).start();
    }


    private void sendPost(HashMap<String, String> errorMessage){
        String wms_api_key = WmsURI.getWmsApiKey();
        // Only subscribeOn is set, so the callbacks run on an io thread. Both terminal callbacks
        // reset the app, which means the restart waits for the request to either complete or fail.
        // If the request never terminates, no restart happens.
        TiViConConnectApp.getWmsApiService().crashReporter(wms_api_key, errorMessage)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        System.out.println("onSubscribe");
                    }

                    @Override
                    public void onNext(Object o) {
                        System.out.println("onNext");
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("onError : " + e.getMessage());
                        TryResetApplication();
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("onComplete");
                        TryResetApplication();
                    }
                });
    }


    public void TryResetApplication() {

        System.out.println("TryResetApplication");
        // The dongle connection service is stopped only when Utils reports that it is running.
        Intent intent = new Intent(myContext, NetworkDongleConnectionService.class);
        if(Utils.isServiceRunning(NetworkDongleConnectionService.class)) {
            myContext.stopService(intent);
        }

        TorrozaDongleInit cmediaDongleSDK = TorrozaDongleInit.getInstance(myContext);
        if(cmediaDongleSDK !=null){
            cmediaDongleSDK.destroyPlayer();
            try {
                // Pauses for 1.5 seconds between destroying the player and destroying the SDK. If
                // the sleep is interrupted, the wait is cut short but destroy still runs.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Log.d("CrashExceptionHandler","Can NOT make destroy of the player");
            }
            cmediaDongleSDK.destroy();
        }

        // The crash screen takes the report and relaunches the app from its confirm action.
        Intent activity = new Intent(myContext, CrashActivity.class);
        // The map is copied under the class lock so the extra is a snapshot that no other crash
        // thread can change. CrashActivity reads it back under the same "ErrorMessage" key.
        synchronized (CrashExceptionHandler.class) { activity.putExtra("ErrorMessage", new HashMap<>(errorMap)); }
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
        // removes the existing task's activities, leaving the crash screen as the only one.
        activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(activity);
        // The process is ended right after startActivity. killProcess normally ends it, and
        // System.exit with status 10 follows in case it does not.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

}
