/*
 * Hosts the parental-control editor, where a bottom navigation bar swaps one frame between a TV
 * tab, a radio tab and an options tab. onCreate publishes the activity, its context and its
 * support fragment manager through static fields. The channel fragments read the static context to
 * build their grids, and loadFragment reads the static manager. Each tab selection builds a fresh
 * fragment, and loadFragment replaces the frame with it and records the swap on the back stack.
 * onDestroy clears the statics only while they still point at this instance, and a back press
 * closes the whole activity.
 */
package com.android.tv.torroza.tv2smartMobile.settings.parental;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class MobileLockEditorActivity extends BaseActivity {
    private static final String TAG = "MobileLockEditorActivity";
    private static final boolean DEBUG = false;

    private BottomNavigationView bottomNavParentalControl;
    private MobileParentalControlTvFragment parentalControlTvFragment;
    private MobileParentalControlRadioFragment parentalControlRadioFragment;
    private MobileLockOptionsChannelFragment lockOptionsChannelFragment;
    private FrameLayout frameParentalControl;
    private TextView txtParentalControlHeader;

    /**
     * Class-wide references shared with the fragments. They are valid only between this activity's
     * onCreate and onDestroy.
     */
    public static Context lockCtx;
    public static Activity lockAct;
    public static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_activity_lock_editor);

        Log("onCreate");

        // Although written through the instance, these are static, so a later instance overwrites
        // them.
        MobileLockEditorActivity.this.lockAct = MobileLockEditorActivity.this;
        MobileLockEditorActivity.this.lockCtx = MobileLockEditorActivity.this;
        // Must be set before the loadFragment call below, because loadFragment reads this static
        // field and not a local manager.
        fragmentManager = getSupportFragmentManager();
        bottomNavParentalControl = findViewById(R.id.bottomNavParentalControl);
        frameParentalControl = findViewById(R.id.frameParentalControl);
        txtParentalControlHeader = findViewById(R.id.txtParentalControlHeader);

        bottomNavParentalControl.setOnNavigationItemSelectedListener(bottomNavListener);
        // The default TV fragment is not kept in parentalControlTvFragment; only tab selections
        // fill those fields.
        loadFragment(new MobileParentalControlTvFragment());    //default
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older instance destroyed after a newer one started must not clear the newer
        // instance's references, so they are cleared only when they still name this one.
        if (lockAct == this) {
            lockAct = null;
            lockCtx = null;
            fragmentManager = null;
        }
    }

    private final BottomNavigationView.OnNavigationItemSelectedListener bottomNavListener = new
            BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Returning true marks the tapped item as selected. An id not matched below
                    // returns false, and the frame is left unchanged.
                    switch (item.getItemId()){
                        case R.id.pCTv:
                            parentalControlTvFragment =  new MobileParentalControlTvFragment();
                            loadFragment(parentalControlTvFragment);
                            return true;

                        case R.id.pCRadio:
                            parentalControlRadioFragment =  new MobileParentalControlRadioFragment();
                            loadFragment(parentalControlRadioFragment);
                            return true;

                        case R.id.pCOptions:
                            lockOptionsChannelFragment =  new MobileLockOptionsChannelFragment();
                            loadFragment(lockOptionsChannelFragment);
                            return true;
                    }

                    return false;
                }
            };

    /**
     * Requires fragmentManager to have been set by onCreate. The four animations apply in order to
     * enter, exit, pop-enter and pop-exit.
     */
    public void loadFragment(Fragment fragment){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in,  // enter
                        R.anim.fade_out,  // exit
                        R.anim.fade_in,   // popEnter
                        R.anim.slide_out);
        fragmentTransaction.replace(R.id.frameParentalControl, fragment);
        // Every swap, including the default one, becomes a back-stack entry. Three tab taps
        // therefore leave four entries.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The normal handling pops one entry, and then the activity is finished anyway, so back
        // never walks through earlier tabs.
        super.onBackPressed();
        MobileLockEditorActivity.this.lockAct.finish();
    }

    /**
     * Walks the manager's fragments in list order and returns the first one that is visible, or
     * null if none is.
     */
    private Fragment getLastVisibleFragment() {
        List<Fragment> fragments = fragmentManager.getFragments();

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }

        return null;
    }

    /**
     * DEBUG is a compile-time false constant, so nothing is logged unless it is changed.
     */
    private void Log(String log) {
        if (DEBUG) {
            com.torroza.tv.dongle.dvb.sdk.utils.Log.d(TAG, log);
        }
    }
}
