/*
 * Builds the automatic terrestrial scan step, which offers a search-range choice, an order-by
 * choice on tuners other than ATSC VSB8, a network-search checkbox and a scan button. Picking a
 * sub-option updates the matching field and the description shown on its parent row. Pressing scan
 * packs those fields, the region taken from the fragment arguments and the search type into a
 * Bundle, then pushes a ChannelSearchingFragment. The fields start at the values of the entries
 * that are built checked, so scanning without touching anything still sends a consistent choice.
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
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TerrestrialAutomaticScanStepFragment extends GuidedStepSupportFragment {
    private final boolean DEBUG = false;
    private static final String TAG = "TerrestrialAutomaticScanStepFragment";

    /**
     * Each parent row and its entries use separate ids, and every entry in a group shares one id.
     * Clicks are therefore told apart by group id, and the entry's value is found from its title.
     */
    private static final int ACTION_ID_SCAN = 1;
    private static final int ACTION_ID_SEARCH_RANGE = 60;
    private static final int ACTION_ID_SEARCH_RANGE_ENTRY = 61;
    private static final int ACTION_ID_ORDER_BY = 70;
    private static final int ACTION_ID_ORDER_BY_ENTRY = 71;
    private static final int ACTION_ID_SORT_MODE = 80;
    private static final int ACTION_ID_SORT_MODE_ENTRY = 81;
    /**
     * These hold the map values of the selected entries. The 0 here matches the entries built as
     * checked in onCreateActions, whose value == 0.
     */
    int searchRange = 0;
    int orderBy = 0;
    /**
     * Starts at 1 because the sort-mode entry built as checked is the one whose value is 1.
     */
    private int sortMode = 1;
    /**
     * Replaced by the "searchRegion" argument when arguments exist, and "EU" is also the fallback
     * when that key is absent.
     */
    private String searchRegion = "EU";

    public TerrestrialAutomaticScanStepFragment() {}

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
        String title = getString(R.string.string_app_pls_select_scan_op);
        String breadcrumb = getString(R.string.string_app_auto_scan);
        Drawable icon = ResourcesCompat.getDrawable( getActivity().getResources(), R.drawable.ic_settings_auto_scan, getActivity().getTheme());
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, null, breadcrumb, icon);
        return guidance;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if(arguments!=null) {
            searchRegion = arguments.getString("searchRegion","EU") ;
        }

        // Builds one entry per map key, in the map's iteration order. DEFAULT_CHECK_SET_ID makes
        // the entries a single-choice group, and the entry whose value is 0 starts checked.
        final List<GuidedAction> subActions = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : TunerUtils.searchRangeList.entrySet()) {
            subActions.add(new GuidedAction.Builder(getActivity())
                    .title(entry.getKey())
                    .id(ACTION_ID_SEARCH_RANGE_ENTRY)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(entry.getValue() == 0)
                    .build());
        }

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_SEARCH_RANGE)
                .title(R.string.string_app_search_range)
                .description(R.string.string_app_all_channels)
                .editTitle(String.valueOf(0))
                .subActions(subActions)
                .build());

        // On ATSC VSB8 tuners the order-by row is left out, so orderBy keeps 0 and is still sent
        // when the scan starts.
        if(!TunerUtils.isATSCVSB8TunerType()) {
            final List<GuidedAction> orderByActions = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : TunerUtils.orderByList.entrySet()) {
                orderByActions.add(new GuidedAction.Builder(getActivity())
                        .title(entry.getKey())
                        .id(ACTION_ID_ORDER_BY_ENTRY)
                        .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                        .checked(entry.getValue() == 0)
                        .build());
            }
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(ACTION_ID_ORDER_BY)
                    .title(R.string.string_app_order_by)
                    .description(R.string.string_app_logical_channel_number)
                    .editTitle(String.valueOf(0))
                    .subActions(orderByActions)
                    .build());
        }

        final List<GuidedAction> sortByActions = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : TunerUtils.sortModeList.entrySet()) {
            sortByActions.add(new GuidedAction.Builder(getActivity())
                    .title(entry.getKey())
                    .id(ACTION_ID_SORT_MODE_ENTRY)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(entry.getValue() == 1)
                    .build());
        }
        // The sort mode action is built but not shown in the list.
        new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_SORT_MODE)
                .title(R.string.string_app_sort_mode)
                .description(R.string.string_app_sort_ch_mode_2)
                .editTitle(String.valueOf(1))
                .subActions(sortByActions)
                .build();

        // Id 13 is read back in onGuidedActionClicked: checked means a "network" search and
        // unchecked means "auto".
        GuidedAction enableAutomaticScan = new GuidedAction.Builder(getActivity())
                .id(13)
                .title(R.string.string_app_manual_scan_step_fragment_title_enable)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .build();
        enableAutomaticScan.setChecked(false);
        actions.add(enableAutomaticScan);


        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_SCAN)
                .title(R.string.string_app_scan)
                .editable(false)
                .build();
        action.setEnabled(true);
        actions.add(action);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSubGuidedActionClicked(@NonNull GuidedAction action) {
        // Only an entry that is now checked is handled. Its title is the key into the same map the
        // entries were built from, so the titles must be unique for the lookup to return the right
        // value.
        if(action.isChecked()) {
            if(action.getId() == ACTION_ID_SEARCH_RANGE_ENTRY) {
                // The parent row shows the chosen title as its description, and
                // notifyActionChanged redraws that row at its list position.
                findActionById(ACTION_ID_SEARCH_RANGE).setDescription(action.getTitle());
                // For example, if the map holds a key K with value 5, choosing the entry titled K
                // sets searchRange to 5.
                searchRange = TunerUtils.searchRangeList.get(action.getTitle());
                findActionById(ACTION_ID_SEARCH_RANGE).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_SEARCH_RANGE));
            }

            if(action.getId() == ACTION_ID_ORDER_BY_ENTRY) {
                findActionById(ACTION_ID_ORDER_BY).setDescription(action.getTitle());
                orderBy = TunerUtils.orderByList.get(action.getTitle());
                findActionById(ACTION_ID_ORDER_BY).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_ORDER_BY));
            }

            if(action.getId() == ACTION_ID_SORT_MODE_ENTRY) {
                findActionById(ACTION_ID_SORT_MODE).setDescription(action.getTitle());
                sortMode = TunerUtils.sortModeList.get(action.getTitle());
                findActionById(ACTION_ID_SORT_MODE).setChecked(true);
                notifyActionChanged(findActionPositionById(ACTION_ID_SORT_MODE));
            }
        }
        // Returning super's result lets the base class decide whether the sub-action list
        // collapses after the click.
        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Log("onGuidedActionClicked = " + (int)action.getId());
        // Only the scan row acts here; the checkbox and the choice rows only change state.
        if(action.getId() == ACTION_ID_SCAN) {
            Bundle bundle = new Bundle();
            // The tuner type is always TunerType.DVBTT, whatever region or options were chosen.
            bundle.putInt("setTunerType", TunerType.DVBTT.getTunerType());
            bundle.putInt("searchRange", searchRange);
            bundle.putInt("orderBy", orderBy);
            bundle.putInt("sortMode", sortMode);
            bundle.putString("searchRegion",searchRegion);

            if (findActionById(13).isChecked()){
                bundle.putString("setSearchType","network");
            } else {
                bundle.putString("setSearchType","auto");
            }

            ChannelSearchingFragment fragment = new ChannelSearchingFragment();
            fragment.setArguments(bundle);
            // add pushes the searching step on top of this one through the fragment manager.
            add(getFragmentManager(), fragment);
        }
    }

    /**
     * Writes to logcat only when DEBUG is true; with DEBUG false, every Log call here does
     * nothing.
     */
    private void Log(String msg) {
        if (DEBUG)
            android.util.Log.d(TAG,msg);
    }
}
