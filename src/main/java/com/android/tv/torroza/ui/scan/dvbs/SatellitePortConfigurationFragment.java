/*
 * Guided-step screen that offers a single-LNB layout or a four-port DiSEqC layout for the
 * satellite tuner. Choosing one opens SatellitePositionConfigurationFragment with the chosen
 * tunerMode and tunerInput 1. When the session's SAT setup flag is set, it also passes on
 * portConfMode from its own arguments. onCreateActions loads portConfMode, and onCreateGuidance
 * uses it to pick the breadcrumb, so the breadcrumb follows the argument only once the actions
 * have been created.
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

import java.util.List;

public class SatellitePortConfigurationFragment extends GuidedStepSupportFragment {
    private static final String TAG = "SatellitePortConfigurationFragment";
    private static final boolean DEBUG = false;

    /**
     * These ids also serve as the tunerMode value handed to the next step.
     */
    public static final int ACTION_TUNER_MODE_SINGLE = 0x1;
    public static final int ACTION_TUNER_MODE_AB = 0x2;
    public static final int ACTION_TUNER_MODE_ABCD = 0x4;

    /**
     * Defaults to 1, which leaves the breadcrumb unchanged if the arguments are never read.
     */
    private int portConfMode = 1;

    private void Log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * Requires arguments to be set. Bundle.getInt yields 0 for a missing key, and 0 matches no
     * case in the breadcrumb switch.
     */
    private void getOption() {
        portConfMode = getArguments().getInt("portConfMode");
        Log("portConfMode = " + portConfMode);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.string_app_satellite_port_configuration_fragment_title);
        String description =
                getString(R.string.string_app_satellite_port_configuration_fragment_desc);

        String breadcrumb = getString(R.string.string_app_breadcrumb_setup);

        Drawable icon =
                ResourcesCompat.getDrawable(
                        getActivity().getResources(),
                        R.drawable.ic_scan_satellite,
                        getActivity().getTheme());

        // The breadcrumb changes only in SAT setup mode. For example, portConfMode 3 shows "Dish
        // Setup", 2 shows "Setup", and 1 or any other value keeps the resource string.
        if (DongleSessionInfo.getInstance().isSATSetupEnabled()) {
            switch (portConfMode) {
                case 0x1:
                    break;

                case 0x2:
                    breadcrumb = "Setup";
                    break;

                case 0x3:
                    breadcrumb = "Dish Setup";
                    break;
            }
        }

        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Arguments are read only in SAT setup mode; otherwise portConfMode keeps its default.
        if (DongleSessionInfo.getInstance().isSATSetupEnabled()) {
            getOption();
        }

        // Only the single and ABCD layouts are offered, so the click handler sees just these two
        // ids.
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(ACTION_TUNER_MODE_SINGLE)
                        .title(R.string.string_app_single)
                        .description(
                                R.string
                                        .string_app_satellite_port_configuration_fragment_desc_just_single)
                        .hasNext(true)
                        .build());

        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(ACTION_TUNER_MODE_ABCD)
                        .title(
                                R.string
                                        .string_app_satellite_port_configuration_fragment_title_diseqc)
                        .description(
                                R.string
                                        .string_app_satellite_port_configuration_fragment_desc_four_satellites)
                        .hasNext(true)
                        .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Bundle bundle = new Bundle();

        if (action.getId() == ACTION_TUNER_MODE_SINGLE) {
            bundle.putInt("tunerMode", ACTION_TUNER_MODE_SINGLE);
        } else if (action.getId() == ACTION_TUNER_MODE_ABCD) {
            bundle.putInt("tunerMode", ACTION_TUNER_MODE_ABCD);
        }

        // Configuration always starts with the first input, whatever layout was chosen.
        bundle.putInt("tunerInput", 1);

        // Forwarded only under the same flag that read it, so the next fragment gets portConfMode
        // only in SAT setup mode.
        if (DongleSessionInfo.getInstance().isSATSetupEnabled()) {
            bundle.putInt("portConfMode", portConfMode);
        }

        SatellitePositionConfigurationFragment frag = new SatellitePositionConfigurationFragment();
        frag.setArguments(bundle);
        // The next step is added on top of this one with the bundle built above as its arguments.
        add(getFragmentManager(), frag);
    }
}
