/*
 * Hosts the recordings list: on first creation it installs RecordedMovieListFragment as the root
 * guided step in the content view.
 */
package com.android.tv.torroza.ui.dvr;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class RecordedMovieListActivity extends com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity {

    private static final String TAG = "ChannelSearchActivity";
    private static final boolean DEBUG = false;

    private void Log(String message) {}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing step, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new RecordedMovieListFragment(), android.R.id.content);
        }

    }

}
