/*
 * Top-level user guide menu with three cards: channels, About and VOD. Each card click creates a
 * new instance of that section's fragment and passes it to UserGuideActivity.loadGuideFragment,
 * which shows the section page. The fragment keeps no other state; the section fields only hold
 * the instance created by the latest click.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.About.MobileAboutGuideFragment;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.LiveTv.MobileChannelsGuideFragment;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.Vod.MobileGuideVodFragment;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;
import com.google.android.material.card.MaterialCardView;

public class MobileUserGuideFragment extends Fragment {
    private static final String TAG = "MobileUserGuideFragment";
    private static final boolean DEBUG = false;
    private void Log(String str) {}

    private View generalView;
    private MaterialCardView cardGuideChannels, cardGuideAbout, cardGuideVOD;
    private MobileChannelsGuideFragment channelsGuideFragment;
    private MobileAboutGuideFragment aboutGuideFragment;
    private MobileGuideVodFragment guideVodFragment;
    private FragmentManager fm;
    private FragmentTransaction ft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The three cards are looked up once here and bound to click handlers below.
        generalView = inflater.inflate(R.layout.mobile_user_guide_fragment, container, false);
        cardGuideChannels = (MaterialCardView) generalView.findViewById(R.id.cardGuideChannels);
        cardGuideAbout = (MaterialCardView) generalView.findViewById(R.id.cardGuideAbout);
        cardGuideVOD = (MaterialCardView) generalView.findViewById(R.id.cardGuideVOD);

        cardGuideChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new channels page is created on every click, so no earlier page instance is
                // reused.
                channelsGuideFragment = new MobileChannelsGuideFragment();
                UserGuideActivity.loadGuideFragment(channelsGuideFragment);
            }
        });

        cardGuideAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The About page decides for itself, when its view is created, whether to show its
                // CAS card.
                aboutGuideFragment = new MobileAboutGuideFragment();
                UserGuideActivity.loadGuideFragment(aboutGuideFragment);
            }
        });

        cardGuideVOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other cards, the VOD page is shown through the activity's shared guide
                // loader, not through this fragment's own manager.
                guideVodFragment = new MobileGuideVodFragment();
                UserGuideActivity.loadGuideFragment(guideVodFragment);
            }
        });

        return generalView;

    }

}
