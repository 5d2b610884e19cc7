/*
 * Second page of the application-settings guide: one text and two pictures in the two-image
 * layout, with a Next action leading to the third page. It is reached from the first page's Next
 * and, in the same way, adds the third page into guide_frame on top of itself. Text and images
 * come from resources through UserGuideActivity's static context.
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

public class GuideApplicationSettingsSecondFragment extends GuidedStepSupportFragment {

    /**
     * Same value as the first page's NEXT, but each fragment checks only its own actions, so the
     * ids do not clash.
     */
    private final int NEXT = 1;
    FragmentManager fm;
    TextView txtASGuide;
    ImageView imgASGuideFirst;
    ImageView imgASGuideSecond;
    GuideApplicationSettingsThirdFragment guideApplicationSettingsThirdFragment;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View view = super.onCreateView(inflater, container, guidance);
                // The view ids must exist in double_image_layout; a null lookup would make the
                // following setter throw.
                txtASGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgASGuideFirst = (ImageView) view.findViewById(R.id.imgGuideFirst);
                imgASGuideSecond = (ImageView) view.findViewById(R.id.imgGuideSecond);
                // Image numbering continues from the first page's single picture: settings_2 and
                // settings_3 here, settings_4 and settings_5 on the third page.
                txtASGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_application_settings_fragment_second_detail)); // From string.xml
                imgASGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_application_settings_2)); // From drawable
                imgASGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_application_settings_3));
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
        // add the "Next" button
        actions.add(new GuidedAction.Builder(getContext())
                .id(NEXT)
                .title(UserGuideActivity.ctx.getString(R.string.next)) // From string.xml
                .editDescription("")
                .build());

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Fetched on each click so the third page is added to the manager this fragment currently
        // belongs to.
        fm = getFragmentManager();

        if (action.getId() == NEXT) {
            // show the next guide step
            guideApplicationSettingsThirdFragment = new GuideApplicationSettingsThirdFragment();
            GuidedStepSupportFragment.add(fm, guideApplicationSettingsThirdFragment, R.id.guide_frame);

        }

    }

}
