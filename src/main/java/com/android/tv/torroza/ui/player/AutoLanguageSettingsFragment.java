/*
 * Builds the leanback settings screens where a user picks up to three preferred audio languages
 * and three preferred subtitle languages. The host fragment creates a PrefFragment from
 * R.xml.auto_lang_prefs, either from the whole file or from one sub-screen chosen by key. Each
 * PrefFragment fills six ListPreferences with English language names as entries and three-letter
 * codes as values. A choice is written to the shared static AppSettings, and the row summary is
 * then rebuilt from the stored code; each of the two reset rows clears one group of three.
 * Attached PrefFragments are pushed on a static stack, so findPreference, which dialog preferences
 * use, answers from the most recently attached screen.
 */
package com.android.tv.torroza.ui.player;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.utils.AppSettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

/**
 * These settings can be set by user.
 * Language list.
 */
public class AutoLanguageSettingsFragment extends LeanbackSettingsFragment
        implements DialogPreference.TargetFragment {

    /**
     * This is assigned in onPreferenceStartInitialScreen and read by PrefFragment in
     * onCreatePreferences and in its listeners. A PrefFragment restored from saved state assigns
     * it itself when it is still unset.
     */
    private static AppSettings mAppSettings;
    private static final String TAG = "AutoLanguageSettingsFragment";
    private static final boolean DEBUG = false;
    /**
     * These keys must match those in R.xml.auto_lang_prefs. onCreatePreferences casts and uses
     * each lookup result without a null check, so a missing key leaves a null that is dereferenced
     * at once.
     */
    private static final String KEY_PLAYER_AUDIO_LANG1_LIST = "prefs_player_list_audio_lang1";
    private static final String KEY_PLAYER_AUDIO_LANG2_LIST = "prefs_player_list_audio_lang2";
    private static final String KEY_PLAYER_AUDIO_LANG3_LIST = "prefs_player_list_audio_lang3";
    private static final String KEY_PLAYER_SUB_LANG1_LIST = "prefs_player_list_subtitles_lang1";
    private static final String KEY_PLAYER_SUB_LANG2_LIST = "prefs_player_list_subtitles_lang2";
    private static final String KEY_PLAYER_SUB_LANG3_LIST = "prefs_player_list_subtitles_lang3";
    private static final String KEY_PLAYER_AUDIO_RESET = "prefs_player_list_audio_reset";
    private static final String KEY_PLAYER_SUB_RESET = "prefs_player_list_subtitles_reset";
    /**
     * Holds the attached PrefFragment instances with the newest on top; onAttach pushes and
     * onDetach pops.
     */
    private static final Stack<Fragment> fragments = new Stack<>();

    private static void Log(String log) {
        if (DEBUG) {
            android.util.Log.e(TAG, log);
        }
    }

    /**
     * Reverse lookup by linear scan over the keys in iteration order. It returns the first key
     * whose value equals the argument, or null when none does. With the maps built here, eng gives
     * English, while an empty or unknown code gives null and leaves the row with no summary. The
     * argument itself may be null, because it is only passed to equals.
     */
    public static Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        Log("onPreferenceStartInitialScreen");
        // A fresh AppSettings is made each time the initial screen starts, replacing any instance
        // that a restored PrefFragment created.
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        // A null root makes the PrefFragment load the whole resource rather than a single
        // sub-screen.
        PreferenceFragment prefFragment = buildPreferenceFragment(R.xml.auto_lang_prefs, null);
        startPreferenceFragment(prefFragment);

    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        Log("onPreferenceStartFragment");
        // Returning false leaves the request unhandled, so no fragment is opened from here.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        Log("onPreferenceStartScreen");
        // A nested PreferenceScreen opens as a new PrefFragment built from the same XML but rooted
        // at that screen's key; returning true marks the request as handled.
        PreferenceFragment prefFragment = buildPreferenceFragment(R.xml.auto_lang_prefs, pref.getKey());
        startPreferenceFragment(prefFragment);
        return true;
    }


    @Override
    public Preference findPreference(CharSequence prefKey) {
        // Dialog preferences look up their preference through this TargetFragment method, so the
        // answer comes from the PrefFragment on top of the stack; on an empty stack peek throws
        // EmptyStackException.
        return ((PreferenceFragment) fragments.peek()).findPreference(prefKey);
    }


    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        Log("buildPreferenceFragment");
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        // The argument keys preferenceResource and root are the ones onCreatePreferences reads
        // back, so both places must change together.
        args.putInt("preferenceResource", preferenceResId);
        args.putString("root", root);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One settings screen. It reads the shared static mAppSettings both while building its rows
     * and inside its listeners, and it sits on the fragments stack while attached.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {

        Preference audioReset;
        Preference subtitleReset;

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            Log("onCreatePreferences");
            if (mAppSettings == null) {
                mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
            }
            // Root is null for the initial screen and holds a sub-screen key for screens opened
            // through onPreferenceStartScreen.
            final String root = getArguments().getString("root", null);
            final int prefResId = getArguments().getInt("preferenceResource");
            // addPreferencesFromResource inflates the whole file, while setPreferencesFromResource
            // inflates only the PreferenceScreen whose key is root and makes it this fragment's
            // screen.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }


            String[] mAutoLangValues;
            String[] mAutoLangKeys;

            // Customer ids 113 and 152 list the Indian languages first and the rest after; every
            // other id uses an order sorted by English name. Both branches hold the same 38 name
            // and code pairs.
            if (DongleSessionInfo.getInstance().getDongleCustomerId() == 113 || DongleSessionInfo.getInstance().getDongleCustomerId() == 152) {
                mAutoLangValues = new String[]{"hin", "kan", "tel", "tam", "mal", "ben", "mar", "guj", "eng", "deu", "tur", "rus", "ron", "fra", "nld", "ita", "pol", "spa", "por", "ukr", "ces", "hun", "ell", "slv", "slk", "swe", "ara", "per", "dan", "hrv", "fin", "nno", "lit", "heb", "bul", "bos", "srp", "lav"};
                mAutoLangKeys = new String[]{
                        "Hindi",
                        "Kannada",
                        "Telugu",
                        "Tamil",
                        "Malayalam",
                        "Bengali",
                        "Marathi",
                        "Gujarati",
                        "English",
                        "German",
                        "Turkish",
                        "Russian",
                        "Romanian",
                        "French",
                        "Dutch",
                        "Italian",
                        "Polish",
                        "Spanish",
                        "Portuguese",
                        "Ukrainian",
                        "Czech",
                        "Hungarian",
                        "Greek",
                        "Slovenian",
                        "Slovak",
                        "Swedish",
                        "Arabic",
                        "Persian",
                        "Danish",
                        "Croatian",
                        "Finnish",
                        "Norwegian",
                        "Lithuanian",
                        "Hebrew",
                        "Bulgarian",
                        "Bosnian",
                        "Serbian",
                        "Latvian"
                };
            } else {
                mAutoLangValues = new String[]{"ara", "ben", "bos", "bul", "hrv", "ces", "dan", "nld", "eng", "fin", "fra", "deu", "ell", "guj", "heb", "hin", "hun", "ita", "kan", "lav", "lit", "mal", "mar", "nno", "per", "pol", "por", "ron", "rus", "srp", "slk", "slv", "spa", "swe", "tam", "tel", "tur", "ukr"};
                mAutoLangKeys = new String[]{
                        "Arabic",
                        "Bengali",
                        "Bosnian",
                        "Bulgarian",
                        "Croatian",
                        "Czech",
                        "Danish",
                        "Dutch",
                        "English",
                        "Finnish",
                        "French",
                        "German",
                        "Greek",
                        "Gujarati",
                        "Hebrew",
                        "Hindi",
                        "Hungarian",
                        "Italian",
                        "Kannada",
                        "Latvian",
                        "Lithuanian",
                        "Malayalam",
                        "Marathi",
                        "Norwegian",
                        "Persian",
                        "Polish",
                        "Portuguese",
                        "Romanian",
                        "Russian",
                        "Serbian",
                        "Slovak",
                        "Slovenian",
                        "Spanish",
                        "Swedish",
                        "Tamil",
                        "Telugu",
                        "Turkish",
                        "Ukrainian"
                };
            }

            // Pairs the two arrays by index, so mAutoLangKeys[i] is shown for the code
            // mAutoLangValues[i]. The loop runs over the keys, so a shorter values array throws
            // ArrayIndexOutOfBoundsException and extra values are ignored. LinkedHashMap keeps the
            // array order, and a repeated name would overwrite its earlier code and shorten the
            // list.
            final Map<String, String> mAutoLangListMap = new LinkedHashMap<>(mAutoLangKeys.length);
            for (int i = 0; i < mAutoLangKeys.length; i++) {
                mAutoLangListMap.put(mAutoLangKeys[i], mAutoLangValues[i]);
            }

            // Entries and entry values are read from the same map in the same iteration order, so
            // index i in both arrays still refers to one language; English and eng sit at index 8
            // in either branch.
            final CharSequence[] mLangEntries = mAutoLangListMap.keySet().toArray(new CharSequence[]{});
            final CharSequence[] mLangEntryValues = new CharSequence[mAutoLangListMap.values().size()];

            int index = 0;
            for (Object value : mAutoLangListMap.values()) {
                mLangEntryValues[index++] = String.valueOf(value);
            }


            // Clicks on both reset rows are handled by key in onPreferenceTreeClick.
            audioReset = findPreference(KEY_PLAYER_AUDIO_RESET);
            subtitleReset = findPreference(KEY_PLAYER_SUB_RESET);

            // Each row starts disabled, with a summary showing the display name of the stored
            // code, for example English for a stored eng; it is enabled further down only when the
            // map has entries.
            final ListPreference audioLang1PrefList = (ListPreference) findPreference(KEY_PLAYER_AUDIO_LANG1_LIST);
            audioLang1PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getAudioLang1Name()));
            audioLang1PrefList.setEnabled(false);

            final ListPreference audioLang2PrefList = (ListPreference) findPreference(KEY_PLAYER_AUDIO_LANG2_LIST);
            audioLang2PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getAudioLang2Name()));
            audioLang2PrefList.setEnabled(false);

            final ListPreference audioLang3PrefList = (ListPreference) findPreference(KEY_PLAYER_AUDIO_LANG3_LIST);
            audioLang3PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getAudioLang3Name()));
            audioLang3PrefList.setEnabled(false);

            final ListPreference subLang1PrefList = (ListPreference) findPreference(KEY_PLAYER_SUB_LANG1_LIST);
            subLang1PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getSubLang1Name()));
            subLang1PrefList.setEnabled(false);

            final ListPreference subLang2PrefList = (ListPreference) findPreference(KEY_PLAYER_SUB_LANG2_LIST);
            subLang2PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getSubLang2Name()));
            subLang2PrefList.setEnabled(false);


            final ListPreference subLang3PrefList = (ListPreference) findPreference(KEY_PLAYER_SUB_LANG3_LIST);
            subLang3PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getSubLang3Name()));
            subLang3PrefList.setEnabled(false);


            // The six blocks below are alike apart from the row and the AppSettings getter and
            // setter each one uses.
            if (!mAutoLangListMap.isEmpty()) {
                audioLang1PrefList.setEnabled(true);
                // Saves the chosen code to AppSettings, sets it on the row and rebuilds the
                // summary from the saved code; returning true lets the preference accept the
                // change.
                audioLang1PrefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        mAppSettings.setAudioLang1Name((String) newValue);
                        audioLang1PrefList.setValue((String) newValue);

                        audioLang1PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getAudioLang1Name()));

                        return true;
                    }
                });
                // Entries show names and entry values hold codes. setValue with the stored code
                // selects the matching entry, and a code not among the values, such as the empty
                // one left by a reset, selects none.
                audioLang1PrefList.setEntries(mLangEntries);
                audioLang1PrefList.setEntryValues(mLangEntryValues);
                audioLang1PrefList.setValue(mAppSettings.getAudioLang1Name());
                // Persistent lets the row also store its selected code in the preference storage
                // under its own key, separately from AppSettings.
                audioLang1PrefList.setPersistent(true);


                // Second audio slot, wired like the first through the audio 2 getter and setter.
                audioLang2PrefList.setEnabled(true);
                audioLang2PrefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        mAppSettings.setAudioLang2Name((String) newValue);
                        audioLang2PrefList.setValue((String) newValue);

                        audioLang2PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getAudioLang2Name()));

                        return true;
                    }
                });
                audioLang2PrefList.setEntries(mLangEntries);
                audioLang2PrefList.setEntryValues(mLangEntryValues);
                audioLang2PrefList.setValue(mAppSettings.getAudioLang2Name());
                audioLang2PrefList.setPersistent(true);


                // Third audio slot, using the audio 3 getter and setter.
                audioLang3PrefList.setEnabled(true);
                audioLang3PrefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        mAppSettings.setAudioLang3Name((String) newValue);
                        audioLang3PrefList.setValue((String) newValue);

                        audioLang3PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getAudioLang3Name()));

                        return true;
                    }
                });
                audioLang3PrefList.setEntries(mLangEntries);
                audioLang3PrefList.setEntryValues(mLangEntryValues);
                audioLang3PrefList.setValue(mAppSettings.getAudioLang3Name());
                audioLang3PrefList.setPersistent(true);

                // Subtitle slots follow the same pattern with the subtitle getters and setters.
                subLang1PrefList.setEnabled(true);
                subLang1PrefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        mAppSettings.setSubLang1Name((String) newValue);
                        subLang1PrefList.setValue((String) newValue);

                        subLang1PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getSubLang1Name()));

                        return true;
                    }
                });
                subLang1PrefList.setEntries(mLangEntries);
                subLang1PrefList.setEntryValues(mLangEntryValues);
                subLang1PrefList.setValue(mAppSettings.getSubLang1Name());
                subLang1PrefList.setPersistent(true);

                subLang2PrefList.setEnabled(true);
                subLang2PrefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        mAppSettings.setSubLang2Name((String) newValue);
                        subLang2PrefList.setValue((String) newValue);

                        subLang2PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getSubLang2Name()));

                        return true;
                    }
                });
                subLang2PrefList.setEntries(mLangEntries);
                subLang2PrefList.setEntryValues(mLangEntryValues);
                subLang2PrefList.setValue(mAppSettings.getSubLang2Name());
                subLang2PrefList.setPersistent(true);


                subLang3PrefList.setEnabled(true);
                subLang3PrefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        mAppSettings.setSubLang3Name((String) newValue);
                        subLang3PrefList.setValue((String) newValue);

                        subLang3PrefList.setSummary((String) getKeyFromValue(mAutoLangListMap, mAppSettings.getSubLang3Name()));

                        return true;
                    }
                });
                subLang3PrefList.setEntries(mLangEntries);
                subLang3PrefList.setEntryValues(mLangEntryValues);
                subLang3PrefList.setValue(mAppSettings.getSubLang3Name());
                subLang3PrefList.setPersistent(true);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Resets are matched by key: the three names of one kind are cleared to an empty
            // string and their rows refreshed, and the click is still passed on to super.
            if (preference.getKey().equals(KEY_PLAYER_AUDIO_RESET)) {
                mAppSettings.setAudioLang1Name("");
                mAppSettings.setAudioLang2Name("");
                mAppSettings.setAudioLang3Name("");
                setAudioLanguages();
            } else if (preference.getKey().equals(KEY_PLAYER_SUB_RESET)) {
                mAppSettings.setSubLang1Name("");
                mAppSettings.setSubLang2Name("");
                mAppSettings.setSubLang3Name("");
                setSubtitleLanguages();
            }
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Refreshes the three audio rows from AppSettings. Each summary gets the stored string as
         * is, which is empty right after a reset, and each value is set to empty so that no entry
         * is selected when the list opens again.
         */
        private void setAudioLanguages() {

            String s1 = mAppSettings.getAudioLang1Name().isEmpty() ? "" : mAppSettings.getAudioLang1Name();
            String s2 = mAppSettings.getAudioLang2Name().isEmpty() ? "" : mAppSettings.getAudioLang2Name();
            String s3 = mAppSettings.getAudioLang3Name().isEmpty() ? "" : mAppSettings.getAudioLang3Name();
            final ListPreference audioLang1PrefList = (ListPreference) findPreference(KEY_PLAYER_AUDIO_LANG1_LIST);
            audioLang1PrefList.setSummary(s1);
            audioLang1PrefList.setValue("");

            final ListPreference audioLang2PrefList = (ListPreference) findPreference(KEY_PLAYER_AUDIO_LANG2_LIST);
            audioLang2PrefList.setSummary(s2);
            audioLang2PrefList.setValue("");

            final ListPreference audioLang3PrefList = (ListPreference) findPreference(KEY_PLAYER_AUDIO_LANG3_LIST);
            audioLang3PrefList.setSummary(s3);
            audioLang3PrefList.setValue("");
        }

        /**
         * Subtitle counterpart of setAudioLanguages, reading the three subtitle names.
         */
        private void setSubtitleLanguages() {
            String s1 = mAppSettings.getSubLang1Name().isEmpty() ? "" : mAppSettings.getSubLang1Name();
            String s2 = mAppSettings.getSubLang2Name().isEmpty() ? "" : mAppSettings.getSubLang2Name();
            String s3 = mAppSettings.getSubLang3Name().isEmpty() ? "" : mAppSettings.getSubLang3Name();
            final ListPreference subLang1PrefList = (ListPreference) findPreference(KEY_PLAYER_SUB_LANG1_LIST);
            subLang1PrefList.setSummary(s1);
            subLang1PrefList.setValue("");

            final ListPreference subLang2PrefList = (ListPreference) findPreference(KEY_PLAYER_SUB_LANG2_LIST);
            subLang2PrefList.setSummary(s2);
            subLang2PrefList.setValue("");

            final ListPreference subLang3PrefList = (ListPreference) findPreference(KEY_PLAYER_SUB_LANG3_LIST);
            subLang3PrefList.setSummary(s3);
            subLang3PrefList.setValue("");

        }

        /**
         * Pushed on attach and popped on detach, so the stack holds the attached screens with the
         * newest on top. pop removes the top entry no matter which fragment detaches, so the stack
         * stays in step only while screens detach in the reverse order of attaching, as back-stack
         * navigation does.
         */
        @Override
        public void onAttach(Context context) {
            fragments.push(this);
            super.onAttach(context);
        }

        @Override
        public void onDetach() {
            fragments.pop();
            super.onDetach();
        }
    }
}
