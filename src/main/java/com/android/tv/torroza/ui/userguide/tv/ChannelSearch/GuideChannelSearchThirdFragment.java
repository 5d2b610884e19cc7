/*
 * Shows the last page of the channel search guide. It is a guided step with the two-image layout,
 * its own text and pictures, and a single OK action. Pressing OK closes the whole chain of guided
 * steps at once, rather than returning to the second page.
 */
package com.android.tv.torroza.ui.userguide.tv.ChannelSearch;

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

public class GuideChannelSearchThirdFragment extends GuidedStepSupportFragment {

    TextView txtCSGuide;
    ImageView imgCSGuideFirst,imgCSGuideSecond;
    /**
     * Action id shared by onCreateActions and onGuidedActionClicked. The value 1 only has to be
     * unique among this step's own actions.
     */
    private final int OK = 1;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Captured by the stylist so onProvideLayoutId swaps in the layout with one text view and
        // two image views.
        final int layoutId = R.layout.double_image_layout;
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return layoutId;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // super performs the inflation and standard binding, so the lookups below depend
                // on it running first.
                View v = super.onCreateView(inflater, container, guidance);
                // Each lookup must find its view in double_image_layout, because the results are
                // used directly below.
                txtCSGuide = v.findViewById(R.id.txtGuide);
                imgCSGuideFirst = v.findViewById(R.id.imgGuideFirst);
                imgCSGuideSecond = v.findViewById(R.id.imgGuideSecond);

                txtCSGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_channel_search_fragment_channel_search_third_detail));

                // The pictures are resolved through UserGuideActivity's static context rather than
                // this fragment's own context.
                imgCSGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_channel_search_5));

                imgCSGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_channel_search_6));

                return v;
            }
        };
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // One OK button is the only way forward, and no Next step follows this page.
        actions.add(new GuidedAction.Builder(getContext())
                .id(OK)
                .title(UserGuideActivity.ctx.getString(R.string.ok))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == OK) {
            // Leanback's helper removes all the stacked guided steps together, so every earlier
            // page closes along with this one.
            finishGuidedStepSupportFragments();
        }
    }
}
