/*
 * Hosts the LCN conflict wizard by setting the settings layout and adding
 * LCNConflictSearchFragment as the root guided step in the activity's content view.
 */
package com.android.tv.torroza.ui.scan;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.android.tv.torroza.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class LCNConflictSearchActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_app_settings);
        GuidedStepSupportFragment.addAsRoot(
                this, new LCNConflictSearchFragment(), android.R.id.content);
    }
}
