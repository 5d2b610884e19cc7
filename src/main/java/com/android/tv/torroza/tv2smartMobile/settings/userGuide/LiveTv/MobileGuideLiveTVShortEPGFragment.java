/*
 * Builds one page of the live TV user guide about the short EPG. onCreateView inflates a
 * single-picture layout and binds every view. It then calls setupUI, which fills two images
 * through setImage and three texts through setText, all from resources read via the static
 * UserGuideActivity.ctx. Tapping the next label creates a MobileGuideLiveTVFragment and passes it
 * to UserGuideActivity.loadGuideFragment, which moves the guide on to that page.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide.LiveTv;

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
 * Takes no arguments and keeps no saved state, so each onCreateView rebuilds the same page from
 * fixed resource ids.
 */
public class MobileGuideLiveTVShortEPGFragment extends Fragment {
    private static final String TAG = MobileGuideLiveTVShortEPGFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Root of the inflated layout; the lookups below and the return value both use it, and each
     * onCreateView call replaces it.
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
    private MobileGuideLiveTVFragment guideLiveTVFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself; container is passed so its layout params apply.
        generalView = inflater.inflate(R.layout.mobile_guide_fragment_one_picture, container, false);
        // ===========================================================================
        // START--> LAYOUT
        // ===========================================================================
        imgGuideType = generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = generalView.findViewById(R.id.imgGuide1);
        txtGuideName = generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = generalView.findViewById(R.id.txtGuideDetail);
        // The layout must define this id; otherwise findViewById returns null and the
        // setOnClickListener call below throws.
        txtGuideNext = generalView.findViewById(R.id.txtGuideNext);
        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open MobileGuideLiveTVFragment
                guideLiveTVFragment = new MobileGuideLiveTVFragment();
                // Each tap creates a fresh instance, so repeated taps hand separate pages to
                // loadGuideFragment and the field keeps only the latest one.
                UserGuideActivity.loadGuideFragment(guideLiveTVFragment);
            }
        });
        // Must run after the lookups above, because setupUI writes into those fields.
        setupUI();
        return generalView;
    }

    private void setupUI() {
        // imgGuide1 shows the page picture, and imgGuideType shows the live TV icon that the
        // channel search page also uses.
        setImage(imgGuide1, R.drawable.mobile_userguide_live_tv_2);
        setImage(imgGuideType, R.drawable.mobile_ic_live_tv);
        String name = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv);
        String desc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv_desc);
        // Only this detail string is specific to the page; the name and description are the live
        // TV section strings.
        String detail = UserGuideActivity.ctx.getString(R.string.string_app_guide_live_tv_short_epg_fragment_live_tv_short_EPG_detail);
        setText(txtGuideName, name);
        setText(txtGuideDesc, desc);
        setText(txtGuideDetail, detail);
    }

    /**
     * Resolves the drawable at once with no theme and hands it to Glide, with the same resource id
     * as the placeholder until the load finishes. A bad id makes getDrawable throw before into is
     * reached, so the catch logs it and the view stays unchanged.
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
        // No null check, so a TextView missing from the layout fails here.
        textView.setText(data);
    }

    private void Log(String data) {
    }
}
