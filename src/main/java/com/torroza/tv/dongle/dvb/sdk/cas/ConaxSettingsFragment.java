/*
 * Shows the Conax CAS menu as a leanback settings flow built from the cas_menu_conax_prefs XML.
 * The outer fragment opens the first screen from the whole resource. It opens each nested screen
 * as a new ConaxPrefsFragment rooted at that screen's key, passing the resource and root through
 * arguments. Each inner fragment launches a CAS activity chosen by the clicked key. A static
 * stack, pushed on attach and popped on detach, lets findPreference search the inner fragment
 * attached last.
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

public final class ConaxSettingsFragment extends LeanbackSettingsFragment implements
        DialogPreference.TargetFragment{

	@Override
	public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(createPrefsFragment(R.xml.cas_menu_conax_prefs, null));
	}

	@Override
	public boolean onPreferenceStartScreen(final PreferenceFragment caller,
			final PreferenceScreen pref) {
        // Reopens the same XML rooted at the clicked screen's key. Returning true marks the screen
        // change as handled.
        startPreferenceFragment(createPrefsFragment(R.xml.cas_menu_conax_prefs, pref.getKey()));
        return true;

	}

	@Override
    public final Preference findPreference(final CharSequence key) {
		// Reads the top of the shared stack without removing it. If no inner fragment is attached,
		// peek throws EmptyStackException.
		return ((PreferenceFragment) fragmentStack.peek()).findPreference(key);
	}

	@Override
	public boolean onPreferenceStartFragment(final PreferenceFragment caller,
			final Preference pref) {
		// Returning false leaves preferences that name a fragment unhandled here.
		return false;
	}

	private static PreferenceFragment createPrefsFragment(final int resId,
			final String root) {
        final PreferenceFragment prefsFragment = new ConaxPrefsFragment();
		final Bundle args = new Bundle();
		// onCreatePreferences reads these two argument keys back. A null root stands for the whole
		// resource.
		args.putInt("preferenceResource", resId);
        args.putString("root", root);
		prefsFragment.setArguments(args);
		return prefsFragment;
	}

    public static final class ConaxPrefsFragment
			extends LeanbackPreferenceFragment  {
		@Override
		public void onCreatePreferences(final Bundle savedInstanceState,
				final String rootKey) {
			final String root = getArguments().getString(
					"root", null);
            final int prefResId = getArguments().getInt(
                    "preferenceResource");
			// The root comes from the arguments rather than rootKey. A null root inflates the full
			// resource; otherwise only the subtree whose key equals root is shown.
			if (root == null) {
				addPreferencesFromResource(prefResId);
			} else {
				setPreferencesFromResource(prefResId, root);
			}
		}

		@Override
		public boolean onPreferenceTreeClick(Preference preference) {
            // TextUtils.equals returns false for a preference without a key, so unkeyed or
            // unmatched preferences launch nothing.
            if (TextUtils.equals(preference.getKey(), "prefs_cas_conax_key")) {
                startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.c.AboutCasActivity.class));
            } else if (TextUtils.equals(preference.getKey(), "prefs_cas_sub_status_key")) {
                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
            } else if (TextUtils.equals(preference.getKey(), "prefs_cas_event_status_key")) {
				startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.e.EventStatusActivity.class));
            } else if (TextUtils.equals(preference.getKey(), "prefs_cas_mailing_key")) {
                startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.b.MailboxActivity.class));
            } else if (TextUtils.equals(preference.getKey(), "prefs_cas_ca_pin_key")) {
                startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.h.ChangePinActivity.class));
		    } else if (TextUtils.equals(preference.getKey(), "prefs_cas_maturity_key")) {
				startActivity(new Intent(getActivity(),
                        com.torroza.tv.dongle.dvb.sdk.cas.d.MaturityRatingActivity.class));
			}
			// The base handling still runs after any launch, and its result is returned.
			return super.onPreferenceTreeClick(preference);
		}

		@Override
		public final void onAttach(final Context context) {
            // The push happens before the base onAttach, and the pop before the base onDetach.
            // This keeps the fragment on the stack for its whole attachment.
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
