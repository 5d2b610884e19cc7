/*
 * Hosts the movie detail screen. It reads the MovieCard passed under the "MovieCard" extra, wraps
 * it in a new arguments Bundle under the same key and places a MobileVodDetailFragment in the
 * fragVOD container. The back key first collapses the VOD search view, which MobileVodFragment
 * holds in a static field.
 */
package com.android.tv.torroza.tv2smartMobile.vod.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.vod.fragment.MobileVodDetailFragment;
import com.android.tv.torroza.tv2smartMobile.vod.fragment.MobileVodFragment;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class MobileVodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_activity_vod);
        // The key must match the one VodAdapter uses when it starts this activity. If the extra is
        // absent, the value is null and is passed on unchanged.
        MovieCard movieCard = (MovieCard) getIntent().getParcelableExtra("MovieCard");

        Bundle bundle = new Bundle();
        bundle.putParcelable("MovieCard", movieCard);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        MobileVodDetailFragment mobileVodDetailFragment = new MobileVodDetailFragment();
        mobileVodDetailFragment.setArguments(bundle);
        // replace removes any fragment already in fragVOD before adding the detail fragment.
        transaction.replace(R.id.fragVOD, mobileVodDetailFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Reads the SearchView that the most recent MobileVodFragment stored. Both branches end in
        // super.onBackPressed, so one press both collapses an open search and performs the normal
        // back action.
        if(!MobileVodFragment.sv_vod_search.isIconified()){
            MobileVodFragment.sv_vod_search.setIconified(true);
            MobileVodFragment.sv_vod_search.onActionViewCollapsed();
            super.onBackPressed();
        }
        else{
            super.onBackPressed();
        }

    }

}
