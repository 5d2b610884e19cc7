/*
 * Builds a fixed user-guide page about resetting the dongle. onCreateView inflates the two-picture
 * layout, caches its views and wires the Next button, then calls setupUI to fill in two guide
 * images, an icon and three strings. Every resource lookup goes through the shared
 * UserGuideActivity.ctx and navigation goes through the shared UserGuideActivity.userGuideFM, so
 * both must already be set when this fragment's view is created.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide.About.ResetDongle;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;
import com.bumptech.glide.Glide;

public class MobileGuideResetDongleFragment extends Fragment {
    private static final String TAG = "MobileGuideResetDongleFragment";
    /**
     * Compile-time switch for the Log helper below; while false, nothing reaches logcat, not even
     * Glide errors caught in setImage.
     */
    private static final boolean DEBUG = false;

    View generalView;
    private ImageView imgGuideType,imgGuide1,imgGuide2;
    private TextView txtGuideName, txtGuideDesc, txtGuideDetail, txtGuideNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView =  inflater.inflate(R.layout.mobile_guide_fragment_two_picture, container, false);

        imgGuideType = generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = generalView.findViewById(R.id.imgGuide1);
        imgGuide2 = generalView.findViewById(R.id.imgGuide2);
        txtGuideName = generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = generalView.findViewById(R.id.txtGuideDetail);
        txtGuideNext= generalView.findViewById(R.id.txtGuideNext);
        // The Next button is relabelled with the finish title because this page ends its guide
        // instead of leading to another page.
        txtGuideNext.setText(UserGuideActivity.ctx.getString(R.string.lb_guidedaction_finish_title));
        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops a single back-stack entry, returning to whichever page was showing before
                // this one was added.
                UserGuideActivity.userGuideFM.popBackStack();
            }
        });

        setupUI();

        return generalView;
    }

    private void setupUI() {
        setImage(imgGuide1, R.drawable.mobile_userguide_factory_reset_1);
        setImage(imgGuide2, R.drawable.mobile_userguide_factory_reset_2);
        setImage(imgGuideType, R.drawable.mobile_ic_reset);

        String txtTitle = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_reset_dongle);
        String txtDesc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_reset_dongle_desc);
        String txtDetail = UserGuideActivity.ctx.getString(R.string.string_app_guide_reset_dongle_fragment_reset_dongle_detail);

        setText(txtGuideName,txtTitle);
        setText(txtGuideDesc,txtDesc);
        setText(txtGuideDetail,txtDetail);
    }

    /**
     * Loads the drawable through Glide and passes the same resource as placeholder, so the view
     * shows that picture even before loading completes. Any exception, for example from a missing
     * resource, is caught here so that one bad image does not stop the rest of setupUI from
     * running.
     */
    private void setImage(ImageView view, int resourceId) {
        // Catching error on glide
        try {
            Glide.with(UserGuideActivity.ctx)
                    .load(ResourcesCompat.getDrawable(UserGuideActivity.ctx.getResources(), resourceId, null))
                    .placeholder(resourceId).into(view);
        } catch (Exception e) {
            Log("GlideError: " + e.getMessage());
        }
    }

    private void setText(TextView view, String text) {
        view.setText(text);
    }

    /**
     * Logs at info level under TAG with a leading space, but only when DEBUG is true.
     */
    private void Log(String msg) {
        if (DEBUG)
            Log.i(TAG, " " + msg);
    }
}
