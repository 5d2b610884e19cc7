/*
 * Runs a dongle update from a local file, for either firmware or a channel list, and shows its
 * progress until the screen closes or the app restarts. onCreate reads the file path and update
 * type from the intent, builds the screen, installs a listener on the shared dongle object and
 * then starts the update. The listener's help-text callback shows each progress line and sets
 * updateInProgress, which blocks the back key. The success and failure messages clear that flag
 * and hand off to a close routine. After success, a network dongle counts down 55 seconds and
 * restarts the whole process, and any other dongle counts down 10 seconds and closes the screen;
 * after failure, the screen closes after 500 ms with result code 99998.
 */
package com.android.tv.torroza.ui.updater;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UpdateDongleProcessActivity extends Activity {
    private static final String TAG = "UpdateDongleProcessActivity";
    private static final boolean DEBUG = false;

    private ImageView pictureImageView;
    private TextView loadingTextView;
    private TextView titleTextView;

    private String fileWithPath;
    /**
     * Defaults to firmware; onCreate overwrites it from the intent, keeping the same default when
     * the extra is absent.
     */
    private   String updateType = UpdateDataModel.TYPE_DONGLE_FW;
    private TorrozaDongleInit dongleObject;

    /**
     * True from the first progress help text until a success or failure message arrives; while
     * true, onBackPressed does nothing.
     */
    private Boolean updateInProgress = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Expects the launching intent to carry extras: "file" is the path passed to the dongle
        // update, and "updateType" selects the channel-list look.
        Bundle bundle = getIntent().getExtras();
        fileWithPath = bundle.getString("file");
        updateType = bundle.getString("updateType", UpdateDataModel.TYPE_DONGLE_FW);
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole update, which can run for a long time with no user
        // input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The theme is set before setContentView so that the layout is inflated with it.
        if (Utils.isTv(this))
            setTheme(R.style.Theme_CreTV_Leanback);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_update_process_activity);

        loadingTextView  = findViewById(R.id.activity_update_process_progress_textView);
        titleTextView = findViewById(R.id.activity_update_process_title_textView);
        pictureImageView = findViewById(R.id.activity_update_process_imageView);

        // Only the channel-list type changes the title and picture; the firmware type keeps the
        // layout's defaults.
        if(updateType.equals(UpdateDataModel.TYPE_DONGLE_CHLIST)){
            titleTextView.setText((getString(R.string.string_app_updating_channel_list)));
            pictureImageView.setImageResource(R.drawable.chlist_update_pic);
        }

        // The listener is installed before the update starts so that the status callbacks raised
        // by the update reach this screen.
        initDongleCommunication();
        dongleObject.startUpdateDongleFromFile(fileWithPath);
    }

    void initDongleCommunication() {
        // Uses the application-wide instance, obtained with the application object rather than
        // this activity.
        dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        dongleObject.setCustomObjectListener(new TorroZaDongleInitListener() {

            @Override
            public void onDongleCommunicationStatus(String message) {

            }

            @Override
            public void onDongleCommunicationStatusHelpText(String helpText) {

            }

            @Override
            public void onDongleCommunicationStatusHelpText(byte[] helpText) {

            }

            @Override
            public void onGetBouquetListXml(String bouquetListXml) {

            }

            @Override
            public void onGetChannelListXml(String channelListXml) {

            }

            @Override
            public void onGetChannelBouquetListXml(String channelBouquetListXml) {

            }

            @Override
            public void onGetChannelInfoXml(String channelInfoXml) {

            }

            @Override
            public void onGetChannelExtInfoXml(String channelExtInfoXml) {

            }

            @Override
            public void onGetChannelEpgXml(String channelEpgXml) {

            }

            @Override
            public void onGetAboutDongleXml(String aboutDongleXml) {

            }

            @Override
            public void onGetSignalStatus(String statusMessage) {

            }

            @Override
            public void onGetScanResultXml(String scanResultXml, String status) {

            }

            @Override
            public void onUpgradeStatus(String message, String url) {

            }

            @Override
            public void onUpgradeStatusHelpText(String helpText) {

            }

            @Override
            public void onDongleUpgradeStatus(String message) {
                // Only these two message strings end the update; any other message is ignored.
                switch (message) {
                    case "MSG_UPGRADE_DONGLE_SUCCESS":
                        loadingTextView.setText(R.string.string_app_dongle_check_activity_dongle_update_success);
                        // Clearing the flag re-enables the back key during the closing countdown.
                        updateInProgress = false;
                        closeAppAfterSuccess();
                        break;

                    case "MSG_UPGRADE_DONGLE_FAILED":
                        loadingTextView.setText(R.string.string_app_dongle_check_activity_update_dongle_failed);
                        updateInProgress = false;
                        closeAppAfterFailure();
                        break;

                }
            }

            @Override
            public void onDongleUpgradeStatusHelpText(String helpText) {
                // Each progress line marks the update as running, which keeps back from leaving
                // mid-update.
                updateInProgress = true;
                loadingTextView.setText(helpText);
            }

            @Override
            public void onDongleGetIntegerData(String message, int progress, String temperature) {
            }

            @Override
            public void onSwitchChannel(String channelName) {

            }
        });
    }

    private void closeAppAfterSuccess(){
        // A network dongle drops its connection after updating, so the video player is told and
        // the dongle object is released before the process is restarted.
        if(dongleObject.isNetworkDongle()){
            Utils.sendMsgToVideoPlayerActivity("CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_SUCCESS");

            if(dongleObject != null){
                dongleObject.destroy();
            }
            // Restart the app
           CountDownTimer timer = new CountDownTimer(55000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // toSeconds truncates, so 1 is added to round up; for example 54,950 ms left
                    // becomes 54 and shows 55, and the last tick, under 1,000 ms, shows 1. With
                    // 100 ms ticks the label is refreshed ten times a second.
                    loadingTextView.setText(String.format(Locale.getDefault(), "%s (%d)",
                            getString(R.string.string_app_guide_dongle_ota_update_fragment_update_dongle_second_detail),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                }

                @Override
                public void onFinish() {
                    // Restarts the app process, using the context held in
                    // DongleCheckActivity.dongleCtx.
                    ProcessPhoenix.triggerRebirth(DongleCheckActivity.dongleCtx);
                }
            }.start();
        }else{
            // close the activity
            CountDownTimer timer = new CountDownTimer(10000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    loadingTextView.setText(String.format(Locale.getDefault(), "%s (%d)",
                            getString(R.string.string_app_guide_dongle_ota_update_fragment_update_dongle_second_detail),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                }

                @Override
                public void onFinish() {
                    finish();
                }
            }.start();
        }

    }

    private void closeAppAfterFailure(){

        // close the activity
        Handler handler = new Handler();
        // The 500 ms delay keeps the failure text on screen briefly before the screen closes and
        // the video player is notified.
        handler. postDelayed(new Runnable() {
            public void run() {
                setResult(99998);
                finish();
                Utils.sendMsgToVideoPlayerActivity("CMD_NETWORK_DONGLE_DISCONNECTED_AFTER_UPDATE_FAILURE");
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        Log("onBackPressed updateInProgress =" + updateInProgress);
        if (!updateInProgress)
            super.onBackPressed();
    }


    /**
     * Writes to logcat only when DEBUG is true.
     */
    private void Log(String message){
        if (DEBUG){
            Log.i(TAG, message);
        }
    }
}
