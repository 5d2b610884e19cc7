/*
 * Hosts the app settings screen: on TV it shows AppSettingsFragment, and otherwise it shows
 * MobileAppSettingsFragment, in the same cardsFragment container. It publishes itself through the
 * static ctx and appSettingsAct fields, which AppSettingsFragment reads for strings and resources.
 * It also receives the result of the show-channel-on-home request that the fragment starts with
 * request code 9001, and reports that result to the user with a toast.
 */
package com.android.tv.torroza.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.appSettings.MobileAppSettingsFragment;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class AppSettingsActivity extends BaseActivity{
	
	public static Context ctx;
	public static Activity appSettingsAct;
	private AppSettingsFragment mAppSettingsFragment;
	public final static int MAKE_BROWSABLE_REQUEST_CODE = 9001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Utils.isTv(this) ? R.style.Theme_CreTV_Leanback : R.style.AppTheme);
		// Set before super.onCreate: a restored AppSettingsFragment builds its actions from ctx there.
		ctx = this;
		appSettingsAct = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_activity_app_settings);
		
		if(Utils.isTv(this)) {
			setTheme(R.style.Theme_CreTV_Leanback);
			
			mAppSettingsFragment = new AppSettingsFragment();
			// This runs only on a fresh start. After recreation the fragment manager restores the
			// earlier fragment into cardsFragment by itself, and adding another one would stack a
			// second copy.
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().
			add(R.id.cardsFragment, mAppSettingsFragment).
			commit();
			
		} else {
			setTheme(R.style.AppTheme);
			
			MobileAppSettingsFragment mMobileAppSettingsFragment = new MobileAppSettingsFragment();
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().
			add(R.id.cardsFragment, mMobileAppSettingsFragment).
			commit();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Respond to user's selection regarding displaying channels.
		if(requestCode == MAKE_BROWSABLE_REQUEST_CODE) {
			// Any result other than RESULT_OK, including a cancel, shows the not-ok message.
			if(resultCode == Activity.RESULT_OK) {
				Toast.makeText(getApplicationContext(), R.string.string_app_settings_prefs_add_channels_to_home_ok, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.string_app_settings_prefs_add_channels_to_home_notok, Toast.LENGTH_LONG).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Each field is cleared only while it still points to this instance. A newer instance
		// created before this one's onDestroy therefore keeps its references.
		if (ctx == this) ctx = null;
		if (appSettingsAct == this) appSettingsAct = null;
		super.onDestroy();
	}
		

}
