/*
 * Shows the About section of the user guide as a set of cards, each of which opens its own guide
 * page through UserGuideActivity.loadGuideFragment. The CAS card is shown only when the
 * DongleSessionInfo singleton reports a CAS menu. The reset-dongle card is always shown.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide.About;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.About.CAS.MobileGuideCASFragment;
import com.android.tv.torroza.tv2smartMobile.settings.userGuide.About.ResetDongle.MobileGuideResetDongleFragment;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;
import com.google.android.material.card.MaterialCardView;

public class MobileAboutGuideFragment extends Fragment {
    private DongleSessionInfo mDongleSessionInfo;

    private View generalView;
    private MobileGuideResetDongleFragment guideResetDongleFragment;
    private MaterialCardView cardGuideResetDongle, cardGuideCas;
    private MobileGuideCASFragment guideCASFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        generalView = inflater.inflate(R.layout.mobile_guide_about_fragment, container, false);
        // The session singleton is read only when the view is created, so the CAS card's
        // visibility is fixed until the view is rebuilt.
        mDongleSessionInfo = DongleSessionInfo.getInstance();
        cardGuideResetDongle = (MaterialCardView) generalView.findViewById(R.id.cardGuideResetDongle);
        cardGuideCas = (MaterialCardView) generalView.findViewById(R.id.cardGuideCas);


        // GONE rather than INVISIBLE, so a hidden CAS card takes up no room in the layout.
        if (mDongleSessionInfo.hasCASMenu()) {
            cardGuideCas.setVisibility(View.VISIBLE);
        } else {
            cardGuideCas.setVisibility(View.GONE);
        }

        cardGuideResetDongle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new page instance; the field keeps only the latest one.
                guideResetDongleFragment = new MobileGuideResetDongleFragment();
                UserGuideActivity.loadGuideFragment(guideResetDongleFragment);
            }
        });

        cardGuideCas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CAS page ends by popping the guide back stack instead of opening another
                // page.
                guideCASFragment = new MobileGuideCASFragment();
                UserGuideActivity.loadGuideFragment(guideCASFragment);
            }
        });

        return generalView;

    }

}
