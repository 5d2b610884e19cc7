/*
 * Shows one page of the user guide as a Leanback guided step: a custom guidance area with one text
 * and two images, plus a single OK action. The stylist inflates its own layout and fills it from
 * the shared UserGuideActivity.ctx context, so that context must be set before Leanback creates
 * the guidance view. Choosing OK closes the whole guided-step flow.
 */
package com.android.tv.torroza.ui.userguide.tv.Vod;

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

public class GuideVodFragment extends GuidedStepSupportFragment {

    /**
     * Id of the only action this page adds, so a click that matches it is always the OK button.
     */
    private final int OK = 1;
    TextView txtCSGuide;
    ImageView imgCSGuideFirst, imgCSGuideSecond;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Swaps the default guidance layout for one with a text and two image views; the three
        // view fields stay null until Leanback calls onCreateView here.
        return new GuidanceStylist() {
           @Override
           public int onProvideLayoutId() {
               return R.layout.double_image_layout;
           }
           @Override
           public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                   Guidance guidance) {
               final View v = super.onCreateView(inflater, container, guidance);
               txtCSGuide = v.findViewById(R.id.txtGuide);
               imgCSGuideFirst = v.findViewById(R.id.imgGuideFirst);
               imgCSGuideSecond = v.findViewById(R.id.imgGuideSecond);
               txtCSGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_vod_fragment_vod_detail));
               imgCSGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_vod_1));
               imgCSGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_vod_2));
               return v;
           }
       };
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(OK)
                .title(UserGuideActivity.ctx.getString(R.string.ok))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == OK) {
            // Finishes every guided-step fragment in this stack, not just this page, which ends
            // the guide.
            finishGuidedStepSupportFragments();
        }
    }
}
