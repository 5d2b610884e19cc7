/*
 * Shows a choice of manual, automatic and home scan cards for the tuner type reported by
 * TunerUtils, or for multicast IPTV when the arguments ask for it. onCreateView reads the
 * arguments, labels the tuner and sets each card's visibility from the DongleSessionInfo
 * customization flags and customer id. It then wires click listeners that open the matching search
 * screen. Every screen is swapped into R.id.frameChannelSearch through ChannelSearchActivity's
 * static fragment manager and added to its back stack, so Back returns to this chooser.
 */
package com.android.tv.torroza.tv2smartMobile.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.search.dvbc.MobileDvbCSearchFragment;
import com.android.tv.torroza.tv2smartMobile.search.dvbs.MobileDvbSSearchFragment;
import com.android.tv.torroza.tv2smartMobile.search.dvbs.MobileDvbSTunerModeFragment;
import com.android.tv.torroza.tv2smartMobile.search.dvbt.MobileDvbTSearchFragment;
import com.android.tv.torroza.tv2smartMobile.search.iptv.MobileMultiCastIptvAutomaticScanFragment;
import com.android.tv.torroza.tv2smartMobile.search.iptv.MobileMultiCastIptvManualScanFragment;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.ui.scan.dvbs.DefaultDVBSScanSettings;
import com.google.android.material.card.MaterialCardView;

public class MobileTunerSearchTypeFragment extends Fragment {
    /**
     * Session singleton that supplies the customization flags, customer id, multicast support and
     * home transponder values read below.
     */
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private MaterialCardView cardManualSearch, cardAutoSearch, cardHomeSearch;
    private TextView txtAutoScanDesc, txtTunerType, txtHomeScan, txtHomeScanDesc, txtManualScanDesc;
    private View generalView;
    private FragmentManager manager;
    /**
     * searchRegion starts as "EU" and is forwarded only to the DVB-T, ISDB-T and ATSC 8VSB search
     * screens through the three-argument loadFragment.
     */
    private String tunerType, searchRegion = "EU";
    /**
     * When true, the tuner label is replaced and both the manual and automatic cards open
     * multicast IPTV screens instead of any tuner-specific screen.
     */
    private boolean isIPTVScan = false;
    View cardHomeView;
    private MobileChannelSearchingFragment channelSearchingFragment;

