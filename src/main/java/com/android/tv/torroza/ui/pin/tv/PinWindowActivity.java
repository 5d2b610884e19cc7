/*
 * Shows the PIN entry screen in one of two forms chosen by Utils.isTv: on TV a leanback
 * guided-step PinWindowFragment, otherwise a mobile layout holding a MobilePinWindowFragment. The
 * static activity field is set only on the mobile path.
 */
package com.android.tv.torroza.ui.pin.tv;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.pin.MobilePinWindowFragment;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class PinWindowActivity extends BaseActivity {

	public static Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isTv = Utils.isTv(this);
		if (isTv) {
			setTheme(R.style.Theme_CreTV_Leanback);
			// Adds the fragment only on first creation; after recreation the fragment manager
			// restores it.
			if (savedInstanceState == null) {

				PinWindowFragment ppv = new PinWindowFragment();
				GuidedStepSupportFragment
						.addAsRoot(this, ppv, android.R.id.content);

			}
		} else {
			setTheme(R.style.AppTheme);
			setContentView(R.layout.mobile_activity_pin_window);
			activity = this;
			try {
				androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
				androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(R.id.framePin, new MobilePinWindowFragment());
				transaction.commitAllowingStateLoss();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onBackPressed() {
		// On TV the back key is consumed and does nothing; on mobile it closes the window.
		if (!Utils.isTv(this))
			finish();
	}

}
