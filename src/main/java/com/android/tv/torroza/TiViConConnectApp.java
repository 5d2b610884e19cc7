/*
 * Builds Retrofit service clients for the WMS, CDMS and statistics back ends and sets up
 * process-wide behaviour when the app starts. onCreate publishes the static instance, starts
 * network monitoring, installs a crash handler, observes the process lifecycle and tracks
 * activities in lastCreatedActs and currentActivity. The first activity created registers a screen
 * on/off/unlock receiver, which finishes tracked activities or restarts the process, depending on
 * whether the device is a TV. Process lifecycle callbacks keep the shared isInBackground flag
 * current, delete archive and package files from the cache on each start, and on stop shut down
 * the network dongle service unless isExitButtonPressed is set. A self-reposting timer, created by
 * startActivityMonitor and pushed back by resetActivityMonitorTimer, checks the resumed activity
 * every three minutes.
 */
package com.android.tv.torroza;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.tv.torroza.crash.CrashExceptionHandler;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.services.NetworkDongleConnectionService;
import com.android.tv.torroza.tv2smartMobile.channel.activity.MobileChannelListActivity;
import com.android.tv.torroza.ui.epg.SingleEpgListActivity;
import com.android.tv.torroza.ui.player.PlayerMenuActivity;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.utils.LogcatLogger;
import com.android.tv.torroza.utils.NetworkMonitoringUtil;
import com.android.tv.torroza.utils.ResourceIdCache;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.CdmsApi;
import com.android.tv.torroza.wms.StatisticsApi;

