/*
 * Hosts the create-favourite-group wizard. It stores itself and its fragment manager in static
 * fields, which CreateFavGroupFragment reads for strings and dialogs, and then adds that fragment
 * as the root guided step in frameCreateFav.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.android.tv.torroza.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class CreateFavGroupActivity extends BaseActivity {

    public static Context createFavCtx;
    public static Activity createFavAct;
    public static FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_create_fav_group);
        // Set before the fragment is added, so the fragment's callbacks can already use
        // createFavCtx.
        createFavAct = this;
        createFavCtx = this;

        manager = getSupportFragmentManager();
        GuidedStepSupportFragment.addAsRoot(this, new CreateFavGroupFragment(), R.id.frameCreateFav);
    }
}
