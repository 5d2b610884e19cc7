/*
 * Shows the voice-control page of the live TV guide: a text and two images on the two-image
 * guidance layout, with one Next button. No page in this chain pushes this one. Its Next action
 * pushes GuideLiveTvChannelFragment into R.id.guide_frame, and each later page pushes the next one
 * the same way until GuideLiveTVFragment's OK closes them all.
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

public class GuideLiveTvChannelSearchFragment extends GuidedStepSupportFragment {
    private final int NEXT = 1;
    ImageView imgCSGuideFirst;
    ImageView imgCSGuideSecond;
    TextView txtCSGuide;
    private GuideLiveTvChannelFragment guideLiveTvChannelFragment;
    private FragmentManager fm;


    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View v = super.onCreateView(inflater, container, guidance);
                txtCSGuide = v.findViewById(R.id.txtGuide);
                imgCSGuideFirst = v.findViewById(R.id.imgGuideFirst);
                imgCSGuideSecond = v.findViewById(R.id.imgGuideSecond);
                // The text comes from the fragment's own getString, which needs the fragment to be
                // attached to its activity. The two images still go through the static
                // UserGuideActivity.ctx.
                txtCSGuide.setText(getString(R.string.string_app_guide_live_tv_channel_fragment_voice_control));
                imgCSGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_live_tv_voice_1));
                imgCSGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_live_tv_voice_2));
                return v;
            }

            @Override
            public int onProvideLayoutId() {
                // This page uses the same two-image layout as the channel and short channel list
                // pages, so the layout must provide txtGuide, imgGuideFirst and imgGuideSecond.
                return R.layout.double_image_layout;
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
        // The manager is read at click time, and the new step is added to it. The step stacks
        // above this page, so Back returns here.
        fm = getFragmentManager();
        if (action.getId() == NEXT) {
            guideLiveTvChannelFragment = new GuideLiveTvChannelFragment();
            GuidedStepSupportFragment.add(fm, guideLiveTvChannelFragment, R.id.guide_frame);
        }
    }

}