import com.android.tv.torroza.wms.WmsAPI;
import com.android.tv.torroza.wms.WmsURI;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TiViConConnectApp extends Application implements DefaultLifecycleObserver {
    private static final String TAG = TiViConConnectApp.class.getSimpleName();
    private static final boolean DEBUG = false;


    /**
     * Assigned at the start of onCreate, so it is null for any code that runs before
     * Application.onCreate.
     */
    public static TiViConConnectApp TiViConConnectApp_instance;

    public static TiViConConnectApp getTiViConConnectApp_instance() {
        return TiViConConnectApp_instance;
    }

    public static String packageName;
    private final Handler handler = new Handler();
    private Runnable activityMonitorRunnable;
    /**
     * Compared with the fully qualified class name of the resumed activity, so it must match that
     * name exactly.
     */
    private final String keepActivityName = "com.android.tv.torroza.DongleCheckActivity";
    /**
     * 3 * 60 * 1000 = 180000 ms, so the activity monitor runs every three minutes.
     */
    private final long defaultCheckInterval = 3 * 60 * 1000;
    /**
     * Only onActivityResumed writes this field, so it holds the most recently resumed activity.
     */
    private Activity currentActivity;
    /**
     * Every onActivityCreated calls registerPowerOffButtonPressReceiver, and this flag makes only
     * the first call register, giving one receiver per process.
     */
    private boolean powerOffReceiverRegistered = false;

    /**
     * Set to false by the process-level create, start and resume callbacks and to true by pause,
     * stop and destroy.
     */
    public static boolean isInBackground = false;
    /**
     * Read in onStop to decide whether to keep the dongle service, and cleared again in onResume.
     */
    public static boolean isExitButtonPressed = false;
    public static String date = "";

    /**
     * Each call builds a new Retrofit proxy with its base URL from WmsURI. Lenient Gson accepts
     * loosely formed JSON, and the RxJava2 adapter lets interface methods return Rx types. The
     * HTTP client comes from createOkHttpClient.
     */
    public static WmsAPI getWmsApiService() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder myHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addInterceptor(loggingInterceptor);
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(WmsURI.getUrlWmsApi())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(createOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(WmsAPI.class);
    }

    /**
     * Built the same way as getWmsApiService, but against a fixed operator base URL rather than
     * one from WmsURI.
     */
    public static CdmsApi getCdmsCustomizationServices() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder myHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addInterceptor(loggingInterceptor);
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://cdms.tvservice.example/api/operator/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(createOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(CdmsApi.class);
    }

    /**
     * Returns the same CdmsApi interface as getCdmsCustomizationServices, but its base URL comes
     * from WmsURI.getUrlCdmsApi().
     */
    public static CdmsApi getCdmsApiService() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WmsURI.getUrlCdmsApi())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(createOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(CdmsApi.class);
    }

    /**
     * Builds a new statistics proxy on every call, with its base URL from
     * WmsURI.getUrlStatistics().
     */
    public static StatisticsApi getStatisticsApi() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder myHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addInterceptor(loggingInterceptor);
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WmsURI.getUrlStatistics())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createOkHttpClient())
                .build();
        return retrofit.create(StatisticsApi.class);
    }

    /**
     * Returns a fresh client on each call. The TLS context uses the platform's default trust
     * managers, and trustManagers[0] is cast to X509TrustManager because OkHttp needs one to check
     * chains. Any setup failure comes back unchecked, so the calling getter throws instead of
     * returning a client.
     */
    private static OkHttpClient createOkHttpClient() {
        try {
            // Use the platform's default trust manager so certificate chains are validated
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is offered during the
            // handshake.
            sslContext.init(null, trustManagers, new SecureRandom());

            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // Build the OkHttpClient
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .build();
        } catch (Exception e) {
            // Checked errors such as NoSuchAlgorithmException or KeyStoreException are rethrown
            // unchecked, so the getter signatures stay free of throws clauses.
            throw new RuntimeException(e);
        }
    }

    public NetworkMonitoringUtil mNetworkMonitoringUtil;

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }


    @Override
    public void onCreate() {
        Log("onCreate");
        super.onCreate();

        // Set first, because the calls below and the activity and receiver callbacks reach the app
        // through getTiViConConnectApp_instance().
        TiViConConnectApp_instance = this;

        ResourceIdCache.getInstance(TiViConConnectApp_instance);

        // permitAll removes StrictMode penalties for this thread, so disk and network work on the
        // main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        DongleSessionInfo.getInstance().generateVirtualDongle();
        mNetworkMonitoringUtil = new NetworkMonitoringUtil(getApplicationContext());
        mNetworkMonitoringUtil.checkNetworkState();
        mNetworkMonitoringUtil.registerNetworkCallbackEvents();

        packageName = getPackageName();

        // Setup UncaughtException Handler
        CrashExceptionHandler crashExceptionHandler = new CrashExceptionHandler(getApplicationContext());
        // Applies to every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(crashExceptionHandler);

        // Observing the process lifecycle makes the onStart and onStop callbacks below fire when
        // the app as a whole enters or leaves the foreground, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log("onActivityCreated");
                // Paired with the removal in onActivityDestroyed, so the list holds activities
                // that have been created and not yet destroyed, which the screen receiver
                // finishes.
                lastCreatedActs.add(activity);
                registerPowerOffButtonPressReceiver();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log("onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log("onActivityResumed");
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log("onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log("onActivityStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Log("onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log("onActivityDestroyed");
                lastCreatedActs.remove(activity);
            }
        });
    }

    /**
     * Matches six screens by exact fully qualified class name, so a subclass or a moved class does
     * not match.
     */
    private boolean shouldFinishActivityAsOpenedFromPlayback(String currentActivityName) {
        return currentActivityName.equals("com.android.tv.torroza.ui.pin.tv.PinTvWindowActivity") ||
                currentActivityName.equals("com.android.tv.torroza.ui.search.SearchChannelListActivity") ||
                currentActivityName.equals("com.android.tv.torroza.ui.epg.EpgGridActivity") ||
                currentActivityName.equals("com.android.tv.torroza.ui.search.ChannelListActivity") ||
                currentActivityName.equals("com.android.tv.torroza.ui.epg.SingleEpgListActivity") ||
                currentActivityName.equals("com.android.tv.torroza.ui.player.PlayerMenuActivity")
                ;
    }

    /**
     * The runnable reposts itself after each check, so it repeats every 180 s until removed. Each
     * call replaces activityMonitorRunnable, and resetActivityMonitorTimer cancels only the
     * runnable from the latest call.
     */
    private void startActivityMonitor() {
        activityMonitorRunnable = new Runnable() {
            @Override
            public void run() {
                if (currentActivity != null) {
                    String currentActivityName = currentActivity.getClass().getName();
                    Log("currentActivityName = " + currentActivityName);
                    if (shouldFinishActivityAsOpenedFromPlayback(currentActivityName)) {
                        // Screens opened on top of playback are closed.
                        currentActivity.finish();
                    } else if (currentActivityName.equals(keepActivityName)) {
                        // startActivity is called on the application, not on an activity, so
                        // FLAG_ACTIVITY_NEW_TASK is needed. CLEAR_TOP brings an existing player
                        // forward and removes the activities above it.
                        Intent dongleCheckActivityIntent = new Intent(currentActivity, VlcVideoPlayerActivity.class);
                        dongleCheckActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dongleCheckActivityIntent);
                    }
                }
                // Reposted even when no activity has been resumed yet, so the loop keeps running.
                handler.postDelayed(this, defaultCheckInterval);
            }
        };
        handler.postDelayed(activityMonitorRunnable, defaultCheckInterval);
    }

    /**
     * Expects startActivityMonitor to have created the runnable. Each call moves the next check to
     * 180 s after this call, so calling it more often than every three minutes keeps the check
     * from ever running.
     */
    public void resetActivityMonitorTimer() {
        Log("resetActivityMonitorTimer");
        handler.removeCallbacks(activityMonitorRunnable);
        handler.postDelayed(activityMonitorRunnable, defaultCheckInterval);
    }

    private void registerPowerOffButtonPressReceiver() {
        Log("registerPowerOffButtonPressReceiver");
        if (powerOffReceiverRegistered) {
            return;
        }
        // React to screen on/off and unlock events
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strAction = intent.getAction();
                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                Log("myKM.inKeyguardRestrictedInputMode() = " + myKM.inKeyguardRestrictedInputMode());
                Log("Screen Action : " + strAction);
                if (strAction.equals(Intent.ACTION_USER_PRESENT) || strAction.equals(Intent.ACTION_SCREEN_OFF) || strAction.equals(Intent.ACTION_SCREEN_ON)) {
                    // SCREEN_OFF, or any of the three actions while the keyguard is shown, counts
                    // as locked. Only USER_PRESENT, or SCREEN_ON with no keyguard, reaches the
                    // unlock branch.
                    if (strAction.equals(Intent.ACTION_SCREEN_OFF) || myKM.inKeyguardRestrictedInputMode()) {
                        Log("Screen OFF :  LOCKED");
                        // On a TV without a network dongle, locking finishes every tracked
                        // activity. Other devices keep theirs.
                        if ((Utils.isTv(getTiViConConnectApp_instance()) && (!TorrozaDongleInit.getInstance(getTiViConConnectApp_instance()).isNetworkDongle()))) {
                            for (Activity mActivity : lastCreatedActs) {
                                mActivity.finish();
                            }
                        }
                    } else {
                        Log("Screen ON : UNLOCKED");
                        if (Utils.isTv(getTiViConConnectApp_instance())) {
                            // ProcessPhoenix restarts the whole app process on unlock, so on a TV
                            // the app relaunches from its default activity.
                            ProcessPhoenix.triggerRebirth(TiViConConnectApp_instance);
                            if (TorrozaDongleInit.getInstance(getTiViConConnectApp_instance()).isNetworkDongle()) {
                            }
                        } else {
                            try {
                                // Off a TV, only the player, single EPG, mobile channel list and
                                // player menu screens are finished, and then the shared player is
                                // destroyed. Any exception, including one from a null
                                // dongleObject, is caught and only logged.
                                for (Activity mActivity : lastCreatedActs) {
                                    if ((mActivity instanceof VlcVideoPlayerActivity || mActivity instanceof SingleEpgListActivity || mActivity instanceof MobileChannelListActivity || mActivity instanceof PlayerMenuActivity)
                                    ) {
                                        mActivity.finish();
                                    }
                                }
                                VlcVideoPlayerActivity.dongleObject.destroyPlayer();
                            } catch (Exception e) {
                                Log("DestroyError: " + e.getMessage());
                            }
                        }
                    }
                }
            }
        };
        // Registered on the application context, so the receiver is tied to the process rather
        // than to the activity whose creation triggered it.
        getApplicationContext().registerReceiver(mReceiver, filter);
        powerOffReceiverRegistered = true;
    }

    /**
     * Deletes only the entries directly inside the directory whose lowercased name ends in .zip,
     * .abs or .apk. Subdirectories are not entered. For example, "Update.APK" is deleted and
     * "data.json" is kept. A failed delete is only logged.
     */
    private void clearCacheDirFiles(File cacheDir) {
        Log("[clearCacheDirFiles] cacheDir: " + cacheDir.getAbsolutePath());
        if (cacheDir != null && cacheDir.isDirectory()) {
            File[] children = cacheDir.listFiles();
            if (children != null) {
                for (File file : children) {
                    String fn = file.getName().toLowerCase();
                    Log("[clearCacheDirFiles] " + file.getName() + " - " + fn);
                    if (fn.endsWith(".zip") || fn.endsWith(".abs") || fn.endsWith(".apk")) {
                        if (!file.delete()) {
                            Log("[clearCacheDirFiles] Failed to delete " + file.getAbsolutePath());
                        } else {
                            Log("[clearCacheDirFiles] Succeeded to delete " + file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Static list of activities created and not yet destroyed.
     */
    public static List<Activity> lastCreatedActs = new ArrayList<>();


    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        Log("LifecycleOwner onCreate");
        isInBackground = false;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        Log("LifecycleOwner onStart");
        isInBackground = false;
        // Runs each time the app comes to the foreground, so leftover archives and packages are
        // removed before they pile up.
        clearCacheDirFiles(getApplicationContext().getCacheDir());
        // Also checks the device-protected cache path for user 0 and skips it when that directory
        // does not exist.
        File DCIM = new File("/data/user_de/0/" + getApplicationContext().getPackageName() + "/cache");
        if (DCIM.exists()) {
            clearCacheDirFiles(DCIM);
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        Log("LifecycleOwner onResume");
        LogcatLogger.isLoggerActivated(getBaseContext());
        isInBackground = false;
        // Clearing the flag here means the next onStop disconnects the dongle service unless the
        // exit button sets the flag again first.
        isExitButtonPressed = false;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        Log("LifecycleOwner onPause");
        isInBackground = true;
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Fires when the whole app leaves the foreground. The service is reached through its
        // static reference, which is null when the service is not running, so the stop is skipped
        // in that case.
        DefaultLifecycleObserver.super.onStop(owner);Log("LifecycleOwner onStop" + " : " + isExitButtonPressed);
        isInBackground = true;
        if (isExitButtonPressed) {
            Log("We do not want to reset tuner service");
        } else {
            if (NetworkDongleConnectionService.mNetworkDongleConnectionService != null) {
                NetworkDongleConnectionService.mNetworkDongleConnectionService.requestDisconnect();
                NetworkDongleConnectionService.mNetworkDongleConnectionService.stopSelf();
            }
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        Log("LifecycleOwner onDestroy");
        isInBackground = true;
    }

    /**
     * DEBUG is false, so every Log call in this class is a no-op until that constant is changed.
     */
    private static void Log(String message) {
        if (DEBUG) android.util.Log.d(TAG, message);
    }
}
