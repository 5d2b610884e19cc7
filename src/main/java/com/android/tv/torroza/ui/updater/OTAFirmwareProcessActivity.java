/*
 * Runs an over-the-air firmware update through the dongle SDK singleton and shows its progress in
 * one text view. onCreate registers the listener in initDongleCommunication and then starts the
 * update, and the listener's upgrade callbacks write status text. A successful OTA hands the
 * reported update file on by its extension: an APK to an external updater package, a zip to a
 * system update service by ordered broadcast with an ini fallback, and an abs file back to the
 * dongle. isOTAFWServiceFinished, set by the success and failure callbacks, tells onBackPressed
 * whether a running update must be stopped. A folder picked through requestUsbRootFolder restarts
 * the update from that tree.
 */
package com.android.tv.torroza.ui.updater;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.android.tv.torroza.R;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

public class OTAFirmwareProcessActivity extends Activity {

    private final static String TAG = OTAFirmwareProcessActivity.class.getSimpleName();
    private final boolean DEBUG = false;
    private TextView loadingTextView;
    private boolean isOTAFWServiceFinished;
    private TorrozaDongleInit dongleObject;
    private static final int REQUEST_USB_ROOT = 1001; // Request code for folder picker
    /**
     * Copied just before the ordered broadcast so the result receiver can write it to the ini
     * file.
     */
    private String updateFileToBroadcast; // Update file stored in the ini if the broadcast fails

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_ota_firmware_process_activity);
        loadingTextView = findViewById(R.id.activity_ota_firmware_process_textView);
        isOTAFWServiceFinished = false;
        // The listener is registered before startOTAFirmware so that status callbacks from the
        // start reach this activity.
        initDongleCommunication();
        dongleObject.startOTAFirmware();
    }

    @Override
    public void onBackPressed() {
        // Only an unfinished update is stopped; after success or failure, going back just closes
        // the screen.
        if (!isOTAFWServiceFinished) {
            dongleObject.stopOTAFirmware();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, a cancelled picker and a null result intent are all ignored.
        if (requestCode == REQUEST_USB_ROOT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // Persisting read and write access keeps the chosen tree usable beyond this
                // activity; the update then restarts from that folder.
                getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                dongleObject.startOTAFirmware(uri);
            }
        }
    }

    public void requestUsbRootFolder() {
        // ACTION_OPEN_DOCUMENT_TREE with EXTRA_LOCAL_ONLY lets the user pick a folder on local
        // storage. The choice comes back through onActivityResult under REQUEST_USB_ROOT.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, REQUEST_USB_ROOT);
    }

    void initDongleCommunication() {
        dongleObject = TorrozaDongleInit.getInstance(this);
        // Only the upgrade callbacks act on this screen; the channel, scan, signal and XML
        // callbacks are left empty.
        dongleObject.setCustomObjectListener(new TorroZaDongleInitListener() {

            @Override
            public void onDongleCommunicationStatusHelpText(byte[] msg) {

            }

            @Override
            public void onDongleCommunicationStatus(String msg) {

            }

            @Override
            public void onDongleCommunicationStatusHelpText(String msg) {

            }

            @Override
            public void onDongleUpgradeStatus(String msg) {
                // On success the screen shows the success text and closes after a delay. On
                // failure it stays open with the failure text, and any other message is ignored.
                switch (msg) {
                    case "MSG_UPGRADE_DONGLE_SUCCESS" -> {
                        loadingTextView.setText(R.string.string_app_dongle_check_activity_dongle_update_success);
                        closeApp();
                    }
                    case "MSG_UPGRADE_DONGLE_FAILED" ->
                            loadingTextView.setText(R.string.string_app_dongle_check_activity_update_dongle_failed);
                }
            }

            @Override
            public void onDongleUpgradeStatusHelpText(String msg) {
                loadingTextView.setText(msg);
            }

            @Override
            public void onUpgradeStatus(String msg, String helpMsg) {
                switch (msg) {
                    case "MSG_OTA_FIRMWARE_SUCCESS" -> {
                        loadingTextView.setText(R.string.string_app_dongle_check_activity_dongle_update_success);
                        isOTAFWServiceFinished = true;
                        // helpMsg carries the update file's path, and its extension picks the next
                        // step.
                        var updateFile = helpMsg;

                        // Example: "/cache/update.zip" gives "zip". "update." (dot last) and
                        // ".apk" (dot first) both give "", which falls to the default case and
                        // closes the screen.
                        int lastDotIndex = updateFile.lastIndexOf('.');
                        var ext = (lastDotIndex > 0 && lastDotIndex < updateFile.length() - 1)
                            ? updateFile.substring(lastDotIndex + 1)
                            : ""; // Empty string if no valid extension

                        Log("[TEST_OTA]" + updateFile + " -> ext: " + ext);

                        switch (ext) {
                            // The APK path goes to a single named package by plain broadcast with
                            // no result, and the screen stays open.
                            case "apk" -> {
                                Intent intent = new Intent();
                                intent.setAction("com.tivicon.tv2smartupdater.UPDATE_APK");
                                intent.setPackage("com.tivicon.tv2smartupdater");
                                intent.putExtra("updateFile", updateFile);
                                sendBroadcast(intent);
                            }
                            // The broadcast is ordered and starts with RESULT_OK, so
                            // resultReceiver runs last and sees a different code only if a
                            // receiver changed it.
                            case "zip" -> {
                                Intent intent=new Intent();
                                intent.setAction("com.torroza.atvswupdate.service.UPDATE_IMG");
                                intent.setPackage("com.torroza.atvswupdate");
                                intent.putExtra("updateForce", true);
                                intent.putExtra("updateFile", updateFile);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                updateFileToBroadcast=updateFile;
                                // Create a BroadcastReceiver to handle the result
                                BroadcastReceiver resultReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // Get the result code from the broadcast
                                        int resultCode = getResultCode();
                                        if (resultCode != Activity.RESULT_OK) {
                                            // The receiver returned an error
                                            Log("[TEST_OTA] Broadcast failed with resultCode: " + resultCode);
                                            // On failure the path is recorded under section OTA,
                                            // key updateFile, in ota_ready.ini in the app's cache
                                            // directory.
                                            File iniFile = new File(getApplicationContext().getCacheDir() + "/ota_ready.ini");
                                            try {
                                                Ini ini = new Ini();
                                                ini.setFile(iniFile);
                                                // Loading an existing file first keeps its other
                                                // keys, and store() writes a missing file new. An
                                                // IOException is rethrown as an unchecked exception.
                                                if (iniFile.exists()) {
                                                    ini.load();
                                                }
                                                ini.put("OTA", "updateFile", updateFileToBroadcast); // Update just this key
                                                ini.store();
                                            } catch (IOException e) {
                                                throw new RuntimeException(e);
                                            }
                                        } else {
                                            // The receiver successfully received the broadcast
                                            Log("[TEST_OTA] Broadcast success with resultCode: " + resultCode);
                                        }
                                    }
                                };
                                // Use sendOrderedBroadcast with the result receiver
                                getApplicationContext().sendOrderedBroadcast(intent, null, resultReceiver, null, Activity.RESULT_OK, null, null);
                                // Leaves onUpgradeStatus without closing the screen, because the
                                // broadcast result arrives later in resultReceiver.
                                return;
                            }
                            // The dongle updates itself from the file; its outcome arrives through
                            // onDongleUpgradeStatus, which closes the screen on success.
                            case "abs" ->
                                dongleObject.startUpdateDongleFromFile(updateFile);
                            // Any other extension, including none, closes the screen.
                            default -> closeApp();
                        }
                    }
                    case "MSG_OTA_FIRMWARE_FAILED" -> {
                        loadingTextView.setText(R.string.string_app_dongle_check_activity_update_dongle_failed);
                        // Marks the update as done so back no longer stops it; the screen stays
                        // open showing the failure.
                        isOTAFWServiceFinished = true;
                    }
                }
            }

            @Override
            public void onUpgradeStatusHelpText(String msg) {
                loadingTextView.setText(msg);
            }

            @Override
            public void onSwitchChannel(String msg) {

            }

            @Override
            public void onGetScanResultXml(String fileName, String msg) {

            }

            @Override
            public void onGetChannelListXml(String msg) {

            }

            @Override
            public void onGetBouquetListXml(String msg) {

            }

            @Override
            public void onGetAboutDongleXml(String msg) {

            }

            @Override
            public void onGetChannelBouquetListXml(String msg) {

            }

            @Override
            public void onGetChannelInfoXml(String msg) {

            }

            @Override
            public void onGetChannelEpgXml(String msg) {

            }

            @Override
            public void onGetChannelExtInfoXml(String msg) {

            }

            @Override
            public void onGetSignalStatus(String msg) {

            }

            @Override
            public void onDongleGetIntegerData(String msg, int vendorId, String tag) {

            }
        });
    }

    private void Log(String msg) {
    }

    private void closeApp() {
        // new Handler() binds to the calling thread's looper. The finish runs 500 ms later, so the
        // last status text stays visible briefly, and result 99998 goes back to the caller.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(99998);
                OTAFirmwareProcessActivity.this.finish();
            }
        }, 500);
    }
}
