/*
 * Shows the second page of the parental control user guide: text plus two pictures in the guidance
 * pane, and one Next action. Its stylist swaps in double_image_layout and fills txtGuide,
 * imgGuideFirst and imgGuideSecond from UserGuideActivity.ctx, so that static context must be set
 * first. Clicking Next adds GuideParentalControlThirdFragment into guide_frame, the last page of
 * this sequence.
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

public class GuideParentalControlSecondFragment extends GuidedStepSupportFragment {

    /**
     * Action id checked in onGuidedActionClicked. With one action, a click carrying id 1 is the
     * only case that moves on; any other id does nothing.
     */
    private final int NEXT = 1;
    TextView txtPCGuide;
    ImageView imgPCGuideFirst, imgPCGuideSecond;
    GuideParentalControlThirdFragment guideParentalControlThirdFragment;
    FragmentManager fm;

    @NonNull
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // super inflates the layout from onProvideLayoutId, so all three ids must exist in
                // double_image_layout or the setters below fail on null.
                View view = super.onCreateView(inflater, container, guidance);

                txtPCGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgPCGuideFirst = (ImageView) view.findViewById(R.id.imgGuideFirst);
                imgPCGuideSecond = (ImageView) view.findViewById(R.id.imgGuideSecond);

                txtPCGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_parental_control_fragment_parental_control_second_detail));
                imgPCGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_parental_control_2));
                imgPCGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_parental_control_3));

                return view;
            }

            @Override
            public int onProvideLayoutId() {
                // The third step uses this same layout and fills the two image slots with later
                // pictures.
                return R.layout.double_image_layout;
            }
        };
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        actions.add(new GuidedAction.Builder(getContext())
                .id(NEXT)
                .title(UserGuideActivity.ctx.getString(R.string.next))
                .editDescription("")
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        fm = getFragmentManager();
        if(action.getId() == NEXT) {
            //Load the next guide step.
            guideParentalControlThirdFragment = new GuideParentalControlThirdFragment();
            // A fresh third step goes into R.id.guide_frame on each click, using the manager
            // fetched just above.
            add(fm, guideParentalControlThirdFragment, R.id.guide_frame);
        }
    }
}
