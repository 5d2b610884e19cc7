/*
 * Routes a launch from the Android TV home screen, where a URI names either a browse action or a
 * playback action, into the app. onCreate reads the URI, registers a listener on the dongle
 * object, and dispatches to openApplication or openPlayback, which set RUN_MODE and look up stored
 * data through MockDatabase. When the dongle is already running, they open the target at once.
 * Otherwise the listener's onDongleCommunicationStatus callback reads RUN_MODE later and opens
 * either VlcVideoPlayerActivity or DongleCheckActivity. Either path finishes this activity.
 */
package com.android.tv.torroza.recommendations.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.recommendations.tv.model.MockDatabase;
import com.android.tv.torroza.recommendations.tv.model.RecommendationChannel;
import com.android.tv.torroza.recommendations.utils.AppLinkHelper;
import com.android.tv.torroza.services.NetworkDongleConnectionService;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.List;

/**
 * Handles intents from Android TV Home Screen.
 */
public class AppLinkActivity extends Activity {
    private static final String TAG = "AppLinkActivity";
    /**
     * Kept in a field so onDestroy can dismiss the dialog if it is still showing.
     */
    private AlertDialog mAlertDialog;
    /**
     * Set only in openPlayback, before RUN_MODE can lead to openVideoActivity, and passed to the
     * player as the VLC_CURRENT_CHANNEL extra.
     */
    private ChannelCard currentChannel;
    private final int RUN_APP = 0;
    private final int RUN_PROGRAM = 1;
    /**
     * Read asynchronously by the communication listener to choose between the player and the main
     * menu, so each open method sets it before anything can trigger that callback.
     */
    private int RUN_MODE = RUN_APP; // RUN_APP = 0; RUN_PROGRAM = 1;
    private Intent networkDongleConnectionServiceIntent;
    /**
     * Assigned in initCommunication; later calls and listener callbacks all act on this object.
     */
    private TorrozaDongleInit dongleObject;
    /**
     * Supplies the default network dongle IP that connectToNetworkDongle uses.
     */
    private AppSettings mAppSettings;
    private static final boolean DEBUG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log("onCreate()");
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        List<String> pathSegments = uri.getPathSegments();

        // A URI without path segments carries no action to route, so the activity closes without
        // touching the dongle.
        if (pathSegments.isEmpty()) {
            Log("Invalid uri " + uri);
            finish();
            return;
        }

        Log("URI = " + uri);

        // Settings are created before initCommunication because a communication callback can call
        // connectToNetworkDongle, which reads mAppSettings.
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        initCommunication();
        AppLinkHelper.AppLinkAction appLinkAction = AppLinkHelper.extractAction(uri);