    private Bundle options;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_tuner_search_mode_fragment, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "EU" default applies both when the key is absent and when there are no arguments
            // at all.
            searchRegion = bundle.getString("searchRegion", "EU");
            isIPTVScan = bundle.getBoolean("isIPTVScan", false);

        }
        cardManualSearch = generalView.findViewById(R.id.cardManualSearch);
        cardAutoSearch = generalView.findViewById(R.id.cardAutoSearch);
        cardHomeSearch = generalView.findViewById(R.id.cardHomeSearch);
        cardHomeView = generalView.findViewById(R.id.cardHomeView);

        txtTunerType = generalView.findViewById(R.id.txtTunerType);
        txtManualScanDesc = generalView.findViewById(R.id.txtManualScanDesc);
        txtAutoScanDesc = generalView.findViewById(R.id.txtAutoScanDesc);
        txtHomeScan = generalView.findViewById(R.id.txtHomeScan);
        txtHomeScanDesc = generalView.findViewById(R.id.txtHomeScanDesc);

        manager = getChildFragmentManager();
        options = DongleSessionInfo.getInstance().getDongle_Customization();

        // INVISIBLE keeps the card's layout space; the manual-scan check further down can still
        // turn this into GONE when the manual flag is off.
        if(DongleSessionInfo.getInstance().getDongleCustomerId()==179 || DongleSessionInfo.getInstance().getDongleCustomerId()==183){
            cardManualSearch.setVisibility(View.INVISIBLE);
            txtManualScanDesc.setVisibility(View.INVISIBLE);
        }
        // The checks run in order and the first match sets the label; if none matches, tunerType
        // stays null until the IPTV override below.
        if (TunerUtils.isDVBCAnnexACTunerType()) {
            tunerType = "Cable - DVB-C - Annex A/C";
        } else if (TunerUtils.isDVBCAnnexBTunerType()) {
            tunerType = "Cable - DVB-C - Annex B";
        } else if (TunerUtils.isDVBTTunerType()) {
            tunerType = "Terrestrial - DVB-T";
        } else if (TunerUtils.isDVBSTunerType()) {
            tunerType = "Satellite - DVB-S/S2";
        } else if (TunerUtils.isISDBTTunerType()) {
            tunerType = "ISDB-T";
        } else if (TunerUtils.isATSCJ83TunerType()) {
            tunerType = "ATSC J83B";
        } else if (TunerUtils.isATSCVSB8TunerType()) {
            tunerType = "ATSC 8VSB";
        }
        // The IPTV label wins over whatever tuner label was chosen above.
        if (isIPTVScan) {
            tunerType = getString(R.string.string_app_tuner_search_type_fragment_multicast_iptv);
        }

        txtTunerType.setText(tunerType);

        Bundle customization = mDongleSessionInfo.getDongle_Customization();
        // Bundle.getBoolean returns false for a missing key, so a flag absent from the
        // customization bundle counts as 0 and hides its card.
        int autoScan = customization.getBoolean("CURR_SESS_CUS_AUTOSCAN") ? 1 : 0;
        int manualscan = customization.getBoolean("CURR_SESS_CUS_MANUALSCAN") ? 1 : 0;
        int homeScan = customization.getBoolean("CURR_SESS_CUS_HOMESCAN") ? 1 : 0;

        // For IPTV, manual availability comes from the dongle's multicast manual-scan support, not
        // from the customization flag.
        if (isIPTVScan) {
            manualscan = mDongleSessionInfo.isDongleSupportManualMultiCastScan() ? 1 : 0;
        }

        // The home card is only ever made visible here; when the flag is 0 it keeps whatever
        // visibility the layout gives it. Customer 164 gets the automatic-scan title and
        // description on this card instead of the home ones.
        if (homeScan == 1) {
            cardHomeSearch.setVisibility(View.VISIBLE);
            cardHomeView.setVisibility(View.VISIBLE);
            String homeScanTitle;
            String homeScanDesc;
            if (mDongleSessionInfo.getDongleCustomerId() == 164) {
                homeScanTitle = getString(R.string.string_app_automatic);
                homeScanDesc = getString(R.string.string_app_tuner_search_type_fragment_automatic_desc);
            } else {
                homeScanTitle = getString(R.string.string_app_tuner_search_type_fragment_title_home);
                homeScanDesc = getString(R.string.string_app_tuner_search_type_fragment_desc_home);
            }
            txtHomeScan.setText(homeScanTitle);
            txtHomeScanDesc.setText(homeScanDesc);
        }

        if (autoScan == 1) {
            cardAutoSearch.setVisibility(View.VISIBLE);
        } else {
            cardAutoSearch.setVisibility(View.GONE);
        }

        // Example: customer 179 with the manual flag on keeps the card INVISIBLE from the earlier
        // step, while the same customer with the flag off gets GONE.
        if (manualscan == 1) {
            // Customers 179 and 183 keep the manual card hidden as set above.
            if (mDongleSessionInfo.getDongleCustomerId() != 179 && mDongleSessionInfo.getDongleCustomerId() != 183) {
                cardManualSearch.setVisibility(View.VISIBLE);
            }
        } else {
            cardManualSearch.setVisibility(View.GONE);
        }

        // The first matching type decides the screen, and DVB-C is tested with the general
        // isDVBCTunerType check. ISDB-T and ATSC 8VSB reuse the DVB-T screen with the region. If
        // no branch matches, the tap does nothing.
        cardManualSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isIPTVScan){
                    MobileMultiCastIptvManualScanFragment fragment = new MobileMultiCastIptvManualScanFragment();
                    loadFragment(fragment, "multicast");

                } else if (TunerUtils.isDVBCTunerType()) {
                    loadFragment(new MobileDvbCSearchFragment(), "manual");
                } else if (TunerUtils.isDVBTTunerType()) {
                    loadFragment(new MobileDvbTSearchFragment(), "manual", searchRegion);
                } else if (TunerUtils.isISDBTTunerType()) {
                    loadFragment(new MobileDvbTSearchFragment(), "manual", searchRegion);
                } else if (TunerUtils.isATSCVSB8TunerType()) {
                    loadFragment(new MobileDvbTSearchFragment(), "manual", searchRegion);
                } else if (TunerUtils.isDVBSTunerType()) {
                    loadFragment(new MobileDvbSSearchFragment(), "manual");
                }

            }
        });
        cardHomeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the searching screen's arguments straight from the stored home
                // transponder. Every numeric value is passed as a string, and a missing int key
                // becomes "0" because Bundle.getInt defaults to 0. The tuner type is always
                // "DVB-C".
                Bundle mBundle = mDongleSessionInfo.getDongle_HomeTransponder();

                Bundle bundle = new Bundle();
                bundle.putString("scanType", mBundle.getString("CURR_SESS_HOME_SCAN_TYPE"));
                bundle.putString("tunerType", "DVB-C");
                bundle.putString("frequency", String.valueOf(mBundle.getInt("CURR_SESS_FREQ")));
                bundle.putString("modulation", String.valueOf(mBundle.getInt("CURR_SESS_TUNER_MODE")));

                bundle.putString("symbolRate", String.valueOf(mBundle.getInt("CURR_SESS_SR")));
                bundle.putString("bandwith", String.valueOf(mBundle.getInt("CURR_SESS_BW")));

                channelSearchingFragment = new MobileChannelSearchingFragment();
                channelSearchingFragment.setArguments(bundle);
                // Unlike loadFragment, this transaction sets no custom animations. It still goes
                // on the back stack under the same tag as the auto DVB-S2 path.
                ChannelSearchActivity.fragmentManager.beginTransaction()
                        .replace(R.id.frameChannelSearch, channelSearchingFragment, "MobileChannelSearchingFragment")
                        .addToBackStack("MobileChannelSearchingFragment")
                        .commit();
            }
        });
        // Dispatch mirrors the manual card, except that ISDB-T is merged into the DVB-T test and
        // DVB-S has customer-specific shortcuts.
        cardAutoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isIPTVScan){
                    MobileMultiCastIptvAutomaticScanFragment fragment = new MobileMultiCastIptvAutomaticScanFragment();
                    loadFragment(fragment, "multicast");
                } else if (TunerUtils.isDVBCTunerType()) {
                    loadFragment(new MobileDvbCSearchFragment(), "auto");
                } else if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
                    loadFragment(new MobileDvbTSearchFragment(), "auto", searchRegion);
                } else if (TunerUtils.isATSCVSB8TunerType()) {
                    loadFragment(new MobileDvbTSearchFragment(), "auto", searchRegion);
                } else if (TunerUtils.isDVBSTunerType()) {
                    // Customers 131 and 152 skip the tuner-mode screen. Their default DVB-S2
                    // auto-scan settings are applied with their id, and the searching screen opens
                    // directly with scanType "auto" and tunerType "DVB-S2". Every other customer
                    // goes to MobileDvbSTunerModeFragment first.
                    int customerID = DongleSessionInfo.getInstance().getDongleCustomerId();
                    if (customerID == 131) {
                        // The defaults are set before the searching fragment is created and
                        // committed.
                        DefaultDVBSScanSettings.setDefaultDVBS2AutoScan(131);
                        Bundle bundle = new Bundle();
                        bundle.putString("scanType", "auto");
                        bundle.putString("tunerType", "DVB-S2");

                        channelSearchingFragment = new MobileChannelSearchingFragment();
                        channelSearchingFragment.setArguments(bundle);
                        ChannelSearchActivity.fragmentManager.beginTransaction()
                                .replace(R.id.frameChannelSearch, channelSearchingFragment, "MobileChannelSearchingFragment")
                                .addToBackStack("MobileChannelSearchingFragment")
                                .commit();
                    } else if (DongleSessionInfo.getInstance().getDongleCustomerId() == 152) {
                        DefaultDVBSScanSettings.setDefaultDVBS2AutoScan(152);
                        Bundle bundle = new Bundle();
                        bundle.putString("scanType", "auto");
                        bundle.putString("tunerType", "DVB-S2");

                        channelSearchingFragment = new MobileChannelSearchingFragment();
                        channelSearchingFragment.setArguments(bundle);
                        ChannelSearchActivity.fragmentManager.beginTransaction()
                                .replace(R.id.frameChannelSearch, channelSearchingFragment, "MobileChannelSearchingFragment")
                                .addToBackStack("MobileChannelSearchingFragment")
                                .commit();

                    } else {
                        loadFragment(new MobileDvbSTunerModeFragment(), "auto");
                    }

                }


            }
        });

        return generalView;
    }


    /**
     * Gives the fragment a new argument bundle, replacing any it had. The bundle holds the scan
     * type ("manual" or "auto") and the region. The fragment's simple class name, for example
     * "MobileDvbTSearchFragment", serves as both its tag and its back stack entry name. The
     * animations are slide_in on enter, fade_out on exit, fade_in on pop enter and slide_out on
     * pop exit.
     */
    private void loadFragment(Fragment fragment, String type, String region) {
        FragmentTransaction transaction = ChannelSearchActivity.fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out);

        Bundle bundle = new Bundle();
        bundle.putString("scanType", type);
        bundle.putString("searchRegion", region);

        fragment.setArguments(bundle);
        transaction.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());

        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Same transaction as the overload above, but the arguments carry only scanType: "manual",
     * "auto" or "multicast".
     */
    private void loadFragment(Fragment fragment, String type) {
        FragmentTransaction transaction = ChannelSearchActivity.fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out);

        Bundle bundle = new Bundle();
        bundle.putString("scanType", type);

        fragment.setArguments(bundle);
        transaction.replace(R.id.frameChannelSearch, fragment, fragment.getClass().getSimpleName());

        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }
}
