/*
 * Shows the first satellite (DVB-S2) scan menu and sends the choice to the next guided step.
 * onCreateActions always adds the automatic entry. It adds the manual entry unless the dongle
 * customer id is 179, 183 or 80, and a dish-setup entry only when SAT setup is enabled and the id
 * is 184. onGuidedActionClicked then opens manual settings, an automatic path chosen by customer
 * id, or port configuration in dish-setup mode. CONFIG_INI_DVB_S2 names the INI file that
 * SatellitePositionConfigurationFragment writes and reads under the cache directory.
 */
package com.android.tv.torroza.ui.scan.dvbs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.util.List;

public class SatelliteScanTypeMenuFragment extends GuidedStepSupportFragment {

    private static final String TAG = SatelliteScanTypeMenuFragment.class.getSimpleName();
    private final boolean DEBUG = false;

    /**
     * Action ids matched in onGuidedActionClicked; the manual entry is added second even though
     * its id is lower.
     */
    public static final int ACTION_TUNER_MANUAL_SCAN = 1;
    public static final int ACTION_TUNER_AUTOMATIC_SCAN = 2;
    public static final int ACTION_TUNER_PORT_SETUP = 3;

    /**
     * A relative name that begins with a slash; the position fragment appends it to getCacheDir()
     * to build the full path.
     */
    public static String CONFIG_INI_DVB_S2 = "/config_dvbs2.ini";

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Log("onCreateGuidance");

        String title = getString(R.string.string_app_satellite_scan_type_menu_fragment_title);
        String description =
                getString(R.string.string_app_satellite_scan_type_menu_fragment_desc);
        String breadcrumb = getString(R.string.string_app_breadcrumb_setup);

