/*
 * Edits one favourite group, named by the "Group_Name" extra of the hosting activity's intent, by
 * renaming it or by removing it after a yes or no choice. The leanback settings host builds
 * PrefFragment instances from R.xml.fav_editor, the first with the whole resource and one more per
 * nested screen, rooted at that screen's key. Each PrefFragment, when creating its preferences,
 * stores the group name and the database handler in static fields, which the rename listener and
 * the remove choices then read. A rename or delete that the database reports as done closes the
 * activity.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.android.tv.torroza.R;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.Stack;

public class FavGroupEditorFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    private static final boolean DEBUG = false;
    private static final String TAG = FavGroupEditorFragment.class.getSimpleName();

    private static final String KEY_FAV_GROUP_RENAME = "prefs_rename_title";
    private static final String KEY_FAV_GROUP_REMOVE = "prefs_remove_title";
    private static final String KEY_FAV_GROUP_REMOVE_YES = "prefs_yes";
    private static final String KEY_FAV_GROUP_REMOVE_NO = "prefs_no";

    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    private static String currentGroupName;
    private static ChannelsAndProgramsDBHandler channelsAndProgramsDBHandler;

    /**
     * Static, so it is shared by every PrefFragment; instances are pushed on attach and popped on
     * detach.
     */
    private static final Stack<Fragment> fragments = new Stack<>();
    private PreferenceFragment mPreferenceFragment;


    @Override
    public void onPreferenceStartInitialScreen() {
        // A null root loads the whole resource; the result is kept because findPreference always
        // looks up preferences through it.
        mPreferenceFragment = buildPreferenceFragment(R.xml.fav_editor, null);
        startPreferenceFragment(mPreferenceFragment);

    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning false leaves fragment-type preferences to default handling instead of starting
        // them here.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // Each nested screen gets a new PrefFragment built from the same XML but rooted at the
        // tapped screen's key.
        PreferenceFragment frag = buildPreferenceFragment(R.xml.fav_editor, pref.getKey());
        startPreferenceFragment(frag);
        return true;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // Always searches the initial fragment, even while a nested screen is showing.
        return mPreferenceFragment.findPreference(key);
    }

    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, preferenceResId);
        // Read back in onCreatePreferences to choose between loading the whole resource and
        // loading one subtree.
        args.putString(PREFERENCE_ROOT, root);
        fragment.setArguments(args);
        return fragment;
    }

    private static void Log(String message) {

    }

    public static class PrefFragment extends LeanbackPreferenceFragment {
        Preference removePref;
        Preference removePrefYes;
        Preference removePrefNo;
        EditTextPreference renamePref;

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // Both values are static, so each newly created PrefFragment overwrites them for all
            // listeners already registered.
            channelsAndProgramsDBHandler = ChannelsAndProgramsDBHandler.getInstance();
            try {
                // If reading the extra throws, the exception is printed and currentGroupName keeps
                // whatever value it held before.
                currentGroupName = getActivity().getIntent().getStringExtra("Group_Name");

            } catch (Exception ex) {
                ex.printStackTrace();

            }
            String root = getArguments().getString(PREFERENCE_ROOT, null);
            int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            // addPreferencesFromResource adds the whole file, while setPreferencesFromResource
            // replaces the screen with the subtree under the root key.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            // On a screen without the rename key, findPreference returns null and the setText call
            // throws; the catch lets the remove lookups below still run.
            try {
                renamePref = (EditTextPreference) findPreference(KEY_FAV_GROUP_RENAME);
                renamePref.setText(currentGroupName);
                renamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        // Finish the activity once the database is updated
                        if (channelsAndProgramsDBHandler.updateFavGroup(currentGroupName, o.toString())) {
                            getActivity().finish();
                        } else {
                            //Alert the database update fail
                            AlertDialog.Builder builder = new AlertDialog.Builder(FavGroupEditorActivity.favGroupEditorCtx);
                            builder.setTitle(FavGroupEditorActivity.favGroupEditorCtx.getString(R.string.string_app_fav_group_frag_failed_alert_title));
                            builder.setMessage(FavGroupEditorActivity.favGroupEditorCtx.getString(R.string.string_app_fav_group_frag_failed_alert_message));
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton(FavGroupEditorActivity.favGroupEditorCtx.getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });
                            builder.setNegativeButton(FavGroupEditorActivity.favGroupEditorCtx.getString(R.string.string_app_fav_group_editor_frag_negative_button_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Dismissing only closes the dialog, leaving the user on the
                                    // rename screen to try again.
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog Alert = builder.show();
                            Button positive_button = Alert.getButton(DialogInterface.BUTTON_POSITIVE);
                            // Puts D-pad focus on OK when the dialog opens.
                            positive_button.requestFocus();
                        }

                        // Returning false keeps the preference from storing the typed text, so the
                        // new name reaches only the database.
                        return false;
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Each of these is null when the current screen does not contain that key.
            removePref = (Preference) findPreference(KEY_FAV_GROUP_REMOVE);
            removePrefYes = (Preference) findPreference(KEY_FAV_GROUP_REMOVE_YES);
            removePrefNo = (Preference) findPreference(KEY_FAV_GROUP_REMOVE_NO);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            if (preference.getKey().equals(KEY_FAV_GROUP_REMOVE_YES)) {
                // The activity closes only if the delete succeeds; on failure the screen stays
                // open with no message.
                if (channelsAndProgramsDBHandler.deleteFavGroup(currentGroupName)) {
                    getActivity().finish();
                }
            } else if (preference.getKey().equals(KEY_FAV_GROUP_REMOVE_NO)) {
                // "No" closes the editor without touching the database.
                getActivity().finish();
            }
            // Passing the click on keeps default handling, such as opening nested screens and
            // dialogs.
            return super.onPreferenceTreeClick(preference);
        }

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
