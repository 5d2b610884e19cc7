/*
 * Shows the last parental control page of the user guide and lets the user leave it. It inflates a
 * two-picture layout, binds its views, and fills two pictures, the settings icon and three strings
 * in setupUI through UserGuideActivity.ctx. The next label is relabelled as a finish action. Its
 * click pops entries from UserGuideActivity.userGuideFM until two back stack entries remain,
 * instead of opening another page. setImage and setText are the only routes for content into the
 * views.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide.ParentalControl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;
import com.bumptech.glide.Glide;

/**
 * Unlike the earlier pages, it holds no reference to a following page, because its button unwinds
 * the back stack instead.
 */
public class MobileGuideParentalControlSecondFragment extends Fragment {
    private static final String TAG = MobileGuideParentalControlSecondFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Root of the two-picture layout, reassigned on each onCreateView and used for all lookups.
     */
    View generalView;
    // ===========================================================================
    // START--> LAYOUT
    // ===========================================================================
    private ImageView imgGuideType, imgGuide1, imgGuide2;
    private TextView txtGuideName, txtGuideDesc, txtGuideDetail;
    private TextView txtGuideNext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The two-picture layout must define imgGuide2 as well as the ids the one-picture pages
        // use.
        generalView = inflater.inflate(R.layout.mobile_guide_fragment_two_picture, container, false);
        // ===========================================================================
        // START--> LAYOUT
        // ===========================================================================
        imgGuideType = generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = generalView.findViewById(R.id.imgGuide1);
        // The extra picture slot filled only on this page.
        imgGuide2 = generalView.findViewById(R.id.imgGuide2);
        txtGuideName = generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = generalView.findViewById(R.id.txtGuideDetail);
        txtGuideNext = generalView.findViewById(R.id.txtGuideNext);
        // Replaces the layout's label text so the same button reads as finish on the last page.
        txtGuideNext.setText(UserGuideActivity.ctx.getString(R.string.lb_guidedaction_finish_title));
        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leave the guide pages, keeping the two bottom back stack entries
                Log("BackStackCount:" + UserGuideActivity.userGuideFM.getBackStackEntryCount());
                // The count is read once before popping, so the loop runs a fixed number of times.
                // For example, with 5 entries it pops 3 and leaves 2. With 2 or fewer entries,
                // backStackCount - 2 is at most 0 and nothing is popped.
                int backStackCount = UserGuideActivity.userGuideFM.getBackStackEntryCount();
                for (int i = 0; i < backStackCount - 2; i++) {
                    // Each call removes the top entry; calling it backStackCount - 2 times leaves
                    // the two bottom entries in place.
                    UserGuideActivity.userGuideFM.popBackStack();
                }
            }
        });
        // Must follow the lookups, since setupUI writes into imgGuide1, imgGuide2, imgGuideType
        // and the text fields.
        setupUI();
        return generalView;
    }

    private void setupUI() {
        // Pictures 3 and 4 continue the parental control set begun on the first page.
        setImage(imgGuide1, R.drawable.mobile_userguide_parental_control_3);
        setImage(imgGuide2, R.drawable.mobile_userguide_parental_control_4);
        setImage(imgGuideType, R.drawable.ic_settings_parental_control);
        String name = UserGuideActivity.ctx.getString(R.string.string_app_menu_settings_fragment_parental_control);
        String desc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_parental_control_desc);
        // The second detail string; the name and description match the first parental control
        // page.
        String detail = UserGuideActivity.ctx.getString(R.string.string_app_guide_parental_control_fragment_parental_control_second_detail);
        setText(txtGuideName, name);
        setText(txtGuideDesc, desc);
        setText(txtGuideDetail, detail);
    }

    /**
     * Resolves the drawable synchronously without a theme and hands it to Glide, with the same id
     * as the placeholder. An exception from resolving or loading is caught and its message passed
     * to Log, so the ImageView keeps its earlier content.
     */
    private void setImage(ImageView imageView, int imageResource) {
        try {
            Glide.with(UserGuideActivity.ctx)
                    .load(ResourcesCompat.getDrawable(UserGuideActivity.ctx.getResources(), imageResource, null))
                    .placeholder(imageResource)
                    .into(imageView);
        } catch (Exception e) {
            Log("GlideError: " + e.getMessage());
        }
    }

    private void setText(TextView textView, String data) {
        // No null check, so a layout missing the id fails at this call.
        textView.setText(data);
    }

    private void Log(String data) {
    }
}
