/*
 * Hosts the mobile main screen: a bottom navigation bar whose tabs each create a new content
 * fragment and swap it into the fragMain container through the child fragment manager.
 * onCreateView must run before loadFragment, because it stores that manager and the shared views
 * in static fields. When both the session and the user setting allow ads, tab changes also stop
 * the banner ad service on the guide tab and start it on every other tab. Which tabs are visible
 * depends on the session's menu flags and the radio channel count.
 */
package com.android.tv.torroza.tv2smartMobile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.ads.BannerAdService;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobileBqTvFragment;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobileRadioFragment;
import com.android.tv.torroza.tv2smartMobile.channel.fragment.MobileTvFragment;
import com.android.tv.torroza.tv2smartMobile.settings.MobileSettingsFragment;
import com.android.tv.torroza.tv2smartMobile.vod.fragment.MobileVodFragment;
import com.android.tv.torroza.ui.epg.fragments.EPGFragment;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MobileMainMenuFragment extends Fragment {

    private static final String TAG = "MobileMainMenuFragment";
    private static final boolean DEBUG = false;
    View generalView;
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    /**
     * These static view references are overwritten each time a view is created, so they point at
     * the latest instance's views.
     */
    public static ImageView imgViewAd, btnExit;
    public static TextView txtTitle, txtDesc;
    public static Button btnClick;
    public static RelativeLayout rlCustomAd;
    public static BottomNavigationView bottomNavMain;
    /**
     * Child fragment manager of the latest instance, set in onCreateView; loadFragment throws
     * NullPointerException while it is still null.
     */
    public static FragmentManager manager;
    MobileTvFragment tvFragment;
    MobileBqTvFragment bqTvFragment;
    MobileRadioFragment radioFragment;
    MobileVodFragment vodFragment;
    MobileSettingsFragment settingsFragment;
    EPGFragment epgFragment;
    private ChannelListManager mChannelListManager;
    public static ImageView imgSettings;
    FrameLayout fragMain;
    ImageView imgLogo;


    /**
     * Returning true marks the tapped item as selected; the false at the end, for an unknown id,
     * leaves the selection unchanged.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Ads are toggled before the fragment swap, and only when both the session and the
            // user setting allow them; otherwise the banner service is left as it is.
            if (mDongleSessionInfo.isAdvertEnabled() && mAppSettings.isShowAds()) {
                if (item.getItemId() == R.id.tvGuide) {
                    BannerAdService.stopService();

                } else {
                    BannerAdService.startService();
                }
            }

            switch (item.getItemId()) {
                case R.id.channels:
                    // The Bq channel list is used for customer id 113 or when the session's TV
                    // style equals Bq; every other case gets the standard list.
                    if ((isIMCLBuyer() || DongleSessionInfo.getInstance().getTvStyle().equals("Bq"))) {
                        bqTvFragment = new MobileBqTvFragment();
                        loadFragment(bqTvFragment);
                    } else {
                        tvFragment = new MobileTvFragment();
                        loadFragment(tvFragment);

                    }


                    return true;
                case R.id.radio:
                    radioFragment = new MobileRadioFragment();
                    loadFragment(radioFragment);
                    return true;
                case R.id.tvGuide:
                    epgFragment = new EPGFragment();
                    loadFragment(epgFragment);
                    return true;
                case R.id.vod:

                    vodFragment = new MobileVodFragment();
                    loadFragment(vodFragment);
                    return true;

                case R.id.settings:
                    settingsFragment = new MobileSettingsFragment();
                    loadFragment(settingsFragment);
                    return true;
            }
            return false;
        }
    };


    /**
     * Replaces whatever is in fragMain and pushes the transaction onto the back stack under the
     * fragment's simple class name, so back returns to the previous tab's content; the four
     * animations cover enter, exit, pop enter and pop exit, in that order.
     */
    public static void loadFragment(Fragment fragment) {
        FragmentTransaction tran = manager.beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out);
        tran.replace(R.id.fragMain, fragment, fragment.getClass().getSimpleName());
        tran.addToBackStack(fragment.getClass().getSimpleName());
        tran.commit();
    }

    private boolean isIMCLBuyer() {
        return (mDongleSessionInfo.getDongleCustomerId() == 113);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity's theme is chosen by whether the device is a TV, and it is set before
        // the layout is inflated.
        if (Utils.isTv(DongleCheckActivity.dongleCtx)) {
            DongleCheckActivity.dongleCtx.setTheme(R.style.Theme_CreTV_Leanback);
        } else {
            DongleCheckActivity.dongleCtx.setTheme(R.style.AppTheme);
        }
        generalView = inflater.inflate(R.layout.mobile_main_menu_fragment, container, false);

        Log("onCreate");
        mChannelListManager = ChannelListManager.getInstance();
        /* Top area UI */
        manager = getChildFragmentManager();
        imgViewAd = generalView.findViewById(R.id.imgViewAd);
        btnExit = generalView.findViewById(R.id.btnExit);
        txtTitle = generalView.findViewById(R.id.txtTitle);
        txtDesc = generalView.findViewById(R.id.txtDesc);
        btnClick = generalView.findViewById(R.id.btnClick);
        rlCustomAd = generalView.findViewById(R.id.rlCustomAd);
        bottomNavMain = generalView.findViewById(R.id.bottomNavMain);
        imgSettings = generalView.findViewById(R.id.imgSettings);
        fragMain = generalView.findViewById(R.id.fragMain);
        imgLogo = generalView.findViewById(R.id.imgLogo);

        // Loads the boot company logo URL into imgSettings and falls back to the bundled logo
        // drawable if loading fails.
        Glide.with(DongleCheckActivity.dongleCtx)
                .load(Utils.getBootCompanyLogoUrl())
                .fitCenter()
                .error(R.drawable.bootup_appicon_logo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imgSettings);
        // Alpha 127 of 255 draws the logo at about half opacity.
        imgLogo.setAlpha(127);


        // The listener must be attached before channels is selected, because setSelectedItemId
        // calls it, and that call loads the first content fragment.
        bottomNavMain.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);
        bottomNavMain.setSelectedItemId(R.id.channels);
        menuItemCheckVisibilty();

        return generalView;
    }

    private void menuItemCheckVisibilty() {
        bottomNavMain.getMenu().findItem(R.id.channels).setVisible(true);
        // Radio shows only when the session has a radio menu and at least one radio channel
        // exists; VOD follows the session flag, and the other three tabs are always visible.
        bottomNavMain.getMenu().findItem(R.id.radio).setVisible(mDongleSessionInfo.hasRadioMenu() && (mChannelListManager.getRadioChannelsCount() > 0));
        bottomNavMain.getMenu().findItem(R.id.tvGuide).setVisible(true);
        bottomNavMain.getMenu().findItem(R.id.vod).setVisible(mDongleSessionInfo.hasVodMenu());
        bottomNavMain.getMenu().findItem(R.id.settings).setVisible(true);
    }

    /**
     * Writes nothing while DEBUG is false, as it is here.
     */
    private static void Log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
