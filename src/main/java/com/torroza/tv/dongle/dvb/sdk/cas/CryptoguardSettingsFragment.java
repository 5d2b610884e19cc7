/*
 * Shows the Cryptoguard CAS menu as leanback settings screens inflated from
 * cas_menu_cryptoguard_prefs. The outer fragment starts with the full resource. It starts each
 * nested screen as a fresh CryptoguardPrefsFragment whose arguments carry the resource id and the
 * screen key. Clicking a keyed preference in an inner fragment opens one of four activities: CAS
 * info, subscriptions, PPV event status or parental control. Inner fragments register on a static
 * stack while attached, so findPreference always searches the one attached last.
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
import com.torroza.tv.dongle.dvb.sdk.cas.i.SubscriptionActivity;

import java.util.Stack;

public final class CryptoguardSettingsFragment extends LeanbackSettingsFragment implements
        DialogPreference.TargetFragment {

    @Override
    public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(createPrefsFragment(R.xml.cas_menu_cryptoguard_prefs, null));
    }

    @Override
    public boolean onPreferenceStartScreen(final PreferenceFragment caller,
                                           final PreferenceScreen pref) {
        // Each nested screen gets its own fragment over the same resource, limited to the subtree
        // named by the screen's key. Returning true tells the host the switch was done.
        startPreferenceFragment(createPrefsFragment(R.xml.cas_menu_cryptoguard_prefs, pref.getKey()));
        return true;

    }

    @Override
    public final Preference findPreference(final CharSequence key) {
        // Delegates to the fragment on top of the stack. It throws EmptyStackException when the
        // stack is empty, for example before the first inner fragment attaches.
        return ((PreferenceFragment) fragmentStack.peek()).findPreference(key);
    }

    @Override
    public boolean onPreferenceStartFragment(final PreferenceFragment caller,
                                             final Preference pref) {
        // Preferences that declare a fragment are not handled by this menu.
        return false;
    }

    private static PreferenceFragment createPrefsFragment(final int resId,
                                                          final String root) {
        final PreferenceFragment prefsFragment = new CryptoguardPrefsFragment();
        final Bundle args = new Bundle();
        args.putInt("preferenceResource", resId);
        // Stores the root even when it is null. getString(..., null) then gives null back, which
        // selects the full-resource branch.
        args.putString("root", root);
        prefsFragment.setArguments(args);
        return prefsFragment;
    }

    public static final class CryptoguardPrefsFragment
            extends LeanbackPreferenceFragment {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState,
                                        final String rootKey) {
            final String root = getArguments().getString(
                    "root", null);
            final int prefResId = getArguments().getInt(
                    "preferenceResource");
            // rootKey from the framework is ignored in favour of the argument.
            // setPreferencesFromResource shows only the preference whose key matches root, as in a
            // nested screen's key.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Only exact key matches start an activity. A preference whose key is null or differs
            // falls straight through to the base handler.
            if (TextUtils.equals(preference.getKey(), "prefs_cas_cryptoguard_key")) {
                startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.c.AboutCasActivity.class));
            } else if (TextUtils.equals(preference.getKey(), "prefs_cas_sub_status_key")) {
                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
            } else if (TextUtils.equals(preference.getKey(), "prefs_cas_ppv_event_status_key")) {
                startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.e.EventStatusActivity.class));
            } else if (TextUtils.equals(preference.getKey(), "prefs_cas_parental_control_key")) {
                startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.a.ParentalControlActivity.class));
            }
            // After any launch the base class still processes the click, and its return value
            // decides whether the click counts as consumed.
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public final void onAttach(final Context context) {
            // The stack is shared by every instance of this class. Attaching pushes and detaching
            // pops, so the top is the fragment attached most recently.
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
