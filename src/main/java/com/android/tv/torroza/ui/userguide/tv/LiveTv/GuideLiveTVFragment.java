/*
 * Shows the last page of the live TV user guide: a text and two images on the two-image guidance
 * layout, with a single OK button. GuideLiveTVShortEPGFragment's Next action pushes this page.
 * Pressing OK calls finishGuidedStepSupportFragments, which closes the whole stack of guided steps
 * at once rather than going back one page.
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

public class GuideLiveTVFragment extends GuidedStepSupportFragment {

    /**
     * Id of the only action this page creates. onGuidedActionClicked compares against it, so the
     * value only has to be unique within this fragment's own action list.
     */
    private final int OK = 1;
    ImageView imgCSGuideFirst;
    ImageView imgCSGuideSecond;
    TextView txtCSGuide;

    private GuideLiveTVShortEPGFragment guideLiveTVShortEPGFragment;
    private FragmentManager fm;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // The base stylist inflates the layout returned by onProvideLayoutId. The three
                // lookups below therefore assume double_image_layout contains txtGuide,
                // imgGuideFirst and imgGuideSecond; a missing id gives null, and the following
                // setText or setImageDrawable call throws.
                View v = super.onCreateView(inflater, container, guidance);
                txtCSGuide = v.findViewById(R.id.txtGuide);
                imgCSGuideFirst = v.findViewById(R.id.imgGuideFirst);
                imgCSGuideSecond = v.findViewById(R.id.imgGuideSecond);
                txtCSGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_live_tv_fragment));
                imgCSGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx,R.drawable.userguide_live_tv_1));
                imgCSGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx,R.drawable.userguide_live_tv_2));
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
                        .id(OK)
                        .title(UserGuideActivity.ctx.getString(R.string.ok))
                        .build());
    }

    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == OK) {
            finishGuidedStepSupportFragments();
        }
    }
}
