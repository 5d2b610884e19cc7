/*
 * Shows a fixed user-guide page about the application settings. onCreateView inflates the
 * two-picture layout, looks up its views, turns Next into a finish button that pops back, and then
 * calls setupUI to load two screenshots, an icon and the title, description and detail strings.
 * Resources and navigation both come from static members of UserGuideActivity (ctx and
 * userGuideFM), which must be initialised before this fragment's view is built.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide.ApplicationSettings;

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

public class MobileGuideApplicationSettingsFragment extends Fragment {
    private static final String TAG = "MobileGuideApplicationSettingsFragment";
    /**
     * Gates the Log helper; with the value false, the GlideError messages in setImage are
     * discarded.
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
        // Uses the finish label because this single page is the whole guide for this topic.
        txtGuideNext.setText(UserGuideActivity.ctx.getString(R.string.lb_guidedaction_finish_title));
        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One popBackStack call removes only this page's entry and leaves the earlier
                // guide pages in place.
                UserGuideActivity.userGuideFM.popBackStack();
            }
        });

        setupUI();

        return generalView;
    }

    private void setupUI() {
        setImage(imgGuide1, R.drawable.mobile_userguide_application_settings_2);
        setImage(imgGuide2, R.drawable.mobile_userguide_application_settings_3);
        setImage(imgGuideType, R.drawable.mobile_ic_applications);

        // The title reuses the settings screen's own title string rather than a guide-specific
        // one.
        String txtTitle = UserGuideActivity.ctx.getString(R.string.string_app_settings_preference_screen_title);
        String txtDesc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_application_settings_desc);
        String txtDetail = UserGuideActivity.ctx.getString(R.string.string_app_guide_application_settings_detail);

        setText(txtGuideName,txtTitle);
        setText(txtGuideDesc,txtDesc);
        setText(txtGuideDetail,txtDetail);
    }

    /**
     * Same resource is used for the loaded image and the placeholder. Exceptions thrown while
     * building the Glide request, such as a failed drawable lookup, are swallowed so the remaining
     * views still get filled.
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
     * Writes to logcat only when DEBUG is true.
     */
    private void Log(String msg) {
        if (DEBUG)
            Log.i(TAG, " " + msg);
    }
}
