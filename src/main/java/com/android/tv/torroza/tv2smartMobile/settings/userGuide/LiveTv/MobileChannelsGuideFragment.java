/*
 * Builds the entry screen of the mobile user guide: a layout of six cards, one per topic. Each
 * card's click listener creates a fresh guide page and passes it to the static
 * UserGuideActivity.loadGuideFragment, which puts it on screen. This fragment and every page it
 * opens share that activity's static state rather than passing data between them.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide.LiveTv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.ApplicationSettings.MobileGuideApplicationSettingsFragment;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.ChannelSearch.MobileGuideChannelSearchFirstFragment;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.EPG.MobileGuideEPGFragment;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.FavoriteEditor.MobileGuideFavoritesEditorFirstFragment;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.ParentalControl.MobileGuideParentalControlFirstFragment;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;
import com.google.android.material.card.MaterialCardView;

public class MobileChannelsGuideFragment extends Fragment {
    private View generalView;
    private MaterialCardView cardGuideApplicationSettings,
            cardGuideChannelSearch,
            cardGuideEPG,
            cardGuideFavoritesEditor,
            cardGuideLiveTv,
            cardGuideParentalControl;

    // Action fragments
    private MobileGuideApplicationSettingsFragment guideApplicationSettingsFragment;
    /**
     * Each of these fields holds only the page most recently created by its card; every click
     * replaces it with a new instance, so no page object is reused between clicks.
     */
    private MobileGuideChannelSearchFirstFragment guideChannelSearchFirstFragment;
    private MobileGuideLiveTvChannelSearchFragment guideLiveTvChannelSearchFragment;
    private MobileGuideEPGFragment guideEPGFragment;
    private MobileGuideFavoritesEditorFirstFragment guideFavoritesEditorFirstFragment;
    private MobileGuideParentalControlFirstFragment guideParentalControlFirstFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view returned from this
        // method to the container itself.
        generalView = inflater.inflate(R.layout.mobile_guide_channels_fragment, container, false);
        cardGuideLiveTv = generalView.findViewById(R.id.cardGuideLiveTv);
        cardGuideParentalControl = generalView.findViewById(R.id.cardGuideParentalControl);
        cardGuideFavoritesEditor = generalView.findViewById(R.id.cardGuideFavoritesEditor);
        cardGuideEPG = generalView.findViewById(R.id.cardGuideEPG);
        cardGuideApplicationSettings = generalView.findViewById(R.id.cardGuideApplicationSettings);
        cardGuideChannelSearch = generalView.findViewById(R.id.cardGuideChannelSearch);

        // The Live TV card opens the channel-search page of the Live TV topic as its first step,
        // not MobileGuideLiveTVFragment.
        cardGuideLiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLiveTvChannelSearchFragment = new MobileGuideLiveTvChannelSearchFragment();
                UserGuideActivity.loadGuideFragment(guideLiveTvChannelSearchFragment);
            }
        });

        cardGuideParentalControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideParentalControlFirstFragment = new MobileGuideParentalControlFirstFragment();
                UserGuideActivity.loadGuideFragment(guideParentalControlFirstFragment);
            }
        });


        // The favorites editor topic runs over two pages: the first page's Next opens the second,
        // whose Finish calls popBackStack once for each back-stack entry beyond two, so with four
        // entries it pops twice.
        cardGuideFavoritesEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideFavoritesEditorFirstFragment = new MobileGuideFavoritesEditorFirstFragment();
                UserGuideActivity.loadGuideFragment(guideFavoritesEditorFirstFragment);
            }
        });

        // The EPG topic is a single page whose Finish button calls popBackStack once.
        cardGuideEPG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideEPGFragment = new MobileGuideEPGFragment();
                UserGuideActivity.loadGuideFragment(guideEPGFragment);
            }
        });

        cardGuideApplicationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideApplicationSettingsFragment = new MobileGuideApplicationSettingsFragment();
                UserGuideActivity.loadGuideFragment(guideApplicationSettingsFragment);
            }
        });

        cardGuideChannelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideChannelSearchFirstFragment = new MobileGuideChannelSearchFirstFragment();
                UserGuideActivity.loadGuideFragment(guideChannelSearchFirstFragment);
            }
        });

        // All six listeners are bound before the view is returned, so every card responds as soon
        // as the layout is shown.
        return generalView;
    }

}
