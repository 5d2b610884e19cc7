/*
 * Shows one user-guide page about CAS: a text, a fixed first picture and a second picture chosen
 * by the dongle's CAS type, in the two-image layout, with an OK action that closes the guide. The
 * CAS type is read from the DongleSessionInfo singleton at view-creation time, so the page
 * reflects the session state when it is built, not later changes. Resources come through
 * UserGuideActivity's static context, which must be set before this fragment's view is created.
 */
package com.android.tv.torroza.ui.userguide.tv.CAS;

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
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;

import java.util.List;

public class GuideCASFragment extends GuidedStepSupportFragment {


    FragmentManager fm;
    TextView txtGuide;
    ImageView imgGuideFirst;
    ImageView imgGuideSecond;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View view = super.onCreateView(inflater, container, guidance);
                txtGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgGuideFirst = (ImageView) view.findViewById(R.id.imgGuideFirst);
                imgGuideSecond = (ImageView) view.findViewById(R.id.imgGuideSecond);
                txtGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_cas_fragment_cas_detail)); // From string.xml
                imgGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_settings)); // From drawable
                // Type 1 selects the cx picture and type 2 the cg picture; for 0 or any other
                // value imgGuideSecond keeps whatever the layout gives it. The singleton is
                // queried once per branch tested, so type 2 costs two reads and type 0 three.
                if (DongleSessionInfo.getInstance().getDongleCasType() == 1) {
                    imgGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_cas_cx));
                } else if (DongleSessionInfo.getInstance().getDongleCasType() == 2) {
                    imgGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_cas_cg));
                } else if (DongleSessionInfo.getInstance().getDongleCasType() == 0) {
                    // no second image for this CAS type
                }
                return view;
            }

            @Override
            public int onProvideLayoutId() {
                // Same two-image layout as the application pages; txtGuide, imgGuideFirst and
                // imgGuideSecond must exist in it.
                return R.layout.double_image_layout;  // Return your custom layout resource ID
            }
        };
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // add the "OK" button
        actions.add(new GuidedAction.Builder(getContext())
                .id(1)
                .title(UserGuideActivity.ctx.getString(R.string.ok)) // From string.xml
                .editDescription("")
                .build());

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        fm = getFragmentManager();

        // Id 1 is the only action added in onCreateActions, so clicking it ends every guided step.
        if (action.getId() == 1) {
            finishGuidedStepSupportFragments();
        }

    }

}
