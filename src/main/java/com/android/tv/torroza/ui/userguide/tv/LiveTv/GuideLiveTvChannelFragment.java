/*
 * Second page of the live TV guide: a text and two images about the live TV detail screen on the
 * two-image layout, with one Next button. GuideLiveTvChannelSearchFragment pushes this page. Its
 * Next action pushes GuideLiveTVShortChannelList into R.id.guide_frame, which continues the chain
 * of search, channel, short channel list, short EPG and final page.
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

public class GuideLiveTvChannelFragment extends GuidedStepSupportFragment {
    /**
     * The value 1 matches the ids on the other pages, but it only has to be unique within this
     * fragment's single-action list.
     */
    private final int NEXT = 1;
    ImageView imgCSGuideFirst;
    ImageView imgCSGuideSecond;
    TextView txtCSGuide;
    private FragmentManager fm;
    private GuideLiveTVShortChannelList guideLiveTVShortChannelList;
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View v = super.onCreateView(inflater, container, guidance);
                // These assignments run each time the guidance view is created, so after the view
                // is recreated the fields point at the new views.
                txtCSGuide = v.findViewById(R.id.txtGuide);
                imgCSGuideFirst = v.findViewById(R.id.imgGuideFirst);
                imgCSGuideSecond = v.findViewById(R.id.imgGuideSecond);
                txtCSGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_live_tv_channel_fragment_live_tv_detail));
                imgCSGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx,R.drawable.userguide_live_tv_detail_1));
                imgCSGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx,R.drawable.userguide_live_tv_detail_2));
                return v;
            }

            @Override
            public int onProvideLayoutId() {
                return R.layout.double_image_layout;
            }
        };
    }


    /**
     * Exactly one action is added, so Next is the only button on this page; its title also comes
     * from the static UserGuideActivity.ctx.
     */
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(
                new GuidedAction.Builder(getContext())
                        .id(NEXT)
                        .title(UserGuideActivity.ctx.getString(R.string.next))
                        .build());
    }

    public void onGuidedActionClicked(GuidedAction action) {
        fm = getFragmentManager();
        if (action.getId() == NEXT) {
            guideLiveTVShortChannelList = new GuideLiveTVShortChannelList();
            GuidedStepSupportFragment.add(fm, guideLiveTVShortChannelList, R.id.guide_frame);
        }
    }
}
