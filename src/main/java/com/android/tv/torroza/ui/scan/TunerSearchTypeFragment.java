/*
 * Shows a leanback guided step where the user picks how to search for channels on the current
 * tuner, then hands off to the matching scan screen. onCreateActions first reads the
 * "searchRegion" and "isIPTVScan" arguments into fields. It then calls onCreateGuidance so that
 * the breadcrumb and scanIcon are resolved from the tuner type before the action rows are built
 * with that icon. Flags in the DongleSessionInfo singleton's customization bundle decide which of
 * the home, automatic and manual rows appear. onGuidedActionClicked reads the same fields to
 * choose between pushing another guided step fragment and starting ScanStepActivity for a result.
 */
package com.android.tv.torroza.ui.scan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.dvbt.TerrestrialAutomaticScanStepFragment;
import com.android.tv.torroza.ui.scan.iptv.MultiCastAutomaticScanFragment;
import com.android.tv.torroza.ui.scan.iptv.MultiCastManualScanFragment;

import java.util.List;

public class TunerSearchTypeFragment extends GuidedStepSupportFragment {

    /**
     * Row ids compared against GuidedAction.getId() in onGuidedActionClicked. They only identify
     * rows: the rows are listed home, automatic, manual whatever these values are.
     */
    private final int ACTION_AUTOMATIC_SCAN = 0;
    private final int ACTION_HOME_SCAN = 1;
    private final int ACTION_MANUAL_SCAN = 2;

    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    /**
     * Set by onCreateGuidance and reused as the icon of the automatic and manual rows. It stays
     * null when no tuner type matches and the scan is not IPTV.
     */
    private Drawable scanIcon = null;
    /**
     * Overwritten from the arguments in onCreateActions, where a missing key also yields "EU". It
     * is forwarded to the terrestrial automatic step and to the manual scan activity.
     */
    private String searchRegion = "EU";
    private boolean isIPTVScan = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.string_app_tuner_search_type_fragment_title);
        String description = getString(R.string.string_app_tuner_search_type_fragment_desc);
        String breadcrumb = null;

        // Branches are tested in order and the first matching tuner type wins. If none matches,
        // breadcrumb stays null.
        if(TunerUtils.isDVBCAnnexACTunerType()) {
            breadcrumb = getString(R.string.string_app_tuner_search_type_fragment_dvbc_annexa_c);
            scanIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_scan_cable,
                    getActivity().getTheme());
        }
        else if(TunerUtils.isDVBCAnnexBTunerType()) {
            breadcrumb = getString(R.string.string_app_tuner_search_type_fragment_dvbc_annexb);
            scanIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_scan_cable,
                    getActivity().getTheme());
        }
        else if(TunerUtils.isDVBTTunerType()) {
            breadcrumb = getString(R.string.string_app_tuner_search_type_fragment_terrestrial_dvb_t);
            scanIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_scan_terrestrial,
                    getActivity().getTheme());
        }
        else if(TunerUtils.isDVBSTunerType()) {
            breadcrumb = getString(R.string.string_app_tuner_search_type_fragment_satellite_dvb_s_s2);
            scanIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_scan_satellite,
                    getActivity().getTheme());
        }
        else if(TunerUtils.isISDBTTunerType()) {
            breadcrumb = getString(R.string.string_app_tuner_search_type_fragment_isdbt);
            scanIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_scan_terrestrial,
                    getActivity().getTheme());
        }
        else if(TunerUtils.isATSCJ83TunerType()) {
            breadcrumb = getString(R.string.string_app_tuner_search_type_fragment_atsc_j83);
            scanIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_scan_cable,
                    getActivity().getTheme());
        }
        else if(TunerUtils.isATSCVSB8TunerType()) {
            breadcrumb = getString(R.string.string_app_tuner_search_type_fragment_atsc_vsb8);
            scanIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_scan_terrestrial,
                    getActivity().getTheme());
        }

        // Applied after the tuner checks, so an IPTV scan always shows the network breadcrumb and
        // icon, whatever tuner type matched above.
        if(isIPTVScan) {
            breadcrumb = getString(R.string.string_app_tuner_search_type_fragment_multicast_iptv);
            scanIcon = ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_scan_network,
                    getActivity().getTheme());
        }

        return new GuidanceStylist.Guidance(title, description, breadcrumb, scanIcon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // Must run before the onCreateGuidance call below, because the guidance reads isIPTVScan.
        // Without arguments, the field defaults stand.
        Bundle tunerSearchTypeBundle = getArguments();
        if(tunerSearchTypeBundle != null) {
            searchRegion = tunerSearchTypeBundle.getString("searchRegion", "EU");
            isIPTVScan = tunerSearchTypeBundle.getBoolean("isIPTVScan", false);
        }
        // Actions are created before the guidance, so resolve the scan icon here first.
        onCreateGuidance(savedInstanceState);

        Bundle dongleCustomization = mDongleSessionInfo.getDongle_Customization();
        // Bundle.getBoolean yields false for an absent key, so a customization bundle without one
        // of these flags shows no row for that mode.
        boolean isAutomaticScan = dongleCustomization.getBoolean("CURR_SESS_CUS_AUTOSCAN");
        boolean isManualScan = dongleCustomization.getBoolean("CURR_SESS_CUS_MANUALSCAN");
        // For an IPTV scan, the manual row's visibility ignores CURR_SESS_CUS_MANUALSCAN entirely.
        if(isIPTVScan == true) {
            //For IPTV MultiCast scan the manual option depends on dongle support
            isManualScan = mDongleSessionInfo.isDongleSupportManualMultiCastScan();
        }
        boolean isHomeScan  = dongleCustomization.getBoolean("CURR_SESS_CUS_HOMESCAN");

        // The home row is added first, so it sits at the top of the list. Unlike the other two
        // rows, it carries no icon.
        if(isHomeScan) {
            // For customer id 164, the home row is labelled with the automatic title and
            // description, though clicking it still runs the home-transponder search.
            String homeScanTitle = mDongleSessionInfo.getDongleCustomerId() == 164 ? getString(R.string.string_app_automatic) : getString(R.string.string_app_tuner_search_type_fragment_title_home);
            String homeScanDesc = mDongleSessionInfo.getDongleCustomerId() == 164 ? getString(R.string.string_app_tuner_search_type_fragment_automatic_desc) : getString(R.string.string_app_tuner_search_type_fragment_desc_home);
            actions.add( new GuidedAction.Builder(getContext())
                    .id(ACTION_HOME_SCAN)
                    .title(homeScanTitle)
                    .description(homeScanDesc)
                    .hasNext(true)
                    .build());
        }

        if(isAutomaticScan)
            actions.add( new GuidedAction.Builder(getContext())
                    .id(ACTION_AUTOMATIC_SCAN)
                    .title(R.string.string_app_automatic)
                    .description(R.string.string_app_tuner_search_type_fragment_automatic_desc)
                    .icon(scanIcon)
                    .hasNext(true)
                    .build());

        if(isManualScan)
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_MANUAL_SCAN)
                    .title(R.string.string_app_manual)
                    .description(R.string.string_app_tuner_search_type_fragment_manual_desc)
                    .icon(scanIcon)
                    .hasNext(true)
                    .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // IPTV automatic scans push the multicast step without arguments. Otherwise the tuner type
        // picks the target, and for a tuner type matching none of the three checks below the click
        // does nothing.
        if (action.getId() == ACTION_AUTOMATIC_SCAN) {
            if(isIPTVScan == true) { //For MultiCast
                MultiCastAutomaticScanFragment fragment = new MultiCastAutomaticScanFragment();
                add(getFragmentManager(), fragment);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("searchRegion", searchRegion);
                // DVB-T, ISDB-T and ATSC VSB8 all share the terrestrial automatic step, which
                // receives only the region.
                if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
                    TerrestrialAutomaticScanStepFragment fragment = new TerrestrialAutomaticScanStepFragment();
                    fragment.setArguments(bundle);
                    add(getFragmentManager(), fragment);
                } else if (TunerUtils.isATSCVSB8TunerType()) {
                    TerrestrialAutomaticScanStepFragment fragment = new TerrestrialAutomaticScanStepFragment();
                    fragment.setArguments(bundle);
                    add(getFragmentManager(), fragment);
                } else if (TunerUtils.isDVBCTunerType()) {
                    // Cable uses the scan activity instead of a fragment. The result goes to the
                    // hosting activity with request code 0, not to this fragment.
                    Intent cableAutomaticScan = new Intent(getActivity(), ScanStepActivity.class);
                    cableAutomaticScan.putExtra("scanType", "auto");
                    getActivity().startActivityForResult(cableAutomaticScan, 0);
                }
            }
        }
        else if (action.getId() == ACTION_HOME_SCAN) {
            // Copies the stored home transponder into the "set*" keys that
            // ChannelSearchingFragment receives. Ints absent from the session bundle arrive as 0.
            Bundle homeScanParam = mDongleSessionInfo.getDongle_HomeTransponder();
            Bundle bundle = new Bundle();
            bundle.putString("setSearchType", homeScanParam.getString("CURR_SESS_HOME_SCAN_TYPE"));
            bundle.putInt("setTunerType", homeScanParam.getInt("CURR_SESS_TUNER_TYPE"));
            bundle.putInt("setFreq", homeScanParam.getInt("CURR_SESS_FREQ"));
            bundle.putInt("setTunerMode", homeScanParam.getInt("CURR_SESS_TUNER_MODE"));
            bundle.putInt("setSr", homeScanParam.getInt("CURR_SESS_SR"));
            bundle.putInt("setBw", homeScanParam.getInt("CURR_SESS_BW"));
            ChannelSearchingFragment fragment = new ChannelSearchingFragment();
            fragment.setArguments(bundle);
            add(getFragmentManager(), fragment);
        }
        else if (action.getId() == ACTION_MANUAL_SCAN) {
            if(isIPTVScan == true) { //For MultiCast
                MultiCastManualScanFragment fragment = new MultiCastManualScanFragment();
                add(getFragmentManager(), fragment);
            } else {
                // The region and a scanType of "manuel" are passed as extras. The result returns
                // to the hosting activity with request code 0.
                Intent tunerManualSearchIntent = new Intent(getActivity(), ScanStepActivity.class);
                tunerManualSearchIntent.putExtra("searchRegion", searchRegion);
                tunerManualSearchIntent.putExtra("scanType", "manuel");
                getActivity().startActivityForResult(tunerManualSearchIntent, 0);
            }
        }
    }
}
