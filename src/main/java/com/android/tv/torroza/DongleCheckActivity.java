/*
 * Runs the app's startup and then hosts its main menu. It connects to a TV dongle over USB or,
 * when none is attached, finds one on the local network. Dongle SDK callbacks report status
 * strings that update the loading text or open dialogs; a successful authentication starts a chain
 * of steps: dongle type and speed, chip-id pairing, optional server checks and customization,
 * online registration, region info, channel and bouquet lists, home-screen channels, and finally
 * the menu or the player. Each step calls the next directly or through a completion callback from
 * a helper class, and several failure paths show a dialog instead of continuing. Flags such as
 * openScanMenu, reloadMenu and needReAuthDongle are shared by steps, broadcasts and activity
 * results to decide whether the menu is built, rebuilt or held back.
 */
package com.android.tv.torroza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.android.tv.torroza.ads.BannerAdService;
import com.android.tv.torroza.crash.CrashExceptionHandler;
import com.android.tv.torroza.interfaces.FragmentChangeInterface;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.interfaces.NavigationStateListener;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.models.VariationDataModel;
import com.android.tv.torroza.recommendations.tv.model.MockBaseChannelsService;
import com.android.tv.torroza.recommendations.tv.model.MockDatabase;
import com.android.tv.torroza.recommendations.tv.model.RecommendationChannel;
import com.android.tv.torroza.recommendations.utils.TvProviderUtility;
import com.android.tv.torroza.services.CommandService;
import com.android.tv.torroza.services.KeepAliveService;
import com.android.tv.torroza.services.MessageService;
import com.android.tv.torroza.services.NetworkDongleConnectionService;
import com.android.tv.torroza.services.ReminderService;
import com.android.tv.torroza.services.TiViConAccessibilityService;
import com.android.tv.torroza.tv2smartMobile.MobileMainMenuFragment;
import com.android.tv.torroza.tv2smartMobile.settings.parental.MobileLockEditorActivity;
import com.android.tv.torroza.ui.apps.tv.ApplicationsFragment;
import com.android.tv.torroza.ui.apps.tv.HomeApplicationsFragment;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.BqRadioChannelGridFragment;
import com.android.tv.torroza.ui.channels.tv.BqTvChannelGridFragment;
import com.android.tv.torroza.ui.channels.tv.RadioChannelGridFragment;
import com.android.tv.torroza.ui.channels.tv.TvChannelGridFragment;
import com.android.tv.torroza.ui.epg.fragments.EpgGuideFragment;
import com.android.tv.torroza.ui.fav.tv.ChListEditorActivity;
import com.android.tv.torroza.ui.fragments.NavigationMenuFragment;
import com.android.tv.torroza.ui.fragments.NewUiHomeFragment;
import com.android.tv.torroza.ui.fragments.NewUiNavigationMenuFragment;
import com.android.tv.torroza.ui.menu.NewsFragment;
import com.android.tv.torroza.ui.menu.SettingsFragment;
import com.android.tv.torroza.ui.parental.tv.ParentalRatingActivity;
import com.android.tv.torroza.ui.pin.tv.PinWindowActivity;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.LCNConflictSearchActivity;
import com.android.tv.torroza.ui.scan.customers.ForceChannelSearchActivity;
import com.android.tv.torroza.ui.search.SearchMainMenuFragment;
import com.android.tv.torroza.ui.settings.AppSettingsActivity;
import com.android.tv.torroza.ui.settings.LockNewPinSetupActivity;
import com.android.tv.torroza.ui.updater.OnLineAPKInfo;
import com.android.tv.torroza.ui.updater.OnLineAPKInfoInterface;
import com.android.tv.torroza.ui.updater.OnLineDongleInfo;
import com.android.tv.torroza.ui.updater.OnLineDongleInfoDev;
import com.android.tv.torroza.ui.updater.OnLineDongleInfoInterface;
import com.android.tv.torroza.ui.updater.UpdateMenuActivity;
import com.android.tv.torroza.ui.vod.tv.fragments.VodFragment;
import com.android.tv.torroza.ui.vod.tv.fragments.VodPremiumFragment;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelListUpdater;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.CheckAOSPDevice;
import com.android.tv.torroza.utils.Constants;
import com.android.tv.torroza.utils.GlideApp;
import com.android.tv.torroza.utils.NetworkStateManager;
import com.android.tv.torroza.utils.SubnetDevices;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.utils.XMLParsers;
import com.android.tv.torroza.wms.GetCustomizationData;
import com.android.tv.torroza.wms.GetCustomizationDataInterface;
import com.android.tv.torroza.wms.RegisterDongleOnLine;
import com.android.tv.torroza.wms.RegisterDongleOnLineInterface;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.channelListModels.BinChannelList;
import com.android.tv.torroza.wms.models.channelListModels.BinChannelListInterface;
import com.android.tv.torroza.wms.models.customizationModels.CustomizationResponse;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.utils.ErrorCodes;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.stealthcopter.networktools.PortScan;
import com.stealthcopter.networktools.subnet.Device;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the callback interfaces of its helper classes so update checks, channel list loading,
 * customization download, online registration and the navigation menu all report back to this one
 * activity, which then picks the next step.
 */
