/*
 * Lets the user pick a terrestrial scan region and hands it to the next step. onCreateActions
 * lists the regions, with one row shown only for a particular dongle customer id.
 * onGuidedActionClicked turns the clicked row's id into a region string under "searchRegion" and
 * pushes TunerSearchTypeFragment with it.
 */
package com.android.tv.torroza.ui.scan.dvbt;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.scan.TunerSearchTypeFragment;

import java.util.List;

public class TerrestrialScanRegionFragment extends GuidedStepSupportFragment {
    private static final String TAG = "TerrestrialScanRegionFragment";
    private static final boolean DEBUG = false;

    /**
     * These are action ids. The order in which rows appear is set by onCreateActions, not by these
     * values, and each id maps to one region string in onGuidedActionClicked.
     */
    private final int ACTION_REGION_EU = 0;
    private final int ACTION_REGION_USA = 1;
    private final int ACTION_REGION_TELEHAITI = 2;
    private final int ACTION_REGION_AUSTRALIA = 3;

    /**
     * Taken once from the session singleton in the constructor and read when the actions are
     * built.
     */
    private final DongleSessionInfo mDongleSessionInfo;

    public TerrestrialScanRegionFragment() {
        mDongleSessionInfo = DongleSessionInfo.getInstance();
    }

    @Override
    public @NonNull GuidanceStylist.Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
        String title = getString(R.string.string_app_terrestrial_scan_region_fragment_title);
        String breadcrumb = getString(R.string.string_app_region);
        Drawable icon = ResourcesCompat.getDrawable( this.getActivity().getResources(), R.drawable.ic_settings_antenna, this.getActivity().getTheme());
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, null, breadcrumb, icon);
        return guidance;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The Haiti region is offered only for dongles of customer id 62.
        if(mDongleSessionInfo.getDongleCustomerId() == 62) {
            actions.add(new GuidedAction.Builder(getContext()).id(ACTION_REGION_TELEHAITI).title(R.string.string_app_telehaiti).hasNext(true).build());
        }
        actions.add(new GuidedAction.Builder( getContext()).id(ACTION_REGION_EU).title(R.string.string_app_europe_middle_east).hasNext(true).build());
        actions.add(new GuidedAction.Builder( getContext()).id(ACTION_REGION_AUSTRALIA).title(R.string.string_app_australia).hasNext(true).build());
        // ACTION_REGION_USA sends "USA" even though its row uses the all-regions title.
        actions.add(new GuidedAction.Builder( getContext()).id(ACTION_REGION_USA).title(R.string.string_app_all_regions).hasNext(true).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The key "searchRegion" is the same one TerrestrialAutomaticScanStepFragment reads from
        // its arguments, defaulting there to "EU".
        Bundle bundle = new Bundle();
        if(action.getId() == ACTION_REGION_EU) {
            bundle.putString("searchRegion", "EU");
        } else if(action.getId() == ACTION_REGION_USA) {
            bundle.putString("searchRegion", "USA");
        } else if(action.getId() == ACTION_REGION_TELEHAITI) {
            bundle.putString("searchRegion", "HAITI");
        } else if(action.getId() == ACTION_REGION_AUSTRALIA) {
            bundle.putString("searchRegion", "AUSTRALIA");
        }

        // Every region row leads to the same search-type step; only the bundle differs.
        TunerSearchTypeFragment fragment = new  TunerSearchTypeFragment();
        fragment.setArguments(bundle);
        add(getFragmentManager(), fragment);
    }

    private void Log(String msg) {
        if (DEBUG)
            android.util.Log.d(TAG,msg);
    }
}
