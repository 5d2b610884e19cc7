/*
 * Lets the user pick the region for a terrestrial channel scan, and then opens the next search
 * step for that region. onCreateView inflates the layout and stores the header views and both
 * region groups in static fields. It then calls firstOpening, which reads those fields, so they
 * must be bound first. firstOpening uses the dongle customer id from the DongleSessionInfo
 * singleton to show either the general region cards or only the Haiti card. A card tap records
 * "EU", "USA" or "HAITI" and replaces the current screen with MobileTunerSearchTypeFragment,
 * passing the region under "searchRegion".
 */
package com.android.tv.torroza.tv2smartMobile.search.dvbt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.search.MobileTunerSearchTypeFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

public class MobileDvbTRegionSearchFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "MobileDvbTRegionSearchFragment";
    /**
     * The singleton is fetched once, when the class loads; firstOpening asks it for the customer
     * id each time it runs.
     */
    private static final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    /**
     * Static, so each new inflation overwrites it, and firstOpening always works on the most
     * recently created layout.
     */
    static View generalView;

    private static ImageView imgDvbTSearchType;
    private static TextView txtDvbTSearchType;
    private static TextView txtDvbTSearchDesc;

    private static LinearLayout linRegions;
    private static LinearLayout linHaiti;

    private MaterialCardView cardRegionEurope;
    private MaterialCardView cardRegionAmerica;
    private MaterialCardView cardRegionTelehaiti;

    private String region;

    private MobileTunerSearchTypeFragment mobileTunerSearchTypeFragment;

    /**
     * Static and reads only static view fields, so it works only after onCreateView has assigned
     * them. Until then each of those fields is null.
     */
    public static void firstOpening(){
        // Customer 62 only gets the Haiti region card
        if (mDongleSessionInfo.getDongleCustomerId() == 62) {
            // Exactly one of the two groups is shown; GONE also removes the hidden group from the
            // layout, so it takes no space.
            linHaiti.setVisibility(View.VISIBLE);
            linRegions.setVisibility(View.GONE);
        }else{
            linRegions.setVisibility(View.VISIBLE);
            linHaiti.setVisibility(View.GONE);
        }
        txtDvbTSearchType.setText(R.string.string_app_region);
        txtDvbTSearchDesc.setText(R.string.string_app_terrestrial_scan_region_fragment_title);
        // Glide is given the view, so the load is tied to that view's lifecycle.
        Glide.with(generalView).load(R.drawable.ic_settings_antenna).into(imgDvbTSearchType);
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so any data
     * must come through arguments.
     */
    public MobileDvbTRegionSearchFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        generalView = inflater.inflate(R.layout.mobile_dvb_t_region_search_fragment, container, false);

        imgDvbTSearchType = (ImageView) generalView.findViewById(R.id.imgDvbTSearchType);
        txtDvbTSearchType = (TextView) generalView.findViewById(R.id.txtDvbTSearchType);
        txtDvbTSearchDesc = (TextView) generalView.findViewById(R.id.txtDvbTSearchDesc);
        linRegions = (LinearLayout) generalView. findViewById(R.id.linRegions);
        linHaiti = (LinearLayout) generalView.findViewById(R.id.linHaiti);
        cardRegionEurope = (MaterialCardView) generalView.findViewById(R.id.cardRegionEurope);
        cardRegionAmerica = (MaterialCardView) generalView.findViewById(R.id.cardRegionAmerica);
        cardRegionTelehaiti = (MaterialCardView) generalView.findViewById(R.id.cardRegionTelehaiti);

        // Must follow the findViewById calls above, because firstOpening works on the static
        // fields they fill.
        firstOpening();

        cardRegionEurope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card's code is kept in the field and also passed straight on, so the next
                // screen does not depend on the field.
                region = "EU";
                openDVBTFragment(region);
            }
        });

        cardRegionAmerica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                region = "USA";
                openDVBTFragment(region);
            }
        });

        cardRegionTelehaiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                region = "HAITI";
                openDVBTFragment(region);
            }
        });
        return generalView;
    }

    /**
     * Wraps the region in a new Bundle under "searchRegion". It replaces the content of
     * frameChannelSearch through the activity's static fragment manager. addToBackStack lets Back
     * return to this region picker.
     */
    private void openDVBTFragment(String searchRegion){
        Bundle bundle = new Bundle();
        bundle.putString("searchRegion", searchRegion);

        mobileTunerSearchTypeFragment = new MobileTunerSearchTypeFragment();
        mobileTunerSearchTypeFragment.setArguments(bundle);

        ChannelSearchActivity.fragmentManager.beginTransaction()
                .replace(R.id.frameChannelSearch, mobileTunerSearchTypeFragment,
                        "MobileTunerSearchTypeFragment")
                .addToBackStack("MobileTunerSearchTypeFragment")
                .commit();
    }

    /**
     * Does nothing with the message, so the calls elsewhere produce no output.
     */
    private void Log(String msg){
    }

}
