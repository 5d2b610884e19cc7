/*
 * Lets the user choose between a single-satellite and a DiSEqC DVB-S2 setup and opens
 * MobileDvbSAutoSearchFragment for that choice. Each card passes its tunerMode, 1 or 4, along with
 * the incoming scanType and port 1, so the auto-search fragment starts at the first port and, in
 * DiSEqC mode, counts up to four.
 */
package com.android.tv.torroza.tv2smartMobile.search.dvbs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.google.android.material.card.MaterialCardView;

public class MobileDvbSTunerModeFragment extends Fragment {

    private static final String TAG = "MobileDvbSTunerModeFragment";
    private static final boolean DEBUG = false;
    MaterialCardView cardSingle;
    MaterialCardView cardDiseqc;
    View generalView;
    String scanType = "";
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log("onCreate");
        generalView = inflater.inflate(R.layout.mobile_dvb_s_tuner_mode, container, false);
        cardSingle = generalView.findViewById(R.id.cardSingle);
        cardDiseqc = generalView.findViewById(R.id.cardDiseqc);


        view = generalView.findViewById(R.id.view);


        // getArguments() must not be null; a missing key leaves scanType null, and it is passed on
        // unchanged.
        scanType = getArguments().getString("scanType");

        cardSingle.setOnClickListener(v -> {
            Fragment fragment = new MobileDvbSAutoSearchFragment();
            loadFragment(fragment, 1, scanType);
        });

        // Here 4 is both the DiSEqC mode and the number of ports MobileDvbSAutoSearchFragment
        // walks through before it searches.
        cardDiseqc.setOnClickListener(v -> {
            Fragment fragment = new MobileDvbSAutoSearchFragment();
            loadFragment(fragment, 4, scanType);

        });


        return generalView;
    }

    /**
     * tunerInput is always 1 here. The back stack entry lets Back return to this choice, with the
     * pop animations reversing the slide.
     */
    private void loadFragment(Fragment fragment, int tunerMode, String scanType) {
        FragmentTransaction transaction = ChannelSearchActivity.fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out);
        Bundle arguments = new Bundle();
        arguments.putInt("tunerMode", tunerMode);
        arguments.putString("scanType", scanType);
        arguments.putInt("tunerInput", 1);
        fragment.setArguments(arguments);
        transaction.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    // ========================================
    //                  LOG
    // ========================================
    private void Log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
