/*
 * Shows the Safeview CAS menu as leanback settings built from the cas_menu_safeview_prefs XML. The
 * outer fragment opens the whole resource first. Each nested screen becomes a new
 * SafeviewPrefsFragment rooted at that screen's key, with the resource id and root passed in
 * arguments. Inner fragments handle two keys, one opening CAS info and one opening the mailbox. A
 * static stack holds attached inner fragments so that findPreference can look up keys in the top
 * one.
 */
package com.torroza.tv.dongle.dvb.sdk.cas;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.torroza.tv.dongle.R;

import java.util.Stack;

public final class SafeviewSettingsFragment extends LeanbackSettingsFragment implements
        DialogPreference.TargetFragment {

    @Override
    public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(createPrefsFragment(R.xml.cas_menu_safeview_prefs, null));
    }

    @Override
    public boolean onPreferenceStartScreen(final PreferenceFragment caller,
                                           final PreferenceScreen pref) {
        // The clicked screen is shown by a new fragment over the same XML, rooted at its key.
        // Returning true means no default handling is needed.
        startPreferenceFragment(createPrefsFragment(R.xml.cas_menu_safeview_prefs, pref.getKey()));
        return true;

    }

    @Override
    public final Preference findPreference(final CharSequence key) {
        // Uses the top of the shared stack. peek throws EmptyStackException when no inner fragment
        // is attached.
        return ((PreferenceFragment) fragmentStack.peek()).findPreference(key);
    }

    @Override
    public boolean onPreferenceStartFragment(final PreferenceFragment caller,
                                             final Preference pref) {
        // Returning false means fragment-declaring preferences get no handling here.
        return false;
    }

    private static PreferenceFragment createPrefsFragment(final int resId,
                                                          final String root) {
        final PreferenceFragment prefsFragment = new SafeviewPrefsFragment();
        final Bundle args = new Bundle();
        args.putInt("preferenceResource", resId);
        // These argument names must match the ones read in onCreatePreferences. A null root means
        // the full resource.
        args.putString("root", root);
        prefsFragment.setArguments(args);
        return prefsFragment;
    }

    public static final class SafeviewPrefsFragment
            extends LeanbackPreferenceFragment {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState,
                                        final String rootKey) {
            final String root = getArguments().getString(
                    "root", null);
            final int prefResId = getArguments().getInt(
                    "preferenceResource");
            // The root is taken from the arguments, not from rootKey. A null root inflates
            // everything; any other value shows only the subtree with that key.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // A preference whose key is null or matches neither constant starts nothing.
            if (TextUtils.equals(preference.getKey(), "prefs_cas_safeview_key")) {
                startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.c.AboutCasActivity.class));
            } else if (TextUtils.equals(preference.getKey(), "prefs_cas_mailing_key")) {
                startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.b.MailboxActivity.class));
            }
            // The base class handles every click afterwards and supplies the result.
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public final void onAttach(final Context context) {
            // Pushed before the base onAttach and popped before the base onDetach, so the fragment
            // stays on the stack while it is attached.
            fragmentStack.push(this);
            super.onAttach(context);

        }

        @Override
        public final void onDetach() {
            fragmentStack.pop();
            super.onDetach();

        }
    }

    private static final Stack<Fragment> fragmentStack = new Stack<Fragment>();

}
