/*
 * Shows the first page of the parental control user guide as a leanback guided step: a line of
 * text and one picture in the guidance pane, with a single Next action beside it. The custom
 * stylist inflates single_image_layout and fills it through the static UserGuideActivity.ctx,
 * which must be set before this view is built. Pressing Next adds
 * GuideParentalControlSecondFragment into the guide_frame container.
 */
package com.android.tv.torroza.ui.userguide.tv.ParentalControl;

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

public class GuideParentalControlFirstFragment extends GuidedStepSupportFragment {

    /**
     * Id of the only action. onGuidedActionClicked matches the clicked action against it, so the
     * value only has to agree between the two methods.
     */
    private final int NEXT = 1;
    TextView txtPCGuide;
    ImageView imgPCGuide;
    GuideParentalControlSecondFragment guideParentalControlSecondFragment;
    FragmentManager fm;

    @NonNull
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // The base stylist inflates whatever onProvideLayoutId returns, so the lookups
                // below search single_image_layout. If that layout lacks txtGuide or imgGuide,
                // findViewById returns null and the following call throws.
                View view = super.onCreateView(inflater, container, guidance);

                txtPCGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgPCGuide = (ImageView) view.findViewById(R.id.imgGuide);

                txtPCGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_parental_control_fragment_parental_control_first_detail));
                imgPCGuide.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_parental_control_1));

                return view;
            }

            @Override
            public int onProvideLayoutId() {
                return R.layout.single_image_layout;
            }
        };
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(NEXT)
                .title(UserGuideActivity.ctx.getString(R.string.next))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The manager is fetched on every click before the id check, so fm holds whichever manager
        // was current at the last click.
        fm = getFragmentManager();
        if(action.getId() == NEXT) {
            //Load the next guide step.
            guideParentalControlSecondFragment = new GuideParentalControlSecondFragment();
            // Each click builds a new second step and adds it into R.id.guide_frame through this
            // fragment manager.
            add(fm, guideParentalControlSecondFragment, R.id.guide_frame);
        }
    }
}
