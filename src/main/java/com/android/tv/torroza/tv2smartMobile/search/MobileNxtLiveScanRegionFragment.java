/*
 * Offers preset network scan regions and a manual IPTV multicast option. Each preset card stores
 * its customer variation both in the shared DongleSessionInfo and on the dongle. It then opens
 * MobileChannelSearchingFragment with a fixed DVB-C network scan at that card's frequency. The
 * multicast card sets variation 2 and opens MobileTunerSearchTypeFragment with its IPTV flag. Each
 * click overwrites the freq field before the arguments are built.
 */
package com.android.tv.torroza.tv2smartMobile.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.google.android.material.card.MaterialCardView;

public class MobileNxtLiveScanRegionFragment extends Fragment {

    private View generalView;

    private MaterialCardView card282_CATV;
    private MaterialCardView card330_CATV;
    private MaterialCardView card282_HITS;
    private MaterialCardView cardIptvMulticast;
    /**
     * range and orderBy stay 0 and are passed unchanged as the "range" and "order" scan arguments.
     */
    private final int range = 0;
    private final int orderBy = 0;

    int freq;

    private DongleSessionInfo mDongleSessionInfo;

    private TorrozaDongleInit dongleObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_nxt_scan_region_fragment, container, false);
        //Get dongle object
        dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());
        //Get current session data
        mDongleSessionInfo = DongleSessionInfo.getInstance();

        card282_CATV = (MaterialCardView) generalView.findViewById(R.id.card282_CATV);
        card330_CATV = (MaterialCardView) generalView.findViewById(R.id.card330_CATV);
        card282_HITS = (MaterialCardView) generalView.findViewById(R.id.card282_HITS);
        cardIptvMulticast = (MaterialCardView) generalView.findViewById(R.id.cardIptvMulticast);

        //Display the "IPTV Multicast" card only if the dongle supports it
        if (mDongleSessionInfo.isDongleSupportManualMultiCastScan()) {
            // If the dongle lacks this support, the card keeps the visibility set in the layout.
            cardIptvMulticast.setVisibility(View.VISIBLE);
        }

        // This is the default until the first click; every preset handler sets its own value
        // before loading.
        freq = 282000;
        //CATV 282
        card282_CATV.setOnClickListener(view -> {
            freq = 282000;

            //Store variation inside global variables
            mDongleSessionInfo.setDongleCustomerNetworkId(1);

            //Set dongle variation to 1
            dongleObject.setCustomerVariation(1);

            loadFragment(String.valueOf(freq));

        });

        //CATV
        card330_CATV.setOnClickListener(view -> {
            // 330000 is paired with variation 2; the IPTV multicast card below also uses variation
            // 2.
            freq = 330000;

            //Store variation inside global variables
            mDongleSessionInfo.setDongleCustomerNetworkId(2);

            //Set dongle variation to 2
            dongleObject.setCustomerVariation(2);

            loadFragment(String.valueOf(freq));

        });

        //HITS
        card282_HITS.setOnClickListener(view -> {
            // This uses the same 282000 as the CATV 282 card, so only the variation (4 instead of
            // 1) tells the two presets apart.
            freq = 282000;

            //Store variation inside global variables
            mDongleSessionInfo.setDongleCustomerNetworkId(4);

            //Set dongle variation to 4
            dongleObject.setCustomerVariation(4);

            loadFragment(String.valueOf(freq));
        });

        //MANUAL
        cardIptvMulticast.setOnClickListener(view -> {
            //Store variation inside global variables
            mDongleSessionInfo.setDongleCustomerNetworkId(2);

            //Set dongle variation to 2
            dongleObject.setCustomerVariation(2);

            //Load manual scan fragment
            //Create fragment arguments
            Bundle bundle = new Bundle();
            //Var for activate IPTV Multicast tuner tab
            bundle.putBoolean("isIPTVScan", true);

            //Load IPTV Multicast Fragment
            MobileTunerSearchTypeFragment mobileTunerSearchTypeFragment = new MobileTunerSearchTypeFragment();
            mobileTunerSearchTypeFragment.setArguments(bundle);
            //Load fragment
            loadFragment(mobileTunerSearchTypeFragment);
        });

        return generalView;
    }

    /**
     * Builds the fixed DVB-C network scan arguments. Modulation and symbol rate are passed as the
     * strings "2" and "6900", bandwith as the int 0, and freq as the frequency string, for example
     * "282000" for the CATV 282 card.
     */
    private void loadFragment(String freq) {
        //Passing values
        Bundle bundle = new Bundle();
        bundle.putString("setSearchType", "network");
        bundle.putString("tunerType", "DVB-C");
        bundle.putString("scanType", "network");
        bundle.putInt("bandwith", 0);
        bundle.putString("modulation", String.valueOf(2));
        bundle.putString("symbolRate", String.valueOf(6900));
        bundle.putInt("range", range);
        bundle.putInt("order", orderBy);
        bundle.putString("frequency", freq);

        MobileChannelSearchingFragment fragment = new MobileChannelSearchingFragment();
        fragment.setArguments(bundle);

        // Replaces frameChannelSearch through the activity's static fragmentManager and pushes a
        // back stack entry named after the fragment class, so Back pops to this region list.
        FragmentTransaction t = ChannelSearchActivity.fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.slide_out);

        t.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());
        t.addToBackStack(fragment.getClass().getSimpleName());
        t.commit();
    }

    //Overload of loadFragment that shows the given fragment
    private void loadFragment(Fragment fragment) {
        // This is the same transaction as the String overload, but for a fragment that is already
        // built; its arguments are left as given.
        FragmentTransaction t = ChannelSearchActivity.fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.slide_out);

        t.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());
        t.addToBackStack(fragment.getClass().getSimpleName());
        t.commit();
    }
}
