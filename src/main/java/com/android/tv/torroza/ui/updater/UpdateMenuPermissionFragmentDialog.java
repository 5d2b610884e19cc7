/*
 * Builds a leanback guided step that shows the update icon with a permission title and text, and
 * one OK action whose ID the click handler checks before acting.
 */
package com.android.tv.torroza.ui.updater;

import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;

import java.util.List;

/**
 * Single-button step for when the USB permission was not granted. Confirming closes the whole
 * activity.
 */
public class UpdateMenuPermissionFragmentDialog extends GuidedStepSupportFragment {
    /**
     * This is the only action ID built here, so any other ID reaching the click handler does
     * nothing.
     */
    private static final int ACTION_ID_POSITIVE = 1;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The breadcrumb is an empty string, and the icon is resolved through the attached
        // activity's resources and theme.
        return new GuidanceStylist.Guidance(
                getString(R.string.string_app_update_fragment_menu_usb_persmission),
                getString(R.string.string_app_update_act_permission_not_granted),
                "",
                ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_sw_update, getActivity().getTheme()));
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The action sets neither a description nor hasNext, so it shows as a plain button.
        actions.add(new GuidedAction.Builder().id(ACTION_ID_POSITIVE).title(getString(R.string.ok)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (ACTION_ID_POSITIVE == action.getId()) {
            // This finishes the hosting activity rather than popping only this step.
            getActivity().finish();
        }
    }
}