public class DongleCheckActivity extends FragmentActivity
        implements
        OnLineAPKInfoInterface,
        OnLineDongleInfoInterface,
        NavigationStateListener,
        FragmentChangeInterface,
        NavigationMenuCallback,
        BinChannelListInterface,
        ChannelListUpdaterInterface,
        GetCustomizationDataInterface,
        RegisterDongleOnLineInterface {
    private static final String TAG = "DongleCheckActivity";
    private static final boolean DEBUG = false;

    /**
     * Set in onCreate to this instance; being public static, any class can reach the current
     * activity, its context and its fragment manager without a reference being handed over.
     * restartApplication and the TV provider task use dongleCtx.
     */
    public static Activity activity;
    public static Context dongleCtx;
    public static FragmentManager fragmentManager;
    /**
     * Shared parser that turns the dongle's XML strings, such as the about info and the customer
     * variation, into model objects.
     */
    private final XMLParsers mXmlParsers = XMLParsers.getInstance();
    /**
     * IP addresses of local devices that passed checkNetworkDeviceIsNetworkDongle in the latest
     * scan, sorted once the scan ends; tryToConnectNetworkDongle walks it using
     * networkDongleListId.
     */
    private final ArrayList<String> networkDonglesList = new ArrayList<>();
    private TextView loadingTextView;
    /**
     * Most dialog methods store their dialog here so hideInfoAlertDialog can close it; creating a
     * new one replaces the reference.
     */
    private AlertDialog mAlertDialog;
    /**
     * Kept apart from mAlertDialog so the re-authentication notice is not closed by
     * hideInfoAlertDialog; only hideReAuthInfoDialog dismisses it.
     */
    private AlertDialog mReAuthAlertDialog;
    /**
     * Cleared when the dongle firmware upgrade starts; while false, onBackPressed does nothing at
     * all.
     */
    private boolean canPressBack = true;
    /**
     * Set by reInitCommunication after it destroys a stale dongle object in the background. While
     * true, step3GetRegionInformation only closes the re-auth dialog and does not go on to
     * channels. Cleared in hideReAuthInfoDialog when that dialog was showing.
     */
    private boolean needReAuthDongle = false;
    /**
     * True while a scan activity launched from here is open. It holds back openMainMenu's menu
     * building, step3GetRegionInformation, step6PrepareOpenMenu and checkOpenScanMenu.
     * onActivityResult clears it for every returning activity.
     */
    private boolean openScanMenu = false;
    /**
     * Set once openMainMenu has run; onResume restarts the banner ad service only after that.
     */
    private boolean openMainMenu = false;
    /**
     * Set while developer settings are being opened for the ADB warning; onPause then finishes the
     * whole task, so leaving for that screen closes the app.
     */
    private boolean isFailedAdbOpen = false;
    /**
     * True while the EPG guide is the content chosen last; onKeyDown forwards keys to the guide
     * only then.
     */
    private boolean isEPGFragmentPresent = false;
    /**
     * Follows the dongle authentication status; when the player or welcome activity returns with
     * result 1, the menu is opened only if this is true, otherwise communication starts again.
     */
    private boolean isAuthenticationOK = false;
    /**
     * While true, a CMD_NETWORK_DONGLE_DISCONNECTED broadcast is ignored, so a disconnect expected
     * during an update, reset or reconnect attempt does not open another reconnect dialog.
     */
    public boolean resetAppInProgress = false;

    /**
     * SDK handle obtained in initDongleCommunication; it is null before that and right after
     * reInitCommunication destroys it.
     */
    private TorrozaDongleInit dongleObject;
    private AppSettings mAppSettings;
    /**
     * Parsed dongle facts plus customization flags; its customer id decides many branches below.
     * Replaced in getDongleInformation, in the SDK-mismatch branch and in onResume.
     */
    private DongleSessionInfo mDongleSessionInfo;
    private ChannelListManager mChannelListManager;
    private ChannelListUpdater mChannelListUpdater;
    /**
     * Kept so restartApplication and onDestroy stop the same services that were started; all but
     * the network service intent are built in startBackgroundServices, that one in onCreate.
     */
    private Intent bannerAdServiceIntent;
    private Intent reminderServiceIntent;
    private Intent messageServiceIntent;
    private Intent commandsServiceIntent;
    private Intent networkDongleConnectionServiceIntent;
    private Intent keepAliveServiceIntent;
    private LinearLayout bootInfoLL;
    private ImageView companyLogoIV;
    private ImageView customerLogoIV;

    /**
     * Matched against the device of each USB attach and detach broadcast, so the receivers react
     * only to this one vendor and product pair.
     */
    public static final int VENDOR_ID = 1026;
    public static final int PRODUCT_ID = 28931;
    /**
     * Read from the launching intent; when true the player gets the channel passed under
     * VLC_CURRENT_CHANNEL instead of one chosen per customer id.
     */
    private boolean directPlay = false;
    /**
     * Tracks only mUsbDetachReceiver, registered in onCreate; unregisterDeAttachReceiver checks
     * and clears it so that receiver is unregistered at most once.
     */
    private boolean isUsbAttachReceiverRegistered = true;
    /**
     * Lets the delayed start in onStart call reInitCommunication only once per activity instance.
     */
    private boolean isMissBootCompleteFlag = true;
    private ChannelCard currentChannel;
    /**
     * Intent extra key for the ChannelCard handed to the player activity and read back from a
     * directPlay launch intent.
     */
    public static final String VLC_CURRENT_CHANNEL = "VLC_CURRENT_CHANNEL";
    public static final String VLC_CURRENT_CHANNEL_EVENT = "VLC_CURRENT_CHANNEL_EVENT";
    public static final String VLC_EXE_COMMAND = "VLC_EXE_COMMAND";
    private SearchMainMenuFragment searchFragment;
    private NavigationMenuFragment navigationMenuFragment;
    /**
     * switchFragment keeps at most the TV or the radio pair of grid references set; any non-null
     * one makes onKeyDown treat digit keys as a channel number.
     */
    private TvChannelGridFragment tvChannelGridFragment;
    private BqTvChannelGridFragment bqTvChannelGridFragment;
    private RadioChannelGridFragment radioChannelGridFragment;
    private BqRadioChannelGridFragment bqRadioChannelGridFragment;
    private EpgGuideFragment epgFragment;
    private MobileMainMenuFragment mobileMainMenuFragment;
    /**
     * Title of the selected menu entry, compared with the Constants titles; null until
     * openMainMenu or switchFragment sets it.
     */
    private String currentSelectedFragment;
    /**
     * Mirrors the last navMenuToggle call so onStop can close an open menu.
     */
    private boolean isNavMenuOpen = false;
    private FrameLayout navMenuFrameLayout;
    private NewUiNavigationMenuFragment newUiNavigationMenuFragment;
    public static FrameLayout mainContentFrameLayout;
    public static FrameLayout fragment;
    public static FrameLayout epgDescLayout;
    public static FrameLayout epgPIGLayout;

    /**
     * Index of the next entry of networkDonglesList to try; reset to 0 by each new scan.
     */
    private int networkDongleListId = 0;
    /**
     * Number of the next reconnect attempt shown in displayTryToReconnect; back to 1 after a
     * successful reconnect.
     */
    private int tryToConnectToNetworkDongle = 1;

    /**
     * LiveData hands a new observer the current value at once, which is not a change;
     * getAndSet(false) lets the observer skip exactly that first call.
     */
    final AtomicBoolean isFirstTimeNetworkStatusLiveData = new AtomicBoolean(true);
    /**
     * Connectivity stream from NetworkStateManager; observed forever from startBackgroundServices
     * and detached in onDestroy.
     */
    private final LiveData<Boolean> networkStatusLiveData = NetworkStateManager.getInstance().getNetworkConnectivityStatus();
    private androidx.lifecycle.Observer<Boolean> networkStatusObserver;
    /**
     * A single background thread, so the speed test and the TV provider updates run one after
     * another off the main thread. onDestroy shuts it down, and both submitters return early once
     * it is shut down.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Despite its name this handler is bound to the main looper: posting to it moves work back
     * onto the UI thread.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());
    /**
     * Views found in onCreate and kept in public statics so code outside this class can reach
     * them; txtLcn also shows the digits typed for a channel number.
     */
    public static TextView txtLcn = null;
    public static ImageView imgViewAd = null;
    public static TextView item_name, item_description, item_time;
    public static ImageView item_poster;
    public static TextView epg_name, epg_description, epg_chNumber, epg_time, epg_event_title;
    public static ImageView epg_poster;
    public static ImageView btnExit;
    public static TextView txtTitle = null;
    public static TextView txtDesc = null;
    public static Button btnClick = null;
    public static RelativeLayout rlCustomAd;
    /**
     * A speed test below 15 Mbps opens displaySpeedIsToSlow; 200 is the package count passed to
     * getSpeedTestMbps.
     */
    public static final int MINIMUM_NETWORK_DONGLE_SPEED_MBPS = 15;
    public static final int NETWORK_DONGLE_SPEED_PACKAGES = 200;

    /**
     * Makes step6PrepareOpenMenu rebuild the menu even when one exists; openMainMenu clears it
     * again.
     */
    private boolean reloadMenu = false;

    /**
     * Registered with LocalBroadcastManager for the action CMD_VIDEO_PLAYER_MENU and dispatches on
     * the CMD string extra; commands not listed below have no effect.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getStringExtra("CMD");
            switch (cmd) {
                // A new channel list re-runs the chain from customization on, and reloadMenu makes
                // its last step rebuild the menu instead of leaving the existing one.
                case "CMD_PLAYER_UPDATE_CHANNEL_LIST":
                    reloadMenu = true;
                    displayConfigurationUpdateFromCustomization();
                    break;
                case "CMD_OTAFW_SEND_STBMODE":
                    // OTA mode is 1 when the stored STB mode is MODE_SAT and 0 for any other mode;
                    // the build dates and APK sequence come from Utils, while the STB sequence is
                    // always sent as 0.
                    boolean stbModeBoolean = mAppSettings.getStbMode()
                            .contentEquals("MODE_SAT");
                    int otaMode = stbModeBoolean ? 1 : 0;
                    int apkBuildDate = Utils.extractAPKBuildDate();
                    int apkBuildSeqNum = Utils.extractAPKBuildSeq();
                    int stbBuildDate = Utils.extractSTBBuildDate();
                    int stbBuildSeqNum = 0;
                    Log("sendOTAModeNVersions() = " +
                            "otaMode: " + otaMode +
                            ", apkBuildDate: " + apkBuildDate +
                            ", apkBuildSeqNum: " + apkBuildSeqNum +
                            ", stbBuildDate: " + stbBuildDate +
                            ", stbBuildSeqNum: " + stbBuildSeqNum);
                    dongleObject.sendOTAModeNVersions(otaMode, apkBuildDate, apkBuildSeqNum, stbBuildDate, stbBuildSeqNum);
                    break;
                // After a network dongle update, successful or not, the connection service is
                // stopped and resetAppInProgress set, so the disconnect that follows is not
                // handled as a connection loss.
                case "CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_SUCCESS":
                    resetAppInProgress = true;
                    if (dongleObject.isNetworkDongle() && Utils.isServiceRunning(NetworkDongleConnectionService.class)) {
                        Log("Stopping NetworkDongleConnectionService");
                        stopService(networkDongleConnectionServiceIntent);
                    }
                    break;
                case "CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_FAILURE":
                    resetAppInProgress = true;
                    if (dongleObject.isNetworkDongle() && Utils.isServiceRunning(NetworkDongleConnectionService.class)) {
                        Log("Stopping NetworkDongleConnectionService");
                        stopService(networkDongleConnectionServiceIntent);
                    }
                    break;
                // An unexpected disconnect opens the reconnect dialog unless a reset or restart is
                // already under way.
                case "CMD_NETWORK_DONGLE_DISCONNECTED":
                    if (!resetAppInProgress) {
                        displayTryToReconnect();
                    }
                    break;
            }
        }
    };

    /**
     * Only the declared dongle counts; its arrival updates the loading text and closes the current
     * general dialog, such as the removed-dongle notice.
     */
    private final BroadcastReceiver mUsbAttachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null
                        && device.getVendorId() == VENDOR_ID
                        && device.getProductId() == PRODUCT_ID
                ) {
                    Log("mUsbAttachReceiver");
                    loadingTextView.setText(getString(R.string.string_app_dongle_check_activity_usb_device_atteched));
                    hideInfoAlertDialog();
                }
            }
        }
    };

    /**
     * Reacts only to the declared dongle being unplugged.
     */
    private final BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null
                        && device.getVendorId() == VENDOR_ID
                        && device.getProductId() == PRODUCT_ID
                ) {
                    Log("mUsbDetachReceiver");
                    loadingTextView.setText(R.string.string_app_dongle_check_activity_usb_device_detached);
                    // Unregisters itself so later detaches are not reported again; a network
                    // dongle has no USB link to lose, so only a USB dongle gets the 5 second
                    // removed notice.
                    unregisterDeAttachReceiver();
                    if (!dongleObject.isNetworkDongle()) {
                        displayDongleHasBeenRemoved(5000);
                    }
                }
            }
        }
    };

    /**
     * Non-cancelable notice with a countdown on its OK button. Pressing OK closes the task right
     * away; letting the countdown run out first drops the stored customization and session
     * customization, then exits through exitAndCleanUp.
     */
    private void displayDongleHasBeenRemoved(int AUTO_DISMISS_MILLIS) {
        Log("displayDongleHasBeenRemoved : " + AUTO_DISMISS_MILLIS);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_dongle_removed_from_stb);
        builder.setMessage(R.string.string_app_dongle_check_activity_dongle_connection);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
            hideInfoAlertDialog();
            forceAppClose();
        });

        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                // Ticks every 100 ms and labels the button with the whole seconds left plus one:
                // with 5000 ms, 4950 ms left shows (5) and 900 ms left shows (1), so the label
                // never reads (0).
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        // Acts only while the dialog is still up; if a button or
                        // hideInfoAlertDialog already closed it, the timer ends quietly.
                        if (((AlertDialog) dialog).isShowing()) {
                            mChannelListManager.removeApkCustomization();
                            mDongleSessionInfo.cleanCustomizationData();
                            hideInfoAlertDialog();
                            exitAndCleanUp();
                        }
                    }
                }.start();
            }
        });
        // Nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }


    /**
     * Each of these checks compares the session's customer id with one fixed id; together they
     * pick the scan, welcome, playback and menu behaviour below.
     */
    private boolean isIMCLBuyer() {
        return (mDongleSessionInfo.getDongleCustomerId() == 113);
    }

    private boolean isBLINCASTBuyer() {
        return (mDongleSessionInfo.getDongleCustomerId() == 163);
    }

    private boolean isTurkSatBuyer() {
        return (mDongleSessionInfo.getDongleCustomerId() == 117);
    }

    private boolean isDigiQuestBuyer() {
        return (mDongleSessionInfo.getDongleCustomerId() == 30);
    }

    private boolean isCableVisionBuyer() {
        return (mDongleSessionInfo.getDongleCustomerId() == 130);
    }

    private boolean isRcnUsaBuyer() {
        return (mDongleSessionInfo.getDongleCustomerId() == 184);
    }

    private boolean isYouCastBuyer() {
        return (mDongleSessionInfo.getDongleCustomerId() == 161);
    }

    /**
     * Clears the channel, OTT, IPTV and bouquet lists and sets the stored list version to 0 and
     * the last channel to null, so the next list fetch starts from nothing. Does nothing without a
     * channel list manager.
     */
    private void clearChannelListDB() {
        Log("clearChannelListDB");
        if (mChannelListManager != null) {
            mAppSettings.setChannelListVersion(0);
            mAppSettings.saveLastChannel(null);
            mChannelListManager.removeChannelList();
            mChannelListManager.removeOTTChannelList();
            mChannelListManager.removeIPTVChannelList();
            mChannelListManager.removeBouquetsList();
        }
    }

    private void resetAppSettingsToDefault() {
        mAppSettings.resetToDefaults();
    }

    /**
     * Stops each running service whose intent this instance created, releases the dongle, then
     * asks ProcessPhoenix to start the app in a fresh process. A service running without an intent
     * set here is skipped by the null checks.
     */
    private void restartApplication() {
        Log("restartApplication");
        if (mDongleSessionInfo.isAdvertEnabled() && mAppSettings.isShowAds()) {
            if (Utils.isServiceRunning(BannerAdService.class)) {
                Log("Stopping BannerAdService");
                if (bannerAdServiceIntent != null) {
                    stopService(bannerAdServiceIntent);
                }
            }
        }
        if (Utils.isServiceRunning(ReminderService.class)) {
            Log("Stopping ReminderService");
            if (reminderServiceIntent != null) {
                stopService(reminderServiceIntent);
            }
        }
        if (Utils.isServiceRunning(MessageService.class)) {
            Log("Stopping MessageService");
            if (messageServiceIntent != null) {
                stopService(messageServiceIntent);
            }
        }
        if (Utils.isServiceRunning(CommandService.class)) {
            Log("Stopping CommandService");
            if (commandsServiceIntent != null) {
                stopService(commandsServiceIntent);
            }
        }
        if (Utils.isServiceRunning(NetworkDongleConnectionService.class)) {
            Log("Stopping NetworkDongleConnectionService");
            if (networkDongleConnectionServiceIntent != null) {
                stopService(networkDongleConnectionServiceIntent);
            }
        }
        if (Utils.isServiceRunning(KeepAliveService.class)) {
            Log("Stopping KeepAliveService");
            if (keepAliveServiceIntent != null) {
                stopService(keepAliveServiceIntent);
            }
        }
        if (dongleObject != null) {
            dongleObject.destroy();
        }
        // The rebirth is posted 2000 ms later, after the stop requests and the dongle release
        // above have been issued.
        Handler handler = new Handler();
        handler.postDelayed(() -> ProcessPhoenix.triggerRebirth(dongleCtx), 2000);
    }

    /**
     * Asks the user to turn off ADB debugging. isFailedAdbOpen is set first, so when developer
     * settings come to the front, onPause finishes the task; if that screen cannot be opened, the
     * flag is cleared again and manual instructions are shown instead.
     */
    private void displayFailedAdbDebug() {
        Log("displayFailedAdbDebug");
        isFailedAdbOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_failed_adb_debug_msg_title);
        builder.setMessage(R.string.string_app_dongle_check_activity_failed_adb_debug_msg_desc);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.open_menu, (dialog1, which) -> {
            try {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            } catch (SecurityException | ActivityNotFoundException e) {
                isFailedAdbOpen = false;
                displayFailedAdbPermission();
            }
        });
        builder.setNegativeButton(R.string.exit, (dialog1, which) -> {
            hideInfoAlertDialog();
            finishAffinity();
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Fallback when developer settings cannot be launched: a toast plus a non-cancelable dialog
     * with manual steps whose only button closes the task.
     */
    private void displayFailedAdbPermission() {
        Log("displayFailedAdbPermission");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("Development settings are not accessible. To disable ADB debugging manually on your device:\n\n"
                + "1. Go to Settings.\n"
                + "2. Scroll down and select 'Device Preferences'.\n"
                + "3. Scroll down and select 'Developer options'.\n"
                + "4. Disable 'USB debugging'.");
        builder.setPositiveButton(R.string.exit, (dialog1, which) -> {
            hideInfoAlertDialog();
            finishAffinity();
        });
        Toast.makeText(this, "Development settings not accessible. Please disable ADB debugging manually.", Toast.LENGTH_LONG).show();
        builder.setCancelable(false);
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Returns early while another general dialog is showing, so this reminder never covers it.
     * Positive turns the reminder off for good, negative only dismisses, neutral opens system
     * settings and closes the task.
     */
    private void displayAccessibilitySettings() {
        Log("displayAccessibilitySettings");
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_accessbility_msg_title);
        builder.setMessage(R.string.string_app_dongle_check_activity_accessbility_msg_desc);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.string_app_dongle_check_activity_accessibility_button_3, (dialog, which) -> {
            mAppSettings.setAccessibilityReminder(false);
            hideInfoAlertDialog();
        });
        builder.setNegativeButton(R.string.string_app_dongle_check_activity_accessibility_button_2, (dialog, which) -> {
            hideInfoAlertDialog();
        });
        builder.setNeutralButton(R.string.string_app_dongle_check_activity_accessibility_button_1, (dialog, which) -> {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
            hideInfoAlertDialog();
            finishAffinity();
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Customer id 220 skips the notice; every other customer sees it for 5 seconds. Playback is
     * posted 10 ms later in both cases, so the notice is already up when the player starts.
     */
    private void displayPlayerWillStartInfo() {
        Log("displayPlayerWillStartInfo");
        if (!isVyzionTurkey()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.string_app_dongle_check_activity_playback_msg_title);
            builder.setMessage(R.string.string_app_dongle_check_activity_playback_msg_desc);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            if (!isFinishing()) {
                mAlertDialog = builder.create();
                mAlertDialog.show();
            }
            Handler handler = new Handler();
            handler.postDelayed(this::hideInfoAlertDialog, 5000);
        }
        Handler handler = new Handler();
        handler.postDelayed(this::startChannelPlay, 10);
    }

    /**
     * Shows a short notice, then 500 ms later closes it and restarts the chain at
     * step1GetCustomizationData, which continues through registration and region info to the
     * channel lists.
     */
    private void displayConfigurationUpdateFromCustomization() {
        Log("displayConfigurationUpdateFromCustomization");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_playback_msg_title);
        builder.setMessage("Getting new configuration from the server...");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            hideInfoAlertDialog();
            step1GetCustomizationData();
        }, 500);

    }

    /**
     * Used for a USB dongle reset: after 4 seconds the notice closes and the task finishes, while
     * the dongle resets.
     */
    private void displayFactoryResetInfo() {
        Log("displayFactoryResetInfo");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_factory_msg_title);
        builder.setMessage(R.string.string_app_dongle_check_activity_factory_msg_desc);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            hideInfoAlertDialog();
            finishAffinity();
        }, 4000);
    }

    /**
     * Yes opens the update menu with request code 6, so its outcome is handled in the requestCode
     * 6 branch of onActivityResult; No returns focus to the navigation menu.
     */
    private void displayOpenUpdateMenu() {
        Log("displayOpenUpdateMenu");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.string_app_dongle_check_activity_dongle_fw_update_title));
        builder.setMessage(getString(R.string.string_app_dongle_check_activity_dongle_fw_update_desc));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            Intent intent = new Intent(this, UpdateMenuActivity.class);
            intent.putExtra("forceOnLine", true);
            intent.putExtra("updateType", UpdateDataModel.TYPE_DONGLE_FW);
            startActivityForResult(intent, 6);
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            hideInfoAlertDialog();
            navMenuToggle(true);
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Yes tries three targets in turn and keeps the first one some installed app resolves; if the
     * last one cannot be opened either, startActivity throws and a failure toast is shown.
     */
    private void displayPlayStoreMenu() {
        Log("displayPlayStoreMenu");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.string_app_dongle_check_activity_dongle_apk_update_title));
        builder.setMessage(getString(R.string.string_app_dongle_check_activity_dongle_apk_update_desc));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Playstore
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                // Amazon
                if (intent.resolveActivity(getPackageManager()) == null)
                    intent.setData(Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + getPackageName()));
                // Browser
                if (intent.resolveActivity(getPackageManager()) == null)
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, R.string.string_app_menu_home_apps_install_fail, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            hideInfoAlertDialog();
            navMenuToggle(true);
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }

    }

    /**
     * Kept in mReAuthAlertDialog and shown without an isFinishing check; it stays up until a
     * status callback or step3GetRegionInformation calls hideReAuthInfoDialog.
     */
    private void displayReAuthInfo() {
        Log("displayReAuthInfo");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.information));
        builder.setMessage(getString(R.string.string_app_dongle_check_activity_authenticating_with_dongle));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);

        mReAuthAlertDialog = builder.create();
        mReAuthAlertDialog.show();
    }

    /**
     * Gets the SDK singleton and installs a listener that turns SDK status strings into loading
     * text, dialogs and the next startup step. onStart reaches this through reInitCommunication on
     * every start, and each call installs a new listener.
     */
    void initDongleCommunication() {
        Log("initDongleCommunication");
        try {
            dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
            dongleObject.setCustomObjectListener(new TorroZaDongleInitListener() {
                @Override
                public void onDongleCommunicationStatus(String status) {
                    // The dongle info and customization are reparsed before each status is
                    // handled, so mDongleSessionInfo is current in every branch below.
                    Log("onDongleCommunicationStatus " + status);
                    getDongleInformation();
                    switch (status) {
                        // No USB dongle: falls back to a network dongle, first the stored IP, then
                        // a subnet scan.
                        case "MSG_COMMUNICATION_FAILED_USB_NOT_EXIST":
                            loadingTextView.setText(R.string.string_app_activity_dongle_check_cannot_find_the_device);
                            connectToNetworkDongle();
                            break;
                        case "MSG_COMMUNICATION_DISPLAY_FACTORY_DEFAULT_WARN":
                            displayFactoryDefaultWarn();
                            break;
                        case "MSG_COMMUNICATION_SUCCESS_USB_EXIST":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_usb_dongle_exist);
                            break;
                        case "MSG_COMMUNICATION_AUTH_FAILED":
                            isAuthenticationOK = false;
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_authentication_failed);
                            hideReAuthInfoDialog();
                            displayPopupAuthFailed();
                            break;
                        // Authenticated: the startup chain begins with stepCheckDongleType.
                        case "MSG_COMMUNICATION_SUCCESS":
                            hideReAuthInfoDialog();
                            isAuthenticationOK = true;
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_dongle_information);
                            stepCheckDongleType();
                            break;
                        // The chosen network dongle is taken by someone else: it is dropped as
                        // default and the next address from the scan list is tried.
                        case "COMMUNICATION_PERMISSION_DONGLE_OCCUPIED":
                            mAppSettings.setDefaultNetworkDongleIp(null);
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_communication_permission_dongle_occupied);
                            tryToConnectNetworkDongle();
                            break;
                        default:
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_communication_not_okay);
                            hideReAuthInfoDialog();
                            break;
                    }
                }

                @Override
                public void onDongleCommunicationStatusHelpText(byte[] bytes) {

                }

                @Override
                public void onDongleCommunicationStatusHelpText(String status) {
                    Log("onDongleCommunicationStatusHelpText: " + status);
                    switch (status) {
                        // The SDK service is running; USB communication starts, and its outcome
                        // arrives later through onDongleCommunicationStatus.
                        case "MSG_COMMUNICATION_SUCCESS_DONGLE_SERVICE_STARTED":
                            dongleObject.initUsbDongleCommunication();
                            break;
                        case "MSG_COMMUNICATION_FAILED_ANDROID_EMULATOR":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_failed_app_can_not_run_on_emulator);
                            break;
                        case "MSG_COMMUNICATION_FAILED_ANDROID_ROOT":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_failed_google_tv_certifiacate);
                            break;
                        case "MSG_COMMUNICATION_FAILED_HDCP_UNPLUG":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_unplugged_not_okay);
                            break;
                        case "MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_error_connection_exception);
                            break;
                        case "MSG_COMMUNICATION_FAILED_HDCP_VERSION":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_failed_android_tv_certifiacate_with_hdcp);
                            displayHdcpError(getString(R.string.string_app_dongle_check_activity_failed_android_tv_certifiacate_with_hdcp));
                            break;
                        case "MSG_COMMUNICATION_SUCCESS_DONGLE_ATTACHED":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_dongle_connected);
                            mAppSettings.setDongleConnected(true);
                            break;
                        case "MSG_COMMUNICATION_SUCCESS_HDCP":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_hdcp_ok);
                            break;
                        case "MSG_COMMUNICATION_AUTH_START":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_authenticating_with_dongle);
                            break;
                        case "MSG_COMMUNICATION_FAILED_DONGLE_REMOVED":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_dongle_disconnected);
                            break;
                        case "MSG_COMMUNICATION_FAILED_GET_DONGLE_INFO":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_getting_dongle_information_not_okay);
                            break;
                        case "COMMUNICATION_PERMISSION_ERROR":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_error_android_permission);
                            break;
                        case "MSG_COMMUNICATION_FAILED_ADB_DEBUG":
                            displayFailedAdbDebug();
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_turn_off_debugging_mode);
                            break;
                        // The lost-communication dialog appears only once the navigation menu
                        // exists; during startup just the loading text changes.
                        case "MSG_COMMUNICATION_FAILED":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_error_reconnect_dongle);
                            hideReAuthInfoDialog();
                            if (navigationMenuFragment != null) {
                                displayCommunicationLost();
                            }
                            break;
                        case "MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED":
                            loadingTextView.setText(getString(R.string.string_app_dongle_check_activity_failed_hw_expired, mDongleSessionInfo.getDongleHwType()));
                            break;
                        case "MSG_COMMUNICATION_FAILED_SDK_NOT_MATCH":
                            // The version text is the software version without its first 4
                            // characters, a dot, then protocol and variant: software XXXX1.20,
                            // protocol 5 and variant a give 1.20.5a.
                            mDongleSessionInfo = mXmlParsers.parseAboutDongle(dongleObject.getAboutDongleInfo());
                            String hwVersion = mDongleSessionInfo.getDongleHwType();
                            String swVersion = mDongleSessionInfo.getDongleSwVersion().substring(4).concat("." + mDongleSessionInfo.getDongleUsbProtocol() + mDongleSessionInfo.getDongleUsbProtocolVariant());
                            loadingTextView.setText(getString(R.string.string_app_dongle_check_activity_failed_wrong_hw, mDongleSessionInfo.getDongleChipId(), hwVersion, swVersion));
                            break;
                        // The USB crash text shows first, then the lost-communication dialog opens
                        // 1 second later.
                        case "MSG_COMMUNICATION_FAILED_USB_ERROR":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_failed_hw_usb_crash);
                            Handler handler = new Handler();
                            handler.postDelayed(DongleCheckActivity.this::displayCommunicationLost, 1000);
                            break;
                        case "MSG_COMMUNICATION_CHECKING_SECURITY":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_security_check);
                            break;
                        case "MSG_COMMUNICATION_NO_HDMI_CONNECTED":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_hdmi_not_connected);
                            break;
                    }
                }

                @Override
                public void onGetBouquetListXml(String s) {

                }

                @Override
                public void onGetChannelListXml(String s) {

                }

                @Override
                public void onGetSignalStatus(String s) {

                }

                @Override
                public void onGetAboutDongleXml(String s) {

                }

                // A successful dongle upgrade finishes the task; a failed one only changes the
                // loading text.
                @Override
                public void onDongleUpgradeStatus(String status) {
                    Log("onDongleUpgradeStatus: " + status);
                    switch (status) {
                        case "MSG_UPGRADE_DONGLE_SUCCESS":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_dongle_update_success);
                            finishAffinity();
                            break;
                        case "MSG_UPGRADE_DONGLE_FAILED":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_update_dongle_failed);
                            break;
                    }
                }

                @Override
                public void onUpgradeStatus(String status, String msg) {

                }

                @Override
                public void onSwitchChannel(String s) {

                }

                @Override
                public void onDongleUpgradeStatusHelpText(String status) {
                    // The raw status string is shown first and replaced by a translated text for
                    // the four known values.
                    Log("onDongleUpgradeStatusHelpText: " + status);
                    loadingTextView.setText(status);
                    switch (status) {
                        case "MSG_UPGRADE_DONGLE_FOUND_NEW_FW":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_found_new_dongle_firmware);
                            break;
                        case "MSG_UPGRADE_DONGLE_FW_START":
                            // From here on back presses are ignored.
                            canPressBack = false;
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_new_firmware_for_dongle);
                            break;
                        case "MSG_UPGRADE_DONGLE_FW_IS_UP_TO_DATE":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_dongle_firmware_up_to_date);
                            break;
                        case "MSG_UPGRADE_DONGLE_FW_NEWER_THEN_SDK":
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_firmware_in_dongle_is_new);
                            displayOldFirmwareWarn();
                            break;
                    }
                }

                @Override
                public void onUpgradeStatusHelpText(String status) {

                }

                @Override
                public void onGetChannelInfoXml(String s) {

                }

                @Override
                public void onGetChannelExtInfoXml(String s) {

                }

                @Override
                public void onGetChannelEpgXml(String s) {

                }

                @Override
                public void onGetChannelBouquetListXml(String s) {

                }

                @Override
                public void onGetScanResultXml(String s, String s1) {

                }

                @Override
                public void onDongleGetIntegerData(String commandName, int intParam1, String strParam1) {
                    Log("onDongleGetIntegerData: commandName = " + commandName + " intParam1 = " + intParam1 + " strParam1 = " + strParam1);
                }
            });
        } catch (IllegalStateException e) {
            Log("dongleObject is IllegalState, restart APK");
            Log(e.getMessage());
            if (dongleObject != null && !dongleObject.isNetworkDongle()) {
                displayDongleHasBeenRemoved(4000);
            }
        } catch (NullPointerException e) {
            Log("dongleObject is NULL, restart APK");
            Log(e.getMessage());
            if (dongleObject != null && !dongleObject.isNetworkDongle()) {
                displayDongleHasBeenRemoved(4000);
            }
        }

    }

    /**
     * Restart closes the app; factory reset wipes dongle and app data. The countdown runs on the
     * factory reset button, so if nobody answers within 5 seconds the factory reset is carried
     * out.
     */
    private void displayPopupAuthFailed() {
        Log("displayPopupAuthFailed");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_authentication_failed);
        builder.setMessage(R.string.string_app_dongle_check_activity_signal_connection);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.string_app_dongle_check_activity_restart, (dialog1, which) -> {
            Toast.makeText(getApplicationContext(), R.string.string_app_dongle_check_activity_exit, Toast.LENGTH_LONG).show();
            if (((AlertDialog) dialog1).isShowing()) {
                hideInfoAlertDialog();
                finishAffinity();
                forceAppClose();
            }
        });
        builder.setNeutralButton(R.string.string_app_dongle_check_activity_factory_reset, (dialog1, which) -> {
            Toast.makeText(getApplicationContext(), R.string.string_app_dongle_check_activity_factory_resetting, Toast.LENGTH_LONG).show();
            factoryResetDongleAndApp(1000);
        });
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            private static final int AUTO_DISMISS_MILLIS = 5000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                final CharSequence positiveButtonText = defaultButton.getText();
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        if (((AlertDialog) dialog).isShowing()) {
                            hideInfoAlertDialog();
                            Toast.makeText(getApplicationContext(), R.string.string_app_dongle_check_activity_factory_resetting, Toast.LENGTH_LONG).show();
                            factoryResetDongleAndApp(1000);
                        }
                    }
                }.start();
            }
        });
        if (!isFinishing()) {
            mAlertDialog.show();
            // Focus starts on the factory reset button, the one carrying the countdown.
            mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).requestFocus();
        }
    }

    /**
     * Both OK and the 5 second timeout reboot the dongle and close the task; there is no choice to
     * stay in the app.
     */
    private void displayCommunicationLost() {
        Log("displayCommunicationLost");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_dialog_communication_title);
        builder.setMessage(R.string.string_app_dongle_check_activity_dialog_lost_con_desc);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dongleObject.rebootDongle();
            hideInfoAlertDialog();
            finishAffinity();
            forceAppClose();
        });
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            private static final int AUTO_DISMISS_MILLIS = 5000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        if (((AlertDialog) dialog).isShowing()) {
                            dongleObject.rebootDongle();
                            hideInfoAlertDialog();
                            finishAffinity();
                            forceAppClose();
                        }
                    }
                }.start();
            }
        });
        if (!isFinishing()) {
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Same flow as displayCommunicationLost, shown with the USB crash message instead.
     */
    private void displayUsbCommunicationError() {
        Log("displayUsbCommunicationError");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_dialog_communication_title);
        builder.setMessage(R.string.string_app_dongle_check_activity_failed_hw_usb_crash);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dongleObject.rebootDongle();
            hideInfoAlertDialog();
            finishAffinity();
            forceAppClose();
        });
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            private static final int AUTO_DISMISS_MILLIS = 5000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        if (((AlertDialog) dialog).isShowing()) {
                            dongleObject.rebootDongle();
                            hideInfoAlertDialog();
                            finishAffinity();
                            forceAppClose();
                        }
                    }
                }.start();
            }
        });
        if (!isFinishing()) {
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Shown through builder.show() and not kept in mAlertDialog, so hideInfoAlertDialog elsewhere
     * does not close it; the dialog stays cancelable and its single button exits.
     */
    private void displayOldFirmwareWarn() {
        Log("displayOldFirmwareWarn");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_old_apk);
        builder.setMessage(R.string.string_app_dongle_check_activity_use_latest_apk);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.string_app_dongle_check_activity_exit, (dialog1, which) -> {
            Toast.makeText(getApplicationContext(), R.string.string_app_dongle_check_activity_exiting, Toast.LENGTH_LONG).show();
            hideInfoAlertDialog();
            finishAffinity();
        });
        AlertDialog alert11 = builder.show();
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    /**
     * Shown for the SDK's factory default status; Reset runs factoryResetDongleAndApp after 1
     * second.
     */
    private void displayFactoryDefaultWarn() {
        Log("displayFactoryDefaultWarn");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_factory_reset);
        builder.setMessage(R.string.string_app_dongle_check_activity_factory_reset_carried_out);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.string_app_dongle_check_activity_reset, (dialog1, which) -> {
            Toast.makeText(getApplicationContext(), R.string.string_app_dongle_check_activity_factory_reset_, Toast.LENGTH_LONG).show();
            factoryResetDongleAndApp(1000);
        });
        AlertDialog alert11 = builder.show();
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    /**
     * After the given delay, shows the notice for the dongle kind, then wipes the app database and
     * settings and tells the dongle to reset and reboot. For a network dongle the notice restarts
     * the app after 55 seconds; for USB it finishes the task after 4.
     */
    private void factoryResetDongleAndApp(int timeout) {
        Log("Stopping factoryResetDongleAndApp timeout : " + timeout);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dongleObject.isNetworkDongle()) {
                    if (Utils.isServiceRunning(NetworkDongleConnectionService.class)) {
                        Log("Stopping NetworkDongleConnectionService");
                        stopService(networkDongleConnectionServiceIntent);
                    }
                    displayInfoNetworkDongleReset(getString(R.string.string_app_dongle_check_act_network_dongle_reset_settings));
                } else {
                    // display reset and finish on USB
                    displayFactoryResetInfo();
                }
                factoryResetDataBase();
                resetAppSettingsToDefault();
                // Unregistering the detach receiver here means the USB detach caused by the dongle
                // reboot no longer reaches mUsbDetachReceiver, so no removed-dongle dialog opens
                // over the reset notice.
                unregisterDeAttachReceiver();
                dongleObject.factoryResetAndRebootDongle();
            }
        }, timeout);
    }

    /**
     * A network dongle is asked to drop the connection before the task finishes; a USB dongle just
     * closes with the task.
     */
    private void exitAndCleanUp() {
        Log("exitAndCleanUp");
        if (dongleObject.isNetworkDongle()) {
            dongleObject.requestNetworkDongleDisconnect();
        }
        hideInfoAlertDialog();
        finishAffinity();
    }

    /**
     * Focus starts on No, so a quick OK press keeps the app running; No reopens the navigation
     * menu.
     */
    private void displayExitAppWarn() {
        Log("displayExitAppWarn");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_dongle_check_activity_want_to_exit);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, (dialog1, which) -> {
            Toast.makeText(getApplicationContext(), R.string.string_app_dongle_check_activity_exiting, Toast.LENGTH_LONG).show();
            exitAndCleanUp();
        });
        builder.setNegativeButton(R.string.no, (dialog1, which) -> {
            dialog1.dismiss();
            navMenuToggle(true);
        });
        AlertDialog alert11 = builder.show();
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
    }

    /**
     * Yes resets the shared channel and bouquet data first, then runs the full dongle and app
     * reset with a 1 second delay.
     */
    private void displayFactoryAppWarn() {
        Log("displayFactoryAppWarn");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_about_dongle_reset_tivicon);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, (dialog1, which) -> {
            ChannelsAndBouquetsDBOperations.resetData();
            factoryResetDongleAndApp(1000);
        });
        builder.setNegativeButton(R.string.no, (dialog1, which) -> {
            dialog1.dismiss();
            navMenuToggle(true);
        });
        AlertDialog alert11 = builder.show();
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
    }

    /**
     * Another single customer id check, against 220.
     */
    private boolean isVyzionTurkey() {
        return (mDongleSessionInfo.getDongleCustomerId() == 220);
    }

    /**
     * Runs only when no scan is already open. Customer ids 113, 163 and 220 mark welcome and
     * reminder done and go straight to the normal scan; ids 117 and 30 go to the forced scan;
     * everyone else is asked, and No continues to step6PrepareOpenMenu without channels.
     */
    private void checkOpenScanMenu() {
        Log("checkOpenScanMenu");
        if (!openScanMenu) {
            if (isIMCLBuyer() || isBLINCASTBuyer()) {
                mAppSettings.setAccessibilityReminder(false);
                mAppSettings.saveCompleteWelcome(true);
                openScanMenu();
            } else if (isTurkSatBuyer() || isDigiQuestBuyer()) {
                openForceScanMenu();
            } else {
                if (isVyzionTurkey()) {
                    mAppSettings.setAccessibilityReminder(false);
                    mAppSettings.saveCompleteWelcome(true);
                    openScanMenu();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
                    builder.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(R.string.yes, (dialog1, which) -> {
                        openScanMenu();
                    });
                    builder.setNegativeButton(R.string.no, (dialog1, which) -> {
                        dialog1.dismiss();
                        step6PrepareOpenMenu();
                    });
                    // Building and showing through runOnUiThread keeps the dialog on the main
                    // thread whatever thread reached this method.
                    runOnUiThread(() -> {
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        if (!isFinishing()) {
                            dialog.show();
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
                        }
                    });
                }
            }
        }
    }

    int inputIndex = 0;
    private void displayNoChannelList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        builder.setMessage("Please contact with operator for support.");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.exit, (dialog1, which) -> {
            exitAndCleanUp();
        });
        runOnUiThread(() -> {
            mAlertDialog = builder.create();
            mAlertDialog.setCancelable(false);
            mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == Utils.SECRET_CODE[inputIndex]) {
                        inputIndex++;
                        if (inputIndex == Utils.SECRET_CODE.length) {
                            inputIndex = 0;
                            hideInfoAlertDialog();
                            openScanMenu();
                            return true;
                        }
                    } else {
                        Log("Reset the input index if the wrong key is pressed");
                        inputIndex = 0;
                    }
                }
                return false;
            });

            if (!isFinishing()) {
                mAlertDialog.show();
                mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
            }
        });


    }

    /**
     * On a TV without a completed welcome, the welcome flow runs first and starts a scan itself if
     * the database is empty; otherwise the scan question is asked directly.
     */
    private void displayOpenScanMenu() {
        Log("displayOpenScanMenu");
        if (Utils.isTv(this)) {
            if (!mAppSettings.isCompleteWelcome()) {
                openWelcomeScreen();
            } else {
                checkOpenScanMenu();
            }
        } else {
            checkOpenScanMenu();
        }
    }

    /**
     * Restart, or no answer within 10 seconds, relaunches the process through ProcessPhoenix; Exit
     * closes the task.
     */
    private void displayHdcpError(String msg) {
        Log("displayHdcpError");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_security_check);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.string_app_dongle_check_activity_restart, (dialog1, which) -> {
            ProcessPhoenix.triggerRebirth(TiViConConnectApp.getTiViConConnectApp_instance());
        });
        builder.setNegativeButton(R.string.exit, (dialog, which) -> {
            Toast.makeText(getApplicationContext(), R.string.string_app_dongle_check_activity_exiting, Toast.LENGTH_LONG).show();
            hideInfoAlertDialog();
            finishAffinity();
            forceAppClose();
        });
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            private static final int AUTO_DISMISS_MILLIS = 10000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        if (((AlertDialog) dialog).isShowing()) {
                            ProcessPhoenix.triggerRebirth(TiViConConnectApp.getTiViConConnectApp_instance());
                        }
                    }
                }.start();
            }
        });
        if (!isFinishing()) {
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }

    }

    /**
     * Ends the startup chain: OK finishes the task.
     */
    private void displayDongleUnauthorizedInfo() {
        Log("displayDongleUnauthorizedInfo");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.string_app_dongle_warning));
        builder.setMessage(getString(R.string.string_app_dongle_check_activity_failed_hw_expired, mDongleSessionInfo.getDongleChipId()));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            hideInfoAlertDialog();
            finishAffinity();
        });
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        if (!isFinishing()) {
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Yes retries from scratch, No closes the app, and the neutral button continues without
     * hardware through switchToOTTMode.
     */
    private void displaySearchForDevice() {
        Log("displaySearchForDevice");
        hideInfoAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_dongle_check_activity_dialog_search_device_msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            mAppSettings.setDefaultNetworkDongleIp(null);
            // The stored IP is forgotten and USB is tried again; without a USB dongle this leads
            // back through connectToNetworkDongle to a new subnet scan.
            dongleObject.initUsbDongleCommunication();
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            dialog.dismiss();
            forceAppClose();
        });
        builder.setNeutralButton("Run without TV Dongle", (dialog, which) -> {
            dialog.dismiss();
            switchToOTTMode();
        });
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }

    }

    /**
     * Yes reboots the dongle and shows the 55 second notice that restarts the app; No only closes
     * the general dialog.
     */
    private void displayRebootWarn() {
        Log("displayRebootWarn");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_reboot_dongle);
        builder.setMessage(R.string.string_app_dongle_check_activity_reboot_dongle_question);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, (dialog1, which) -> {
            dongleObject.rebootDongle();
            displayInfoNetworkDongleReset(getString(R.string.string_app_dongle_check_act_network_dongle_reboot));
        });
        builder.setNegativeButton(R.string.no, (dialog1, which) -> {
            hideInfoAlertDialog();
        });
        AlertDialog alert11 = builder.show();
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    /**
     * OK carries on with pairing despite the low speed; Exit closes the task.
     */
    private void displaySpeedIsToSlow(long averageSpeedMbps) {
        Log("displaySpeedIsToSlow");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_warning);
        builder.setMessage(getString(R.string.string_app_dongle_check_activity_average_speed) + averageSpeedMbps + " Mbps" + "\n\n" +
                getString(R.string.string_app_dongle_check_activity_network_speed_warning));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
            stepCheckDonglePairing();
        });
        builder.setNegativeButton(R.string.exit, (dialog1, which) -> {
            hideInfoAlertDialog();
            forceAppClose();
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Sets resetAppInProgress so disconnect broadcasts during the reset are ignored.
     */
    private void displayInfoNetworkDongleReset(String msg) {
        Log("displayInfoNetworkDongleReset");
        resetAppInProgress = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.string_app_update_fragment_menu_please_wait, (dialog1, which) -> {
            // Do nothing
        });

        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // The button is disabled once shown, so only the timer ends this dialog: the label
            // counts down from (55) and at zero restartApplication runs.
            private static final int AUTO_DISMISS_MILLIS = 55000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        // The button shows a wait text while restartApplication waits its 2
                        // seconds before the new process starts.
                        defaultButton.setText(R.string.string_app_please_wait);
                        restartApplication();
                    }
                }.start();
            }
        });
        if (!isFinishing()) {
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * A stored dongle IP is used only if it still answers the probe; a missing or silent address
     * leads to a full subnet scan.
     */
    private void connectToNetworkDongle() {
        Log("connectToNetworkDongle");
        if (mAppSettings.getDefaultNetworkDongleIp() != null) {
            // PortScan.doScan runs synchronously, so this probe holds the calling thread for up to
            // its 3000 ms timeout.
            if (checkNetworkDeviceIsNetworkDongle(mAppSettings.getDefaultNetworkDongleIp(), "00:00:00:00:00:00")) {
                loadingTextView.setText(String.format(getString(R.string.string_app_dongle_check_activity_connecting_to), mAppSettings.getDefaultNetworkDongleIp()));
                dongleObject.initNetworkDongleCommunication(mAppSettings.getDefaultNetworkDongleIp());
            } else {
                scanForNetworkDongles();
            }
        } else {
            scanForNetworkDongles();
        }
    }

    /**
     * A device counts as a dongle when TCP port 8802 answers within 3 seconds, or, when it does
     * not, when the given MAC contains the prefix checked below. Any exception from the probe
     * leaves the result false.
     */
    private boolean checkNetworkDeviceIsNetworkDongle(String ip, String mac) {
        boolean isNetworkDongle = false;
        try {

            List<Integer> openList = PortScan.onAddress(ip)
                    .setMethodTCP()
                    .setPort(8802)
                    .setTimeOutMillis(3000)
                    .doScan();
            if (!openList.isEmpty()) {
                Log("Found dongle on IP = " + ip);
                isNetworkDongle = true;
            } else {
                if (mac != null) {
                    if (mac.contains("00:25:ff")) {
                        Log("Found dongle base on MAC Address on IP = " + ip);
                        isNetworkDongle = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkDongle;
    }

    /**
     * Tries the address at networkDongleListId and advances the index. With two dongles found and
     * both occupied: index 0 tries the first, the occupied status clears the default IP and calls
     * back here, index 1 tries the second, and at index 2 the list is used up with no default IP,
     * so the search dialog opens.
     */
    private void tryToConnectNetworkDongle() {
        hideInfoAlertDialog();
        Log("tryToConnectNetworkDongle");
        if (networkDongleListId < networkDonglesList.size()) {
            if (!networkDonglesList.isEmpty()) {
                mAppSettings.setDefaultNetworkDongleIp(networkDonglesList.get(networkDongleListId));
                dongleObject.initNetworkDongleCommunication(networkDonglesList.get(networkDongleListId++));
            }
        } else {
            if (mAppSettings.getDefaultNetworkDongleIp() != null) {
                scanForNetworkDongles();
            } else {
                displaySearchForDevice();
            }
        }
    }

    /**
     * Only a showing dialog is dismissed and cleared; a dialog created but never shown keeps its
     * reference.
     */
    private void hideInfoAlertDialog() {
        Log("hideInfoAlertDialog");
        try {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        } catch (IllegalArgumentException e) {
            // avoid crashes if view is not in the window manager
        }
    }

    /**
     * needReAuthDongle is cleared only when the dialog was actually showing.
     */
    private void hideReAuthInfoDialog() {
        Log("hideReAuthInfoDialog");
        if (mReAuthAlertDialog != null && mReAuthAlertDialog.isShowing()) {
            mReAuthAlertDialog.dismiss();
            needReAuthDongle = false;
        }
    }

    /**
     * The app-wide isExitButtonPressed flag is set before the task is removed, so anything reading
     * it during teardown already sees true.
     */
    private void forceAppClose() {
        TiViConConnectApp.isExitButtonPressed = true;
        finishAndRemoveTask();
    }

    /**
     * Wider than clearChannelListDB: also drops locks and favourites, user bouquets, stored
     * customization and favourite groups, but leaves the stored list version and last channel
     * alone.
     */
    private void factoryResetDataBase() {
        Log("factoryResetDataBase");
        if (mChannelListManager != null) {
            mChannelListManager.removeLockFav();
            mChannelListManager.removeChannelList();
            mChannelListManager.removeOTTChannelList();
            mChannelListManager.removeIPTVChannelList();
            mChannelListManager.removeBouquetsList();
            mChannelListManager.removeUserBouquets();
            mChannelListManager.removeApkCustomization();
            mChannelListManager.removeFavGroups();
        }
    }

    /**
     * Each call uses the current attempt number and raises the counter.
     */
    private void displayTryToReconnect() {
        Log("displayTryToReconnect");
        hideInfoAlertDialog();
        resetAppInProgress = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_dialog_communication_title);
        // Post-increment: the first dialog shows 1/10; attempts 1 to 10 offer Reconnect, and the
        // 11th call switches to the reboot-and-restart branch.
        final int attempt = tryToConnectToNetworkDongle++;
        builder.setMessage(getString(R.string.string_app_dongle_check_act_network_connection_not_stable) + attempt + "/10]");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // try to reconnect 10 times
        if (attempt <= 10) {
            builder.setPositiveButton(R.string.string_app_dongle_check_activity_reconnect, (dialog1, which) -> {
                // Success sets the counter back to 1 and clears resetAppInProgress so later
                // disconnects are reported again; failure opens the next attempt.
                if (dongleObject.ReConnectToNetworkDongle()) {
                    tryToConnectToNetworkDongle = 1;
                    resetAppInProgress = false;
                    hideInfoAlertDialog();
                } else {
                    hideInfoAlertDialog();
                    displayTryToReconnect();
                }
            });
            builder.setNegativeButton(R.string.exit, (dialog1, which) -> {
                forceAppClose();
            });
        } else {
            builder.setTitle(R.string.string_app_dongle_check_act_rebooting_tv_dongle);
            builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
                restartApplication();
            });
        }
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // A 10 second countdown on the positive button; at zero the dialog does what that
            // button would do, if it is still showing.
            private static final int AUTO_DISMISS_MILLIS = 10000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        if (((AlertDialog) dialog).isShowing()) {
                            if (attempt <= 10) {
                                if (dongleObject.ReConnectToNetworkDongle()) {
                                    tryToConnectToNetworkDongle = 1;
                                    resetAppInProgress = false;
                                    hideInfoAlertDialog();
                                } else {
                                    hideInfoAlertDialog();
                                    displayTryToReconnect();
                                }
                            } else {
                                restartApplication();
                            }
                        }
                    }
                }.start();
            }
        });
        if (!isFinishing()) {
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }

    }

    /**
     * Sets up views, static references, the crash handler and broadcast receivers; dongle
     * communication itself starts later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log("onCreate");
        super.onCreate(savedInstanceState);
        // Built first, since the message receiver and several steps start or stop the connection
        // service with this intent.
        networkDongleConnectionServiceIntent = new Intent(this, NetworkDongleConnectionService.class);
        setContentView(R.layout.tv_activity_dongle_check);
        // Fills the Constants menu titles from resources before any menu code compares titles.
        initMenuTitles();
        txtLcn = findViewById(R.id.txtLcn);
        imgViewAd = findViewById(R.id.imgViewAd);
        btnExit = (ImageView) findViewById(R.id.btnExit);
        txtTitle = findViewById(R.id.txtTitle);
        txtDesc = findViewById(R.id.txtDesc);
        btnClick = findViewById(R.id.btnClick);
        rlCustomAd = (RelativeLayout) findViewById(R.id.rlCustomAd);
        bootInfoLL = findViewById(R.id.bootinfo_LL);
        companyLogoIV = findViewById(R.id.header_application_icon);
        customerLogoIV = findViewById(R.id.customer_logo);
        navMenuFrameLayout = findViewById(R.id.nav_fragment);
        mainContentFrameLayout = findViewById(R.id.main_FL);
        fragment = findViewById(R.id.fragment);
        item_name = findViewById(R.id.movie_name);
        item_poster = findViewById(R.id.movie_poster);
        item_description = findViewById(R.id.movie_desrciption);
        item_time = findViewById(R.id.movie_time);
        dongleCtx = this;
        activity = this;
        DongleCheckActivity.fragmentManager = getSupportFragmentManager();
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        mChannelListManager = ChannelListManager.getInstance();
        // Each color is the base #0D0D0F with an alpha byte in front, giving the ARGB strings
        // #000D0D0F, #A60D0D0F and #ff0D0D0F; laid from right to left, the EPG panel foreground
        // fades from transparent through about 65 percent to opaque.
        String tealColorStart = "#00" + "#0D0D0F".replace("#", "");
        String tealColor = "#A6" + "#0D0D0F".replace("#", "");
        String tealColorEnd = "#ff" + "#0D0D0F".replace("#", "");
        GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                Color.parseColor(tealColorStart), Color.parseColor(tealColor),
                Color.parseColor(tealColorEnd)});
        FrameLayout epgView = (FrameLayout) findViewById(R.id.lnrEpgDetail);
        epgView.setForeground(gradient1);
        epgDescLayout = (FrameLayout) findViewById(R.id.epgDescFrameLayout);
        epgPIGLayout = (FrameLayout) findViewById(R.id.epgPiGFrameLayout);
        epg_name = findViewById(R.id.epg_name);
        epg_poster = findViewById(R.id.epg_poster);
        epg_description = findViewById(R.id.epg_description);
        epg_event_title = findViewById(R.id.epg_event_title);
        epg_chNumber = findViewById(R.id.epgYearOfProduction);
        epg_time = findViewById(R.id.epg_time);
        // The crash handler is installed for every thread; a launch intent carrying crash=true
        // then shows the restarted-after-crash toast.
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(dongleCtx));
        if (getIntent().getBooleanExtra("crash", false)) {
            Toast.makeText(this, R.string.string_app_dongle_check_activity_tivicon_restarted_after_crash, Toast.LENGTH_SHORT).show();
        }

        // For a directPlay launch the channel to play comes from the intent and is kept through
        // startup.
        directPlay = getIntent().getBooleanExtra("directPlay", false);

        if (directPlay) {
            currentChannel = getIntent().getParcelableExtra(VLC_CURRENT_CHANNEL);

        }
        loadingTextView = findViewById(R.id.loading_textView);
        TextView versionnameTextView = findViewById(R.id.version_textView);
        versionnameTextView.setText(AppSettings.apkVersion);

        // Both USB receivers are registered here and unregistered in onDestroy; the detach one may
        // be dropped earlier through unregisterDeAttachReceiver.
        IntentFilter usbAttachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        registerReceiver(mUsbAttachReceiver, usbAttachFilter);

        IntentFilter usbDetachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbDetachReceiver, usbDetachFilter);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("CMD_VIDEO_PLAYER_MENU"));

    }

    /**
     * When a dongle object exists but its services stopped while the app was in the background, it
     * is destroyed, the re-auth notice shown and needReAuthDongle set, so the chain stops at
     * step3GetRegionInformation. Either way a new communication session is started.
     */
    void reInitCommunication() {
        Log("reInitCommunication");
        if (dongleObject != null) {
            Log("reInitCommunication: != null");
            if (!dongleObject.isServicesRunning()) {
                Log("services are NOT running !");
                if (TiViConConnectApp.isInBackground) {
                    Log("reInitCommunication: isInBackground");
                    dongleObject.destroy();
                    dongleObject = null;
                    displayReAuthInfo();
                    needReAuthDongle = true;
                }
            }
        }
        initDongleCommunication();
    }

    /**
     * Runs 10 ms later on the main looper, after the caller's notice has been shown.
     */
    private void startChannelPlay() {
        Log("startChannelPlay");
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            try {
                mAppSettings.setAccessibilityReminder(false);
                mAppSettings.saveCompleteWelcome(true);
                // The main menu is built before the player starts, so it is in place when the
                // player returns.
                openMainMenu();

                if ((mChannelListManager.getChannelListCount() > 0)
                        || (mChannelListManager.getOTTChannelsCount() > 0)
                ) {
                    if (isIMCLBuyer()) {
                        if (!directPlay) {
                            // Customer 113 gets LCN 100 and the other listed ids get the last
                            // saved channel; customers not listed, and any directPlay launch, keep
                            // currentChannel as it is.
                            currentChannel = mChannelListManager.getChannelByLcnNumber(100);
                        }
                    } else if (isCableVisionBuyer()) {
                        if (!directPlay) {
                            currentChannel = mAppSettings.getLastChannel();
                        }
                    } else if (isYouCastBuyer()) {
                        if (!directPlay) {
                            currentChannel = mAppSettings.getLastChannel();
                        }
                    } else if (isBLINCASTBuyer()) {
                        if (!directPlay) {
                            currentChannel = mAppSettings.getLastChannel();
                        }
                    } else if (isRcnUsaBuyer()) {
                        if (!directPlay) {
                            currentChannel = mAppSettings.getLastChannel();
                        }
                    } else if (isVyzionTurkey()) {
                        if (!directPlay) {
                            currentChannel = mAppSettings.getLastChannel();
                        }
                    }

                    // The remembered bouquet becomes a synthetic TV entry one past the bouquet
                    // count: with 4 bouquets the id becomes 5.
                    mAppSettings.setLastBouquetId(mChannelListManager.getBouquetList().size() + 1);
                    mAppSettings.setLastBouquetName("TV");
                    mAppSettings.setLastBouquetNames("TV");
                    mAppSettings.setLastChannelId(0);
                    Intent intent = new Intent(this, VlcVideoPlayerActivity.class);
                    intent.putExtra("directPlay", directPlay);
                    intent.putExtra(VLC_CURRENT_CHANNEL, currentChannel);
                    // Request code 0, so the player's result comes back to the requestCode 0
                    // branch of onActivityResult.
                    startActivityForResult(intent, 0);
                } else {
                    openScanMenu();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                openMainMenu();
            }
        }, 10);
    }

    /**
     * Posts the chip id and customer id to the server check, with network work on the io scheduler
     * and callbacks on the main thread. onComplete decides: authorized continues to customization,
     * anything else ends in the unauthorized dialog.
     */
    private void checkRevokeListOnServer() {
        Log("checkRevokeListOnServer");
        loadingTextView.setText(R.string.string_app_dongle_check_activity_authenticating_with_server);
        HashMap<String, String> body = new HashMap<>();
        body.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
        body.put("customer_id", String.valueOf(mDongleSessionInfo.getDongleCustomerId()));
        String apiKey = WmsURI.getWmsApiKey();
        TiViConConnectApp.getWmsApiService().checkDongleAuthorization(apiKey, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Observer<Object>() {
                            boolean bAuthWithServer = false;

                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Object value) {
                                Log("onNext: " + value.toString());
                                String jsonObject = value.toString();
                                // Checked in this order, so a body containing both Authorized and
                                // Revoked counts as authorized; a body with none of the three
                                // words leaves the flag as it was, false at the start.
                                if (jsonObject.contains("Authorized")) {
                                    bAuthWithServer = true;  // authorized
                                } else if (jsonObject.contains("Revoked")) {
                                    bAuthWithServer = false;  // revoked
                                } else if (jsonObject.contains("error")) {
                                    bAuthWithServer = true;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                bAuthWithServer = false;
                                Log("onError: " + e.getMessage());
                                step1GetCustomizationData();
                            }

                            @Override
                            public void onComplete() {
                                Log("onComplete");
                                if (bAuthWithServer) {
                                    loadingTextView.setText(R.string.string_app_dongle_check_activity_authenticating_with_server_ok);
                                    step1GetCustomizationData();
                                } else {
                                    loadingTextView.setText(R.string.string_app_dongle_check_activity_authenticating_with_server_notok);
                                    displayDongleUnauthorizedInfo();
                                }
                            }
                        });
    }

    /**
     * The result comes back through onGetCustomizationDataFinish, which moves on to registration.
     */
    private void getApkCustomization() {
        loadingTextView.setText(R.string.string_app_dongle_check_activity_get_custom_data);
        new GetCustomizationData(this).apkCustomizations();
    }

    /**
     * Sets the theme for TV or other devices, parses the dongle info, loads the boot logo with a
     * built-in image as error fallback, and applies stored customization, or the defaults when
     * none is stored.
     */
    private void getDongleInformation() {
        Log("getDongleInformation");
        if (Utils.isTv(dongleCtx)) {
            DongleCheckActivity.this.setTheme(R.style.Theme_CreTV_Leanback);
        } else {
            DongleCheckActivity.this.setTheme(R.style.AppTheme);
        }

        mDongleSessionInfo = mXmlParsers.parseAboutDongle(dongleObject.getAboutDongleInfo());
        GlideApp.with(this).load(Utils.getBootCompanyLogoUrl()).fitCenter().error(R.drawable.bootup_appicon_logo).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(customerLogoIV);
        CustomizationResponse customizationResponse = mChannelListManager.getAPKCustomizationDB();
        if (customizationResponse != null) {
            mDongleSessionInfo.parseCustomizationData(customizationResponse);
        } else {
            mDongleSessionInfo.setCustomizationData();
        }
    }

    /**
     * Clears the previous results, then lets SubnetDevices probe the local subnet; every device
     * found is checked and matching addresses are collected.
     */
    public void scanForNetworkDongles() {
        loadingTextView.setText(R.string.string_app_dongle_check_activity_searching_for_network_dongle);
        networkDonglesList.clear();
        networkDongleListId = 0;
        try {
            SubnetDevices.fromLocalAddress().findDevices(new SubnetDevices.OnSubnetDeviceFound() {
                @Override
                public void onDeviceFound(Device device) {
                    // Each device is probed inside the callback, which can take up to 3 seconds
                    // per device.
                    if (checkNetworkDeviceIsNetworkDongle(device.ip, device.mac)) {
                        Log("Adding device : " + device);
                        networkDonglesList.add(device.ip);
                    }
                }

                @Override
                public void onFinished(ArrayList<Device> devicesFound) {
                    // Sorted with the IP comparator, so attempts go in that order rather than in
                    // discovery order.
                    Collections.sort(networkDonglesList, new com.android.tv.torroza.utils.NetworkUtils.IpAddressComparator());
                    Log("Finish scanning devices." + devicesFound.toString());
                    Log("Finish found dongles : " + networkDonglesList);
                    if (!networkDonglesList.isEmpty()) {
                        // Posted to the main looper, so the next step runs on the UI thread
                        // whatever thread reports the end of the scan; nothing is tried once the
                        // activity is finishing.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (!isFinishing()) {
                                tryToConnectNetworkDongle();
                            }
                        }, 100);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            displaySearchForDevice();
                        }, 100);
                    }
                }
            });
        } catch (Exception | IllegalAccessError e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                displaySearchForDevice();
            }, 100);
        }
    }

    /**
     * Runs the speed test on bgExecutor and hands the result to the main thread; for example 12
     * Mbps is below the 15 Mbps floor and opens the slow-speed dialog, while 40 Mbps goes straight
     * on to pairing.
     */
    private void checkNetworkDongleSpeedHandler() {
        if (bgExecutor.isShutdown()) return;
        loadingTextView.setText(R.string.string_app_dongle_check_activity_speed_test_wait_test);
        bgExecutor.execute(() -> {
            long speedTestMbps = dongleObject.getSpeedTestMbps(NETWORK_DONGLE_SPEED_PACKAGES);
            // The live speed text is skipped when the Android 7 workaround applies; the average is
            // shown below in every case.
            if (!Utils.useAndroid7WorkAround()) {
                runOnUiThread(() -> {
                    loadingTextView.setText(getString(R.string.string_app_dongle_check_activity_speed_testing) + " " + speedTestMbps + " Mbps");
                });
            }
            bgHandler.post(() -> {
                loadingTextView.setText(getString(R.string.string_app_dongle_check_activity_average_speed) + speedTestMbps + " Mbps");
                if (speedTestMbps < MINIMUM_NETWORK_DONGLE_SPEED_MBPS) {
                    displaySpeedIsToSlow(speedTestMbps);
                } else {
                    stepCheckDonglePairing();   // start with checking pairing of this apk with chipId
                }
            });
        });
    }

    /**
     * Binds the app to one dongle chip id. The first run stores it; a later run with the same id
     * continues; a different id wipes settings, channel lists and app data, marks welcome and
     * reminder as done, stores the new id and then continues. All three paths lead to
     * step0CheckRevokeList.
     */
    private void stepCheckDonglePairing() {
        Log("stepCheckDonglePairing");
        String currentChipId = mDongleSessionInfo.getDongleChipId();
        Log("APK Dongle ChipID = " + mAppSettings.getDongleChipID());
        Log("HW  Dongle ChipID = " + currentChipId);
        if (mAppSettings.isFirstAPKRun()) {
            Log("First Run of the APK");
            mAppSettings.setDongleChipID(currentChipId);
            step0CheckRevokeList();
        } else {
            Log("X of the APK");
            if (mAppSettings.getDongleChipID().equals(currentChipId)) {
                Log("Detected same dongle on that APK - OK");
                step0CheckRevokeList();
            } else {
                Log("Detected different dongle on that APK ! - NOT OK");
                loadingTextView.setText(R.string.string_app_dongle_check_activity_pairing_apk_app_error);
                resetAppSettingsToDefault();
                clearChannelListDB();
                factoryResetDataBase();
                mAppSettings.saveFirstAPKRun(false);
                mAppSettings.saveCompleteWelcome(true);
                mAppSettings.setAccessibilityReminder(false);
                mAppSettings.setDongleChipID(currentChipId);
                step0CheckRevokeList();
            }
        }
    }

    /**
     * AppSettings switches choose the first step: the server revoke check, else customization,
     * else registration.
     */
    private void step0CheckRevokeList() {
        Log("step0CheckRevokeList");
        if (AppSettings.useRevokeList) {
            checkRevokeListOnServer();
        } else if (AppSettings.useCustomizationService) {
            step1GetCustomizationData();
        } else {
            step2RegisterDongle();
        }
    }

    /**
     * Refreshes video settings when the APK version changed, then downloads customization when
     * that service is enabled, or goes straight to registration.
     */
    private void step1GetCustomizationData() {
        Log("step1GetCustomizationData");
        // check if apk version changed; if so, reset video settings to default
        int storedVersionCode = mAppSettings.getAppVersionCode();
        // A stored version code different from this constant resets the video settings; the
        // constant is then stored, so the reset happens once per change.
        int currentVersionCode = 202412270;
        if (storedVersionCode != currentVersionCode) {
            Log("Detected new version of the APK, resetting settings to default");
            mAppSettings.resetVideoSettingsToDefaults();
        }
        mAppSettings.setAppVersionCode(currentVersionCode);
        if (AppSettings.useCustomizationService) {
            getApkCustomization();
        } else {
            step2RegisterDongle();
        }
    }

    /**
     * With online status enabled, registration runs and onRegisterDongleOnLineFinish continues;
     * otherwise region info follows at once.
     */
    private void step2RegisterDongle() {
        Log("step2RegisterDongle");
        if (AppSettings.useOnLineOffLineStatus) {
            new RegisterDongleOnLine(this).registerDongle();
        } else {
            step3GetRegionInformation();
        }
    }

    /**
     * Stops after closing the re-auth notice when re-authentication was needed. Otherwise an
     * authorized STB reads the region data from the dongle and, unless a scan is open, moves on to
     * the channel list; an unauthorized one gets the unauthorized dialog.
     */
    private void step3GetRegionInformation() {
        Log("step3GetRegionInformation");
        if (needReAuthDongle) {
            hideReAuthInfoDialog();
        } else {
            if (mAppSettings.isStbAuthorized()) {
                loadingTextView.setText(R.string.string_app_dongle_check_activity_region_informations);
                VariationDataModel variationDataModel = mXmlParsers.parseCustomerVariation(dongleObject.getCustomerVariationXmlString());
                Log("Dongle region info transModeID: " + variationDataModel.getTransModeId() + " NetworkID: " + variationDataModel.getNetworkId());
                mDongleSessionInfo.setDongleCustomerNetworkId(variationDataModel.getNetworkId());
                if (!openScanMenu) {
                    if (isIMCLBuyer()) {
                        // Only for customer 113: when ErrorCodes reports the network id as virgin,
                        // channel data is cleared, the mobile menu is added on non-TV devices, and
                        // the user is sent towards scanning.
                        if (ErrorCodes.isVirginState(variationDataModel.getNetworkId())) {
                            Log("Dongle is in Virgin Status: transModeId and Network ID: 0");
                            clearChannelListDB();
                            if (!Utils.isTv(this)) {
                                MobileMainMenuFragment mobileFragment = new MobileMainMenuFragment();
                                fragmentManager.beginTransaction().add(android.R.id.content, mobileFragment).commitAllowingStateLoss();
                            }
                            displayOpenScanMenu();
                        } else {
                            step4GetChannelList();
                        }
                    } else {
                        step4GetChannelList();
                    }
                }
            } else {
                loadingTextView.setText(R.string.string_app_dongle_check_activity_authenticating_with_server_notok);
                displayDongleUnauthorizedInfo();
            }
        }
    }

    /**
     * ChannelListUpdater reports back through onChannelListUpdateFinish, first for channels, then
     * for bouquets.
     */
    private void step4GetChannelList() {
        Log("step4GetChannelList");
        mChannelListUpdater = new ChannelListUpdater(this);
        mChannelListUpdater.getChannelList();
    }

    /**
     * Home-screen channels are written only on devices passing Utils.checkDevice and not detected
     * as rooted; otherwise the menu opens straight away.
     */
    private void step4AddHomeChannels() {
        Log("step4AddHomeChannels");
        if (Utils.checkDevice(this)) {
            if (!CheckAOSPDevice.isDeviceRooted()) {
                UpdateTvProviderDataTask("addHomeChannels");
            } else {
                // if detected root permission skip adding home channels
                step6PrepareOpenMenu();
            }
        } else {
            step6PrepareOpenMenu();
        }
    }

    /**
     * Last startup step: services are started each time it runs, then the menu is rebuilt on
     * request or opened once.
     */
    private void step6PrepareOpenMenu() {
        Log("step6PrepareOpenMenu");
        startBackgroundServices();
        loadingTextView.setText(getString(R.string.string_app_open_home_menu));
        // reload main menu if the flag requests it
        if (reloadMenu) {
            openMainMenu();
            return;
        }
        // Opens the menu only the first time, while no menu fragment exists and no scan is open;
        // later calls stop after starting services. Customers from shouldDisplayPlayerInfo and
        // directPlay launches go to the player instead.
        if (((newUiNavigationMenuFragment == null) && (navigationMenuFragment == null) && (mobileMainMenuFragment == null)) && !openScanMenu) {
            if (shouldDisplayPlayerInfo() || directPlay) {
                displayPlayerWillStartInfo();
            } else {
                openMainMenu();
            }
        }
    }

    /**
     * Customers whose startup goes to the player after the notice instead of staying in the menu.
     */
    private boolean shouldDisplayPlayerInfo() {
        return (isIMCLBuyer()
                || isCableVisionBuyer()
                || isYouCastBuyer()
                || isBLINCASTBuyer()
                || isRcnUsaBuyer()
                || isVyzionTurkey()
        );
    }

    /**
     * Brings back the boot panel and hides the navigation frame while a step runs again, as after
     * a return without authentication.
     */
    private void showProgressBarAndLogo() {
        bootInfoLL.setVisibility(View.VISIBLE);
        companyLogoIV.setVisibility(View.INVISIBLE);
        navMenuFrameLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the boot panel for the navigation frame; customer id 184 hides the company logo.
     */
    private void hideProgressBarAndLogo() {
        bootInfoLL.setVisibility(View.GONE);
        navMenuFrameLayout.setVisibility(View.VISIBLE);
        int customerId = mDongleSessionInfo.getDongleCustomerId();
        boolean hideCompanyLogo = (customerId == 184);
        companyLogoIV.setVisibility(hideCompanyLogo ? View.GONE : View.VISIBLE);
    }

    /**
     * Customer 30 without a completed welcome sets up a PIN first (request 31, followed by the
     * parental rating screen); other customers whose session enables the tutorial see the welcome
     * screen (request 0). Otherwise welcome is marked done and an empty channel database starts a
     * scan.
     */
    private void openWelcomeScreen() {
        Log("openWelcomeScreen : " + mAppSettings.isCompleteWelcome());
        boolean completeWelcome = mAppSettings.isCompleteWelcome();
        boolean isDBEmpty = ChannelsAndBouquetsDBOperations.allChannelsCount <= 0;
        if (isDigiQuestBuyer()) {
            if (!completeWelcome) {
                startActivityForResult(new Intent(this, LockNewPinSetupActivity.class), 31);
                return;
            }
        } else {
            if (mDongleSessionInfo.showInstallTutorial() && !completeWelcome) {
                startActivityForResult(new Intent(this, WelcomeActivity.class), 0);
                return;
            }
        }
        mAppSettings.saveCompleteWelcome(true);
        if (isDBEmpty) {
            openScanMenu();
        }
    }

    /**
     * Starts each enabled service that is not already running and stores its intent for later
     * stopping; ads depend on the session, the other three optional services on AppSettings
     * switches.
     */
    private void startBackgroundServices() {
        Log("startBackgroundServices");
        if (mDongleSessionInfo.isAdvertEnabled()) {
            bannerAdServiceIntent = new Intent(this, BannerAdService.class);
            if (!Utils.isServiceRunning(BannerAdService.class)) {
                startService(bannerAdServiceIntent);
            }
        }
        reminderServiceIntent = new Intent(this, ReminderService.class);
        if (!Utils.isServiceRunning(ReminderService.class)) {
            startService(reminderServiceIntent);
        }
        messageServiceIntent = new Intent(this, MessageService.class);
        if (!Utils.isServiceRunning(MessageService.class)) {
            if (AppSettings.useMessageFeature) {
                startService(messageServiceIntent);
            }
        }
        commandsServiceIntent = new Intent(this, CommandService.class);
        if (!Utils.isServiceRunning(CommandService.class)) {
            if (AppSettings.useCommandsFeature) {
                startService(commandsServiceIntent);
            }
        }
        keepAliveServiceIntent = new Intent(this, KeepAliveService.class);
        if (!Utils.isServiceRunning(KeepAliveService.class)) {
            if (AppSettings.useOnLineOffLineStatus) {
                startService(keepAliveServiceIntent);
            }
        }

        // hasActiveObservers keeps a second forever-observer from being added when this method
        // runs again, as after a menu reload.
        if (!networkStatusLiveData.hasActiveObservers()) {
            networkStatusLiveData.observeForever(networkStatusObserver = new androidx.lifecycle.Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isAvailable) {
                    if (isFirstTimeNetworkStatusLiveData.getAndSet(false)) {
                        return; // Skip the first call by returning early
                    }
                    // After the skipped first value, each connectivity change reloads channel data
                    // and sets reloadMenu so the menu is rebuilt at the end.
                    if (isAvailable != null) {
                        if (isAvailable) {
                            Log("Internet Connectivity is available");
                            if (AppSettings.useCustomizationService) {
                                reloadMenu = true;
                                displayConfigurationUpdateFromCustomization();
                            }
                        } else {
                            Log("Internet Connectivity is NOT available");
                            mChannelListManager.removeApkCustomization();
                            mDongleSessionInfo.cleanCustomizationData();
                            mDongleSessionInfo.setCustomizationData();
                        }
                        // The channel lists are loaded anew, so the open menu is rebuilt.
                        reloadMenu = true;
                        mChannelListUpdater.clearChannelListDB();
                        // When online with customization enabled,
                        // displayConfigurationUpdateFromCustomization already restarts the chain
                        // through step1, so step2 is called here only in the other cases.
                        if (!isAvailable || !AppSettings.useCustomizationService) {
                            step2RegisterDongle();
                        }
                    }
                }
            });
        }
    }

    /**
     * A required development firmware update opens the update menu with request code 6; otherwise
     * only the status is logged.
     */
    public void checkUpdateDev() {
        OnLineDongleInfoDev onLineDongleInfo = OnLineDongleInfoDev.getInstance(this);
        onLineDongleInfo.setUpdateCallback(new OnLineDongleInfoDev.UpdateCallback() {
            @Override
            public void onUpdateCheckCompleted(String updateStatus, boolean isUpdateRequired) {
                if (isUpdateRequired) {
                    String updateFileUrl = onLineDongleInfo.getUpdateFileUrl();
                    Log("[OnLineDongleInfoDev] Update required. Update file URL: " + updateFileUrl + ", Ver: " + onLineDongleInfo.getUpdateSWVer());
                    Intent intent = new Intent(DongleCheckActivity.this, UpdateMenuActivity.class);
                    intent.putExtra("forceOnLine", true);
                    intent.putExtra("updateType", UpdateDataModel.TYPE_DONGLE_FW_DEV);
                    startActivityForResult(intent, 6);
                } else {
                    Log("[OnLineDongleInfoDev] No update required. Status: " + updateStatus);
                }
            }
        });
        onLineDongleInfo.checkForUpdate();
    }

    /**
     * Clears reloadMenu, starts the online update checks, then builds the menu for a TV or a
     * mobile device. On a TV the welcome flow runs first and the accessibility reminder may
     * follow.
     */
    private void openMainMenu() {
        Log("openMainMenu");
        reloadMenu = false;
        openMainMenu = true;
        if (mAppSettings.isFirstAPKRun()) {
            mAppSettings.saveFirstAPKRun(false);
        }
        // Download Application and Dongle information On Line for automatic update (if any)
        new OnLineDongleInfo(this).downloadDongleInfo();
        // APK update info is fetched only for release and release-sample builds.
        if (BuildConfig.RELEASE_BUILD
                || BuildConfig.RELEASE_SAMPLE_BUILD) {
            new OnLineAPKInfo(this, getPackageName()).downloadAPKInfo();
        }
        // A binary channel list from the server has its version compared, and
        // onGetBinChListTaskCompleted offers the update.
        if (mDongleSessionInfo.isUseWMSChannelList()) {
            if (mDongleSessionInfo.getWMSChannelListType().equals("BIN")) {
                // Download Binary Channel list On Line and compare version with current binary channel list (if any)
                new BinChannelList(this).checkBinChListVersion();
            }
        }
        checkUpdateDev();
        if (Utils.isTv(this)) {
            // openWelcomeScreen may start a scan and set openScanMenu, and then the navigation
            // menu is not built here; a later openMainMenu after the scan returns builds it.
            openWelcomeScreen();
            if (!openScanMenu) {
                hideProgressBarAndLogo();
                currentSelectedFragment = Constants.MENU_TITLE_HOME;
                // The start entry matches getDefaultMenuFragment: customer 113 or a session
                // without a home menu starts on TV, others on Home.
                if (isIMCLBuyer() || !mDongleSessionInfo.hasAppHomeMenu()) {
                    currentSelectedFragment = Constants.MENU_TITLE_TV;
                }
                // Radio is listed only when enabled and at least one radio channel exists; TV,
                // settings and power are always listed.
                navigationMenuFragment = new NavigationMenuFragment(
                        Constants.MENU_TITLE_SEARCH, mDongleSessionInfo.hasSearchOrbMenu(),
                        Constants.MENU_TITLE_NEWS, mDongleSessionInfo.hasNewsMenu(),
                        Constants.MENU_TITLE_HOME, mDongleSessionInfo.hasAppHomeMenu(),
                        Constants.MENU_TITLE_TV, true,
                        Constants.MENU_TITLE_RADIO, (mDongleSessionInfo.hasRadioMenu() && mChannelListManager.getRadioChannelsCount() > 0),
                        Constants.MENU_TITLE_EPG, mDongleSessionInfo.hasEpgGridMenu(),
                        Constants.MENU_TITLE_VOD, mDongleSessionInfo.hasVodMenu(),
                        Constants.MENU_TITLE_VOD_PREMIUM, mDongleSessionInfo.hasPremiumVodMenu(),
                        Constants.MENU_TITLE_APPLICATIONS, mDongleSessionInfo.hasApplicationMenu(),
                        Constants.MENU_TITLE_SETTINGS, true,
                        Constants.MENU_TITLE_POWER, true,
                        currentSelectedFragment
                );
                fragmentReplacer(R.id.nav_fragment, navigationMenuFragment);
                fragmentReplacer(R.id.main_FL, getDefaultMenuFragment());
            }
            if (mAppSettings.isAccessibilityReminder()) {
                if (!mAppSettings.isAccessibilityServiceEnabled(this, TiViConAccessibilityService.class)) {
                    displayAccessibilitySettings();
                }
            }
        } else {
            if (!openScanMenu) {
                hideProgressBarAndLogo();
                // The mobile menu is added once; any error while adding it is logged and the app
                // stays on the current screen.
                if (mobileMainMenuFragment == null) {
                    try {
                        mobileMainMenuFragment = new MobileMainMenuFragment();
                        fragmentManager.beginTransaction().add(android.R.id.content, mobileMainMenuFragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        Log("OpenMainError: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * All three scan launchers set openScanMenu and use request code 9, so results arrive in the
     * requestCode 9 branch of onActivityResult.
     */
    private void openScanMenu() {
        Log("openScanMenu");
        openScanMenu = true;
        hideProgressBarAndLogo();
        startActivityForResult(new Intent(this, ChannelSearchActivity.class), 9);
    }

    private void openForceScanMenu() {
        Log("openForceScanMenu");
        openScanMenu = true;
        hideProgressBarAndLogo();
        startActivityForResult(new Intent(this, ForceChannelSearchActivity.class), 9);
    }

    /**
     * Same as openForceScanMenu, but passes along the extras returned by the activity that asked
     * for the scan.
     */
    private void openForceScanMenuWithParam(Bundle extras) {
        Log("openForceScanMenu");
        openScanMenu = true;
        hideProgressBarAndLogo();
        Intent intent = new Intent(this, ForceChannelSearchActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 9);
    }

    /**
     * Keeps the screen on and starts dongle communication, each time the activity starts.
     */
    @Override
    public void onStart() {
        Log("onStart");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After an STB reboot the start waits 40 seconds and runs once, guarded by
        // isMissBootCompleteFlag; otherwise it starts at once.
        if (mAppSettings.wasStbRebooted()) {  // if stb is rebooted we might have some refreshments to do
            loadingTextView.setText(R.string.string_app_dongle_check_act_loading_txt);
            // start with 40 sec delay, in case the device is rebooted and USB not ready
            new Handler().postDelayed(() -> {
                if (isMissBootCompleteFlag) {
                    isMissBootCompleteFlag = false;
                    reInitCommunication();
                }
            }, 40000);
        } else {
            reInitCommunication();
        }
        super.onStart();
    }

    /**
     * Closes the task when the ADB settings screen was opened, stops the banner ads, and refreshes
     * home-screen programs on eligible devices.
     */
    @Override
    public void onPause() {
        Log("onPause");
        super.onPause();
        if (isFailedAdbOpen) {
            hideInfoAlertDialog();
            finishAffinity();
        }
        try {
            if (mDongleSessionInfo.isAdvertEnabled()) {
                BannerAdService.stopService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Utils.checkDevice(this)) {
            if (!CheckAOSPDevice.isDeviceRooted()) {
                // Runs with the onPause tag, so the provider task only updates programs and does
                // not continue to the menu step.
                if (AppSettings.useHomeChannelLauncher) {
                    UpdateTvProviderDataTask("onPause");
                }
            }
        }
    }

    /**
     * Reloads the session singleton, sets the theme, hands this activity to the ad, reminder,
     * message and keep-alive services, and reconnects a network dongle whose connection service
     * has stopped.
     */
    @Override
    protected void onResume() {
        Log("onResume");
        mDongleSessionInfo = DongleSessionInfo.getInstance();
        super.onResume();
        if (Utils.isTv(dongleCtx)) {
            DongleCheckActivity.this.setTheme(R.style.Theme_CreTV_Leanback);
        } else {
            DongleCheckActivity.this.setTheme(R.style.AppTheme);
        }
        if (mDongleSessionInfo.isAdvertEnabled()) {
            BannerAdService.setActContext(this);
            if (openMainMenu) {
                BannerAdService.startService();
            }
        }
        ReminderService.setActContext(this);
        MessageService.setActContext(this);
        KeepAliveService.setActContext(this);
        if (dongleObject != null) {
            if (dongleObject.isNetworkDongle()) {
                if (!Utils.isServiceRunning(NetworkDongleConnectionService.class)) {
                    // The connection service starts only after a successful reconnect.
                    boolean isConnectionSuccess = dongleObject.ReConnectToNetworkDongle();
                    if (isConnectionSuccess) {
                        startService(networkDongleConnectionServiceIntent);
                    }
                }
            }
        }
    }

    /**
     * While a firmware upgrade runs nothing happens. Without the navigation menu the exit question
     * appears; from search the menu opens; in every other case back is consumed without action.
     */
    @Override
    public void onBackPressed() {
        Log("onBackPressed =" + currentSelectedFragment + " canPressBack =" + canPressBack);
        if (canPressBack) {
            if (navigationMenuFragment == null) {
                displayExitAppWarn();
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_SEARCH)) {
                navMenuToggle(true);
            }
        }
    }

    /**
     * Closes an open navigation menu so the layout returns to its closed widths.
     */
    @Override
    public void onStop() {
        Log("onStop");
        super.onStop();
        if (isNavMenuOpen) {
            navMenuToggle(false);
        }
    }

    /**
     * Shuts down the background executor, stops the services this instance started, removes the
     * connectivity observer, releases the dongle and unregisters all receivers, then closes the
     * channels and programs database.
     */
    @Override
    protected void onDestroy() {
        Log("onDestroy");
        super.onDestroy();
        // Once shut down, the speed test and provider tasks return early instead of submitting.
        bgExecutor.shutdown();
        try {
            if (mDongleSessionInfo.isAdvertEnabled()) {
                if (Utils.isServiceRunning(BannerAdService.class)) {
                    Log("Stopping BannerAdService");
                    stopService(bannerAdServiceIntent);
                }
            }
            if (Utils.isServiceRunning(ReminderService.class)) {
                Log("Stopping ReminderService");
                stopService(reminderServiceIntent);
            }
            if (Utils.isServiceRunning(MessageService.class)) {
                Log("Stopping MessageService");
                stopService(messageServiceIntent);
            }
            if (Utils.isServiceRunning(CommandService.class)) {
                Log("Stopping CommandService");
                stopService(commandsServiceIntent);
            }
            if (Utils.isServiceRunning(NetworkDongleConnectionService.class)) {
                Log("Stopping NetworkDongleConnectionService");
                stopService(networkDongleConnectionServiceIntent);
            }
            if (Utils.isServiceRunning(KeepAliveService.class)) {
                Log("Stopping KeepAliveService");
                stopService(keepAliveServiceIntent);
            }

            networkStatusLiveData.removeObserver(networkStatusObserver);
        } catch (Exception e) {
            Log("ServiceDestroyError:" + e.getMessage());
        }
        if (dongleObject != null) {
            dongleObject.destroy();
        }
        unregisterDeAttachReceiver();
        unregisterReceiver(mUsbAttachReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (mChannelListManager != null) {
            mChannelListManager.closeChannelsAndProgramsDB();
        }
    }

    /**
     * Continues without hardware: a virtual dongle from the session info enters the same pairing
     * step as a real one.
     */
    private void switchToOTTMode() {
        Log("switchToOTTMode");
        mAppSettings.setDongleConnected(false);
        mDongleSessionInfo.generateVirtualDongle();
        stepCheckDonglePairing();
    }

    /**
     * Stores the dongle type, 1 for network and 0 for USB. A network dongle starts its connection
     * service and runs the speed test, which leads to pairing; a USB dongle goes straight to
     * pairing.
     */
    private void stepCheckDongleType() {
        Log("stepCheckDongleType");
        mAppSettings.setDongleConnected(true);
        if (dongleObject.isNetworkDongle()) {
            mAppSettings.setDongleType(1);
            if (!Utils.isServiceRunning(NetworkDongleConnectionService.class)) {
                startService(networkDongleConnectionServiceIntent);
            }
            checkNetworkDongleSpeedHandler();   // continues with stepCheckDonglePairing()
        } else {
            mAppSettings.setDongleType(0);
            stepCheckDonglePairing();
        }
    }

    /**
     * Guarded by the flag so repeated calls from the detach receiver, reset and onDestroy
     * unregister only once.
     */
    private void unregisterDeAttachReceiver() {
        if (isUsbAttachReceiverRegistered) {
            isUsbAttachReceiverRegistered = false;
            unregisterReceiver(mUsbDetachReceiver);
        }
    }

    /**
     * Handler and buffer for digits typed on the remote: channelNumberBuilder holds up to 3
     * pending digits until channelNumberRunnable applies them.
     */
    private final Handler handler = new Handler();
    private StringBuilder channelNumberBuilder = new StringBuilder();

    /**
     * Each digit restarts a 2 second timer; a fourth digit is ignored while 3 are pending.
     * Pressing 1, 0, 5 shows 105 and, 2 seconds after the last press, asks the current grid for
     * channel 105.
     */
    private void handleNumberKeyPress(int number) {
        if (channelNumberBuilder.length() < 3) {
            txtLcn.setVisibility(View.VISIBLE);
            channelNumberBuilder.append(number);
            txtLcn.setText(channelNumberBuilder.toString());
            handler.removeCallbacks(channelNumberRunnable);
            handler.postDelayed(channelNumberRunnable, 2000);
        }
    }

    /**
     * Parses the digits and passes them to whichever grid reference is set, checking that the
     * fragment in the main frame really is that type. Leading zeros vanish: 007 becomes 7. Then
     * the buffer and the overlay are cleared.
     */
    private final Runnable channelNumberRunnable = new Runnable() {
        @Override
        public void run() {
            if (channelNumberBuilder.length() > 0) {
                int enteredChannelNumber = Integer.parseInt(channelNumberBuilder.toString());
                if (tvChannelGridFragment != null) {
                    TvChannelGridFragment tvChannelGridFragment = ((TvChannelGridFragment) getSupportFragmentManager().findFragmentById(R.id.main_FL));
                    if (tvChannelGridFragment != null)
                        tvChannelGridFragment.updateChannelNumber(String.valueOf(enteredChannelNumber));
                } else if (bqTvChannelGridFragment != null) {
                    BqTvChannelGridFragment bqTvChannelGridFragment = ((BqTvChannelGridFragment) getSupportFragmentManager().findFragmentById(R.id.main_FL));
                    if (bqTvChannelGridFragment != null)
                        bqTvChannelGridFragment.updateChannelNumber(String.valueOf(enteredChannelNumber));
                } else if (bqRadioChannelGridFragment != null) {
                    BqRadioChannelGridFragment bqRadioChannelGridFragment = ((BqRadioChannelGridFragment) getSupportFragmentManager().findFragmentById(R.id.main_FL));
                    if (bqRadioChannelGridFragment != null)
                        bqRadioChannelGridFragment.updateChannelNumber(String.valueOf(enteredChannelNumber));
                } else if (radioChannelGridFragment != null) {
                    RadioChannelGridFragment radioChannelGridFragment = ((RadioChannelGridFragment) getSupportFragmentManager().findFragmentById(R.id.main_FL));
                    if (radioChannelGridFragment != null)
                        radioChannelGridFragment.updateChannelNumber(String.valueOf(enteredChannelNumber));
                }
                channelNumberBuilder.setLength(0);
                txtLcn.setVisibility(View.GONE);
                txtLcn.setText("");
            }
        }
    };

    /**
     * Digit keys go to channel entry whenever a channel grid is the current content.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (tvChannelGridFragment != null || bqTvChannelGridFragment != null || bqRadioChannelGridFragment != null || radioChannelGridFragment != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // KEYCODE_0 to KEYCODE_9 are consecutive Android key codes, so subtracting
                    // KEYCODE_0 gives the digit: KEYCODE_5 gives 5.
                    int number = keyCode - KeyEvent.KEYCODE_0;
                    handleNumberKeyPress(number);
                    return true;
            }
        }

        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back from an initialized EPG closes it and opens the navigation menu.
                if (epgFragment != null && epgFragment.IfInitialize()) {
                    isEPGFragmentPresent = false;
                    navMenuToggle(true);
                    return true;
                }
            } else {
                // Other keys go to the EPG first; if it uses the key and it was DPAD_LEFT at its
                // left edge, focus moves to the navigation menu.
                if (epgFragment != null && epgFragment.IfInitialize() && isEPGFragmentPresent) {
                    if (epgFragment.GetEPGFragment().KeyDown(event)) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (epgFragment.canExit()) {
                                isEPGFragmentPresent = false;
                                navMenuToggle(true);
                            }
                        }
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else if (searchFragment != null && !searchFragment.hasResults() && searchFragment.isSearchOrbFocused()) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        navMenuToggle(true);
                        return true;
                    }
                }
            }
        } catch (NullPointerException e) {
            // do nothing
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks to open the update menu when a required dongle firmware update is reported.
     */
    @Override
    public void onUpdateDongleFwTaskCompleted(String updateStatus, boolean isUpdateRequired) {
        if (updateStatus.equals(OnLineDongleInfo.UPDATE)) {
            if (isUpdateRequired) {
                if (!BuildConfig.DEBUG_SAMPLE_BUILD) {
                    displayOpenUpdateMenu();
                } else {
                    displayOpenUpdateMenu();
                }
            }
        }
    }

    /**
     * Customer 113 starts on the bouquet TV grid, a session without a home menu on the TV grid,
     * every other one on the home applications page.
     */
    private Fragment getDefaultMenuFragment() {
        Fragment defaultFragment;
        if (isIMCLBuyer()) {
            defaultFragment = new BqTvChannelGridFragment();
        } else if (!mDongleSessionInfo.hasAppHomeMenu()) {
            defaultFragment = new TvChannelGridFragment();
        } else {
            defaultFragment = new HomeApplicationsFragment();
        }
        return defaultFragment;
    }

    /**
     * Menu titles come from localized resources, so every comparison in switchFragment and
     * openMainMenu uses the current language strings.
     */
    void initMenuTitles() {
        Constants.MENU_TITLE_NEWS = getString(R.string.string_app_mainmenu_title_news);
        Constants.MENU_TITLE_HOME = getString(R.string.string_app_mainmenu_title_home);
        Constants.MENU_TITLE_TV = getString(R.string.string_app_mainmenu_title_channels);
        Constants.MENU_TITLE_RADIO = getString(R.string.string_app_mainmenu_title_radio);
        Constants.MENU_TITLE_EPG = getString(R.string.string_app_mainmenu_title_tv_guide);
        Constants.MENU_TITLE_RECORDINGS = getString(R.string.string_app_mainmenu_title_recordings);
        Constants.MENU_TITLE_VOD = getString(R.string.string_app_mainmenu_title_vod);
        Constants.MENU_TITLE_VOD_PREMIUM = getString(R.string.string_app_mainmenu_title_vod_premium);
        Constants.MENU_TITLE_APPLICATIONS = getString(R.string.string_app_mainmenu_title_applications);
        Constants.MENU_TITLE_SETTINGS = getString(R.string.string_app_mainmenu_title_settings);
        Constants.MENU_TITLE_SEARCH = getString(R.string.string_app_mainmenu_title_search);
        Constants.MENU_TITLE_POWER = getString(R.string.string_app_mainmenu_title_power);
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after the activity state was saved,
     * with the risk that the change is lost if the state is restored.
     */
    private void fragmentReplacer(int frameId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(frameId, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * When the menu reports closed, its frame gets the closed background and gives up focus.
     */
    @Override
    public void onStateChanged(Boolean state, String reason) {
        Log("onStateChanged " + state + " " + reason);
        if (!state) {
            navMenuFrameLayout.setBackgroundResource(R.drawable.ic_nav_bg_closed);
            navMenuFrameLayout.clearFocus();
            if (currentSelectedFragment.equals(Constants.MENU_TITLE_SEARCH)) {
                currentSelectedFragment = Constants.MENU_TITLE_SEARCH;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_NEWS)) {
                currentSelectedFragment = Constants.MENU_TITLE_NEWS;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_HOME)) {
                currentSelectedFragment = Constants.MENU_TITLE_HOME;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_TV)) {
                currentSelectedFragment = Constants.MENU_TITLE_TV;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_RADIO)) {
                currentSelectedFragment = Constants.MENU_TITLE_RADIO;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_EPG)) {
                currentSelectedFragment = Constants.MENU_TITLE_EPG;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_VOD)) {
                currentSelectedFragment = Constants.MENU_TITLE_VOD;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_VOD_PREMIUM)) {
                currentSelectedFragment = Constants.MENU_TITLE_VOD_PREMIUM;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_APPLICATIONS)) {
                currentSelectedFragment = Constants.MENU_TITLE_APPLICATIONS;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_SETTINGS)) {
                currentSelectedFragment = Constants.MENU_TITLE_SETTINGS;
            } else if (currentSelectedFragment.equals(Constants.MENU_TITLE_POWER)) {
                currentSelectedFragment = Constants.MENU_TITLE_POWER;
            }
        }
    }

    /**
     * Stops banner ads for the guide and search and starts them for every other entry, closes the
     * navigation menu, then replaces the main content with the chosen page. Power shows the exit
     * question instead of a page.
     */
    @Override
    public void switchFragment(String value) {
        Log("switchFragment " + value);
        if (mDongleSessionInfo.isAdvertEnabled()) {
            // Compared with resource strings directly; these are the same texts initMenuTitles
            // stores for the guide and search.
            if (value.equals(getString(R.string.string_app_mainmenu_title_tv_guide))) {
                BannerAdService.stopService();
            } else if (value.equals(getString(R.string.string_app_mainmenu_title_search))) {
                BannerAdService.stopService();
            } else {
                BannerAdService.startService();
            }
        }
        navMenuToggle(false);
        isNavMenuOpen = false;
        currentSelectedFragment = value;
        if (!value.equals(Constants.MENU_TITLE_POWER)) {
            navMenuFrameLayout.setBackgroundResource(R.drawable.ic_nav_bg_closed);
        }
        if (value.equals(Constants.MENU_TITLE_SEARCH)) {
            searchFragment = new SearchMainMenuFragment();
            fragmentReplacer(mainContentFrameLayout.getId(), searchFragment);
        } else if (value.equals(Constants.MENU_TITLE_NEWS)) {
            fragmentReplacer(mainContentFrameLayout.getId(), new NewsFragment());
        } else if (value.equals(Constants.MENU_TITLE_HOME)) {
            fragmentReplacer(mainContentFrameLayout.getId(), new HomeApplicationsFragment());
        } else if (value.equals(Constants.MENU_TITLE_TV)) {
            // The session's TV style chooses between the plain grid for Grid and the bouquet grid
            // for any other style.
            if (mDongleSessionInfo.getTvStyle().equals("Grid")) {
                tvChannelGridFragment = new TvChannelGridFragment();
                fragmentReplacer(mainContentFrameLayout.getId(), new TvChannelGridFragment());
            } else {
                bqTvChannelGridFragment = new BqTvChannelGridFragment();
                fragmentReplacer(mainContentFrameLayout.getId(), bqTvChannelGridFragment);
            }
        } else if (value.equals(Constants.MENU_TITLE_RADIO)) {
            radioChannelGridFragment = new RadioChannelGridFragment();
            fragmentReplacer(mainContentFrameLayout.getId(), radioChannelGridFragment);
        } else if (value.equals(Constants.MENU_TITLE_EPG)) {
            epgFragment = new EpgGuideFragment();
            isEPGFragmentPresent = true;
            fragmentReplacer(mainContentFrameLayout.getId(), epgFragment);
        } else if (value.equals(Constants.MENU_TITLE_VOD)) {
            fragmentReplacer(mainContentFrameLayout.getId(), new VodFragment());
        } else if (value.equals(Constants.MENU_TITLE_VOD_PREMIUM)) {
            fragmentReplacer(mainContentFrameLayout.getId(), new VodPremiumFragment());
        } else if (value.equals(Constants.MENU_TITLE_APPLICATIONS)) {
            fragmentReplacer(mainContentFrameLayout.getId(), new ApplicationsFragment());
        } else if (value.equals(Constants.MENU_TITLE_SETTINGS)) {
            fragmentReplacer(mainContentFrameLayout.getId(), new SettingsFragment());
        } else if (value.equals(Constants.MENU_TITLE_POWER)) {
            displayExitAppWarn();
        }

        // Clears the grid references that do not belong to the chosen entry, so digit entry in
        // onKeyDown only reaches the active TV or radio family.
        if (value.equals(Constants.MENU_TITLE_TV)) {
            radioChannelGridFragment = null;
            bqRadioChannelGridFragment = null;
        } else if (value.equals(Constants.MENU_TITLE_RADIO)) {
            tvChannelGridFragment = null;
            bqTvChannelGridFragment = null;
        } else {
            tvChannelGridFragment = null;
            radioChannelGridFragment = null;
            bqTvChannelGridFragment = null;
            bqRadioChannelGridFragment = null;
        }
    }

    private void navEnterAnimation() {
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        findViewById(R.id.nav_fragment).startAnimation(slide);
    }

    private void navExitAnimation() {
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        findViewById(R.id.nav_fragment).startAnimation(slide);
    }

    /**
     * Resizes the navigation frame and shifts the main content and EPG panel to make room. Any
     * exception inside is printed and swallowed.
     */
    @Override
    public void navMenuToggle(Boolean show) {
        try {
            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int dpi = metrics.densityDpi;
            if (show) {
                navMenuFrameLayout.setBackgroundResource(R.drawable.ic_nav_bg_open);
                mainContentFrameLayout.clearFocus();
                navMenuFrameLayout.requestFocus();
                navEnterAnimation();
                navigationMenuFragment.openNav();
                RelativeLayout.LayoutParams mainPreviewParams = (RelativeLayout.LayoutParams) mainContentFrameLayout.getLayoutParams();
                RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navMenuFrameLayout.getLayoutParams();
                // Widths are raw pixels: 370 open and 200 closed.
                navParams.width = 370;
                navMenuFrameLayout.setLayoutParams(navParams);
                RelativeLayout.LayoutParams epgParams = (RelativeLayout.LayoutParams) epgDescLayout.getLayoutParams();
                // Margins are chosen by screen density: 320 dpi and above, or 160 up to 320; below
                // 160 the margins are left as they are.
                if (dpi >= 320) {
                    mainPreviewParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dimens_150dp));
                    mainContentFrameLayout.setLayoutParams(mainPreviewParams);
                    epgParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dimens_150dp));
                } else if (dpi >= 160) {
                    mainPreviewParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dimens_170dp));
                    mainContentFrameLayout.setLayoutParams(mainPreviewParams);
                    epgParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dimens_200dp));
                }
                epgDescLayout.setLayoutParams(epgParams);
                isNavMenuOpen = true;
            } else {
                navMenuFrameLayout.setBackgroundResource(R.drawable.ic_nav_bg_closed);
                navMenuFrameLayout.clearFocus();
                mainContentFrameLayout.requestFocus();
                navigationMenuFragment.closeNav();
                RelativeLayout.LayoutParams mainPreviewParams = (RelativeLayout.LayoutParams) mainContentFrameLayout.getLayoutParams();
                navMenuFrameLayout.setBackgroundResource(R.drawable.ic_nav_bg_closed);
                RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navMenuFrameLayout.getLayoutParams();
                navParams.width = 200;
                navMenuFrameLayout.setLayoutParams(navParams);
                RelativeLayout.LayoutParams epgParams = (RelativeLayout.LayoutParams) epgDescLayout.getLayoutParams();
                if (dpi >= 320) {
                    mainPreviewParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dimens_60dp));
                    mainContentFrameLayout.setLayoutParams(mainPreviewParams);
                    epgParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dimens_70dp));
                } else if (dpi >= 160) {
                    mainPreviewParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dimens_70dp));
                    mainContentFrameLayout.setLayoutParams(mainPreviewParams);
                    epgParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dimens_90dp));
                }
                epgDescLayout.setLayoutParams(epgParams);
                isNavMenuOpen = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called as each fragment attaches, so every page placed by fragmentReplacer gets this
     * activity as its callback, and the navigation menus get it as their change and state
     * listener.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof SearchMainMenuFragment) {
            ((SearchMainMenuFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof HomeApplicationsFragment) {
            ((HomeApplicationsFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof NewUiHomeFragment) {
            ((NewUiHomeFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof NewsFragment) {
            ((NewsFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof TvChannelGridFragment) {
            ((TvChannelGridFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof BqTvChannelGridFragment) {
            ((BqTvChannelGridFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof RadioChannelGridFragment) {
            ((RadioChannelGridFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof BqRadioChannelGridFragment) {
            ((BqRadioChannelGridFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof EpgGuideFragment) {
            ((EpgGuideFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof VodFragment) {
            ((VodFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof VodPremiumFragment) {
            ((VodPremiumFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof ApplicationsFragment) {
            ((ApplicationsFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).setNavigationMenuCallback(this);
        } else if (fragment instanceof NavigationMenuFragment) {
            ((NavigationMenuFragment) fragment).setFragmentChangeListener(this);
            ((NavigationMenuFragment) fragment).setNavigationStateListener(this);
        } else if (fragment instanceof NewUiNavigationMenuFragment) {
            ((NewUiNavigationMenuFragment) fragment).setFragmentChangeListener(this);
            ((NewUiNavigationMenuFragment) fragment).setNavigationStateListener(this);
        }
    }

    /**
     * Yes opens the update menu for the channel list with request code 6; No keeps the current
     * list and fetches it again through step4GetChannelList.
     */
    private void displayUpdateBinaryChList() {
        Log("displayUpdateBinaryChList");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_app_dongle_check_activity_channel_list_update);
        builder.setMessage(R.string.string_app_dongle_check_activity_channel_list_update_desc);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, (dialog1, which) -> {
            Intent intent = new Intent(this, UpdateMenuActivity.class);
            intent.putExtra("forceOnLine", true);
            intent.putExtra("updateType", UpdateDataModel.TYPE_DONGLE_CHLIST);
            startActivityForResult(intent, 6);
        });
        builder.setNegativeButton(R.string.no, (dialog1, which) -> {
            hideInfoAlertDialog();
            step4GetChannelList();
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        }

    }

    /**
     * A required channel list update is offered only on TV devices; elsewhere just the loading
     * text changes.
     */
    @Override
    public void onGetBinChListTaskCompleted(String updateStatus, boolean isUpdateRequired) {
        if (updateStatus.equals(OnLineDongleInfo.UPDATE)) {
            if (isUpdateRequired) {
                loadingTextView.setText(R.string.string_app_there_is_new_channel_list_synchronizing);
                if (Utils.isTv(this)) {
                    displayUpdateBinaryChList();
                }
            }
        }
    }

    /**
     * A required APK update opens the store dialog.
     */
    @Override
    public void onUpdateAPKTaskCompleted(String updateStatus, boolean isUpdateRequired) {
        if (updateStatus.equals(OnLineDongleInfo.UPDATE)) {
            if (isUpdateRequired) {
                displayPlayStoreMenu();
            }
        }
    }

    /**
     * Runs on bgExecutor: seeds the TV provider with base recommendation channels when it holds
     * fewer than the saved set or none are saved, then rebuilds programs; only the addHomeChannels
     * call continues the startup chain afterwards.
     */
    public void UpdateTvProviderDataTask(String value) {
        if (bgExecutor.isShutdown()) return;
        loadingTextView.setText(getString(R.string.string_app_dongle_check_act_updating_home_channels));
        bgExecutor.execute(() -> {
            Log("UpdateTvProviderDataTask.execute");
            List<RecommendationChannel> existingChannels = MockDatabase.getRecommendationChannels(dongleCtx);
            int numOfChannelsInTVProvider = TvProviderUtility.getNumberOfChannels(dongleCtx);
            Log("numOfChannelsInTVProvider = " + numOfChannelsInTVProvider);
            // For example, 3 saved channels and 3 in the provider skip creation; 3 saved and 2 in
            // the provider, or none saved, create the base channels again and save them.
            if (numOfChannelsInTVProvider >= existingChannels.size() && existingChannels.size() > 0) {
                Log("Already loaded default channels into the provider");
            } else {
                // base recommended channel
                List<RecommendationChannel> baseRecommendationChannels = MockBaseChannelsService.createBaseRecommendedChannels(dongleCtx);
                for (RecommendationChannel recommendationChannel : baseRecommendationChannels) {
                    long channelId = TvProviderUtility.createChannel(dongleCtx, recommendationChannel);
                    recommendationChannel.setChannelId(channelId);
                    // Browsable channels will appear on the home screen instead of only in the Apps screen
                    TvContractCompat.requestChannelBrowsable(dongleCtx, channelId);
                }
                MockDatabase.saveRecommendationChannels(dongleCtx, baseRecommendationChannels);
            }
            // Programs are deleted and created again on every run, whether or not channels were
            // added.
            TvProviderUtility.deleteAndCreatePrograms(dongleCtx);
            bgHandler.post(() -> {
                Log("UpdateTvProviderDataTask.post");
                if (value.equals("addHomeChannels")) {
                    loadingTextView.setText(R.string.string_app_dongle_check_activity_finish_update_home_channels);
                    step6PrepareOpenMenu();
                }
            });
        });
    }

    /**
     * Request codes name the activity that returned: 0 welcome or player, 6 update menu or PIN, 9
     * scan, 31 PIN setup and 32 LCN conflict; each result code picks the next screen or dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log("onActivityResult requestCode: " + requestCode + " resultCode : " + resultCode);
        // Any returning activity ends the scan state, so the checks on openScanMenu no longer hold
        // back the menu.
        openScanMenu = false;
        if (requestCode == 0) {
            if (resultCode == 1) {
                if (data != null) {
                    if (isAuthenticationOK) {
                        openMainMenu();
                    } else {
                        showProgressBarAndLogo();
                        reInitCommunication();
                    }
                }
            } else if (resultCode == 0) {
                // Result 0 closes the app for customers 163 and 220 and opens the menu for
                // everyone else.
                if (isBLINCASTBuyer() || isVyzionTurkey()) {
                    exitAndCleanUp();
                } else {
                    openMainMenu();
                }
            } else if (resultCode == 8) {
                openMainMenu();
            } else if (resultCode == 108) {
                finishAffinity();
            } else if (resultCode == 9) {
                if (ChannelsAndBouquetsDBOperations.allChannelsCount <= 0) {
                    displayOpenScanMenu();
                } else {
                    Log("Channels Exist but I get ACTION_ANTENNA_SETTINGS resultCode");
                }
            } else if (resultCode == 22) {
                displayCommunicationLost();
            } else if (resultCode == 28) {
                displayTryToReconnect();
            } else if (resultCode == 27) {
                displayUsbCommunicationError();
            } else if (resultCode == 23) {
                // Result 23 opens a scan after 2 seconds: forced for customers 113 and 30, with
                // the returned extras when there are any, or the normal scan otherwise.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (isIMCLBuyer() || isDigiQuestBuyer()) {
                        openForceScanMenu();
                    } else {
                        if (data == null) {
                            openScanMenu();
                        } else {
                            openForceScanMenuWithParam(data.getExtras());
                        }
                    }
                }, 2000);
            } else if (resultCode == 30) {
                finishAffinity();
            } else if (resultCode == 33) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    startActivity(new Intent(this, LCNConflictSearchActivity.class));
                }, 2000);
            }
        } else if (requestCode == 6) {
            // Result 109 asks for the PIN first for customer 113 and shows the factory reset
            // question for everyone else.
            if (resultCode == 109) {
                if (isIMCLBuyer()) {
                    startActivityForResult(new Intent(this, PinWindowActivity.class), 6);
                } else {
                    displayFactoryAppWarn();
                }
            } else if (resultCode == 20) {
                displayFactoryAppWarn();
            } else if (resultCode == 108) {
                displayRebootWarn();
            } else if (resultCode == 23) {
                openScanMenu();
            }
        } else if (requestCode == 13) {
            if (resultCode == 20) {
                startActivity(new Intent(this, AppSettingsActivity.class));
            }
        } else if (requestCode == 14) {
            if (resultCode == 20) {
                startActivity(new Intent(this, MobileLockEditorActivity.class));
            }
        } else if (requestCode == 12) {
            if (resultCode == 20) {
                startActivity(new Intent(this, ChListEditorActivity.class));
            }
        } else if (requestCode == 9) {
            // Scan results: several return to the menu, 18 resets a network dongle and restarts
            // the app, 26 starts the player, and 29 or 9 open another scan.
            if (resultCode == 24) {
                openMainMenu();
            } else if (resultCode == 18) {
                // A USB dongle with result 18 only sets the flag; the reset notice is for a
                // network dongle.
                resetAppInProgress = true;
                // reset network dongle
                if (dongleObject.isNetworkDongle()) {
                    if (Utils.isServiceRunning(NetworkDongleConnectionService.class)) {
                        Log("Stopping NetworkDongleConnectionService");
                        stopService(networkDongleConnectionServiceIntent);
                    }
                    displayInfoNetworkDongleReset(getString(R.string.string_app_application_will_be_restarted));
                }
            } else if (resultCode == 25) {
                openMainMenu();
            } else if (resultCode == 26) {
                displayPlayerWillStartInfo();
            } else if (resultCode == 29) {
                openScanMenu();
            } else if (resultCode == 0) {
                openMainMenu();
            } else if (resultCode == 22) {
                displayCommunicationLost();
            } else if (resultCode == 27) {
                displayUsbCommunicationError();
            } else if (resultCode == 9) {
                if (isIMCLBuyer() || isDigiQuestBuyer()) {
                    openForceScanMenu();
                } else {
                    openScanMenu();
                }
            }
        } else if (requestCode == 31) {
            // After the PIN setup, the parental rating screen follows as part of the scan flow
            // (request 9).
            startActivityForResult(new Intent(this, ParentalRatingActivity.class), 9);
        } else if (requestCode == 32) {
            // After LCN conflict handling, startup continues with the home-screen channels.
            step4AddHomeChannels();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * CH_LIST_UPDATE_READY leads to the bouquet fetch, whose BQ_ statuses, empty or ready alike,
     * continue to the home-screen channels; an empty channel list offers a scan, an LCN conflict
     * opens the conflict screen first.
     */
    @Override
    public void onChannelListUpdateFinish(String updateChannelListStatus, boolean isUpdateChannelListCompleted) {
        Log("onChannelListUpdateFinish statusText = " + updateChannelListStatus);
        Log("onChannelListUpdateFinish status = " + isUpdateChannelListCompleted);
        if (updateChannelListStatus.equals(ChannelListUpdater.CH_LIST_UPDATE_EMPTY)) {
            bgHandler.post(this::displayOpenScanMenu);
        } else if (updateChannelListStatus.equals(ChannelListUpdater.CH_LIST_UPDATE_READY)) {
            mChannelListUpdater.getBouquetList();
        } else if (updateChannelListStatus.equals(ChannelListUpdater.CH_LIST_LCN_CONFLICT)) {
            startActivityForResult(new Intent(this, LCNConflictSearchActivity.class), 32);
        } else if (updateChannelListStatus.equals(ChannelListUpdater.BQ_LIST_UPDATE_EMPTY)) {
            bgHandler.post(this::step4AddHomeChannels);
        } else if (updateChannelListStatus.equals(ChannelListUpdater.BQ_LIST_UPDATE_READY)) {
            bgHandler.post(this::step4AddHomeChannels);
        }

    }


    /**
     * Whether or not new customization arrived, the status text changes and registration follows;
     * the text updates are posted to the main thread.
     */
    @Override
    public void onGetCustomizationDataFinish(boolean isNeedToUpdateCustomizationData) {
        Log("onGetCustomizationDataFinish = " + isNeedToUpdateCustomizationData);
        if (isNeedToUpdateCustomizationData) {
            bgHandler.post(() -> loadingTextView.setText(R.string.string_app_dongle_check_activity_get_custom_data_ok));
        } else {
            bgHandler.post(() -> loadingTextView.setText(R.string.string_app_dongle_check_activity_get_custom_data_notok));
        }
        hideInfoAlertDialog();
        step2RegisterDongle();
    }

    /**
     * Success continues with region info; failure shows the server message and the chain stops
     * here.
     */
    @Override
    public void onRegisterDongleOnLineFinish(String message, boolean isSuccessful) {
        Log("onRegisterDongleOnLineFinish = " + message + " status = " + isSuccessful);
        if (isSuccessful) {
            step3GetRegionInformation();
        } else {
            bgHandler.post(() -> loadingTextView.setText(message));
        }
    }

    /**
     * The body is empty, so the Log calls throughout this class produce no output.
     */
    private void Log(String message) {
    }
}
