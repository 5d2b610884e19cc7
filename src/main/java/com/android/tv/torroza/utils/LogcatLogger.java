/*
 * Copies the device's current logcat buffer into a shared in-memory queue on a background thread,
 * gated by a build flag and a user monitoring setting. isLoggerActivated checks both and calls
 * startThread, which builds a new reader thread through createThread and starts it. stopThread
 * empties the queue, destroys the logcat process and interrupts the thread. All state is static,
 * so every caller shares it and each start overwrites it.
 */
package com.android.tv.torroza.utils;

import android.content.Context;

import com.android.tv.torroza.TiViConConnectApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogcatLogger {
    private static final String TAG = "LogcatLogger";
    /**
     * Because this is a compile-time false, every Log call below emits nothing.
     */
    private static final boolean DEBUG = false;

    public static Thread thread;
    public static Process process;
    public static BufferedReader bufferedReader;
    /**
     * LinkedBlockingQueue is thread-safe, so the reader thread can append while clearLogQueue
     * empties it from another thread.
     */
    public static final Queue<String> logQueue = new LinkedBlockingQueue<>();
    private static AppSettings mAppSettings;
    
    private static void Log(String message) {
        if (DEBUG) {
            android.util.Log.d(TAG, message);
        }
    }

    /**
     * The -d flag makes logcat print the buffer it already holds and then exit, so the read loop
     * ends on its own instead of following new lines.
     */
    private static final String[] command = new String[]{"logcat","-v", "time","-d"};

    public static void isLoggerActivated(Context context){
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        // Both conditions must hold. The settings object is rebuilt from the application instance
        // on every call, and the context argument is not used.
        if (AppSettings.useLogcatLogging && mAppSettings.getIsUserAllowedMonitoring()){
            Log("LoggingOnline");
            startThread();
        }else {
            Log("LoggingOffline");
        }
    }

    public static void createThread() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log("LogReadStarted");
                    process = Runtime.getRuntime().exec(command);
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // Device and dongle details are queued ahead of any log lines, so they are the
                    // first two entries in the queue.
                    logQueue.add(Utils.getDeviceInfo());
                    logQueue.add(Utils.getDongleInfo());
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        logQueue.add(line);
                        // keep the queue bounded by dropping the oldest entry
                        if (logQueue.size() > 500000) {
                            logQueue.poll();
                        }
                    }
                } catch (Exception e) {
                    Log("LogReadError: " +e.getMessage());
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (Exception e) {
                        Log("LogReadCloseError: " + e.getMessage());
                    }
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        });
    }

    public static void startThread(){
        try {
            // A new Thread is created each time because a Java thread can only be started once.
            createThread();
            thread.start();
            Log("ThreadCreated");
        }catch (Exception e){
            Log("StartThreadError:"+e.getMessage());
            e.printStackTrace();
        }
    }

    public static void stopThread(){
        try {
            // The queue is cleared first, so buffered lines are discarded rather than kept.
            clearLogQueue();
            process.destroy();
            thread.interrupt();
            Log("StopThreadSuccess");
        }catch (Exception e){
            Log("StopThreadError"+e.getMessage());
        }
    }

    public static void clearLogQueue(){
        Log("ClearLogQueue");
        logQueue.clear();
    }
}
