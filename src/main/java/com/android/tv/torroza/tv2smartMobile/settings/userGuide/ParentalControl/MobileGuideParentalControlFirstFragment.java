/*
 * Shows the first parental control page of the user guide. After inflating the single-picture
 * layout and binding each view, setupUI fills the parental control picture, the settings icon and
 * three strings, resolved through UserGuideActivity.ctx. The next label opens
 * MobileGuideParentalControlSecondFragment through UserGuideActivity.loadGuideFragment, and that
 * fragment ends the parental control sequence. Content flows only through setImage and setText.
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
 * Nothing is taken from arguments or savedInstanceState; the page content is fixed by the resource
 * ids in setupUI.
 */
public class MobileGuideParentalControlFirstFragment extends Fragment {
    private static final String TAG = MobileGuideParentalControlFirstFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * The layout root from the latest onCreateView, used for every findViewById and returned to
     * the framework.
     */
    View generalView;
    // ===========================================================================
    // START--> LAYOUT
    // ===========================================================================
    private ImageView imgGuideType, imgGuide1;
    private TextView txtGuideName, txtGuideDesc, txtGuideDetail;
    private TextView txtGuideNext;
    // ===========================================================================
    // START--> INSTANCE
    // ===========================================================================
    private MobileGuideParentalControlSecondFragment guideParentalControlSecondFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same one-picture layout as the live TV pages, so the ids looked up below must
        // exist in it.
        generalView = inflater.inflate(R.layout.mobile_guide_fragment_one_picture, container, false);
        // ===========================================================================
        // START--> LAYOUT
        // ===========================================================================
        imgGuideType = generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = generalView.findViewById(R.id.imgGuide1);
        txtGuideName = generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = generalView.findViewById(R.id.txtGuideDetail);
        // The click listener call below depends on this lookup returning non-null.
        txtGuideNext = generalView.findViewById(R.id.txtGuideNext);
        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open MobileGuideParentalControlSecondFragment
                guideParentalControlSecondFragment = new MobileGuideParentalControlSecondFragment();
                UserGuideActivity.loadGuideFragment(guideParentalControlSecondFragment);
            }
        });
        // Runs last because it fills the views that the lookups above assigned.
        setupUI();
        return generalView;
    }

    private void setupUI() {
        // Picture 2 of the parental control set appears here; pictures 3 and 4 go to the second
        // page.
        setImage(imgGuide1, R.drawable.mobile_userguide_parental_control_2);
        setImage(imgGuideType, R.drawable.ic_settings_parental_control);
        // The page name reuses the parental control title from the settings menu rather than a
        // guide-specific string.
        String name = UserGuideActivity.ctx.getString(R.string.string_app_menu_settings_fragment_parental_control);
        String desc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_parental_control_desc);
        // The first detail string; the second page shows the matching second one, with the same
        // name and description.
        String detail = UserGuideActivity.ctx.getString(R.string.string_app_guide_parental_control_fragment_parental_control_first_detail);
        setText(txtGuideName, name);
        setText(txtGuideDesc, desc);
        setText(txtGuideDetail, detail);
    }

    /**
     * Resolves the resource to a drawable with no theme and lets Glide place it, with the same id
     * as the placeholder. If getDrawable or the Glide chain throws, the exception is caught, its
     * message goes to Log and the ImageView is left as it was.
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
        // Throws if textView is null, which happens only when the layout lacks the id.
        textView.setText(data);
    }

    private void Log(String data) {
    }
}
