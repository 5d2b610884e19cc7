/*
 * Hosts LockNewPinSetupFragment as the root guided step. It attaches the fragment to the window's
 * content view instead of a view inside the inflated settings layout.
 */
package com.android.tv.torroza.ui.settings;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.android.tv.torroza.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

/**
 * Activity showing {@link LockNewPinSetupFragment}.
 */
public class LockNewPinSetupActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_activity_app_settings);
		GuidedStepSupportFragment.addAsRoot(this, new LockNewPinSetupFragment(), android.R.id.content);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
