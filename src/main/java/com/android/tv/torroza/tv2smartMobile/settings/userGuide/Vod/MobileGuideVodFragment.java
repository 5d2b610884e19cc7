/*
 * Builds a static help page for the video-on-demand feature from fixed drawable and string
 * resources, with two guide pictures, a type icon and three text fields. The next label is turned
 * into a finish button. onCreateView binds every view first, then calls setupUI, which needs those
 * fields to be set. The context and the fragment manager come from the static fields of
 * UserGuideActivity, so that activity must set them before this fragment builds its view.
 */
package com.android.tv.torroza.tv2smartMobile.settings.userGuide.Vod;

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

public class MobileGuideVodFragment extends Fragment {
    /**
     * While false, the Log helper below drops every message, so Glide failures leave no trace in
     * logcat.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "MobileGuideVodFragment";

    /**
     * Holds the inflated root, and every findViewById call in onCreateView runs against it.
     */
    View generalView;
    private ImageView imgGuide1;
    private ImageView imgGuide2;
    private ImageView imgGuideType;
    private TextView txtGuideName;
    private TextView txtGuideDesc;
    private TextView txtGuideDetail;
    private TextView txtGuideNext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mobileVodFragmentView = inflater.inflate(R.layout.mobile_guide_fragment_two_picture, container, false);
        generalView = mobileVodFragmentView;
        imgGuideType = (ImageView) generalView.findViewById(R.id.imgGuideType);
        imgGuide1 = (ImageView) generalView.findViewById(R.id.imgGuide1);
        imgGuide2 = (ImageView) generalView.findViewById(R.id.imgGuide2);
        txtGuideName = (TextView) generalView.findViewById(R.id.txtGuideName);
        txtGuideDesc = (TextView) generalView.findViewById(R.id.txtGuideDesc);
        txtGuideDetail = (TextView) generalView.findViewById(R.id.txtGuideDetail);
        txtGuideNext = (TextView) generalView.findViewById(R.id.txtGuideNext);
        // The two-picture layout is shared, and here its next label is given the finish title.
        txtGuideNext.setText(UserGuideActivity.ctx.getString(R.string.lb_guidedaction_finish_title));

        txtGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the user-guide fragment manager's back stack, which removes the top
                // transaction and returns to the page under it.
                UserGuideActivity.userGuideFM.popBackStack();
            }
        });
        setupUI();
        return mobileVodFragmentView;
    }

    private void setupUI() {
        // Each drawable id goes to setImage, which uses it both as the image and as its own
        // placeholder.
        setImage(imgGuide1, R.drawable.mobile_userguide_vod_1);
        setImage(imgGuide2, R.drawable.mobile_userguide_vod_2);
        setImage(imgGuideType, R.drawable.mobile_ic_vod);

        // The strings are read through UserGuideActivity.ctx rather than this fragment's own
        // context.
        String guideName = UserGuideActivity.ctx.getString(R.string.string_app_mainmenu_title_vod);
        String guideDesc = UserGuideActivity.ctx.getString(R.string.string_app_user_guide_fragment_main_action_vod_desc);
        String guideDetail = UserGuideActivity.ctx.getString(R.string.string_app_guide_vod_fragment_vod_detail);
        setText(txtGuideName, guideName);
        setText(txtGuideDesc, guideDesc);
        setText(txtGuideDetail, guideDetail);
    }

    private void setImage(ImageView imageView, int drawable) {
        try{
            // Glide gets an already decoded Drawable, and the same resource id is shown as the
            // placeholder while the request runs. A missing id makes ResourcesCompat.getDrawable
            // throw before Glide is called; the catch handles that, and the view stays empty.
            Glide.with(UserGuideActivity.ctx).load(ResourcesCompat.getDrawable(UserGuideActivity.ctx.getResources(), drawable, null))
                    .placeholder(drawable)
                    .into(imageView);
        }
        catch (Exception ex){
            Log("GlideError: " + ex.getMessage());
        }
    }
    private void setText (TextView textView, String text){
        textView.setText(text);
    }


    /**
     * Messages go to android.util.Log under TAG only when DEBUG is true.
     */
    private void Log(String Message){
        if(DEBUG){
            Log.d(TAG, Message);
        }
    }
}
