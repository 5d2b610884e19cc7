/*
 * Last page of the application-settings guide, shown on top of the first and second pages: one
 * text and two pictures in the two-image layout, and an OK action. Choosing OK closes the whole
 * chain of guided steps at once instead of returning to the second page. Its text and images are
 * read through UserGuideActivity's static context, which must be set first; if it is null the
 * lookups throw NullPointerException.
 */
package com.android.tv.torroza.ui.userguide.tv.ApplicationSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;

import java.util.List;

public class GuideApplicationSettingsThirdFragment extends GuidedStepSupportFragment {

    /**
     * The only action id built here; the click handler ignores every other id.
     */
    private final int OK = 1;
    TextView txtASGuide;
    ImageView imgASGuideFirst;
    ImageView imgASGuideSecond;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // super.onCreateView inflates the layout from onProvideLayoutId, so the ids looked
                // up below belong to double_image_layout and must exist there.
                View view = super.onCreateView(inflater, container, guidance);
                txtASGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgASGuideFirst = (ImageView) view.findViewById(R.id.imgGuideFirst);
                imgASGuideSecond = (ImageView) view.findViewById(R.id.imgGuideSecond);
                txtASGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_application_settings_fragment_third_detail)); // From string.xml
                imgASGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_application_settings_4)); // From drawable
                imgASGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_application_settings_5));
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
                .id(OK)
                .title(UserGuideActivity.ctx.getString(R.string.ok)) // From string.xml
                .editDescription("")
                .build());

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        if (action.getId() == OK) {
            // close the whole guide
            finishGuidedStepSupportFragments();

        }

    }

}
