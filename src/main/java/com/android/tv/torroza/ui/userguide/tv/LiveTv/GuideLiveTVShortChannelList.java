/*
 * Third page of the live TV guide: a text and two images about the short channel detail on the
 * two-image layout, with a Next button. GuideLiveTvChannelFragment pushes this page. Its Next
 * action pushes GuideLiveTVShortEPGFragment into the same guide_frame container, so the pages form
 * a chain that the back key walks in reverse.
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

public class GuideLiveTVShortChannelList extends GuidedStepSupportFragment {
    /**
     * Id of the only action this step creates; the click handler ignores any other id.
     */
    private final int NEXT = 1;
    ImageView imgCSGuideFirst;
    ImageView imgCSGuideSecond;
    TextView txtCSGuide;
    private FragmentManager fm;
    private GuideLiveTVShortEPGFragment guideLiveTVShortEPGFragment;
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View v = super.onCreateView(inflater, container, guidance);
                txtCSGuide = v.findViewById(R.id.txtGuide);
                imgCSGuideFirst = v.findViewById(R.id.imgGuideFirst);
                imgCSGuideSecond = v.findViewById(R.id.imgGuideSecond);
                // The string and both drawables are resolved through the static
                // UserGuideActivity.ctx, so these calls depend on that field being non-null when
                // the guidance view is built.
                txtCSGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_live_tv_short_channel_fragment_live_tv_short_channel_detail));
                imgCSGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx,R.drawable.userguide_live_tv_short_channel_detail_1));
                imgCSGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx,R.drawable.userguide_live_tv_short_channel_detail_2));
                return v;
            }

            @Override
            public int onProvideLayoutId() {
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
        // The fragment manager is read on each click, so the new step goes to the manager that
        // hosts this fragment at that moment. GuidedStepSupportFragment.add places the step into
        // R.id.guide_frame and records it on the back stack, so Back returns to this page.
        fm = getFragmentManager();
        if (action.getId() == NEXT) {
            guideLiveTVShortEPGFragment = new GuideLiveTVShortEPGFragment();
            GuidedStepSupportFragment.add(fm, guideLiveTVShortEPGFragment, R.id.guide_frame);
        }
    }
}
