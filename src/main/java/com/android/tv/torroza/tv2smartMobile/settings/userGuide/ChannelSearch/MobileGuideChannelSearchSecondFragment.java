/*
 * Shows the second and last channel-search guide page, reached from the first page's Next button.
 * onCreateView inflates the two-picture layout, caches its views and turns Next into a finish
 * button that unwinds the back stack past both channel-search pages, then setupUI loads two
 * screenshots, the icon and the title, description and second-step detail strings. It depends on
 * the static UserGuideActivity.ctx and userGuideFM being set beforehand.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide.ChannelSearch;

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

public class MobileGuideChannelSearchSecondFragment extends Fragment {
    private static final String TAG = "MobileGuideChannelSearchSecondFragment";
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
        // Relabelled as finish because this is the final step of the channel-search guide.
        txtGuideNext.setText(UserGuideActivity.ctx.getString(R.string.lb_guidedaction_finish_title));
        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log("BackStackCount:" + UserGuideActivity.userGuideFM.getBackStackEntryCount());
                // The count is read once before the loop so that the number of pops is fixed when
                // the loop starts.
                int backStackCount = UserGuideActivity.userGuideFM.getBackStackEntryCount();
                // Pops all entries except the bottom two. For example, a count of 4 gives 2 pops
                // and leaves 2 entries; a count of 2 or less runs no pops at all. With both
                // channel-search pages on top of the stack, this removes both pages in one tap.
                for (int i=0 ; i< backStackCount-2 ; i++){
                    UserGuideActivity.userGuideFM.popBackStack();
                }
            }
        });

        setupUI();

        return generalView;
    }

    /**
     * Fills the two images with the follow-on screenshots and keeps the same icon, title and
     * description as the first page, so only the detail text marks the step.
     */
    private void setupUI() {
        setImage(imgGuide1, R.drawable.mobile_userguide_channel_search_2);
        setImage(imgGuide2, R.drawable.mobile_userguide_channel_search_3);
        setImage(imgGuideType, R.drawable.mobile_ic_channel_search);

        String txtTitle = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_channel_search);
        String txtDesc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_channel_search_desc);
        String txtDetail = UserGuideActivity.ctx.getString(R.string.string_app_guide_channel_search_fragment_channel_search_second_detail);

        setText(txtGuideName,txtTitle);
        setText(txtGuideDesc,txtDesc);
        setText(txtGuideDetail,txtDetail);
    }

    /**
     * Passing the same resource as the placeholder keeps the image visible during loading; a
     * failure is logged via Log and the page still builds.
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
     * Logs only while DEBUG is true; as set to false, the back-stack count and Glide errors are
     * never printed.
     */
    private void Log(String msg) {
        if (DEBUG)
            Log.i(TAG, " " + msg);
    }
}
