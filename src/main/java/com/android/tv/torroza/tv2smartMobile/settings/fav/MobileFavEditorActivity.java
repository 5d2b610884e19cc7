/*
 * Hosts the favourites editor, where a bottom navigation bar switches one frame between TV, radio
 * and options fragments and opens on TV. Each tab selection builds a new fragment and hands it to
 * loadFragment, which replaces the frame and pushes the change onto the back stack. Adapters and
 * fragments reach the activity through statics: the activity itself, its fragment manager, the nav
 * bar and the header text. onDestroy clears these only while they still point at this instance.
 * Back closes the whole editor from a tab fragment and pops normally from any other fragment.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.fragment.MobileCreateFavGroupFragment;
import com.android.tv.torroza.tv2smartMobile.settings.fav.fragment.MobileFavEditorOptionsFragment;
import com.android.tv.torroza.tv2smartMobile.settings.fav.fragment.MobileFavEditorRadioFragment;
import com.android.tv.torroza.tv2smartMobile.settings.fav.fragment.MobileFavEditorTvFragment;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class MobileFavEditorActivity extends BaseActivity {

    private static final String TAG = "MobileFavEditorActivity";
    private static final boolean DEBUG = false;

    public static Activity favEditorAct;
    public static Context favEditorCtx;
    public static FragmentManager fragmentManager;
    private MobileFavEditorOptionsFragment favEditorOptionsFragment;
    private MobileFavEditorRadioFragment favEditorRadioFragment;
    private MobileFavEditorTvFragment favEditorTvFragment;

    public static BottomNavigationView favEditorBottomNavMain;
    public static TextView txtFavEditorHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_activity_fav_editor);

        // These statics let adapters and fragments reach this instance. They keep pointing at it
        // until another instance overwrites them or this instance is destroyed.
        favEditorAct = this;
        favEditorCtx = this;
        fragmentManager = getSupportFragmentManager();

        favEditorBottomNavMain = findViewById(R.id.favEditorBottomNavMain);
        txtFavEditorHeader = findViewById(R.id.txtFavEditorHeader);

        // The listener is attached before the initial selection, so the selection below passes
        // through it and loads a fragment.
        favEditorBottomNavMain.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);

        // Selecting favTv runs the listener, which loads the TV fragment; without this the frame
        // would start empty.
        favEditorBottomNavMain.setSelectedItemId(R.id.favTv);
    }

    /**
     * Returning true lets the bar show the item as selected; an id outside the three tabs returns
     * false and leaves the selection unchanged.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener = (MenuItem item) -> {
        switch (item.getItemId()) {
            case R.id.favOptions:
                favEditorOptionsFragment = new MobileFavEditorOptionsFragment();
                loadFragment(favEditorOptionsFragment);
                return true;
            case R.id.favRadio:
                favEditorRadioFragment = new MobileFavEditorRadioFragment();
                loadFragment(favEditorRadioFragment);
                return true;
            case R.id.favTv:
                favEditorTvFragment = new MobileFavEditorTvFragment();
                loadFragment(favEditorTvFragment);
                return true;
        }
        return false;
    };

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance being destroyed late from wiping statics that
        // a newer instance has already taken over.
        if (favEditorAct == this) {
            favEditorAct = null;
            favEditorCtx = null;
            fragmentManager = null;
            favEditorBottomNavMain = null;
            txtFavEditorHeader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log("backPressed");
        Log("EntryCount: " + fragmentManager.getBackStackEntryCount());

        // The back action is chosen from whichever fragment is visible before anything is popped.
        Fragment lastFragment = getLastVisibleFragment();

        if (lastFragment instanceof MobileFavEditorTvFragment ||
                lastFragment instanceof MobileFavEditorRadioFragment ||
                lastFragment instanceof MobileFavEditorOptionsFragment) {
            // A tab fragment closes the editor rather than popping, even though every tab switch
            // added a back stack entry.
            favEditorAct.finish();
        } else {
            // Call the super method to ensure that the Activity's default back handling behavior is executed.
            super.onBackPressed();
        }

        // lastFragment was read before the pop, so leaving the group creation fragment reselects
        // the options tab. Through the listener, that loads a fresh options fragment.
        if (lastFragment instanceof MobileCreateFavGroupFragment)
            favEditorBottomNavMain.setSelectedItemId(R.id.favOptions);

    }

    /**
     * Uses slide_in and fade_out when a fragment is added, and fade_in and slide_out when its back
     * stack entry is popped. commit is asynchronous, so the new fragment appears after the current
     * main-thread work finishes.
     */
    public void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_in, // enter
                R.anim.fade_out, // exit
                R.anim.fade_in, // popEnter
                R.anim.slide_out // popExit
        );
        fragmentTransaction.replace(R.id.favEditorFrame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Returns the first non-null visible fragment in the manager's list, or null when none is
     * visible; null matches no instanceof test, so back then falls to the default handling.
     */
    private Fragment getLastVisibleFragment() {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
    private void Log(String msg) {}

}
