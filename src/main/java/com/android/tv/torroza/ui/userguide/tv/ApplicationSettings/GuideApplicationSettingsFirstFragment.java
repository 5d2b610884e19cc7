/*
 * Opens the three-page application-settings guide: the first page shows one text and one picture
 * in a single-image layout and offers a Next action. Choosing Next adds the second page into the
 * guide_frame container through the guided-step helper, which places it above this page on the
 * back stack so back navigation returns here. Resources are loaded through UserGuideActivity's
 * static context, which must be set before the view is built.
 */
package com.android.tv.torroza.ui.userguide.tv.ApplicationSettings;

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

public class GuideApplicationSettingsFirstFragment extends GuidedStepSupportFragment {

    /**
     * Action id shared by onCreateActions and the click check; changing one side alone makes Next
     * do nothing.
     */
    private final int NEXT = 1;
    FragmentManager fm;
    TextView txtASGuide;
    ImageView imgASGuide;
    GuideApplicationSettingsSecondFragment guideApplicationSettingsSecondFragment;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View view = super.onCreateView(inflater, container, guidance);
                // The single-image layout uses imgGuide rather than the numbered ids of the
                // two-image pages; the text view id is the same.
                txtASGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgASGuide = (ImageView) view.findViewById(R.id.imgGuide);
                txtASGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_application_settings_fragment_first_detail)); // From string.xml
                imgASGuide.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_application_settings_1)); // From drawable
                return view;
            }

            @Override
            public int onProvideLayoutId() {
                // Single-image variant; the view lookups above must match ids in this layout or
                // they return null.
                return R.layout.single_image_layout;  // Return your custom layout resource ID
            }
        };
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // add the "Next" button
        actions.add(new GuidedAction.Builder(getContext())
                .id(NEXT)
                .title(UserGuideActivity.ctx.getString(R.string.next)) // From string.xml
                .build());

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        fm = getFragmentManager();

        if (action.getId() == NEXT) {
            // show the next guide step
            guideApplicationSettingsSecondFragment = new GuideApplicationSettingsSecondFragment();
            GuidedStepSupportFragment.add(fm, guideApplicationSettingsSecondFragment, R.id.guide_frame);

        }

    }

}
