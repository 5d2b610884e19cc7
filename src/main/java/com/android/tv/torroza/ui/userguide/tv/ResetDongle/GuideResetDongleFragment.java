/*
 * Shows one screen of the TV user guide that explains how to reset the dongle, with a text, an
 * image and a single confirm action. The guidance panel is inflated from the single-image layout
 * and filled from the static UserGuideActivity.ctx, so that context must be set before this screen
 * is built. Pressing the action with id 1 closes the whole guided-step sequence, not just this
 * screen.
 */
package com.android.tv.torroza.ui.userguide.tv.ResetDongle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;

import java.util.List;

public class GuideResetDongleFragment extends GuidedStepSupportFragment {

    TextView txtGuide;
    ImageView imgGuide;
    FragmentManager fm;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.single_image_layout;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance savedInstanceState) {
                // The base stylist inflates the layout returned by onProvideLayoutId, so the two
                // lookups below only succeed if single_image_layout defines txtGuide and imgGuide;
                // a missing id yields null and the next call throws.
                View view = super.onCreateView(inflater, container, savedInstanceState);
                txtGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgGuide = (ImageView) view.findViewById(R.id.imgGuide);
                txtGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_reset_dongle_fragment_reset_dongle_detail));
                imgGuide.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_factory_reset));
                return view;
            }

        };

    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Id 1 is the value onGuidedActionClicked checks for, and this is the only action
            // offered.
            actions.add(new GuidedAction.Builder(getContext()).id(1).title(UserGuideActivity.ctx.getString(R.string.ok)).editDescription("").build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The superclass handling runs first, then the id decides what else happens.
        super.onGuidedActionClicked(action);
        fm = getFragmentManager();
        if (action.getId() == 1){
            // Closes every guided step of the sequence at once, or finishes the activity if the
            // steps were started in their own activity.
            finishGuidedStepSupportFragments();
        }

    }

}
