/*
 * Lets the user choose cable scan settings and then starts an automatic channel search.
 * onCreateActions builds the top-level rows with empty QAM and symbol-rate lists, and onCreate
 * then fills those lists from the TunerUtils tables for the current tuner type.
 * onSubGuidedActionClicked copies each checked choice into its parent row's description and
 * enables Scan once enough is chosen. onGuidedActionClicked parses those descriptions back into
 * numbers and passes them in a Bundle to ChannelSearchingFragment, so the row descriptions are the
 * state carried between selection and scan.
 */
package com.android.tv.torroza.ui.scan.dvbc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CableAutomaticScanStepFragment extends GuidedStepSupportFragment {
  /**
   * Gates the private Log helper; while false, nothing is written to logcat.
   */
  private final boolean DEBUG = false;
  private static final String TAG = CableAutomaticScanStepFragment.class.getSimpleName();

  /**
   * Parent rows and their entries use separate IDs. Every entry in one list shares a single ID, so
   * a clicked entry is identified by its title, not its ID.
   */
  private final static int ACTION_ID_SCAN = 1;
  private final static int ACTION_ID_QAM = 2;
  private final static int ACTION_ID_QAM_CHECK = 3;
  private final static int ACTION_ID_SR = 4;
  private final static int ACTION_ID_SR_CHECK = 5;
  private final static int ACTION_ID_SEARCH_RANGE = 60;
  private final static int ACTION_ID_SEARCH_RANGE_ENTRY = 61;
  private final static int ACTION_ID_ORDER_BY = 70;
  private final static int ACTION_ID_ORDER_BY_ENTRY = 71;

  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String title = getString(R.string.string_app_cable_automatic_scan_step_fragment_title);
    String breadcrumb = getString(R.string.string_app_cable_automatic_scan_step_fragment_breadcrumb_auto_scanning);
    Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_auto_scan, getActivity().getTheme());
    return new GuidanceStylist.Guidance(title, null, breadcrumb, icon);
  }

  @Override
  public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    // Left empty here and filled in onCreate, once the QAM table for the tuner type has been
    // picked.
    List<GuidedAction> sub_actions_qam = new ArrayList<GuidedAction>();
    actions.add(new GuidedAction.Builder(getActivity())
            .id(ACTION_ID_QAM_CHECK)
            .title(R.string.string_app_modulation)
            .editTitle("")
            .subActions(sub_actions_qam)
            .build());

    // The symbol-rate row exists only for tuners that are neither Annex B nor ATSC J.83. For those
    // two types the symbol rate is derived from the QAM choice when scanning.
    if ((!TunerUtils.isDVBCAnnexBTunerType()) && (!TunerUtils.isATSCJ83TunerType())) {
      List<GuidedAction> sub_actions_sr = new ArrayList<GuidedAction>();
      actions.add(new GuidedAction.Builder(getActivity())
              .id(ACTION_ID_SR_CHECK)
              .title(R.string.string_app_symbol_rate)
              .editTitle("")
              .subActions(sub_actions_sr)
              .build());
    }

    List<GuidedAction> sub_actions_search_range = new ArrayList<GuidedAction>();
    // One radio entry per searchRangeList key; checkSetId(1) groups them. The entry whose value is
    // 0 starts checked, which matches the default searchRange of 0.
    for (Map.Entry<String, Integer> entry : TunerUtils.searchRangeList.entrySet()) {
      sub_actions_search_range.add(new GuidedAction.Builder(getActivity())
              .title(entry.getKey())
              .id(ACTION_ID_SEARCH_RANGE_ENTRY)
              .checkSetId(1)
              .checked((entry.getValue() == 0) ? true : false)
              .build());
    }
    actions.add(new GuidedAction.Builder(getActivity())
            .id(ACTION_ID_SEARCH_RANGE)
            .title(R.string.string_app_search_range)
            .description(R.string.string_app_all_channels)
            .editTitle(String.valueOf(0))
            .subActions(sub_actions_search_range)
            .build());

    // ATSC J.83 tuners get no order-by row, so orderBy keeps its default of 0.
    if(!TunerUtils.isATSCJ83TunerType()) {
      List<GuidedAction> sub_actions_order_by = new ArrayList<GuidedAction>();
      for (Map.Entry<String, Integer> entry : TunerUtils.orderByList.entrySet()) {
        sub_actions_order_by.add(new GuidedAction.Builder(getActivity())
                .title(entry.getKey())
                .id(ACTION_ID_ORDER_BY_ENTRY)
                .checkSetId(1)
                .checked((entry.getValue() == 0) ? true : false)
                .build());
      }
      actions.add(new GuidedAction.Builder(getActivity())
              .id(ACTION_ID_ORDER_BY)
              .title(R.string.string_app_order_by)
              .description(R.string.string_app_logical_channel_number)
              .editTitle(String.valueOf(0))
              .subActions(sub_actions_order_by)
              .build());
    }

    //button 추가
    // 13: network search checkbox
    GuidedAction enableNetworkSearchAction = new GuidedAction.Builder(getActivity())
            .id(13)
            .title(R.string.string_app_manual_scan_step_fragment_title_enable)
            .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
            .build();
    // Network search starts unchecked. At scan time ID 13 is read to choose between "network" and
    // "auto".
    enableNetworkSearchAction.setChecked(false);
    actions.add(enableNetworkSearchAction);

    GuidedAction action = new GuidedAction.Builder(getActivity())
            .id(ACTION_ID_SCAN)
            .title(R.string.string_app_scan)
            .editable(false)
            .build();
    // Scan starts disabled; onSubGuidedActionClicked enables it once the required QAM (and, for
    // Annex A/C, SR) choices are checked.
    action.setEnabled(false);
    actions.add(action);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // super.onCreate must run first because it builds the actions from onCreateActions that
    // findActionById looks up below.
    super.onCreate(savedInstanceState);

    // Empty defaults: if the tuner type matches neither branch, the QAM and SR lists stay empty
    // and Scan can never be enabled.
    Map<Integer, String> qamlist = new TreeMap<>();
    Map<String, Integer> srlist = new TreeMap<>();
    if (TunerUtils.isDVBCAnnexACTunerType()) {
      qamlist = TunerUtils.qamListJ83AC;
      srlist = TunerUtils.srList;
    } else if (TunerUtils.isDVBCAnnexBTunerType() || TunerUtils.isATSCJ83TunerType()) {
      qamlist = TunerUtils.qamListJ83B;
      srlist = TunerUtils.srListJ83B;
    }

    GuidedAction action_qam = findActionById(ACTION_ID_QAM_CHECK);
    List<GuidedAction> sub_actions_qam = action_qam.getSubActions();
    // Clearing first leaves only the entries added below in the list.
    sub_actions_qam.clear();

    // Each title is the map value plus " QAM", e.g. "64 QAM". The scan code later reads the first
    // space-separated word of that text.
    for (Map.Entry<Integer, String> entry : qamlist.entrySet()) {
      sub_actions_qam.add(new GuidedAction.Builder(getActivity())
              .title(entry.getValue() + " QAM")
              .id(ACTION_ID_QAM)
              .checkSetId(1)
              .build());
    }

    // Same condition as in onCreateActions, so the SR row looked up here is known to exist.
    if ((!TunerUtils.isDVBCAnnexBTunerType()) && (!TunerUtils.isATSCJ83TunerType())) {
      GuidedAction action_sr = findActionById(ACTION_ID_SR_CHECK);
      List<GuidedAction> sub_actions_sr = action_sr.getSubActions();
      sub_actions_sr.clear();

      // Titles look like "SR: 6900"; splitting on spaces puts the number at index 1, which is
      // where onGuidedActionClicked reads it.
      for (Map.Entry<String, Integer> entry : srlist.entrySet()) {
        sub_actions_sr.add(new GuidedAction.Builder(getActivity())
                .title("SR: " + entry.getKey())
                .id(ACTION_ID_SR)
                .checkSetId(1)
                .build());
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public boolean onSubGuidedActionClicked(GuidedAction action) {
    // Only checked entries are acted on; unchecking does nothing here.
    if (action.isChecked()) {
      if (action.getId() == ACTION_ID_QAM) {
        // The parent's description holds the chosen title, e.g. "64 QAM", and its checked flag
        // marks the choice as made.
        findActionById(ACTION_ID_QAM_CHECK).setDescription(action.getTitle().toString());
        findActionById(ACTION_ID_QAM_CHECK).setChecked(true);
        notifyActionChanged(findActionPositionById(ACTION_ID_QAM_CHECK));
      }
      if (action.getId() == ACTION_ID_SR) {
        findActionById(ACTION_ID_SR_CHECK).setDescription(action.getTitle().toString());
        findActionById(ACTION_ID_SR_CHECK).setChecked(true);
        notifyActionChanged(findActionPositionById(ACTION_ID_SR_CHECK));
      }
      // Annex A/C needs both QAM and SR. The Scan description then reads, for example, "<start
      // scanning>(64 QAM SR: 6900)".
      if (TunerUtils.isDVBCAnnexACTunerType()
              && findActionById(ACTION_ID_QAM_CHECK).isChecked()
              && findActionById(ACTION_ID_SR_CHECK).isChecked()) {
        String title = getString(R.string.string_app_start_scanning)
                + "(" +  findActionById(ACTION_ID_QAM_CHECK).getDescription().toString() + " "
                + findActionById(ACTION_ID_SR_CHECK).getDescription().toString() + ")";
        findActionById(ACTION_ID_SCAN).setDescription(title);
        findActionById(ACTION_ID_SCAN).setEnabled(true);
        notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
      }
      // For Annex B or ATSC J.83, a QAM choice alone enables Scan, and the fixed symbol rate is
      // appended: 64 gives SR 5056, 256 gives SR 5360, and any other first word appends nothing.
      if (((TunerUtils.isDVBCTunerType() && TunerUtils.isDVBCAnnexBTunerType())
              || (TunerUtils.isDVBCTunerType() && TunerUtils.isATSCJ83TunerType()))
              && findActionById(ACTION_ID_QAM_CHECK).isChecked()) {
        String title = getString(R.string.string_app_start_scanning)
                + "(" +  findActionById(ACTION_ID_QAM_CHECK).getDescription().toString() + " ";

        if (findActionById(ACTION_ID_QAM_CHECK).getDescription().toString().split(" ")[0].equals("64")) {
          title = title + " SR: 5056)";
        } else if (findActionById(ACTION_ID_QAM_CHECK).getDescription().toString().split(" ")[0].equals("256")) {
          title = title + " SR: 5360)";
        }

        findActionById(ACTION_ID_SCAN).setDescription(title);
        findActionById(ACTION_ID_SCAN).setEnabled(true);
        notifyActionChanged(findActionPositionById(ACTION_ID_SCAN));
      }

      // The title is looked up in searchRangeList to get the stored value. For example, choosing
      // the title whose value is 0 puts searchRange back to 0.
      if (action.getId() == ACTION_ID_SEARCH_RANGE_ENTRY) {
        findActionById(ACTION_ID_SEARCH_RANGE).setDescription(action.getTitle());
        searchRange = TunerUtils.searchRangeList.get(action.getTitle());
        findActionById(ACTION_ID_SEARCH_RANGE).setChecked(true);
        notifyActionChanged(findActionPositionById(ACTION_ID_SEARCH_RANGE));
      }

      if (action.getId() == ACTION_ID_ORDER_BY_ENTRY) {
        findActionById(ACTION_ID_ORDER_BY).setDescription(action.getTitle());
        orderBy = TunerUtils.orderByList.get(action.getTitle());
        findActionById(ACTION_ID_ORDER_BY).setChecked(true);
        notifyActionChanged(findActionPositionById(ACTION_ID_ORDER_BY));
      }
    }
    return super.onSubGuidedActionClicked(action);
  }

  /**
   * These hold the values looked up from the chosen search-range and order-by titles. Both start
   * at 0, matching the entries checked by default.
   */
  int orderBy = 0;
  int searchRange = 0;

  // Maps a QAM order to the tuner mode; unknown values fall back to 256-QAM.
  private int qam2in(int qam)  {
    // For example, the AUTO value 5 set in onGuidedActionClicked matches no case and becomes
    // QAM_256.
    int mode = TunerMode.QAM_256.getTunerMode();
    switch (qam) {
      case 16 :
        mode = TunerMode.QAM_16.getTunerMode();
        break;
      case 32 :
        mode = TunerMode.QAM_32.getTunerMode();
        break;
      case 64 :
        mode = TunerMode.QAM_64.getTunerMode();
        break;
      case 128 :
        mode = TunerMode.QAM_128.getTunerMode();
        break;
      case 256 :
        mode = TunerMode.QAM_256.getTunerMode();
        break;
      default :
        mode = TunerMode.QAM_256.getTunerMode();
    }

    return mode;
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    Log("onGuidedActionClicked = " + (int) action.getId());
    // Only the Scan row starts a search; clicks on other top-level rows are just logged.
    if (action.getId() == ACTION_ID_SCAN) {
      int tunerMode = 0;
      int sr = 0;
      if ((!TunerUtils.isDVBCAnnexBTunerType()) && (!TunerUtils.isATSCJ83TunerType())) {
        // Annex A/C path: "AUTO ..." maps to 5, and "64 QAM" maps to 64. The SR comes from "SR:
        // 6900", whose split element [1] is "6900".
        tunerMode = findActionById(ACTION_ID_QAM_CHECK).getDescription().toString().split(" ")[0].equals("AUTO") ? 5
                : Integer.parseInt(findActionById(ACTION_ID_QAM_CHECK).getDescription().toString().split(" ")[0]);//QAM
        sr = Integer.parseInt(findActionById(ACTION_ID_SR_CHECK).getDescription().toString().split(" ")[1]);//SR
      } else {
        // Annex B / ATSC J.83 path: the symbol rate follows the QAM order, with 64 giving 5056 and
        // anything else giving 5360, matching the text shown on Scan.
        tunerMode = Integer.parseInt(findActionById(ACTION_ID_QAM_CHECK).getDescription().toString().split(" ")[0]);//QAM

        sr = (findActionById(ACTION_ID_QAM_CHECK).getDescription().toString().split(" ")[0].equals("64")) ? 5056 : 5360;//SR
      }

      Bundle argsTuner = new Bundle();
      if (findActionById(13).isChecked()) {
        argsTuner.putString("setSearchType", "network");
      } else {
        argsTuner.putString("setSearchType", "auto");
      }
      // Only Annex A/C is sent as DVBCAC; every other type, ATSC J.83 included, is sent as DVBCB.
      if (TunerUtils.isDVBCAnnexACTunerType()) {
        argsTuner.putInt("setTunerType", TunerType.DVBCAC.getTunerType());
      } else {
        argsTuner.putInt("setTunerType", TunerType.DVBCB.getTunerType());
      }
      argsTuner.putInt("setTunerMode", qam2in(tunerMode));
      // Frequency and bandwidth are fixed at 0. Only the mode, symbol rate, search range, order
      // and search type come from this screen.
      argsTuner.putInt("setFreq", 0);
      argsTuner.putInt("setBw", 0);
      argsTuner.putInt("setSr", sr);
      argsTuner.putInt("searchRange", searchRange);
      argsTuner.putInt("orderBy", orderBy);

      GuidedStepSupportFragment fragment = new ChannelSearchingFragment();
      fragment.setArguments(argsTuner);

      // Adds the searching step on top of this one, so going back returns here.
      add(getFragmentManager(), fragment);
    }
  }

  private void Log(String msg) {
    if (DEBUG) Log.d(TAG, msg);
  }
}