        Drawable icon =
                ResourcesCompat.getDrawable(
                        getActivity().getResources(),
                        R.drawable.ic_scan_satellite,
                        getActivity().getTheme());

        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onStart() {
        Log("onStart");
        super.onStart();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Log("onCreateActions");

        // The first entry uses ACTION_TUNER_AUTOMATIC_SCAN and shows the automatic label unless
        // the override below replaces title and description.
        String manualScanTitle = getString(R.string.string_app_automatic);
        String manualScanDesc =
                getString(R.string.string_app_satellite_scan_type_menu_fragment_desc_satellite_scanning);

        // Home satellite scanning for customer 184
        if (DongleSessionInfo.getInstance().getDongleCustomerId() == 184) {
            manualScanTitle = getString(R.string.string_app_satellite_scan_type_menu_fragment_home_satellite_scanning);
            manualScanDesc = getString(R.string.string_app_satellite_scan_type_menu_fragment_home_satellite_scanning_desc);
        }

        GuidedAction action1 = new GuidedAction.Builder(getActivity())
                .id(ACTION_TUNER_AUTOMATIC_SCAN)
                .title(manualScanTitle)
                .description(manualScanDesc)
                .icon(
                        ResourcesCompat.getDrawable(
                                getActivity().getResources(),
                                R.drawable.ic_settings_auto_scan,
                                getActivity().getTheme()))
                .hasNext(true)
                .build();
        actions.add(action1);

        // Always built, but added only when the customer id is none of the three excluded values.
        GuidedAction action2 = new GuidedAction.Builder(getActivity())
                .id(ACTION_TUNER_MANUAL_SCAN)
                .title(R.string.string_app_manual)
                .description(
                        R.string.string_app_satellite_scan_type_menu_fragment_desc_tp_scanning)
                .icon(
                        ResourcesCompat.getDrawable(
                                getActivity().getResources(),
                                R.drawable.ic_settings_manual_scan,
                                getActivity().getTheme()))
                .hasNext(true)
                .build();

        if (DongleSessionInfo.getInstance().getDongleCustomerId() != 179 && DongleSessionInfo.getInstance().getDongleCustomerId() != 183 && DongleSessionInfo.getInstance().getDongleCustomerId() != 80) {
            actions.add(action2);
        }

        // The dish-setup entry needs both SAT setup enabled and customer id 184; if either is
        // missing, only one or two entries remain.
        if (DongleSessionInfo.getInstance().isSATSetupEnabled() && DongleSessionInfo.getInstance().getDongleCustomerId() == 184) {
            GuidedAction action3 = new GuidedAction.Builder(getActivity())
                    .id(ACTION_TUNER_PORT_SETUP)
                    .title(R.string.string_app_satellite_scan_type_menu_fragment_dish_setup)
                    .description(R.string.string_app_satellite_scan_type_menu_fragment_dish_setup_desc)
                    .icon(getActivity().getDrawable(R.drawable.ic_scan_satellite))
                    .hasNext(true)
                    .build();
            actions.add(action3);
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The manual choice opens SatelliteManualScanSettingsFragment without arguments.
        if (action.getId() == ACTION_TUNER_MANUAL_SCAN) {
            SatelliteManualScanSettingsFragment dvbsManualScanSettingsFragment = new SatelliteManualScanSettingsFragment();
            GuidedStepSupportFragment.add(getFragmentManager(), dvbsManualScanSettingsFragment);
        } else if (action.getId() == ACTION_TUNER_AUTOMATIC_SCAN) {
            // Customer ids 131 and 152 get the default auto-scan settings applied and go straight
            // to an automatic DVB-S2 channel search, skipping port configuration. Id 184 opens the
            // home configuration step instead.
            if (DongleSessionInfo.getInstance().getDongleCustomerId() == 131) {
                DefaultDVBSScanSettings.setDefaultDVBS2AutoScan(DongleSessionInfo.getInstance().getDongleCustomerId());

                Bundle bundle = new Bundle();
                bundle.putString("setSearchType", "auto");
                bundle.putInt("setTunerType", TunerType.DVBS2.getTunerType());

                ChannelSearchingFragment dvbsAutoScanStepFragment = new ChannelSearchingFragment();
                dvbsAutoScanStepFragment.setArguments(bundle);
                GuidedStepSupportFragment.add(getFragmentManager(), dvbsAutoScanStepFragment);
            } else if (DongleSessionInfo.getInstance().getDongleCustomerId() == 152) {
                DefaultDVBSScanSettings.setDefaultDVBS2AutoScan(DongleSessionInfo.getInstance().getDongleCustomerId());
                Bundle bundle = new Bundle();
                bundle.putString("setSearchType", "auto");
                bundle.putInt("setTunerType", TunerType.DVBS2.getTunerType());

                ChannelSearchingFragment dvbsAutoScanStepFragment = new ChannelSearchingFragment();
                dvbsAutoScanStepFragment.setArguments(bundle);
                GuidedStepSupportFragment.add(getFragmentManager(), dvbsAutoScanStepFragment);
            } else if (DongleSessionInfo.getInstance().getDongleCustomerId() == 184) {
                SatelliteHomeConfigurationFragment dvbsSatellitePositionFragment = new SatelliteHomeConfigurationFragment();
                GuidedStepSupportFragment.add(getFragmentManager(), dvbsSatellitePositionFragment);
            } else {
                // Any other customer goes to port configuration with portConfMode 2. Any value
                // other than 3 makes SatellitePositionConfigurationFragment scan rather than
                // store.
                Bundle bundle = new Bundle();
                bundle.putInt("portConfMode", 2);

                SatellitePortConfigurationFragment dvbsPortConfigurationFragment = new SatellitePortConfigurationFragment();
                dvbsPortConfigurationFragment.setArguments(bundle);
                GuidedStepSupportFragment.add(getFragmentManager(), dvbsPortConfigurationFragment);
            }
        } else if (action.getId() == ACTION_TUNER_PORT_SETUP) {
            // Dish setup passes portConfMode 3. This is the value that makes
            // SatellitePositionConfigurationFragment store the port settings and send them to the
            // dongle instead of scanning.
            Bundle bundle = new Bundle();
            bundle.putInt("portConfMode", 3);

            SatellitePortConfigurationFragment dvbsPortConfigurationFragment = new SatellitePortConfigurationFragment();
            dvbsPortConfigurationFragment.setArguments(bundle);
            GuidedStepSupportFragment.add(getFragmentManager(), dvbsPortConfigurationFragment);
        }
    }

    /**
     * Logs only when DEBUG is true; it is false, so these calls print nothing.
     */
    private void Log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
