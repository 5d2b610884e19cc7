/*
 * Shows the first page of the channel search guide as a leanback guided step. A custom stylist
 * replaces the guidance panel with a layout holding one text view and two images, and a single
 * Next action leads on. The text and pictures are loaded through the static context held by
 * UserGuideActivity, so that context must be set before this step is shown. Pressing Next builds
 * GuideChannelSearchSecondFragment and adds it to the guide_frame container, and that page in turn
 * chains to the third and last page.
 */
package com.android.tv.torroza.ui.userguide.tv.ChannelSearch;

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

public class GuideChannelSearchFirstFragment extends GuidedStepSupportFragment {

    TextView txtCSGuide;
    ImageView imgCSGuideFirst,imgCSGuideSecond;
    /**
     * Holds the step most recently opened by Next, and each press replaces it with a new instance.
     */
    private GuideChannelSearchSecondFragment guideChannelSearchSecondFragment;
    private FragmentManager fm;
    private final int NEXT = 1;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Captured by the anonymous stylist below, so that onProvideLayoutId returns the two-image
        // layout in place of the default guidance layout.
        final int layoutId = R.layout.double_image_layout;
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return layoutId;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // Calling super first lets the stylist inflate the layout named by
                // onProvideLayoutId and bind its standard views. The extra views are then looked
                // up in that same tree.
                View v = super.onCreateView(inflater, container, guidance);
                // The layout must contain txtGuide, imgGuideFirst and imgGuideSecond, because the
                // results are used below with no null check.
                txtCSGuide = v.findViewById(R.id.txtGuide);
                imgCSGuideFirst = v.findViewById(R.id.imgGuideFirst);
                imgCSGuideSecond = v.findViewById(R.id.imgGuideSecond);

                txtCSGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_channel_search_fragment_channel_search_first_detail));

                imgCSGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_channel_search_1));

                imgCSGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_channel_search_2));

                return v;
            }
        };
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Only one action is offered, and its id NEXT is the one onGuidedActionClicked matches.
        actions.add(new GuidedAction.Builder(getContext())
                .id(NEXT)
                .title(UserGuideActivity.ctx.getString(R.string.next))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        fm = getFragmentManager();
        // getId returns a long, so NEXT widens to 1L for the comparison, and any other id does
        // nothing.
        if (action.getId() == NEXT) {
            guideChannelSearchSecondFragment = new GuideChannelSearchSecondFragment();
            // Places the next step in guide_frame on top of this one through the leanback helper.
            GuidedStepSupportFragment.add(fm, guideChannelSearchSecondFragment, R.id.guide_frame);
        }
    }
}
