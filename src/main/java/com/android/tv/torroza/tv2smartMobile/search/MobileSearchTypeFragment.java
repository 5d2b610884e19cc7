/*
 * Builds the top-level scan type menu. The DVB card is labelled with the tuner type the dongle
 * reports. The IPTV CAS card is hidden when manual multicast scan is unsupported, and the free
 * IPTV card is shown only for customer id 0. Clicks move to the next screen through loadFragment:
 * cable goes to the annex choice or the tuner search type screen, DVB-T to the region search, and
 * IPTV CAS to the manual multicast scan. Free IPTV goes straight to a channel search with OTT
 * arguments.
 */
package com.android.tv.torroza.tv2smartMobile.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.search.dvbt.MobileDvbTRegionSearchFragment;
import com.android.tv.torroza.tv2smartMobile.search.iptv.MobileMultiCastManualScanFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.google.android.material.card.MaterialCardView;

public class MobileSearchTypeFragment extends Fragment {

    private View generalView;
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private String tunerType;

    private TextView txtTitleTunerType;
    private TextView txtDvbType;

    //Main tuner search tiles
    private MaterialCardView cardDvb;
    private MaterialCardView cardIpTVCas;
    private MaterialCardView cardIpTVFree;

    static FrameLayout frameChannelSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_tuner_search_type_fragment, container, false);

        txtTitleTunerType = (TextView) generalView.findViewById(R.id.txtTunerType);

        cardDvb = (MaterialCardView) generalView.findViewById(R.id.cardDvb);
        txtDvbType = (TextView) generalView.findViewById(R.id.txtDvbType);

        cardIpTVCas = (MaterialCardView) generalView.findViewById(R.id.cardIpTVCas);
        cardIpTVFree = (MaterialCardView) generalView.findViewById(R.id.cardIpTVFree);

        if(!mDongleSessionInfo.isDongleSupportManualMultiCastScan()){
            cardIpTVCas.setVisibility(View.GONE);
        }

        // Customer id 0 gets the free IPTV card; any other id hides it, whatever the layout says.
        if (mDongleSessionInfo.getDongleCustomerId() == 0) {
            cardIpTVFree.setVisibility(View.VISIBLE);
        } else {
            cardIpTVFree.setVisibility(View.GONE);
        }

        // frameChannelSearch is static, so it is reassigned each time a view is created.
        frameChannelSearch = (FrameLayout) generalView.findViewById(R.id.frameChannelSearch);

        //Get tuner type
        if (TunerUtils.isDVBCAnnexACTunerType()) {
            //DVB-C - Annex A/C
            tunerType = "Cable - DVB-C - Annex A/C";
        } else if (TunerUtils.isDVBCAnnexBTunerType()) {
            //DVB-C - Annex B
            tunerType = "Cable - DVB-C - Annex B";
        } else if (TunerUtils.isDVBTTunerType()) {
            //DVB-T
            tunerType = "Terrestrial - DVB-T";
        } else if (TunerUtils.isDVBSTunerType()) {
            //DVB-S
            tunerType = "Satellite - DVB-S/S2";
        } else if (TunerUtils.isISDBTTunerType()) {
            //ISDB-T
            tunerType = "ISDB-T";
        } else if (TunerUtils.isATSCJ83TunerType()) {
            //ATSC-J.83B
            tunerType = "ATSC J83B";
        } else if (TunerUtils.isATSCVSB8TunerType()) {
            //ATSC-8VSB
            tunerType = "ATSC 8VSB";
        }

        // The checks above run in order and stop at the first match. If none matches, tunerType
        // keeps its previous value, which is null on first creation.
        txtDvbType.setText(tunerType);
        txtDvbType.setSelected(true);

        // The card and the title are both set from tunerType, so they always show the same text.
        txtTitleTunerType.setText(tunerType);

        cardDvb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TunerUtils.isDVBCTunerType()) {
                    // The J83B check comes first, so a dongle reporting J83B inside the DVB-C
                    // branch skips the annex choice, even for customer ids 0 and 4.
                    if (TunerUtils.isATSCJ83TunerType()) {
                        //ATSC J83B goes straight to the tuner search fragment
                        loadFragment(new MobileTunerSearchTypeFragment());
                    } else if (mDongleSessionInfo.getDongleCustomerId() == 0 || mDongleSessionInfo.getDongleCustomerId() == 4) {
                        // Only customer ids 0 and 4 may choose between Annex A/C and Annex B.
                        // Other customers go directly to the tuner search type screen.
                        MobileCableTunerTypeFragment mobileCableTunerTypeFragment = new MobileCableTunerTypeFragment();
                        loadFragment(mobileCableTunerTypeFragment);
                    } else {
                        //Load tuner search fragment
                        loadFragment(new MobileTunerSearchTypeFragment());
                    }
                } else if (TunerUtils.isDVBTTunerType()) {
                    // DVB-T picks a region first instead of opening the generic tuner search type
                    // screen.
                    loadFragment(new MobileDvbTRegionSearchFragment());
                } else {
                    //Load tuner search fragment
                    loadFragment(new MobileTunerSearchTypeFragment());
                }
            }
        });

        cardIpTVCas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new MobileMultiCastManualScanFragment());
            }
        });

        cardIpTVFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Start a free IPTV channel search against the multicast server
                Bundle args = new Bundle();
                // Free IPTV skips the tuner menus and starts searching at once, using the "ott"
                // scan type with fixed multicast server and port strings.
                args.putString("tunerType", "IPTV-FREE");
                args.putString("scanType", "ott");
                args.putString("multiCastServer", "http://iptv.example");
                args.putString("multiCastPort", "11080");

                MobileChannelSearchingFragment mobileChannelSearchingFragment = new MobileChannelSearchingFragment();
                mobileChannelSearchingFragment.setArguments(args);
                loadFragment(mobileChannelSearchingFragment);
            }
        });

        return generalView;
    }

    private void loadFragment(Fragment fragment) {

        FragmentTransaction t = ChannelSearchActivity.fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.slide_out);

        // The tag and the back stack name are both the simple class name, so opening the same
        // screen twice adds two entries with the same name.
        t.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());
        t.addToBackStack(fragment.getClass().getSimpleName());
        t.commit();
    }
}
