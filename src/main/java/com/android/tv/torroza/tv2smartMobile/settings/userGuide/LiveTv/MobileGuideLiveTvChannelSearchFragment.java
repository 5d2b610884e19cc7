/*
 * Builds the live TV user guide page about channel search. It inflates the single-picture layout,
 * binds its views, then lets setupUI load the first live TV picture, the section icon and three
 * strings through UserGuideActivity.ctx. The next label creates a
 * MobileGuideLiveTVShortChannelList and hands it to UserGuideActivity.loadGuideFragment. setImage
 * and setText are the only paths by which content reaches the views.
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
 * Stateless apart from view references; arguments and savedInstanceState are not read, so a
 * recreated page always shows the same content.
 */
public class MobileGuideLiveTvChannelSearchFragment extends Fragment {
    private static final String TAG = MobileGuideLiveTvChannelSearchFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Holds the inflated root so the view lookups and the returned view refer to the same tree; it
     * is reassigned on every onCreateView.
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
    private MobileGuideLiveTVShortChannelList guideLiveTVShortChannelList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives the root its layout params without
        // adding it twice; the fragment framework attaches it.
        generalView = inflater.inflate(R.layout.mobile_guide_fragment_one_picture, container, false);
        // ===========================================================================
        // START--> LAYOUT
        // ===========================================================================
        imgGuideType = generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = generalView.findViewById(R.id.imgGuide1);
        txtGuideName = generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = generalView.findViewById(R.id.txtGuideDetail);
        // A null result here, from a layout without txtGuideNext, would make the next line throw.
        txtGuideNext = generalView.findViewById(R.id.txtGuideNext);
        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open MobileGuideLiveTVShortChannelList
                guideLiveTVShortChannelList = new MobileGuideLiveTVShortChannelList();
                // A new page object is built per tap, so tapping twice passes two distinct
                // instances; the field only remembers the last.
                UserGuideActivity.loadGuideFragment(guideLiveTVShortChannelList);
            }
        });
        // Order matters: setupUI reads imgGuide1, imgGuideType and the text fields, so they must
        // already be bound.
        setupUI();
        return generalView;
    }

    private void setupUI() {
        // Same icon as the short EPG page, but picture 1 of the live TV set instead of picture 2.
        setImage(imgGuide1, R.drawable.mobile_userguide_live_tv_1);
        setImage(imgGuideType, R.drawable.mobile_ic_live_tv);
        String name = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv);
        String desc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_live_tv_desc);
        // Name and description repeat the live TV section strings; the detail string is what sets
        // this page apart.
        String detail = UserGuideActivity.ctx.getString(R.string.string_app_guide_live_tv_channel_fragment_live_tv_detail);
        setText(txtGuideName, name);
        setText(txtGuideDesc, desc);
        setText(txtGuideDetail, detail);
    }

    /**
     * Loads a drawable resolved synchronously through ResourcesCompat without a theme, with the
     * same id as placeholder while Glide finishes. Any exception, such as a missing resource from
     * getDrawable, is caught and sent to Log, and the view keeps whatever it showed before.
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
        // Assumes a non-null TextView; nothing guards a view the layout lacks.
        textView.setText(data);
    }

    private void Log(String data) {
    }
}
