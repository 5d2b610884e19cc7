/*
 * Opens the maturity-rating screen as a guided step chosen by the dongle's CAS type: type 1 gets
 * MaturityRatingFragment, type 2 gets CryptoguardMaturityFragment, and other types add nothing.
 * The fragment is added as root only on first creation, because after recreation the framework
 * restores the existing one.
 */
package com.torroza.tv.dongle.dvb.sdk.cas.d;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

public class MaturityRatingActivity extends BaseActivity {
    private static final DongleStatus dongleStatus = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (dongleStatus.getDongleCasType() == 1) {
                GuidedStepSupportFragment.addAsRoot(this, new MaturityRatingFragment(), android.R.id.content);
            } else if (dongleStatus.getDongleCasType() == 2) {
                GuidedStepSupportFragment.addAsRoot(this, new CryptoguardMaturityFragment(), android.R.id.content);
            } else {
                dongleStatus.getDongleCasType();
            }
        }
    }
}
