/*
 * Shows a single user-guide page about applications: a text paragraph and two pictures in a custom
 * two-image layout, plus one OK action that closes the guide. The guidance stylist builds the
 * header view and fills it from resources through the static context in UserGuideActivity, so that
 * context must be set before this fragment's view is created. Clicking the action with id 1 ends
 * every guided step at once rather than stepping back one page.
 */
package com.android.tv.torroza.ui.userguide.tv.Application;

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

public class GuideApplicationsFragment extends GuidedStepSupportFragment {


    FragmentManager fm;
    TextView txtGuide;
    ImageView imgGuideFirst;
    ImageView imgGuideSecond;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Anonymous stylist replaces leanback's default guidance panel; super.onCreateView
        // inflates whatever onProvideLayoutId returns, so the lookups below depend on that layout.
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View view = super.onCreateView(inflater, container, guidance);
                // These ids must exist in double_image_layout; a missing one gives null and the
                // setText or setImageDrawable call that follows throws.
                txtGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgGuideFirst = (ImageView) view.findViewById(R.id.imgGuideFirst);
                imgGuideSecond = (ImageView) view.findViewById(R.id.imgGuideSecond);
                txtGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_app_fragment_app_detail)); // From string.xml
                imgGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_applications_1)); // From drawable
                imgGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_applications_2));
                return view;
            }

            @Override
            public int onProvideLayoutId() {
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
                .build());

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        fm = getFragmentManager();

        // Id 1 matches the only action built in onCreateActions.
        if (action.getId() == 1) {
            finishGuidedStepSupportFragments();
        }

    }

}
