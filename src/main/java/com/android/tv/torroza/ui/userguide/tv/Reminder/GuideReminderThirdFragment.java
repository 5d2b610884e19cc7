/*
 * Shows the last reminder user guide page: text and two pictures in double_image_layout, plus one
 * OK action. The view reads its string and drawables through UserGuideActivity.ctx, which must
 * already be set. Clicking OK calls finishGuidedStepSupportFragments, so this step closes the
 * guided steps instead of adding a further page.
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
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;

import java.util.List;

public class GuideReminderThirdFragment extends GuidedStepSupportFragment {

    /**
     * Id 1 for the sole action. onGuidedActionClicked closes the guide only when the clicked
     * action carries this id.
     */
    private final int OK = 1;
    TextView txtPCGuide;
    ImageView imgPCGuideFirst, imgPCGuideSecond;

    @NonNull
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                // The lookups work only because the base stylist inflates the layout from
                // onProvideLayoutId. A missing id gives null, and the setter after it throws.
                View view = super.onCreateView(inflater, container, guidance);

                txtPCGuide = (TextView) view.findViewById(R.id.txtGuide);
                imgPCGuideFirst = (ImageView) view.findViewById(R.id.imgGuideFirst);
                imgPCGuideSecond = (ImageView) view.findViewById(R.id.imgGuideSecond);

                txtPCGuide.setText(UserGuideActivity.ctx.getString(R.string.string_app_guide_reminder_third_fragment));
                imgPCGuideFirst.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_reminder_5));
                imgPCGuideSecond.setImageDrawable(ContextCompat.getDrawable(UserGuideActivity.ctx, R.drawable.userguide_reminder_6));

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
        // The title string is read from UserGuideActivity.ctx rather than getContext(), so it also
        // depends on that static context.
        actions.add(new GuidedAction.Builder(getContext())
                .id(OK)
                .title(UserGuideActivity.ctx.getString(R.string.ok))
                .editDescription("")
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if(action.getId() == OK) {
            finishGuidedStepSupportFragments();
        }
    }
}
