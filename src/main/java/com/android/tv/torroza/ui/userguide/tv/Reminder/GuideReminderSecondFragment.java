/*
 * Shows a reminder user guide page with text, two pictures and one Next action, built the same way
 * as the parental control pages. The stylist inflates double_image_layout and fills it from the
 * static UserGuideActivity.ctx, so that context has to be set before the view is created. Clicking
 * Next adds GuideReminderThirdFragment into the guide_frame container, and that step's OK action
 * closes the guided steps.
 */
package com.android.tv.torroza.ui.userguide.tv.Reminder;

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

public class GuideReminderSecondFragment extends GuidedStepSupportFragment {

    /**
     * The only action id. The click handler compares against it, so a click with id 1 advances and
     * any other id is ignored.
     */
    private final int NEXT = 1;
    TextView txtPCGuide;
    ImageView imgPCGuideFirst, imgPCGuideSecond;
    GuideReminderThirdFragment guideReminderThirdFragment;
    FragmentManager fm;

    @NonNull
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // super inflates the layout named by onProvideLayoutId, which makes the ids below
                // resolvable. Without them, findViewById returns null and the setters throw.
                View view = super.onCreateView(inflater, container, guidance);

                txtPCGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgPCGuideFirst = (ImageView) view.findViewById(R.id.imgGuideFirst);
                imgPCGuideSecond = (ImageView) view.findViewById(R.id.imgGuideSecond);

                txtPCGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_reminder_second_fragment));
                imgPCGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_reminder_3));
                imgPCGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_reminder_4));

                return view;
            }

            @Override
            public int onProvideLayoutId() {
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

        // The manager is taken on each click and passed to add, which places the new reminder step
        // into R.id.guide_frame.
        fm = getFragmentManager();
        if(action.getId() == NEXT) {
            //Load the next guide step.
            guideReminderThirdFragment = new GuideReminderThirdFragment();
            add(fm, guideReminderThirdFragment, R.id.guide_frame);
        }
    }
}
