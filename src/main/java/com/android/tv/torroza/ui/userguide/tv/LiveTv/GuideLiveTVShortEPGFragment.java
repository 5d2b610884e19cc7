/*
 * Fourth page of the live TV guide: a single image and a text about the short programme guide on
 * single_image_layout, with a Next button. GuideLiveTVShortChannelList pushes this page. Its Next
 * action pushes GuideLiveTVFragment, the closing page, whose OK button ends the walkthrough.
 */
package com.android.tv.torroza.ui.userguide.tv.LiveTv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;

import java.util.List;

public class GuideLiveTVShortEPGFragment extends GuidedStepSupportFragment {
    private final int NEXT = 1;
    ImageView imgCSGuideFirst;
    TextView txtCSGuide;
    private FragmentManager fm;
    private GuideLiveTVFragment guideLiveTVFragment;
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View v = super.onCreateView(inflater, container, guidance);
                txtCSGuide = v.findViewById(R.id.txtGuide);
                // Unlike the other pages, this layout has one image view with id imgGuide, not
                // imgGuideFirst and imgGuideSecond. The id must match single_image_layout, or the
                // lookup returns null and the next lines throw.
                imgCSGuideFirst = v.findViewById(R.id.imgGuide);
                txtCSGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_live_tv_short_epg_fragment_live_tv_short_EPG_detail));
                imgCSGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx,R.drawable.userguide_live_tv_short_epg));
                return v;
            }

            @Override
            public int onProvideLayoutId() {
                // Overriding the layout id makes the base stylist inflate this single-image page
                // instead of its default guidance layout.
                return R.layout.single_image_layout;
            }
        };
    }
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(
                new GuidedAction.Builder(getContext())
                        .id(NEXT)
                        .title(UserGuideActivity.ctx.getString(R.string.next))
                        .build());
    }

    public void onGuidedActionClicked(GuidedAction action) {
        fm = getFragmentManager();
        // A click on an action whose id is not NEXT does nothing, and this step stays on screen.
        if (action.getId() == NEXT) {
            guideLiveTVFragment = new GuideLiveTVFragment();
            GuidedStepSupportFragment.add(fm, guideLiveTVFragment, R.id.guide_frame);
        }
    }
}
