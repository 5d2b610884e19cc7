/*
 * Hosts a leanback settings screen for playback performance options and keeps each option in step
 * with the stored app settings. The outer fragment builds a PrefFragment from one XML resource,
 * passing the resource id and an optional root key in its arguments. Its findPreference answers
 * from the fragment it started for the initial screen. Inside PrefFragment, each preference first
 * gets a change listener that writes the new value into AppSettings, and is then set to the stored
 * value, so the screen opens showing the current settings. Clicks on the deinterlace, reset and
 * custom command items get extra handling before the default click behaviour.
 */
package com.android.tv.torroza.ui.about.tv;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.utils.AppSettings;

public class AboutDongleAdvancedPerformanceFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    private static final String TAG = "AboutDongleAdvancedPerformanceFragment";
    private static final boolean DEBUG = false;

    private static void Log(String string) {
    }

    // Frame Skipping, Trust In PCR, Audio Time Stretching, Hardware Accel, OpenGL, Direct Rendering
    private static final String KEY_FRAME_SKIP = "enable_frame_skip";
    /**
     * Each key must match a key in the about_dongle_advanced_performance resource, because
     * onCreatePreferences casts and calls methods on every lookup result without a null check.
     */
    private static final String KEY_TRUST_IN_PCR = "enable_trust_in_stream_pcr";
    private static final String KEY_STRETCHING_AUDIO = "enable_time_stretching_audio";
    private static final String KEY_HW_DECODING_ACCELERATION = "hardware_acceleration";
    private static final String KEY_FORCE_OPENGL = "opengl";
    private static final String KEY_DIRECT_RENDERING = "direct_rendering";

    // Interlacing, DeBlocking, Chroma Format, Audio Desync
    private static final String KEY_CHROMA_FORMAT = "chroma_format";
    private static final String KEY_DEBLOCKING = "deblocking";
    private static final String KEY_DEINTERLACE_MODE = "deinterlace_mode";
    private static final String KEY_DEINTERLACE_TYPE = "deinterlace_type";
    private static final String KEY_AUDIO_DESYNC = "audio_desync_type";
    //Custom CMD
    private static final String KEY_CUSTOM_CMD = "prefs_about_time_custom_cmd";

    // RESET
    private static final String KEY_RESET_DEFAULT = "prefs_about_reset_default";

    /**
     * Holds only the fragment built for the initial screen. Subscreens started by
     * onPreferenceStartScreen stay in a local, so findPreference keeps answering from the initial
     * screen.
     */
    private PreferenceFragment fragment;

    // Binds the performance preferences to the stored app settings
    public static class PrefFragment extends LeanbackPreferenceFragment {

        /**
         * Created in onCreatePreferences and captured by every change listener, so all writes go
         * through this one instance.
         */
        AppSettings mAppSettings;
        ListPreference deinterlace;
        ListPreference deinterlaceMode;
        ListPreference audioDesync;
        EditTextPreference customCmdEditText;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The arguments come from buildPreferenceFragment. The root is null when the fragment
            // is built for the initial screen.
            Bundle arg = getArguments();
            String root = arg.getString("root", null);
            int preferenceResource = arg.getInt("preferenceResource");

            // With no root the whole resource is inflated. With a root key only that subscreen of
            // the same resource is shown.
            if (root == null) addPreferencesFromResource(preferenceResource);
            else setPreferencesFromResource(preferenceResource, root);

            // Uses the application-wide instance rather than this fragment's activity as the
            // settings context.
            Context context = TiViConConnectApp.getTiViConConnectApp_instance();
            mAppSettings = new AppSettings(context);

            // List preferences hold string values, so the listener parses them with
            // Integer.valueOf and loading turns the stored int back with String.valueOf. An entry
            // value that is not numeric would throw NumberFormatException here.
            ListPreference hwAccel = (ListPreference) findPreference(KEY_HW_DECODING_ACCELERATION);
            hwAccel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAppSettings.setHardwareAccelerationMode(Integer.valueOf((String) newValue));
                    return true;
                }
            });
            // Setting a value from code does not call the change listener, so loading the stored
            // value does not write it back.
            hwAccel.setValue(String.valueOf(mAppSettings.getHardwareAccelerationMode()));

            ListPreference forceOpenGl = (ListPreference) findPreference(KEY_FORCE_OPENGL);
            forceOpenGl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAppSettings.setOpenGlMode(Integer.valueOf((String) newValue));
                    return true;
                }
            });
            forceOpenGl.setValue(String.valueOf(mAppSettings.openGlMode()));

            ListPreference chromaFormat = (ListPreference) findPreference(KEY_CHROMA_FORMAT);
            chromaFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The chroma value is kept as a string and is passed through without parsing,
                    // unlike the numeric lists above.
                    mAppSettings.setVideoChroma((String) newValue);
                    return true;
                }
            });
            chromaFormat.setValue(String.valueOf(mAppSettings.getVideoChroma()));

            ListPreference deblocking = (ListPreference) findPreference(KEY_DEBLOCKING);
            deblocking.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAppSettings.setDeblockingFilter(Integer.valueOf((String) newValue));
                    return true;
                }
            });
            deblocking.setValue(String.valueOf(mAppSettings.getDeblockingFilter()));

            // Checkbox listeners receive a Boolean, so the new state is cast directly with no
            // parsing.
            CheckBoxPreference frameSkip = (CheckBoxPreference) findPreference(KEY_FRAME_SKIP);
            frameSkip.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAppSettings.setFrameSkip((Boolean) newValue);
                    return true;
                }
            });
            frameSkip.setChecked(mAppSettings.useFrameSkip());

            CheckBoxPreference timeStretch = (CheckBoxPreference) findPreference(KEY_STRETCHING_AUDIO);
            timeStretch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAppSettings.setTimeStretch((Boolean) newValue);
                    return true;
                }
            });
            timeStretch.setChecked(mAppSettings.useTimeStretch());

            CheckBoxPreference trustInPcr = (CheckBoxPreference) findPreference(KEY_TRUST_IN_PCR);
            trustInPcr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAppSettings.setTrustInStreamPCR((Boolean) newValue);
                    return true;
                }
            });
            trustInPcr.setChecked(mAppSettings.useTrustInStreamPCR());

            CheckBoxPreference directRendering = (CheckBoxPreference) findPreference(KEY_DIRECT_RENDERING);
            directRendering.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAppSettings.setDirectRendering((Boolean) newValue);
                    return true;
                }
            });
            directRendering.setChecked(mAppSettings.useDirectRendering());

            deinterlace = (ListPreference) findPreference(KEY_DEINTERLACE_MODE);
            deinterlace.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAppSettings.setDeinterlace(Integer.valueOf((String) newValue));
                    // deinterlaceMode is assigned further down, but this listener only fires on a
                    // user change after onCreatePreferences returns, so the field is set by then.
                    // Here the type list is enabled for any non-zero new value.
                    deinterlaceMode.setEnabled(mAppSettings.getDeinterlace() != 0);
                    return true;
                }
            });
            // This runs before the deinterlaceMode field is assigned below. That is fine only
            // because setValue does not fire the listener that reads the field.
            deinterlace.setValue(String.valueOf(mAppSettings.getDeinterlace()));

            deinterlaceMode = (ListPreference) findPreference(KEY_DEINTERLACE_TYPE);
            deinterlaceMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mAppSettings.setDeinterlaceMode((String) newValue);
                    return true;
                }
            });
            // The type list starts greyed out when the stored deinterlace value is 0. For example,
            // stored 0 disables it and stored 2 enables it.
            deinterlaceMode.setEnabled(mAppSettings.getDeinterlace() != 0);
            deinterlaceMode.setValue(String.valueOf(mAppSettings.getDeinterlaceMode()));

            audioDesync = (ListPreference) findPreference(KEY_AUDIO_DESYNC);
            audioDesync.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The audio desync choice is stored as the raw string entry value.
                    mAppSettings.setAudioDesync((String)newValue);
                    return true;
                }
            });
            audioDesync.setValue(String.valueOf(mAppSettings.getAudioDesync()));

            // The box is filled from settings before its listener is registered, so the initial
            // fill goes through no length check.
            customCmdEditText = (EditTextPreference) findPreference(KEY_CUSTOM_CMD);
            customCmdEditText.setText(mAppSettings.getCustomCmd());
            customCmdEditText.setSingleLineTitle(true);
            customCmdEditText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only commands longer than three characters are stored
                    String newCmd = (String) newValue;
                    // The length is checked after trimming, but the untrimmed text is stored. For
                    // example, "  ab " trims to 2 characters and is dropped, while " abcd" is
                    // stored with its space. A dropped value is rejected, so the box keeps the
                    // stored command.
                    if (newCmd != null && newCmd.trim().length() > 3) {
                        mAppSettings.setCustomCmd(newCmd);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Deinterlace, Reset, Custom CMD
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // A click on the deinterlace mode item recomputes the type list's enabled state from
            // the stored value rather than from the list's own value.
            if (preference.getKey().equals(KEY_DEINTERLACE_MODE)) {
                deinterlaceMode.setEnabled(mAppSettings.getDeinterlace() != 0);
            } else if (preference.getKey().equals(KEY_RESET_DEFAULT)) {
                // Settings are reset first and the activity is then closed, so no screen is left
                // showing the values from before the reset.
                mAppSettings.resetToDefaults();
                getActivity().finish();
            } else if (preference.getKey().equals(KEY_CUSTOM_CMD)) {
                // Reloads the stored command whenever the item is clicked, so a rejected edit
                // never stays in the box.
                customCmdEditText.setText(mAppSettings.getCustomCmd());
            }
            // The default handling still runs for every key, including the ones handled above, so
            // dialogs and subscreens open as usual.
            return super.onPreferenceTreeClick(preference);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning false leaves fragment-type preferences to the library's default handling.
        return false;
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // The initial screen is built with a null root, so the whole resource is shown.
        fragment = buildPreferenceFragment(R.xml.about_dongle_advanced_performance, null);
        startPreferenceFragment(fragment);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // A nested screen reuses the same resource, rooted at the clicked screen's key.
        PreferenceFragment fragment = buildPreferenceFragment(R.xml.about_dongle_advanced_performance,
                pref.getKey());
        startPreferenceFragment(fragment);
        // Returning true tells the library this screen start has been handled here.
        return true;
    }

    @Override
    public Preference findPreference(CharSequence preferenceKey) {
        // DialogPreference.TargetFragment uses this to find the preference behind an open dialog.
        // It depends on onPreferenceStartInitialScreen having set the fragment field.
        return fragment.findPreference(preferenceKey);
    }

    private PreferenceFragment buildPreferenceFragment(int preferenceResource, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        // Both values go into the arguments bundle, which onCreatePreferences reads back under the
        // same two keys.
        args.putInt("preferenceResource", preferenceResource);
        args.putString("root", root);
        fragment.setArguments(args);
        return fragment;
    }
}
