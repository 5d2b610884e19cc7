/*
 * Shows the first of two channel-search guide pages, using the one-picture layout. onCreateView
 * caches the views and sets a click handler on Next that creates the second page and hands it to
 * UserGuideActivity.loadGuideFragment, then setupUI fills in one screenshot, the icon and the
 * title, description and first-step detail strings. All lookups use the static
 * UserGuideActivity.ctx, which must be set before the view is created.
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

public class MobileGuideChannelSearchFirstFragment extends Fragment {
    private static final String TAG = "MobileGuideChannelSearchFirstFragment";
    private static final boolean DEBUG = false;

    View generalView;
    private ImageView imgGuideType,imgGuide1;
    private TextView txtGuideName, txtGuideDesc, txtGuideDetail, txtGuideNext;

    /**
     * Holds the most recently created second page; each Next click replaces it with a new
     * instance.
     */
    private MobileGuideChannelSearchSecondFragment guideChannelSearchSecondFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView =  inflater.inflate(R.layout.mobile_guide_fragment_one_picture, container, false);

        imgGuideType = generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = generalView.findViewById(R.id.imgGuide1);
        txtGuideName = generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = generalView.findViewById(R.id.txtGuideDetail);
        txtGuideNext= generalView.findViewById(R.id.txtGuideNext);
        // Unlike the final pages, the button's text is not changed here, so it keeps the label
        // given in the layout.
        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh second page is built on every click, so tapping Next twice creates two
                // separate instances.
                guideChannelSearchSecondFragment = new MobileGuideChannelSearchSecondFragment();
                UserGuideActivity.loadGuideFragment(guideChannelSearchSecondFragment);
            }
        });

        setupUI();

        return generalView;
    }

    /**
     * Only imgGuide1 and the icon are set, because the one-picture layout has no second guide
     * image.
     */
    private void setupUI() {
        setImage(imgGuide1, R.drawable.mobile_userguide_channel_search_1);
        setImage(imgGuideType, R.drawable.mobile_ic_channel_search);

        String txtTitle = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_channel_search);
        String txtDesc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_sub_action_channel_search_desc);
        String txtDetail = UserGuideActivity.ctx.getString(R.string.string_app_guide_channel_search_fragment_channel_search_first_detail);

        setText(txtGuideName,txtTitle);
        setText(txtGuideDesc,txtDesc);
        setText(txtGuideDetail,txtDetail);
    }

    /**
     * Glide shows the same drawable as its placeholder; any exception while loading is caught and
     * routed to Log, which stays silent while DEBUG is false.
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
     * Prints only when DEBUG is true, with TAG and a leading space.
     */
    private void Log(String msg) {
        if (DEBUG)
            Log.i(TAG, " " + msg);
    }

}
