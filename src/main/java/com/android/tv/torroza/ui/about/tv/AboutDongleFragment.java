/*
 * Shows an about screen for the connected dongle and the app, and turns clicks on its items into
 * reset, reboot, channel deletion, software update and advanced settings actions. The outer
 * fragment gets the dongle object when the initial screen starts and builds PrefFragment instances
 * from one XML resource. Each PrefFragment pushes itself onto a shared static stack when attached
 * and pops it when detached, and findPreference answers from the top of that stack. Summaries are
 * rebuilt from the session info, AppSettings and the dongle object every time a PrefFragment
 * resumes. Reset and reboot are not carried out here; the activity is finished with a result code
 * for its caller.
 */
package com.android.tv.torroza.ui.about.tv;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.recommendations.utils.TvProviderUtility;
import com.android.tv.torroza.ui.updater.UpdateMenuActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.NetworkUtils;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.Stack;

public class AboutDongleFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    private static final String TAG = "AboutDongleFragment";
    private static void Log(String string) {
    }

    //Dongle Version Information Page
    private static final String KEY_ABOUT_DONGLE_VER = "prefs_about_dongle_version_key";
    private static final String KEY_ABOUT_DONGLE_PROD_INFO = "prefs_about_dongle_prodinfo_key";
    private static final String KEY_ABOUT_ANDROID_VER = "prefs_about_android_ver_key";
    private static final String KEY_ABOUT_TIVICON_APP_VER = "prefs_about_tivicon_app_ver_key";

    //Reset and Update Software
    private static final String KEY_ABOUT_SW_UPDATE = "prefs_about_sw_update_key";
    private static final String KEY_ABOUT_RESET = "prefs_about_reset_key";
    private static final String KEY_ABOUT_REBOOT = "prefs_about_reboot_key";
    private static final String KEY_ABOUT_DELETE_CHANNEL = "prefs_delete_channels_key";

    private static final String KEY_ABOUT_ADVANCED = "prefs_about_advanced";

    /**
     * Static and shared by every instance. It is set in onPreferenceStartInitialScreen and must be
     * set before any PrefFragment resumes, since refreshAboutInfo calls it.
     */
    private static TorrozaDongleInit dongleObject;
    /**
     * Static and replaced on every refreshAboutInfo call. The channel deletion click relies on a
     * resume having assigned it first.
     */
    private static AppSettings mAppSettings;

    /**
     * Holds the attached PrefFragments in attach order, so the top is the one attached most
     * recently.
     */
    private static final Stack<Fragment> fragments = new Stack<>();
    private static final ChannelListManager mChannelListManager = ChannelListManager.getInstance();

    private static final String PREFS_NAME = "DEVDongleUpdatePrefs";
    private static final String ENABLE_KEY = "enableDEV";
    /**
     * Static, so the click count survives across PrefFragment instances for the life of the
     * process.
     */
    private static int devDongleUpdateEnableCount = 0;

    @Override
    public void onPreferenceStartInitialScreen() {
        // Obtained before the first fragment starts, because that fragment's onResume reads it.
        dongleObject = TorrozaDongleInit.getInstance(getActivity());

        startPreferenceFragment(buildPreferenceFragment(R.xml.about_dongle_prefs, null));
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        PreferenceFragment fragment = buildPreferenceFragment(R.xml.about_dongle_prefs,
                pref.getKey());
        startPreferenceFragment(fragment);
        return true;
    }

    // The attached preference fragments are tracked on a stack; the top one is the visible screen
    @Override
    public Preference findPreference(CharSequence preferenceKey) {
        // Stack.peek throws EmptyStackException when no PrefFragment is attached, so this needs at
        // least one attached fragment.
        return ((PreferenceFragment) fragments.peek()).findPreference(preferenceKey);
    }

    private PreferenceFragment buildPreferenceFragment(int preferenceResource, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResource);
        args.putString("root", root);
        fragment.setArguments(args);
        return fragment;
    }

    // Shows dongle and app information and handles reset, reboot, channel deletion and update clicks
    public static class PrefFragment extends LeanbackPreferenceFragment {

        /**
         * These are kept as fields so refreshAboutInfo can update their summaries on each resume.
         */
        Preference about_dongleInfo, about_productInfo, about_tivicon_app_ver;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Bundle arg = getArguments();
            String root = arg.getString("root", null);

            int preferenceResource = arg.getInt("preferenceResource");

            if (root == null) addPreferencesFromResource(preferenceResource);
            else setPreferencesFromResource(preferenceResource, root);

            about_dongleInfo = findPreference(KEY_ABOUT_DONGLE_VER);
            about_productInfo = findPreference(KEY_ABOUT_DONGLE_PROD_INFO);

            Preference about_android_ver = findPreference(KEY_ABOUT_ANDROID_VER);
            // The summary is the build fingerprint followed by the product name in parentheses.
            about_android_ver.setSummary(Build.FINGERPRINT + " ("+ Build.PRODUCT + ")");

            about_tivicon_app_ver = findPreference(KEY_ABOUT_TIVICON_APP_VER);

            //hide Advanced Settings
            int customerId = DongleSessionInfo.getInstance().getDongleCustomerId();
            // This is checked once at creation, so the advanced entry's visibility follows the
            // customer id at that moment.
            if (customerId == 113)
                findPreference(KEY_ABOUT_ADVANCED).setVisible(false);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilding on every resume keeps the summaries current after returning from another
            // screen.
            refreshAboutInfo();
        }

        private void refreshAboutInfo() {
            DongleSessionInfo dongleSessionInfo = DongleSessionInfo.getInstance();
            // Each flag adds one letter to the software string when set and nothing when clear.
            String clrFtaFlag = dongleSessionInfo.getClearFTAStream() ?  "R" : "";
            String advertisementFlag = dongleSessionInfo.isAdvertEnabled() ?  "A" : "";

            String hwStr = dongleSessionInfo.getDongleHwType() + "(" + dongleSessionInfo.getDongleModelName() +")";
            // Drops the first four characters of the version, so the session's version string must
            // be at least four characters long.
            String shortSw = dongleSessionInfo.getDongleSwVersion().substring(4);
            // For example, a short version "123", protocol "5", variant "b", a clear-FTA stream
            // and no adverts give "123.5bR(" plus the build date plus ")".
            String swStr = shortSw + "." + dongleSessionInfo.getDongleUsbProtocol() + dongleSessionInfo.getDongleUsbProtocolVariant() +clrFtaFlag+advertisementFlag+
                    "(" + dongleSessionInfo.getDongleSwBuildDate() +")";
            mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
            String ipAddr = dongleSessionInfo.getDongleIpAddress();
            String wifiChn = NetworkUtils.getWifiFrequency();
            String dongleInfo = "H/W: " +hwStr + "\n" + "S/W: " +swStr;

            // The channel list version line is added only when AppSettings reports no dongle
            // connected.
            if ( !mAppSettings.isDongleConnected())
                dongleInfo += "\nChannel List Version: "+mAppSettings.getChannelListVersion();
            if (dongleSessionInfo.getDongleCustomerId() == 184) {
                dongleInfo += "\nSTB Mode: " +mAppSettings.getStbMode();
            }

            // The IP and Wi-Fi frequency line appears only for a network dongle.
            if (dongleObject.isNetworkDongle())
                dongleInfo += "\nIP: "+ipAddr +" ( "+wifiChn+" )";
            about_dongleInfo.setSummary(dongleInfo);

            int casTypeID = DongleSessionInfo.getInstance().getDongleCasType();
            String productInfo;

            // CAS types 1, 2 and 5 add a VSC ID line. For example, type 2 gives a chip ID line
            // then a VSC ID line, while type 3 gives only the chip ID line; the serial number
            // follows in both cases.
            if ((casTypeID == 1) || (casTypeID == 2) || (casTypeID == 5)) {
                productInfo =
                        "\nChip ID: "  + dongleSessionInfo.getDongleChipId() +
                                "\nVSC ID: "   + dongleSessionInfo.getDongleVscId() + "\n";
            }
            else {
                productInfo =
                        "\nChip ID: "  + dongleSessionInfo.getDongleChipId() + "\n";
            }

            productInfo += "S/N: " + dongleSessionInfo.getDongleSerialNumber();
            about_productInfo.setSummary(productInfo);

            final String versionStr = "UI: " + AppSettings.apkVersion + "\n" +
                    "SDK: " + dongleObject.getSdkVersion() + "\n" +
                    "MP: "+ dongleObject.getMediaPlayerVersion();

            about_tivicon_app_ver.setSummary(versionStr);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            if (preference.getKey().equals(KEY_ABOUT_RESET)) {
                factoryResetDongleAndApp();
            } else if (preference.getKey().equals(KEY_ABOUT_REBOOT)) {
                rebootDongleAndApp();
            } else if (preference.getKey().equals(KEY_ABOUT_DELETE_CHANNEL)) {
                // Channel data is cleared on the dongle, in the local database and in the TV
                // provider, then from the in-memory lists. After that the stored version is set to
                // 0 and the recent and watched channel lists are cleared.
                if(mChannelListManager != null) {
                    dongleObject.removeChannelList();
                    ChannelsAndBouquetsDBOperations.resetData();
                    TvProviderUtility.deleteAndCreatePrograms(AboutDongleActivity.aboutDongleCtx);
                    mChannelListManager.removeChannelList();
                    mChannelListManager.removeOTTChannelList();
                    mChannelListManager.removeIPTVChannelList();
                    mChannelListManager.removeBouquetsList();
                    mAppSettings.setChannelListVersion(0);
                    mAppSettings.resetRecentChannels();
                    mAppSettings.resetWatchedChannels();
                    Toast.makeText(AboutDongleActivity.aboutDongleCtx,R.string.string_app_dongle_check_activity_factory_reset_channels_msg, Toast.LENGTH_LONG).show();
                }
            } else if (preference.getKey().equals(KEY_ABOUT_SW_UPDATE)) {
                // Opens the update activity and then finishes this one, so going back does not
                // return to this screen.
                openSoftwareUpdateMenu();
                getActivity().finish();
            } else if (preference.getKey().equals(KEY_ABOUT_ADVANCED)) {
                // Replaces the whole content view with the advanced fragment. The transaction is
                // not added to the back stack.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new AboutDongleAdvancedFragment()).commit();
            } else if (preference.getKey().equals(KEY_ABOUT_DONGLE_VER)) {
                // Clicks on the version item are counted only while the session reports developer
                // dongle updates enabled.
                if (DongleSessionInfo.getInstance().isDongleUpdateDevEnabled()) {
                    ++devDongleUpdateEnableCount;
                    // On the fifth counted click a toast is shown, the count goes back to 0 and
                    // the flag is saved; clicks one to four do nothing visible.
                    if (devDongleUpdateEnableCount ==5) {
                        Toast.makeText(AboutDongleActivity.aboutDongleCtx, "Dongle Update for Developer Enabled", Toast.LENGTH_LONG).show();
                        devDongleUpdateEnableCount = 0;
                        // apply writes the flag to private shared preferences without waiting for
                        // the disk write.
                        getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(ENABLE_KEY, true).apply();
                    }
                }
            }
            return super.onPreferenceTreeClick(preference);
        }

        private void openSoftwareUpdateMenu() {
            Intent intent = new Intent(getActivity(), UpdateMenuActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }

        private void factoryResetDongleAndApp(){
            // The caller tells the actions apart by result code: 109 for reset and 108 for reboot.
            getActivity().setResult(109);
            getActivity().finish();
        }

        private void rebootDongleAndApp(){
            getActivity().setResult(108);
            getActivity().finish();
        }

        @Override
        public void onAttach(Context context) {
            // The fragment is pushed before super.onAttach, so the outer findPreference can reach
            // it while the preference screen is being built.
            fragments.push(this);
            super.onAttach(context);
        }

        @Override
        public void onDetach() {
            // Pops whatever is on top, which matches this fragment only when fragments detach in
            // the reverse order of attaching.
            fragments.pop();
            super.onDetach();
        }
    }
}