        // The cast in each case relies on extractAction returning a PlaybackAction for "playback"
        // and a BrowseAction for "browse".
        switch (appLinkAction.getAction()) {
            case "playback": {
                AppLinkHelper.PlaybackAction playbackAction = (AppLinkHelper.PlaybackAction) appLinkAction;
                openPlayback(playbackAction);
                break;
            }

            case "browse": {
                AppLinkHelper.BrowseAction browseAction = (AppLinkHelper.BrowseAction) appLinkAction;
                openApplication(browseAction);
                break;
            }

            default:
                // Any other action string is thrown out of onCreate as an
                // IllegalArgumentException.
                throw new IllegalArgumentException("Invalid Action " + appLinkAction);
        }
    }

    private void openApplication(AppLinkHelper.BrowseAction action) {
        // With RUN_APP, a later communication-success callback opens the main menu instead of the
        // player.
        RUN_MODE = RUN_APP;
        // Finds the channel with the given name.
        RecommendationChannel channel = MockDatabase
                .findRecommendationChannelByName(this, action.getRecommendationChannelName());

        // An unknown channel name is only logged and the activity is not finished here, so a later
        // communication-success callback can still open the main menu.
        if (channel == null) {
            Log("Invalid recommendationChannel " + action.getRecommendationChannelName());
            // the channel doesn't actually exist, or was deleted since.
        } else if (dongleObject != null) {
            if (dongleObject.isServicesRunning()) {
                Log("openApplication.isServicesRunning : RUNNING");
            } else {
                Log("openApplication.isServicesRunning : NOT RUNNING");
            }
            // Called whether or not the dongle services are running; the running check only
            // affects the log.
            openMainMenuActivity();
        } else {
            // No dongle connection yet, so set it up again.
            Log("openApplication dongleObject is NULL");
            initCommunication();
        }
    }

    private void openPlayback(AppLinkHelper.PlaybackAction action) {
        // Set first so that, if the dongle is not yet running, the success callback opens the
        // player for this program.
        RUN_MODE = RUN_PROGRAM;
        // A position of -1 means start from the beginning; the position is only logged and is not
        // passed on to the player.
        if (action.getPosition() == -1L) {
            Log("Playing program " + action.getProgramId() + " from channel " + action.getChannelId());
        } else {
            Log("Continuing program " + action.getProgramId() + " from channel " + action.getChannelId() + " at time " + action.getPosition());
        }

        // Looks the program up among the programs stored for that channel, matched by program
        // index.
        ChannelCard program = MockDatabase.findProgramById(
                this, action.getChannelId(), action.getProgramId());

        if (program == null) {
            Log("Invalid program " + action.getProgramId());
            // the program doesn't actually exist, or was deleted since.
            finish();
        } else {
            // Must be stored before openVideoActivity, which copies it into the player intent.
            currentChannel = program;

            if (dongleObject != null)
            {
                // If services are not running, nothing more happens here; playback starts only
                // when the listener reports MSG_COMMUNICATION_SUCCESS while RUN_MODE is
                // RUN_PROGRAM.
                if(dongleObject.isServicesRunning()) {
                    Log("TiViConConnectApp.isServicesRunning : RUNNING");
                    displayPlayerWillStartInfo(
                            getString(R.string.string_app_dongle_check_activity_playback_msg_title),
                            getString(R.string.string_app_dongle_check_activity_playback_msg_desc)
                    );

                    openVideoActivity();
                } else {
                    Log("TiViConConnectApp.isServicesRunning : NOT RUNNING");
                }
            } else {
                Log("dongleObject is NULL");
            }
        }
    }

    private void initCommunication() {
        dongleObject =  TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        // Most callbacks are left empty; only the two communication callbacks drive navigation.
        dongleObject.setCustomObjectListener(new TorroZaDongleInitListener() {

            @Override
            public void onUpgradeStatusHelpText(String msg) {

            }

            @Override
            public void onUpgradeStatus(String progress, String status) {

            }

            @Override
            public void onDongleUpgradeStatus(String status) {

            }

            @Override
            public void onDongleUpgradeStatusHelpText(String status) {

            }

            @Override
            public void onDongleCommunicationStatus(String status) {
                Log("onDongleCommunicationStatus : " + status);
                // On success the dongle is ready, so the saved RUN_MODE selects the destination;
                // any value other than RUN_PROGRAM opens the main menu.
                if (status.equals("MSG_COMMUNICATION_SUCCESS")) {
                    if (RUN_MODE == RUN_PROGRAM) {
                        openVideoActivity();
                    }
                    else if (RUN_MODE == RUN_APP) {
                        openMainMenuActivity();
                    } else {
                        openMainMenuActivity();
                    }
                } else if (status.equals("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST")){
                    connectToNetworkDongle();
                } else if (status.equals("COMMUNICATION_PERMISSION_DONGLE_OCCUPIED")) {
                    connectToNetworkDongle();
                }
            }

            @Override
            public void onDongleCommunicationStatusHelpText(byte[] data) {

            }

            @Override
            public void onDongleCommunicationStatusHelpText(String code) {
                Log("onDongleCommunicationStatusHelpText : " + code);

                switch (code) {
                    // Once the dongle service reports it has started, USB communication begins,
                    // and its outcome arrives through onDongleCommunicationStatus.
                    case "MSG_COMMUNICATION_SUCCESS_DONGLE_SERVICE_STARTED":
                        dongleObject.initUsbDongleCommunication();
                        break;
                }
            }

            @Override
            public void onSwitchChannel(String status) {

            }

            @Override
            public void onGetAboutDongleXml(String xmlStr) {

            }

            @Override
            public void onGetSignalStatus(String status) {

            }

            @Override
            public void onGetChannelListXml(String xmlStr) {

            }

            @Override
            public void onGetChannelBouquetListXml(String xmlStr) {

            }

            @Override
            public void onGetChannelExtInfoXml(String xmlStr) {

            }

            @Override
            public void onGetChannelEpgXml(String xmlStr) {

            }

            @Override
            public void onGetBouquetListXml(String xmlStr) {

            }

            @Override
            public void onGetChannelInfoXml(String xmlStr) {

            }

            @Override
            public void onGetScanResultXml(String status, String message) {

            }

            @Override
            public void onDongleGetIntegerData(String status, int value, String message) {

            }
        });
    }

    private void connectToNetworkDongle() {
        Log("connectToNetworkDongle");
        // Without a saved default IP no connection is attempted and no further status callback is
        // triggered from here.
        if (mAppSettings.getDefaultNetworkDongleIp() != null) {
            dongleObject.initNetworkDongleCommunication(mAppSettings.getDefaultNetworkDongleIp());
        }
        else
        {
            Log("connectToNetworkDongle 2");
        }
    }

    private void displayPlayerWillStartInfo(String title, String message) {
        Log("displayPlayerWillStartInfo : " + title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    protected void onDestroy() {
        Log("onDestroy");
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the activity that owns its window.
        if (mAlertDialog != null && mAlertDialog.isShowing())
        {
            mAlertDialog.dismiss();
        }
    }

    private void openVideoActivity() {
        // A network dongle needs NetworkDongleConnectionService running for playback, so it is
        // started only if it is not already running.
        if (dongleObject.isNetworkDongle()){
            networkDongleConnectionServiceIntent = new Intent(TiViConConnectApp.getTiViConConnectApp_instance(), NetworkDongleConnectionService.class);
            if(!Utils.isServiceRunning(NetworkDongleConnectionService.class)){
                Log("NetworkDongleConnectionService is NOT running, so let's start it.");
                startService(networkDongleConnectionServiceIntent);
            } else {
                Log("NetworkDongleConnectionService is running.");
            }
        }
		
        final Intent intent = new Intent(this, VlcVideoPlayerActivity.class);
        intent.putExtra("VLC_CURRENT_CHANNEL", currentChannel);
        // directPlay tells the player to start on the given channel right away.
        intent.putExtra("directPlay", true);
        startActivity(intent);

        // Finishing removes this routing activity from the back stack, so Back from the player
        // does not return to it.
        finish();
    }

    private void openMainMenuActivity() {
        Log("openMainMenuActivity");

        finish();

        // Playback from the main menu no longer needs the network connection service, so it is
        // stopped if running.
        networkDongleConnectionServiceIntent = new Intent(TiViConConnectApp.getTiViConConnectApp_instance(), NetworkDongleConnectionService.class);
        if(Utils.isServiceRunning(NetworkDongleConnectionService.class)){
            Log("NetworkDongleConnectionService is  running, so let's stop it.");
            stopService(networkDongleConnectionServiceIntent);
        } else {
            Log("NetworkDongleConnectionService is NOT running.");
        }

        if (dongleObject != null) {
            // The dongle object is released before the app is relaunched through
            // DongleCheckActivity, which sets up communication itself.
            dongleObject.destroy();
        }

        Intent mainMenuActivityIntent = new Intent(this, DongleCheckActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the existing task so DongleCheckActivity
        // becomes its root.
        mainMenuActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainMenuActivityIntent);
    }

    private static void Log( String toLog)
    {
    }
}
