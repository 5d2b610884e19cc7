/*
 * Opens the change-PIN screen by adding ChangePinFragment as the root guided step in the content
 * view, only on first creation, because after recreation the fragment manager restores it.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.h;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class ChangePinActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new ChangePinFragment(), android.R.id.content);
        }
    }
}
