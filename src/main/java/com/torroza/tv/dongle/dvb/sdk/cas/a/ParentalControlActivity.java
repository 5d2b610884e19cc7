/*
 * Hosts the parental-control guided step as the root of this activity's content view.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.a;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class ParentalControlActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the existing step,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
        	GuidedStepSupportFragment.addAsRoot(this, new ParentalControlFragment(), android.R.id.content);
        }
    }
}
