/*
 * Leanback settings screen that displays CAS details received as local broadcasts. On the first
 * screen it picks a preference XML by the dongle's CAS type and starts a nested
 * AboutCasPrefsFragment. That child broadcasts an about request (command 200) and stores the
 * preferences it inflates in static fields. While the host is resumed, AboutReceiver listens for
 * ACTION_CAS_GET_ABOUT replies, parses them into key/value pairs and writes each value into the
 * matching preference summary. A static stack of attached child fragments lets findPreference
 * reach the child that was attached last.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.c;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.cas.CasXmlParser;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

import java.util.Map;
import java.util.Stack;

public class AboutCasSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {
    /**
     * Child preference fragments push themselves here on attach and pop on detach, so the top is
     * the child attached last; being static, it is shared by every instance of this class.
     */
    private static final Stack<Fragment> fragmentStack = new Stack<>();
    private static final DongleStatus dongleStatus = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();
    private static CasXmlParser casInfo;
    /**
     * These static references are filled by AboutCasPrefsFragment.onCreatePreferences and read by
     * AboutReceiver; each holds whatever findPreference returned, which is null for a key absent
     * from the chosen XML.
     */
    private static Preference interfaceVerPref;

    private static Preference secClientIdPref;
    private static Preference numOfSessionsPref;
    private static Preference languagePref;
    private static Preference caSysIdPref;
    private static Preference chipIdPref;
    private static Preference secClientVerPref;
    private static Preference libraryVersionPref;
    private static Preference libraryDatePref;
    private static Preference deviceIdPref;
    private static Preference svLibraryVersionPref;
    private static Preference svFwVersionPref;
    private static Preference svHwVersionPref;

    /**
     * Created anew on each resume and unregistered on pause, so replies are only received while
     * this screen is in the foreground.
     */
    private AboutReceiver receiver;

    @Override
    public void onPreferenceStartInitialScreen() {
        // Types 1, 2 and 5 each map to their own about-prefs resource; any other type leaves the
        // id at 0.
        int prefResId = 0;
        if (dongleStatus.getDongleCasType() == 1) {
            prefResId = R.xml.about_conax_prefs;
        } else if (dongleStatus.getDongleCasType() == 2) {
            prefResId = R.xml.about_cryptoguard_prefs;
        } else if (dongleStatus.getDongleCasType() == 5) {
            prefResId = R.xml.about_safeview_prefs;
        }


        Fragment fragment = new AboutCasPrefsFragment();

        // The child reads these two arguments in onCreatePreferences; a null root makes it add the
        // whole resource rather than a sub-screen.
        Bundle args = new Bundle();
        args.putInt("preferenceResource", prefResId);
        args.putString("root", null);
        fragment.setArguments(args);
        startPreferenceFragment(fragment);

        casInfo = CasXmlParser.getInstance();
    }

    @Override
    public void onResume() {
        receiver = new AboutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CAS_GET_ABOUT");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // through the same manager reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Must pass the same receiver instance that onResume registered, since the manager matches
        // receivers by instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // Delegates to the top of the fragment stack; if no child is attached, Stack.peek throws
        // EmptyStackException.
        return ((PreferenceFragment) fragmentStack.peek()).findPreference(key);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning false means fragment-valued preferences are not handled here.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // Returning true reports nested screens as handled without opening them, so selecting a
        // sub-screen preference does not navigate.
        return true;
    }


    /**
     * Child that inflates the chosen about-prefs XML and asks for the values to show in it.
     */
    public static final class AboutCasPrefsFragment extends LeanbackPreferenceFragment {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The request is sent before inflating; LocalBroadcastManager delivers asynchronously,
            // so any reply reaches AboutReceiver after the fields below are assigned.
            Intent intent = new Intent();
            intent.setPackage(getActivity().getPackageName());
            intent.setAction("ACTION_MSG_TO_CAS_SERVICE");
            intent.putExtra("EXTRA_NAME_INT_CMD", 200);
            intent.putExtra("EXTRA_NAME_INT_PARAM1", 0);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            // Keys come from the about-prefs XML; the same static fields are overwritten each time
            // a child is created.
            interfaceVerPref = findPreference("prefs_cas_interface_version_key");
            secClientIdPref = findPreference("prefs_cas_sec_client_id_key");
            numOfSessionsPref = findPreference("prefs_cas_number_of_sessions_key");
            languagePref = findPreference("prefs_cas_language_key");
            caSysIdPref = findPreference("prefs_cas_ca_sys_id_key");
            chipIdPref = findPreference("prefs_cas_chip_id_key");
            secClientVerPref = findPreference("prefs_cas_sec_client_ver_key");
            libraryVersionPref = findPreference("prefs_cas_library_version_key");
            libraryDatePref = findPreference("prefs_cas_library_date_key");
            deviceIdPref = findPreference("prefs_cas_device_id_key");
            svFwVersionPref = findPreference("prefs_cas_interface_fw_version_key");
            svHwVersionPref = findPreference("prefs_cas_interface_hw_version_key");
            svLibraryVersionPref = findPreference("prefs_cas_library_version_key");


        }

        @Override
        public final boolean onPreferenceTreeClick(Preference preference) {
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public final void onAttach(Context context) {
            // Push before super so the host's findPreference can reach this child; onDetach pops
            // it again, keeping the stack in step with attach order.
            fragmentStack.push(this);
            super.onAttach(context);
        }

        @Override
        public final void onDetach() {
            fragmentStack.pop();
            super.onDetach();
        }
    }

    public final class AboutReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The reply payload is a single string; CasXmlParser.parseCaInfo turns it into
            // key/value pairs.
            if (intent.getAction().equals("ACTION_CAS_GET_ABOUT")) {
                String tmpBuffer = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");
                Map<String, String> current = CasXmlParser.parseCaInfo(tmpBuffer);
                // Keys are matched by substring and each check is independent, so one entry can
                // update several preferences, and a key matching no check is ignored; e.g. a key
                // "cas_sv_fw_version" updates only svFwVersionPref.
                for (Map.Entry<String, String> entry : current.entrySet()) {
                    if (entry.getKey().contains("interface_ver")) {
                        interfaceVerPref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("sec_client_id")) {
                        secClientIdPref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("num_of_session")) {
                        numOfSessionsPref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("language")) {
                        languagePref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("ca_sys_id")) {
                        caSysIdPref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("chip_id")) {
                        chipIdPref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("sec_client_ver")) {
                        secClientVerPref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("cas_library_version")) {
                        libraryVersionPref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("library_date")) {
                        libraryDatePref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("device_id")) {
                        deviceIdPref.setSummary(entry.getValue());
                    }
                    // A key "cas_sv_library_version" does not contain "cas_library_version", so it
                    // updates only this preference.
                    if (entry.getKey().contains("cas_sv_library_version")) {
                        svLibraryVersionPref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("cas_sv_fw_version")) {
                        svFwVersionPref.setSummary(entry.getValue());
                    }
                    if (entry.getKey().contains("cas_sv_hw_version")) {
                        svHwVersionPref.setSummary(entry.getValue());
                    }
                }
            }
        }
    }
}
