/*
 * Hosts the movie detail screen by setting its layout and, on first creation only, placing a new
 * MovieDetailViewFragment in the details container. When savedInstanceState is non-null, the
 * fragment manager restores the earlier fragment, and adding another would stack a second copy.
 */
package com.android.tv.torroza.ui.vod.tv.activity;

import android.os.Bundle;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.vod.tv.fragments.MovieDetailViewFragment;
import com.torroza.tv.dongle.dvb.sdk.ui.BaseActivity;

public class MovieDetailViewActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_vod_movie_detail);

        if (savedInstanceState == null) {
            MovieDetailViewFragment fragment = new  MovieDetailViewFragment();
            getFragmentManager().beginTransaction().replace(R.id.details_fragment, fragment).commit();
        }
    }
}
