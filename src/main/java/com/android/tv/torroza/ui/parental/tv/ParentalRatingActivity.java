/*
 * Hosts the parental rating settings screen: it inflates the app settings layout, then places a
 * ParentalRatingFragment as the root guided step in the window's content view, while onResume only
 * defers to the base class.
 */
package com.android.tv.torroza.ui.parental.tv;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.android.tv.torroza.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class ParentalRatingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_app_settings);

        GuidedStepSupportFragment.addAsRoot(this, new ParentalRatingFragment(), android.R.id
                .content);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
