/*
 * Offers two radio choices, DVB-C Annex A/C or Annex B, and pre-checks and focuses the one
 * matching the current tuner type. Picking the current type goes straight on to
 * TunerSearchTypeFragment. Picking the other type opens CableTunerTypeSwitchDialogFragment to
 * confirm the switch.
 */
package com.android.tv.torroza.ui.scan.dvbc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.scan.TunerSearchTypeFragment;
import com.android.tv.torroza.ui.scan.TunerUtils;

import java.util.List;

public class CableTunerTypeFragment extends GuidedStepSupportFragment {
  private final boolean DEBUG = false;
  private static final String TAG = CableTunerTypeFragment.class.getSimpleName();

  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String title = getString(R.string.string_app_cable_tuner_type_fragment_title);
    String desc = getString(R.string.string_app_cable_tuner_type_fragment_desc);
    String breadcrumb = getString(R.string.string_app_breadcrumb_setup);
    Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_antenna, getActivity().getTheme());
    return new GuidanceStylist.Guidance(title, desc, breadcrumb, icon);
  }

  /**
   * These IDs are also the rows' list positions, because onViewCreated passes them to
   * setSelectedActionPosition. The rows must therefore be added in this order.
   */
  private final int ACTION_TUNER_DVBC_AC = 0;
  private final int ACTION_TUNER_DVBC_B = 1;

  @Override
  public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    // The modulationList key used for each title is the same string later passed to the switch
    // dialog as the type to apply.
    actions.add(new GuidedAction.Builder(getActivity())
            .title(TunerUtils.modulationList.get("TYPE_DVB_C_ANNEX_AC"))
            .id(ACTION_TUNER_DVBC_AC)
            .checkSetId(1)
            .checked(TunerUtils.isDVBCAnnexACTunerType())
            .build());
    actions.add(new GuidedAction.Builder(getActivity())
            .title(TunerUtils.modulationList.get("TYPE_DVB_C_ANNEX_B"))
            .id(ACTION_TUNER_DVBC_B)
            .checkSetId(1)
            .checked(TunerUtils.isDVBCAnnexBTunerType())
            .build());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // If the tuner is neither Annex type, focus lands on the Annex B row.
    if (TunerUtils.isDVBCAnnexACTunerType()) {
      setSelectedActionPosition(ACTION_TUNER_DVBC_AC);
    } else {
      setSelectedActionPosition(ACTION_TUNER_DVBC_B);
    }
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    // Choosing the type already in use skips the confirmation and moves on to the search-type
    // step.
    if (action.getId() == ACTION_TUNER_DVBC_AC) {
      if (TunerUtils.isDVBCAnnexACTunerType()) {
        GuidedStepSupportFragment fragment = new TunerSearchTypeFragment();
        add(getFragmentManager(), fragment);
      } else {
        // The dialog receives the key string, which it later hands to setDVBTunerType when the
        // user confirms.
        GuidedStepSupportFragment fragment = CableTunerTypeSwitchDialogFragment.build("TYPE_DVB_C_ANNEX_AC");
        add(getFragmentManager(), fragment);
      }
    } else if (action.getId() == ACTION_TUNER_DVBC_B) {
      if (TunerUtils.isDVBCAnnexBTunerType()) {
        GuidedStepSupportFragment fragment = new TunerSearchTypeFragment();
        add(getFragmentManager(), fragment);
      } else {
        GuidedStepSupportFragment fragment = CableTunerTypeSwitchDialogFragment.build("TYPE_DVB_C_ANNEX_B");
        add(getFragmentManager(), fragment);
      }
    }
  }

  private void Log(String msg) {
    if (DEBUG) Log.d(TAG, msg);
  }
}
