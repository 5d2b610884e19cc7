/*
 * Shows the last page of the parental control user guide, with text and two pictures in
 * double_image_layout and a single OK action. The view is filled from UserGuideActivity.ctx in the
 * same way as the earlier pages. Clicking OK calls finishGuidedStepSupportFragments, which closes
 * the guided steps built up by the earlier Next clicks instead of adding another page.
 */
package com.android.tv.torroza.ui.userguide.tv.ParentalControl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;

import java.util.List;

public class GuideParentalControlThirdFragment extends GuidedStepSupportFragment {

    /**
     * Id of the only action, 1. onGuidedActionClicked acts only when the clicked id equals it.
     */
    private final int OK = 1;
    TextView txtPCGuide;
    ImageView imgPCGuideFirst, imgPCGuideSecond;

    @NonNull
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // The lookups depend on the base stylist inflating double_image_layout. A missing
                // id there yields null, and the setText or setImageDrawable call then throws.
                View view = super.onCreateView(inflater, container, guidance);

                txtPCGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgPCGuideFirst = (ImageView) view.findViewById(R.id.imgGuideFirst);
                imgPCGuideSecond = (ImageView) view.findViewById(R.id.imgGuideSecond);

                txtPCGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_parental_control_third_fragment));
                imgPCGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_parental_control_4));
                imgPCGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_parental_control_5));

                return view;
            }

            @Override
            public int onProvideLayoutId() {
                return R.layout.double_image_layout;
            }
        };
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(OK)
                .title(UserGuideActivity.ctx.getString(R.string.ok))
                .editDescription("")
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // No fragment manager is needed here, since this step ends the guide rather than adding a
        // step.
        if(action.getId() == OK) {
            //Close/finish/GuidedSteps Guide Fragment.
            finishGuidedStepSupportFragments();
        }
    }
}
