/*
 * Shows dongle, app and device information and offers maintenance actions. On a TV it only applies
 * the leanback theme and hosts AboutDongleFragment; on other devices it inflates a layout, wires
 * click handlers and refills the text views in onPostResume. Reboot and factory reset do no work
 * here: they finish with result codes 108 and 109 for the calling activity. The static context and
 * activity fields hold the latest instance and are cleared in onDestroy only if they still point
 * to it. On non-TV devices MobileSettingsFragment.isHalfActivityOpened is set on resume and
 * cleared on pause and destroy.
 */
package com.android.tv.torroza.ui.about.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.settings.MobileSettingsFragment;
import com.android.tv.torroza.tv2smartMobile.settings.about.MobileAdvancedSettingsActivity;
import com.android.tv.torroza.ui.updater.UpdateMenuActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class AboutDongleActivity extends BaseActivity {

    private final String TAG = "AboutDongleActivity";

    private final boolean DEBUG = false;
    /**
     * Used for the Toast and the Intents below; set on both device paths in onCreate and nulled in
     * onDestroy only while it still refers to this instance.
     */
    public static Context aboutDongleCtx;
    private static Activity aboutDongleAct;

    private View viewBackAbout;
    private LinearLayout linFactoryReset;
    private LinearLayout linRebootDongle;
    private LinearLayout linDeleteChannel;
    private LinearLayout linAdvancedSettings;
    private LinearLayout linUpdate;

    private TextView txtVersionUISDKValue;
    private TextView txtHwInfoValue;
    private TextView txtProductInfoValue;
    private TextView txtAndroidInfoValue;
    /**
     * Assigned only on the non-TV path; refreshAboutInfo and the delete-channel handler
     * dereference it, and both run only on that path.
     */
    private static TorrozaDongleInit dongleObject;
    /**
     * Fetched once when the class loads and shared by every instance.
     */
    private static final ChannelListManager mChannelListManager = ChannelListManager.getInstance();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aboutDongleCtx = this;

        if (Utils.isTv(this)) {
            setTheme(R.style.Theme_CreTV_LeanbackPreferences);
            // On recreation the fragment manager restores the fragment itself, so adding it again
            // would stack a second copy.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, new AboutDongleFragment())
                        .commit();
            }
        } else {
            setTheme(R.style.AppTransparent);
            setContentView(R.layout.mobile_about_dongle_act);
            dongleObject = TorrozaDongleInit.getInstance(this);
            // This flag is set here and on every resume, and is cleared in onPause and onDestroy
            // on non-TV devices.
            MobileSettingsFragment.isHalfActivityOpened = true;

            aboutDongleAct = this;
            aboutDongleCtx = this;

            viewBackAbout = findViewById(R.id.viewBackAbout);
            txtVersionUISDKValue = (TextView) findViewById(R.id.txtVersionUISDKValue);
            txtHwInfoValue = (TextView) findViewById(R.id.txtHwInfoValue);
            txtProductInfoValue = (TextView) findViewById(R.id.txtProductInfoValue);
            txtAndroidInfoValue = (TextView) findViewById(R.id.txtAndroidInfoValue);

            viewBackAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes through the static reference, which onCreate has just pointed at
                    // this instance.
                    aboutDongleAct.finish();
                }
            });

            linFactoryReset = (LinearLayout) findViewById(R.id.linFactoryReset);
            linFactoryReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    factoryResetDongleAndApp();
                }
            });
            linRebootDongle = (LinearLayout) findViewById(R.id.linRebootDongle);
            linRebootDongle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rebootDongleAndApp();
                }
            });

            linDeleteChannel = (LinearLayout) findViewById(R.id.linDeleteChannel);
            linDeleteChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears stored channel data in three places in turn: the DB helper's data,
                    // the in-memory lists, then the dongle's channel list. The screen stays open
                    // afterwards.
                    ChannelsAndBouquetsDBOperations.resetData();
                    clearChannelListDB();
                    dongleObject.removeChannelList();
                }
            });
            linAdvancedSettings = (LinearLayout) findViewById(R.id.linAdvancedSettings);
            linAdvancedSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAdvancedSettingsMenu();
                }
            });
            linUpdate = (LinearLayout) findViewById(R.id.linUpdate);
            linUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log("AboutDongleUpdateClick:");
                    openSoftwareUpdateMenu();
                }
            });
        }
    }

    private void clearChannelListDB() {
        Log("clearChannelListDB");

        // The Toast and all four removals happen only when the manager instance exists.
        if (mChannelListManager != null) {

            Toast.makeText(aboutDongleCtx, getString(R.string.string_app_about_dongle_delete_channel), Toast.LENGTH_SHORT).show();

            mChannelListManager.removeChannelList();
            mChannelListManager.removeOTTChannelList();
            mChannelListManager.removeIPTVChannelList();
            mChannelListManager.removeBouquetsList();
        }
    }
    void factoryResetDongleAndApp() {
        // 109 tells the caller to perform the factory reset; this screen just closes.
        aboutDongleAct.setResult(109);
        aboutDongleAct.finish();
    }
    private void openSoftwareUpdateMenu() {
        Intent intentUpdater = new Intent(aboutDongleCtx,  UpdateMenuActivity.class);
        // NEW_TASK is set because the Intent is built from the static context; finishing
        // afterwards means this screen is not returned to from the update menu.
        intentUpdater.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentUpdater);
        finish();
    }
    private void openAdvancedSettingsMenu() {
        Intent intentUpdater = new Intent(aboutDongleCtx,  MobileAdvancedSettingsActivity.class);
        intentUpdater.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentUpdater);
        finish();
    }
    private void refreshAboutInfo() {
        DongleSessionInfo sessionInfo = DongleSessionInfo.getInstance();

        String tempStr;

        String strVersionUISDK = null;
        String strHwInfo = null;
        String strIp = null;
        String strWiFiFreq = null;
        String strSwVersionB = null;
        String strProductInfo = null;
        String strExt1 = "";
        String strExt2 = "";

        // Optional suffix letters for the S/W line: "R" for clear FTA streams and "A" for adverts,
        // so with both enabled the line carries "RA" after the USB protocol and variant.
        if(sessionInfo.getClearFTAStream() == true) {
            strExt1 = "R";
        } else {
            strExt1 = "";
        }
        if(sessionInfo.isAdvertEnabled() == true) {
            strExt2 = "A";
        } else {
            strExt2 = "";
        }

        strVersionUISDK = "UI: " + AppSettings.apkVersion;
        strVersionUISDK+= "\nSDK: " + dongleObject.getSdkVersion();
        strVersionUISDK+= "\nMP: " + dongleObject.getMediaPlayerVersion();

        tempStr = sessionInfo.getDongleHwType() + "(" + sessionInfo.getDongleModelName() + ")";
        strHwInfo = "H/W: " + tempStr;
        // substring(4) drops the first four characters of the dongle S/W version and throws if the
        // string is shorter than four characters.
        tempStr = sessionInfo.getDongleSwVersion().substring(4) + "." +
                sessionInfo.getDongleUsbProtocol() + sessionInfo.getDongleUsbProtocolVariant() +
                strExt1 + strExt2 + "(" + sessionInfo.getDongleSwBuildDate() + ")";
        strSwVersionB = tempStr;
        strHwInfo+= "\nS/W: " + strSwVersionB;

        strIp = sessionInfo.getDongleIpAddress();
        strWiFiFreq = NetworkUtils.getWifiFrequency();
        // The IP and Wi-Fi frequency line is added only for a network-connected dongle; otherwise
        // the block ends after the S/W line.
        if(dongleObject.isNetworkDongleConnected()) {
            strHwInfo+= "\n";
            strHwInfo+= "IP: " + strIp + " ( " + strWiFiFreq + " )";
        }

        // CAS 타입 1, 2, 5는 VSC ID도 표시
        switch (DongleSessionInfo.getInstance().getDongleCasType()) {
            case 1:
            case 2:
            case 5:
                strProductInfo = "\nChip ID: " + sessionInfo.getDongleChipId() + "\nVSC ID: " + sessionInfo.getDongleVscId() + "\n";
                break;
            default:
                strProductInfo = "\nChip ID: " + sessionInfo.getDongleChipId() + "\n";
                break;
        }
        // Each case ends in a newline so S/N starts on its own line; the leading newline also puts
        // an empty line before Chip ID.
        strProductInfo+= "S/N: " + sessionInfo.getDongleSerialNumber();
        txtVersionUISDKValue.setText(strVersionUISDK);
        txtHwInfoValue.setText(strHwInfo);
        txtProductInfoValue.setText(strProductInfo);

        // Android build fingerprint followed by the product name in parentheses.
        tempStr = Build.FINGERPRINT + " (" + Build.PRODUCT + ")";
        txtAndroidInfoValue.setText(tempStr);
    }
    private void rebootDongleAndApp() {
        // 108 tells the caller to reboot the dongle and app; this screen just closes.
        aboutDongleAct.setResult(108);
        aboutDongleAct.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The TV path never sets this flag, so a TV instance leaves it alone.
        if (Utils.isTv(this) == false) {
            MobileSettingsFragment.isHalfActivityOpened = false;
        }
        // Identity checks stop an older instance that is destroyed late from clearing references
        // that a newer instance has already taken.
        if (aboutDongleAct == this) {
            aboutDongleAct = null;
        }
        if (aboutDongleCtx == this) {
            aboutDongleCtx = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared on every pause so the flag is false while this screen is not in the foreground,
        // even if it is later resumed.
        if (Utils.isTv(this) == false) {
            MobileSettingsFragment.isHalfActivityOpened = false;
        }
    }

    @Override
    protected void onPostResume() {
        // The info is refreshed on each resume so it reflects the current session values; TV
        // instances skip this because their text views were never looked up.
        if (Utils.isTv(this) == false) {
            MobileSettingsFragment.isHalfActivityOpened = true;
            refreshAboutInfo();
        }
        super.onPostResume();
    }

    /**
     * Writes to logcat only when DEBUG is true, and DEBUG is a constant false here.
     */
    private void Log(String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg);
        }
    }
}
